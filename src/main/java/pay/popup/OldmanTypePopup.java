/*
 * Pop-up that lists string items in a vertical RecyclerView through XaidOldmanItemTypeAdapter.
 * Item taps flow from the adapter, through the binding made in bindAdapterListener, to an optional
 * OnTypeClickListener. items and type go to the adapter both when it is created and in
 * updateItems, which replaces the data without rebuilding the views.
 */
package pay.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.popup.BasePopupWindow;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.view.adapter.XaidOldmanItemTypeAdapter;

import java.util.List;

public class OldmanTypePopup extends BasePopupWindow implements PopupWindow.OnDismissListener {

    public View contentView;
    public List<String> items;
    public int type;
    public XaidOldmanItemTypeAdapter adapter;

    public RecyclerView recyclerView;

    public OnTypeClickListener listener;

    public OldmanTypePopup(Context context, List<String> items, int type) {
        super(context);
        this.items = items;
        this.type = type;
        // adapter is assigned only in createContentView, so this line and bindAdapterListener need
        // that method to have run during super(context).
        adapter.setData(items, type);
        bindAdapterListener();
    }

    public interface OnTypeClickListener{
        void onItemClick(String type, int num);
    }

    public void setOnClickListener(OnTypeClickListener listener){
        this.listener = listener;
    }

    /**
     * Bound once on the adapter. Because listener is read at tap time, setOnClickListener works
     * whether it is called before or after this binding.
     */
    public final void bindAdapterListener(){
        adapter.setOnItemClickListener(new XaidOldmanItemTypeAdapter.TypeClickListener() {
            @Override
            public void onItemClick(String type, int num) {
                if(listener != null){
                    listener.onItemClick(type,num);
                }
            }
        });
    }

    /**
     * Only the fields and the adapter's data change. The tap binding stays in place because it
     * lives on the same adapter instance.
     */
    public void updateItems(List<String> items, int type){
        this.items = items;
        this.type = type;

        adapter.setData(items,type);
    }

    @Override
    public View createContentView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.xaid_popwindow_oldman_type_content_layout,null,false);

        recyclerView = contentView.findViewById(R.id.xaid_oldman_type_rv);

        adapter = new XaidOldmanItemTypeAdapter(context,this.items,this.type);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        return contentView;
    }

    @Override
    public void onDismiss() {

    }
}
