/*
 * Abstract row source for a text wheel. Subclasses give the row count and the text for each index,
 * and the context and item resource are kept for them.
 */
package lib.common.kit.wheel.widget.adapters;

import android.content.Context;

/**
 * 文字滚轮的数据源：条目个数与每行文字。
 */
public abstract class WheelTextAdapter {

    public Context context;
    public int itemResource;

    public WheelTextAdapter(Context context, int itemResource) {
        this.context = context;
        this.itemResource = itemResource;
    }

    public abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();
}
