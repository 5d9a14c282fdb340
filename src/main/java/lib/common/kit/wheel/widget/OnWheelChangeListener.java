/*
 * Callback telling a wheel's listener its current item index changed.
 */
package lib.common.kit.wheel.widget;

import com.lorriren.xaid.address.wheel.WheelView;

/**
 * 滚轮当前项改变时回调。
 */
public interface OnWheelChangeListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
