/*
 * Holds the absolute addresses the app calls, each built once during class initialization by
 * appending a relative path to one of two base strings: PathConfig.tempPath for the api/ service
 * calls and PathConfig.cachePath for the open/ H5 pages. Static field initializers and static
 * blocks run top to bottom in textual order the first time the class is initialized, and each
 * reads the base at that moment, so a base changed afterwards is not reflected in these values.
 * Callers read the public static fields directly; there are no methods, and apart from
 * uniAppH5Index and pendingUrl every field is final.
 */
package app.api.endpoints;

/**
 * API 端点常量类
 */
public class ApiEndpoints {

    // 以下地址只在类初始化时拼接，不对外公开
    static {
        // If PathConfig.tempPath is null at this point, Java string concatenation produces the
        // text "null" followed by the path instead of throwing, here and in every tempPath-based
        // field below.
        String uniteApplyUrl = PathConfig.tempPath + "api/basic/uniteapply";
        String qrcodeGenerateUrl = PathConfig.tempPath + "api/basic/qrcode/generate";
        String signSmsCodeUrl = PathConfig.tempPath + "api/basic/sign/smscode";
        String carrierUpdateUrl = PathConfig.tempPath + "api/basic/carrier/update";
        String otherUpdateUrl = PathConfig.tempPath + "api/basic/other/update";
        String carrierBindingListUrl = PathConfig.tempPath + "api/basic/carrier/binding/list";
        String otherGetUrl = PathConfig.tempPath + "api/basic/other/get";
        String otherSignUrl = PathConfig.tempPath + "api/basic/other/sign";
        String otherListUrl = PathConfig.tempPath + "api/basic/other/list";
        String otherDeleteUrl = PathConfig.tempPath + "api/basic/other/delete";
        String functionInfoCtidUrl = PathConfig.tempPath + "api/manage/functionInfo/unAuth/v4/getFunctionInfoCtidInfoByApp";
        String walletOcrInfoUrl = PathConfig.tempPath + "api/payment/wallet/account/OCRinfo";
        String ewalletOpenVerifyCodeUrl = PathConfig.tempPath + "api/payment/wallet/ewallet/account/openVerifyCode";
        String ewalletOpenUrl = PathConfig.tempPath + "api/payment/wallet/ewallet/account/open";
        String ewalletBalanceQueryUrl = PathConfig.tempPath + "api/payment/wallet/ewallet/balance/query";
        String bankcardQueryUrl = PathConfig.tempPath + "api/payment/wallet/bankcard/query";
        String cardTypeQueryUrl = PathConfig.tempPath + "api/payment/wallet/cardType/query";
        String ewalletBindUrl = PathConfig.tempPath + "api/payment/wallet/ewallet/bind";
        String accountCheckUrl = PathConfig.tempPath + "api/payment/wallet/account/check";
        String ewalletBindQueryUrl = PathConfig.tempPath + "api/payment/wallet/ewallet/bind/query";
        String ewalletRechargeUrl = PathConfig.tempPath + "api/payment/wallet/ewallet/recharge";
        String bankcardDetailUrl = PathConfig.tempPath + "api/payment/wallet/bankcard/detail";
        String bankcardUnbindingUrl = PathConfig.tempPath + "api/payment/wallet/bankcard/unbinging";
        String verifyCodeResendUrl = PathConfig.tempPath + "api/payment/wallet/verifyCode/resend";
        String ewalletWithdrawUrl = PathConfig.tempPath + "api/payment/wallet/ewallet/withdraw";
        String setSecurityCodeUrl = PathConfig.tempPath + "api/payment/wallet/security/setSecurityCode";
        String securityCodeStateQueryUrl = PathConfig.tempPath + "api/payment/wallet/security/securityCodeState/query";
        String verifySecurityCodeUrl = PathConfig.tempPath + "api/payment/wallet/security/verifySecurityCode";
        String isOpenWalletUrl = PathConfig.tempPath + "api/payment/wallet/ewallet/account/isOpenWallet";
        String nspaySendSmsUrl = PathConfig.tempPath + "api/payment/wallet/nspay/sendSms";
        String nspaySignUrl = PathConfig.tempPath + "api/payment/wallet/nspay/sign";
        String ewalletTransferStatusUrl = PathConfig.tempPath + "api/payment/wallet/ewallet/transferStatus";
        String walletStatusQueryUrl = PathConfig.tempPath + "api/payment/wallet/status/query";
        String paymentCfgUrl = PathConfig.tempPath + "api/payment/wallet/payment/cfg";
        String cqtQrcodeGenerateUrl = PathConfig.tempPath + "api/payment/wallet/qrcode/cqtqrcodegenerate";
        String paystatusQueryUrl = PathConfig.tempPath + "api/payment/wallet/qrcode/paystatus/query";
    }
    /**
     * Concatenation inserts no separator, so the base must end with '/' itself: with a tempPath of
     * "root/" this yields "root/api/payment/wallet/payDesk/pay", while "root" would give
     * "rootapi/payment/wallet/payDesk/pay".
     */
    public static final  String payDeskPay = PathConfig.tempPath + "api/payment/wallet/payDesk/pay";
    /**
     * payDeskQuery repeats the full prefix instead of deriving from payDeskPay, so renaming a
     * shared segment means editing every constant that contains it.
     */
    public static final  String payDeskQuery = PathConfig.tempPath + "api/payment/wallet/payDesk/query";

  
    /**
     * Because this is final and fixed when the class initializes, code that needs a different base
     * must set PathConfig.tempPath before the first access to ApiEndpoints.
     */
    public static final String scLockConfig = PathConfig.tempPath + "api/payment/wallet/scLock/cfg";

    static {
        String quickDetailsUrl = PathConfig.tempPath + "api/basic/quick/details";
        String quickOpenidV1Url = PathConfig.tempPath + "api/basic/quick/openid/v1";
        String deviceBidListDeleteUrl = PathConfig.tempPath + "api/basic/device/bidlist/deleteone";
        String phoneCodeUrl = PathConfig.tempPath + "api/basic/phone/code";
        String quickGetUrl = PathConfig.tempPath + "api/basic/quick/get";
    }
    /**
     * payManage and payManageQuery differ only by the trailing "/query" segment, and each is its
     * own string, so one path can change without affecting the other.
     */
    public static final String payManage = PathConfig.tempPath + "api/basic/pay/manage";
    public static final String payManageQuery = PathConfig.tempPath + "api/basic/pay/manage/query";
    /**
     * This one sits under api/payment/wallet rather than api/basic like its neighbours; where a
     * declaration appears in this class has no effect on the address it holds.
     */
    public static final String payWaySet = PathConfig.tempPath + "api/payment/wallet/pay/payway/set";
    public static final String selfQrcodeDealResult = PathConfig.tempPath + "api/basic/qrcode/deal/self/result";
    /**
     * The digi constants use two distinct prefixes, api/payment/wallet/digi and
     * api/payment/digitalwallet, and each string is used exactly as written, so the two must not
     * be merged.
     */
    public static final String digiPhoneNoCheck = PathConfig.tempPath + "api/payment/wallet/digi/pswallet/phonenocheck";
    public static final String digiProtocolCancel = PathConfig.tempPath + "api/payment/wallet/digi/protocolmgr/cancel";
    public static final String digitalUserInfoQuery = PathConfig.tempPath + "api/payment/digitalwallet/userinfo/query";
    public static final String digiWhiteListSave = PathConfig.tempPath + "api/payment/wallet/digi/whiteList/save";
    public static final String freepaySignRequest = PathConfig.tempPath + "api/payment/digitalwallet/freepay/signRequest";
    public static final String freepaySign = PathConfig.tempPath + "api/payment/digitalwallet/freepay/sign";
    public static final String digiTokenPay = PathConfig.tempPath + "api/payment/wallet/digi/tokenpay";
    /**
     * The app constants mix the api/data/auth/app prefix with api/manage/appManage (appInfoById
     * and appListByOpenId below), so a shared "app" in the field names does not mean a shared base
     * path.
     */
    public static final String appRightCheck = PathConfig.tempPath + "api/data/auth/app/check/right";
    public static final String appDetails = PathConfig.tempPath + "api/data/auth/app/details";

    public static final String appInfoById = PathConfig.tempPath + "api/manage/appManage/unAuth/getAppInfoById";
    public static final String appTermInfos = PathConfig.tempPath + "api/data/auth/app/terminfos";
    public static final String appCheckAgree = PathConfig.tempPath + "api/data/auth/app/check/agree";
    public static final String appListByOpenId = PathConfig.tempPath + "api/manage/appManage/unAuth/getAppListByOpenId";
    public static final String appTermList = PathConfig.tempPath + "api/data/auth/app/termlist";
    public static final String appHistory = PathConfig.tempPath + "api/data/auth/app/history";
    public static final String appTermDelete = PathConfig.tempPath + "api/data/auth/app/term/delete";
    static {
        String refundRequestUrl = PathConfig.tempPath + "api/payment/wallet/refundrequest";
        String refundQueryUrl = PathConfig.tempPath + "api/payment/wallet/refundquery";
    }
    /**
     * The order of these declarations does not affect their values, because each reads only
     * PathConfig and never another field of this class.
     */
    public static final String personLinkMsgSave = PathConfig.tempPath + "api/basic/person/linkmsg/save";
    public static final String personLinkMsg = PathConfig.tempPath + "api/basic/person/linkmsg";
    public static final String personAddress = PathConfig.tempPath + "api/basic/person/address";

    public static final String personAddressManage = PathConfig.tempPath + "api/basic/person/address/manage";
    public static final String personHelp = PathConfig.tempPath + "api/basic/person/help";
    public static final String otherRelationManage = PathConfig.tempPath + "api/basic/other/relation/manage";
    public static final String personFindManage = PathConfig.tempPath + "api/basic/person/find/manage";
    static {
        String personFindQueryUrl = PathConfig.tempPath + "api/basic/person/find/query";
    }
    /**
     * This is the only whitelist constant under api/basic/person; digiWhiteListSave above uses
     * api/payment/wallet/digi instead.
     */
    public static final String personWhitelistQuery = PathConfig.tempPath + "api/basic/person/whitelist/query";
    static {
        String qrcodeDealPaymentUrl = PathConfig.tempPath + "api/basic/qrcode/deal/payment";
        String qrcodeDealAuthdataUrl = PathConfig.tempPath + "api/basic/qrcode/deal/authdata";
        String qrcodeDealCheckcodeUrl = PathConfig.tempPath + "api/basic/qrcode/deal/checkcode";
        String basicGetV1Url = PathConfig.tempPath + "api/basic/get/v1";
    }
    /**
     * The /v1 suffix is plain text in the path, not a parameter; reaching a different version
     * needs a different constant.
     */
    public static final String basicSign = PathConfig.tempPath + "api/basic/sign/v1";

    public static final String bidStatus = PathConfig.tempPath + "api/basic/bid/status/v1";

    public static final String dictQuery = PathConfig.tempPath + "api/basic/dict/query";
    public static final String xidUpgrade = PathConfig.tempPath + "api/basic/xid/upgrade";
    public static final String xidUnfreeze = PathConfig.tempPath + "api/basic/xid/unfreeze";

    public static final String personBaseMsg = PathConfig.tempPath + "api/basic/person/basemsg/v1";
    public static final String personBaseMsgSave = PathConfig.tempPath + "api/basic/person/basemsg/save/v1";
    /**
     * frozen, unfrozen and destroy exist only in their /v1 form here, so callers have no version
     * choice for these operations.
     */
    public static final String frozen = PathConfig.tempPath + "api/basic/frozen/v1";
    public static final String unfrozen = PathConfig.tempPath + "api/basic/unfrozen/v1";

    public static final String destroy = PathConfig.tempPath + "api/basic/destroy/v1";
    static {
        String carrierUnbindingV1Url = PathConfig.tempPath + "api/basic/carrier/unbinding/v1";
        String carrierLossingV1Url = PathConfig.tempPath + "api/basic/carrier/lossing/v1";
        String carrierUnlossingV1Url = PathConfig.tempPath + "api/basic/carrier/unlossing/v1";
    }

    /**
     * realpersonOneLevel, phoneCodeCheck and both bid list constants all end in /v1 under
     * api/basic.
     */
    public static final String realpersonOneLevel = PathConfig.tempPath + "api/basic/realperson/onelevel/v1";
    public static final String phoneCodeCheck = PathConfig.tempPath + "api/basic/phone/code/check/v1";
    public static final String deviceBidList = PathConfig.tempPath + "api/basic/device/bidlist/v1";
    public static final String phoneBidList = PathConfig.tempPath + "api/basic/phone/bidlist/v1";
    /**
     * The last segment of each traffic constant is sent exactly as written, so a rename on the
     * server side must be mirrored character for character here.
     */
    public static final String trafficRecordQuery = PathConfig.tempPath + "api/payment/wallet/traffic/record/query";
    public static final String trafficLimitCompare=PathConfig.tempPath + "api/payment/wallet/traffic/limit/compar";
    public static final String pubgoQueryPay=PathConfig.tempPath + "api/basic/pubgo/query/pay";
    public static final String  pubgoManagePay=PathConfig.tempPath + "api/basic/pubgo/manage/pay";
    /**
     * carrierBindingListV1, carrierUnbindingV2 and bankcardQueryV1 are versioned forms, and which
     * version a request uses depends only on which constant the caller reads.
     */
    public static final String carrierBindingListV1 =PathConfig.tempPath + "api/basic/carrier/binding/list/v1";
    public static final String carrierUnbindingV2 =PathConfig.tempPath + "api/basic/carrier/unbinding/v2";
    public static final String bankcardQueryV1 =PathConfig.tempPath + "api/payment/wallet/bankcard/query/v1";

    public static final String carrierUpdateV1 =PathConfig.tempPath + "api/basic/carrier/update/v1";
    /**
     * basicUpdate and carrierUpdateV1 share the carrier update path, one without and one with the
     * /v1 suffix, so the two reach different versions.
     */
    public static final String basicUpdate = PathConfig.tempPath + "api/basic/carrier/update";
    public static final String unpaidPaymentQuery =PathConfig.tempPath + "api/basic/pay/unpaidpayment/query";
    public static final String identityOfOthers =PathConfig.tempPath + "api/basic/get/identityOfOthers";

    static {
        String sceneAuthQueryUrl = PathConfig.tempPath +"api/data/scene/auth/query";
    }
    /**
     * sceneAuthQueryV1 here and sceneAuthQueryV2 further down append /v1 and /v2 to the same
     * api/data/scene/auth/query path, and sceneAuthBatchQuery is a separate batch form under the
     * same api/data/scene/auth prefix.
     */
    public static final String  sceneAuthManage = PathConfig.tempPath +"api/data/scene/auth/manage";
    public static final String  sceneAuthQueryV1 = PathConfig.tempPath +"api/data/scene/auth/query/v1";
    public static final String  userByPhone = PathConfig.tempPath +"api/basic/get/byUserPhon";
    public static final String digiQrCodePay = PathConfig.tempPath + "api/payment/wallet/digi/qrCode/pay";
    public static final String qrcodeGenerateV1 = PathConfig.tempPath + "api/basic/qrcode/generate/v1";
    public static final String otherQrcodeGenerateV1 = PathConfig.tempPath + "api/basic/other/qrcode/generate/v1";
    public static final String sceneAuthBatchQuery = PathConfig.tempPath +"api/data/scene/auth/batchQuery";
    public static final String pcCheckQrcode = PathConfig.tempPath +"api/basic/pc/check/qrcode";
    public static final String pcDeal = PathConfig.tempPath +"api/basic/pc/deal";
    static {
        String  trafficPayUrl = PathConfig.tempPath + "api/payment/wallet/traffic/pay";
    }
    /**
     * ecnyNote is the only field under api/manage/appTerminalManage.
     */
    public static final String  ecnyNote = PathConfig.tempPath + "api/manage/appTerminalManage/ecny/note";
    public static final String  faceSwipingGet =PathConfig.tempPath + "api/basic/faceswiping/get";
    public static final String  otherCheck =PathConfig.tempPath + "api/basic/other/check";
    public static final String  xcxBatchUserInfo =PathConfig.tempPath + "api/basic/xcx/batch/userinfo";

    static {
        String h5SwitchUrl = PathConfig.tempPath + "api/manage/base/h5switch";
    }
    public static final String medicalIsCheckAll = PathConfig.tempPath + "api/manage/userNoQuery/medical/isCheckAll";
    /**
     * From here the base switches to PathConfig.cachePath; the part after '#' is a URL fragment,
     * which browsers do not send to the server, so the fragment-based pages all load the same
     * open/h5/index.html and differ only in the fragment the loaded page receives.
     */
    public static final String h5CheckSheetList = PathConfig.cachePath + "open/h5/index.html#/checkSheet/list";
    /**
     * The protocol pages are static HTML files under open/h5/static/protocol, each addressed
     * directly by file name rather than by a fragment of index.html.
     */
    public static final String trafficProtocolH5 =  PathConfig.cachePath + "open/h5/static/protocol/traffic.html";
    public static final String dataProtocolH5 =  PathConfig.cachePath + "open/h5/static/protocol/data.html";
    public static final String helpProtocolH5 =  PathConfig.cachePath + "open/h5/static/protocol/help.html";
    public static final String payProtocolH5 =  PathConfig.cachePath + "open/h5/static/protocol/pay.html";
    public static final String freePasswordProtocolH5 =  PathConfig.cachePath + "open/h5/static/protocol/freepassword.html";
    public static final String walletProtocolH5 =  PathConfig.cachePath + "open/h5/static/protocol/wallet.html";
    public static final String userProtocolH5 =  PathConfig.cachePath + "open/h5/static/protocol/userProtocolIndex.html";
    public static final String healthDataListH5 =  PathConfig.cachePath + "open/h5/index.html#/healthDataList";
    public static final String healthDataContentH5 =  PathConfig.cachePath + "open/h5/index.html#/healthDataContent";
    public static final String addressListH5 =  PathConfig.cachePath + "open/h5/index.html#/addressList";

    public static final String  sceneAuthQueryV2 = PathConfig.tempPath +"api/data/scene/auth/query/v2";
    /**
     * Not final, so any class can replace this address at run time; readers see whatever was last
     * assigned, and the cachePath-based initial value is computed only once.
     */
    public static String uniAppH5Index = PathConfig.cachePath + "open/uniapph5/index.html";
    static {
        String uniAppH5TestUrl = PathConfig.cachePath + "open/uniapph5test/index.html";
        String uniAppH5DevUrl = PathConfig.cachePath + "open/uniapph5dev/index.html";
    }

    public static final String openidLogin = PathConfig.tempPath + "api/basic/check/openid/login";
    static {
        String qrcodeDealEpidemicUrl = PathConfig.tempPath + "api/basic/qrcode/deal/epidemic";
        String personFaceDataUrl = PathConfig.tempPath + "api/basic/person/faceData";
        String checkSimpleUserfaceUrl = PathConfig.tempPath + "api/basic/check/simple/userface";
    }


    /**
     * Has no initializer and is not derived from PathConfig, so it holds null until some code
     * assigns it; a call such as pendingUrl.length() before then throws a NullPointerException.
     */
    public static String pendingUrl;
}
