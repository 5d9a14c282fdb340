/*
 * Custom view drawing a track ring, an arc that starts at the top and covers progress/maxProgress
 * of the circle, and the progress number in the centre. Sizes scale with display density. The max
 * and progress setters redraw at once, while the colour setters take effect on the next draw.
 */
package com.meldavik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The countdown ring: a full circle, the remaining part drawn over it, and the seconds left. */
public class CircleProgressBar extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rollPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int maxProgress = 100;
    private int progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4dp stroke converted to pixels and shared by both rings.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(stroke);
        circlePaint.setColor(Color.LTGRAY);
        rollPaint.setStyle(Paint.Style.STROKE);
        rollPaint.setStrokeWidth(stroke);
        rollPaint.setColor(Color.BLUE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes the text follow the user's font-size setting.
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(Color.BLUE);
    }

    public void setMaxProgress(int max) {
        maxProgress = max;
        invalidate();
    }

    public void setProgress(int p) {
        progress = p;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
    }

    public void setCircleRollColor(int color) {
        rollPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = circlePaint.getStrokeWidth() / 2;
        // Inset by half the stroke so the ring's outer edge meets the view bounds instead of being
        // clipped.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, circlePaint);
        // With a zero or negative max only the track is drawn, so no sweep is computed from it.
        if (maxProgress > 0) {
            // The arc starts at -90, the top of the circle; for example, progress 25 of 100 sweeps
            // 90 degrees clockwise, and negative progress is drawn as 0.
            canvas.drawArc(oval, -90, 360f * Math.max(progress, 0) / maxProgress, false, rollPaint);
        }
        // Subtracting half of descent plus ascent centres the glyphs vertically, because ascent is
        // negative.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(Math.max(progress, 0)), getWidth() / 2f, y, textPaint);
    }
}
