package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaReceiveResultEntity;

/**
 * Besides result and status callbacks, implementers must return the phone number and the SMS code
 * through getters.
 */
public interface ResultCallbackExt extends MvpView {

    void onResultReady(BrideRaReceiveResultEntity value);

    void onStatusFail(String tag, String msg);

    void onStatusDone();


    String getPhoneNumber();

    String getSmsCode();

    void onStatusChange(String code, String message);

    void onStatusClear();

    void onStatusError(String code, String message);

    void onStatusRetry();

    void onStatusNotify(String code, String message);

}
