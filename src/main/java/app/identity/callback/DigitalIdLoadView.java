package app.identity.callback;

/**
 * 加载状态View
 */
public interface DigitalIdLoadView { }
