package app.identity.callback;

/**
 * 数字身份同步View
 */
public interface DigitalIdSyncView { }
