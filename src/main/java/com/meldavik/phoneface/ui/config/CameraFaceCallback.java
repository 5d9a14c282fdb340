package com.meldavik.phoneface.ui.config;

import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.model.result.Result;

import java.util.List;

/**
 * Receives progress, error and result events; CameraFaceHandler stops calling it once quit() sets
 * its reference to null.
 */
public interface CameraFaceCallback {
    /**
     * 进度回调
     * current: 当前进度
     * total: 总进度
     */
    void onProgress(int current, int total);

    /**
     * 当前动作回调
     * mode: 当前动作
     */
    void onLiving(int mode);

    /**
     * 活体错误回调
     */
    void onLivingError(LiveCode code);

    /**
     * 最终结果
     */
    void onResult(Result bestResult, List<byte[]> afterList);


    /**
     * 拍照回调
     */
    void onTake();
}
