package app.core.lib.task.callback;

/**
 * Result of a background task run by TaskExecutor, delivered on the main thread.
 */
public interface AsyncCallback<T> {

    void onSuccess(T result);

    void onError(Throwable throwable);
}
