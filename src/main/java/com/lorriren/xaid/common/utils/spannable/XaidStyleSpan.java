package com.lorriren.xaid.common.utils.spannable;

import android.text.TextPaint;
import android.text.style.StyleSpan;

/**
 * Typeface style span that also draws the text in the link colour, to mark part of a tip.
 */
public class XaidStyleSpan extends StyleSpan {

    public XaidStyleSpan(int style) {
        super(style);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(ds.linkColor);
    }
}
