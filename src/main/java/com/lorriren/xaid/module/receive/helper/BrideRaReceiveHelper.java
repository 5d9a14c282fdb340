/*
 * Runs the app's digital-identity flows: quick face login, showing or claiming the identity QR
 * code, real-person verification, data authorization, third-party QR scanning, a face lookup, and
 * launcher shortcuts. Most public entry points come in pairs. One opens the H5 web page with a
 * flag naming the flow. The native one fetches the CTID settings and function rights, then queries
 * the identity's bind and account status and branches into face capture, unite-apply, QR
 * generation, unfreeze or rebinding. All steps share state through the static mFlag, the static
 * AppConfig2 fields (userInfo, verifyEnabled, resultCode, startTime, statusCode) and instance
 * fields such as mBitmapToBase64, mBsn and the stored callbacks, so each entry point must set
 * these before its asynchronous responses arrive. Results reach the caller only through the
 * callback field that the latest entry point stored.
 */
package com.lorriren.xaid.module.receive.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import cn.anicert.verification.lib_identify.identification.CtidAuthService;
import cn.anicert.verification.lib_identify.identification.IctidAuthService;
import cn.anicert.verification.lib_identify.third.Result;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.callback.BrideRaDataByAuthCallBack;
import com.lorriren.xaid.common.callback.BrideRaDataByFaceCallBack;
import com.lorriren.xaid.common.callback.BrideRaOpenIdCallBack;
import com.lorriren.xaid.common.callback.BrideRaQrcodeCallBack;
import com.lorriren.xaid.common.callback.BrideRaThirdAppScanCallBack;
import com.lorriren.xaid.common.callback.BrideRaVerifyCallBack;
import com.lorriren.xaid.common.config.AppConfig;
import com.lorriren.xaid.module.receive.bean.BrideRaGetAuthEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPcCheckQrcodeEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveAuthorityQueryEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveBasicUniteApplyEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveBidStatusEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveQuickBidListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveQuickDetailsEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveResultEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaGetAuthActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaMainActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaPayIndexActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaPayInputAmountActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaQuickShowQrcodeIndexActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaQuickShowQrcodeMsgCodeActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaReceiveActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaReceiveMsgCodeActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaWebviewActivity;
import com.lorriren.xaid.scankit.XaidHwScanActivity;
import com.meldavik.live.MeldavikHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.lib.task.callback.AsyncCallback;
import app.lifecycle.ActivityTask;
import app.lifecycle.ActionHandler;
import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.activity.ActivityStack;
import app.logging.DeviceUtils;
import app.logging.LogUtils2;
import app.logging.PreferenceHelper;
import app.logging.ToastUtils;
import dialog.AlertDialogs;
import ewallet.sdk.common.ui.image.BitmapCompressor;
import ewallet.sdk.common.ui.image.BitmapUtils;
import image.compress2.CompressListener;
import image.compress2.CompressPredicate;
import image.compress2.ImageCompressor2;
import sdk.lib.core.camera.PhotoCaptureHelper;
import sdk.lib.core.camera.decode.BitmapDecoder;
import app.sdk.core.scan.HwScanCallBack;
import app.face.live.FaceVerifier;
import app.face.live.FaceVerifier.FaceResultCallback;
import app.identity.auth.IdentityCache;
import app.identity.auth.SignVerifier;

/**
 * All flow state lives on one instance reached through getInstance. The constructor is public, so
 * a separately built helper would get its own instance fields but still share mFlag,
 * mHwScanCallback and every AppConfig2 value with the singleton.
 */
public class BrideRaReceiveHelper {

    /**
     * titles and icons are parallel arrays indexed by shortcut number. updItem reads titles at its
     * index, and the shortcut builders read index 0 of both. Each array holds one entry, so any
     * index other than 0 throws ArrayIndexOutOfBoundsException.
     */
    public static String[] titles = {"雄安数字身份"};
    /**
     * Drawable resource used as the shortcut icon, both for the dynamic shortcut and for the
     * pinned or legacy launcher icon.
     */
    public static int[] icons = {R.mipmap.xaid_diaital_identity_app_logo};
    /**
     * Static continuation marker, set by each entry point and by doXidRefresh.
     * basicGetBrideRaSuccess, startLiveness, getICTISDKAuthServiceData, toBASFaceAty and
     * handlerGetBasicUniteApplyResultError branch on it. Setting it again mid-flow redirects
     * whatever response arrives next.
     */
    public static String mFlag;
    /**
     * startHwScanAty sets this just before starting XaidHwScanActivity. Because it is static it
     * can be read without a helper reference, and it keeps whichever callback was set last until
     * another scan replaces it.
     */
    public static HwScanCallBack mHwScanCallback;

    /**
     * Nearly every entry point and request method overwrites this field. Later code reads it
     * instead of its own argument: basicGetBrideRaSuccess casts it to Activity for the scan
     * branch, and doGetAuth and the remembered-consent branch of pcCheckQrcodeSuccess take the
     * device id from it. It therefore holds the most recently stored context, which may belong to
     * a different flow than the response being handled.
     */
    public Context mContext;
    //权益查询
    public boolean mHasEwalletAuth;
    /**
     * queryAuthFunction sets this together with the pay-card and digital-RMB flags from function
     * code 0050. They are copied into the pay activity's extras only when mHasEwalletAuth, set
     * from code 0080, is true.
     */
    public boolean mHasSmallWalletAuth;
    public boolean mHasPayCardAuth;
    public boolean mHasDigitalRMBAuth;
    //人脸图片
    public String mBitmapToBase64;
    //关联、生成二维码的接口内容
    public String mBsn;
    /**
     * mBsn and mRandomNum are set together from the unite-apply response in doQrCodeDataEvent.
     * createXaidQrcode reads the random number for its CTID SDK call and the bsn for the generate
     * request, so both must be stored before it runs.
     */
    public String mRandomNum;
    //pc扫码回调
    public boolean isPcRealPerson;
    /**
     * isPcRealPerson and isPcLoginAgree record the user's answer to the scan consent dialogs.
     * pcDealSuccess reads them after the pcDeal response to decide between a success and a failure
     * report, so each is set before its pcDeal request is sent.
     */
    public boolean isPcLoginAgree;
    /**
     * Holds the most recent pcCheckQrcode result. doPcRealPerson takes the serial number from it
     * after the face step, long after the dialog that started that step.
     */
    public BrideRaPcCheckQrcodeEntity mBrideRaPcCheckQrcodeEntity;
    /**
     * Type of the last scanned code. doThirdApplicationScanEvent reads the value left by the
     * previous scan before the new response replaces it. pcDealSuccess and scanPayCallBackErrorTip
     * read the value of the current scan.
     */
    public String mQrCodeType;
    /**
     * Order data for the pay branches. The openQrcodeInfo object replaces orderInfo when the
     * response carries it. The pay branch reads each field with optString, so an absent key
     * becomes an empty string.
     */
    public JSONObject mOrderInfo;
    //接口回调
    public BrideRaDataByFaceCallBack mBrideRaDataByFaceCallBack;
    public BrideRaDataByAuthCallBack mAuthCallBack;
    public BrideRaQrcodeCallBack mBrideRaQrcodeCallBack;
    public BrideRaVerifyCallBack mBrideRaVerifyCallBack;
    public BrideRaOpenIdCallBack mBrideRaOpenIdCallBack;
    public BrideRaThirdAppScanCallBack mThirdApplicationScanCallBack;
    //快捷回调
    public BrideRaReceiveQuickDetailsEntity quickDetailsEntity;
    /**
     * Filled by handlerBasicDeviceBidListResultSuccess. handlerQuickShowQrcode reads element 0, so
     * the list must hold at least one entry before a type-24 face result reaches it.
     */
    public ArrayList<BrideRaReceiveQuickBidListEntity.QuickBidListInfo> mQuickBidListInfoList;//存储展示信息
    /**
     * Set from the face-capture result. Success handlers consume it: they reset it to false and,
     * outside other-person mode, stamp AppConfig2.startTime with the current time, so the
     * timestamp is recorded at most once per capture.
     */
    public boolean mIsBASFaceCallbackSuccess;
    //变量
    public String mEventType;

    //快捷方式管理者
    public ShortcutManager sm;

    public BrideRaReceiveHelper() {
    }

    /**
     * Returns the instance held by SingletonHolder. The holder class is initialized on its first
     * use, which is when the helper is created.
     */
    public static BrideRaReceiveHelper getInstance() {
        return SingletonHolder.getInstance3();
    }

    /**
     * Nested holder whose static final field creates the single shared helper. getInstance3 is the
     * only accessor getInstance uses.
     */
    public static class SingletonHolder {
        public static final BrideRaReceiveHelper instance = new BrideRaReceiveHelper();

        public static BrideRaReceiveHelper getInstance3() {
            return instance;
        }
    }

    public static final String DIGITAL_IDENTITY_QRCODE_PREFIX = "001";

    //二维码类型
    public static final String QRCODE_TYPE_LOGIN = "pclogin";
    /**
     * These type strings are compared with the server's qrCodeType, together with
     * QRCODE_TYPE_LOGIN above. In failure reports pcDeal maps login to 5, auth data to 2, real
     * person to 1, pc pay to 3 and open pay to 4; scanPayCallBackErrorTip uses 3 and 4 for the two
     * pay types.
     */
    public static final String QRCODE_TYPE_AUTH_DATA = "pcauthdata";
    public static final String QRCODE_TYPE_REAL_PERSON = "pcrealperson";
    public static final String QRCODE_TYPE_PC_PAY = "pcpay";
    public static final String QRCODE_TYPE_OPEN_PAY = "openPay";

    /**
     * Cancelling the capture reports nothing to mBrideRaDataByFaceCallBack.
     */
    public ActionHandler iTakePhotoCallback = new ActionHandler() {
        @Override
        public boolean shouldHandle(String photoPath) {
            // The photo path from the custom camera goes straight into compression and the
            // personHelp upload. The false return value is handed back to whatever ActionHandler
            // caller invoked it.
            dataByVitalSignsLuban(photoPath);
            return false;
        }

        @Override
        public void onAction() {

        }
    };

    /**
     * 获取ctidInfo及权益的回调
     */
    public OnGetCtidInfoResultListener mOnGetCtidInfoResultListener;

    /**
     * Only the latest listener is kept, in mOnGetCtidInfoResultListener. If a second query starts
     * before the first answers, both responses are delivered to the second listener.
     */
    public interface OnGetCtidInfoResultListener {
        void onCtidInfoSuccess();

        /**
         * Receives the message first and the code second, the reverse of the server callback's
         * (code, message) order. Callers swap them back when forwarding to their own callbacks.
         */
        void onCtidInfoFail(String msg, String errCode);
    }

    /**
     * 查询openId状态的回调
     */
    public interface BidStatusCallBack {
        void onBidStatusSuccess();

        /**
         * Receives the server message and then the result code. An empty message has already been
         * replaced by a toast, but the original, possibly empty, message is what arrives here.
         */
        void onBidStatusFail(String showMsgCode, String resultCode);
    }

    /**
     * 联合申请的回调
     */
    public interface BasicUniteApplyCallBack {
        /**
         * Called only from handlerGetBasicUniteApplyResultSuccess, and only when the caller passed
         * a non-null callback.
         */
        void onBasicUniteApplySuccess(BrideRaReceiveBasicUniteApplyEntity entity);

        /**
         * Codes 1030, 1032, 1042 and 1043 are handled inside handlerGetBasicUniteApplyResultError
         * and never arrive here. A CTID SDK failure before the request only shows a toast and does
         * not call this either.
         */
        void onBasicUniteApplyFail(String msg, String errCode);
    }

    /**
     * 获取openId的回调
     */
    public interface BasicGetOpenIdCallBack {
        void onGetOpenIdSuccess(String openId, int szsfLevel, String szsfBidStatus);

        /**
         * Carries bsn and ctid so failure handlers can continue without a second unite apply.
         * handlerQuickShowQrcode uses bsn for the 1301 unfreeze request and both values for the
         * 1025 message-code page.
         */
        void onGetOpenIdFail(String errMsg, String errCode, String bsn, String ctid);
    }

    public interface BidListCallBack {
        void onBidListFail(String showMsgCode, String resultCode);

        /**
         * Receives the raw bidlist array from the phone lookup. optJSONArray returns null when the
         * key is absent, so implementations must allow a null list.
         */
        void onBidListSuccess(JSONArray bidList);
    }

    public interface LoginStatusCallBack {
        void onLoginStatusFail(String showMsgCode, String resultCode);

        /**
         * Receives the whole openidLogin response object, unparsed.
         */
        void onLoginStatusSuccess(JSONObject responseJson);
    }

    public interface XidUnfreezeCallBack {
        /**
         * Receives an entity with openId, szsfId and level parsed from the unfreeze response.
         * optInt makes a missing level 0.
         */
        void onXidUnfreezeSuccess(BrideRaReceiveResultEntity result);

        void onXidUnfreezeFail(String message, String code);
    }

    /**
     * 快捷发起数字身份刷脸登录
     *
     * @param context
     * @param resultCode
     * @param brideRaOpenIdCallBack
     */
    public void doBrideRaQuickLogin(Context context, int resultCode, BrideRaOpenIdCallBack brideRaOpenIdCallBack) {
        //防止上次登录数据未消失
        AppConfig2.startTime = 0;

        // Context and callback are stored first. The flow reports back later through
        // mBrideRaOpenIdCallBack via openIdCallBackResultToApp, which sends nothing while
        // verifyEnabled is true; the false set below keeps that report enabled.
        mContext = context;
        mBrideRaOpenIdCallBack = brideRaOpenIdCallBack;

        // Marks this as an own-identity flow. Requests then send userInfo.getOpenId rather than
        // the other person's id.
        AppConfig2.verifyEnabled = false;

        // A fresh empty entity replaces any earlier user, so quick login starts with no openId,
        // status or level stored.
        AppConfig2.userInfo = new BrideRaReceiveUserInfoEntity();

        // Later steps branch on this flag. startLiveness type 24 takes the direct face-capture
        // path for it, and handlerQuickShowQrcode closes activities instead of opening the QR
        // page.
        mFlag = "quickLogin";

        // Only 0, 1 and 2 are accepted and stored as AppConfig2.resultCode, which the face-capture
        // calls in startLiveness pass on. For example, 3 shows the bad-parameter toast and
        // returns, with startTime, userInfo and mFlag already reset.
        if (resultCode == 0 || resultCode == 1 || resultCode == 2) {
            AppConfig2.resultCode = resultCode;
        } else {
            ToastUtils.showText("actionNumber参数传入不正确");
            return;
        }

        // Hands the flow to the H5 page with the doQuickLogin flag. Nothing else runs in this
        // method after the activity starts.
        thirdJumpToh5(context, "快捷登录", "doQuickLogin");
    }

    /**
     * 快捷发起数字身份刷脸登录native实现
     *
     * @param context
     * @param resultCode
     * @param brideRaOpenIdCallBack
     */
    public void doBrideRaQuickLoginNative(Context context, int resultCode, BrideRaOpenIdCallBack brideRaOpenIdCallBack) {
        //防止上次登录数据未消失
        AppConfig2.startTime = 0;

        mContext = context;
        mBrideRaOpenIdCallBack = brideRaOpenIdCallBack;

        AppConfig2.verifyEnabled = false;

        AppConfig2.userInfo = new BrideRaReceiveUserInfoEntity();

        mFlag = "quickLogin";

        if (resultCode == 0 || resultCode == 1 || resultCode == 2) {
            AppConfig2.resultCode = resultCode;
        } else {
            // Unlike doBrideRaQuickLogin, a bad resultCode here first dismisses SignVerifier's
            // loading dialog and then shows the toast.
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("actionNumber参数传入不正确");
            return;
        }

        // Native path. After the CTID settings and rights are cached, the device's bid list picks
        // the next step: the claim page for none, face capture (type 24) for one, or the chooser
        // for several. A failure has already been toasted by the query and is not reported to the
        // caller.
        getCtidInfoAndAuthorityQuery(context, mFlag, false, false, new OnGetCtidInfoResultListener() {
            @Override
            public void onCtidInfoSuccess() {
                // Runs only after the CTID app and org ids are stored, because the face and
                // unite-apply steps that follow the bid list build CTID SDK requests from them.
                basicDeviceBidList(context);
            }

            @Override
            public void onCtidInfoFail(String msg, String errCode) {

            }
        });
    }

    /**
     * 设置快捷方式
     */
    public void setShortCuts(Context mContext, BrideRaOpenIdCallBack brideRaOpenIdCallBack, ActivityTask onTaskExecuted) {
        // ShortcutManager exists from API 25 (N_MR1), and sm is stored here for allDate, updItem,
        // remove and thirdJumpToh5ForShortCut, which read it directly. Below API 25 the shortcut
        // step is skipped and onTaskExecuted runs at once, so the caller continues in either case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            //获取快捷方式管理者
            sm = mContext.getSystemService(ShortcutManager.class);
            applyOrShowQrcodeForShortCut(mContext, brideRaOpenIdCallBack, onTaskExecuted);
        } else {
            //让其直接通过
            if (onTaskExecuted != null) {
                // Runs the follow-up task with no shortcut work on devices older than API 25.
                onTaskExecuted.execute();
            }
        }
    }


    /**
     * 获取当前手机的快捷方式信息
     *
     * @return
     */
    public List<ShortcutInfo> allDate() {
        // Returns null below API 25. On newer devices it reads sm, so setShortCuts must have run
        // first.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ? sm.getDynamicShortcuts() : null;
    }

    /**
     * 动态更新快捷方式的信息
     *
     * @param mContext
     * @param cls
     * @param ShorCutNumber
     * @param iconResId
     * @param shortLabel
     */
    public void updItem(Context mContext, Class<?> cls, int ShorCutNumber, int iconResId, String shortLabel) {
        //创建意图对象
        Intent intent = new Intent(mContext, cls);
        // The intent carries the title for this shortcut index in the "msg" extra. ShorCutNumber
        // must be a valid index into titles, which holds one entry.
        intent.setAction(Intent.ACTION_VIEW);
        //增加额外信息
        intent.putExtra("msg", titles[ShorCutNumber]);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Shortcut ids are "id" plus the index, so index 0 gives "id0", the same id the
            // shortcut builders below use. updateShortcuts therefore changes the label, icon and
            // intent of that existing shortcut in place.
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(mContext, "id" + ShorCutNumber)
                    .setIcon(Icon.createWithResource(mContext, iconResId))
                    .setShortLabel(shortLabel)
                    .setIntent(intent)
                    .build();
            // Needs sm from setShortCuts. Below API 25 the method builds the intent and does
            // nothing else.
            sm.updateShortcuts(Arrays.asList(shortcutInfo));
        }
    }


    /**
     * @param id 删除的按钮的索引顺序
     */
    public void remove(int id) {
        // Clears every dynamic shortcut first, then disables the shortcut whose id is "id" plus
        // the given index.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            //1.删除动态快捷方式
            sm.removeAllDynamicShortcuts();
            //2.禁用指定的快捷方式
            List<String> shortcutName = new ArrayList<>();
            // For example, remove(0) disables "id0", the id used by both the dynamic and the
            // pinned shortcut built in this class.
            shortcutName.add("id" + id);
            sm.disableShortcuts(shortcutName);
        }
    }

    /**
     * 申领数字身份
     *
     * @param context
     * @param brideRaOpenIdCallBack
     * @param onTaskExecuted
     */
    public void applyOrShowQrcodeForShortCut(Context context, BrideRaOpenIdCallBack brideRaOpenIdCallBack, ActivityTask onTaskExecuted) {

        // Stores context and callback but sets neither mFlag nor userInfo. The shortcut's web page
        // supplies its own flow later through the showXIDWithPattern flag.
        AppConfig2.verifyEnabled = false;

        mContext = context;
        mBrideRaOpenIdCallBack = brideRaOpenIdCallBack;

        // Replaces the dynamic shortcut list. This needs sm, which setShortCuts stores before
        // calling this method.
        thirdJumpToh5ForShortCut(context, "申领签发", "showXIDWithPattern");

        // Asks for the pinned or legacy launcher icon and then runs onTaskExecuted. That step runs
        // whether or not the launcher accepts the request.
        thirdJumpToh5ForAddShortCut(context, "申领签发", "showXIDWithPattern", onTaskExecuted);
    }

    /**
     * 申领数字身份
     *
     * @param context
     * @param mUserInfo
     * @param brideRaOpenIdCallBack
     */
    public void applyOrShowQrcode(Context context, BrideRaReceiveUserInfoEntity mUserInfo, BrideRaOpenIdCallBack brideRaOpenIdCallBack) {
        // compareOpenIdValue runs before userInfo is replaced, because it compares the incoming
        // openId with the stored one to decide whether startTime is reset.
        compareOpenIdValue(mUserInfo);

        AppConfig2.verifyEnabled = false;

        mContext = context;
        mBrideRaOpenIdCallBack = brideRaOpenIdCallBack;

        AppConfig2.userInfo = mUserInfo;//数据保存

        // Unlike the native variant, this path does not set mFlag. The value left by the previous
        // flow stays until another step sets it.
        thirdJumpToh5(context, "申领签发", "showXIDWithPattern");
    }

    /**
     * @param mContext
     * @param entity
     * @param mBrideRaOpenIdCallBack
     */
    public void applyOrShowQrcodeNative(Context mContext, BrideRaReceiveUserInfoEntity entity, BrideRaOpenIdCallBack mBrideRaOpenIdCallBack) {
        // Same reset check as the H5 variant. It must run before entity becomes
        // AppConfig2.userInfo a few steps below.
        compareOpenIdValue(entity);

        AppConfig2.verifyEnabled = false;

        this.mContext = mContext;
        this.mBrideRaOpenIdCallBack = mBrideRaOpenIdCallBack;

        AppConfig2.userInfo = entity;//数据保存

        //存入到sp中
        PreferenceHelper.getInstance().put("openId", AppConfig2.userInfo.getOpenId());

        // With this flag, getCtidInfoAndAuthorityQuery sets the startup loading text when an
        // openId is present. Later, startLiveness type 24 chooses the third-deviceid-bid process
        // for it.
        mFlag = "showXIDWithPattern";

        // Passes false for both loading flags. After the rights are cached, doCheckOpenIdStatus
        // routes to the QR page, a claim page, rebinding, a quick get or the frozen prompt.
        // Failures end after the query's own toast.
        getCtidInfoAndAuthorityQuery(mContext, "showXIDWithPattern", false, false, new OnGetCtidInfoResultListener() {
            @Override
            public void onCtidInfoSuccess() {
                // Passes the entity saved in AppConfig2.userInfo, which is the entity stored just
                // above unless another flow has replaced it in the meantime.
                doCheckOpenIdStatus(AppConfig2.userInfo, mContext);
            }

            @Override
            public void onCtidInfoFail(String msg, String errCode) {

            }
        });
    }

    /**
     * 查看他人的二维码
     *
     * @param context
     * @param mUserInfo
     * @param brideRaOpenIdCallBack
     */
    public void showOtherPersonXIDWithPattern(Context context, BrideRaReceiveUserInfoEntity mUserInfo, BrideRaOpenIdCallBack brideRaOpenIdCallBack) {
        // true marks an other-person flow. Requests then send getOtherPersonOpenId, the status
        // handler writes the OtherPerson fields, and openIdCallBackResultToApp reports nothing to
        // the caller.
        AppConfig2.verifyEnabled = true;

        mContext = context;
        mBrideRaOpenIdCallBack = brideRaOpenIdCallBack;

        AppConfig2.userInfo = mUserInfo;//数据保存

        // No compareOpenIdValue call here, so startTime keeps whatever value the own flow left.
        mFlag = "showXIDWithPattern";

        // Passes isShowLoading true. Since verifyEnabled is true, the startup loading text is not
        // set.
        getCtidInfoAndAuthorityQuery(context, "showXIDWithPattern", true, false, new OnGetCtidInfoResultListener() {
            @Override
            public void onCtidInfoSuccess() {
                doCheckOpenIdStatus(AppConfig2.userInfo, context);
            }

            @Override
            public void onCtidInfoFail(String msg, String errCode) {

            }
        });
    }

    /**
     * 实人认证
     *
     * @param context
     * @param mUserInfo
     * @param mBrideRaVerifyCallBack
     */
    public void verifyByXID(Context context, int actionNumber, BrideRaReceiveUserInfoEntity mUserInfo, BrideRaVerifyCallBack mBrideRaVerifyCallBack) {
        // Clears startTime when the openId differs from the stored user, before that user is
        // replaced below.
        compareOpenIdValue(mUserInfo);

        mContext = context;
        this.mBrideRaVerifyCallBack = mBrideRaVerifyCallBack;

        AppConfig2.verifyEnabled = false;//设置为非他人

        AppConfig2.userInfo = mUserInfo;//数据保存

        // With this flag, basicGetBrideRaSuccess opens the face step and toBASFaceAty sends the
        // stored orderId.
        mFlag = "verifyByXID";

        // 0, 1 and 2 are accepted and stored as AppConfig2.resultCode. Any other value toasts and
        // returns after userInfo and mFlag have already been replaced.
        if (actionNumber == 0 || actionNumber == 1 || actionNumber == 2) {
            AppConfig2.resultCode = actionNumber;
        } else {
            ToastUtils.showText("actionNumber参数传入不正确");
            return;
        }

        thirdJumpToh5(context, "实人认证", "verifyByXID");
    }

    /**
     * 实人认证native实现
     *
     * @param context
     * @param entity
     * @param mBrideRaVerifyCallBack
     */
    public void verifyByXIDNative(Context context, int actionNumber, BrideRaReceiveUserInfoEntity entity, BrideRaVerifyCallBack mBrideRaVerifyCallBack) {
        // Same reset check as verifyByXID. entity must be non-null, since both this check and the
        // openId test below dereference it.
        compareOpenIdValue(entity);

        mContext = context;
        this.mBrideRaVerifyCallBack = mBrideRaVerifyCallBack;

        AppConfig2.verifyEnabled = false;//设置为非他人

        AppConfig2.userInfo = entity;//数据保存

        // toBASFaceAty and basicGetBrideRaSuccess read this flag; only in this flow is the stored
        // orderId passed to face verification.
        mFlag = "verifyByXID";

        if (actionNumber == 0 || actionNumber == 1 || actionNumber == 2) {
            AppConfig2.resultCode = actionNumber;
        } else {
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("actionNumber参数传入不正确");
            return;
        }

        // An empty openId ends at once with code 8001. Otherwise the CTID query runs, then the
        // status query, and the pair (szsfBidStatus, szsfStatus) picks the next step. For example,
        // ("1","1") opens the face step and ("2","0") reports 8003.
        if (!TextUtils.isEmpty(entity.getOpenId())) {
            getCtidInfoAndAuthorityQuery(context, mFlag, false, false, new OnGetCtidInfoResultListener() {
                @Override
                public void onCtidInfoSuccess() {
                    // Like $10$1, but success opens the face step via toBASFaceAty, and failures go
                    // to mBrideRaVerifyCallBack.
                    checkOpenIDStatus(context, false, false, new BidStatusCallBack() {
                        @Override
                        public void onBidStatusSuccess() {
                            // Reads the fields that handlerGetBidStatusResultSuccess has just
                            // written. verifyEnabled was set false above, so these are the
                            // own-identity fields, not the OtherPerson ones.
                            String szsfBidStatus = AppConfig2.userInfo.getSzsfBidStatus();
                            String szsfStatus = AppConfig2.userInfo.getSzsfStatus();
                            // Dispatch on the digital identity's bind status and account status
                            if ("1".equals(szsfBidStatus) && "1".equals(szsfStatus)) {
                                // Face verification then reports success or failure directly to
                                // mBrideRaVerifyCallBack.
                                toBASFaceAty(context);
                            } else if ("0".equals(szsfBidStatus)) {
                                SignVerifier.getInstance().dismissLoading();
                                // The toasts and codes 8001, 8002 and 8003 follow one pattern in
                                // every native entry point: bind status "0" gives 8001, frozen
                                // with active status ("2","1") gives 8002, and frozen with status
                                // "0" gives 8003.
                                ToastUtils.showText("数字身份注销或者不存在");
                                if (BrideRaReceiveHelper.this.mBrideRaVerifyCallBack != null) {
                                    BrideRaReceiveHelper.this.mBrideRaVerifyCallBack.verifyOnCallBackFail("8001", "数字身份注销或者不存在");
                                }
                            } else if ("2".equals(szsfBidStatus) && "1".equals(szsfStatus)) {
                                SignVerifier.getInstance().dismissLoading();
                                ToastUtils.showText("数字身份已冻结，请解冻后重试");
                                if (BrideRaReceiveHelper.this.mBrideRaVerifyCallBack != null) {
                                    BrideRaReceiveHelper.this.mBrideRaVerifyCallBack.verifyOnCallBackFail("8002", "数字身份已冻结，请解冻后重试");
                                }
                            } else if ("1".equals(szsfBidStatus) && "-1".equals(szsfStatus)) {
                                // context must be an Activity here, or the cast throws ClassCastException.
                                handlerXidUnbindStatus((Activity) context, entity);
                            } else if ("1".equals(szsfBidStatus) && "0".equals(szsfStatus)) {
                                // Status ("1","0") refreshes through quickQueryBrideRaGet with an
                                // empty face image. Pairs outside the six listed, such as
                                // ("1","2"), match no branch, so neither the callback nor
                                // dismissLoading is called.
                                quickQueryBrideRaGet(context, false, false, entity.getOpenId(), "");
                            } else if ("2".equals(szsfBidStatus) && "0".equals(szsfStatus)) {
                                SignVerifier.getInstance().dismissLoading();
                                ToastUtils.showText("数字身份已冻结，请前往原设备进行解冻");
                                if (BrideRaReceiveHelper.this.mBrideRaVerifyCallBack != null) {
                                    BrideRaReceiveHelper.this.mBrideRaVerifyCallBack.verifyOnCallBackFail("8003", "数字身份已冻结，请前往原设备进行解冻");
                                }
                            }

                        }

                        @Override
                        public void onBidStatusFail(String msg, String code) {
                            // Dismisses loading, toasts the message or the generic server-error
                            // text, then forwards the original code and message, which may be
                            // empty.
                            SignVerifier.getInstance().dismissLoading();
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showText(msg);
                            } else {
                                ToastUtils.showText("服务器接口异常");
                            }

                            if (BrideRaReceiveHelper.this.mBrideRaVerifyCallBack != null) {
                                BrideRaReceiveHelper.this.mBrideRaVerifyCallBack.verifyOnCallBackFail(code, msg);
                            }

                        }
                    });
                }

                /**
                 * Failure has already been toasted by the query and is passed on to mBrideRaVerifyCallBack.
                 */
                @Override
                public void onCtidInfoFail(String msg, String errCode) {
                    if (BrideRaReceiveHelper.this.mBrideRaVerifyCallBack != null) {
                        BrideRaReceiveHelper.this.mBrideRaVerifyCallBack.verifyOnCallBackFail(errCode, msg);
                    }
                }
            });
        } else {
            // No openId means there is no identity to check, so no request is sent and the caller
            // gets 8001 at once.
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("数字身份注销或者不存在");

            if (mBrideRaVerifyCallBack != null) {
                mBrideRaVerifyCallBack.verifyOnCallBackFail("8001", "数字身份注销或者不存在");
            }
        }

    }

    /**
     * 数据授权
     *
     * @param context
     * @param mUserInfo
     * @param mAuthCallBack
     */
    public void getDataByAuth(Context context, BrideRaReceiveUserInfoEntity mUserInfo, BrideRaDataByAuthCallBack mAuthCallBack) {
        // Clears startTime when the incoming openId differs from the stored one, before the entity
        // is stored.
        compareOpenIdValue(mUserInfo);

        mContext = context;
        this.mAuthCallBack = mAuthCallBack;

        AppConfig2.userInfo = mUserInfo;//数据保存

        // With "getAuth", basicGetBrideRaSuccess goes on to doGetAuth once an identity is
        // obtained.
        mFlag = "getAuth";
        LogUtils2.log("getDataByAuth入口==");
        thirdJumpToh5(context, "数据授权", "getDataByAuth");

    }

    /**
     * 数据授权native实现
     *
     * @param context
     * @param mAuthCallBack
     */
    public void getDataByAuthNative(Context context, BrideRaReceiveUserInfoEntity entity, BrideRaDataByAuthCallBack mAuthCallBack) {
        compareOpenIdValue(entity);

        mContext = context;
        this.mAuthCallBack = mAuthCallBack;

        AppConfig2.userInfo = entity;//数据保存

        mFlag = "getAuth";

        // Needs a non-empty openId. After the rights and status queries, ("1","1") calls doGetAuth
        // with both loading flags false, and the other pairs follow the same mapping as
        // verifyByXIDNative.
        if (!TextUtils.isEmpty(entity.getOpenId())) {
            //getCtidInfo后才能调用doGetAuth方法
            // This listener captures a Context, not an Activity. Branches that need an Activity cast it.
            getCtidInfoAndAuthorityQuery(context, mFlag, false, false, new OnGetCtidInfoResultListener() {
                @Override
                public void onCtidInfoSuccess() {
                    checkOpenIDStatus(context, false, false, new BidStatusCallBack() {
                        @Override
                        public void onBidStatusSuccess() {
                            String szsfBidStatus = AppConfig2.userInfo.getSzsfBidStatus();
                            String szsfStatus = AppConfig2.userInfo.getSzsfStatus();
                            // Dispatch on the digital identity's bind status and account status
                            if ("1".equals(szsfBidStatus) && "1".equals(szsfStatus)) {
                                // doGetAuth reports either to mAuthCallBack or by opening the
                                // consent page, depending on the isAuth, rememberMe and isCheckAll
                                // values it receives.
                                doGetAuth(context, false, false);
                            } else if ("0".equals(szsfBidStatus)) {
                                SignVerifier.getInstance().dismissLoading();
                                ToastUtils.showText("数字身份注销或者不存在");
                                if (BrideRaReceiveHelper.this.mAuthCallBack != null) {
                                    BrideRaReceiveHelper.this.mAuthCallBack.dataByAuthOnCallBackFail("8001", "数字身份注销或者不存在");
                                }
                            } else if ("2".equals(szsfBidStatus) && "1".equals(szsfStatus)) {
                                SignVerifier.getInstance().dismissLoading();
                                ToastUtils.showText("数字身份已冻结，请解冻后重试");
                                if (BrideRaReceiveHelper.this.mAuthCallBack != null) {
                                    BrideRaReceiveHelper.this.mAuthCallBack.dataByAuthOnCallBackFail("8002", "数字身份已冻结，请解冻后重试");
                                }
                            } else if ("1".equals(szsfBidStatus) && "-1".equals(szsfStatus)) {
                                // context must be an Activity here, or the cast throws ClassCastException.
                                handlerXidUnbindStatus((Activity) context, entity);
                            } else if ("1".equals(szsfBidStatus) && "0".equals(szsfStatus)) {
                                quickQueryBrideRaGet(context, false, false, entity.getOpenId(), "");
                            } else if ("2".equals(szsfBidStatus) && "0".equals(szsfStatus)) {
                                SignVerifier.getInstance().dismissLoading();
                                ToastUtils.showText("数字身份已冻结，请前往原设备进行解冻");
                                if (BrideRaReceiveHelper.this.mAuthCallBack != null) {
                                    BrideRaReceiveHelper.this.mAuthCallBack.dataByAuthOnCallBackFail("8003", "数字身份已冻结，请前往原设备进行解冻");
                                }
                            }

                        }

                        @Override
                        public void onBidStatusFail(String msg, String code) {
                            // Toasts the message, or the generic server-error text when empty,
                            // then forwards the original code and message to mAuthCallBack.
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showText(msg);
                            } else {
                                ToastUtils.showText("服务器接口异常");
                            }

                            if (BrideRaReceiveHelper.this.mAuthCallBack != null) {
                                BrideRaReceiveHelper.this.mAuthCallBack.dataByAuthOnCallBackFail(code, msg);
                            }

                        }
                    });
                }

                /**
                 * Failure has already been toasted by the query and is passed on to mAuthCallBack.
                 */
                @Override
                public void onCtidInfoFail(String msg, String errCode) {
                    if (BrideRaReceiveHelper.this.mAuthCallBack != null) {
                        BrideRaReceiveHelper.this.mAuthCallBack.dataByAuthOnCallBackFail(errCode, msg);
                    }
                }
            });
        } else {
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("数字身份注销或者不存在");

            if (mAuthCallBack != null) {
                mAuthCallBack.dataByAuthOnCallBackFail("8001", "数字身份注销或者不存在");
            }

        }

    }

    /**
     * 获取二维码，从接口获取二维码数据
     *
     * @param context
     * @param mUserInfo
     * @param mBrideRaQrcodeCallBack
     */
    public void getQrCodeData(Context context, BrideRaReceiveUserInfoEntity mUserInfo, BrideRaQrcodeCallBack mBrideRaQrcodeCallBack) {
        // Only the stored state changes here. The H5 page receives the getQrCodeData flag, and
        // with it basicGetBrideRaSuccess continues to doQrCodeDataEvent.
        compareOpenIdValue(mUserInfo);
        mContext = context;
        this.mBrideRaQrcodeCallBack = mBrideRaQrcodeCallBack;

        AppConfig2.userInfo = mUserInfo;//数据保存

        // This flag sends basicGetBrideRaSuccess to doQrCodeDataEvent after an identity is
        // obtained.
        mFlag = "getQrCodeData";

        thirdJumpToh5(context, "身份码获取", "getQrCodeData");
    }

    /**
     * 获取二维码，从接口获取二维码数据
     *
     * @param context
     * @param entity
     * @param mBrideRaQrcodeCallBack
     */
    public void getQrCodeDataNative(Context context, BrideRaReceiveUserInfoEntity entity, BrideRaQrcodeCallBack mBrideRaQrcodeCallBack) {
        compareOpenIdValue(entity);

        mContext = context;
        this.mBrideRaQrcodeCallBack = mBrideRaQrcodeCallBack;

        AppConfig2.userInfo = entity;//数据保存

        mFlag = "getQrCodeData";

        // An empty openId reports 8001 without any request. Otherwise status ("1","1") starts the
        // QR chain: unite apply with 2001, the CTID code data, the server's generate call, then
        // the bitmap.
        if (!TextUtils.isEmpty(entity.getOpenId())) {
            //getCtidInfo后才能调用doQrCodeDataEvent方法
            // Holds the context and entity so that the status check can run once the Ctid info succeeds.
            getCtidInfoAndAuthorityQuery(context, mFlag, false, false, new OnGetCtidInfoResultListener() {
                @Override
                public void onCtidInfoSuccess() {
                    checkOpenIDStatus(context, false, false, new BidStatusCallBack() {
                        @Override
                        public void onBidStatusSuccess() {
                            // The QR callback field is read from the helper when the response
                            // arrives. A newer getQrCodeData call that replaced the field
                            // therefore receives this result.
                            BrideRaReceiveHelper helper = BrideRaReceiveHelper.this;
                            String bidStatus = AppConfig2.userInfo.getSzsfBidStatus();
                            String szsfStatus = AppConfig2.userInfo.getSzsfStatus();
                            if ("1".equals(bidStatus) && "1".equals(szsfStatus)) {
                                helper.doQrCodeDataEvent(context);
                            } else if ("0".equals(bidStatus)) {
                                SignVerifier.getInstance().dismissLoading();
                                ToastUtils.showText("数字身份注销或者不存在");
                                if (helper.mBrideRaQrcodeCallBack != null) {
                                    helper.mBrideRaQrcodeCallBack.qrcodeOnCallBackFail("8001", "数字身份注销或者不存在");
                                }
                            } else if ("2".equals(bidStatus) && "1".equals(szsfStatus)) {
                                SignVerifier.getInstance().dismissLoading();
                                ToastUtils.showText("数字身份已冻结，请解冻后重试");
                                if (helper.mBrideRaQrcodeCallBack != null) {
                                    helper.mBrideRaQrcodeCallBack.qrcodeOnCallBackFail("8002", "数字身份已冻结，请解冻后重试");
                                }
                            } else if ("1".equals(bidStatus) && "-1".equals(szsfStatus)) {
                                // The rebind dialog needs an Activity, so the context given to
                                // getQrCodeDataNative must be one when the status is ("1","-1").
                                helper.handlerXidUnbindStatus((Activity) context, entity);
                            } else if ("1".equals(bidStatus) && "0".equals(szsfStatus)) {
                                helper.quickQueryBrideRaGet(context, false, false, entity.getOpenId(), "");
                            } else if ("2".equals(bidStatus) && "0".equals(szsfStatus)) {
                                SignVerifier.getInstance().dismissLoading();
                                ToastUtils.showText("数字身份已冻结，请前往原设备进行解冻");
                                if (helper.mBrideRaQrcodeCallBack != null) {
                                    helper.mBrideRaQrcodeCallBack.qrcodeOnCallBackFail("8003", "数字身份已冻结，请前往原设备进行解冻");
                                }
                            }
                        }

                        @Override
                        public void onBidStatusFail(String resultMsg, String resultCode) {
                            // Forwards without a toast of its own. handlerGetBidStatusResultError
                            // has already shown one, except for code 1032 with a non-empty
                            // message.
                            BrideRaReceiveHelper helper = BrideRaReceiveHelper.this;
                            if (helper.mBrideRaQrcodeCallBack != null) {
                                helper.mBrideRaQrcodeCallBack.qrcodeOnCallBackFail(resultCode, resultMsg);
                            }
                        }
                    });
                }

                /**
                 * Failure has already been toasted by the query and is passed on to mBrideRaQrcodeCallBack.
                 */
                @Override
                public void onCtidInfoFail(String msg, String errCode) {
                    // Reads the field directly; it is the same helper's mBrideRaQrcodeCallBack as
                    // the helper variable above.
                    if (mBrideRaQrcodeCallBack != null) {
                        mBrideRaQrcodeCallBack.qrcodeOnCallBackFail(errCode, msg);
                    }
                }
            });
        } else {
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("数字身份注销或者不存在");

            if (mBrideRaQrcodeCallBack != null) {
                mBrideRaQrcodeCallBack.qrcodeOnCallBackFail("8001", "数字身份注销或者不存在");
            }

        }

    }

    /**
     * 唤起数字身份扫一扫
     */
    public void openBrideRaScanPreview(Activity mContext, BrideRaReceiveUserInfoEntity mUserInfo, BrideRaThirdAppScanCallBack mThirdRealPersonCallBack) {
        // Clears startTime if the openId changed, then stores this Activity as mContext, which
        // basicGetBrideRaSuccess later casts for the scan step.
        compareOpenIdValue(mUserInfo);

        this.mContext = mContext;
        this.mThirdApplicationScanCallBack = mThirdRealPersonCallBack;

        AppConfig2.userInfo = mUserInfo;//数据保存

        // Both scan flags send basicGetBrideRaSuccess to doThirdApplicationScanEvent with the
        // stored encrypted string instead of to the QR page.
        mFlag = "thirdApplicationScanUserXaid";

        thirdJumpToh5(mContext, "唤起数字身份扫一扫", "openBrideRaScanPreview");

    }

    /**
     * 唤起数字身份扫一扫native实现
     */
    public void openBrideRaScanPreviewNative(Activity mContext, BrideRaReceiveUserInfoEntity entity, BrideRaThirdAppScanCallBack mThirdRealPersonCallBack) {
        compareOpenIdValue(entity);

        this.mContext = mContext;
        this.mThirdApplicationScanCallBack = mThirdRealPersonCallBack;

        AppConfig2.userInfo = entity;//数据保存

        mFlag = "thirdApplicationScanUserXaid";

        // A non-empty openId starts the rights query with isShowLoading true, handing the helper,
        // activity and entity to CheckOpenIdStatusCallBack. An empty one reports 8001 with type
        // code 0.
        if (!TextUtils.isEmpty(entity.getOpenId())) {
            //getCtidInfo后才能调用doThirdApplicationScanEvent方法
            getCtidInfoAndAuthorityQuery(mContext, mFlag, true, false, new CheckOpenIdStatusCallBack(this, mContext, entity));
        } else {
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("数字身份注销或者不存在");

            if (mThirdRealPersonCallBack != null) {
                // The first argument is the type code; 0 is also what pcDeal uses when no QR type
                // matches, and no scan type is known yet.
                mThirdRealPersonCallBack.thirdAppScanOnCallBackFail(0, "8001", "数字身份注销或者不存在");
            }
        }

    }

    /**
     * 获取二维码扫描信息
     */
    public void obtainQrCodeScanningInformation(Activity mContext, BrideRaReceiveUserInfoEntity mUserInfo, BrideRaThirdAppScanCallBack mThirdRealPersonCallBack) {
        compareOpenIdValue(mUserInfo);

        this.mContext = mContext;
        this.mThirdApplicationScanCallBack = mThirdRealPersonCallBack;

        AppConfig2.userInfo = mUserInfo;//数据保存

        // Both scan flags take the same branch in basicGetBrideRaSuccess.
        mFlag = "thirdApplicationScanUserOwner";

        thirdJumpToh5(mContext, "使用自身扫一扫", "obtainQrCodeScanningInformation");
    }

    /**
     * 获取二维码扫描信息 native实现
     */
    public void obtainQrCodeScanningInformationNative(Activity mContext, BrideRaReceiveUserInfoEntity entity, BrideRaThirdAppScanCallBack mThirdRealPersonCallBack) {
        compareOpenIdValue(entity);

        this.mContext = mContext;
        this.mThirdApplicationScanCallBack = mThirdRealPersonCallBack;

        AppConfig2.userInfo = entity;//数据保存

        mFlag = "thirdApplicationScanUserOwner";

        // Same status dispatch as the other native entry points, but here ("1","1") starts the
        // scan check and failures report through mThirdApplicationScanCallBack with type code 0.
        if (!TextUtils.isEmpty(entity.getOpenId())) {
            //getCtidInfo后才能调用doThirdApplicationScanEvent方法
            // This listener captures the helper, the activity and the entity. On success it checks the open ID
            // status and passes a $10$1 callback.
            getCtidInfoAndAuthorityQuery(mContext, mFlag, false, false, new OnGetCtidInfoResultListener() {
                @Override
                public void onCtidInfoSuccess() {
                    checkOpenIDStatus(mContext, false, false, new BidStatusCallBack() {
                        @Override
                        public void onBidStatusSuccess() {
                            String szsfBidStatus = AppConfig2.userInfo.getSzsfBidStatus();
                            String szsfStatus = AppConfig2.userInfo.getSzsfStatus();
                            // Dispatch on the digital identity's bind status and account status
                            if ("1".equals(szsfBidStatus) && "1".equals(szsfStatus)) {
                                // Starts the scan check with the stored encrypted string as
                                // qrCode, passing false and true as the two loading flags.
                                doThirdApplicationScanEvent(mContext, AppConfig2.userInfo.getEncryptedStr(), false, true);
                            } else if ("0".equals(szsfBidStatus)) {
                                SignVerifier.getInstance().dismissLoading();
                                ToastUtils.showText("数字身份注销或者不存在");
                                if (mThirdApplicationScanCallBack != null) {
                                    mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(0, "8001", "数字身份注销或者不存在");
                                }
                            } else if ("2".equals(szsfBidStatus) && "1".equals(szsfStatus)) {
                                SignVerifier.getInstance().dismissLoading();
                                ToastUtils.showText("数字身份已冻结，请解冻后重试");
                                if (mThirdApplicationScanCallBack != null) {
                                    mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(0, "8002", "数字身份已冻结，请解冻后重试");
                                }
                            } else if ("1".equals(szsfBidStatus) && "-1".equals(szsfStatus)) {
                                // Neither this branch nor the next dismisses the loading. Both read entity, so it
                                // must be non-null.
                                handlerXidUnbindStatus(mContext, entity);
                            } else if ("1".equals(szsfBidStatus) && "0".equals(szsfStatus)) {
                                quickQueryBrideRaGet(mContext, false, false, entity.getOpenId(), "");
                            } else if ("2".equals(szsfBidStatus) && "0".equals(szsfStatus)) {
                                SignVerifier.getInstance().dismissLoading();
                                ToastUtils.showText("数字身份已冻结，请前往原设备进行解冻");
                                if (mThirdApplicationScanCallBack != null) {
                                    mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(0, "8003", "数字身份已冻结，请前往原设备进行解冻");
                                }
                            }

                        }

                        @Override
                        public void onBidStatusFail(String msg, String code) {
                            // Toasts the message, or the generic server-error text when empty,
                            // then reports type code 0 with the original code and message.
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showText(msg);
                            } else {
                                ToastUtils.showText("服务器接口异常");
                            }

                            if (mThirdApplicationScanCallBack != null) {
                                mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(0, code, msg);
                            }

                        }
                    });
                }

                /**
                 * Failure has already been toasted by the query and is passed on to mThirdApplicationScanCallBack.
                 */
                @Override
                public void onCtidInfoFail(String msg, String errCode) {
                    if (mThirdApplicationScanCallBack != null) {
                        mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(0, errCode, msg);
                    }
                }
            });
        } else {
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("数字身份注销或者不存在");

            if (mThirdApplicationScanCallBack != null) {
                mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(0, "8001", "数字身份注销或者不存在");
            }

        }

    }

    /**
     * 回传数字身份的openId，他人身份时不回传
     *
     * @param openId
     */
    public void openIdCallBackResultToApp(String openId) {
        // Nothing is sent in other-person mode or when no open-ID callback is set. Otherwise the
        // given openId is passed unchanged, even when empty.
        if (!AppConfig2.verifyEnabled) {
            if (mBrideRaOpenIdCallBack != null) {
                mBrideRaOpenIdCallBack.openIdOnCallBackEvent(openId);
            }
        }
    }

    /**
     * 刷脸获取(老人防走失)
     *
     * @param mContext
     * @param mBrideRaDataByFaceCallBack
     */
    public void getDataByFace(Context mContext, BrideRaDataByFaceCallBack mBrideRaDataByFaceCallBack) {
        // Stores the face callback and context. The H5 page then runs the getDataByFace flow.
        this.mBrideRaDataByFaceCallBack = mBrideRaDataByFaceCallBack;

        this.mContext = mContext;

        // An existing userInfo is kept, so the face lookup can run on top of another flow's data.
        // startTime is reset only when a new empty entity is created.
        if (AppConfig2.userInfo == null) {
            AppConfig2.userInfo = new BrideRaReceiveUserInfoEntity();
            AppConfig2.startTime = 0;
        }

        // No branch of basicGetBrideRaSuccess names "doOldmanLostScan", so an identity obtained
        // while it is set follows the QR-page route.
        mFlag = "doOldmanLostScan";

        thirdJumpToh5(mContext, "老人防走失", "getDataByFace");
    }

    /**
     * 刷脸获取native实现(老人防走失)，拍照后压缩并上传人脸
     *
     * @param mContext                           上下文
     * @param mBrideRaDataByFaceCallBack 人脸请求回调
     */
    public void getDataByFaceNative(Context mContext, BrideRaDataByFaceCallBack mBrideRaDataByFaceCallBack) {
        this.mBrideRaDataByFaceCallBack = mBrideRaDataByFaceCallBack;

        this.mContext = mContext;

        // Same guard as getDataByFace: keeps an existing userInfo and resets startTime only when
        // creating a new one.
        if (AppConfig2.userInfo == null) {
            AppConfig2.userInfo = new BrideRaReceiveUserInfoEntity();
            AppConfig2.startTime = 0;
        }

        mFlag = "doOldmanLostScan";

        // The context must be an Activity. The photo reaches iTakePhotoCallback, which compresses
        // it and uploads it to personHelp; results go to mBrideRaDataByFaceCallBack.
        PhotoCaptureHelper.getInstance().openCustomCamera((Activity) mContext, iTakePhotoCallback);
    }


    /**
     * 刷脸获取，拍照后压缩并上传人脸
     *
     * @param mContext
     * @param mBrideRaDataByFaceCallBack
     */
    public void getDataByFaceForServerFragment(Context mContext, BrideRaDataByFaceCallBack mBrideRaDataByFaceCallBack) {
        // Same body as getDataByFaceNative. Both share iTakePhotoCallback and therefore the same
        // compression and upload path.
        this.mBrideRaDataByFaceCallBack = mBrideRaDataByFaceCallBack;

        this.mContext = mContext;

        if (AppConfig2.userInfo == null) {
            AppConfig2.userInfo = new BrideRaReceiveUserInfoEntity();
            AppConfig2.startTime = 0;
        }

        mFlag = "doOldmanLostScan";

        PhotoCaptureHelper.getInstance().openCustomCamera((Activity) mContext, iTakePhotoCallback);
    }

    /**
     * 扫码分析
     *
     * @param activity
     * @param qrCode
     */
    public void doThirdApplicationScanEvent(Activity activity, String qrCode, boolean isShowLoading, boolean isDismissLoading) {
        // Sends the scanned code with the acting openId to pcCheckQrcode and hands the parsed
        // result to pcCheckQrcodeSuccess. A JSONException while building the body only prints a
        // trace, so no request is sent and no callback fires.
        try {
            JSONObject jsonObject = new JSONObject();

            // In other-person mode the other person's openId is sent, so the server checks the
            // code against that identity.
            if (AppConfig2.verifyEnabled) {
                jsonObject.put("openId", AppConfig2.userInfo.getOtherPersonOpenId());
            } else {
                jsonObject.put("openId", AppConfig2.userInfo.getOpenId());
            }

            jsonObject.put("qrCode", qrCode);

            LogUtils2.log("BrideRaReceiveHelper.qrCode==" + qrCode);

            boolean mIsDismissLoading = isDismissLoading;
            // mQrCodeType still holds the previous scan's type at this point. For example, after a
            // pcauthdata scan, loading is kept up for the next scan no matter what
            // isDismissLoading was.
            if (QRCODE_TYPE_AUTH_DATA.equals(mQrCodeType)) {
                mIsDismissLoading = false;
            }

            // The body goes in the plain slot and the encrypted slot is null. The response's
            // second object is ignored.
            SignVerifier.getInstance().requestSignAndDismiss(activity, isShowLoading, mIsDismissLoading, ApiEndpoints.pcCheckQrcode, jsonObject, null, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject response, JSONObject response2) {
                    BrideRaPcCheckQrcodeEntity brideRaPcCheckQrcodeEntity = new BrideRaPcCheckQrcodeEntity();
                    // optString and optInt return "" and 0 for missing keys, so an absent action
                    // becomes AppConfig2.resultCode 0 in pcCheckQrcodeSuccess.
                    brideRaPcCheckQrcodeEntity.setQrCodeType(response.optString("qrCodeType"));
                    brideRaPcCheckQrcodeEntity.setAction(response.optInt("action"));
                    brideRaPcCheckQrcodeEntity.setAppName(response.optString("appName"));
                    brideRaPcCheckQrcodeEntity.setAppId(response.optString("appId"));
                    brideRaPcCheckQrcodeEntity.setSerialNumber(response.optString("serialNumber"));
                    brideRaPcCheckQrcodeEntity.setRuleIds(response.optString("ruleIds"));
                    brideRaPcCheckQrcodeEntity.setIsCheckAll(response.optString("isCheckAll"));
                    brideRaPcCheckQrcodeEntity.setIsAuth(response.optString("isAuth"));
                    brideRaPcCheckQrcodeEntity.setRememberMe(response.optString("rememberMe"));
                    // optJSONObject returns null when orderInfo is missing, and the pay branches
                    // read mOrderInfo directly.
                    brideRaPcCheckQrcodeEntity.setOrderInfo(response.optJSONObject("orderInfo"));

                    //存在openQrcodeInfo时以其作为订单信息
                    JSONObject jsonObject = response.optJSONObject("openQrcodeInfo");
                    if (jsonObject != null) {
                        brideRaPcCheckQrcodeEntity.setOrderInfo(jsonObject);
                    }

                    // pcCheckQrcodeSuccess stores the scan fields on the helper before branching,
                    // so later dialogs and the pay pages read them from there.
                    pcCheckQrcodeSuccess(activity, brideRaPcCheckQrcodeEntity);
                }

                @Override
                public void onError(String resultCode, String msg) {
                    // Replaces an empty message before both the toast and the callback, so on this
                    // path the caller receives non-empty text with type code 0.
                    if (TextUtils.isEmpty(msg)) {
                        msg = "服务器接口异常";
                    }
                    ToastUtils.showText(msg);

                    if (mThirdApplicationScanCallBack != null) {
                        mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(0, resultCode, msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses the photo at quality 100 and skips empty paths and ".gif" in any case. A null
     * bitmap ends silently, with no face callback; a compression error is reported as a failure.
     */
    private void dataByVitalSignsLuban(String url) {
        // Runs asynchronously through the compressor's launch. Results arrive in the listener
        // methods after this method has returned.
        ImageCompressor2.with(mContext)
                .load(url)
                .setQuality(100)
                .filter(new CompressPredicate() {
                    @Override
                    public boolean accept(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setListener(new CompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // Decodes the compressed file back to a bitmap, because the upload body
                        // carries Base64 image data rather than a path.
                        Bitmap bitmap = BitmapDecoder.with(mContext).decode(file);
                        if (bitmap == null) return;
                        // The Base64 string becomes the userFaceImg field and, on success,
                        // AppConfig2.userToken.
                        String s = BitmapUtils.toBase64(bitmap);
                        doDataByVitalSignsRequest(mContext, s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reports code -1 with the image-failure text. Only compression errors
                        // reach this path.
                        if (mBrideRaDataByFaceCallBack != null) {
                            mBrideRaDataByFaceCallBack.dataByFaceOnCallBackFail("-1", "人脸图片处理失败");
                        }
                    }

                }).launch();
    }

    /**
     * Posts the face with loading shown and dismissed. The body goes in the slot that xidUnfreeze
     * names encryptedParams, and the plain slot is null.
     */
    private void doDataByVitalSignsRequest(Context mContext, String s) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userFaceImg", s);

            // Uses the method's context argument, which is the same mContext that
            // dataByVitalSignsLuban reads.
            SignVerifier.getInstance().requestSignAndDismiss(mContext, true, true, ApiEndpoints.personHelp, null, jsonObject, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject response, JSONObject encryptedResponse) {
                    if (mBrideRaDataByFaceCallBack != null) {
                        // The Base64 face is stored as AppConfig2.userToken only on success and
                        // only when a callback is set. The response object is passed on unchanged.
                        AppConfig2.userToken = s;
                        mBrideRaDataByFaceCallBack.dataByFaceOnCallBackSuccess(response);
                    }
                }

                @Override
                public void onError(String resultCode, String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showText(msg);
                    } else {
                        ToastUtils.showText("服务器接口异常");
                    }
                    if (mBrideRaDataByFaceCallBack != null) {
                        mBrideRaDataByFaceCallBack.dataByFaceOnCallBackFail(resultCode, msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取ctidinfo和功能权益
     *
     * @param onGetCtidInfoResultListener
     */
    public void getCtidInfoAndAuthorityQuery(Context context, String flag, boolean isShowLoading, boolean isDismissLoading, OnGetCtidInfoResultListener onGetCtidInfoResultListener) {
        // The startup loading text is set only for the own show-QR flow with a non-empty openId.
        // For example, showOtherPersonXIDWithPattern skips it because verifyEnabled is true.
        if (!AppConfig2.verifyEnabled && "showXIDWithPattern".equals(flag)) {
            // AppConfig2.userInfo must be non-null here whenever the flag is showXIDWithPattern
            // and verifyEnabled is false.
            boolean b = TextUtils.isEmpty(AppConfig2.userInfo.getOpenId());
            if (!b) {
                SignVerifier.getInstance().setLoadingMessage("雄安数字身份启动中");
            }
        }

        // The listener is stored on the instance rather than captured, and both response paths
        // read the field, so the latest caller's listener receives the answer.
        mOnGetCtidInfoResultListener = onGetCtidInfoResultListener;
        mContext = context;

        JSONObject jsonObject = new JSONObject();

        // Sends an empty body. The false before the two loading flags is passed as is, as
        // basicUniteApply and checkOpenIDStatus also do.
        SignVerifier.getInstance().requestSignWithDismissFlagAndObjectCallback(context, false, isShowLoading, isDismissLoading,
                PathConfig.tempPath + "api/manage/functionInfo/unAuth/v4/getFunctionInfoCtidInfoByApp", jsonObject, null, new SignVerifier.ObjectCallback() {
                    @Override
                    public void onSuccess(JSONObject response, JSONObject response2) {
                        //获得ctidinfo
                        JSONObject jsonObjectCtidInfo = response.optJSONObject("ctidInfo");
                        // The CTID app and org ids are stored globally. basicUniteApply,
                        // createXaidQrcode and getICTISDKAuthServiceData build their CTID SDK
                        // requests from them, so this query must succeed before those run.
                        XaidApplication.ctidAppId = jsonObjectCtidInfo.optString("ctidAppId");
                        XaidApplication.ctidOrgId = jsonObjectCtidInfo.optString("ctidOrgId");

                        JSONObject jsonObjectConfigInfo = response.optJSONObject("configInfo");
                        // isBankFaceSDK is read from the top level of the response. serviceTab is
                        // updated only when configInfo is present, so an older value stays
                        // otherwise.
                        XaidApplication.isBankFaceSDK = response.optString("isBankFaceSDK");

                        if (jsonObjectConfigInfo != null) {
                            XaidApplication.serviceTab = jsonObjectConfigInfo.optString("serviceTab");
                        }

                        JSONObject jsonObjectAgreementInfo = response.optJSONObject("agreementInfo");
                        // Caches the agreement info in the identity store before the rights list,
                        // on every successful query.
                        IdentityCache.initialize(XaidApplication.getContext()).saveAgreement(jsonObjectAgreementInfo);

                        //获得权益查询
                        JSONObject jsonObjectRight = response.optJSONObject("functionInfo");
                        JSONArray jsonListArray = jsonObjectRight.optJSONArray("list");

                        // The function list is cached for queryAuthFunction, and then the
                        // listener's success method runs.
                        handlerAuthorityQueryResultSuccess(jsonListArray);
                    }

                    @Override
                    public void onError(String resultCode, String msg) {

                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.showText(msg);
                        } else {
                            ToastUtils.showText("服务器接口异常");
                        }

                        // The listener receives (message, code).
                        if (mOnGetCtidInfoResultListener != null) {
                            // The listener receives the original message, which may be empty even
                            // though the toast showed the generic text.
                            mOnGetCtidInfoResultListener.onCtidInfoFail(msg, resultCode);
                        }
                    }
                });
    }

    /**
     * 处理权益查询解析数据
     *
     * @param jsonArray
     */
    private void handlerAuthorityQueryResultSuccess(JSONArray jsonArray) {
        //存储权益
        IdentityCache.initialize(XaidApplication.getContext()).saveAuthorityQueries(jsonArray);

        // Runs only after saveAuthorityQueries, so the listener can rely on the cached rights
        // being current.
        if (mOnGetCtidInfoResultListener != null) {
            mOnGetCtidInfoResultListener.onCtidInfoSuccess();
        }
    }


    /**
     * Resets AppConfig2.startTime to 0 unless the incoming openId is non-empty and equals the
     * stored user's openId. For example, "A" followed by "A" keeps the timestamp; a change to "B",
     * an empty id or no stored user clears it. mUserInfo must not be null.
     */
    private void compareOpenIdValue(BrideRaReceiveUserInfoEntity mUserInfo) {
        if (!TextUtils.isEmpty(mUserInfo.getOpenId())) {
            if (AppConfig2.userInfo != null) {
                if (!mUserInfo.getOpenId().equals(AppConfig2.userInfo.getOpenId())) {
                    AppConfig2.startTime = 0;
                }
            } else {
                AppConfig2.startTime = 0;
            }
        } else {
            AppConfig2.startTime = 0;
        }
    }

    /**
     * 获取数字身份后按当前流程标记继续处理
     */
    final void basicGetBrideRaSuccess(Context context, BrideRaReceiveResultEntity entity, String ctid) {
        // Marks the own identity as bound and active with the level from the result, then resumes
        // the flow named by mFlag. Flags not listed, such as quickLogin, showXIDWithPattern or
        // doOldmanLostScan, open the QR page and report the openId.
        String openId = entity.getOpenId();
        int szsfLevel = entity.getSzsfLevel();
        AppConfig2.userInfo.setOpenId(openId);
        AppConfig2.userInfo.setCtid(ctid);
        // Bind and account status are forced to "1", so later status checks in this session treat
        // the identity as active without another query.
        AppConfig2.userInfo.setSzsfBidStatus("1");
        AppConfig2.userInfo.setSzsfStatus("1");
        AppConfig2.userInfo.setSzsfLevel(szsfLevel);
        String userName = AppConfig2.userInfo.getUserName();
        if (userName != null && userName.length() > 0) {
            // The masked name is two asterisks plus the last character; a three-character name,
            // for example, shows only its third character. A null or empty name clears both name
            // fields.
            String enUserName = "**" + userName.charAt(userName.length() - 1);
            AppConfig2.userInfo.setEnUserName(enUserName);
        } else {
            AppConfig2.userInfo.setUserName("");
            AppConfig2.userInfo.setEnUserName("");
        }
        // "doPay" hands control to BrideRaPayIndexHelper's pay event instead of to this class.
        if ("getAuth".equals(mFlag)) {
            doGetAuth(context, false, false);
        } else if ("verifyByXID".equals(mFlag)) {
            toBASFaceAty(context);
        } else if ("doPay".equals(mFlag)) {
            BrideRaPayIndexHelper.getInstance().doPayEvent();
        } else if ("getQrCodeData".equals(mFlag)) {
            doQrCodeDataEvent(context);
        } else if (!"thirdApplicationScanUserXaid".equals(mFlag) && !"thirdApplicationScanUserOwner".equals(mFlag)) {
            toQrcodeAty(context);
            openIdCallBackResultToApp(openId);
        } else {
            // Uses mContext rather than the context argument, so the last stored context must be
            // an Activity.
            doThirdApplicationScanEvent((Activity) mContext, AppConfig2.userInfo.getEncryptedStr(), false, true);
        }
    }

    /**
     * 获取二维码数据的第一步操作
     */
    final void doQrCodeDataEvent(Context context) {
        // bizType 2001 is the QR-code apply. The bsn and random number from its response are kept
        // in fields, and the returned ctid is handed straight to createXaidQrcode.
        basicUniteApply(context, "2001", false, false, new BasicUniteApplyCallBack() {
            @Override
            public void onBasicUniteApplySuccess(BrideRaReceiveBasicUniteApplyEntity entity) {
                mBsn = entity.getBsn();
                mRandomNum = entity.getRandomNum();

                String ctid = entity.getCtid();

                createXaidQrcode(context, ctid);
            }

            @Override
            public void onBasicUniteApplyFail(String msg, String errCode) {
                // 1301 becomes the frozen code 8002 for the QR callback. Other failures only
                // toast, and nothing is reported to the caller.
                if ("1301".equals(errCode)) {
                    ToastUtils.showText("数字身份已冻结，请解冻后重试");
                    if (mBrideRaQrcodeCallBack != null) {
                        mBrideRaQrcodeCallBack.qrcodeOnCallBackFail("8002", "数字身份已冻结，请解冻后重试");
                    }
                } else if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showText(msg);
                } else {
                    ToastUtils.showText("服务器接口异常");
                }
            }
        });
    }

    /**
     * Gets request code data from the CTID SDK with mRandomNum and the cached app and org ids,
     * then posts it with the bsn and device details to qrcodeGenerateV1. The context must be an
     * Activity for the SDK service.
     */
    private void createXaidQrcode(Context context, String ctid) {
        CtidAuthService ictsdkAuthService = new CtidAuthService((Activity) context);
        String ctidAppId = XaidApplication.ctidAppId;
        String ctidOrgId = XaidApplication.ctidOrgId;
        // The request code data is built from the ctid returned by the unite apply and the ids
        // cached by getCtidInfoAndAuthorityQuery.
        IctidAuthService.ReqCodeData reqCodeData = new IctidAuthService.ReqCodeData(ctid, ctidOrgId, ctidAppId);
        Result reqQRCodeData = ictsdkAuthService.getReqQRCodeData(mRandomNum, reqCodeData);

        int code = reqQRCodeData.code;
        String msg = reqQRCodeData.msg;
        String checkData = (String) reqQRCodeData.value;
        // A non-zero SDK code only toasts, using the SDK message or the control-error text; the QR
        // callback is not called.
        if (code == 0) {
            //去服务器获取二维码数值
            try {
                JSONObject jsonObject = new JSONObject();

                String requestUrlQrcode = ApiEndpoints.qrcodeGenerateV1;

                jsonObject.put("openId", AppConfig2.userInfo.getOpenId());
                jsonObject.put("bsn", mBsn);
                jsonObject.put("checkData", checkData);
                jsonObject.put("deviceId", DeviceUtils.getDeviceId(context));
                jsonObject.put("deviceName", DeviceUtils.getDeviceName());
                // Carrier type 1 is sent in every request body in this class that carries a
                // carrierTypeId.
                jsonObject.put("carrierTypeId", 1);

                boolean isShowLoading = false, isDismissLoading = true;

                SignVerifier.getInstance().requestSignAndDismiss(context, isShowLoading, isDismissLoading, requestUrlQrcode, jsonObject, null, new SignVerifier.ObjectCallback() {
                    @Override
                    public void onSuccess(JSONObject response, JSONObject encryptedResponse) {
                        // The width arrives as text and is parsed as an int in createQrCode.
                        // imgStream is read from the decrypted second response object, not from
                        // the plain one.
                        String width = response.optString("width");
                        response.optString("roundId");
                        String imgStream = encryptedResponse.optString("imgStream");//二维码原始值
                        //调用生成二维码的方法
                        createQrCode(context, imgStream, width);
                    }

                    @Override
                    public void onError(String resultCode, String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.showText(msg);
                        } else {
                            ToastUtils.showText("服务器接口异常");
                        }

                        if (mBrideRaQrcodeCallBack != null) {
                            mBrideRaQrcodeCallBack.qrcodeOnCallBackFail(resultCode, msg);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Only a toast; the QR callback receives nothing on an SDK failure here.
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showText(msg);
            } else {
                ToastUtils.showText("认证控件接口异常");
            }
        }
    }

    /**
     * 生成二维码
     *
     * @param outString
     * @param width
     */
    private void createQrCode(Context context, final String outString, final String width) {
        // Builds the QR bitmap on the app executor, with 420 and the parsed width passed to the
        // SDK. The bitmap goes Base64-encoded to mBrideRaQrcodeCallBack.
        AppConfig.INSTANCE.getExecutor().submit(new Callable<Result<Bitmap>>() {
            @Override
            public Result<Bitmap> call() throws Exception {
                // width is parsed with Integer.parseInt. An empty or non-numeric width throws
                // inside the task, which ends in onError, and onError reports the failure to the
                // QR callback.
                return new CtidAuthService((Activity) context).createQRCodeImage(outString,
                        420.0F, Integer.parseInt(width));
            }
        }, new AsyncCallback<Result<Bitmap>>() {
            @Override
            public void onSuccess(Result<Bitmap> result) {
                int errcode = result.code;
                String msg = result.msg;
                // Code 0 means the bitmap is in value. Any other code only toasts and reports
                // nothing to the caller.
                if (errcode == 0) {
                    Bitmap dataQrcodeValue = result.value;
                    // Encodes the bitmap so the caller receives a string rather than a Bitmap.
                    String imgStr = BitmapUtils.toBase64(dataQrcodeValue);

                    if (mBrideRaQrcodeCallBack != null) {
                        mBrideRaQrcodeCallBack.qrcodeOnCallBackSuccess(imgStr);
                    }
                } else {
                    // Toasts the SDK message or the control-error text; no callback here, unlike
                    // onError below, which reports -1.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showText(msg);
                    } else {
                        ToastUtils.showText("认证控件接口异常");
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                ToastUtils.showText("认证控件接口异常");
                if (mBrideRaQrcodeCallBack != null) {
                    mBrideRaQrcodeCallBack.qrcodeOnCallBackFail("-1", "认证控件接口异常");
                }
            }
        });
    }

    /**
     * 根据openId状态决定展示二维码、申领或其他流程
     *
     * @param context
     */
    private void doCheckOpenIdStatus(final BrideRaReceiveUserInfoEntity entity, final Context context) {
        // Routes the show-QR flow. In other-person mode it checks the other person's openId and
        // status pair; for example, ("0", anything) or ("1","0") opens the claim page with isFrom
        // receiveEvent. In own mode an empty openId falls back to the device's bid list, and
        // ("1","0") refreshes through quickQueryBrideRaGet.
        if (AppConfig2.verifyEnabled) {
            if (!TextUtils.isEmpty(entity.getOtherPersonOpenId())) {
                //查询openId状态
                checkOpenIDStatus(context, false, false, new BidStatusCallBack() {
                    @Override
                    public void onBidStatusSuccess() {
                        // Reads the OtherPerson fields, which handlerGetBidStatusResultSuccess
                        // writes while verifyEnabled is true.
                        String szsfBidStatus = AppConfig2.userInfo.getOtherPersonSzsfBidStatus();
                        String szsfStatus = AppConfig2.userInfo.getOtherPersonSzsfStatus();

                        if ("1".equals(szsfBidStatus) && "1".equals(szsfStatus)) {
                            //跳转数字身份展示界面
                            toQrcodeAty(context);
                        } else if ("0".equals(szsfBidStatus)) {
                            //跳转数字身份申领界面
                            toReceiveAty(context, "receiveEvent");
                        } else if ("2".equals(szsfBidStatus) && "1".equals(szsfStatus)) {
                            //跳转数字身份展示界面
                            toQrcodeAty(context);
                        } else if ("1".equals(szsfBidStatus) && "-1".equals(szsfStatus)) {
                            //xid已解绑
                            handlerXidUnbindStatus((Activity) context, entity);
                        } else if ("1".equals(szsfBidStatus) && "0".equals(szsfStatus)) {
                            //跳转数字身份申领界面
                            toReceiveAty(context, "receiveEvent");
                        } else if ("2".equals(szsfBidStatus) && "0".equals(szsfStatus)) {
                            SignVerifier.getInstance().dismissLoading();
                            ToastUtils.showText("数字身份已冻结，请前往原设备进行解冻");
                        }
                    }

                    @Override
                    public void onBidStatusFail(String showMsgCode, String resultCode) {
                        // 1030, 1032 and 1042 send the user to the claim page. Other failures stop
                        // after the toast from handlerGetBidStatusResultError.
                        if ("1030".equals(resultCode)
                                || "1032".equals(resultCode)
                                || "1042".equals(resultCode)) {
                            toReceiveAty(context, "receiveEvent");
                        }
                    }
                });
            } else {
                toReceiveAty(context, "receiveEvent");
            }
        } else {
            if (!TextUtils.isEmpty(entity.getOpenId())) {
                //查询openId状态
                checkOpenIDStatus(context, false, false, new BidStatusCallBack() {
                    @Override
                    public void onBidStatusSuccess() {
                        String szsfBidStatus = AppConfig2.userInfo.getSzsfBidStatus();
                        String szsfStatus = AppConfig2.userInfo.getSzsfStatus();
                        // The level read here is used only by the frozen branch at the end of this
                        // chain.
                        int szsfLevel = AppConfig2.userInfo.getSzsfLevel();

                        if ("1".equals(szsfBidStatus) && "1".equals(szsfStatus)) {
                            //跳转数字身份展示界面
                            toQrcodeAty(context);
                        } else if ("0".equals(szsfBidStatus)) {
                            //跳转快捷展示二维码页面
                            toQuickShowQrcodeMsgCodeAty(context);
                        } else if ("2".equals(szsfBidStatus) && "1".equals(szsfStatus)) {
                            //跳转数字身份展示界面
                            toQrcodeAty(context);
                        } else if ("1".equals(szsfBidStatus) && "-1".equals(szsfStatus)) {
                            //xid已解绑
                            handlerXidUnbindStatus((Activity) context, entity);
                        } else if ("1".equals(szsfBidStatus) && "0".equals(szsfStatus)) {
                            // Refreshes with an empty face image. bizType follows the stored
                            // level, so level 2 gives 6001 and other levels give 4001.
                            quickQueryBrideRaGet(context, false, false, entity.getOpenId(), "");
                        } else if ("2".equals(szsfBidStatus) && "0".equals(szsfStatus)) {
                            // Levels 1 and 2 may unfreeze on this device through a dialog. Any
                            // other level, such as 3, only gets the go-to-original-device toast.
                            if (szsfLevel == 1 || szsfLevel == 2) {
                                handlerChangeDeviceAndFrozenStatus(context, true, entity.getOpenId());
                            } else {
                                ToastUtils.showText("数字身份已冻结，请前往原设备进行解冻");
                            }
                        }
                    }

                    @Override
                    public void onBidStatusFail(String showMsgCode, String resultCode) {
                        // The same three codes as the other-person branch lead, in own mode, to
                        // the quick claim page instead of the claim page.
                        if ("1030".equals(resultCode)
                                || "1032".equals(resultCode)
                                || "1042".equals(resultCode)) {
                            toQuickShowQrcodeMsgCodeAty(context);
                        }
                    }
                });
            } else {
                // No openId yet, so the device's bid list decides between claiming, face capture
                // and the chooser.
                basicDeviceBidList(context);
            }
        }
    }

    /**
     * Confirming starts liveness type 33, whose process is "unfreeze" and whose result goes to
     * quickQueryBrideRaGet with the captured face. The context must be an Activity for the dialog.
     */
    public void handlerChangeDeviceAndFrozenStatus(final Context context, final boolean isConfirm, final String openId) {
        SignVerifier.getInstance().dismissLoading();
        AlertDialogs.createPopupDialog((Activity) context, "当前身份已冻结！是否解冻？", true, "解冻", "不解冻", true,
                new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        // With isConfirm false the dialog still shows, but neither button does
                        // anything.
                        if (isConfirm) {
                            startLiveness((Activity) context, 33, openId);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 跳转数字身份申领界面
     */
    public void toReceiveAty(final Context context, String isFrom) {
        // isFrom tells BrideRaReceiveActivity why it was opened. This class passes receiveEvent
        // here and levelUpdateEvent from jumpUpdateSzsfLevel.
        SignVerifier.getInstance().dismissLoading();

        Intent intent = new Intent(context, BrideRaReceiveActivity.class);
        intent.putExtra("isFrom", isFrom);
        context.startActivity(intent);
    }

    /**
     * 跳转到快捷展示二维码流程
     */
    private void toQuickShowQrcodeMsgCodeAty(final Context context) {
        SignVerifier.getInstance().dismissLoading();

        // Dismisses loading first, then opens the quick claim page with no extras.
        context.startActivity(new Intent(context, BrideRaQuickShowQrcodeMsgCodeActivity.class));
    }

    /**
     * xid重新绑定状态
     */
    public void handlerXidUnbindStatus(Activity activity, BrideRaReceiveUserInfoEntity entity) {
        // On confirm, liveness type 36 ("bind") runs for the other person's openId in other-person
        // mode and for the own one otherwise. Cancel does nothing.
        SignVerifier.getInstance().dismissLoading();
        AlertDialogs.showTwoButtonDialog(activity, "当前应用为解绑状态，是否重", "新绑定", "确定", true, new AlertDialogs.ConfirmCancelListener() {
            @Override
            public void onConfirm() {
                // verifyEnabled is read when the button is pressed, not when the dialog is shown.
                String openId = AppConfig2.verifyEnabled ? entity.getOtherPersonOpenId() : entity.getOpenId();
                startLiveness(activity, 36, openId);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 跳转数字身份展示界面
     */
    public void toQrcodeAty(final Context context) {
        // Opens the main activity on position 1. Own flows then call finishMatchingActivities on
        // the activity stack; other-person flows finish only the given context, which must then be
        // an Activity.
        SignVerifier.getInstance().dismissLoading();
        Intent intent = new Intent(context, BrideRaMainActivity.class);
        intent.putExtra("position", 1);
        context.startActivity(intent);

        // The own/other split decides how much of the back stack is closed after the QR page
        // opens.
        if (!AppConfig2.verifyEnabled) {
            ActivityStack.getInstance().finishMatchingActivities();
        } else {
            ((Activity) context).finish();
        }
    }

    /**
     * 实人认证
     */
    final void toBASFaceAty(Context context) {
        // The stored orderId is passed only in the verifyByXID flow, otherwise an empty string.
        // Success and failure go straight to mBrideRaVerifyCallBack.
        String orderId = "verifyByXID".equals(mFlag) ? AppConfig2.userInfo.getOrderId() : "";
        // The context is cast to Activity. Type 39 and the trailing flags are passed through
        // unchanged.
        app.identity.auth.FaceVerifier.getInstance().startProcess((Activity) context, 39, new app.identity.auth.FaceVerifier.FaceVerifyCallback() {
            @Override
            public void onSuccess() {
                if (mBrideRaVerifyCallBack != null) {
                    mBrideRaVerifyCallBack.verifyOnCallBackSuccess();
                }
            }

            @Override
            public void onFailure(String resultCode, String msg) {
                if (mBrideRaVerifyCallBack != null) {
                    mBrideRaVerifyCallBack.verifyOnCallBackFail(resultCode, msg);
                }
            }
        }, false, "", orderId, true, true);
    }

    /**
     * 启动华为扫码页面
     */
    final void startHwScanAty(Activity activity, HwScanCallBack mHwScanCallback) {
        // Stored in the static field before the activity starts, so the scan screen's result can
        // reach it.
        BrideRaReceiveHelper.mHwScanCallback = mHwScanCallback;
        // The result returns to the given activity's onActivityResult with request code 1001.
        activity.startActivityForResult(new Intent(activity, XaidHwScanActivity.class), 1001);
    }

    /**
     * 按类型发起活体检测
     *
     * @param activity
     */
    public void startLiveness(final Activity activity, final int type, final String openId) {
        // Maps type to the process name for queryFaceConfig: 24 in the show-QR flow gives
        // third-deviceid-bid, 33 unfreeze, 36 bind, and anything else null. Type 24 in quick login
        // and type 50 skip the config query: they capture a face, compress it themselves and
        // return early.
        try {
            JSONObject jsonObject = new JSONObject();
            String processEn;
            // Skin-colour display is left on only for types 33 and 36. Types 24 and unknown types
            // set it false, and 50 returns before it is used.
            boolean isShowSkinColor = true;

            // Type 24 comes from handlerBasicDeviceBidListResultSuccess when the device has
            // exactly one claimed identity.
            if (24 == type) {
                //第三方申领
                if ("showXIDWithPattern".equals(mFlag)) {
                    processEn = "third-deviceid-bid";
                } else {
                    if ("quickLogin".equals(mFlag)) {
                        //快捷登录
                        // This callback takes the face capture result and turns the image file into mBitmapToBase64 for
                        // the QR code step.
                        FaceVerifier.getInstance().startMeldavikFace(activity, AppConfig2.resultCode, new MeldavikHelper.IBASFaceCallback() {
                            @Override
                            public void onBASFaceCallbackFail(Activity activity, String code, String msg) {
                                SignVerifier.getInstance().dismissLoading();
                                ToastUtils.showText(msg);
                            }

                            @Override
                            public void onBASFaceCallbackSuccess(Activity faceActivity, String imagePath) {
                                SignVerifier.getInstance().dismissLoading();
                                ImageCompressor2.with(activity).load(imagePath).setQuality(100).filter(new CompressPredicate() {
                                    @Override
                                    public boolean accept(String path) {
                                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                                    }
                                }).setListener(new CompressListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                        // The compressed file is decoded and compressed again at
                                        // quality 80 before encoding. The Base64 result is the
                                        // face that handlerQuickShowQrcode sends to the openId
                                        // lookup.
                                        mBitmapToBase64 = BitmapUtils.toBase64(BitmapCompressor.compress(bitmap, 80, true));
                                        mIsBASFaceCallbackSuccess = true;
                                        // The face flag is set true just before, so the openId
                                        // success handler records startTime for own flows.
                                        handlerQuickShowQrcode(activity, true);
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                    }
                                }).launch();
                            }
                        }, false);
                        // Returns before queryFaceConfig, so quick login never reaches the shared
                        // result handler below.
                        return;
                    }
                    // Type 24 in any flow other than show-QR or quick login gets a null process.
                    processEn = null;
                }
                // Both remaining type-24 cases reach this line and disable skin-colour display.
                isShowSkinColor = false;
            } else if (33 == type) {
                //解冻
                processEn = "unfreeze";
            } else if (50 == type) {
                //实人认证
                // Same flow as $34, but the compressed image goes to doPcRealPerson instead of the QR code step.
                FaceVerifier.getInstance().startMeldavikFace(activity, AppConfig2.resultCode, new MeldavikHelper.IBASFaceCallback() {
                    @Override
                    public void onBASFaceCallbackFail(Activity activity, String code, String msg) {
                        SignVerifier.getInstance().dismissLoading();
                        ToastUtils.showText(msg);
                    }

                    @Override
                    public void onBASFaceCallbackSuccess(Activity faceActivity, String imagePath) {
                        SignVerifier.getInstance().dismissLoading();
                        ImageCompressor2.with(activity).load(imagePath).setQuality(100).filter(new CompressPredicate() {
                            @Override
                            public boolean accept(String path) {
                                return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                            }
                        }).setListener(new CompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                mBitmapToBase64 = BitmapUtils.toBase64(BitmapCompressor.compress(bitmap, 80, true));
                                // doPcRealPerson sends this face with the serial number stored by
                                // pcCheckQrcodeSuccess.
                                doPcRealPerson(activity, true);
                            }

                            /**
                             * Compression errors are reported as a failed real-person check.
                             */
                            @Override
                            public void onError(Throwable throwable) {
                                ToastUtils.showText("实人认证失败");
                                if (mThirdApplicationScanCallBack != null) {
                                    mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(1, "-1", "实人认证失败");
                                }
                            }
                        }).launch();
                    }
                }, false);
                // Returns before queryFaceConfig; the real-person result is handled entirely in
                // the listener above.
                return;
            } else if (36 == type) {
                //重新绑定
                processEn = "bind";
            } else {
                // Unknown types send no process and disable skin colour. Their result only stores
                // the face flag and photo.
                processEn = null;
                isShowSkinColor = false;
            }

            // In org.json, putting a null value removes the key, so types without a process send
            // an empty object.
            jsonObject.put("processEn", processEn);
            FaceVerifier.getInstance().queryFaceConfig(activity, jsonObject, new FaceResultCallback() {
                @Override
                public void onResult(boolean isSuccess, String photo, boolean isBasFaceCallbackSuccess, String verifyType, String faceImgLen) {
                    //获取人脸图片
                    mIsBASFaceCallbackSuccess = isBasFaceCallbackSuccess;
                    // The face flag is stored before isSuccess is checked, so a failed capture
                    // also overwrites it.
                    if (isSuccess) {
                        mBitmapToBase64 = photo;

                        // Type 24 continues to handlerQuickShowQrcode; 33 and 36 go to
                        // quickQueryBrideRaGet with the captured face. Other types stop after
                        // storing the photo.
                        if (24 == type) {
                            //第三方申领
                            handlerQuickShowQrcode(activity, isBasFaceCallbackSuccess);
                        } else if (33 == type || 36 == type) {
                            //解冻、重新绑定
                            quickQueryBrideRaGet(activity, isBasFaceCallbackSuccess, false, openId, mBitmapToBase64);
                        }
                    } else {
                        // A failed capture only dismisses loading; no caller callback runs.
                        SignVerifier.getInstance().dismissLoading();
                    }
                }
            }, isShowSkinColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * xid过期刷新liveness
     *
     * @param activity
     */
    public void updateXidStartLiveness(final Activity activity, final int type, String openId) {
        // Sets the face screen's prompt texts first, then captures a face with process "update"
        // and skin colour shown.
        FaceVerifier.getInstance().setFlow(true, "更新雄安数字身份操作前", "需要本人进行身份验证");
        try {
            JSONObject jsonObject = new JSONObject();
            // The process "update" is fixed for this path, unlike startLiveness, which chooses it
            // from the type.
            jsonObject.put("processEn", "update");
            FaceVerifier.getInstance().queryFaceConfig(activity, jsonObject, new FaceResultCallback() {
                @Override
                public void onResult(boolean isSuccess, String photo, boolean isBasFaceCallbackSuccess, String verifyType, String faceImgLen) {
                    //获取人脸图片
                    if (isSuccess) {
                        mBitmapToBase64 = photo;
                        // Only type 1 with mEventType xidOutDate continues, which is what
                        // showXidRefreshWindow sets.
                        if (type == 1) {
                            if ("xidOutDate".equals(mEventType)) {
                                //xid过期
                                doXidRefresh(activity, isBasFaceCallbackSuccess);
                            }
                        }
                    } else {
                        SignVerifier.getInstance().dismissLoading();
                    }
                }
            }, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * xid过期，弹出刷新流程
     */
    private void showXidRefreshWindow(Context context) {
        // Reached when a unite apply returns 1043. The context must be an Activity, since it is
        // cast for the face flow.
        mEventType = "xidOutDate";
        updateXidStartLiveness((Activity) context, 1, "");
    }

    private void doXidRefresh(final Context context, boolean isShowLoading) {
        // Replaces the flag of the flow that hit 1043. getICTISDKAuthServiceData needs it to pick
        // enrollment data and to continue to doUpdate.
        mFlag = "xidOutDate";
        // Level 2 uses bizType 7004 and any other level 4002. The face-success flag is passed as
        // isShowLoading.
        basicUniteApply(context, AppConfig2.userInfo.getSzsfLevel() == 2 ? "7004" : "4002", isShowLoading, false,
                new BasicUniteApplyCallBack() {
                    @Override
                    public void onBasicUniteApplySuccess(BrideRaReceiveBasicUniteApplyEntity entity) {
                        // Failures of this apply end silently apart from the toasts given in
                        // basicUniteApply's error handling.
                        getICTISDKAuthServiceData((Activity) context, entity);
                    }

                    @Override
                    public void onBasicUniteApplyFail(String msg, String errCode) {

                    }
                });
    }

    /**
     * Builds ID-card data from this apply's ctid and random number. The xidOutDate flag selects
     * enrollment data instead of auth data, and only that case goes on to doUpdate.
     */
    private void getICTISDKAuthServiceData(Activity activity, BrideRaReceiveBasicUniteApplyEntity entity) {
        CtidAuthService ictsdkAuthService = new CtidAuthService(activity);
        String ctid = entity.getCtid();
        String randomNum = entity.getRandomNum();
        String bsn = entity.getBsn();
        String ctidAppId = XaidApplication.ctidAppId;
        String ctidOrgId = XaidApplication.ctidOrgId;
        IctidAuthService.IdCardData idCardData = new IctidAuthService.IdCardData(ctid, ctidOrgId, ctidAppId, 0);
        Result idCardDataResult;
        // mFlag is read now, after the asynchronous apply, so a flow that set another flag in
        // between would get auth data instead.
        if ("xidOutDate".equals(mFlag)) {
            idCardDataResult = ictsdkAuthService.getEnrollmentIDCardData(randomNum, idCardData);
        } else {
            idCardDataResult = ictsdkAuthService.getAuthIDCardData(randomNum, idCardData);
        }
        int code = idCardDataResult.code;
        String msg = idCardDataResult.msg;
        String authData = (String) idCardDataResult.value;
        // On code 0 with a different flag, nothing further happens here.
        if (code == 0) {
            if ("xidOutDate".equals(mFlag)) {
                doUpdate(activity, bsn, authData, mBitmapToBase64);
            }
        } else if (TextUtils.isEmpty(msg)) {
            ToastUtils.showText("认证控件接口异常");
        } else {
            ToastUtils.showText(msg);
        }
    }

    /**
     * 更新数字身份
     */
    private void doUpdate(final Activity activity, String bsn, String idcardAuthData, String userFaceImg) {
        try {
            JSONObject jsonObject = new JSONObject();
            String requestUrl;
            // Other-person mode posts to basic/other/update with both openIds. Own mode posts to
            // basicUpdate with the own openId.
            if (AppConfig2.verifyEnabled) {
                requestUrl = PathConfig.tempPath + "api/basic/other/update";
                jsonObject.put("openIdMain", AppConfig2.userInfo.getOpenId());
                jsonObject.put("openIdRel", AppConfig2.userInfo.getOtherPersonOpenId());
            } else {
                requestUrl = ApiEndpoints.basicUpdate;
                jsonObject.put("openId", AppConfig2.userInfo.getOpenId());
            }
            // Device id, name, carrier type 1 and the bsn from the apply tie the update to this
            // device's claim.
            jsonObject.put("deviceId", DeviceUtils.getDeviceId(activity));
            jsonObject.put("bsn", bsn);
            jsonObject.put("deviceName", DeviceUtils.getDeviceName());
            jsonObject.put("carrierTypeId", 1);
            jsonObject.put("idcardAuthData", idcardAuthData);
            JSONObject faceJsonObject = new JSONObject();
            // The face travels in its own object in the encrypted slot, apart from the main body.
            faceJsonObject.put("userFaceImg", userFaceImg);
            // Loading is not shown for this request but is dismissed when it ends.
            SignVerifier.getInstance().requestSignAndDismiss(activity, false, true, requestUrl, jsonObject, faceJsonObject, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject response, JSONObject response2) {
                    String szsfId = response.optString("szsfId");
                    String openId = response.optString("openId");
                    BrideRaReceiveResultEntity entity = new BrideRaReceiveResultEntity();
                    entity.setSzsfId(szsfId);
                    entity.setOpenId(openId);
                    if (AppConfig2.verifyEnabled) {
                        entity.setBindingStatus(response.optInt("bindingStatus"));
                    }
                    doUpdateResultSuccess(activity, entity);
                }

                @Override
                public void onError(String resultCode, String msg) {
                    doUpdateResultError(activity, msg, resultCode);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void doUpdateResultError(Activity activity, String msg, String errCode) {
        // 1025 re-queries through quickQueryBrideRaGet for the acting openId. 1301 marks the own
        // identity frozen ("2") and, in own mode, opens the QR page. Anything else toasts.
        if ("1025".equals(errCode)) {
            if (AppConfig2.verifyEnabled) {
                quickQueryBrideRaGet(activity, true, false, AppConfig2.userInfo.getOtherPersonOpenId(), "");
            } else {
                quickQueryBrideRaGet(activity, true, false, AppConfig2.userInfo.getOpenId(), "");
            }
        } else if ("1301".equals(errCode)) {
            // Only the own bind status is set to "2", even in other-person mode.
            AppConfig2.userInfo.setSzsfBidStatus("2");
            String userName = AppConfig2.userInfo.getUserName();
            if (userName != null && userName.length() > 0) {
                String enUserName = "**" + userName.charAt(userName.length() - 1);
                AppConfig2.userInfo.setEnUserName(enUserName);
            } else {
                AppConfig2.userInfo.setUserName("");
                AppConfig2.userInfo.setEnUserName("");
            }
            // In other-person mode the frozen result only updates the fields and opens no page.
            if (!AppConfig2.verifyEnabled) {
                toQrcodeAty(activity);
            }
        } else if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    /**
     * Writes the new openId and active status into the other-person or own fields, then opens the
     * QR page and reports the openId.
     */
    private void doUpdateResultSuccess(Activity activity, BrideRaReceiveResultEntity entity) {
        String openId = entity.getOpenId();
        // In other-person mode the new openId is stored only as the other person's.
        if (AppConfig2.verifyEnabled) {
            AppConfig2.userInfo.setOtherPersonOpenId(openId);
            AppConfig2.userInfo.setOtherPersonSzsfBidStatus("1");
            AppConfig2.userInfo.setOtherPersonSzsfStatus("1");
            BrideRaReceiveUserInfoEntity userInfo = AppConfig2.userInfo;
            userInfo.setOtherPersonCertNo(userInfo.getOtherPersonCertNo());
            String otherPersonUserName = AppConfig2.userInfo.getOtherPersonUserName();
            if (otherPersonUserName != null && otherPersonUserName.length() > 0) {
                String enUserName = "**" + otherPersonUserName.charAt(otherPersonUserName.length() - 1);
                AppConfig2.userInfo.setOtherPersonEnUserName(enUserName);
            } else {
                AppConfig2.userInfo.setOtherPersonUserName("");
            }
        } else {
            AppConfig2.userInfo.setOpenId(openId);
            AppConfig2.userInfo.setSzsfBidStatus("1");
            AppConfig2.userInfo.setSzsfStatus("1");
            String userName = AppConfig2.userInfo.getUserName();
            if (userName != null && userName.length() > 0) {
                String enUserName = "**" + userName.charAt(userName.length() - 1);
                AppConfig2.userInfo.setEnUserName(enUserName);
            } else {
                AppConfig2.userInfo.setUserName("");
                AppConfig2.userInfo.setEnUserName("");
            }
        }
        // toQrcodeAty finishes the matching activities or the given activity.
        // openIdCallBackResultToApp then drops the report in other-person mode.
        toQrcodeAty(activity);
        openIdCallBackResultToApp(openId);
    }

    /**
     * 跳转web页面
     *
     * @param context
     * @param title
     * @param flag
     */
    private void thirdJumpToh5(Context context, String title, String flag) {
        //存入到sp中
        if (AppConfig2.userInfo != null) {
            // Stores the current openId, or an empty string when userInfo is null, under the same
            // preference key that updateBrideRaOpenId and applyOrShowQrcodeNative write.
            PreferenceHelper.getInstance().put("openId", AppConfig2.userInfo.getOpenId());
        } else {
            PreferenceHelper.getInstance().put("openId", "");
        }
        LogUtils2.log("getDataByAuth1111==");
        // Every H5 flow opens the same web activity. Only the title and the flag extra differ
        // between calls.
        Intent intent = new Intent(context, BrideRaWebviewActivity.class);
        //是否显示顶部
        intent.putExtra("isShowTopBar", false);
        intent.putExtra("webviewTitle", title);
        // All flows load uniAppH5Index; webviewThirdFlag, for example "verifyByXID", names the
        // flow for the page.
        intent.putExtra("webviewUrl", ApiEndpoints.uniAppH5Index);
        // The flag values used in this class are doQuickLogin, showXIDWithPattern, verifyByXID,
        // getDataByAuth, getQrCodeData, openBrideRaScanPreview, obtainQrCodeScanningInformation
        // and getDataByFace.
        intent.putExtra("webviewThirdFlag", flag);
        //是否显示进度条
        intent.putExtra("isShowLoadingProgress", false);
        intent.putExtra("isShowTitle", false);
        context.startActivity(intent);

        LogUtils2.log("getDataByAuth2222==");
    }

    /**
     * 设置跳转web页面的动态快捷方式
     *
     * @param context
     */
    private void thirdJumpToh5ForShortCut(Context context, String title, String flag) {
        // Builds the same web-page intent as thirdJumpToh5, plus ACTION_VIEW and the launcher
        // category that a shortcut intent needs.
        Intent intent = new Intent(context, BrideRaWebviewActivity.class);
        //是否显示顶部
        intent.putExtra("isShowTopBar", false);
        intent.putExtra("webviewTitle", title);
        intent.putExtra("webviewUrl", ApiEndpoints.uniAppH5Index);
        intent.putExtra("webviewThirdFlag", flag);
        //是否显示进度条
        intent.putExtra("isShowLoadingProgress", false);
        intent.putExtra("isShowTitle", false);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        //设置快捷方式的名称，图标和对应的意图
        List<ShortcutInfo> list1 = new ArrayList<>();
        // Id "id0" matches the pinned shortcut and the id that updItem and remove compute for
        // index 0.
        ShortcutInfo shortcutInfo1 = new ShortcutInfo.Builder(context, "id0")
                .setShortLabel(titles[0])
                .setLongLabel(titles[0])
                .setIcon(Icon.createWithResource(context, icons[0]))
                .setIntent(intent)
                .build();
        list1.add(shortcutInfo1);
        // Replaces the whole dynamic list with this one entry. sm must already be set by
        // setShortCuts, and the call needs API 25.
        sm.setDynamicShortcuts(list1);
    }

    /**
     * 新建跳转web页面的桌面图标
     *
     * @param context
     * @param title
     * @param flag
     * @param onTaskExecuted
     */
    private void thirdJumpToh5ForAddShortCut(Context context, String title, String flag, ActivityTask onTaskExecuted) {

        // From API 26 (O) the launcher is asked to pin "id0" when pinning is supported, with a
        // broadcast PendingIntent as the result callback. Below API 26 the legacy INSTALL_SHORTCUT
        // broadcast is sent with duplicate set to false.
        ShortcutInfo info = null;
        //android o以上请求固定快捷方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Looks up the service itself rather than using sm.
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            // When pinning is unsupported nothing is requested, but onTaskExecuted below still
            // runs.
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                Intent intent = new Intent(context, BrideRaWebviewActivity.class);
                intent.putExtra("isShowTopBar", false);
                intent.putExtra("webviewTitle", title);
                intent.putExtra("webviewUrl", ApiEndpoints.uniAppH5Index);
                intent.putExtra("webviewThirdFlag", flag);
                intent.putExtra("isShowLoadingProgress", false);
                intent.putExtra("isShowTitle", false);
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                //设置添加快捷方式的名称，图标和对应的意图
                info = new ShortcutInfo.Builder(context, "id0")
                        .setIcon(Icon.createWithResource(context, icons[0]))
                        .setShortLabel(titles[0])
                        .setIntent(intent)
                        .build();

                // The result intent is wrapped in the PendingIntent whose IntentSender
                // requestPinShortcut uses to signal that the pin was added.
                Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(info);
                PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // The request only asks the launcher; the user may still decline.
                shortcutManager.requestPinShortcut(info, successCallback.getIntentSender());
            }
        } else {
            // The legacy broadcast carries the name, icon resource and launch intent as extras.
            Intent shortCut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

            //快捷方式名称
            shortCut.putExtra("duplicate", false);//不允许重复创建
            shortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, titles[0]);
            shortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, icons[0]));

            Intent intent = new Intent();
            intent.setClass(context, BrideRaWebviewActivity.class);
            intent.putExtra("isShowTopBar", false);
            intent.putExtra("webviewTitle", title);
            intent.putExtra("webviewUrl", ApiEndpoints.uniAppH5Index);
            intent.putExtra("webviewThirdFlag", flag);
            intent.putExtra("isShowLoadingProgress", false);
            intent.putExtra("isShowTitle", false);
            // The legacy launch intent uses ACTION_CREATE_SHORTCUT, unlike the ACTION_VIEW intents
            // of the newer paths.
            intent.setAction(Intent.ACTION_CREATE_SHORTCUT);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            // Sent to launchers that handle this action; nothing here waits for a response.
            context.sendBroadcast(shortCut);
        }

        //添加快捷方式后执行
        if (onTaskExecuted != null) {
            // Runs right after the request is issued, not after the user accepts the icon.
            onTaskExecuted.execute();
        }
    }

    /**
     * 跳转身份等级更新
     *
     * @param context
     */
    public void jumpUpdateSzsfLevel(Context context) {
        // Opens the claim activity with isFrom "levelUpdateEvent" and no other state change.
        Intent intent = new Intent(context, BrideRaReceiveActivity.class);
        intent.putExtra("isFrom", "levelUpdateEvent");
        context.startActivity(intent);
    }

    /**
     * 更新openId
     *
     * @param openId
     */
    public boolean updateBrideRaOpenId(String openId) {
        //存入到sp中
        PreferenceHelper.getInstance().put("openId", openId);
        // Returns true in every case. Only the preference changes; AppConfig2.userInfo keeps its
        // openId.
        return true;
    }

    /**
     * 数字身份联合申请
     *
     * @param context
     * @param bizType
     * @param isShowLoading
     * @param isDismissLoading
     * @param basicUniteApplyCallBack
     */
    public void basicUniteApply(final Context context, final String bizType, final boolean isShowLoading, final boolean isDismissLoading, final BasicUniteApplyCallBack basicUniteApplyCallBack) {
        // Gets apply data from the CTID SDK, then posts bizType, that data, the acting openId and
        // the device id to basic/uniteapply. The bsn, randomNum, szsfId and ctid come back in an
        // entity. The context must be an Activity for the SDK.
        String openId;

        // In other-person mode the apply runs for the other person's openId.
        if (AppConfig2.verifyEnabled) {
            openId = AppConfig2.userInfo.getOtherPersonOpenId();
        } else {
            openId = AppConfig2.userInfo.getOpenId();
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bizType", bizType);

            String ctidAppId = XaidApplication.ctidAppId;
            String ctidOrgId = XaidApplication.ctidOrgId;

            // Apply data is built from the cached ids, so getCtidInfoAndAuthorityQuery must have
            // succeeded before this runs.
            IctidAuthService.ApplyData applyData = new IctidAuthService.ApplyData(0, ctidOrgId, ctidAppId);
            CtidAuthService ictsdkAuthService = new CtidAuthService((Activity) context);
            Result applyDataResult = ictsdkAuthService.getApplyData(applyData);
            int twoCode = applyDataResult.code;
            String twoMsg = applyDataResult.msg;
            String twoCheckData = (String) applyDataResult.value;
            // A non-zero SDK code only toasts; neither callback method runs and no request is
            // sent.
            if (twoCode == 0) {
                jsonObject.put("applyData", twoCheckData);
                jsonObject.put("openId", openId);
                jsonObject.put("deviceId", DeviceUtils.getDeviceId(context));

                String requestUrl = PathConfig.tempPath + "api/basic/uniteapply";
                // bizType values used in this class include 2001 for the QR code, 4001 or 6001 by
                // level for quick flows, and 4002 or 7004 for the expired refresh.
                SignVerifier.getInstance().requestSignWithDismissFlagAndObjectCallback(context, false, isShowLoading, isDismissLoading, requestUrl, jsonObject, null, new SignVerifier.ObjectCallback() {
                    @Override
                    public void onSuccess(JSONObject response, JSONObject response2) {
                        String bsn = response.optString("bsn");
                        String randomNum = response.optString("randomNum");
                        String szsfId = response.optString("szsfId");
                        String ctid = response.optString("ctid");

                        BrideRaReceiveBasicUniteApplyEntity entity = new BrideRaReceiveBasicUniteApplyEntity();
                        entity.setBsn(bsn);
                        entity.setCtid(ctid);
                        entity.setSzsfId(szsfId);
                        entity.setRandomNum(randomNum);
                        handlerGetBasicUniteApplyResultSuccess(context, entity, basicUniteApplyCallBack);
                    }

                    @Override
                    public void onError(String resultCode, String msg) {
                        handlerGetBasicUniteApplyResultError(context, msg, resultCode, basicUniteApplyCallBack);
                    }
                });
            } else {
                // Toasts the SDK message, or the control-error text when it is empty.
                if (!TextUtils.isEmpty(twoMsg)) {
                    ToastUtils.showText(twoMsg);
                } else {
                    ToastUtils.showText("认证控件接口异常");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the entity unchanged. A null callback makes the success silent.
     */
    private void handlerGetBasicUniteApplyResultSuccess(Context context, BrideRaReceiveBasicUniteApplyEntity entity, BasicUniteApplyCallBack basicUniteApplyCallBack) {
        if (basicUniteApplyCallBack != null) {
            basicUniteApplyCallBack.onBasicUniteApplySuccess(entity);
        }
    }

    /**
     * 联合申请异常处理
     */
    private void handlerGetBasicUniteApplyResultError(Context context, String msg, String errCode, BasicUniteApplyCallBack basicUniteApplyCallBack) {
        // 1043 toasts and starts the refresh face flow. Codes outside 1030, 1032, 1042 and 1043 go
        // to the callback. The remaining three codes toast and open the quick claim page in own
        // mode or the claim page in other mode, then finish the context, which must be an
        // Activity.
        if (!"1030".equals(errCode)
                && !"1032".equals(errCode)
                && !"1042".equals(errCode)) {
            // Returns before the callback, so the caller never sees 1043; the refresh flow takes
            // over instead.
            if ("1043".equals(errCode)) {
                //xid过期
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showText(msg);
                } else {
                    ToastUtils.showText("服务器接口异常");
                }
                showXidRefreshWindow(context);
                return;
            }
            if (basicUniteApplyCallBack != null) {
                basicUniteApplyCallBack.onBasicUniteApplyFail(msg, errCode);
            }
            return;
        }

        // With a non-empty message, 1042 is not toasted; with an empty message every code shows
        // the generic text.
        if (!TextUtils.isEmpty(msg)) {
            if (!"1042".equals(errCode)) {
                ToastUtils.showText(msg);
            }
        } else {
            ToastUtils.showText("服务器接口异常");
        }

        // These codes mean no usable identity, so the user is sent to claim one.
        if (!AppConfig2.verifyEnabled) {
            //跳转快捷展示二维码页面
            context.startActivity(new Intent(context, BrideRaQuickShowQrcodeMsgCodeActivity.class));
        } else {
            //跳转数字身份申领页面
            Intent intent = new Intent(context, BrideRaReceiveActivity.class);
            // isFrom receiveEvent is added only in the show-QR flow.
            if ("showXIDWithPattern".equals(mFlag)) {
                intent.putExtra("isFrom", "receiveEvent");
            }
            context.startActivity(intent);
        }

        ((Activity) context).finish();
    }

    /**
     * 判断openId状态
     *
     * @param context
     */
    public void checkOpenIDStatus(final Context context, final boolean isShowLoading, final boolean isDismissLoading, final BidStatusCallBack bidStatusCallBack) {
        // Posts the device id and the acting openId to bidStatus. The parsed fields are written
        // into userInfo before the callback runs, so callbacks read them from AppConfig2.userInfo.
        mContext = context;

        String openId;
        // Which id is checked follows verifyEnabled as set by the latest entry point.
        if (AppConfig2.verifyEnabled) {
            openId = AppConfig2.userInfo.getOtherPersonOpenId();
        } else {
            openId = AppConfig2.userInfo.getOpenId();
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", DeviceUtils.getDeviceId(context));
            jsonObject.put("openId", openId);

            // The false before the two loading flags is passed as is, matching the other calls of
            // this request method.
            SignVerifier.getInstance().requestSignWithDismissFlagAndObjectCallback(context, false, isShowLoading, isDismissLoading, ApiEndpoints.bidStatus, jsonObject, null, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject response, JSONObject response2) {
                    String szsfBidStatus = response.optString("szsfBidStatus");
                    String userName = response.optString("userName");
                    String szsfStatus = response.optString("szsfStatus");
                    String ctid = response.optString("ctid");
                    // optInt yields 0 when szsfLevel is missing, which every level mapping in this
                    // class treats like level 1.
                    int szsfLevel = response.optInt("szsfLevel");

                    BrideRaReceiveBidStatusEntity entity = new BrideRaReceiveBidStatusEntity();

                    entity.setSzsfBidStatus(szsfBidStatus);
                    entity.setUserName(userName);
                    entity.setSzsfStatus(szsfStatus);
                    entity.setCtid(ctid);
                    entity.setSzsfLevel(szsfLevel);

                    // Always handing the parsed entity over for storage first; the callback
                    // follows inside that handler.
                    handlerGetBidStatusResultSuccess(entity, bidStatusCallBack);
                }

                @Override
                public void onError(String resultCode, String msg) {
                    handlerGetBidStatusResultError(resultCode, msg, bidStatusCallBack);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A message with code 1032 is not toasted. An empty message is toasted as the generic server
     * error whatever the code.
     */
    private void handlerGetBidStatusResultError(String resultCode, String msg, BidStatusCallBack bidStatusCallBack) {
        if (!TextUtils.isEmpty(msg)) {
            if (!"1032".equals(resultCode)) {
                ToastUtils.showText(msg);
            }
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        if (bidStatusCallBack != null) {
            bidStatusCallBack.onBidStatusFail(msg, resultCode);
        }
    }

    /**
     * Writes the response into the OtherPerson or own fields depending on verifyEnabled, then
     * signals success.
     */
    private void handlerGetBidStatusResultSuccess(BrideRaReceiveBidStatusEntity entity, BidStatusCallBack bidStatusCallBack) {
        String userName = entity.getUserName();
        String ctid = entity.getCtid();
        String szsfBidStatus = entity.getSzsfBidStatus();
        String szsfStatus = entity.getSzsfStatus();
        int szsfLevel = entity.getSzsfLevel();
        String enUserName;
        if (userName != null && userName.length() > 0) {
            enUserName = "**" + userName.charAt(userName.length() - 1);
        } else {
            enUserName = "";
        }
        // In other-person mode only a non-empty name sets the masked name; an empty name clears
        // the plain name but leaves the masked one.
        if (AppConfig2.verifyEnabled) {
            if (userName != null && userName.length() > 0) {
                AppConfig2.userInfo.setOtherPersonEnUserName(enUserName);
                AppConfig2.userInfo.setOtherPersonUserName(userName);
            } else {
                AppConfig2.userInfo.setOtherPersonUserName("");
            }
            AppConfig2.userInfo.setOtherPersonCtid(ctid);
            AppConfig2.userInfo.setOtherPersonSzsfBidStatus(szsfBidStatus);
            AppConfig2.userInfo.setOtherPersonSzsfStatus(szsfStatus);
            // The other person's level is set to 1 regardless of the level in the response.
            AppConfig2.userInfo.setOtherPersonSzsfLevel(1);
        } else {
            if (userName != null && userName.length() > 0) {
                AppConfig2.userInfo.setEnUserName(enUserName);
                AppConfig2.userInfo.setUserName(userName);
            } else {
                AppConfig2.userInfo.setUserName("");
                AppConfig2.userInfo.setEnUserName("");
            }
            AppConfig2.userInfo.setCtid(ctid);
            AppConfig2.userInfo.setSzsfBidStatus(szsfBidStatus);
            AppConfig2.userInfo.setSzsfStatus(szsfStatus);
            AppConfig2.userInfo.setSzsfLevel(szsfLevel);
        }
        if (bidStatusCallBack != null) {
            bidStatusCallBack.onBidStatusSuccess();
        }
    }

    /**
     * 登录状态校验
     *
     * @param context
     * @param userInfoEntity
     * @param loginStatusCallBack
     */
    public void checkLoginStatus(Context context, BrideRaReceiveUserInfoEntity userInfoEntity, final LoginStatusCallBack loginStatusCallBack) {
        // loginStatusCallBack is called without a null check, so it must be non-null.
        // userInfoEntity must be non-null too.
        try {
            mContext = context;
            final String openId = userInfoEntity.getOpenId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("openId", openId);

            SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.openidLogin, jsonObject, null, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject response, JSONObject response2) {
                    // Passes the whole response; on failure the toast comes first and then the
                    // callback.
                    loginStatusCallBack.onLoginStatusSuccess(response);
                }

                @Override
                public void onError(String resultCode, String msg) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showText(msg);
                    } else {
                        ToastUtils.showText("服务器接口异常");
                    }

                    loginStatusCallBack.onLoginStatusFail(msg, resultCode);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本设备上已申领的数字身份列表
     *
     * @param context
     */
    public void basicDeviceBidList(final Context context) {
        // Lists the identities claimed on this device for carrier type 1 and copies each entry's
        // bid, name, bind status and level. Errors only toast.
        JSONObject jsonObject = new JSONObject();
        try {
            // The body is keyed by carrier and device id, so no openId is needed; this is what
            // lets quick login start with an empty user.
            jsonObject.put("carrierTypeId", 1);
            jsonObject.put("deviceId", DeviceUtils.getDeviceId(context));

            SignVerifier.getInstance().requestSignAndDismiss(context, false, false, ApiEndpoints.deviceBidList, jsonObject, null, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject response, JSONObject response2) {
                    JSONArray list = response.optJSONArray("bidlist");

                    ArrayList<BrideRaReceiveQuickBidListEntity.QuickBidListInfo> quickBidList = new ArrayList<>();
                    // Builds the list in response order. handlerQuickShowQrcode later uses the
                    // first entry.
                    for (int i = 0, len = list.length(); i < len; i++) {
                        BrideRaReceiveQuickBidListEntity.QuickBidListInfo bidListInfo = new BrideRaReceiveQuickBidListEntity.QuickBidListInfo();
                        JSONObject bidObj = list.optJSONObject(i);
                        bidListInfo.setSzsfBid(bidObj.optString("szsfBid"));
                        bidListInfo.setUserName(bidObj.optString("userName"));
                        bidListInfo.setSzsfBidStatus(bidObj.optString("szsfBidStatus"));
                        bidListInfo.setSzsfLevel(bidObj.optInt("szsfLevel"));
                        quickBidList.add(bidListInfo);
                    }

                    // The parsed list is stored in mQuickBidListInfoList by the handler, replacing
                    // any earlier list.
                    handlerBasicDeviceBidListResultSuccess(context, quickBidList);
                }

                @Override
                public void onError(String resultCode, String msg) {
                    handlerCommonResultError(resultCode, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero entries open the quick claim page, one entry starts liveness type 24 unless it is
     * frozen at level 3, and several open the chooser with the list as an extra.
     */
    private void handlerBasicDeviceBidListResultSuccess(Context context, ArrayList<BrideRaReceiveQuickBidListEntity.QuickBidListInfo> quickBidListInfoList) {
        // Stored before branching so the type-24 face result can read element 0 later.
        mQuickBidListInfoList = quickBidListInfoList;
        if (quickBidListInfoList != null) {
            // An empty list dismisses loading and opens the quick claim page.
            if (quickBidListInfoList.size() <= 0) {
                SignVerifier.getInstance().dismissLoading();
                context.startActivity(new Intent(context, BrideRaQuickShowQrcodeMsgCodeActivity.class));
            } else if (quickBidListInfoList.size() == 1) {
                BrideRaReceiveQuickBidListEntity.QuickBidListInfo bidListInfo = quickBidListInfoList.get(0);
                String szsfBidStatus = bidListInfo.getSzsfBidStatus();
                int szsfLevel = bidListInfo.getSzsfLevel();
                // The single entry's level is stored first, so quickQueryBrideRaGet and the pay
                // checks read it later.
                AppConfig2.userInfo.setSzsfLevel(szsfLevel);
                // For example, status "2" at level 3 only toasts; status "2" at level 1 or 2 still
                // goes to face capture.
                if ("2".equals(szsfBidStatus) && szsfLevel == 3) {
                    ToastUtils.showText("数字身份已冻结，请前往原设备进行解冻");
                    return;
                }
                // The context is cast to Activity. This branch does not dismiss loading before the
                // face step.
                startLiveness((Activity) context, 24, "");
            } else {
                SignVerifier.getInstance().dismissLoading();
                Intent intent = new Intent(context, BrideRaQuickShowQrcodeIndexActivity.class);
                // The list is passed as a Serializable extra, so the chooser receives its own
                // copy.
                intent.putExtra("quickBidListInfoList", quickBidListInfoList);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Toasts the message, or the generic server-error text. It calls no callback.
     */
    final void handlerCommonResultError(String resultCode, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    /**
     * 快捷展示：用第一个已申领的数字身份获取openId
     */
    final void handlerQuickShowQrcode(final Activity activity, boolean isBasFaceCallbackSuccess) {
        // Uses only element 0 of mQuickBidListInfoList. Its bid, level and status go to
        // basicGetOpenId with the face in mBitmapToBase64.
        BrideRaReceiveQuickBidListEntity.QuickBidListInfo bidListInfo = mQuickBidListInfoList.get(0);
        String szsfBid = bidListInfo.getSzsfBid();
        final int szsfLevel = bidListInfo.getSzsfLevel();
        final String userName = bidListInfo.getUserName();
        String szsfBidStatus = bidListInfo.getSzsfBidStatus();
        // The liveness flag is passed as isShowLoading, and true as isBasFaceCallbackSuccess. Only
        // the first flag reaches basicUniteApply.
        // Handles the openId lookup. Success stores the identity; failure branches on the result code.
        basicGetOpenId(activity, isBasFaceCallbackSuccess, true, mBitmapToBase64, szsfBid, szsfLevel, szsfBidStatus, new BasicGetOpenIdCallBack() {
            @Override
            public void onGetOpenIdSuccess(String openid, int szsfLevel, String bidStatus) {
                BrideRaReceiveHelper helper = BrideRaReceiveHelper.this;
                // Consumes the face flag once. The timestamp is recorded only for own flows.
                if (helper.mIsBASFaceCallbackSuccess) {
                    helper.mIsBASFaceCallbackSuccess = false;
                    if (!AppConfig2.verifyEnabled) {
                        AppConfig2.startTime = System.currentTimeMillis();
                    }
                }
                // The name comes from the bid-list entry, not from the openId response.
                if (userName != null && userName.length() > 0) {
                    // Masked name keeps only the last character visible
                    String endUserName = "**" + userName.charAt(userName.length() - 1);
                    AppConfig2.userInfo.setEnUserName(endUserName);
                    AppConfig2.userInfo.setUserName(userName);
                } else {
                    AppConfig2.userInfo.setUserName("");
                    AppConfig2.userInfo.setEnUserName("");
                }
                AppConfig2.userInfo.setOpenId(openid);
                AppConfig2.userInfo.setSzsfBidStatus(bidStatus);
                AppConfig2.userInfo.setSzsfStatus("1");
                AppConfig2.userInfo.setSzsfLevel(szsfLevel);
                // Quick login closes the matching activities and reports the openId without
                // opening the QR page; other flows open it first.
                if ("quickLogin".equals(BrideRaReceiveHelper.mFlag)) {
                    ActivityStack.getInstance().finishMatchingActivities();
                    helper.openIdCallBackResultToApp(openid);
                } else {
                    helper.toQrcodeAty(activity);
                    helper.openIdCallBackResultToApp(openid);
                }
            }

            @Override
            public void onGetOpenIdFail(String resultMsg, String resultCode, String bsn, String ctid) {
                BrideRaReceiveHelper helper = BrideRaReceiveHelper.this;
                // 1500 asks whether to claim an identity. 1301 offers unfreezing with this bid's
                // bsn. 1025 continues to the message-code page with bsn and ctid. Anything else
                // toasts.
                if ("1500".equals(resultCode)) {
                    // Confirm handler for the dialog shown on result code 1500. Cancel does nothing.
                    AlertDialogs.showConfirmDialog(activity, "是否申领数字身份", true, new AlertDialogs.ConfirmCancelListener() {
                        @Override
                        public void onConfirm() {
                            // The stored openId is cleared before BrideRaQuickShowQrcodeMsgCodeActivity
                            // starts.
                            AppConfig2.userInfo.setOpenId("");
                            Intent intent = new Intent(activity, BrideRaQuickShowQrcodeMsgCodeActivity.class);
                            activity.startActivity(intent);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else if ("1301".equals(resultCode)) {
                    // Loading is dismissed before the frozen dialog, so the unfreeze request shows
                    // its own.
                    SignVerifier.getInstance().dismissLoading();
                    AlertDialogs.createPopupDialog(activity, "当前身份已冻结！是否解冻？", true, "解冻", "不解冻", true, new AlertDialogs.ConfirmCancelListener() {
                        @Override
                        public void onConfirm() {
                            BrideRaReceiveHelper helper = BrideRaReceiveHelper.this;
                            try {
                                JSONObject info = new JSONObject();
                                // The unfreeze body carries this bid's bsn and the device details,
                                // with no face image in the encrypted slot.
                                info.put("bsn", bsn);
                                info.put("carrierTypeId", 1);
                                info.put("deviceId", DeviceUtils.getDeviceId(activity));
                                info.put("deviceName", DeviceUtils.getDeviceName());
                                // Both flags are true here, while $42$1 passes false then true. A JSONException only
                                // prints the trace, so no request is sent and no callback fires.
                                // Receives the result of the unfreeze confirmed from the 1301 dialog.
                                helper.xidUnfreeze(activity, true, true, info, null, new XidUnfreezeCallBack() {
                                    @Override
                                    public void onXidUnfreezeSuccess(BrideRaReceiveResultEntity entity) {
                                        BrideRaReceiveHelper helper = BrideRaReceiveHelper.this;
                                        if (helper.mIsBASFaceCallbackSuccess) {
                                            helper.mIsBASFaceCallbackSuccess = false;
                                            if (!AppConfig2.verifyEnabled) {
                                                AppConfig2.startTime = System.currentTimeMillis();
                                            }
                                        }
                                        // Same storing and routing as the openId success above,
                                        // with the openId and level taken from the unfreeze
                                        // response.
                                        String xidCode = entity.getOpenId();
                                        int xidCodeLevel = entity.getSzsfLevel();
                                        AppConfig2.userInfo.setOpenId(xidCode);
                                        AppConfig2.userInfo.setSzsfStatus("1");
                                        AppConfig2.userInfo.setSzsfBidStatus("1");
                                        AppConfig2.userInfo.setSzsfLevel(xidCodeLevel);
                                        if (userName != null && userName.length() > 0) {
                                            // Masked name keeps only the last character visible
                                            String endUserName = "**" + userName.charAt(userName.length() - 1);
                                            AppConfig2.userInfo.setEnUserName(endUserName);
                                            AppConfig2.userInfo.setUserName(userName);
                                        } else {
                                            AppConfig2.userInfo.setUserName("");
                                            AppConfig2.userInfo.setEnUserName("");
                                        }
                                        if ("quickLogin".equals(BrideRaReceiveHelper.mFlag)) {
                                            ActivityStack.getInstance().finishMatchingActivities();
                                            helper.openIdCallBackResultToApp(xidCode);
                                        } else {
                                            helper.toQrcodeAty(activity);
                                            helper.openIdCallBackResultToApp(xidCode);
                                        }
                                    }

                                    @Override
                                    public void onXidUnfreezeFail(String resultMsg, String resultCode) {
                                        // Failure only toasts, with no caller callback.
                                        handlerCommonResultError(resultCode, resultMsg);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else if ("1025".equals(resultCode)) {
                    // Passes the current face flag, which the message-code page receives as
                    // isBasfaceCallBackSuccess.
                    helper.jumpReceiveMsgCodeAty(activity, userName, bsn, ctid, helper.mIsBASFaceCallbackSuccess);
                } else {
                    helper.handlerCommonResultError(resultCode, resultMsg);
                }
            }
        });
    }

    /**
     * The face image comes from mBitmapToBase64, not from a parameter, so it must be set
     * beforehand. isInnerMsgCode is false and jumpType is receiveEvent.
     */
    final void jumpReceiveMsgCodeAty(Context context, String userName, String bsn, String ctid, boolean isBasFaceCallbackSuccess) {
        Intent intent = new Intent(context, BrideRaReceiveMsgCodeActivity.class);
        intent.putExtra("userName", userName);
        intent.putExtra("bsn", bsn);
        intent.putExtra("ctid", ctid);
        // Carries whatever face the last capture or details call stored, possibly an empty string.
        intent.putExtra("userFaceImg", mBitmapToBase64);
        intent.putExtra("isInnerMsgCode", false);
        intent.putExtra("jumpType", "receiveEvent");
        intent.putExtra("isBasfaceCallBackSuccess", isBasFaceCallbackSuccess);
        context.startActivity(intent);
    }

    /**
     * 根据手机号获取申领列表
     *
     * @param context
     * @param isShowLoading
     * @param isDismissLoading
     * @param mobile
     * @param callBack
     */
    public void basicPhoneBidList(final Context context, final boolean isShowLoading, final boolean isDismissLoading, String mobile, final BidListCallBack callBack) {
        // Failures are not toasted here; the callback receives the message and code.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userPhone", mobile);
            jsonObject.put("carrierTypeId", 1);

            SignVerifier.getInstance().requestSignAndDismiss(context, isShowLoading, isDismissLoading, ApiEndpoints.phoneBidList, jsonObject, null, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject response, JSONObject response2) {
                    // The array may be null when the response lacks bidlist.
                    JSONArray jsonArray = response.optJSONArray("bidlist");

                    if (callBack != null) {
                        callBack.onBidListSuccess(jsonArray);
                    }
                }

                @Override
                public void onError(String resultCode, String msg) {
                    // Forwards message and code in that order, matching onBidListFail's
                    // parameters.
                    if (callBack != null) {
                        callBack.onBidListFail(msg, resultCode);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 数字身份联合申请获取openId
     *
     * @param context
     * @param isShowLoading
     * @param isBasFaceCallbackSuccess
     * @param userFaceImg
     * @param szsfBid
     * @param szsfLevel
     * @param szsfBidStatus
     * @param basicGetOpenIdCallBack
     */
    public void basicGetOpenId(final Context context, final boolean isShowLoading, final boolean isBasFaceCallbackSuccess, String userFaceImg, String szsfBid, final int szsfLevel, String szsfBidStatus, final BasicGetOpenIdCallBack basicGetOpenIdCallBack) {
        // bizType follows the level: 1 gives "4001", 2 gives "6001", and any other value such as 0
        // or 3 gives "4001". The openId comes from quick/openid/v1 for szsfBid, after the unite apply.
        String bizType = szsfLevel == 1 ? "4001" : (szsfLevel == 2 ? "6001" : "4001");
        // The apply's isDismissLoading is false; loading is left for the later quick steps.
        basicUniteApply(context, bizType, isShowLoading, false, new QuickOpenIdBidApplyCallBack(this, context, szsfBid, userFaceImg, isBasFaceCallbackSuccess, basicGetOpenIdCallBack, szsfLevel, szsfBidStatus));
    }

    /**
     * 数字身份联合申请获取openId
     *
     * @param context
     * @param szsfLevel
     * @param szsfBidStatus
     * @param isShowLoading
     * @param isBasFaceCallbackSuccess
     * @param userFaceImg
     * @param jsonArray
     * @param basicGetOpenIdCallBack
     */
    public void basicGetOpenId(final Context context, final int szsfLevel, String szsfBidStatus, final boolean isShowLoading, final boolean isBasFaceCallbackSuccess, String userFaceImg, JSONArray jsonArray, final BasicGetOpenIdCallBack basicGetOpenIdCallBack) {
        // Same bizType mapping and result handling as the other overload, for the bids in jsonArray.
        String bizType = szsfLevel == 1 ? "4001" : (szsfLevel == 2 ? "6001" : "4001");
        // Uses the list-based apply callback, which receives the whole jsonArray instead of a
        // single bid.
        basicUniteApply(context, bizType, isShowLoading, false, new QuickOpenIdListApplyCallBack(this, context, jsonArray, userFaceImg, isBasFaceCallbackSuccess, basicGetOpenIdCallBack, szsfLevel, szsfBidStatus));
    }

    /**
     * 解冻处理
     *
     * @param context
     * @param isShowLoading
     * @param isDismissLoading
     * @param jsonObject
     * @param encryptedParams
     * @param xidUnfreezeCallBack
     */
    public void xidUnfreeze(final Context context, boolean isShowLoading, boolean isDismissLoading, JSONObject jsonObject, JSONObject encryptedParams, final XidUnfreezeCallBack xidUnfreezeCallBack) {
        // Passes both objects and both loading flags through. The encrypted slot is null when
        // called from the 1301 dialog.
        SignVerifier.getInstance().requestSignAndDismiss(context, isShowLoading, isDismissLoading, ApiEndpoints.xidUnfreeze, jsonObject, encryptedParams, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject response2) {
                String szsfId = response.optString("szsfId");
                String openId = response.optString("openId");
                // optInt gives level 0 when absent, and the unfreeze handler stores that as the
                // user's level.
                int szsfLevel = response.optInt("szsfLevel");

                BrideRaReceiveResultEntity entity = new BrideRaReceiveResultEntity();
                entity.setSzsfId(szsfId);
                entity.setOpenId(openId);
                entity.setSzsfLevel(szsfLevel);

                if (xidUnfreezeCallBack != null) {
                    xidUnfreezeCallBack.onXidUnfreezeSuccess(entity);
                }
            }

            @Override
            public void onError(String resultCode, String msg) {
                // No toast here; the callback decides, and the 1301 dialog's handler toasts
                // through handlerCommonResultError.
                if (xidUnfreezeCallBack != null) {
                    xidUnfreezeCallBack.onXidUnfreezeFail(msg, resultCode);
                }
            }
        });
    }

    /**
     * 快捷发起获取用户信息
     *
     * @param context
     * @param isShowLoading
     * @param isDismissLoading
     * @param openId
     * @param userFaceImg
     */
    public void quickQueryBrideRaGet(final Context context, boolean isShowLoading, boolean isDismissLoading, String openId, String userFaceImg) {
        // The level comes from the own userInfo even in other-person flows. On success, the CTID
        // data and the face go to quick/get, with loading dismissed afterwards.
        int szsfLevel = AppConfig2.userInfo.getSzsfLevel();
        // For example, stored level 2 gives bizType 6001, while levels 0, 1 or 3 give 4001.
        String bizType = szsfLevel == 1 ? "4001" : (szsfLevel == 2 ? "6001" : "4001");
        // Both loading flags are passed on to the apply.
        basicUniteApply(context, bizType, isShowLoading, isDismissLoading, new QuickGetApplyCallBack(this, context, openId, userFaceImg));
    }

    /**
     * 快捷发起获取用户详情信息接口
     *
     * @param context
     * @param isShowLoading
     * @param isDismissLoading
     * @param bsn
     * @param ctid
     */
    public void quickQueryBrideRaDetails(final Context context, boolean isShowLoading, boolean isDismissLoading, String bsn, String ctid) {
        // Fetches the own identity's details, keeps them in quickDetailsEntity and the face in
        // mBitmapToBase64, then opens the message-code page with the given bsn and ctid.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openId", AppConfig2.userInfo.getOpenId());
            jsonObject.put("carrierTypeId", 1);
            jsonObject.put("deviceId", DeviceUtils.getDeviceId(context));

            String requestUrl = PathConfig.tempPath + "api/basic/quick/details";
            SignVerifier.getInstance().requestSignAndDismiss(context, isShowLoading, isDismissLoading, requestUrl, jsonObject, null, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject response, JSONObject response2) {
                    int userCertType = response.optInt("userCertType");
                    String userCertNo = response.optString("userCertNo");
                    String userName = response.optString("userName");
                    String szsfId = response.optString("szsfId");
                    String userFaceImg = "";

                    // The face is read from the second response object; without it the face stays
                    // an empty string.
                    if (response2 != null) {
                        userFaceImg = response2.optString("userFaceImg");
                    }

                    quickDetailsEntity = new BrideRaReceiveQuickDetailsEntity();
                    quickDetailsEntity.setSzsfId(szsfId);
                    quickDetailsEntity.setUserName(userName);
                    quickDetailsEntity.setUserCertNo(userCertNo);
                    quickDetailsEntity.setUserCertType(userCertType);
                    quickDetailsEntity.setUserFaceImg(userFaceImg);
                    // Overwrites the captured face with the server's copy, which
                    // jumpReceiveMsgCodeAty then sends.
                    mBitmapToBase64 = quickDetailsEntity.getUserFaceImg();
                    //直接跳转
                    jumpReceiveMsgCodeAty(context, userName, bsn, ctid, false);
                }

                @Override
                public void onError(String resultCode, String msg) {
                    handlerCommonResultError(resultCode, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 数字身份授权接口，在此处理成功与否结果的处理
     *
     * @param context
     */
    public void doGetAuth(Context context, boolean isShowLoading, boolean isDismissLoading) {
        // Checks rights with ruleIds and the optional orderId. isAuth "0" fails with -1. isAuth
        // "1" opens the consent page unless rememberMe is "1" and isCheckAll is not "0", in which
        // case the data is fetched from appDetails and returned directly.
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("openId", AppConfig2.userInfo.getOpenId());
            jsonObject.put("ruleIds", AppConfig2.userInfo.getRuleIds());
            //电子合同的orderId
            String orderId = AppConfig2.userInfo.getOrderId();
            // An empty orderId is left out of the body. The consent intent still receives it as an
            // extra.
            if (!TextUtils.isEmpty(orderId)) {
                jsonObject.put("orderId", orderId);
            }

            SignVerifier.getInstance().requestSignAndDismiss(context, isShowLoading, isDismissLoading, ApiEndpoints.appRightCheck, jsonObject, null, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject response, JSONObject response2) {
                    String isAuth = response.optString("isAuth");
                    String rememberMe = response.optString("rememberMe");
                    String isCheckAll = response.optString("isCheckAll");

                    LogUtils2.log("isAuth:" + isAuth + "-----rememberMe:" + rememberMe);
                    // Any isAuth other than "0" or "1", and any rememberMe other than "0" or "1",
                    // matches no branch.
                    if ("0".equals(isAuth)) {
                        ToastUtils.showText("没有权限");
                        SignVerifier.getInstance().dismissLoading();
                        if (mAuthCallBack != null) {
                            mAuthCallBack.dataByAuthOnCallBackFail("-1", "没有权限");
                        }
                    } else if ("1".equals(isAuth)) {
                        // Not remembered, so the user must confirm on the consent page; loading is
                        // dismissed before it opens.
                        if ("0".equals(rememberMe)) {
                            SignVerifier.getInstance().dismissLoading();
                            Intent intent = new Intent(context, BrideRaGetAuthActivity.class);
                            intent.putExtra("isCheckAll", isCheckAll);
                            intent.putExtra("orderId", orderId);
                            context.startActivity(intent);
                        } else if ("1".equals(rememberMe)) {
                            // For example, rememberMe "1" with isCheckAll "0" still opens the
                            // consent page, while isCheckAll "1" skips straight to appDetails.
                            if ("0".equals(isCheckAll)) {
                                SignVerifier.getInstance().dismissLoading();
                                Intent intent = new Intent(context, BrideRaGetAuthActivity.class);
                                intent.putExtra("isCheckAll", isCheckAll);
                                intent.putExtra("orderId", orderId);
                                context.startActivity(intent);
                            } else {
                                // The appDetails body repeats openId, ruleIds and orderId and adds
                                // the device id.
                                JSONObject myJsonObject = new JSONObject();
                                try {
                                    myJsonObject.put("openId", AppConfig2.userInfo.getOpenId());
                                    myJsonObject.put("ruleIds", AppConfig2.userInfo.getRuleIds());
                                    // The device id comes from mContext, the last stored context,
                                    // not from the context argument.
                                    myJsonObject.put("deviceId", DeviceUtils.getDeviceId(mContext));
                                    //电子合同的orderId
                                    if (!TextUtils.isEmpty(orderId)) {
                                        myJsonObject.put("orderId", orderId);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Loading is dismissed after this request, since the consent page
                                // is skipped.
                                SignVerifier.getInstance().requestSignAndDismiss(context, false, true, ApiEndpoints.appDetails, myJsonObject, null, new SignVerifier.ObjectCallback() {
                                    @Override
                                    public void onSuccess(JSONObject response, JSONObject response2) {
                                        // Closes the matching activities before the data is
                                        // returned, whether the request succeeds or fails.
                                        ActivityStack.getInstance().finishMatchingActivities();
                                        BrideRaGetAuthEntity entity = new BrideRaGetAuthEntity();
                                        entity.getData = response.optJSONObject("getData");
                                        entity.proveData = response.optJSONObject("proveData");
                                        entity.healthGetData = response.optJSONObject("healthGetData");
                                        entity.dataUrl = response.optString("dataUrl");
                                        entity.orderId = response.optString("orderId");
                                        if (mAuthCallBack != null) {
                                            mAuthCallBack.dataByAuthOnCallBackSuccess(entity);
                                        }
                                    }

                                    @Override
                                    public void onError(String resultCode, String msg) {
                                        if (!TextUtils.isEmpty(msg)) {
                                            ToastUtils.showText(msg);
                                        } else {
                                            ToastUtils.showText("服务器接口异常");
                                        }
                                        ActivityStack.getInstance().finishMatchingActivities();
                                        if (mAuthCallBack != null) {
                                            mAuthCallBack.dataByAuthOnCallBackFail(resultCode, msg);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onError(String resultCode, String msg) {

                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showText(msg);
                    } else {
                        ToastUtils.showText("服务器接口异常");
                    }

                    // A failed rights check also closes the matching activities before reporting
                    // the failure.
                    ActivityStack.getInstance().finishMatchingActivities();
                    if (mAuthCallBack != null) {
                        mAuthCallBack.dataByAuthOnCallBackFail(resultCode, msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 三方应用，扫码结果处理
     *
     * @param activity
     * @param pcEntity
     */
    private void pcCheckQrcodeSuccess(Activity activity, BrideRaPcCheckQrcodeEntity pcEntity) {
        // Stores the scan result in fields read later, then branches on the type. Login and
        // real-person ask for consent; auth data follows doGetAuth's isAuth, rememberMe and
        // isCheckAll rules; the pay types build pay info. Other types only store the fields.
        mBrideRaPcCheckQrcodeEntity = pcEntity;
        mQrCodeType = pcEntity.getQrCodeType();
        String appName = pcEntity.getAppName();
        final String serialNumber = pcEntity.getSerialNumber();

        // The server's action becomes AppConfig2.resultCode, which the type-50 face capture passes
        // on.
        AppConfig2.resultCode = pcEntity.getAction();

        // May be null when the response had neither orderInfo nor openQrcodeInfo.
        mOrderInfo = pcEntity.getOrderInfo();

        // Keeps rememberMe for doPcRealPerson and the remembered-consent pcDeal below.
        AppConfig2.statusCode = pcEntity.getRememberMe();

        LogUtils2.log("BrideRaReceiveHelper.mQrCodeType==" + mQrCodeType);
        // Login asks for consent; both answers are posted to pcDeal, with isAgree 1 or 0.
        if (QRCODE_TYPE_LOGIN.equals(mQrCodeType)) {
            //快捷登录
            AlertDialogs.showConfirmDialog(activity, "您正在通过数字身份进行" + appName + "的快捷登录，是否继续？", true, new AlertDialogs.ConfirmCancelListener() {
                @Override
                public void onConfirm() {
                    // Set before pcDeal, so pcDealSuccess reports the choice. Agreement reports
                    // type 5 success "授权成功" once the request succeeds.
                    isPcLoginAgree = true;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("serialNumber", serialNumber);
                        if (AppConfig2.verifyEnabled) {
                            jsonObject.put("openId", AppConfig2.userInfo.getOtherPersonOpenId());
                        } else {
                            jsonObject.put("openId", AppConfig2.userInfo.getOpenId());
                        }
                        jsonObject.put("deviceId", DeviceUtils.getDeviceId(activity));
                        jsonObject.put("carrierTypeId", 1);
                        jsonObject.put("isAgree", "1");
                        jsonObject.put("rememberMe", pcEntity.getRememberMe());
                        jsonObject.put("qrCodeType", mQrCodeType);
                        // Loading is shown for this post. pcDealSuccess dismisses it on success.
                        pcDeal(activity, true, mQrCodeType, jsonObject, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    // A refusal is still posted, with isAgree 0. When that request succeeds,
                    // pcDealSuccess reports failure with type 5 and code -2.
                    isPcLoginAgree = false;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("serialNumber", serialNumber);
                        if (AppConfig2.verifyEnabled) {
                            jsonObject.put("openId", AppConfig2.userInfo.getOtherPersonOpenId());
                        } else {
                            jsonObject.put("openId", AppConfig2.userInfo.getOpenId());
                        }
                        jsonObject.put("deviceId", DeviceUtils.getDeviceId(activity));
                        jsonObject.put("carrierTypeId", 1);
                        jsonObject.put("isAgree", "0");
                        jsonObject.put("rememberMe", pcEntity.getRememberMe());
                        jsonObject.put("qrCodeType", mQrCodeType);
                        pcDeal(activity, true, mQrCodeType, jsonObject, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (QRCODE_TYPE_REAL_PERSON.equals(mQrCodeType)) {
            //实人认证，是否同意
            AlertDialogs.showConfirmDialog(activity, "您正在通过数字身份进行" + appName + "的实人认证，是否继续？", true, new AlertDialogs.ConfirmCancelListener() {
                @Override
                public void onCancel() {
                    // Refusal is posted with isAgree 0. When that request succeeds, pcDealSuccess
                    // reports type 1 failure with code -1.
                    isPcRealPerson = false;

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("serialNumber", serialNumber);
                        if (AppConfig2.verifyEnabled) {
                            jsonObject.put("openId", AppConfig2.userInfo.getOtherPersonOpenId());
                        } else {
                            jsonObject.put("openId", AppConfig2.userInfo.getOpenId());
                        }
                        jsonObject.put("deviceId", DeviceUtils.getDeviceId(activity));
                        jsonObject.put("carrierTypeId", 1);
                        jsonObject.put("isAgree", "0");
                        jsonObject.put("rememberMe", pcEntity.getRememberMe());
                        jsonObject.put("qrCodeType", mQrCodeType);
                        pcDeal(activity, true, mQrCodeType, jsonObject, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfirm() {
                    // Consent goes through face capture type 50, which ends in doPcRealPerson.
                    startLiveness(activity, 50, "");
                }
            });
        } else if (QRCODE_TYPE_AUTH_DATA.equals(mQrCodeType)) {
            //数据授权
            if ("0".equals(pcEntity.getIsAuth())) {
                // isAuth "0" only toasts; no scan callback runs.
                SignVerifier.getInstance().dismissLoading();
                ToastUtils.showText("没有权限");
            } else if ("1".equals(pcEntity.getIsAuth())) {
                // The consent page gets the rule ids, serial number, type and app id, with
                // authType typePcScanAuth, so it can post the decision itself.
                if ("0".equals(pcEntity.getRememberMe())) {
                    SignVerifier.getInstance().dismissLoading();
                    Intent intent = new Intent(activity, BrideRaGetAuthActivity.class);
                    intent.putExtra("ruleIds", pcEntity.getRuleIds());
                    intent.putExtra("serialNumber", serialNumber);
                    intent.putExtra("qrCodeType", mQrCodeType);
                    intent.putExtra("authAppId", pcEntity.getAppId());
                    intent.putExtra("isFromScanner", true);
                    intent.putExtra("isCheckAll", pcEntity.getIsCheckAll());
                    intent.putExtra("authType", "typePcScanAuth");
                    activity.startActivity(intent);
                } else if ("1".equals(pcEntity.getRememberMe())) {
                    if ("0".equals(pcEntity.getIsCheckAll())) {
                        SignVerifier.getInstance().dismissLoading();
                        Intent intent = new Intent(activity, BrideRaGetAuthActivity.class);
                        intent.putExtra("ruleIds", pcEntity.getRuleIds());
                        intent.putExtra("serialNumber", serialNumber);
                        intent.putExtra("qrCodeType", mQrCodeType);
                        intent.putExtra("authAppId", pcEntity.getAppId());
                        intent.putExtra("isFromScanner", true);
                        intent.putExtra("isCheckAll", pcEntity.getIsCheckAll());
                        intent.putExtra("authType", "typePcScanAuth");
                        activity.startActivity(intent);
                    } else {
                        // Remembered consent with isCheckAll other than "0" agrees without asking.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("serialNumber", serialNumber);
                            if (AppConfig2.verifyEnabled) {
                                jsonObject.put("openId", AppConfig2.userInfo.getOtherPersonOpenId());
                            } else {
                                jsonObject.put("openId", AppConfig2.userInfo.getOpenId());
                            }
                            jsonObject.put("deviceId", DeviceUtils.getDeviceId(mContext));
                            jsonObject.put("carrierTypeId", 1);
                            jsonObject.put("isAgree", "1");
                            // Uses the rememberMe value saved from this scan in
                            // AppConfig2.statusCode.
                            jsonObject.put("rememberMe", AppConfig2.statusCode);
                            jsonObject.put("qrCodeType", mQrCodeType);
                            // Calls the pcDeal endpoint directly, not the pcDeal method. Success
                            // therefore only toasts the authorised text, and neither pcDealSuccess
                            // nor the scan callback runs.
                            SignVerifier.getInstance().requestSignAndDismiss(mContext, false, true, ApiEndpoints.pcDeal, jsonObject, null, new SignVerifier.ObjectCallback() {
                                @Override
                                public void onSuccess(JSONObject response, JSONObject encryptedResponse) {
                                    ToastUtils.showText("已授权");
                                }

                                @Override
                                public void onError(String resultCode, String msg) {
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtils.showText(msg);
                                    } else {
                                        ToastUtils.showText("服务器接口异常");
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (QRCODE_TYPE_PC_PAY.equals(mQrCodeType) || QRCODE_TYPE_OPEN_PAY.equals(mQrCodeType)) {

            //先查询支付权益，再分场景
            queryAuthFunction();

            // queryAuthFunction runs before the refusals, so the wallet flags reflect the cached
            // rights. Levels 2 and 3 and other-person mode are refused with type 3 or 4 and code
            // -3.
            if (AppConfig2.userInfo.getSzsfLevel() == 2 || AppConfig2.userInfo.getSzsfLevel() == 3) {
                ToastUtils.showText("暂不支持二三级身份支付");
                scanPayCallBackErrorTip("暂不支持二三级身份支付");
                return;
            }

            // Other-person mode is refused after the level check, so a level-2 identity gets the
            // level message even in that mode.
            if (AppConfig2.verifyEnabled) {
                //他人的支付二维码
                ToastUtils.showText("暂不支持他人身份支付");
                scanPayCallBackErrorTip("暂不支持他人身份支付");
                return;
            }

            // Each field is read with optString, so a missing key becomes an empty string.
            final String merName = mOrderInfo.optString("merName");
            final String merId = mOrderInfo.optString("merId");
            final String decpMerId = mOrderInfo.optString("decpMerId");
            final String controType = mOrderInfo.optString("controType");
            final String goodsName = mOrderInfo.optString("goodsName");
            final String goodsId = mOrderInfo.optString("goodsId");
            final String goodsNum = mOrderInfo.optString("goodsNum");
            final String bizType = mOrderInfo.optString("bizType");
            final String goodsDesc = mOrderInfo.optString("goodsDesc");
            final String accessType = mOrderInfo.optString("accessType");

            //数据填充
            BrideRaPayInfoEntity brideRaPayInfoEntity = new BrideRaPayInfoEntity();
            // This point is reached only with verifyEnabled false, so the own openId is stored.
            if (AppConfig2.verifyEnabled) {
                brideRaPayInfoEntity.setOpenId(AppConfig2.userInfo.getOtherPersonOpenId());
            } else {
                brideRaPayInfoEntity.setOpenId(AppConfig2.userInfo.getOpenId());
            }

            //pc
            if (QRCODE_TYPE_PC_PAY.equals(mQrCodeType)) {
                // pcpay uses the order amount and the scan's serial number as the partner order
                // id.
                brideRaPayInfoEntity.setAmount(mOrderInfo.optString("amount"));
                brideRaPayInfoEntity.setPartnerOrderId(serialNumber);
            }

            //open
            if (QRCODE_TYPE_OPEN_PAY.equals(mQrCodeType)) {
                // openPay uses the order's own orderId and the app id from the scan; the amount is
                // entered later on the amount page.
                brideRaPayInfoEntity.setPartnerOrderId(mOrderInfo.optString("orderId"));
                brideRaPayInfoEntity.setPartnerAppId(pcEntity.getAppId());
            }

            brideRaPayInfoEntity.setGoodsId(goodsId);
            brideRaPayInfoEntity.setGoodsName(goodsName);
            brideRaPayInfoEntity.setGoodsNum(goodsNum);

            // The literal text "null" is treated like an empty value, since optString returns
            // "null" for a JSON null.
            if (merId == null || "null".equals(merId) || TextUtils.isEmpty(merId)) {
                brideRaPayInfoEntity.setMerId("");
            } else {
                brideRaPayInfoEntity.setMerId(merId);
            }

            if (decpMerId == null || "null".equals(decpMerId) || TextUtils.isEmpty(decpMerId)) {
                brideRaPayInfoEntity.setDecpMerId("");
            } else {
                brideRaPayInfoEntity.setDecpMerId(decpMerId);
            }

            if (merName == null || "null".equals(merName) || TextUtils.isEmpty(merName)) {
                brideRaPayInfoEntity.setMerName("");
            } else {
                brideRaPayInfoEntity.setMerName(merName);
            }

            brideRaPayInfoEntity.setBizType(bizType);
            brideRaPayInfoEntity.setGoodsDesc(goodsDesc);
            brideRaPayInfoEntity.setAccessType(accessType);
            brideRaPayInfoEntity.setControType(controType);

            // The pay info is cached before any page opens, so the pay pages can read it from the
            // identity store.
            IdentityCache.initialize(XaidApplication.getContext()).savePayInfo(brideRaPayInfoEntity);

            // Without e-wallet rights (code 0080 enabled) the payment is refused. With them, pcpay
            // opens the pay index page and openPay the amount page, each with the three sub-rights
            // as extras.
            if (mHasEwalletAuth) {
                Intent intent = null;
                if (QRCODE_TYPE_PC_PAY.equals(mQrCodeType)) {
                    intent = new Intent(activity, BrideRaPayIndexActivity.class);
                    intent.putExtra("payFromType", "pcpay");
                } else if (QRCODE_TYPE_OPEN_PAY.equals(mQrCodeType)) {
                    intent = new Intent(activity, BrideRaPayInputAmountActivity.class);
                    intent.putExtra("payFromType", "scanpay");
                }

                // intent is null only when neither pay type matched, which this branch's condition
                // rules out.
                if (intent != null) {
                    intent.putExtra("smallWalletAuth", mHasSmallWalletAuth);
                    intent.putExtra("payCardAuth", mHasPayCardAuth);
                    intent.putExtra("digitalRMBAuth", mHasDigitalRMBAuth);
                    activity.startActivity(intent);
                }
            } else {
                scanPayCallBackErrorTip("当前APP暂不支持数字身份支付");
                ToastUtils.showText("当前APP暂不支持数字身份支付");
            }
        }
    }

    /**
     * 实人认证，带人脸图片提交
     */
    final void doPcRealPerson(Activity activity, boolean isShowLoading) {
        // isPcRealPerson is set before posting so pcDealSuccess reports success. The own openId is
        // always sent, and mBrideRaPcCheckQrcodeEntity must already be set by
        // pcCheckQrcodeSuccess.
        isPcRealPerson = true;
        // A JSONException while building the body only prints a trace, so nothing is posted and no
        // callback fires.
        try {
            JSONObject jsonObject = new JSONObject();
            // The serial number comes from the scan stored by pcCheckQrcodeSuccess before the face
            // step began.
            jsonObject.put("serialNumber", mBrideRaPcCheckQrcodeEntity.getSerialNumber());
            jsonObject.put("openId", AppConfig2.userInfo.getOpenId());
            jsonObject.put("deviceId", DeviceUtils.getDeviceId(activity));
            jsonObject.put("carrierTypeId", 1);
            jsonObject.put("isAgree", "1");
            jsonObject.put("qrCodeType", mQrCodeType);
            JSONObject faceJsonObject = new JSONObject();
            // The face goes in its own encrypted object, apart from the main body.
            faceJsonObject.put("userFaceImg", mBitmapToBase64);
            // rememberMe is taken from AppConfig2.statusCode, saved at scan time.
            jsonObject.put("rememberMe", AppConfig2.statusCode);
            pcDeal(activity, isShowLoading, mQrCodeType, jsonObject, faceJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交扫码处理结果
     */
    private void pcDeal(Context context, boolean isShowLoading, final String qrCodeType, JSONObject jsonObject, JSONObject encryptedParams) {
        // isDismissLoading is false; pcDealSuccess dismisses loading on success, and the failure
        // path below leaves it as it is.
        SignVerifier.getInstance().requestSignAndDismiss(context, isShowLoading, false, ApiEndpoints.pcDeal, jsonObject, encryptedParams, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject response2) {
                pcDealSuccess();
            }

            @Override
            public void onError(String resultCode, String msg) {
                if (TextUtils.isEmpty(msg)) {
                    msg = "服务器接口异常";
                }
                ToastUtils.showText(msg);
                if (mThirdApplicationScanCallBack != null) {
                    // For example, a pcrealperson failure reports type 1 and an unknown type
                    // reports 0. An empty message has already been replaced with the generic text.
                    int typeCode = 0;
                    if (QRCODE_TYPE_LOGIN.equals(qrCodeType)) {
                        typeCode = 5;
                    } else if (QRCODE_TYPE_REAL_PERSON.equals(qrCodeType)) {
                        typeCode = 1;
                    } else if (QRCODE_TYPE_AUTH_DATA.equals(qrCodeType)) {
                        typeCode = 2;
                    } else if (QRCODE_TYPE_PC_PAY.equals(qrCodeType)) {
                        typeCode = 3;
                    } else if (QRCODE_TYPE_OPEN_PAY.equals(qrCodeType)) {
                        typeCode = 4;
                    }
                    mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(typeCode, resultCode, msg);
                }
            }
        });
    }

    /**
     * Consumes the face flag and stamps startTime for own flows, then dismisses loading. Only the
     * login and real-person types report here; other types succeed without a callback.
     */
    public void pcDealSuccess() {
        if (mIsBASFaceCallbackSuccess) {
            mIsBASFaceCallbackSuccess = false;
            //记录本人刷脸时间
            if (!AppConfig2.verifyEnabled) {
                AppConfig2.startTime = System.currentTimeMillis();
            }
        }
        // Loading is dismissed whatever the type, before any report.
        SignVerifier.getInstance().dismissLoading();
        // mQrCodeType is read when the response arrives, so a newer scan would change which branch
        // runs.
        if (QRCODE_TYPE_LOGIN.equals(mQrCodeType)) {
            if (isPcLoginAgree) {
                ToastUtils.showText("授权成功");
                if (mThirdApplicationScanCallBack != null) {
                    mThirdApplicationScanCallBack.thirdAppScanOnCallBackSuccess(5, "授权成功");
                }
            } else {
                ToastUtils.showText("授权失败");
                if (mThirdApplicationScanCallBack != null) {
                    mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(5, "-2", "授权失败");
                }
            }
        } else if (QRCODE_TYPE_REAL_PERSON.equals(mQrCodeType)) {
            if (isPcRealPerson) {
                ToastUtils.showText("实人认证成功");
                if (mThirdApplicationScanCallBack != null) {
                    mThirdApplicationScanCallBack.thirdAppScanOnCallBackSuccess(1, "实人认证成功");
                }
            } else {
                ToastUtils.showText("实人认证失败");
                if (mThirdApplicationScanCallBack != null) {
                    mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(1, "-1", "实人认证失败");
                }
            }
        }
    }

    /**
     * 查询支付权益
     */
    private void queryAuthFunction() {
        // Only codes "0080" and "0050" with enable "0" or "1" change a flag; any other value keeps
        // the previous one, except the e-wallet flag, which is cleared first. Later entries override
        // earlier ones. A null function code would throw in the switch.
        mHasEwalletAuth = false;
        // Reads the rights cached by getCtidInfoAndAuthorityQuery, so without that query the list
        // reflects an earlier session.
        List<BrideRaReceiveAuthorityQueryEntity> authorityQueries = IdentityCache.initialize(XaidApplication.getContext()).getAuthorityQueries();
        // An empty list leaves every flag as it was, except mHasEwalletAuth, which was set false
        // just before.
        if (authorityQueries.size() > 0) {
            for (int i = 0, len = authorityQueries.size(); i < len; i++) {
                BrideRaReceiveAuthorityQueryEntity authorityQueryEntity = authorityQueries.get(i);
                //功能代码
                String functionCode = authorityQueryEntity.getFunctionCode();
                String functionName = authorityQueryEntity.getFunctionName();
                String enable = authorityQueryEntity.getEnable();
                switch (functionCode) {
                    case "0080":
                        if ("0".equals(enable)) {
                            mHasEwalletAuth = false;
                        } else if ("1".equals(enable)) {
                            mHasEwalletAuth = true;
                        }
                        break;
                    case "0050":
                        if ("0".equals(enable)) {
                            mHasSmallWalletAuth = false;
                            mHasPayCardAuth = false;
                            mHasDigitalRMBAuth = false;
                        } else if ("1".equals(enable)) {
                            mHasSmallWalletAuth = true;
                            mHasPayCardAuth = true;
                            mHasDigitalRMBAuth = true;
                        }
                        break;
                }
            }
        }
    }

    /**
     * 扫码支付的失败回调
     *
     * @param msg
     */
    private void scanPayCallBackErrorTip(String msg) {
        // Reads the callback through getInstance(), which is the same helper unless this one was
        // built separately. Type code is 3 for pcpay and 4 for openPay.
        if (getInstance().mThirdApplicationScanCallBack != null) {
            // Any other type gives 0; from the pay branch the type is always pcpay or openPay.
            int typeCode = QRCODE_TYPE_PC_PAY.equals(mQrCodeType) ? 3 : (QRCODE_TYPE_OPEN_PAY.equals(mQrCodeType) ? 4 : 0);
            getInstance().mThirdApplicationScanCallBack.thirdAppScanOnCallBackFail(typeCode, "-3", msg);
        }
    }
}
