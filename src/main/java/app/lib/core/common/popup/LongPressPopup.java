/*
 * Builds a vertical list of white text entries on a dark, translucent background inside a
 * focusable PopupWindow and shows it at the given coordinates. A tap on an entry dismisses the
 * popup and reports the row position and the entry index. A long press reports the anchor, the
 * entry view and the entry index, and the listener's return value decides whether the long press
 * is consumed. Each call to show replaces the popupWindow field with a new window.
 */
package app.lib.core.common.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Small menu shown at a screen point after a long press on a list row; reports the row position
 * and the chosen menu entry.
 */
public class LongPressPopup {

    public interface OnMenuClickListener {
        void onMenuItemClick(View view, int position, int item);

        /**
         * Receives the anchor row view rather than the row position; returning true consumes the
         * long press.
         */
        boolean onMenuItemLongClick(View itemView, View menuView, int menuPosition);
    }

    public final Context context;
    /**
     * The entries' click handlers read this field when they are tapped, so they dismiss whichever
     * window show created most recently.
     */
    public PopupWindow popupWindow;

    public LongPressPopup(Context context) {
        this.context = context;
    }

    public void show(final View anchor, final int position, int x, int y, List<String> items, final OnMenuClickListener listener) {
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(0xEE333333);
        // The last argument, true, makes the window focusable, so it takes touch and key focus
        // while open.
        popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background drawable is what lets setOutsideTouchable dismiss the window on
        // touches outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        for (int i = 0; i < items.size(); i++) {
            // Copies i into a final local so that each listener reports its own index; for
            // example, the third entry reports item 2.
            final int item = i;
            TextView entry = new TextView(context);
            entry.setText(items.get(i));
            entry.setTextColor(Color.WHITE);
            entry.setPadding(40, 24, 40, 24);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is dismissed before the listener runs, so the menu is already
                    // gone when the listener acts.
                    popupWindow.dismiss();
                    listener.onMenuItemClick(v, position, item);
                }
            });
            entry.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener.onMenuItemLongClick(anchor, v, item);
                }
            });
            menu.addView(entry);
        }
        // With NO_GRAVITY, x and y are offsets from the top-left corner; the anchor only supplies
        // the window token.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
