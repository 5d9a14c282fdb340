/*
 * Runs the camera-to-decoder loop on the Looper thread that this Handler is bound to. start()
 * launches the decode thread and passes it one preview frame. The decoder then posts back a
 * message, and handleMessage either requests the next frame or forwards errors, progress and final
 * frames to the CameraFaceCallback taken from the view. The state field gates frame requests so
 * that a new frame is requested after each decode reply rather than on every message, and quit()
 * stops the loop.
 */
package com.meldavik.phoneface.ui.config;

import android.os.Handler;
import android.os.Message;

import com.meldavik.decode.DecodeThread;
import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.ui.camera.CameraManager;
import com.meldavik.phoneface.ui.view.ICameraView;
import com.meldavik.utils.Logs;

import java.util.ArrayList;

/**
 * 摄像头线程管理的管家， 负责调度发送请求，处理数据回来要做什么
 */
public class CameraFaceHandler extends Handler {

    public static final String TAG = "a";
    public final ICameraView view;
    public CameraFaceCallback callback;
    public final CameraManager cameraManager;
    public boolean finished = false;

    public enum HandlerState {
        PREVIEW,  // 开始预览
        SUCCESS,  // 解析成功
        DONE,     // 解析完成
        PAUSE,    // 暂停
        ERROR     // 解析失败
    }
    public final DecodeThread decodeThread;
    public HandlerState state;

    /**
     * Starts in SUCCESS rather than PREVIEW, so the requestPreview call in start() passes its
     * state check and sends the first frame.
     */
    public CameraFaceHandler(ICameraView view) {
        this.view = view;
        this.callback = view.getFaceCallback();
        this.decodeThread = new DecodeThread(view);
        state = HandlerState.SUCCESS;
        this.cameraManager = view.getCameraManager();
        finished = false;
    }

    /**
     * Drops queued messages with these codes so that nothing already posted requests a frame or
     * reports progress after quit; the other codes only reach a callback that quit has already
     * nulled.
     */
    private void clearMessages() {
        removeMessages(5);
        removeMessages(8);
        removeMessages(2);
        removeMessages(3);
        removeMessages(0);
        removeMessages(9);
        removeMessages(14);
    }

    /**
     * Acts only in SUCCESS or ERROR and then moves to PREVIEW, so repeated calls before the
     * decoder replies, such as a message 5, do nothing.
     */
    private void requestPreview() {
        if (state == HandlerState.SUCCESS || state == HandlerState.ERROR) {
            state = HandlerState.PREVIEW;
            // 把下一帧预览数据交给解码线程
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), 0);
        }
    }

    /**
     * Order matters here: nulling callback first makes the null checks in handleMessage ignore
     * late results, and DONE blocks requestPreview; the join waits at most 500 ms, and an
     * interruption is logged and ignored.
     */
    public void quit() {
        Logs.d(TAG, "停止线程并退出");
        this.callback = null;
        state = HandlerState.DONE;
        Message.obtain(decodeThread.getHandler(), 1).sendToTarget();
        try {
            // Wait at most half a second
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Logs.d(TAG, "InterruptedException");
            // continue
        }
        clearMessages();
    }

    public void start() {
        decodeThread.start();
        requestPreview();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 2:
                Logs.d(TAG, "Decode SUCCEEDED");
                // In PAUSE the reply is dropped and no frame is requested, so the loop stays
                // stopped until state is changed elsewhere.
                if(state == HandlerState.PAUSE){
                    return;
                }
                state = HandlerState.SUCCESS;
                requestPreview();
                break;
            case 3:
                // 人脸检测错误，继续检测
                if(state == HandlerState.PAUSE){
                    return;
                }
                state = HandlerState.ERROR;
                requestPreview();
                break;
            case 5:
                // 重新请求预览帧
                requestPreview();
                break;
            case 8:
                // Marks the session finished so that later progress messages are ignored;
                // message.obj must be an ArrayList or the cast throws ClassCastException, and
                // bestResult is passed as null here.
                finished = true;
                ArrayList<byte[]> afterList = (ArrayList<byte[]>) message.obj;
                if(callback != null){
                    callback.onResult(null, afterList);
                }
                break;
            case 11:
                if (callback != null) {
                    callback.onLivingError(LiveCode.ERROR_LIVE_HACK);
                }
                break;
            case 13:
                if (callback != null) {
                    callback.onLivingError(LiveCode.ERROR_TIME_OUT_NO_ACTION);
                }
                break;
            case 12:
                if (callback != null) {
                    callback.onLivingError(LiveCode.ERROR_TIME_OUT_NO_FACE);
                }
                break;
            case 15:
                if (callback != null) {
                    callback.onLivingError(LiveCode.ERROR_LIVE_OVER_MOTION);
                }
                break;
            case 14:
                if(finished){
                    Logs.e(TAG,"已经超时");
                    break;
                }
                if(callback != null){
                    callback.onProgress(message.arg1,message.arg2);
                }
                break;
            default:
                Logs.d(TAG, "Unknown message: " + message.what);
        }
    }


}
