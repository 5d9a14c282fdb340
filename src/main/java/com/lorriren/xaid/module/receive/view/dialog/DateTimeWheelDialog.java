/*
 * Bottom-anchored dialog that picks a date with up to three wheels, bounded by minCalendar and
 * maxCalendar. The field selected is the single model: readWheels copies the wheel positions into
 * it and clamps it, and refreshWheels rebuilds each wheel's value list from it and the bounds. As
 * a result the month and day choices shrink at the range edges and follow the month's length. A
 * year or month selection runs readWheels and then refreshWheels, while the day wheel is read only
 * when a bar button is clicked. Until onCreate has built the views, refreshWheels and setTitle
 * return early, but selected and the bounds are still stored.
 */
package com.lorriren.xaid.module.receive.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriren.xaid.module.receive.view.dialog.base.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import picker.date.DateValue;

/**
 * 底部日期选择框。模式 1：年、月；模式 2：年、月、日。视图在 onCreate 中创建，所以先 show() 再调用各 set 方法。
 */
public class DateTimeWheelDialog extends Dialog {

    public interface DateSelectListener {
        /**
         * @return false 表示选择后关闭对话框
         */
        boolean onDateSelected(View v, Date date);
    }

    public TextView titleView;
    public TextView negativeView;
    public TextView positiveView;
    public WheelView yearWheel;
    public WheelView monthWheel;
    public WheelView dayWheel;
    /**
     * Mode 1 hides the day wheel and pins the day returned by getSelectedDate to 1. Any other
     * value shows all three wheels.
     */
    public int mode = 2;
    public Calendar minCalendar;
    public Calendar maxCalendar;
    /**
     * readWheels replaces this object rather than changing it, so keep no other reference to it.
     */
    public Calendar selected = Calendar.getInstance();

    /**
     * The default range is 1900-01-01 to 2100-12-31, with zero-based months, so 11 is December.
     * set(y, m, d) leaves the current time of day in place.
     */
    public DateTimeWheelDialog(Context context) {
        super(context);
        minCalendar = Calendar.getInstance();
        minCalendar.set(1900, 0, 1);
        maxCalendar = Calendar.getInstance();
        maxCalendar.set(2100, 11, 31);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        // The bar uses weights 1:2:1, so the title in the middle is twice as wide as each button,
        // and the confirm text is blue.
        negativeView = barText(context, "取消");
        titleView = barText(context, "");
        positiveView = barText(context, "确定");
        positiveView.setTextColor(0xFF2372FF);
        bar.addView(negativeView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        bar.addView(positiveView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        yearWheel = new WheelView(context);
        monthWheel = new WheelView(context);
        dayWheel = new WheelView(context);
        // Equal weights give each wheel a third of the width. When the day wheel is GONE in mode
        // 1, the other two wheels share the width.
        for (WheelView wheel : new WheelView[]{yearWheel, monthWheel, dayWheel}) {
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);
        setContentView(root);
        // Cancel only closes the dialog until setNegativeButton replaces this listener.
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Shared by the year and month wheels, because either change can alter which months and
        // days are valid, so the model is read first and then every list is rebuilt. The day wheel
        // has no listener and is read only on button clicks.
        WheelView.OnSelectedListener listener = new WheelView.OnSelectedListener() {
            @Override
            public void onSelected(WheelView view, int index) {
                readWheels();
                refreshWheels();
            }
        };
        yearWheel.setOnSelectedListener(listener);
        monthWheel.setOnSelectedListener(listener);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // First fill of the wheels, using whatever selected and bounds were set before show().
        refreshWheels();
    }

    private TextView barText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 30, 0, 30);
        return view;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before onCreate the title view does not exist, so the text is ignored.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        refreshWheels();
    }

    public void setNegativeButton(CharSequence text, final DateSelectListener listener) {
        setButton(negativeView, text, listener);
    }

    public void setPositiveButton(CharSequence text, final DateSelectListener listener) {
        setButton(positiveView, text, listener);
    }

    /**
     * The wheels are read first so that the day wheel's position is included in the date. A
     * listener returning true keeps the dialog open; false, or no listener, dismisses it.
     */
    private void setButton(TextView button, CharSequence text, final DateSelectListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readWheels();
                if (listener == null || !listener.onDateSelected(v, getSelectedDate())) {
                    dismiss();
                }
            }
        });
    }

    /**
     * With clampSelected false, selected is left as it is even if it now lies outside the new
     * range.
     */
    public void setDateRange(Date min, Date max, boolean clampSelected) {
        minCalendar.setTime(min);
        maxCalendar.setTime(max);
        if (clampSelected) {
            clamp();
        }
        refreshWheels();
    }

    public void setSelectedDate(Date date) {
        selected.setTime(date);
        clamp();
        refreshWheels();
    }

    /**
     * Builds a fresh midnight date from selected's year, month and day. For example, selected
     * 2024-05-17 10:30 in mode 1 gives 2024-05-01 00:00.
     */
    public Date getSelectedDate() {
        Calendar result = Calendar.getInstance();
        result.clear();
        result.set(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH),
                mode == 1 ? 1 : selected.get(Calendar.DAY_OF_MONTH));
        return result.getTime();
    }

    /**
     * Compares whole instants, time of day included, and moves selected onto the bound it passed;
     * a date inside the range is kept.
     */
    private void clamp() {
        if (selected.before(minCalendar)) {
            selected.setTime(minCalendar.getTime());
        } else if (selected.after(maxCalendar)) {
            selected.setTime(maxCalendar.getTime());
        }
    }

    /** 把三个滚轮当前停住的值写回 selected（日期超出当月天数时取当月最后一天）。 */
    private void readWheels() {
        if (yearWheel == null || yearWheel.getSelectedValue() == null) {
            return;
        }
        int year = ((DateValue) yearWheel.getSelectedValue()).getValue();
        // Month and day fall back to selected's values when their wheel has no position. Month
        // values on the wheel are 1-based, hence the -1 below.
        int month = monthWheel.getSelectedValue() == null ? selected.get(Calendar.MONTH) + 1
                : ((DateValue) monthWheel.getSelectedValue()).getValue();
        int day = dayWheel.getSelectedValue() == null ? selected.get(Calendar.DAY_OF_MONTH)
                : ((DateValue) dayWheel.getSelectedValue()).getValue();
        Calendar c = Calendar.getInstance();
        c.clear();
        // Day 1 is set first so the month is fixed before the day is capped. For example, year
        // 2023, month 2 and day 31 give 2023-02-28 instead of rolling into March.
        c.set(year, month - 1, 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        selected = c;
        // Positions taken from the old lists can combine into a date outside the range, such as
        // the year moved to minYear while the month is still before minCalendar's month, so clamp
        // again.
        clamp();
    }

    private void refreshWheels() {
        if (yearWheel == null) {
            return;
        }
        // Each wheel's index is the selected value minus the first value in its list. Example:
        // with minCalendar 2020-03-15 and selected 2020-03-20, the years start at 2020 (index 0),
        // the months run 3..12 (index 0), and since minMonth holds, the days run 15..31 (index 5).
        int year = selected.get(Calendar.YEAR);
        int month = selected.get(Calendar.MONTH) + 1;
        int minYear = minCalendar.get(Calendar.YEAR);
        int maxYear = maxCalendar.get(Calendar.YEAR);
        yearWheel.setValues(range(0, minYear, maxYear), year - minYear);
        // Months are limited only in the first and last year of the range.
        int fromMonth = year == minYear ? minCalendar.get(Calendar.MONTH) + 1 : 1;
        int toMonth = year == maxYear ? maxCalendar.get(Calendar.MONTH) + 1 : 12;
        monthWheel.setValues(range(1, fromMonth, toMonth), month - fromMonth);
        boolean minMonth = year == minYear && month == fromMonth && fromMonth == minCalendar.get(Calendar.MONTH) + 1;
        boolean maxMonth = year == maxYear && month == toMonth && toMonth == maxCalendar.get(Calendar.MONTH) + 1;
        int fromDay = minMonth ? minCalendar.get(Calendar.DAY_OF_MONTH) : 1;
        // Outside the edge months, the last day is the selected month's own length, so February
        // 2024 lists 29 days.
        int toDay = maxMonth ? maxCalendar.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayWheel.setValues(range(2, fromDay, toDay), selected.get(Calendar.DAY_OF_MONTH) - fromDay);
        dayWheel.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Creates one DateValue per integer from `from` to `to` inclusive, tagged with unit as
     * refreshWheels passes it: 0 for years, 1 for months, 2 for days. A `from` greater than `to`
     * gives an empty list.
     */
    private static List<DateValue> range(int unit, int from, int to) {
        List<DateValue> values = new ArrayList<>();
        for (int v = from; v <= to; v++) {
            values.add(new DateValue(unit, v));
        }
        return values;
    }
}
