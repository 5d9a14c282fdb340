/*
 * Wheel whose items are Formattable objects. setValues shows each item's format() text through the
 * base wheel and keeps the list, so a selected position can be mapped back to its object. Base
 * selection events are passed on as this wheel plus the index.
 */
package com.lorriren.xaid.module.receive.view.dialog.base;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import picker.date.listener.Formattable;
import picker.date.listener.WheelPicker;

/**
 * 以 {@link Formattable} 为条目的滚轮（日期选择框用），选中后按下标通知。
 */
public class WheelView extends com.lorriren.xaid.common.widget.wheelview.WheelView implements WheelPicker {

    public interface OnSelectedListener {
        void onSelected(WheelView view, int index);
    }

    public List<? extends Formattable> values = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * selected is an index into values and is handed unchanged to setItems.
     */
    public void setValues(List<? extends Formattable> values, int selected) {
        this.values = values;
        List<String> texts = new ArrayList<>();
        for (Formattable value : values) {
            texts.add(value.format());
        }
        setItems(texts, selected);
    }

    public Formattable getSelectedValue() {
        int index = getSelectedPosition();
        // A negative position from the base wheel yields null instead of an index lookup.
        return index < 0 ? null : values.get(index);
    }

    @Override
    public void setOnSelectedListener(final OnSelectedListener listener) {
        // A null listener clears the base listener. Otherwise the base callback's item text is
        // dropped and only the index is forwarded.
        setOnItemSelectedListener(listener == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String item) {
                listener.onSelected(WheelView.this, index);
            }
        });
    }
}
