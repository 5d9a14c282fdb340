/*
 * Thin bar drawn as a filled rectangle whose width is progress percent of the view's width.
 * setWebProgress clamps its input to 0..100 and hides the view at 100, and show resets progress to
 * 0 and makes the view visible again.
 */
package com.lorriren.xaid.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页顶部的细进度条（0..100）。
 */
public class WebProgress extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int progress;

    public WebProgress(Context context) {
        this(context, null);
    }

    public WebProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2372FF);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void show() {
        progress = 0;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setWebProgress(int progress) {
        // Clamp example: 120 becomes 100 and hides the bar, while -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
        if (this.progress == 100) {
            hide();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 3dp converted to pixels and truncated, so density 2.75 gives 8px. The
        // width takes the parent's size, or 0 when the parent leaves it unspecified.
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Float division keeps partial pixels: a width of 1080 at progress 40 gives 432.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
