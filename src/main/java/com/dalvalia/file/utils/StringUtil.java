/*
 * Turns raw numeric strings into display text; input that does not parse throws
 * NumberFormatException.
 */
package com.dalvalia.file.utils;

import java.text.SimpleDateFormat;

public class StringUtil {

    private static final double TRANS_SCALE = 1024.0;
    private static final String[] UNIT_STR = {"B", "KB", "MB", "GB"};

    /**
     * Reads the input as epoch seconds and scales it to milliseconds, then formats the day in the
     * default time zone.
     */
    public static String timeStamp2String(String timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(Long.parseLong(timeStamp) * 1000L);
    }

    /**
     * Divides by 1024 while the value is above it, moving up one unit each time: 1536 gives 1.5KB,
     * while exactly 1024 stays 1024.0B.
     */
    public static String byte2SuitableUnit(String bytes) {
        double _bytes = Double.parseDouble(bytes);
        int sequence = 0;
        while (_bytes > TRANS_SCALE) {
            _bytes /= TRANS_SCALE;
            sequence++;
        }
        return String.format("%.1f", _bytes).concat(UNIT_STR[sequence]);
    }
}
