/*
 * Starts a payment for a third-party caller, either by opening the H5 index page in a webview
 * (doPay) or by running identity checks and then opening a native pay screen (doPayNative, then
 * doPayEvent). Both entry points first compare the caller's openId with the cached user to decide
 * whether AppConfig2.startTime is reset. They then store the callback and context in fields of the
 * shared instance, save the order through IdentityCache and set BrideRaReceiveHelper.mFlag. After
 * that they check the required order fields and publish a new user entity in AppConfig2.userInfo.
 * Failures show a toast and, on several paths, call payOnCallBackFail with a code such as 8001.
 */
package com.lorriren.xaid.module.receive.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.callback.BrideRaPayCallBack;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveAuthorityQueryEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaPayIndexActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaWebviewActivity;

import java.util.List;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.logging.ToastUtils;
import app.identity.auth.IdentityCache;
import app.identity.auth.SignVerifier;

public class BrideRaPayIndexHelper {

    /**
     * doPayEvent sets this flag and the next two together from a "0050" entry; all three go to
     * BrideRaPayIndexActivity as extras.
     */
    public boolean mHasSmallWalletAuth;

    public boolean mHasPayCardAuth;

    public boolean mHasDigitalRMBAuth;

    /**
     * Cleared at the start of each doPayEvent and set only by a "0080" entry with enable "1"; the
     * pay screen opens only if it ends true.
     */
    public boolean mHasEwalletAuth;

    /**
     * Replaced on each pay call that passes the field check by a new entity given only the openId;
     * the same object becomes AppConfig2.userInfo.
     */
    public BrideRaReceiveUserInfoEntity mUserInfoEntity;

    public List<BrideRaReceiveAuthorityQueryEntity> mAuthorityQueryInfo;

    /**
     * Taken from the last non-null order; both pay methods branch on whether it is empty.
     */
    public String mOpenID;

    /**
     * Copied from AppConfig2.userInfo inside the bid-status callback, together with mXidStatus, to
     * pick a branch.
     */
    public String mBidStatus;

    public String mXidStatus;

    /**
     * Overwritten by each pay call. The callbacks in doPayNative and the launch in doPayEvent read
     * this and mContext when they run, not the values from when the call began.
     */
    public BrideRaPayCallBack mPayResultCallBack;

    public Context mContext;

    public static class InstanceHolder {
        /**
         * Java initialises InstanceHolder once, on first access, so every getInstance call returns
         * this same object.
         */
        public static final BrideRaPayIndexHelper INSTANCE = new BrideRaPayIndexHelper();

        public static BrideRaPayIndexHelper getInstance() {
            return INSTANCE;
        }
    }

    public BrideRaPayIndexHelper() {}

    public static BrideRaPayIndexHelper getInstance() {
        return BrideRaPayIndexHelper.InstanceHolder.getInstance();
    }

    /**
     * H5离线包，跳转
     *  第三方调用doPay方法，也跳到index.html
     */
    private void thirdJumpToh5(Context context,String title,String thirdFlag){
        // The extras hide the top bar, title and loading progress and load
        // ApiEndpoints.uniAppH5Index; the receiving activity must read them under these same key
        // names.
        Intent intent = new Intent(context, BrideRaWebviewActivity.class);
        intent.putExtra("isShowTopBar", false);
        intent.putExtra("webviewTitle", title);//系统参数
        intent.putExtra("webviewUrl", ApiEndpoints.uniAppH5Index);
        intent.putExtra("webviewThirdFlag", thirdFlag); //标志位，第三方调用，跳转到index.html中的对应页面
        intent.putExtra("isShowLoadingProgress", false);
        intent.putExtra("isShowTitle",false);
        context.startActivity(intent);
    }


    /**
     * 支付，跳转H5页面
     */
    public void doPay(Context context, BrideRaPayInfoEntity info, BrideRaPayCallBack resultCallBack){

        // This must run before AppConfig2.userInfo is replaced below. Comparing afterwards would
        // match the caller's openId against itself and never reset startTime.
        compareOpenIdValue(info);

        // Stored before the field check, yet a failed check below returns after only a toast,
        // without calling this callback.
        mPayResultCallBack = resultCallBack;

        AppConfig2.captureEnabled = true;
        mContext = context;

        // The save happens before the required-field check, so it runs even for an order that the
        // check then rejects.
        IdentityCache.initialize(XaidApplication.getContext()).savePayInfo(info);

        // A shared static flag read by BrideRaReceiveHelper; doPayNative also passes it to
        // getCtidInfoAndAuthorityQuery.
        BrideRaReceiveHelper.mFlag = "doPay";

        if (info != null) {
            mOpenID = info.getOpenId();
            String accessType = info.getAccessType();
            String amount = info.getAmount();
            String bizType = info.getBizType();
            String goodsDesc = info.getGoodsDesc();
            String goodsId = info.getGoodsId();
            String goodsName = info.getGoodsName();
            String goodsNum = info.getGoodsNum();
            String merId = info.getMerId();
            String merName = info.getMerName();
            String decpMerId = info.getDecpMerId();
            String partnerOrderId = info.getPartnerOrderId();

            // goodsId、goodsNum、merId、merName、decpMerId可以为空
            if (TextUtils.isEmpty(accessType)
                    ||TextUtils.isEmpty(amount)
                    ||TextUtils.isEmpty(bizType)
                    ||TextUtils.isEmpty(goodsDesc)
                    ||TextUtils.isEmpty(goodsName)
                    ||TextUtils.isEmpty(partnerOrderId)
            ){
                // Example: amount "" stops here, while a null goodsId passes because the check
                // leaves it out.
                ToastUtils.showText("支付订单信息必填项不能为空");
                return;
            }

            mUserInfoEntity = new BrideRaReceiveUserInfoEntity();
            mUserInfoEntity.setOpenId(mOpenID);
            // Published globally so later steps and other helpers see the caller's openId as the
            // current user.
            AppConfig2.userInfo = mUserInfoEntity;

        }

        // An empty openId ends with code 8001; in that case compareOpenIdValue has already reset
        // startTime.
        if (!TextUtils.isEmpty(mOpenID)){
            // The title and the "doPay" flag travel as extras; the flag selects the page inside
            // index.html.
            thirdJumpToh5(mContext,"在线支付","doPay");
        }else {
            ToastUtils.showText("数字身份注销或者不存在");
            if (mPayResultCallBack != null) {
                mPayResultCallBack.payOnCallBackFail("8001", "数字身份注销或者不存在");
            }
        }

    }

    /**
     * 支付，Native页面
     */
    public void doPayNative(final Context context, BrideRaPayInfoEntity info, BrideRaPayCallBack resultCallBack){

        // Preparation and the field check match doPay; the two methods differ only in what happens
        // once an openId is present.
        compareOpenIdValue(info);

        mPayResultCallBack = resultCallBack;

        AppConfig2.captureEnabled = true;
        mContext = context;

        IdentityCache.initialize(XaidApplication.getContext()).savePayInfo(info);

        BrideRaReceiveHelper.mFlag = "doPay";

        if (info != null) {
            mOpenID = info.getOpenId();
            String accessType = info.getAccessType();
            String amount = info.getAmount();
            String bizType = info.getBizType();
            String goodsDesc = info.getGoodsDesc();
            String goodsId = info.getGoodsId();
            String goodsName = info.getGoodsName();
            String goodsNum = info.getGoodsNum();
            String merId = info.getMerId();
            String merName = info.getMerName();
            String decpMerId = info.getDecpMerId();
            String partnerOrderId = info.getPartnerOrderId();

            // goodsId、goodsNum、merId、merName、decpMerId可以为空
            if (TextUtils.isEmpty(accessType)
                    ||TextUtils.isEmpty(amount)
                    ||TextUtils.isEmpty(bizType)
                    ||TextUtils.isEmpty(goodsDesc)
                    ||TextUtils.isEmpty(goodsName)
                    ||TextUtils.isEmpty(partnerOrderId)
            ){
                ToastUtils.showText("支付订单信息必填项不能为空");
                return;
            }

            mUserInfoEntity = new BrideRaReceiveUserInfoEntity();
            mUserInfoEntity.setOpenId(mOpenID);
            AppConfig2.userInfo = mUserInfoEntity;

        }

        if (!TextUtils.isEmpty(mOpenID)){

            // The chain runs in order: fetch ctid and authority data, then check the openId
            // status, then decide from level and statuses. Each failing step forwards its msg and
            // code to the pay callback.
            BrideRaReceiveHelper.getInstance().getCtidInfoAndAuthorityQuery(context, BrideRaReceiveHelper.mFlag, false, false, new BrideRaReceiveHelper.OnGetCtidInfoResultListener() {
                @Override
                public void onCtidInfoSuccess() {
                    BrideRaReceiveHelper.getInstance().checkOpenIDStatus(mContext, false, true, new BrideRaReceiveHelper.BidStatusCallBack() {
                        @Override
                        public void onBidStatusSuccess() {

                            // Read from AppConfig2.userInfo as it stands when the callback runs.
                            // Example: level 1 goes on to the status table, while level 2 or 3
                            // only shows the upgrade toast and calls no callback.
                            int szsfLevel = AppConfig2.userInfo.getSzsfLevel();

                            if (!(szsfLevel == 2 ||szsfLevel == 3)){

                                mBidStatus = AppConfig2.userInfo.getSzsfBidStatus(); //1有效 2冻结
                                mXidStatus = AppConfig2.userInfo.getSzsfStatus();

                                // bid "1" with xid "1" goes on to payment. bid "2" is frozen,
                                // failing with 8002 for xid "1" and 8003 for xid "0". bid "0"
                                // fails with 8001. bid "1" with xid "-1" or "0" is handed to
                                // BrideRaReceiveHelper. Any other pair does nothing.
                                if ("1".equals(mBidStatus)&&"1".equals(mXidStatus)){
                                    doPayEvent();
                                }else if ("2".equals(mBidStatus)&&"1".equals(mXidStatus)){
                                    ToastUtils.showText("数字身份已冻结，请解冻后重试");
                                    if (mPayResultCallBack != null) {
                                        mPayResultCallBack.payOnCallBackFail("8002", "数字身份已冻结，请解冻后重试");
                                    }
                                } else if ("0".equals(mBidStatus)) {
                                    ToastUtils.showText("数字身份注销或者不存在");
                                    if (mPayResultCallBack != null) {
                                        mPayResultCallBack.payOnCallBackFail("8001", "数字身份注销或者不存在");
                                    }
                                } else if ("1".equals(mBidStatus)&&"-1".equals(mXidStatus)){
                                    // The cast needs the context given to doPayNative to be an
                                    // Activity; any other Context type throws ClassCastException
                                    // here.
                                    BrideRaReceiveHelper.getInstance().handlerXidUnbindStatus((Activity) context,AppConfig2.userInfo);
                                } else if ("1".equals(mBidStatus)&&"0".equals(mXidStatus)){
                                    BrideRaReceiveHelper.getInstance().quickQueryBrideRaGet(context,false,false,mOpenID,"");
                                }else if ("2".equals(mBidStatus)&&"0".equals(mXidStatus)){
                                    ToastUtils.showText("数字身份已冻结，请前往原设备进行解冻");
                                    if (mPayResultCallBack != null) {
                                        mPayResultCallBack.payOnCallBackFail("8003", "数字身份已冻结，请前往原设备进行解冻");
                                    }
                                }
                            }else{
                                ToastUtils.showText("请先升级数字身份");
                            }
                        }

                        @Override
                        public void onBidStatusFail(String msg, String code) {
                            if (mPayResultCallBack != null) {
                                mPayResultCallBack.payOnCallBackFail(code, msg);
                            }
                        }
                    });
                }

                @Override
                public void onCtidInfoFail(String msg, String code) {
                    // Hides SignVerifier's loading indicator before reporting the failure, as the
                    // empty-openId path below also does.
                    SignVerifier.getInstance().dismissLoading();
                    if (mPayResultCallBack != null) {
                        mPayResultCallBack.payOnCallBackFail(code, msg);
                    }
                }
            });

        }else {
            SignVerifier.getInstance().dismissLoading();
            ToastUtils.showText("数字身份注销或者不存在");
            if (mPayResultCallBack != null) {
                mPayResultCallBack.payOnCallBackFail("8001", "数字身份注销或者不存在");
            }
        }

    }

    //Native
    public void doPayEvent(){
        // Only codes "0050" and "0080" are read. "0050" sets the three card flags together. The
        // card flags are fields and are not cleared first, so an enable value other than "0" or "1"
        // leaves them as they were. The e-wallet flag is cleared first.
        mHasEwalletAuth = false;
        // The list must be non-null, and every entry needs a non-null function code, because both
        // size() and a switch on a null String throw.
        mAuthorityQueryInfo = IdentityCache.initialize(XaidApplication.getContext()).getAuthorityQueries();
        for (int i = 0; i < mAuthorityQueryInfo.size(); i++) {
            BrideRaReceiveAuthorityQueryEntity entity = mAuthorityQueryInfo.get(i);
            String functionCode = entity.getFunctionCode();
            String functionName = entity.getFunctionName();
            String enable = entity.getEnable();

            switch (functionCode) {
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
                case "0080":
                    if ("0".equals(enable)) {
                        ToastUtils.showText("无电子钱包权限");
                        // Returns at once, so later entries go unread and no screen opens.
                        // Example: [0080 enable 1, 0050 enable 0] opens the screen with all three
                        // card extras false, while [0080 enable 0, anything] stops here.
                        return;
                    } else if ("1".equals(enable)) {
                        mHasEwalletAuth = true;
                    }
                    break;
                default:
                    break;
            }
        }


        if (mHasEwalletAuth) {
            // Uses mContext from the latest pay call; the three boolean extras carry the card
            // flags that the loop resolved.
            Intent intent = new Intent(mContext, BrideRaPayIndexActivity.class);
            intent.putExtra("smallWalletAuth", mHasSmallWalletAuth);
            intent.putExtra("payCardAuth", mHasPayCardAuth);
            intent.putExtra("digitalRMBAuth", mHasDigitalRMBAuth);
            mContext.startActivity(intent);
        }

    }

    /**
     * Leaves AppConfig2.startTime unchanged only when the caller's openId is non-empty and equals
     * AppConfig2.userInfo's openId. Example: caller "A" with cached "A" keeps it; caller "A" with
     * cached "B", no cached user, or an empty caller openId sets it to 0.
     */
    private void compareOpenIdValue(BrideRaPayInfoEntity info) {
        //判断第三方调用的openId和startTime,如果两个openId一致则免认证半小时，如果openId不一致，则强制重新认证
        if (!TextUtils.isEmpty(info.getOpenId())) {
            //先判断userInfo是否为null
            if (AppConfig2.userInfo != null) {
                //userInfo不为null再判断openId与第三方调用传的openId是否一致
                if (!info.getOpenId().equals(AppConfig2.userInfo.getOpenId())) { //两个openId不一致
                    AppConfig2.startTime = 0L;
                }
            }else {  //userInfo为null则强制认证
                AppConfig2.startTime = 0L;
            }
        } else {  //如果第三方调用传的openId为null，则直接强制认证
            AppConfig2.startTime = 0L;
        }
    }


}
