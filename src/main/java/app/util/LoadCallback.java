/*
 * Callback contract for a loading operation, reporting progress, messages, a numeric state and
 * completion.
 */
package app.util;

public abstract class LoadCallback {
    public abstract void onProgress(int progress);

    public abstract void onMessage(String message);

    public abstract void onFinish();

    public abstract void onState(int res);
}
