/*
 * Callback telling a wheel's listener which row index was tapped.
 */
package lib.common.kit.wheel.widget;

import com.lorriren.xaid.address.wheel.WheelView;

/**
 * 点中滚轮某一行时回调。
 */
public interface OnWheelClickListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
