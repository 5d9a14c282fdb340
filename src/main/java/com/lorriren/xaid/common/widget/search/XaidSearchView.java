/*
 * Single-line EditText whose keyboard action is Search. Pressing that key, or calling
 * performSearch, passes the trimmed text to the ItemSelectListener, so an empty box yields an
 * empty string. reset only clears the text and does not notify the listener.
 */
package com.lorriren.xaid.common.widget.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.wheel.listener.ItemSelectListener;

/**
 * 搜索输入框：performSearch（或软键盘的搜索键）把当前文字交给监听者，空文字表示恢复全部。
 */
public class XaidSearchView extends EditText {

    public ItemSelectListener searchListener;

    public XaidSearchView(Context context) {
        this(context, null);
    }

    public XaidSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Soft keyboards pass a null event. A hardware Enter can arrive as both down and
                // up, and only the down searches, so one press searches once.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    performSearch();
                }
                // Returning true consumes every editor action, so the keyboard's default handling
                // does not run.
                return true;
            }
        });
    }

    public void setOnSearchListener(ItemSelectListener listener) {
        searchListener = listener;
    }

    public void performSearch() {
        if (searchListener != null) {
            // Trimmed, so text made only of spaces arrives as an empty string.
            searchListener.onItemSelected(getText().toString().trim());
        }
    }

    public void reset() {
        setText("");
    }
}
