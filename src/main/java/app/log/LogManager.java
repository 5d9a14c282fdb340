/*
 * Static access point for logging shared across the app: one Logger, one holder, and a map of
 * holders keyed by string. getLogger creates a DefaultLogger on its first call and returns that
 * same instance afterwards, unless another Logger is assigned to the field. getHolderMap creates
 * the map on first use under the lock object.
 */
package app.log;

import app.log.impl.DefaultLogger;
import app.log.impl.Logger;

import java.util.HashMap;
import java.util.Map;

public class LogManager {

    public static Logger logger;
    public static LoggerHolder holder;
    // 仅用作同步锁
    public static final Object lock = new HashMap<>();
    public static Map<String, LoggerHolder> holderMap;

    public static void initHolderMap() {
        if (holderMap == null) {
            synchronized (lock) {
                // Checked again inside the lock so that two threads passing the outer check
                // together still create only one map.
                if (holderMap == null) {
                    holderMap = new HashMap<>();
                }
            }
        }
    }

    public static Map<String, LoggerHolder> getHolderMap() {
        initHolderMap();
        return holderMap;
    }

    public static LoggerHolder getHolder() {
        return holder;
    }

    public static Logger getLogger() {
        if (logger == null) {
            logger = new DefaultLogger();
        }
        return logger;
    }
}
