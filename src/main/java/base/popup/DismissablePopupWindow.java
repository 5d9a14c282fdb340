/*
 * Shows a full-width popup whose content a subclass supplies, together with a tinted overlay view
 * in a separate panel window. Unlike a light-dismiss popup, it swallows touches outside its
 * content instead of closing on them. Each overridden show method adds the overlay, shows the
 * window and then registers with PopupManager; a persistent popup then closes the other tracked
 * popups. dismiss tears this down and then inspects its own call stack to tell a close from key
 * dispatch from any other close. A key-dispatch close goes to the back-key listener; any other
 * close runs the base dismiss once more. One listener, set through setBackKeyListener, serves both
 * the overlay's key handler and that dismiss branch.
 */
package base.popup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lorriren.xaid.R;

import app.logging.DimensionUtil;

public abstract class DismissablePopupWindow extends PopupWindow {

    private Context context;
    private View overlayView;
    private WindowManager windowManager;
    /**
     * Whether PopupManager tracks this popup, so that it can close or be closed by other tracked
     * popups.
     */
    private boolean managed;
    private boolean persistent;
    /**
     * Only decides whether the screen-off and unlock receiver is registered; the overlay is added
     * on every show regardless.
     */
    private boolean withOverlay;
    private int screenHeight ;
    private int gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    /**
     * ARGB overlay fill; the default alpha 0x9F is 159 of 255, about 62 percent black.
     */
    private int overlayColor = 0x9F000000 ;
    private BackKeyListener backKeyListener;
    /**
     * Closes the popup on screen-off or unlock. It is registered only when withOverlay is set, and
     * dismiss unregisters it without clearing this field.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction() ;
            String screenOff = "android.intent.action.SCREEN_OFF" ;
            String screenUnlock = "android.intent.action.USER_PRESENT" ;
            if(screenOff.equals(action) || screenUnlock.equals(action)){
                dismiss();
            }
        }
    };

    public DismissablePopupWindow(Context context){
        this(context, true);
    }

    public DismissablePopupWindow(Context context, boolean managed){
        this(context, managed,true, false);
    }

    public DismissablePopupWindow(Context context, boolean managed, boolean persistent, boolean withOverlay){
        this(context,managed,persistent,withOverlay,0x9F000000);
    }

    /**
     * createContentView runs from here, before any subclass constructor body, so subclass fields
     * assigned there are still unset inside it.
     */
    public DismissablePopupWindow(Context context, boolean managed, boolean persistent, boolean withOverlay, int overlayColor){
        super(context);
        this.context = context;
        this.managed = managed;
        this.persistent = persistent;
        this.withOverlay = withOverlay;
        this.overlayColor = overlayColor ;
        this.screenHeight = getScreenHeight(context);
        windowManager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        setContentView(createContentView(context));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Makes the content view focusable, including in touch mode, so it can hold focus while
        // the user touches the screen.
        getContentView().setFocusable(true);
        getContentView().setFocusableInTouchMode(true);
        // A touch outside is not treated as a reason to close; this class never closes on touch.
        setOutsideTouchable(false);
        setAnimationStyle(R.style.Xaid_ZPopupWindow_BottomPushPopupWindow);
        // Lets the window resize when the soft keyboard appears.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Replaces the ColorDrawable set just above; both are transparent.
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        // Overrides the bottom push style set above; show() sets that style again before showing.
        setAnimationStyle(android.R.style.Animation_Toast);
        if(managed) {
            if(persistent) {
                PopupManager.getInstance().dismissOthers(this);
            }
        }
        if(managed) {
            PopupManager.getInstance().register(this);
        }
        // The receiver is not registered yet at this point, so this ends in the caught exception
        // and changes nothing.
        unregisterScreenReceiver();
        if(withOverlay) {
            registerScreenReceiver();
        }

        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                //消除点击透传
                int width =  getContentView().getMeasuredWidth();
                // The line is the measured content height minus 800 dp in pixels. With 1200 px of
                // content and a 2400 px conversion it sits at -1200, so a down at y=-50 is caught
                // by y<0 and one at y=300 inside the width reaches the content. A matching down is
                // consumed without closing, so it neither closes the popup nor reaches its
                // content.
                int height = getContentView().getMeasuredHeight() - DimensionUtil.dpToPx(context, 800);
                if (event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= width || y < 0 || y <= height)) {
                    return true;
                }else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The isShowing check keeps a second call from re-showing; the cast needs an Activity context.
     */
    public void show(){
        if(context != null && !isShowing()){
            setAnimationStyle(R.style.Xaid_ZPopupWindow_BottomPushPopupWindow);
            showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.CENTER|Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Without a window manager the metrics stay at zero, and so does the overlay height.
     */
    private int getScreenHeight(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if(wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.heightPixels ;
    }

    /**
     * Stores one listener in both fields: backKeyListener for Back and Home on the overlay, and
     * dismissCallback for closes from key dispatch. Returns this for chaining.
     */
    public DismissablePopupWindow setBackKeyListener(BackKeyListener listener){
        this.backKeyListener = dismissCallback = listener ;
        return this ;
    }

    /**
     * The exception Android throws for a receiver that is not registered is caught and logged.
     */
    public void unregisterScreenReceiver(){
        try {
            if(screenReceiver != null && context != null) {
                context.unregisterReceiver(screenReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the PopupWindow dismiss directly, skipping this class's override and its teardown.
     */
    private void dismissPopup(){
        super.dismiss();
    }

    @Override
    public void dismiss() {
        try {
            // Unregistering stops screen events reaching this popup; a later show registers the
            // receiver again.
            if(screenReceiver != null && context != null) {
                context.unregisterReceiver(screenReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeOverlay();
        super.dismiss();
        if(managed) {
            PopupManager.getInstance().unregister(this);
        }
        // 由按键分发触发的关闭交给回调处理
        Exception ex = new Exception() ;
        // stes[0] is this dismiss method itself, so stes[1] names its direct caller; the check
        // matches only a caller method named dispatchKeyEvent.
        StackTraceElement[] stes = ex.getStackTrace() ;
        if(stes.length >= 2 && "dispatchKeyEvent".equals(stes[1].getMethodName())){
            if(dismissCallback != null){
                dismissCallback.onBackKey() ;
            }
        }else {
            // Any other caller gets the base dismiss once more through dismissPopup, and no
            // listener is told.
            dismissPopup() ;
        }
    }

    /**
     * The reference is cleared only after removal, so it is kept if windowManager is null.
     */
    private void removeOverlay() {
        if (overlayView != null) {
            // The overlay is removed whether or not it has been attached yet.
            if (windowManager != null) {
                windowManager.removeViewImmediate(overlayView);
                overlayView = null;
            }
        }
    }

    @Override
    public void showAsDropDown(View anchor, int x, int y) {
        // The overlay goes in before the popup, with the anchor's window token as its parent.
        addOverlay(anchor.getWindowToken(), screenHeight, gravity);
        super.showAsDropDown(anchor, x, y);
        onShown();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The overlay uses this.gravity; the gravity argument only places the popup.
        addOverlay(parent.getWindowToken(), screenHeight, this.gravity);
        super.showAtLocation(parent, gravity, x, y);
        onShown();
    }

    @Override
    public void showAsDropDown(View anchor) {
        addOverlay(anchor.getWindowToken(), screenHeight, gravity);
        super.showAsDropDown(anchor);
        onShown();
    }

    /**
     * Registers for the same two actions the receiver checks.
     */
    private void registerScreenReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");
        context.registerReceiver(screenReceiver, filter);
    }

    /**
     * Runs after the window is shown. A repeated register is harmless because the manager keeps a
     * set, and dismissOthers skips this popup.
     */
    private void onShown(){
        if(managed) {
            PopupManager.getInstance().register(this);
            if(persistent) {
                PopupManager.getInstance().dismissOthers(this);
            }
        }
        if(withOverlay) {
            registerScreenReceiver();
        }
    }

    private void addOverlay(IBinder token, int height, int gravity) {
        // A show call on a popup that is already visible returns here, so no second overlay is
        // stacked.
        if (isShowing()) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;
        params.format = PixelFormat.TRANSLUCENT; // semitransparently
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.token = token;
        params.gravity = gravity;
        params.x = 0;
        params.y = 0;
        overlayView = new View(context);
        overlayView.setBackgroundColor(overlayColor);
        overlayView.setFitsSystemWindows(false);
        overlayView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back and Home are consumed. The listener is called if set; otherwise only the
                // overlay is removed and the popup stays.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                    if(backKeyListener != null){
                        backKeyListener.onBackKey();
                    }else {
                        removeOverlay();
                    }
                    return true;
                }
                return false;
            }
        });
        windowManager.addView(overlayView, params);
    }

    /**
     * Told when Back or Home reaches the overlay, or when dismiss is called straight from key
     * dispatch.
     */
    public interface BackKeyListener{
        void onBackKey() ;
    }

    /**
     * The same object as backKeyListener, set only through setBackKeyListener and read by dismiss.
     */
    private BackKeyListener dismissCallback ;

    protected abstract View createContentView(Context context) ;
}
