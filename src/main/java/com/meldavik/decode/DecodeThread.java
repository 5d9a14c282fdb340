package com.meldavik.decode;

import android.os.Handler;
import android.os.Looper;

import com.meldavik.phoneface.ui.view.ICameraView;

import java.util.concurrent.CountDownLatch;

/** The thread the LivenessDetector runs on; frames are posted to its handler. */
public class DecodeThread extends Thread {
    private final ICameraView view;
    private final CountDownLatch ready = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(ICameraView view) {
        this.view = view;
    }

    public Handler getHandler() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Built here: the view's handler field is set only after CameraFaceHandler's constructor.
        handler = new LivenessDetector(view);
        ready.countDown();
        Looper.loop();
    }
}
