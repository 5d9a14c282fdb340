/*
 * Builds a plain Dialog of three text rows stacked and pinned to the bottom of the screen at full
 * width. Every row dismisses the dialog, and the first two then pass their type string to the
 * listener. create must run before any row can be clicked, because each row dismisses the dialog
 * held in the field.
 */
package com.lorriren.xaid.camera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom sheet with "拍照" / "从相册选择" / "取消"; reports "takePhoto" or "gallery".
 */
public class TakePhotoDialog {

    public interface OnSelectListener {
        void onSelect(String type);
    }

    public final Context context;
    public OnSelectListener listener;
    public Dialog dialog;

    public TakePhotoDialog(Context context) {
        this.context = context;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public Dialog create() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(item("拍照", "takePhoto"));
        root.addView(item("从相册选择", "gallery"));
        // Cancel carries a null type, so it only dismisses the dialog.
        root.addView(item("取消", null));
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // The window is set after setContentView, at full width and only as tall as its rows.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private TextView item(String text, final String type) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 40, 0, 40);
        // The cancel row is gray, and the other rows are the darker 0xFF333333.
        view.setTextColor(type == null ? Color.GRAY : 0xFF333333);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the listener runs. The listener is read at click time, so one
                // set after create still receives clicks.
                dialog.dismiss();
                if (type != null && listener != null) {
                    listener.onSelect(type);
                }
            }
        });
        return view;
    }
}
