/*
 * Callback that hands the selected BrideRaAuthAppItemEntity to its receiver.
 */
package identity.listener;

import com.lorriren.xaid.module.receive.bean.BrideRaAuthAppItemEntity;

public interface AuthAppListener {

    void onAuthAppSelected(BrideRaAuthAppItemEntity authAppItemEntity);

}
