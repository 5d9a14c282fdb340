package com.meldavik;

public class Constants {
    /**
     * Liveness timeout in ms; BaseLiveActivity sets it from the parsed config before the detector
     * reads it.
     */
    public static long TIME_OUT_DELAY_MS = 20000;
}
