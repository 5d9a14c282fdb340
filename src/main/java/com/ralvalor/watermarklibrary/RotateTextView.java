/*
 * Text view that draws its text rotated by mDegrees about its centre and stretches its measured
 * height to hold the rotated text. The angle comes from the degree attribute or setDegrees.
 */
package com.ralvalor.watermarklibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * 描述：旋转的TextView
 */
public class RotateTextView extends AppCompatTextView {
    private static final String TAG = "RotateTextView";
    private int mDegrees;
    private static final int DEFAULT_DEGREES = 0;

    /**
     * This constructor reads no attributes and applies none of the gravity, color or size defaults
     * set by the two-argument one; mDegrees stays 0.
     */
    public RotateTextView(Context context) {
        super(context, null);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDegrees = DEFAULT_DEGREES;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateTextView);
        if (a != null) {
            // The attribute is a float truncated to whole degrees, e.g. 30.7 becomes 30.
            mDegrees = (int) a.getFloat(R.styleable.RotateTextView_degree, DEFAULT_DEGREES);
            a.recycle();
        }
        setGravity(Gravity.FILL);//设置文本在控件中的对齐方式
        setTextColor(ContextCompat.getColor(context, R.color.textColor));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textSize));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        double radian = Math.toRadians(mDegrees);
        // height of the bounding box of the rotated text
        int newWidth = (int) (getMeasuredWidth() * Math.abs(Math.sin(radian)) + getMeasuredHeight() * Math.abs(Math.cos(radian)));
        setMeasuredDimension(getMeasuredWidth(), newWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        canvas.rotate(mDegrees, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * Does not invalidate or re-measure; the angle applies on the next layout and draw pass.
     */
    public void setDegrees(int degree) {
        this.mDegrees = degree;
    }
}
