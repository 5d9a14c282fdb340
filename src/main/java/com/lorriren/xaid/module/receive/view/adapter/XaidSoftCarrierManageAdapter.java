/*
 * Lists bound carriers by app name and lets the user unbind one through an action on each row. The
 * caller passes the list at construction and registers an unbind listener with
 * setOnItemClickListener. A tap on a row's unbind text passes through ClickThrottle and then calls
 * that listener with the entity, its bind-time position and a fixed title string. No other view in
 * the row reacts to taps.
 */
package com.lorriren.xaid.module.receive.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveCarrierManageEntity;

import java.util.List;

import app.core.common.lib.utils.click.ClickThrottle;

public class XaidSoftCarrierManageAdapter extends RecyclerView.Adapter<XaidSoftCarrierManageAdapter.CarrierViewHolder> {

    /**
     * Kept by reference and never checked for null. getItemCount reads its size, so a null list
     * fails as soon as RecyclerView asks for the count.
     */
    public List<BrideRaReceiveCarrierManageEntity> entities;
    public CarrierUnbindListener unbindListener;

    public XaidSoftCarrierManageAdapter(List<BrideRaReceiveCarrierManageEntity> entities) {
        this.entities = entities;
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    /**
     * 长按事件（未使用）
     *
     * @param listener
     */
    public void setOnItemLongClickListener(CarrierLongClickListener listener) {
    }

    /**
     * 点击事件
     *
     * @param listener
     */
    public void setOnItemClickListener(CarrierUnbindListener listener) {
        // Stored as the unbind listener and read at tap time, so registering it after binding
        // still works.
        this.unbindListener = listener;
    }

    @NonNull
    @Override
    public CarrierViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xaid_item_soft_carrier_manage, parent, false);
        CarrierViewHolder holder = new CarrierViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CarrierViewHolder holder, int position) {
        BrideRaReceiveCarrierManageEntity entity = entities.get(position);
        // Null entries are skipped, so a recycled holder keeps the name text and unbind handler
        // from the row it showed before.
        if (entity != null) {
            holder.nameView.setText(entity.appName);
            holder.unbindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.isFastClick()) {
                        return;
                    }
                    if (unbindListener != null) {
                        // The third argument is the same literal on every row, so listeners cannot
                        // tell rows apart by it.
                        unbindListener.onUnbind(entity, position, "解绑");
                    }
                }
            });
        }
    }

    /**
     * Only the name and unbind views are kept as fields.
     */
    public static class CarrierViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView unbindView;

        public CarrierViewHolder(@NonNull View itemView) {
            super(itemView);
            ImageView logoView = itemView.findViewById(R.id.xaid_item_iv_carrier_manage_logo);
            nameView = itemView.findViewById(R.id.xaid_item_tv_carrier_manage_name);
            unbindView = itemView.findViewById(R.id.xaid_item_tv_carrier_manage_unbind);

        }
    }

    /**
     * Called from the unbind view's click handler, always with a non-null entity.
     */
    public interface CarrierUnbindListener {
        void onUnbind(BrideRaReceiveCarrierManageEntity entity, int position, String holdTitle);
    }

    public interface CarrierLongClickListener {

    }
}
