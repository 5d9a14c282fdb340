/*
 * Fixes the border at opaque white, two density-independent pixels wide, for both code and XML
 * construction.
 */
package com.lorriren.xaid.common.widget.circleimg;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Round photo view (de.hdodenhof CircleImageView) with a thin white border.
 */
public class XaidCircleImageView extends CircleImageView {

    public XaidCircleImageView(Context context) {
        this(context, null);
    }

    public XaidCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBorderColor(0xFFFFFFFF);
        // 2dp in pixels, truncated, e.g. 6 px at density 3.0.
        setBorderWidth((int) (2 * context.getResources().getDisplayMetrics().density));
    }
}
