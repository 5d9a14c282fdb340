/*
 * MVP view contract for dictionary and receive queries, working in both directions. The view
 * receives dictionary, certificate-type, receive, detail, phone, payment and certification results
 * or failures through its on methods, and it supplies values back through its getters. The getters
 * return strings, except getReceiveCertType, which returns an int. The failure methods put code
 * and message in different orders, so the argument order must be checked for each one.
 */
package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaDictQueryEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveResultEntity;

/**
 * 字典查询回调
 */
public interface DictQueryCallback extends MvpView {

    void onCertTypeDictResult(BrideRaDictQueryEntity list);

    void onReceiveResult(BrideRaReceiveResultEntity entity);

    void onDictError(String tag, String msg);
    void onDictResult(BrideRaDictQueryEntity result);
    /**
     * From here the view also supplies values: name, gender, expiry date, birth date, certificate
     * type, nationality and certificate number.
     */
    String getReceiveName();
    void onReceiveDetailResult(BrideRaReceiveResultEntity result);
    void onUserPhoneResult(String userPhone);
    void onCertifyStatusSuccess();
    String getReceiveGender();
    String getReceiveExpiryDate();
    void onReceiveResultFailed(String code, String msg);
    String getReceiveBirthDate();
    /**
     * Takes msg before code, the reverse of onReceiveResultFailed.
     */
    void onPaymentStatusFailed(String msg, String code);
    void onReceiveDetailFailed(String msg, String code);

    int getReceiveCertType();
    void onPaymentStatusResult(String hasPayment, String hasUnpaidOrders);

    void onCertNoValid();

    void onDictResultFailed(String code, String msg);

    String getReceiveNationality();

    void onUserPhoneFailed(String code, String msg);

    String getReceiveCertNo();
}
