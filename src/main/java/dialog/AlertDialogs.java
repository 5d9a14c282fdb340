/*
 * Static builders that show full-screen popup alerts over an Activity, fill in their text, and
 * route button taps to caller callbacks. Each builder first checks AppStatusUtils.isActivityAlive
 * and does nothing (or returns null) when it fails. It then inflates a layout and shows a
 * focusable MATCH_PARENT popup centred on the screen. Most builders dim the window through
 * WindowUtils.setBackgroundAlpha with 0.5f and set it back to 1f when a button is tapped or the
 * popup is dismissed. The views are bound only after the popup is already visible.
 * createPopupDialog and createDismissableDialog return the popup so the caller can close it later,
 * for example through dismissQuietly.
 */
package dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorriren.xaid.R;
import app.core.common.lib.utils.status.AppStatusUtils;
import com.lorriren.xaid.common.WindowUtils;
import com.lorriren.xaid.common.XaidApplication;
import app.api.endpoints.ApiEndpoints;
import app.identity.auth.IdentityCache;
import com.lorriren.xaid.module.receive.bean.BrideRaAgreementEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;
import com.lorriren.xaid.module.receive.view.activity.BrideRaWebviewActivity;

/**
 * Holds no fields, so it never tracks which popups are open. Each popup exists only as a local
 * captured by its click lambdas, and a caller that needs to close one later must keep the object
 * returned by a create method.
 */
public class AlertDialogs {
    /**
     * Callback pair for the confirm and cancel buttons. In one-button modes only onConfirm can
     * fire. None of the builders calls either method when a popup closes through the back key, the
     * close icon or an outside dismiss.
     */
    public interface ConfirmCancelListener{
        void onConfirm();
        void onCancel();
    }

    /**
     * Single callback, used only by showQrcodeDialog. It fires after the confirm button has
     * dismissed that popup.
     */
    public interface ConfirmListener{
        void onConfirm();
    }

    /**
     * Consulted only by createDismissableDialog's back handler. That handler dismisses the popup
     * first and calls isDismissAllowed afterwards, so the boolean returned does not change whether
     * the popup closes.
     */
    public interface DismissGuard {
        boolean isDismissAllowed();
    }

    /**
     * Delegates to dismissQuietly, so a null popup is ignored. showQrcodeDialog's back handler
     * closes its popup through this method.
     */
    public static void dismissDialog(BackPressPopup dialog) { dismissQuietly(dialog); }

    /**
     * Shows the base alert with one message. When isWarnTwoBtn is false only the single confirm
     * row is visible and it fires onConfirm. When it is true, confirm and cancel fire onConfirm
     * and onCancel. The listener may be null, in which case the buttons only close the popup.
     */
    public static void showConfirmDialog(final Activity activity, String warnContent, boolean isWarnTwoBtn, final ConfirmCancelListener listener){
        if(!AppStatusUtils.isActivityAlive(activity)){
            return;
        }

        // With a null parent, the layout root's own layout params are not applied. The window size
        // comes from the MATCH_PARENT arguments passed to the PopupWindow.
        View popupView = activity.getLayoutInflater().inflate(R.layout.xaid_base_alert_dialog, null);
        // The final true makes the popup focusable so it receives touch and key input before the
        // setFocusable call repeats the same setting. Turning clipping off lets the full-screen
        // window extend past the screen edges.
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        // Shown before any text or listener is set. Everything below changes an already visible
        // window, and the dismiss listener still applies because it is read only when dismissal
        // happens.
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        // The 0.5 dim set here is undone by every close path below. The button handlers restore 1f
        // directly and the dismiss listener restores 1.0f again.
        WindowUtils.setBackgroundAlpha(activity, 0.5f);

        TextView tvWarn = popupView.findViewById(R.id.dialog_tv_tip);
        TextView btnSure = popupView.findViewById(R.id.dialog_btn_sure);
        TextView btnCancel = popupView.findViewById(R.id.dialog_btn_cancel);
        TextView btnOnly = popupView.findViewById(R.id.dialog_only_btn_sure);
        LinearLayout llTwo = popupView.findViewById(R.id.ll_dialog_two_btn_layout);
        LinearLayout llOnly = popupView.findViewById(R.id.ll_dialog_only_btn_sure_layout);

        tvWarn.setText(warnContent);

        // In one-button mode the dismiss listener restores alpha when the popup is closed without
        // the button.
        if(!isWarnTwoBtn){
            // Covers close paths that bypass the button, such as the back key, so the window is
            // not left at 0.5 alpha.
            popupWindow.setOnDismissListener(() -> WindowUtils.setBackgroundAlpha(activity,1.0f));
            llOnly.setVisibility(View.VISIBLE);
            llTwo.setVisibility(View.GONE);
            // Order is restore alpha, notify, then dismiss. Because dismiss runs last, the dismiss
            // listener's 1.0f comes after anything onConfirm does. For example, a second alert
            // shown from onConfirm would have its 0.5 dim reset to 1.0.
            btnOnly.setOnClickListener(view -> {
                WindowUtils.setBackgroundAlpha(activity, 1f);
                if(listener != null){
                    listener.onConfirm();
                }
                popupWindow.dismiss();
            });
        }else{
            // Two-button mode. The button labels come from the layout because this method never
            // sets them.
            llTwo.setVisibility(View.VISIBLE);
            llOnly.setVisibility(View.GONE);
            //两个按钮
            btnSure.setOnClickListener(view -> {
                WindowUtils.setBackgroundAlpha(activity, 1f);
                if(listener != null){
                    listener.onConfirm();
                }
               popupWindow.dismiss();
            });
            // Cancel follows the same restore, notify, dismiss order as confirm, so the same later
            // 1.0f reset applies to work done in onCancel.
            btnCancel.setOnClickListener(view -> {
                WindowUtils.setBackgroundAlpha(activity, 1f);
                if(listener != null){
                    listener.onCancel();
                }
                popupWindow.dismiss();
            });
            // Set after the click handlers in this branch and before them in the other. Either
            // order works, since the listener matters only at dismissal.
            popupWindow.setOnDismissListener(() -> WindowUtils.setBackgroundAlpha(activity,1.0f));
        }
    }


    /**
     * Null-tolerant close for popups returned by createDismissableDialog or kept by callers. A
     * null argument does nothing.
     */
    public static void dismissQuietly(BackPressPopup dialog) { if (dialog != null) dialog.dismiss(); }


    //按钮可自定义文字
    public static void showTwoButtonDialog(final Activity activity, String warnContent, String tipBottom, String isBtn, boolean isWarnTwoBtn, final ConfirmCancelListener listener){
        // Same flow as showConfirmDialog, plus two additions. An optional bottom tip is shown
        // below the message, and a custom label isBtn applies to the single button. isBtn is used
        // only in one-button mode, and the two-button labels stay as the layout defines them.
        if(!AppStatusUtils.isActivityAlive(activity)){
            return;
        }

        View popupView = activity.getLayoutInflater().inflate(R.layout.xaid_base_alert_dialog, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        WindowUtils.setBackgroundAlpha(activity, 0.5f);

        TextView tvWarn = popupView.findViewById(R.id.dialog_tv_tip);
        TextView tvTipBottom = popupView.findViewById(R.id.dialog_tv_tip_bottom);
        TextView btnSure = popupView.findViewById(R.id.dialog_btn_sure);
        TextView btnCancel = popupView.findViewById(R.id.dialog_btn_cancel);
        TextView btnOnly = popupView.findViewById(R.id.dialog_only_btn_sure);
        LinearLayout llTwo = popupView.findViewById(R.id.ll_dialog_two_btn_layout);
        LinearLayout llOnly = popupView.findViewById(R.id.ll_dialog_only_btn_sure_layout);

        tvWarn.setText(warnContent);
        // The bottom tip is made visible only here. For null or "" it keeps whatever visibility
        // the layout gives it and its text is not touched.
        if(!TextUtils.isEmpty(tipBottom)){
            tvTipBottom.setText(tipBottom);
            tvTipBottom.setVisibility(View.VISIBLE);
        }

        if(!isWarnTwoBtn){
            popupWindow.setOnDismissListener(() -> WindowUtils.setBackgroundAlpha(activity,1.0f));
            llOnly.setVisibility(View.VISIBLE);
            llTwo.setVisibility(View.GONE);
            // Null or empty isBtn falls back to the literal label "确定". For example, isBtn = ""
            // shows "确定" and isBtn = "OK" shows "OK".
            if(TextUtils.isEmpty(isBtn)){
                btnOnly.setText("确定");
            }else{
                btnOnly.setText(isBtn);
            }
            btnOnly.setOnClickListener(view -> {
                WindowUtils.setBackgroundAlpha(activity, 1f);
                if(listener != null){
                    listener.onConfirm();
                }
                popupWindow.dismiss();
            });
        }else{
            llTwo.setVisibility(View.VISIBLE);
            llOnly.setVisibility(View.GONE);
            //两个按钮

            btnSure.setOnClickListener(view -> {
                WindowUtils.setBackgroundAlpha(activity, 1f);
                if(listener != null){
                    listener.onConfirm();
                }
                popupWindow.dismiss();
            });
            btnCancel.setOnClickListener(view -> {
                WindowUtils.setBackgroundAlpha(activity, 1f);
                if(listener != null){
                    listener.onCancel();
                }
               popupWindow.dismiss();
            });
            popupWindow.setOnDismissListener(() -> WindowUtils.setBackgroundAlpha(activity,1.0f));
        }
    }

    /**
     * Informational variant without callbacks: every button only restores alpha and closes the
     * popup. In two-button mode, confirm and cancel behave the same.
     */
    public static void showSimpleDialog(final Activity activity, String warnContent, boolean isWarnTwoBtn){
        if(!AppStatusUtils.isActivityAlive(activity)){
            return;
        }

        View popupView = activity.getLayoutInflater().inflate(R.layout.xaid_base_alert_dialog, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        WindowUtils.setBackgroundAlpha(activity, 0.5f);

        TextView tvWarn = popupView.findViewById(R.id.dialog_tv_tip);
        TextView btnSure = popupView.findViewById(R.id.dialog_btn_sure);
        TextView btnCancel = popupView.findViewById(R.id.dialog_btn_cancel);
        TextView btnOnly = popupView.findViewById(R.id.dialog_only_btn_sure);
        LinearLayout llTwo = popupView.findViewById(R.id.ll_dialog_two_btn_layout);
        LinearLayout llOnly = popupView.findViewById(R.id.ll_dialog_only_btn_sure_layout);

        tvWarn.setText(warnContent);

        if(!isWarnTwoBtn){
            popupWindow.setOnDismissListener(() -> WindowUtils.setBackgroundAlpha(activity,1.0f));
            llOnly.setVisibility(View.VISIBLE);
            llTwo.setVisibility(View.GONE);
            // With no listener to notify, the order here only matters for the explicit 1f, which
            // the dismiss listener repeats.
            btnOnly.setOnClickListener(view -> {
                WindowUtils.setBackgroundAlpha(activity, 1f);
                popupWindow.dismiss();
            });
        }else{
            llTwo.setVisibility(View.VISIBLE);
            llOnly.setVisibility(View.GONE);
            //两个按钮
            btnSure.setOnClickListener(view -> {
                WindowUtils.setBackgroundAlpha(activity, 1f);
                popupWindow.dismiss();
            });
            btnCancel.setOnClickListener(view -> {
                WindowUtils.setBackgroundAlpha(activity, 1f);
                popupWindow.dismiss();
            });
            popupWindow.setOnDismissListener(() -> WindowUtils.setBackgroundAlpha(activity,1.0f));
        }
    }

    /**
     * Same behaviour as showSimpleDialog, but the message is a SpannableStringBuilder. setText
     * keeps its spans, so styled ranges in the message are shown.
     */
    public static void showSpannableDialog(final Activity activity, SpannableStringBuilder warnContent, boolean isWarnTwoBtn){
        if(!AppStatusUtils.isActivityAlive(activity)){
            return;
        }

        View popupView = activity.getLayoutInflater().inflate(R.layout.xaid_base_alert_dialog, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        WindowUtils.setBackgroundAlpha(activity, 0.5f);

        TextView tvWarn = popupView.findViewById(R.id.dialog_tv_tip);
        TextView btnSure = popupView.findViewById(R.id.dialog_btn_sure);
        TextView btnCancel = popupView.findViewById(R.id.dialog_btn_cancel);
        TextView btnOnly = popupView.findViewById(R.id.dialog_only_btn_sure);
        LinearLayout llTwo = popupView.findViewById(R.id.ll_dialog_two_btn_layout);
        LinearLayout llOnly = popupView.findViewById(R.id.ll_dialog_only_btn_sure_layout);

        tvWarn.setText(warnContent);

        if(!isWarnTwoBtn){
            popupWindow.setOnDismissListener(() -> WindowUtils.setBackgroundAlpha(activity,1.0f));
            llOnly.setVisibility(View.VISIBLE);
            llTwo.setVisibility(View.GONE);
            btnOnly.setOnClickListener(view -> {
                WindowUtils.setBackgroundAlpha(activity, 1f);
                popupWindow.dismiss();
            });
        }else{
            llTwo.setVisibility(View.VISIBLE);
            llOnly.setVisibility(View.GONE);
            //两个按钮
            btnSure.setOnClickListener(view -> {
                WindowUtils.setBackgroundAlpha(activity, 1f);
                popupWindow.dismiss();
            });
            btnCancel.setOnClickListener(view -> {
                WindowUtils.setBackgroundAlpha(activity, 1f);
                popupWindow.dismiss();
            });
            popupWindow.setOnDismissListener(() -> WindowUtils.setBackgroundAlpha(activity,1.0f));
        }
    }

    //按钮可自定义文字
    public static PopupWindow createPopupDialog(final Activity activity, String warnContent, boolean isWarnTwoBtn,
                                             String sureText, String cancelText, boolean showWarn,  final ConfirmCancelListener listener){
        // Like showConfirmDialog but with caller-supplied labels and a warning icon toggle, and it
        // returns the shown popup. Callers must handle a null return, which happens when the
        // activity is not alive.
        if(!AppStatusUtils.isActivityAlive(activity)){
            return null;
        }

        View popupView = activity.getLayoutInflater().inflate(R.layout.xaid_base_alert_dialog, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        WindowUtils.setBackgroundAlpha(activity, 0.5f);

        TextView tvWarn = popupView.findViewById(R.id.dialog_tv_tip);
        TextView btnSure = popupView.findViewById(R.id.dialog_btn_sure);
        TextView btnCancel = popupView.findViewById(R.id.dialog_btn_cancel);
        TextView btnOnly = popupView.findViewById(R.id.dialog_only_btn_sure);
        ImageView imgWarn = popupView.findViewById(R.id.xaid_img_warn);
        LinearLayout llTwo = popupView.findViewById(R.id.ll_dialog_two_btn_layout);
        LinearLayout llOnly = popupView.findViewById(R.id.ll_dialog_only_btn_sure_layout);

        tvWarn.setText(warnContent);

        if(!isWarnTwoBtn){
            llOnly.setVisibility(View.VISIBLE);
            llTwo.setVisibility(View.GONE);
            // In one-button mode sureText is applied even when empty, so null gives a blank label
            // rather than the layout default.
            btnOnly.setText(sureText);
            popupWindow.setOnDismissListener(() -> WindowUtils.setBackgroundAlpha(activity,1.0f));
            // Here dismiss runs before onConfirm, so the dismiss listener's 1.0f has already
            // happened when the callback runs. A popup opened from the callback therefore keeps
            // its own 0.5 dim.
            btnOnly.setOnClickListener(view -> {
                WindowUtils.setBackgroundAlpha(activity, 1f);
                popupWindow.dismiss();
                if(listener != null){
                    listener.onConfirm();
                }
            });
        }else{
            llTwo.setVisibility(View.VISIBLE);
            llOnly.setVisibility(View.GONE);
            //两个按钮
            if(!TextUtils.isEmpty(sureText)){
                btnSure.setText(sureText);
            }

            if(!TextUtils.isEmpty(cancelText)){
                btnCancel.setText(cancelText);
            }

            // showWarn is read only in this branch, so in one-button mode the warning icon keeps
            // its layout visibility.
            imgWarn.setVisibility(showWarn? View.VISIBLE:View.GONE);

            btnSure.setOnClickListener(view -> {
                WindowUtils.setBackgroundAlpha(activity, 1f);
                popupWindow.dismiss();
                if(listener != null){
                    listener.onConfirm();
                }
            });
            // Same dismiss-then-notify order as confirm, so onCancel also runs after alpha is back
            // at 1.0f.
            btnCancel.setOnClickListener(view -> {
                WindowUtils.setBackgroundAlpha(activity, 1f);
                popupWindow.dismiss();
                if(listener != null){
                    listener.onCancel();
                }
            });
            // Restores alpha for dismissals that bypass the buttons.
            popupWindow.setOnDismissListener(() -> WindowUtils.setBackgroundAlpha(activity,1.0f));
        }

        // The popup is already visible when returned. Holding this reference is the only way for
        // the caller to close it from code.
        return popupWindow;
    }

    /** 与 createPopupDialog 布局相同；返回键关闭弹框后通知 dismissGuard */
    public static BackPressPopup createDismissableDialog(
            final Activity activity,
            String warnContent,
            boolean isWarnTwoBtn,
            String sureText,
            String cancelText,
            boolean showWarn,
            final ConfirmCancelListener listener,
            final DismissGuard dismissGuard
    ) {
        // Builds the same alert as createPopupDialog, but on a BackPressPopup whose back-press
        // hook closes it and then notifies dismissGuard. Returns null without showing anything
        // when the activity is not alive.
        if (!AppStatusUtils.isActivityAlive(activity)) return null;

        View popupView = activity.getLayoutInflater().inflate(R.layout.xaid_base_alert_dialog, null);
        final BackPressPopup popupWindow = new BackPressPopup(
                popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true
        );
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        // Dimming happens right after showing, and the single dismiss listener near the end
        // restores it for every close path, including back.
        WindowUtils.setBackgroundAlpha(activity, 0.5f);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x555555));
        // Makes the content view focusable, also in touch mode.
        popupView.setFocusable(true);
        popupView.setFocusableInTouchMode(true);

        // On back, neither listener callback runs. Only the popup closes, the dismiss listener
        // restores alpha, and isDismissAllowed is called afterwards.
        popupWindow.setOnBackPressListener(new BackPressPopup.OnBackPressListener() {
            @Override
            public void onBackPress() {
                if (popupWindow != null) popupWindow.dismiss();
                if (dismissGuard != null) {
                    dismissGuard.isDismissAllowed();
                }
            }
        });

        // 绑定控件
        TextView tvWarn = popupView.findViewById(R.id.dialog_tv_tip);
        TextView btnSure = popupView.findViewById(R.id.dialog_btn_sure);
        TextView btnCancel = popupView.findViewById(R.id.dialog_btn_cancel);
        TextView btnOnly = popupView.findViewById(R.id.dialog_only_btn_sure);
        ImageView imgWarn = popupView.findViewById(R.id.xaid_img_warn);
        LinearLayout llTwo = popupView.findViewById(R.id.ll_dialog_two_btn_layout);
        LinearLayout llOnly = popupView.findViewById(R.id.ll_dialog_only_btn_sure_layout);

        tvWarn.setText(warnContent);

        if (!isWarnTwoBtn) {
            // 只显示一个按钮
            llOnly.setVisibility(View.VISIBLE);
            llTwo.setVisibility(View.GONE);

            // As in createPopupDialog, the single label is applied even when sureText is empty.
            btnOnly.setText(sureText);
            btnOnly.setOnClickListener(v -> {
                WindowUtils.setBackgroundAlpha(activity, 1f);
                // In this one-button path, the popup closes before onConfirm runs.
                popupWindow.dismiss();    // 点击后关闭
                if (listener != null) listener.onConfirm();
            });
        } else {
            // 显示两个按钮
            llTwo.setVisibility(View.VISIBLE);
            llOnly.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(sureText)) btnSure.setText(sureText);
            if (!TextUtils.isEmpty(cancelText)) btnCancel.setText(cancelText);
            imgWarn.setVisibility(showWarn ? View.VISIBLE : View.GONE);

            // Unlike this method's one-button path, both two-button handlers notify the listener
            // before restoring alpha and dismissing. The callbacks therefore run while the popup
            // is still visible.
            btnSure.setOnClickListener(v -> {
                if (listener != null) listener.onConfirm();
                WindowUtils.setBackgroundAlpha(activity, 1f);
                popupWindow.dismiss();    // 点击后关闭
            });
            btnCancel.setOnClickListener(v -> {
                if (listener != null) listener.onCancel();
                WindowUtils.setBackgroundAlpha(activity, 1f);
                popupWindow.dismiss();    // 点击后关闭
            });
        }

        // 关闭时恢复背景透明度
        popupWindow.setOnDismissListener(() ->
                WindowUtils.setBackgroundAlpha(activity, 1.0f));

        // Returned after one dismiss listener was registered for both modes, so closing the
        // returned popup from outside also restores full alpha.
        return popupWindow;
    }

    /**
     * 显示老人走失弹出框
     */
    public static void showOldmanLostDialog(final Activity activity, String isSureText, String isCancelText, final ConfirmCancelListener listener){
        // Always shows the two-button layout xaid_oldman_lost_alert_dialog. Empty label arguments
        // keep the layout text. An agreement row appears unless the cached agreement says
        // otherwise.
        if(!AppStatusUtils.isActivityAlive(activity)){
            return;
        }

        View popupView = activity.getLayoutInflater().inflate(R.layout.xaid_oldman_lost_alert_dialog, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        WindowUtils.setBackgroundAlpha(activity, 0.5f);
        TextView btnSure = popupView.findViewById(R.id.xaid_oldman_lost_dialog_btn_sure);
        TextView btnCancel = popupView.findViewById(R.id.xaid_oldman_lost_dialog_btn_cancel);
        TextView txtAuthAgreement = popupView.findViewById(R.id.xaid_oldman_lost_auth_agreement_tv);
        LinearLayout llAuthAgreement=popupView.findViewById(R.id.xaid_oldman_lost_auth_agreement_ll);

        if(!TextUtils.isEmpty(isSureText)){
            btnSure.setText(isSureText);
        }

        if(!TextUtils.isEmpty(isCancelText)){
            btnCancel.setText(isCancelText);
        }

        // The agreement row is hidden only when the cached entity's authData equals "0". A missing
        // entity or any other value shows it. For example, "0" gives GONE, while "1" or null gives
        // VISIBLE, because "0".equals(null) is false.
        BrideRaAgreementEntity authBean= IdentityCache.initialize(XaidApplication.getContext()).getAgreement();
        if(authBean!=null){
            if("0".equals(authBean.getAuthData())){
                llAuthAgreement.setVisibility(View.GONE);
            }else {
                llAuthAgreement.setVisibility(View.VISIBLE);
            }

        }else {
            llAuthAgreement.setVisibility(View.VISIBLE);
        }
        // Opens BrideRaWebviewActivity with the protocol URL, a fixed title and the top bar flag.
        // The popup is not dismissed, so it is still there when the user returns.
        txtAuthAgreement.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent=new Intent(activity, BrideRaWebviewActivity.class);
                intent.putExtra("webviewUrl", ApiEndpoints.dataProtocolH5);
                intent.putExtra("webviewTitle","用户个人数据信息授权协议");
                intent.putExtra("isShowTopBar",true);
                activity.startActivity(intent);
            }
        });
        // The callback runs before alpha is restored and the popup is dismissed, so it sees the
        // popup still showing.
        btnSure.setOnClickListener(view -> {
            if(listener != null){
                listener.onConfirm();
            }
            WindowUtils.setBackgroundAlpha(activity, 1f);
            popupWindow.dismiss();
        });
        btnCancel.setOnClickListener(view -> {
            if(listener != null){
                listener.onCancel();
            }
            WindowUtils.setBackgroundAlpha(activity, 1f);
            popupWindow.dismiss();
        });
        // Restores alpha for close paths other than the two buttons. The buttons have already set
        // 1f, so on those paths this call repeats it.
        popupWindow.setOnDismissListener(() -> WindowUtils.setBackgroundAlpha(activity,1.0f));
    }

    /**
     * Notified only by showSpecialAuthDialog when its agreement text is tapped, just before the
     * agreement page is launched.
     */
    public interface AgreementClickListener {
        void onAgreementClick();
    }

    /**
     * 显示特殊流程认证弹框
     * @param activity 上下文
     * @param title 标题
     * @param content 内容
     * @param agreementText 用户协议文本
     * @param sureText 确定按钮文本
     * @param cancelText 取消按钮文本
     * @param listener 回调监听器
     */
    public static void showSpecialAuthDialog(final Activity activity,
                                             String title,
                                             String content,
                                             String agreementText,
                                             String sureText,
                                             String cancelText,
                                             final ConfirmCancelListener listener,
                                             final AgreementClickListener agreementListener){
        // Two-button authentication prompt on its own layout. It shows a title, scrollable content
        // and an agreement link whose row follows the same cached-agreement rule as
        // showOldmanLostDialog. title, content and agreementText are set as given, while empty
        // button labels keep the layout text.
        if(!AppStatusUtils.isActivityAlive(activity)){
            return;
        }

        View popupView = activity.getLayoutInflater().inflate(R.layout.xaid_common_special_auth_dialog, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        WindowUtils.setBackgroundAlpha(activity, 0.5f);

        TextView llAuthTitle = popupView.findViewById(R.id.xaid_tv_title);
        TextView tvWarn = popupView.findViewById(R.id.xaid_tv_content);
        TextView tvText = popupView.findViewById(R.id.xaid_common_special_auth_agreement_tv);
        TextView btnSure = popupView.findViewById(R.id.xaid_common_special_dialog_btn_sure);
        TextView btnCancel = popupView.findViewById(R.id.xaid_common_special_dialog_btn_cancel);
        LinearLayout llAuthAgreement = popupView.findViewById(R.id.xaid_common_special_auth_agreement_ll);

        // Lets the content TextView scroll its own text when it is longer than the view can show.
        tvWarn.setMovementMethod(ScrollingMovementMethod.getInstance());

        llAuthTitle.setText(title);    // 认证流程
        tvWarn.setText(content);       // 详细内容
        tvText.setText(agreementText); // 用户授权协议

        // Same rule as in showOldmanLostDialog: only authData equal to "0" hides the row, and a
        // missing entity shows it.
        BrideRaAgreementEntity authBean= IdentityCache.initialize(XaidApplication.getContext()).getAgreement();
        if(authBean!=null){
            if("0".equals(authBean.getAuthData())){
                llAuthAgreement.setVisibility(View.GONE);
            }else {
                llAuthAgreement.setVisibility(View.VISIBLE);
            }

        }else {
            llAuthAgreement.setVisibility(View.VISIBLE);
        }

        // 设置按钮文字
        if (!TextUtils.isEmpty(sureText)) {
            btnSure.setText(sureText);    // 确定
        }
        if (!TextUtils.isEmpty(cancelText)) {
            btnCancel.setText(cancelText);    // 取消
        }

        // 设置用户协议点击事件
        tvText.setOnClickListener(view -> {
            if (agreementListener != null) {
                agreementListener.onAgreementClick();
            }

            // 打开用户协议页面
            Intent intent = new Intent(activity,BrideRaWebviewActivity.class);
            intent.putExtra("webviewUrl", ApiEndpoints.dataProtocolH5);
            intent.putExtra("webviewTitle","用户个人数据信息授权协议");
            intent.putExtra("isShowTopBar",true);
            activity.startActivity(intent);
        });

        // 设置确定按钮点击事件
        btnSure.setOnClickListener(view -> {
            if (listener != null) {
                listener.onConfirm();
            }
            WindowUtils.setBackgroundAlpha(activity, 1f);
            popupWindow.dismiss();
        });

        // 设置取消按钮点击事件
        btnCancel.setOnClickListener(view -> {
            if (listener != null) {
                listener.onCancel();
            }
            WindowUtils.setBackgroundAlpha(activity, 1f);
            popupWindow.dismiss();
        });

        popupWindow.setOnDismissListener(() -> WindowUtils.setBackgroundAlpha(activity,1.0f));
    }

    /**
     * 显示带标题的弹框
     */
    public static void showTitleDialog(final Activity activity,
                                       String title,
                                       String warnContent,
                                       boolean isWarnTwoBtn,
                                       String sureText,
                                       String cancelText,
                                       boolean isClose,
                                       final ConfirmCancelListener listener){
        // Alert with a title bar and a close icon, built from xaid_base_tilte_dialog. isClose
        // controls whether the single button in one-button mode does anything.
        if(!AppStatusUtils.isActivityAlive(activity)){
            return;
        }

        View popupView = activity.getLayoutInflater().inflate(R.layout.xaid_base_tilte_dialog, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        WindowUtils.setBackgroundAlpha(activity, 0.5f);

        TextView tvWarn = popupView.findViewById(R.id.dialog_tv_tip);
        TextView btnSure = popupView.findViewById(R.id.dialog_btn_sure);
        TextView btnCancel = popupView.findViewById(R.id.dialog_btn_cancel);
        TextView btnOnly = popupView.findViewById(R.id.dialog_only_btn_sure);
        TextView xaidTitle = popupView.findViewById(R.id.xaid_title_tv);
        ImageView xaidCloseImg=popupView.findViewById(R.id.xaid_iv_close);
        LinearLayout llTwo = popupView.findViewById(R.id.ll_dialog_two_btn_layout);
        LinearLayout llOnly = popupView.findViewById(R.id.ll_dialog_only_btn_sure_layout);

        tvWarn.setText(warnContent);
        xaidTitle.setText(title);
        // Applied in both modes, even though the single button is hidden in two-button mode. A
        // null sureText leaves it blank.
        btnOnly.setText(sureText);

        // The close icon only restores alpha and dismisses. No listener method is called.
        xaidCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowUtils.setBackgroundAlpha(activity, 1f);
                popupWindow.dismiss();
            }
        });


        // In one-button mode the dismiss listener restores alpha for any close path, including
        // back.
        if(!isWarnTwoBtn){
            popupWindow.setOnDismissListener(() -> WindowUtils.setBackgroundAlpha(activity,1.0f));
            llOnly.setVisibility(View.VISIBLE);
            llTwo.setVisibility(View.GONE);
            btnOnly.setOnClickListener(view -> {
                // When isClose is false, a tap on the single button does nothing at all: no
                // callback and no dismiss. The popup can then be closed only by the close icon or
                // another dismiss path.
                if(isClose){
                    if(listener != null){
                        listener.onConfirm();
                    }
                    WindowUtils.setBackgroundAlpha(activity, 1f);
                    popupWindow.dismiss();
                }
            });
        }else{
            llTwo.setVisibility(View.VISIBLE);
            llOnly.setVisibility(View.GONE);
            //两个按钮
            if(!TextUtils.isEmpty(sureText)){
                btnSure.setText(sureText);
            }

            if(!TextUtils.isEmpty(cancelText)){
                btnCancel.setText(cancelText);
            }

            btnSure.setOnClickListener(view -> {
                if(listener != null){
                    listener.onConfirm();
                }
                WindowUtils.setBackgroundAlpha(activity, 1f);
                popupWindow.dismiss();
            });
            btnCancel.setOnClickListener(view -> {
                if(listener != null){
                    listener.onCancel();
                }
                WindowUtils.setBackgroundAlpha(activity, 1f);
                popupWindow.dismiss();
            });
            popupWindow.setOnDismissListener(() -> WindowUtils.setBackgroundAlpha(activity,1.0f));
        }
    }

    /**
     * Always uses the two-button row on the base layout, without dimming and without a dismiss
     * listener. type equal to "showQrcode" makes back and cancel also finish the host activity.
     */
    public static void showQrcodeDialog(final Activity activity, final  boolean  reportOpenIDResult ,final String type,String tip, final ConfirmListener listener){
        if(!AppStatusUtils.isActivityAlive(activity)){
            return;
        }

        View popupView = activity.getLayoutInflater().inflate(R.layout.xaid_base_alert_dialog, null);
        // A BackPressPopup is used so the back key can be intercepted through
        // setOnBackPressListener below.
        BackPressPopup popupWindow = new BackPressPopup(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        TextView tvWarn = popupView.findViewById(R.id.dialog_tv_tip);
        TextView btnSure = popupView.findViewById(R.id.dialog_btn_sure);
        TextView btnCancel = popupView.findViewById(R.id.dialog_btn_cancel);

        // Only the confirm label is forced to a literal. The cancel label stays as the layout
        // defines it.
        btnSure.setText("确定");
        LinearLayout llTwo = popupView.findViewById(R.id.ll_dialog_two_btn_layout);
        LinearLayout llOnly = popupView.findViewById(R.id.ll_dialog_only_btn_sure_layout);
        tvWarn.setText(tip);

        popupWindow.setOnBackPressListener(new BackPressPopup.OnBackPressListener() {
            @Override
            public void onBackPress() {
                // Back with type "showQrcode" finishes the activity before closing the popup. Any
                // other type only closes the popup.
                if("showQrcode".equals(type)){
                    activity.finish();
                }
                dismissDialog(popupWindow);
                // When reportOpenIDResult is false, back also sends an empty string to
                // openIdCallBackResultToApp. Confirm and cancel never send it.
                if(!reportOpenIDResult){
                    BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp("");
                }

            }
        });
        llTwo.setVisibility(View.VISIBLE);
        llOnly.setVisibility(View.GONE);
        //两个按钮
        btnSure.setOnClickListener(view -> {
            popupWindow.dismiss();
            if(listener!=null){
                listener.onConfirm();
            }
        });
        btnCancel.setOnClickListener(view -> {
            popupWindow.dismiss();
            if("showQrcode".equals(type)){
                activity.finish();
            }

        });
    }

    /**
     * Two-button prompt whose confirm button is relabelled "设置". Back and cancel finish the host
     * only when its simple class name equals "BrideRaWebviewActivity".
     */
    public static void showSettingDialog(final Activity activity, String title, SettingListener settingListener){
        // settingListener may be null, in which case the relabelled confirm button only closes the
        // popup.
        if(!AppStatusUtils.isActivityAlive(activity)){
            return;
        }

        View popupView = activity.getLayoutInflater().inflate(R.layout.xaid_base_alert_dialog, null);
        BackPressPopup popupWindow = new BackPressPopup(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        WindowUtils.setBackgroundAlpha(activity, 0.5f);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x555555));
        popupView.setFocusable(true);
        popupView.setFocusableInTouchMode(true);

        TextView tvWarn = popupView.findViewById(R.id.dialog_tv_tip);
        TextView btnSure = popupView.findViewById(R.id.dialog_btn_sure);
        TextView btnCancel = popupView.findViewById(R.id.dialog_btn_cancel);

        btnSure.setText("设置");
        LinearLayout llTwo = popupView.findViewById(R.id.ll_dialog_two_btn_layout);
        LinearLayout llOnly = popupView.findViewById(R.id.ll_dialog_only_btn_sure_layout);

        tvWarn.setText(title);


        // Back closes the popup. The dismiss listener at the end then restores alpha, and the host
        // finishes when its class name matches.
        popupWindow.setOnBackPressListener(new BackPressPopup.OnBackPressListener() {
            @Override
            public void onBackPress() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Matching uses the simple class name only. For example, a subclass named
                // differently from "BrideRaWebviewActivity" is not finished.
                if("BrideRaWebviewActivity".equals(activity.getClass().getSimpleName())){
                    activity.finish();
                }
            }
        });
        llTwo.setVisibility(View.VISIBLE);
        llOnly.setVisibility(View.GONE);
        //两个按钮
        btnSure.setOnClickListener(view -> {
            popupWindow.dismiss();
            if(settingListener!=null){
                settingListener.onSettingClick();
            }
        });
        // Cancel restores alpha directly, closes, and then applies the same class-name check as
        // back.
        btnCancel.setOnClickListener(view -> {
            WindowUtils.setBackgroundAlpha(activity, 1f);
            popupWindow.dismiss();
            if("BrideRaWebviewActivity".equals(activity.getClass().getSimpleName())){
                activity.finish();
            }

        });
        // Registered last, after the back and click handlers, and it restores full alpha whichever
        // path closes the popup.
        popupWindow.setOnDismissListener(() -> WindowUtils.setBackgroundAlpha(activity,1.0f));
    }


    /**
     * Callback for the confirm button of showSettingDialog. It runs after that popup has been
     * dismissed.
     */
    public interface SettingListener {
        void onSettingClick();
    }

}
