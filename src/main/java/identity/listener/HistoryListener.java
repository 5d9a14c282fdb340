/*
 * Callback reporting a picked history entry with its list position, or a clear.
 */
package identity.listener;

import com.lorriren.xaid.module.receive.bean.BrideRaHistoryEntity;

public interface HistoryListener {

    void onHistorySelected(BrideRaHistoryEntity history, int position);

    void onCleared();

}
