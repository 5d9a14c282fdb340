/*
 * A PopupWindow that lets a listener take over the back key instead of closing; dismissSuper
 * closes the popup directly, bypassing that check.
 */
package dialog;

import android.view.View;
import android.widget.PopupWindow;

public  class BackPressPopup extends PopupWindow {

    public OnBackPressListener backPressListener;

    public BackPressPopup(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void dismiss() {
        // Index 0 of a stack trace made here is dismiss itself and index 1 its caller; when that
        // caller is dispatchKeyEvent, a set listener is called and the popup stays open unless the
        // listener closes it, for example through dismissSuper.
        StackTraceElement[] traceElements=new Throwable().getStackTrace();
        if (traceElements.length >=2&&"dispatchKeyEvent".equals(traceElements[1].getMethodName())) {  //判断点击了返回键
            if (backPressListener != null) {
                backPressListener.onBackPress();
            }else {
                dismissSuper();
            }
        }else{
            dismissSuper();
        }

    }

    /**
     * 设置返回键的监听，按返回键时交由监听处理，不直接关闭弹窗
     *
     * @param listener
     */
    public void setOnBackPressListener(OnBackPressListener listener) {
        this.backPressListener = listener;
    }

    public final void dismissSuper() {
        super.dismiss();
    }

    public BackPressPopup() {
    }


    /**
     * 返回键监听
     */
    public interface OnBackPressListener {
        void onBackPress();
    }

}
