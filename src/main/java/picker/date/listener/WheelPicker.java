/*
 * Contract for pickers that accept a WheelView.OnSelectedListener.
 */
package picker.date.listener;

import com.lorriren.xaid.module.receive.view.dialog.base.WheelView;

public interface WheelPicker {

    void setOnSelectedListener(WheelView.OnSelectedListener listener);

}
