/*
 * Pay-order callbacks: success brings a tag, a message and an order result entity; failure brings
 * a tag and a message.
 */
package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaPayQrcodeOrderResultEntity;

/**
 * 领取二维码
 */
public interface ReceiveQrCallback extends MvpView {

    void onPayOrder(String tag, String msg, BrideRaPayQrcodeOrderResultEntity result);

    void onPayFailed(String tag, String msg);

}
