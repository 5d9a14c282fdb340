/*
 * Draws a list of strings as a wheel; the row between the two centre lines is the selection.
 * Position is kept as totalScrollY, a pixel offset from initPosition, so the selected index is
 * initPosition plus the offset in rows, rounded and clamped. Drags change the offset directly and
 * clamp it to the list. On release, a tap or slow drag schedules a ScrollTask that snaps to the
 * nearest row, while a fling schedules a FlingTask. Both run on a one-thread executor with only
 * the latest future kept, and onScrollFinished posts a SelectionNotifier on handler.
 */
package com.lorriren.xaid.common.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.wheel.internal.FlingGestureListener;
import app.wheel.internal.FlingTask;
import app.wheel.internal.ScrollHandler;
import app.wheel.internal.ScrollTask;
import app.wheel.internal.SelectionNotifier;

/**
 * 滚轮选择控件：居中的一行为选中项，拖动、惯性滑动后停在整行上。
 * totalScrollY 是相对 initPosition 的偏移（像素），选中项 = initPosition + 偏移行数。
 */
public class WheelView extends View {

    public enum ACTION {CLICK, FLING, DRAG}

    public interface OnItemSelectedListener {
        void onItemSelected(int index, String item);
    }

    /**
     * Built as a ScrollHandler for this view; onScrollFinished posts the selection callback on it.
     */
    public Handler handler;
    /**
     * Pixels scrolled past initPosition; positive values move toward later items. Drags keep it
     * between the first and last item.
     */
    public int totalScrollY;
    public boolean isLoop;
    public float itemHeight;
    public int initPosition;
    public List<String> items = new ArrayList<>();
    public OnItemSelectedListener onItemSelectedListener;

    /**
     * Rows the measured height fits; onDraw paints one more above and below so that rows entering
     * during a scroll are drawn.
     */
    public int visibleItems = 7;
    public int gravity = Gravity.CENTER;
    public final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint = new Paint();
    public final GestureDetector gestureDetector;
    /** One thread for the scroll tasks, ended after a second without one so a closed wheel keeps none. */
    public final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    /**
     * The running fling or snap task, if any. cancelFuture stops it before a new task starts or a
     * drag begins.
     */
    public ScheduledFuture<?> future;
    /**
     * Raw screen Y of the last touch, so movement is measured even if the view itself moves.
     */
    public float lastY;
    /**
     * Start time of the current touch, used to tell a tap of under 120 ms from a drag.
     */
    public long downTime;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(0xFF333333);
        outerPaint.setTextSize(textSize);
        outerPaint.setColor(0xFFAAAAAA);
        linePaint.setColor(Color.LTGRAY);
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        // Twice the larger of the line height and the text size: at 16sp and density 3 the text is
        // 48 px, so a row is at least 96 px.
        itemHeight = Math.max(fm.bottom - fm.top, textSize) * 2.0F;
        handler = new ScrollHandler(this);
        gestureDetector = new GestureDetector(context, new FlingGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
    }

    public void setItems(List<String> items, int initIndex) {
        // Stops any running fling or snap so it cannot move the offset for the new list.
        cancelFuture();
        // A null list becomes empty, and initIndex is clamped: with 10 items, 15 gives 9 and -3
        // gives 0.
        this.items = items == null ? new ArrayList<String>() : items;
        initPosition = this.items.isEmpty() ? 0 : Math.max(0, Math.min(initIndex, this.items.size() - 1));
        totalScrollY = 0;
        requestLayout();
        invalidate();
    }

    public void setWheelGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public int getSelectedPosition() {
        int size = items.size();
        if (size == 0) {
            return -1;
        }
        // Example: initPosition 3, itemHeight 96 and totalScrollY 150 give 150/96 = 1.56, which
        // rounds to 2, so the index is 5, then clamped to the list.
        int pos = initPosition + Math.round(totalScrollY / itemHeight);
        return Math.max(0, Math.min(pos, size - 1));
    }

    public String getSelectedItem() {
        int pos = getSelectedPosition();
        // Null only when the list is empty.
        return pos < 0 ? null : items.get(pos);
    }

    public void fling(float velocityY) {
        cancelFuture();
        // Repeats FlingTask every 5 ms, starting at once, until the future is cancelled.
        future = executor.scheduleWithFixedDelay(new FlingTask(this, velocityY), 0, 5, TimeUnit.MILLISECONDS);
    }

    public void smoothScroll(ACTION action) {
        cancelFuture();
        // Offset into the current row, folded into [0, itemHeight) so that negative offsets work
        // too: with itemHeight 96, -30 gives 66.
        float offset = ((totalScrollY % itemHeight) + itemHeight) % itemHeight;
        // Snaps to the nearer row edge: an offset of 66 is past 48, giving +30 to the next row,
        // while an offset of 20 gives -20 back.
        int distance = (int) (offset > itemHeight / 2.0F ? itemHeight - offset : -offset);
        // ScrollTask moves by distance, run every 10 ms from now.
        future = executor.scheduleWithFixedDelay(new ScrollTask(this, distance), 0, 10, TimeUnit.MILLISECONDS);
    }

    public void cancelFuture() {
        if (future != null && !future.isCancelled()) {
            // cancel(true) interrupts a task that is mid-run.
            future.cancel(true);
            future = null;
        }
    }

    public void onScrollFinished() {
        if (onItemSelectedListener != null) {
            // Posted 200 ms later on handler, and only when a listener is set.
            handler.postDelayed(new SelectionNotifier(this), 200L);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed every event first. When its return is true on release, the snap below is skipped and
        // the motion is left to the gesture listener.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                // Touching stops a fling or snap in progress.
                cancelFuture();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - event.getRawY();
                lastY = event.getRawY();
                // Moving the finger up raises the offset toward later items; each step is
                // truncated to whole pixels.
                totalScrollY += (int) dy;
                // Bounds for the first and last item: initPosition 3, itemHeight 96 and 10 items
                // allow -288 to 576.
                int top = (int) (-initPosition * itemHeight);
                int bottom = (int) ((items.size() - 1 - initPosition) * itemHeight);
                totalScrollY = Math.max(top, Math.min(totalScrollY, bottom));
                invalidate();
                break;
            default:
                if (!flung) {
                    // A release within 120 ms of the down counts as a tap.
                    if (System.currentTimeMillis() - downTime < 120) {
                        // 点击：把点中的那一行滚到中间
                        float rowFromCenter = (event.getY() - getHeight() / 2.0F) / itemHeight;
                        // Rows from the centre are rounded: in a 672 px view with 96 px rows, a
                        // tap at y 500 is (500-336)/96 = 1.71, which becomes two rows down.
                        totalScrollY += (int) (Math.round(rowFromCenter) * itemHeight);
                        totalScrollY = Math.max((int) (-initPosition * itemHeight),
                                Math.min(totalScrollY, (int) ((items.size() - 1 - initPosition) * itemHeight)));
                        // The offset already holds the jump; smoothScroll only rounds off any
                        // partial row.
                        smoothScroll(ACTION.CLICK);
                    } else {
                        // A slow drag ends by snapping to the nearest row.
                        smoothScroll(ACTION.DRAG);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits visibleItems rows, e.g. 7 × 96 = 672 px, unless the parent's spec limits
        // it; the width follows the spec.
        int height = (int) (itemHeight * visibleItems);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the executor task so it does not keep running after the view leaves the window.
        cancelFuture();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = items.size();
        if (size == 0) {
            return;
        }
        float centerY = getHeight() / 2.0F;
        float top = centerY - itemHeight / 2.0F;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        // first is the whole-row part of the offset, and shift is the remainder in [-itemHeight/2,
        // itemHeight/2], so rows slide smoothly between snaps.
        int first = Math.round(totalScrollY / itemHeight);
        float shift = totalScrollY - first * itemHeight;
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = initPosition + first + i;
            // Rows before the first item or after the last are left blank.
            if (index < 0 || index >= size) {
                continue;
            }
            // Only the centre row (i == 0) uses the dark paint.
            Paint paint = i == 0 ? centerPaint : outerPaint;
            String text = items.get(index);
            float textWidth = paint.measureText(text);
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            float x = horizontal == Gravity.LEFT ? getPaddingLeft()
                    : horizontal == Gravity.RIGHT ? getWidth() - getPaddingRight() - textWidth
                    : (getWidth() - textWidth) / 2.0F;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Takes the row centre minus the remainder, then subtracts half of ascent plus descent
            // so the text is vertically centred on it.
            float y = centerY + i * itemHeight - shift - (fm.ascent + fm.descent) / 2.0F;
            canvas.drawText(text, x, y, paint);
        }
    }
}
