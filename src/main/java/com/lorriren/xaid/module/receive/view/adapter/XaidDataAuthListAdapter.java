/*
 * Renders a list of authorized apps in a RecyclerView, with an optional footer row added after the
 * data when showFooter is true. getItemCount and getItemViewType both read showFooter, so the
 * extra position at index dataList.size() is counted and typed as the footer. onCreateViewHolder
 * inflates a separate bottom layout for that type, and onBindViewHolder fills only content rows,
 * so the footer shows its layout unchanged. Taps on a row's manage view go with the row position
 * to the listener set by setOnItemClickListener, and setData swaps the list and rebinds every row.
 */
package com.lorriren.xaid.module.receive.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaAuthAppEntity;

import java.util.List;

import ewallet.sdk.common.ui.image.BitmapUtils;

public class XaidDataAuthListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only ITEM_TYPE_CONTENT is checked when creating holders; any other type, here
     * ITEM_TYPE_BOTTOM, gets the footer layout.
     */
    private static final int ITEM_TYPE_CONTENT = 1001;
    private static final int ITEM_TYPE_BOTTOM = 1002;

    public List<BrideRaAuthAppEntity> dataList;
    public Context context;
    /**
     * Read by both getItemCount and getItemViewType, so the two stay in step: with 3 apps and the
     * flag set there are 4 rows and position 3 is the footer.
     */
    public boolean showFooter = false;

    public XaidDataAuthListAdapter(Context context, List<BrideRaAuthAppEntity> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows at all, not even the footer.
        if (dataList == null){
            return 0;
        }
        return showFooter ? dataList.size() + 1:dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer type is returned only when showFooter is set and the position equals
        // dataList.size(). Every other position is a content row.
        if (dataList != null && position == dataList.size() && showFooter) {
            return ITEM_TYPE_BOTTOM;
        } else {
            return ITEM_TYPE_CONTENT;
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder){
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Compared against the data size rather than the item count, so the divider is hidden
            // on the last app row (position 2 of 3) even when a footer follows it.
            if (position == dataList.size() - 1){
                itemViewHolder.line.setVisibility(View.GONE);
            } else {
                itemViewHolder.line.setVisibility(View.VISIBLE);
            }
            itemViewHolder.name.setText(dataList.get(position).getAppName());
            // The icon is held as Base64 text and is decoded to a bitmap again on every bind.
            itemViewHolder.icon.setImageBitmap(BitmapUtils.fromBase64((dataList.get(position).getAppIcon())));
            // Each bind installs a new listener, replacing the one left by the holder's previous
            // row; it reports the position captured at bind time.
            itemViewHolder.manageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null){
                        onItemClickListener.onItemClick(v,position);
                    }
                }
            });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The footer holder binds nothing, which is why onBindViewHolder only handles
        // ItemViewHolder.
        if (viewType == ITEM_TYPE_CONTENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.xaid_item_data_auth_layout, parent, false);
            return new ItemViewHolder(view);
        }else{
            View footerView = LayoutInflater.from(context).inflate(R.layout.xaid_item_bottom_layout, parent, false);
            return new BottomViewHolder(footerView);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView icon;
        public TextView manageButton;
        public View line;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.xaid_iv_icon);
            name = (TextView) itemView.findViewById(R.id.xaid_tv_name);
            manageButton = (TextView) itemView.findViewById(R.id.xaid_tv_data_auth_manage);
            line = itemView.findViewById(R.id.xaid_view_line);
        }
    }
    public class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view,int position);
    }

    /**
     * The given list is stored as is, not copied, and notifyDataSetChanged rebinds all rows,
     * including the divider on the new last item.
     */
    public void setData(List<BrideRaAuthAppEntity> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }
}
