/*
 * A GridView whose dispatchTouchEvent always returns false, so it never handles touches and the
 * parent passes them on to views beneath it.
 */
package com.ralvalor.watermarklibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class NoScrollGridView extends GridView {
    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;

    }
}
