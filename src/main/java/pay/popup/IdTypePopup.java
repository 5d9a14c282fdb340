/*
 * Pop-up wheel for choosing an ID type. The caller fills it with setItems, and both buttons report
 * through OnIdTypeSelectedListener: confirm sends the wheel's current item and close sends an
 * empty string. The views are assigned in createContentView, so setItems depends on that having
 * run.
 */
package pay.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import base.popup.BasePopupWindow;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.widget.wheelview.WheelView;

import java.util.List;

public class IdTypePopup extends BasePopupWindow implements PopupWindow.OnDismissListener {

    public View contentView;
    public ImageView closeView;
    public TextView sureView;
    public WheelView wheelView;
    public OnIdTypeSelectedListener listener;


    public interface OnIdTypeSelectedListener{
        void onSelected(View v, String idType);
    }

    /**
     * This is required, because both click handlers call listener without a null check.
     */
    public void setOnItemClickListener(OnIdTypeSelectedListener listener){
        this.listener = listener;
    }



    public IdTypePopup(Context context) {
        super(context);
    }

    public void setItems(List<String> items) {
        wheelView.setWheelGravity(354);
        // Selection restarts at index 0 each time the items are replaced.
        wheelView.setItems(items,0);
    }

    @Override
    public View createContentView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.xaid_popwindow_select_id_type_layout, null, false);
        closeView = contentView.findViewById(R.id.iv_popwindow_close);
        sureView = contentView.findViewById(R.id.tv_popwindow_sure);
        wheelView = contentView.findViewById(R.id.wv_popwindow_id_type);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string marks closing without a choice, so receivers must tell it apart
                // from a real type.
                listener.onSelected(v,"");
            }
        });

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelected(v,wheelView.getSelectedItem());
            }
        });
        return contentView;
    }

    @Override
    public void onDismiss() {

    }
}
