package app.identity.callback;

/**
 * 状态检查View
 */
public interface DigitalIdStatusView { }
