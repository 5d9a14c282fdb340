/*
 * MVP view callbacks that deliver carrier state, a list of carrier entities with an int type,
 * errors, and a code message.
 */
package app.identity.callback;

import app.ui.mvp.MvpView;

import com.lorriren.xaid.module.receive.bean.BrideRaReceiveCarrierManageEntity;

import java.util.List;

public interface CarrierCallback extends MvpView {

    void onCarrierState(String msgCode, String list,int type);

    void onCarrierList(List<BrideRaReceiveCarrierManageEntity> result, int type);

    void onCarrierError(String tag, String msg, String msdg);

    void onCarrierCode(String msg);

}
