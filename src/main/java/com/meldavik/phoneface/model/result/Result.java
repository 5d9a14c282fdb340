/*
 * Immutable holder pairing a result text with an untyped extra object.
 */
package com.meldavik.phoneface.model.result;

public class Result {
    public final String text;
    public final Object extra;

    public Result(String text, Object extra) {
        this.text = text;
        this.extra = extra;
    }
}
