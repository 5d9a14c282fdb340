/*
 * Extends the bridge web view with fixed browser settings, scroll-position callbacks and a set of
 * senders that push native results to the loaded page. Construction runs initSettings first and
 * then applies the video parameters, so the settings are in place before any page loads. Each
 * sender fills a BrideRaToH5Entity with an event name and params, then hands it to sendEntity.
 * sendEntity stamps shared fields from static app configuration and preferences, serialises the
 * entity with Gson and passes the JSON to sendAppAndSceneInfoJson. Scroll callbacks choose top,
 * bottom or middle from the scroll offset, the content height and whether the web view client
 * reports the page finished.
 */
package com.lorriren.xaid.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaToH5Entity;
import com.lorriren.xaid.webview.jsbridge.BridgeWebView;
import com.tencent.smtt.sdk.WebSettings;

import java.lang.reflect.Method;

import app.identity.auth.IdentityCache;
import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.logging.DeviceUtils;
import app.logging.LogUtils2;
import app.logging.PreferenceHelper;
import com.google.gson.Gson;
import app.core.sdk.util.AppUtils;
import sdk.lib.core.web.X5WebChromeClient;
import sdk.lib.core.web.X5WebViewClient;

/**
 * @describe WebView
 */
public class X5WebView extends BridgeWebView {

    /**
     * Set by both constructors and read by sendEntity to obtain the device id.
     */
    public Context context;
    /**
     * Null until setOnScrollChangeListener is called; while it is null, onScrollChanged does
     * nothing beyond the superclass call.
     */
    public OnScrollChangeListener scrollListener;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Asking the parent to stop intercepting on every touch event keeps scroll and zoom
        // gestures inside the page, so an enclosing scrollable container cannot claim them.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    public X5WebView(Context context) {
        // Delegates to the two-argument constructor with no attributes, so settings and video
        // parameters are applied there as well.
        this(context, null);
        this.context = context;
    }

    public X5WebChromeClient getX5WebChromeClient() {
        return createChromeClient();
    }

    public X5WebViewClient getX5WebViewClient() {
        return createWebViewClient();
    }


    /**
     * Exactly one of the three callbacks fires per scroll change, and the four ints are passed on
     * in the order onScrollChanged received them.
     */
    public interface OnScrollChangeListener {
        void onScrollTop(int l, int t, int oldl, int oldt);

        void onScrollBottom(int l, int t, int oldl, int oldt);

        void onScrollMiddle(int l, int t, int oldl, int oldt);
    }

    // 设置滚动监听
    @Override
    public void onScrollChanged(int t, int l, int oldt, int oldl) {
        super.onScrollChanged(t, l, oldt, oldl);
        if (scrollListener != null) {
            // Bottom is tested before top, so a page short enough to fit the view, where both
            // tests hold, reports bottom. Both edge callbacks also require a finished page, so
            // while loading every scroll reports middle.
            if (isScrolledToBottom() && getX5WebViewClient().isPageFinished()) {
                scrollListener.onScrollBottom(t, l, oldt, oldl);
            } else if (isScrolledToTop() && getX5WebViewClient().isPageFinished()) {
                scrollListener.onScrollTop(t, l, oldt, oldl);
            } else {
                scrollListener.onScrollMiddle(t, l, oldt, oldl);
            }
        }
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSettings(context);
        // Video parameters go through the X5 extension, which may be null. The try block keeps a
        // failing extension call from aborting construction.
        try {
            //设置视频播放参数
            if (getX5WebViewExtension() != null) {
                Bundle data = new Bundle();
                data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏
                data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗
                data.putInt("DefaultVideoScreen", 2);//1：以页面内开始播放，2：以全屏开始播放
                getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getView().setClickable(true);
    }

    /**
     * Webview 配置
     *
     * @param context
     */
    public final void initSettings(Context context) {
        // initSettings is final because the constructor calls it, so a subclass cannot override
        // it. The user agent line appends "xaid-android_v" plus the app version directly to the
        // default agent string, with no separator.
        WebSettings webSetting = getSettings();
        //设置UA
        webSetting.setUserAgentString(webSetting.getUserAgentString()+"xaid-android_v"+ AppUtils.getAppVersion(context));
        webSetting.setLoadWithOverviewMode(false);//是否使用预览模式加载界面
        webSetting.setSaveFormData(true);//设置H5自身是否保存表单数据
        webSetting.setSupportZoom(true);//开启 支持缩放
        webSetting.setBuiltInZoomControls(true);//显示手势控制
        webSetting.setDisplayZoomControls(false);//隐藏原生的缩放控件
        webSetting.setAppCacheEnabled(true);//开启H5(APPCache)缓存功能
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式
        // Long.MAX_VALUE leaves the app cache size effectively uncapped.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);//设置缓存值
        webSetting.setUseWideViewPort(true);//设置此属性，使html页面全屏显示
        webSetting.setJavaScriptEnabled(true);//设置是否支持js
        // 开启DOM存储
        webSetting.setDomStorageEnabled(true);
        webSetting.setDefaultTextEncodingName("UTF-8");//设置编码格式
        //将图片调整到合适的大小
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //https与http跨域混合处理方法  https页面中不加载http混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With this mode, an https page does not load http subresources.
            webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        } else {//其他情况
            webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //远程调试H5  Android 4.4以上可对Webview启用调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isDebuggable(context)) {
            // Reflection reaches the static setWebContentsDebuggingEnabled on the platform
            // WebView, and invoke takes a null target because the method is static. Any reflection
            // failure is swallowed, which leaves remote debugging off.
            try {
                @SuppressLint("PrivateApi") Class<?> clazz = Class.forName("android.webkit.WebView");
                Method setWebContentsDebuggingEnabled = clazz.getMethod(
                        "setWebContentsDebuggingEnabled",
                        Boolean.TYPE);
                if (setWebContentsDebuggingEnabled != null) {
                    setWebContentsDebuggingEnabled.setAccessible(true);
                    setWebContentsDebuggingEnabled.invoke(null, true);
                }
            } catch (Exception ignored) {
            }
        }
        // 禁止file协议下的跨域访问
        webSetting.setAllowFileAccessFromFileURLs(false);
        // 全屏适配
        webSetting.setTextZoom(100);
        // A text zoom of 100 keeps the system font scale from resizing page text, and an initial
        // scale of 100 means 100 percent.
        setInitialScale(100);
        // 图片加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSetting.setLoadsImagesAutomatically(true);
        } else {
            webSetting.setLoadsImagesAutomatically(false);
        }
        // Passing false leaves the layer type unchanged, and password saving is switched off.
        setOpenLayerType(false);
        setSavePassword(false);
    }

    private static boolean isDebuggable(Context context) {
        // A null context or null application info yields false, so debugging stays off unless
        // FLAG_DEBUGGABLE is set.
        return context != null && context.getApplicationInfo() != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void setOpenLayerType(boolean open) {
        // When open is false nothing happens. When it is true, API 19 and above get a hardware
        // layer and older versions get a software layer.
        if (open) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//硬件加速：5.0以上
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//硬件加速：4.4
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {//软件渲染：4.4以下
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    /**
     * 免登陆保存密码
     *
     * @param save
     */
    public void setSavePassword(boolean save) {
        if (save) {
            getSettings().setSavePassword(true);
        } else {
            getSettings().setSavePassword(false);
        }
    }

    public void setShowCustomVideo(boolean show) {
        // Forwards the flag to the chrome client returned by getX5WebChromeClient.
        getX5WebChromeClient().setCustomVideoEnabled(show);
    }

    /**
     * 发送扫码结果
     *
     * @param type       扫码类型
     * @param data       扫码结果
     * @param isCancel   是否取消
     */
    public void sendScanEvent(String type, String data, String isCancel) {
        // Sends a "scan" event carrying the scan type in scanCode, the raw result and the cancel
        // flag as a string.
        BrideRaToH5Entity infoEntity = new BrideRaToH5Entity();
        infoEntity.name = "scan";
        infoEntity.params = new BrideRaToH5Entity.Param();
        infoEntity.params.scanCode = type;
        infoEntity.params.isCancel = isCancel;
        infoEntity.params.scanResult = data;
        sendEntity(infoEntity);
    }

    /**
     * 获取应用和场景相关信息
     *
     * @param thirdName 场景名称
     */
    public void sendAppAndSceneInfo(String thirdName) {
        BrideRaToH5Entity infoEntity = new BrideRaToH5Entity();
        infoEntity.name = "getAppAndSceneInfo";
        infoEntity.params = new BrideRaToH5Entity.Param();
        BrideRaToH5Entity.Param.ThirdInfo thirdInfo = new BrideRaToH5Entity.Param.ThirdInfo();
        thirdInfo.thirdName = thirdName;//支付接口对应"doPay"
        // openID is set for every scene. The branches below add scene-specific fields, and a name
        // matching no branch sends only thirdName and openID.
        thirdInfo.openID = PreferenceHelper.getInstance().getString("openId");
        if ("showXIDWithPattern".equals(thirdName)) {
            // When userInfo is null, the user fields stay unset but the event is still sent.
            if(AppConfig2.userInfo!=null){
                thirdInfo.userName = AppConfig2.userInfo.getUserName();
                thirdInfo.certNo = AppConfig2.userInfo.getCertNo();
                thirdInfo.phoneNo = AppConfig2.userInfo.getPhoneNo();
            }
        }else if ("doQuickLogin".equals(thirdName)){
            // String.valueOf turns the numeric result code into text; verifyByXID sends the same
            // value.
            thirdInfo.actionNumber = String.valueOf(AppConfig2.resultCode);
        }else if("doPay".equals(thirdName)){
            BrideRaToH5Entity.Param.ThirdInfo.PayInfo payInfo =new BrideRaToH5Entity.Param.ThirdInfo.PayInfo();
            // Pay details come from IdentityCache. If nothing is cached, an empty PayInfo is still
            // attached, so the page always receives a payInfo for doPay.
            BrideRaPayInfoEntity brideRaPayInfoEntity = IdentityCache.initialize(XaidApplication.getContext()).getPayInfo();
            if (brideRaPayInfoEntity != null) {
                payInfo.amount = brideRaPayInfoEntity.getAmount();
                payInfo.merId = brideRaPayInfoEntity.getMerId();
                payInfo.merName = brideRaPayInfoEntity.getMerName();
                payInfo.goodsId = brideRaPayInfoEntity.getGoodsId();
                payInfo.goodsName = brideRaPayInfoEntity.getGoodsName();
                payInfo.goodsNum = brideRaPayInfoEntity.getGoodsNum();
                payInfo.goodsDesc = brideRaPayInfoEntity.getGoodsDesc();
                payInfo.bizType = brideRaPayInfoEntity.getBizType();
                payInfo.accessType = brideRaPayInfoEntity.getAccessType();
                payInfo.partnerOrderId = brideRaPayInfoEntity.getPartnerOrderId();
                payInfo.decpMerId = brideRaPayInfoEntity.getDecpMerId();
                payInfo.controType = brideRaPayInfoEntity.getControType();
            }
            thirdInfo.payInfo = payInfo;
        }else if("getDataByAuth".equals(thirdName)){
            if(AppConfig2.userInfo!=null){
                // These rule ids go inside thirdInfo; sendEntity separately sets a top-level
                // ruleIds.
                thirdInfo.ruleIds = AppConfig2.userInfo.getRuleIds();
                thirdInfo.orderId = AppConfig2.userInfo.getOrderId();
            }
        }else if("verifyByXID".equals(thirdName)){
            thirdInfo.actionNumber = String.valueOf(AppConfig2.resultCode);
            if(AppConfig2.userInfo!=null){
                thirdInfo.orderId = AppConfig2.userInfo.getOrderId();
            }
        }else if("obtainQrCodeScanningInformation".equals(thirdName)){
            if(AppConfig2.userInfo!=null){
                thirdInfo.content = AppConfig2.userInfo.getEncryptedStr();
            }
        }
        infoEntity.params.thirdInfo = thirdInfo;
        sendEntity(infoEntity);
    }

    /**
     * 判断WebView是否滚动到底部
     *
     * @return true表示滚动到底部，false表示未滚动到底部
     */
    public final boolean isScrolledToBottom() {
        // getContentHeight is in CSS pixels, so it is multiplied by the scale to compare with view
        // pixels. For example, content 1000 at scale 2.0 gives 2000, and an 800-pixel view
        // scrolled to 1200 counts as bottom because 800 + 1200 >= 2000.
        float contentHeight = getContentHeight() * getScale();
        int scrollViewHeight = getHeight();
        int scrollY = getScrollY();
        return (scrollViewHeight + scrollY >= contentHeight);
    }

    /**
     * 判断WebView是否滚动到顶部
     *
     * @return true表示滚动到顶部，false表示未滚动到顶部
     */
    public final boolean isScrolledToTop() {
        int scrollY = getScrollY();
        // Any offset of zero or less counts as top, which also covers negative overscroll.
        return (scrollY <= 0);
    }

    /**
     * 添加快捷方式
     */
    public void addShortCut() {
        // The params object is empty, so only the event name and the shared fields added by
        // sendEntity carry information.
        BrideRaToH5Entity infoEntity = new BrideRaToH5Entity();
        infoEntity.name = "addShortCut";
        infoEntity.params = new BrideRaToH5Entity.Param();
        sendEntity(infoEntity);
    }

    /**
     * 注册返回监听
     */
    public void registerBackListener() {
        BrideRaToH5Entity infoEntity = new BrideRaToH5Entity();
        infoEntity.name = "registerBackListener";
        infoEntity.params = new BrideRaToH5Entity.Param();
        sendEntity(infoEntity);
    }

    /**
     * 请求用户信息
     */
    public void requestUserInfo() {
        BrideRaToH5Entity infoEntity = new BrideRaToH5Entity();
        // Unlike the other senders, this one leaves params unset.
        infoEntity.name = "getUserInfo";
        sendEntity(infoEntity);
    }

    /**
     * 发送人脸结果
     *
     * @param type                       事件名称
     * @param isBASFaceCallbackSuccess
     * @param bitmapToBase64
     */
    public void sendFaceResult(String type, boolean isBASFaceCallbackSuccess, String bitmapToBase64) {
        BrideRaToH5Entity infoEntity = new BrideRaToH5Entity();
        // The caller supplies the event name, so one method serves any face-result event. The
        // image travels as the given Base64 string.
        infoEntity.name = type;
        infoEntity.params = new BrideRaToH5Entity.Param();
        BrideRaToH5Entity.Param.BASResult basResult = new BrideRaToH5Entity.Param.BASResult();
        basResult.bitmapToBase64 = bitmapToBase64;
        basResult.isBASFaceCallbackSuccess = isBASFaceCallbackSuccess;
        infoEntity.params.basResult = basResult;
        sendEntity(infoEntity);
    }

    /**
     * 发送核验数据
     *
     * @param type            事件名称
     * @param authServiceData
     */
    public void sendAuthServiceData(String type, BrideRaToH5Entity.Param.AuthServiceData authServiceData) {
        BrideRaToH5Entity infoEntity = new BrideRaToH5Entity();
        infoEntity.name = type;
        infoEntity.params = new BrideRaToH5Entity.Param();
        // The caller's object is attached as it is and is serialised later in sendEntity.
        infoEntity.params.authServiceData = authServiceData;
        sendEntity(infoEntity);
    }

    /**
     * 发送base64图片
     *
     * @param name       事件名称
     * @param base64Img  图片 base64
     * @param isCancel   是否取消
     */
    public void sendBase64Image(String name, String base64Img, String isCancel) {
        BrideRaToH5Entity infoEntity = new BrideRaToH5Entity();
        // The caller names the event, so this one method covers every image-returning action.
        infoEntity.name = name;
        infoEntity.params = new BrideRaToH5Entity.Param();
        infoEntity.params.base64Img = base64Img;
        infoEntity.params.isCancel = isCancel;
        sendEntity(infoEntity);
    }

    /**
     * 返回网络请求结果
     * @param eventId id
     * @param retCode 返回码
     * @param retMsg 返回信息
     * @param data 数据
     * @param file  文件
     */
    public void sendNetworkResult(String eventId,String retCode,String retMsg,String data,String file) {
        BrideRaToH5Entity infoEntity = new BrideRaToH5Entity();
        // The name is fixed to doNetworkRequest, and the four result strings are copied unchanged
        // into networkRequestResultInfo.
        infoEntity.name = "doNetworkRequest";
        infoEntity.eventId = eventId;//请求向H5传递回来的参数
        infoEntity.params = new BrideRaToH5Entity.Param();
        infoEntity.params.networkRequestResultInfo = new BrideRaToH5Entity.Param.NetworkRequestResultInfo();
        infoEntity.params.networkRequestResultInfo.retCode = retCode;
        infoEntity.params.networkRequestResultInfo.retMsg = retMsg;
        infoEntity.params.networkRequestResultInfo.data = data;
        infoEntity.params.networkRequestResultInfo.file = file;
        sendEntity(infoEntity);
    }

    public final void sendEntity(BrideRaToH5Entity infoEntity){
        // Every sender funnels through here, so these shared fields overwrite any value a caller
        // set on the entity. channel is always 1 and version is always the string V2.1.0.
        infoEntity.appId = XaidApplication.appId;
        infoEntity.channel = 1;
        infoEntity.encryptKey = PathConfig.encryptKey;
        infoEntity.orgId = XaidApplication.orgId;
        infoEntity.signUrl = XaidApplication.signServerUrl;
        infoEntity.verifySignUrl = XaidApplication.verifyServerUrl;
        // A non-empty pendingUrl takes priority as baseUrl, while a null or empty one falls back
        // to PathConfig.tempPath.
        if(!TextUtils.isEmpty(ApiEndpoints.pendingUrl)){
            infoEntity.baseUrl = ApiEndpoints.pendingUrl;
        }else {
            infoEntity.baseUrl = PathConfig.tempPath;
        }
        infoEntity.openId = PreferenceHelper.getInstance().getString("openId");
        infoEntity.deviceId = DeviceUtils.getDeviceId(context);
        infoEntity.deviceName = DeviceUtils.getDeviceName();
        infoEntity.version = "V2.1.0";
        // The top-level ruleIds are added only once AppConfig2.isFinished is true and user info
        // exists. Otherwise none of this file's senders sets the field.
        if(AppConfig2.isFinished){
            if(AppConfig2.userInfo!=null){
                infoEntity.ruleIds = AppConfig2.userInfo.getRuleIds();
            }
        }
        // A new Gson instance serialises the whole entity, including the key and URLs stamped
        // above.
        String messageJson = new Gson().toJson(infoEntity);
        // 消息中含有加密密钥等信息，日志只记录事件名称
        LogUtils2.log("===messageJson====" + infoEntity.name);
        // The JSON goes to sendAppAndSceneInfoJson for every event name, not only
        // getAppAndSceneInfo.
        sendAppAndSceneInfoJson(messageJson);
    }
}
