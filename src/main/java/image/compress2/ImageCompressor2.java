/*
 * Compresses one image file on request. The fluent setters record the path, size threshold, filter
 * and listener. launch() then runs compress() on a new thread and posts the File or the exception
 * to the listener on the main looper. compress() can also be called directly to block and throw
 * instead. Files that are filtered out or small enough come back as the same File, and anything
 * else goes through ImageCompressor into a new cache file.
 */
package image.compress2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builder over {@link ImageCompressor}: compresses one image file on a worker thread into the
 * cache directory and reports on the main thread. Files at or below setQuality(kb), or rejected by
 * the filter, are passed through unchanged.
 */
public class ImageCompressor2 {

    public final Context context;
    public String path;
    public int ignoreSizeKb = 100;
    public CompressPredicate predicate;
    public CompressListener listener;

    private ImageCompressor2(Context context) {
        // Keeps the application context when there is one, so a pending job does not hold on to an
        // Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ImageCompressor2 with(Context context) {
        return new ImageCompressor2(context);
    }

    public ImageCompressor2 load(String path) {
        this.path = path;
        return this;
    }

    /** Size in KB at or below which the file is not compressed. */
    public ImageCompressor2 setQuality(int kb) {
        ignoreSizeKb = kb;
        return this;
    }

    public ImageCompressor2 filter(CompressPredicate predicate) {
        this.predicate = predicate;
        return this;
    }

    public ImageCompressor2 setListener(CompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        if (listener != null) {
            // onStart runs synchronously on the caller's thread, before the worker starts.
            listener.onStart();
        }
        // Each launch starts its own thread, so two launches on one builder run side by side with
        // the same settings.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compress();
                    // Results are posted back to the main thread, so listener methods may touch
                    // views. With no listener set, the result is dropped.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(result);
                            }
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(e);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public File compress() throws IOException {
        // A null or empty path, or a missing file, fails before any filter or size check.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            throw new IOException("image not found: " + path);
        }
        final File source = new File(path);
        // The threshold is converted to bytes. With the default of 100, a file of 102,400 bytes is
        // returned unchanged and one of 102,401 bytes is compressed.
        if ((predicate != null && !predicate.accept(path)) || source.length() <= ignoreSizeKb * 1024L) {
            return source;
        }
        // The output format follows the extension, compared case-insensitively. "a.PNG" stays PNG,
        // and every other name is written as JPEG.
        boolean png = path.toLowerCase().endsWith(".png");
        // The timestamped name gives each run its own file in the cache directory.
        File out = new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        return new ImageCompressor(new StreamSource() {
            @Override
            public InputStream createStream() throws IOException {
                // Each createStream call opens a new stream on the source file, so every stream
                // starts at its first byte.
                return new FileInputStream(source);
            }

            @Override
            public String getPath() {
                return source.getPath();
            }
        }, out, png).compress();
    }
}
