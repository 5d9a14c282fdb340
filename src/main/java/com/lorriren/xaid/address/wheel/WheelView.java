/*
 * Puts an adapter-and-listener API over the base wheel widget. setViewAdapter copies the adapter's
 * texts into the base items, and currentItem tracks the selection. changeTo tells change listeners
 * only when the index really differs. A selection can come from the base's item-selected callback
 * or from setCurrentItem. Short taps on a row go to the click listeners.
 */
package com.lorriren.xaid.address.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.wheel.internal.ScrollTask;

import lib.common.kit.wheel.widget.OnWheelChangeListener;
import lib.common.kit.wheel.widget.OnWheelClickListener;
import lib.common.kit.wheel.widget.adapters.WheelTextAdapter;

/**
 * 省市区选择用的滚轮：条目来自 {@link WheelTextAdapter}，当前项改变时通知 changing 监听者。
 */
public class WheelView extends com.lorriren.xaid.common.widget.wheelview.WheelView {

    public WheelTextAdapter adapter;
    public int currentItem;
    public final List<OnWheelChangeListener> changingListeners = new ArrayList<>();
    public final List<OnWheelClickListener> clickingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A selection made by scrolling reaches the change listeners through this callback.
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String item) {
                changeTo(index);
            }
        });
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        this.adapter = adapter;
        invalidateWheel(true);
    }

    public void setCyclic(boolean cyclic) {
        // Writes the base class's isLoop field directly and asks for no relayout.
        isLoop = cyclic;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index, boolean animated) {
        setCurrentItem(index, animated, 0);
    }

    public void setCurrentItem(int index, boolean animated, int timeMs) {
        // With no items this is a no-op, and no listener is called.
        if (items.isEmpty()) {
            return;
        }
        // Clamps the index to the item range: with 5 items, 7 becomes 4 and -1 becomes 0.
        index = Math.max(0, Math.min(index, items.size() - 1));
        if (animated) {
            cancelFuture();
            // Distance in pixels from the current scroll offset to the target row. For example,
            // target 3, initPosition 1, itemHeight 40 and totalScrollY 20 give 80 - 20 = 60. The
            // task repeats every timeMs / 50 ms, and at least every 1 ms, so timeMs 0 gives 1 ms
            // steps.
            int distance = (int) ((index - initPosition) * itemHeight) - totalScrollY;
            future = executor.scheduleWithFixedDelay(new ScrollTask(this, distance), 0,
                    Math.max(1, timeMs / 50), TimeUnit.MILLISECONDS);
        } else {
            setItems(items, index);
        }
        // Listeners hear about the change at once, even while an animated scroll is still running.
        changeTo(index);
    }

    /** 重新从 adapter 读取条目，保持当前项（超出时取最后一项）。 */
    public void invalidateWheel(boolean clearCaches) {
        List<String> texts = new ArrayList<>();
        // A null adapter gives an empty wheel, and null texts become empty strings.
        int count = adapter == null ? 0 : adapter.getItemsCount();
        for (int i = 0; i < count; i++) {
            CharSequence text = adapter.getItemText(i);
            texts.add(text == null ? "" : text.toString());
        }
        // With zero items, count - 1 is -1, so currentItem becomes 0. This clamp changes
        // currentItem without telling the change listeners.
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        setItems(texts, currentItem);
    }

    public void addChangingListener(OnWheelChangeListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickListener listener) {
        clickingListeners.add(listener);
    }

    private void changeTo(int index) {
        int old = currentItem;
        // currentItem is updated before the listeners run, so getCurrentItem inside onChanged
        // returns the new index.
        currentItem = index;
        if (old != index) {
            for (OnWheelChangeListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Counts as a tap only when the finger lifts within 120 ms of going down, and only when
        // click listeners exist.
        if (event.getAction() == MotionEvent.ACTION_UP && !clickingListeners.isEmpty()
                && event.getEventTime() - event.getDownTime() < 120) {
            // Counts rows from the centre. For example, selected row 2, view height 200,
            // itemHeight 40 and a touch at y 150 give round(50 / 40) = 1, so index 3.
            int index = getSelectedPosition() + Math.round((event.getY() - getHeight() / 2.0F) / itemHeight);
            if (index >= 0 && index < items.size()) {
                for (OnWheelClickListener listener : clickingListeners) {
                    listener.onItemClicked(this, index);
                }
                // Returns without calling the base handler, so a tap on a row does not also reach
                // the base handler.
                return true;
            }
        }
        // Longer presses, drags and taps outside the item range go to the base handler.
        return super.onTouchEvent(event);
    }
}
