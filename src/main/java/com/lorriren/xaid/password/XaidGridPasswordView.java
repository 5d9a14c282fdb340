/*
 * Six-cell numeric password entry built from two stacked layers. A transparent, cursorless
 * EditText fills the view and holds the real text, and a row of six equal-width TextViews drawn on
 * top shows one character each, masked by the shared transformation. Every text change runs the
 * watcher, which copies the characters into the cells and then notifies the listener. Because the
 * grid covers the field and consumes taps, a tap on it focuses the hidden field and asks for the
 * soft keyboard.
 */
package com.lorriren.xaid.password;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import password.mask.MaskedPasswordTransformation;
import password.mask.PasswordChangeSource;

/**
 * 六格数字密码输入：输入落在一个隐藏的 EditText 里，每格显示一个掩码字符；输满六位时回调 onInputComplete。
 */
public class XaidGridPasswordView extends FrameLayout implements PasswordChangeSource {

    public interface PasswordChangedListener {
        void onInputChanged(String psw);

        void onInputComplete(String psw);
    }

    /**
     * This one constant sets the length filter, the number of cells and the completion check
     * together.
     */
    public static final int PASSWORD_LENGTH = 6;

    public final EditText inputView;
    public final TextView[] cells = new TextView[PASSWORD_LENGTH];
    /**
     * One instance is shared by all cells, so each cell shows the mask instead of its digit.
     */
    public final MaskedPasswordTransformation transformation = new MaskedPasswordTransformation("●");
    public PasswordChangedListener listener;

    public XaidGridPasswordView(Context context) {
        this(context, null);
    }

    public XaidGridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputView = new EditText(context);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter caps the text at six characters, so the cells and the text always line up one
        // to one.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        inputView.setCursorVisible(false);
        // Transparent text and background hide the field, leaving only the cells visible.
        inputView.setTextColor(Color.TRANSPARENT);
        inputView.setBackgroundColor(Color.TRANSPARENT);
        addView(inputView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout grid = new LinearLayout(context);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(2, Color.GRAY);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.BLACK);
            cell.setTextSize(20);
            cell.setBackground(border);
            cell.setTransformationMethod(transformation);
            cells[i] = cell;
            grid.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        grid.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cells past the text's length are emptied, so deleting a digit clears its cell.
                // onInputChanged fires on every change, and onInputComplete follows it whenever
                // the text is six long, for example on typing the sixth digit. The cells update
                // even when no listener is set.
                String password = s.toString();
                for (int i = 0; i < PASSWORD_LENGTH; i++) {
                    cells[i].setText(i < password.length() ? String.valueOf(password.charAt(i)) : "");
                }
                if (listener != null) {
                    listener.onInputChanged(password);
                    if (password.length() == PASSWORD_LENGTH) {
                        listener.onInputComplete(password);
                    }
                }
            }
        });
    }

    @Override
    public void setOnPasswordChangedListener(PasswordChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the raw digits, not the mask characters.
     */
    public String getPassWord() {
        return inputView.getText().toString();
    }

    /** Empties the grid without telling the listener: only the user's own edits are input changes. */
    public void clearPassword() {
        // The watcher still runs during setText and empties every cell, but it finds listener
        // null, so neither callback fires.
        PasswordChangedListener l = listener;
        listener = null;
        inputView.setText("");
        listener = l;
    }

    public void showKeyboard() {
        // Focus comes first so the input method attaches to the hidden field.
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
    }
}
