/*
 * Two presenter requests: queryCarrierList with an int carrierHardFlag, and unbindCarrier for one
 * carrier entity with userBase64Img and an unbinding code. Both take a Context and two boolean
 * flags.
 */
package app.identity.callback;

import android.content.Context;

import com.lorriren.xaid.module.receive.bean.BrideRaReceiveCarrierManageEntity;

/**
 * Requests of its presenter.
 */
public interface SceneAuthTag {

    void queryCarrierList(Context context, boolean showLoading, boolean dismissOnFinish, int carrierHardFlag);

    void unbindCarrier(Context context, boolean showLoading, boolean dismissOnFinish, String userBase64Img, BrideRaReceiveCarrierManageEntity value, String unbindingCode);
}
