/*
 * Lists the individual terms an app is authorized for, one row per entry, showing the term name,
 * up to two action labels and a delete control. onBindViewHolder chooses which labels are visible
 * and their text and colour from the entry's authType code. A tap on delete is forwarded to the
 * AuthManageItemClickListener with the row position and the entry's termId. The context given at
 * construction is used for inflating rows and for reading strings and colours, and setData
 * replaces the list and rebinds every row.
 */
package com.lorriren.xaid.module.receive.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaAuthAppItemEntity;

import java.util.List;

public class XaidDataAuthManageAdapter extends RecyclerView.Adapter<XaidDataAuthManageAdapter.AuthManageViewHolder> {


    public List<BrideRaAuthAppItemEntity.AuthAppItemInfo>  dataList;
    public Context context;

    public XaidDataAuthManageAdapter(Context context, List<BrideRaAuthAppItemEntity.AuthAppItemInfo>  dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return dataList == null ? 0:dataList.size();
    }

    @NonNull
    @Override
    public AuthManageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.xaid_item_data_auth_manage_layout, parent, false);
        return new AuthManageViewHolder(v);
    }
    /**
     * Looks up the row's name, two action labels, delete view and divider once per holder, so
     * binding does not search the view tree again.
     */
    public class AuthManageViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView firstActionView;
        public TextView secondActionView;
        public TextView deleteView;
        public View line;
        public AuthManageViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.xaid_tv_name);
            firstActionView = (TextView) itemView.findViewById(R.id.xaid_auth_tv1);
            secondActionView = (TextView) itemView.findViewById(R.id.xaid_auth_tv2);
            deleteView = (TextView) itemView.findViewById(R.id.xaid_tv_delete);
            line = itemView.findViewById(R.id.xaid_view_line);
        }
    }
    public AuthManageItemClickListener onItemClickListener;
    public void setOnItemClickListener(AuthManageItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Called only from a row's delete view; the listener is optional and taps are ignored while it
     * is null.
     */
    public interface AuthManageItemClickListener{
        /**
         *
         * @param view 事件源
         * @param position  索引
         * @param termId  所选条目的 termId
         */
        void onItemClick(View view, int position, String termId);
    }
    public void setData(List<BrideRaAuthAppItemEntity.AuthAppItemInfo>  dataList){
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull AuthManageViewHolder holder, int position) {
        // Hides the divider under the last row, e.g. position 4 of 5 entries.
        if (position == dataList.size()-1){
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        BrideRaAuthAppItemEntity.AuthAppItemInfo item = dataList.get(position);
        holder.nameView.setText(item.getTermZhName());
        // The literal comes first, so a null authType fails every test without throwing. "0" shows
        // only the second label (get), "1" only the first (prove), "2" both prove and get, "3"
        // only the first (show), and "4" both show and get. Each branch sets visibility on both
        // labels and sets the text of every label it shows.
        if("0".equals(item.getAuthType())){
            holder.firstActionView.setVisibility(View.GONE);
            holder.secondActionView.setVisibility(View.VISIBLE);
            holder.secondActionView.setText(context.getString(R.string.xaid_auth_get));
            holder.secondActionView.setTextColor(ContextCompat.getColor(context, R.color.xaid_color_52C39F));
        }else if("1".equals(item.getAuthType())){
            holder.firstActionView.setVisibility(View.VISIBLE);
            holder.secondActionView.setVisibility(View.GONE);
            holder.firstActionView.setText(context.getString(R.string.xaid_auth_prove));
            holder.firstActionView.setTextColor(ContextCompat.getColor(context, R.color.xaid_color_2372ff));
        }else if("2".equals(item.getAuthType())){
            holder.firstActionView.setVisibility(View.VISIBLE);
            holder.secondActionView.setVisibility(View.VISIBLE);
            holder.secondActionView.setText(context.getString(R.string.xaid_auth_get));
            holder.firstActionView.setText(context.getString(R.string.xaid_auth_prove));
            holder.firstActionView.setTextColor(ContextCompat.getColor(context, R.color.xaid_color_2372ff));
            holder.secondActionView.setTextColor(ContextCompat.getColor(context, R.color.xaid_color_52C39F));
        }else if("3".equals(item.getAuthType())){
            holder.firstActionView.setVisibility(View.VISIBLE);
            holder.secondActionView.setVisibility(View.GONE);
            holder.firstActionView.setText(context.getString(R.string.xaid_auth_show));
            holder.firstActionView.setTextColor(ContextCompat.getColor(context, R.color.xaid_color_F59A23));
        }else if("4".equals(item.getAuthType())){
            holder.firstActionView.setVisibility(View.VISIBLE);
            holder.secondActionView.setVisibility(View.VISIBLE);
            holder.secondActionView.setText(context.getString(R.string.xaid_auth_get));
            holder.firstActionView.setText(context.getString(R.string.xaid_auth_show));
            holder.firstActionView.setTextColor(ContextCompat.getColor(context, R.color.xaid_color_F59A23));
            holder.secondActionView.setTextColor(ContextCompat.getColor(context, R.color.xaid_color_52C39F));
        }
        // The listener captures this bind's item and position, so rebinding a recycled holder
        // replaces it with the new row's values.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(v, position, item.getTermId());
                }
            }
        });
    }


}
