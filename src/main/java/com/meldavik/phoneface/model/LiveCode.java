package com.meldavik.phoneface.model;

/** Why a liveness run ended without a result. */
public enum LiveCode {
    ERROR_LIVE_HACK,
    ERROR_LIVE_OVER_MOTION,
    ERROR_TIME_OUT_NO_FACE,
    ERROR_TIME_OUT_NO_ACTION,
    ERROR_LICENSE_TIMEOUT,
    ERROR_LICENSE_NOT_EXIST,
    ERROR_LICENSE_PACKAGE_NOT_MATCH,
    ERROR_LICENSE_NOT_MATCH
}
