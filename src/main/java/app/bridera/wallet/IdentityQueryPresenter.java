/*
 * Checks the identity form and asks the server about identity data. submitIdentityInfo reads the
 * fields from the attached view, checks that the ones the certificate type needs are filled in,
 * then hands off to validateCertNo, which checks the number's format and reports onCertNoValid.
 * Each other public method sends one signed request through
 * SignVerifier.getInstance().requestSignAndDismiss and turns the JSON reply into an entity or
 * plain strings for a view callback. Every callback checks getView() for null first, so a reply
 * that arrives after the view is gone is dropped without notice.
 */
package app.bridera.wallet;

import android.content.Context;
import android.text.TextUtils;

import com.lorriren.xaid.module.receive.bean.BrideRaDictQueryEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveResultEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.api.endpoints.PathConfig;
import app.identity.auth.SignVerifier;
import app.identity.callback.DictQueryCallback;
import app.identity.callback.DigitalIdNoteCallback;
import app.logging.ToastUtils;
import app.ui.mvp.BasePresenter;
import app.validation.ValidateUtils;

/**
 * 身份查询控制类
 */
public class IdentityQueryPresenter extends BasePresenter<DictQueryCallback> implements DigitalIdNoteCallback {

    /**
     * 身份提交认证
     *
     * @param photo 照片
     */
    public void submitIdentityInfo(String photo) {
        // With no view there is nothing to read the fields from and nothing to report to, so the
        // method returns without showing a message.
        if (view == null) {
            return;
        }
        // All fields are read up front, before any check. certType is an int code, and only 1,
        // 516, 511 and 553 get special handling below.
        String nameData = view.getReceiveName();
        String certNo = view.getReceiveCertNo();
        int certType = view.getReceiveCertType();
        String countryData = view.getReceiveNationality();
        String validDate = view.getReceiveExpiryDate();
        String birthday = view.getReceiveBirthDate();
        String gender = view.getReceiveGender();

        // The name is required whatever the certificate type, and it is checked before the
        // type-specific fields.
        if (TextUtils.isEmpty(nameData)) {
            ToastUtils.showText("请输入姓名");
            return;
        }

        // Code 1 needs only a number. Codes 516, 511 and 553 also need nationality, expiry date,
        // birth date and gender, checked in that order; the first empty one shows its message and
        // stops. Any other code, such as 3, gets no check beyond the name here and also matches no
        // branch in validateCertNo, which then reports onCertNoValid at once.
        if (certType == 1) {
            if (TextUtils.isEmpty(certNo)) {
                ToastUtils.showText("请输入证件号码");
                return;
            }
        } else if (certType == 516 || certType == 511 || certType == 553) {
            if (TextUtils.isEmpty(certNo)) {
                ToastUtils.showText("请输入证件号码");
                return;
            }

            if (TextUtils.isEmpty(countryData)) {
                ToastUtils.showText("请选择国籍");
                return;
            }

            if (TextUtils.isEmpty(validDate)) {
                ToastUtils.showText("请选择证件有效期结束日期");
                return;
            }

            if (TextUtils.isEmpty(birthday)) {
                ToastUtils.showText("请选择出生日期");
                return;
            }

            if (TextUtils.isEmpty(gender)) {
                ToastUtils.showText("请选择性别");
                return;
            }
        }

        //验证证件号码
        validateCertNo(nameData, certNo, certType, photo);
    }

    /**
     * 查询手机号码
     *
     * @param context 上下文
     * @param json    请求参数
     */
    public void fetchUserPhone(Context context, JSONObject json) {
        // Success passes userPhone ("" when absent) to onUserPhoneResult. Failure passes the code
        // and message to onUserPhoneFailed.
        SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.userByPhone, json, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonParam, JSONObject jsonExtra) {
                // The phone is read only when a view is attached, so nothing is parsed for a
                // result that would be dropped.
                if (getView() != null) {
                    String phone = jsonParam.optString("userPhone");
                    getView().onUserPhoneResult(phone);
                }
            }

            @Override
            public void onError(String errorCode, String message) {
                if (getView() != null)
                    getView().onUserPhoneFailed(errorCode, message);
            }
        });
    }

    /**
     * 查询字典列表
     *
     * @param context         上下文
     * @param isFetching      请求标志
     * @param isProgressing   请求标志
     * @param dictionaryParam 请求参数
     * @param dictModeCode    附加参数
     */
    public void fetchDictList(Context context, boolean isFetching, boolean isProgressing, JSONObject dictionaryParam, JSONObject dictModeCode) {
        // Both flags and the extra object are passed to requestSignAndDismiss unchanged, while
        // most other methods here pass fixed flag values.
        SignVerifier.getInstance().requestSignAndDismiss(context, isFetching, isProgressing, ApiEndpoints.dictQuery, dictionaryParam, dictModeCode, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonParam, JSONObject jsonExtra) {
                //提取数据列表
                JSONArray dictListArray = jsonParam.optJSONArray("dictList");
                List<BrideRaDictQueryEntity.DictQueryInfo> dictList = new ArrayList<>();

                BrideRaDictQueryEntity queryEntity = new BrideRaDictQueryEntity();

                // A reply with no "dictList" array gives a null array and a length of 0. The view
                // then gets an entity with an empty list rather than an error.
                int len = dictListArray == null ? 0 : dictListArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject object = dictListArray.optJSONObject(i);
                    BrideRaDictQueryEntity.DictQueryInfo dictQueryInfo = new BrideRaDictQueryEntity.DictQueryInfo();
                    // optString gives "" for a missing key. For example, {"dictName":"A"} becomes
                    // name "A" and value "".
                    dictQueryInfo.setDictName(object.optString("dictName"));
                    dictQueryInfo.setDictValue(object.optString("dictValue"));
                    dictList.add(dictQueryInfo);
                }
                // The list is set even when empty, so the callback never gets a null list from
                // this path.
                queryEntity.setDictList(dictList);

                if (getView() != null)
                    getView().onCertTypeDictResult(queryEntity);
            }

            @Override
            public void onError(String errorCode, String message) {
                if (getView() != null)
                    getView().onDictError(errorCode, message);
            }
        });
    }

    /**
     * 查询字典列表
     *
     * @param context         上下文
     * @param isFetching      请求标志
     * @param isProgressing   请求标志
     * @param dictionaryParam 请求参数
     * @param dictModeCode    附加参数
     */
    public void fetchDictListAlt(Context context, boolean isFetching, boolean isProgressing, JSONObject dictionaryParam, JSONObject dictModeCode) {
        // Same request and parsing as fetchDictList; only the callbacks differ (onDictResult,
        // onDictResultFailed). A change made in one method does not reach the other.
        SignVerifier.getInstance().requestSignAndDismiss(context, isFetching, isProgressing, ApiEndpoints.dictQuery, dictionaryParam, dictModeCode, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonParam, JSONObject jsonExtra) {
                //提取数据列表
                JSONArray dictListArray = jsonParam.optJSONArray("dictList");
                List<BrideRaDictQueryEntity.DictQueryInfo> dictList = new ArrayList<>();

                BrideRaDictQueryEntity queryEntity = new BrideRaDictQueryEntity();

                int len = dictListArray == null ? 0 : dictListArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject object = dictListArray.optJSONObject(i);
                    BrideRaDictQueryEntity.DictQueryInfo dictQueryInfo = new BrideRaDictQueryEntity.DictQueryInfo();
                    dictQueryInfo.setDictName(object.optString("dictName"));
                    dictQueryInfo.setDictValue(object.optString("dictValue"));
                    dictList.add(dictQueryInfo);
                }
                queryEntity.setDictList(dictList);

                // The parsing matches fetchDictList line for line; this callback is the only
                // difference.
                if (getView() != null)
                    getView().onDictResult(queryEntity);
            }

            @Override
            public void onError(String errorCode, String message) {
                if (getView() != null)
                    getView().onDictResultFailed(errorCode, message);
            }
        });
    }

    /**
     * 获取签名结果
     *
     * @param context       上下文
     * @param isFetching    请求标志
     * @param isProgressing 请求标志
     * @param signParam     签名参数
     * @param bizModeCode   附加参数
     */
    public void fetchSignResult(Context context, boolean isFetching, boolean isProgressing, JSONObject signParam, JSONObject bizModeCode) {
        // The reply goes to onReceiveResult with only openId and szsfLevel; szsfId is not read
        // here, unlike in fetchReceiveDetail.
        SignVerifier.getInstance().requestSignAndDismiss(context, isFetching, isProgressing, ApiEndpoints.xidUpgrade, signParam, bizModeCode, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonParam, JSONObject jsonExtra) {

                String openId = jsonParam.optString("openId");
                // optInt gives 0 when szsfLevel is missing or can't be read as a number, so a
                // level of 0 can't be told apart from an absent one.
                int szsfLevel = jsonParam.optInt("szsfLevel");
                BrideRaReceiveResultEntity result = new BrideRaReceiveResultEntity();
                result.setOpenId(openId);
                result.setSzsfLevel(szsfLevel);

                if (getView() != null)
                    getView().onReceiveResult(result);
            }

            @Override
            public void onError(String errorCode, String message) {
                if (getView() != null)
                    getView().onReceiveResultFailed(errorCode, message);
            }
        });
    }

    /**
     * 查询是否有未支付订单
     *
     * @param context 上下文
     * @param json    请求参数
     */
    public void fetchPaymentStatus(Context context, JSONObject json) {
        // The flags are fixed at false and true here, not taken from the caller as in the
        // dictionary and detail queries.
        SignVerifier.getInstance().requestSignAndDismiss(context, false, true, ApiEndpoints.unpaidPaymentQuery, json, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonParam, JSONObject jsonExtra) {
                if (getView() != null) {
                    // Both values go to the view as raw strings, with "" when missing; the view
                    // decides how to read them as true or false.
                    String hasPayment = jsonParam.optString("hasPayment");
                    String hasUnpaidOrders = jsonParam.optString("hasUnpaidOrders");
                    getView().onPaymentStatusResult(hasPayment, hasUnpaidOrders);
                }
            }

            @Override
            public void onError(String errorCode, String message) {
                // onPaymentStatusFailed takes the message first and the code second, the reverse of
                // most error callbacks here.
                if (getView() != null)
                    getView().onPaymentStatusFailed(message, errorCode);
            }
        });
    }

    /**
     * 验证证件号码
     */
    public final void validateCertNo(String nameData, String certNo, int certType, String photo) {
        // For codes 1, 516, 511 and 553, certNo must not be null, because toUpperCase would throw.
        // submitIdentityInfo makes sure of this before calling.
        if (certType == 1) {
            // The number is uppercased first, so input typed in lowercase is checked in the same
            // form as uppercase input.
            boolean result = ValidateUtils.isIdNumber(certNo.toUpperCase());
            if (!result) {
                ToastUtils.showText("身份证号码错误");
                return;
            }
        } else if (certType == 516) {
            // The three travel-permit codes share isCertNumber; only the error message differs
            // between them.
            boolean result = ValidateUtils.isCertNumber(certNo.toUpperCase());
            if (!result) {
                ToastUtils.showText("港澳居民来往内地通行证号码错误");
                return;
            }
        } else if (certType == 511) {
            boolean result = ValidateUtils.isCertNumber(certNo.toUpperCase());
            if (!result) {
                ToastUtils.showText("台湾居民来往大陆通行证号码错误");
                return;
            }
        } else if (certType == 553) {
            boolean result = ValidateUtils.isCertNumber(certNo.toUpperCase());
            if (!result) {
                ToastUtils.showText("外国人永久居留身份证号码错误");
                return;
            }
        }

        // This is reached when the number passes its check, or when certType matches no branch
        // above and no format check runs.
        if (getView() != null)
            getView().onCertNoValid();
    }


    /**
     * 查询身份信息
     *
     * @param context       上下文
     * @param isFetching    请求标志
     * @param isProgressing 请求标志
     * @param queryParams   查询参数
     * @param bizModeCode   附加参数
     */
    public void fetchReceiveDetail(Context context, boolean isFetching, boolean isProgressing, JSONObject queryParams, JSONObject bizModeCode) {
        String path;
        // The path comes from the global AppConfig2.verifyEnabled flag as it is at call time:
        // "other/get" when it is on, "get/v1" when it is off. The same flag decides the signing
        // path in the certify presenter.
        if (AppConfig2.verifyEnabled) {
            path = PathConfig.tempPath + "api/basic/other/get";
        } else {
            path = PathConfig.tempPath + "api/basic/get/v1";
        }
        SignVerifier.getInstance().requestSignAndDismiss(context, isFetching, isProgressing, path, queryParams, bizModeCode, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonParam, JSONObject jsonExtra) {
                //数字身份 ID
                String szsfId = jsonParam.optString("szsfId");
                //身份 ID
                String openId = jsonParam.optString("openId");
                //身份等级
                int szsfLevel = jsonParam.optInt("szsfLevel");

                // A new entity is built on every reply, so the view never gets an object that a
                // later request changes.
                BrideRaReceiveResultEntity result = new BrideRaReceiveResultEntity();
                result.setSzsfId(szsfId);
                result.setOpenId(openId);
                result.setSzsfLevel(szsfLevel);

                if (getView() != null)
                    getView().onReceiveDetailResult(result);
            }

            @Override
            public void onError(String errorCode, String message) {
                // The message comes before the code, as in onPaymentStatusFailed.
                if (getView() != null)
                    getView().onReceiveDetailFailed(message, errorCode);
            }
        });
    }

    /**
     * 发起核验请求
     *
     * @param context 上下文
     * @param param   参数
     */
    public void fetchCertifyStatus(Context context, JSONObject param) {
        // The flags are fixed at true and false. Success ignores the reply body and only reports
        // that the request succeeded.
        SignVerifier.getInstance().requestSignAndDismiss(context, true, false, ApiEndpoints.otherCheck, param, null, new SignVerifier.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonParam, JSONObject jsonExtra) {
                if (getView() != null)
                    getView().onCertifyStatusSuccess();
            }

            @Override
            public void onError(String errorCode, String message) {
                // Failure uses onDictError, the same callback as fetchDictList, so a view handling
                // it gets errors from both requests through one method.
                if (getView() != null)
                    getView().onDictError(errorCode, message);
            }
        });
    }
}
