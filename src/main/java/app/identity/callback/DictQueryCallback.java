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
    void onBidApplyResult(BrideRaReceiveResultEntity success);
    void onReceiveFailed(String failedMsg);
    void onReceiveDone();
    String getReceiveGender();
    String getReceiveExpiryDate();
    void onReceiveNotice(String tittle, String content);
    String getReceiveBirthDate();
    void onReceiveInfo(String infoTittle, String infoMsg);
    void onReceiveDebug(String debugTag, String debugMsg);

    int getReceiveCertType();
    void onReceiveTrace(String traceTag, String traceMsg);

    void onReceiveReset();

    void onReceiveAlert(String alertMsg, String alertDetail);

    String getReceiveNationality();

    void onReceiveEvent(String eventCode, String eventMsg);

    String getReceiveCertNo();
}
