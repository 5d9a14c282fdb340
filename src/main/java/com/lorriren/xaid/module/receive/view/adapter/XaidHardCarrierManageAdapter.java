/*
 * Shows bound hardware carriers, one row per entry with the app name and three actions: lost,
 * found and unbind. Each action tap first passes through ClickThrottle and is then reported to the
 * CarrierItemClickListener with the entry, its position and a fixed label, "挂失", "解挂" or "解绑",
 * that tells the receiver which of the three views was tapped. Rows whose entry is null are
 * cleared rather than bound.
 */
package com.lorriren.xaid.module.receive.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveCarrierManageEntity;

import java.util.List;

import app.core.common.lib.utils.click.ClickThrottle;

public class XaidHardCarrierManageAdapter extends RecyclerView.Adapter<XaidHardCarrierManageAdapter.CarrierViewHolder> {

    /**
     * Must not be null: getItemCount calls size() on it directly.
     */
    public List<BrideRaReceiveCarrierManageEntity> carriers;

    public XaidHardCarrierManageAdapter(List<BrideRaReceiveCarrierManageEntity> carriers) {
        this.carriers = carriers;
    }

    /**
     * Keeps the name view and the three action views that onBindViewHolder fills for each row.
     */
    public static class CarrierViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView unbindView;
        public TextView lostView;
        public TextView foundView;

        public CarrierViewHolder(@NonNull View itemView) {
            super(itemView);
            ImageView logoView = (ImageView) itemView.findViewById(R.id.xaid_item_iv_carrier_manage_logo);
            nameView = (TextView) itemView.findViewById(R.id.xaid_item_tv_carrier_manage_name);
            unbindView = (TextView) itemView.findViewById(R.id.xaid_item_tv_carrier_manage_unbind);
            lostView = (TextView) itemView.findViewById(R.id.xaid_item_tv_carrier_manage_lost);
            foundView = (TextView) itemView.findViewById(R.id.xaid_item_tv_carrier_manage_found);
            TextView lostStatusView = (TextView) itemView.findViewById(R.id.xaid_item_tv_carrier_manage_lost_status);
            LinearLayout contentLayout  = (LinearLayout) itemView.findViewById(R.id.xaid_item_iv_carrier_manage_content_ll);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is exactly the list size, with no header or footer.
        return carriers.size();
    }

    public void setOnItemClickListener(CarrierItemClickListener onItemClickListener){
        this.itemClickListener = onItemClickListener;
    }
    public void setOnItemLongClickListener(CarrierItemLongClickListener itemLongClickListener){
    }

    @NonNull
    @Override
    public CarrierViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xaid_item_hard_carrier_manage, parent, false);
        return new CarrierViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull CarrierViewHolder holder, int position) {
        // Null entries clear the row's name and actions.
        BrideRaReceiveCarrierManageEntity carrier = carriers.get(position);
        // The listeners capture this carrier and position, so each rebind of a recycled holder
        // replaces them with the new row's values.
        if (carrier != null){
            holder.nameView.setText(carrier.appName);
            holder.lostView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When ClickThrottle.isFastClick() reports a fast click, the tap is dropped
                    // before it reaches the listener; the same check guards all three actions.
                    if (ClickThrottle.isFastClick()){
                        return;
                    }
                    if (itemClickListener!= null){
                        itemClickListener.onItemClick(carrier,position,"挂失");
                    }
                }
            });
            holder.foundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.isFastClick()){
                        return;
                    }
                    if (itemClickListener!= null){
                        itemClickListener.onItemClick(carrier,position,"解挂");
                    }
                }
            });
            holder.unbindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.isFastClick()){
                        return;
                    }
                    if (itemClickListener!= null){
                        itemClickListener.onItemClick(carrier,position,"解绑");
                    }
                }
            });

        } else {
            // Clearing is needed because holders are reused: without it a null row would keep the
            // previous carrier's name and send its taps with that carrier.
            holder.nameView.setText(null);
            holder.lostView.setOnClickListener(null);
            holder.foundView.setOnClickListener(null);
            holder.unbindView.setOnClickListener(null);
        }
    }

    /**
     * Set through setOnItemClickListener; while it is null, taps that pass the throttle check are
     * ignored.
     */
    public CarrierItemClickListener itemClickListener;
    public interface CarrierItemClickListener{
        /**
         * actionName is always one of the three fixed labels passed by the row's action views.
         */
        void onItemClick(BrideRaReceiveCarrierManageEntity entity, int position, String actionName);
    }
    public interface CarrierItemLongClickListener{
    }


}
