/*
 * Runs Callables on a bounded thread pool and delivers each result or thrown Throwable to an
 * AsyncCallback on the main looper. Builder.corePoolSize is the entry point and sets pool sizes
 * and an optional rejection policy. execute, doTask and submit are the same call.
 */
package sdk.core.lib.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.core.lib.task.callback.AsyncCallback;

/**
 * Thread pool that runs a Callable in the background and hands its result, or the exception it
 * threw, to an AsyncCallback on the main thread.
 */
public class TaskExecutor {

    /**
     * Shared across instances and bound to the main looper, so every callback runs on the UI
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor pool;

    TaskExecutor(Builder builder) {
        // With core 2, max 4 and a queue of 128, the first 2 tasks start threads and the next 128
        // wait. Only then do up to 2 more threads start, and the task after that is rejected.
        // Math.max keeps max from being below core, which the pool would refuse. Extra threads end
        // after 30 idle seconds.
        pool = new ThreadPoolExecutor(builder.corePoolSize, Math.max(builder.corePoolSize, builder.maxPoolSize),
                30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128));
        // Without a policy the pool's default applies, and a rejected task throws from execute on
        // the caller's thread.
        if (builder.policy != null) {
            pool.setRejectedExecutionHandler(builder.policy);
        }
    }

    public <T> void execute(final Callable<T> task, final AsyncCallback<T> callback) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Catching Throwable also sends Errors thrown by the task to onError, instead
                    // of ending the worker.
                    final T result = task.call();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null callback is allowed, and the result is then discarded.
                            if (callback != null) callback.onSuccess(result);
                        }
                    });
                } catch (final Throwable t) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.onError(t);
                        }
                    });
                }
            }
        });
    }

    public <T> void doTask(Callable<T> task, AsyncCallback<T> callback) {
        execute(task, callback);
    }

    public <T> void submit(Callable<T> task, AsyncCallback<T> callback) {
        execute(task, callback);
    }

    public void shutdown() {
        // Already queued tasks still run. New ones are rejected.
        pool.shutdown();
    }

    public static class Builder {
        int corePoolSize = 2;
        int maxPoolSize = 4;
        RejectedExecutionHandler policy;

        /**
         * A static factory, not a setter: every builder chain starts here, with max defaulting to
         * 4.
         */
        public static Builder corePoolSize(int size) {
            Builder builder = new Builder();
            builder.corePoolSize = size;
            return builder;
        }

        public Builder maxPoolSize(int size) {
            maxPoolSize = size;
            return this;
        }

        public Builder policy(RejectedExecutionHandler policy) {
            this.policy = policy;
            return this;
        }

        public TaskExecutor build() {
            return new TaskExecutor(this);
        }
    }
}
