/*
 * Bound service that downloads one URL, passed as the "download_url" extra when the service is
 * bound. The download runs on a background thread and saves into the public Downloads directory.
 * It starts only once a progress listener is set, and both progress and completion are posted to
 * that listener on the main thread. A failed download clears the started flag so that a later
 * listener call can try again.
 */
package com.dalvalia.file.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 绑定式下载服务：下载 download_url 到公共下载目录，进度以 0~1 的小数回调，完成时回调 2
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    /**
     * Sent after the whole body has been written. It lies outside the 0 to 1 progress range, so
     * the listener can tell completion apart from progress.
     */
    private static final float FINISHED = 2f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String url;
    private boolean started = false;
    private OnProgressListener onProgressListener;

    public interface OnProgressListener {
        void onProgress(float current);
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Reads the URL here so that setOnProgressListener can start the download without the
        // intent.
        url = intent.getStringExtra("download_url");
        return new DownloadBinder();
    }

    /**
     * 设置进度监听后开始下载，保证进度不丢失
     */
    public void setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        // started stops a second listener call from starting a second download. The listener is
        // still replaced, so progress goes to the newest one.
        if (!started && url != null) {
            started = true;
            new Thread(this::download, TAG).start();
        }
    }

    private void download() {
        // The file name is the URL's last path segment, or "download" when the URL has none. An
        // existing file with that name is overwritten.
        String path = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOWNLOADS;
        String name = Uri.parse(url).getLastPathSegment();
        File target = new File(path, name == null ? "download" : name);
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response. A non-2xx status or a missing body is turned
        // into an IOException, which the catch below handles.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            long total = body.contentLength();
            long done = 0;
            int lastPercent = -1;
            target.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    // Reports only when the whole percentage changes, so there is at most one
                    // report for each percent from 0 to 99. A chunk that reaches the total reports
                    // nothing, and an unknown length (-1) reports nothing at all until FINISHED.
                    if (total > 0 && done < total && (int) (done * 100 / total) != lastPercent) {
                        lastPercent = (int) (done * 100 / total);
                        // Sends the fraction done, for example 250,000 of 1,000,000 bytes gives
                        // 0.25.
                        report(done / (float) total);
                    }
                }
            }
            report(FINISHED);
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + url, e);
            // started is reset on the main thread, where setOnProgressListener reads it. The
            // listener gets no message about the failure.
            mainHandler.post(() -> started = false);
        }
    }

    private void report(final float current) {
        // Runs on the main thread. The listener field is read when the message runs, not when it
        // is posted.
        mainHandler.post(() -> onProgressListener.onProgress(current));
    }
}
