package app.identity.callback;

/**
 * 锁操作回调
 */
public interface DigitalIdLockCallback { }
