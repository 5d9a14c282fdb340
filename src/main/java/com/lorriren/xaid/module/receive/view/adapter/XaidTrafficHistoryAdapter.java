/*
 * Shows travel records followed by one footer row. Record rows and the footer are told apart by
 * position: getItemViewType returns 1001 for indexes inside the list and 1002 for the index just
 * past its end. onCreateViewHolder inflates one layout per type, and onBindViewHolder fills only
 * the record rows. setRecords replaces the list and redraws every row.
 */
package com.lorriren.xaid.module.receive.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaTrafficRecordListEntity;

import java.util.ArrayList;
import java.util.List;

public class XaidTrafficHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<BrideRaTrafficRecordListEntity.DigitalTrafficRecordBean> records;
    public Context context;

    public XaidTrafficHistoryAdapter(Context context, ArrayList<BrideRaTrafficRecordListEntity.DigitalTrafficRecordBean> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows at all, not even the footer. An empty list shows the footer
        // alone.
        if (records == null) {
            return 0;
        }
        // one extra row for the footer
        return records.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        // With 3 records, positions 0 to 2 return 1001 and position 3 returns 1002. records cannot
        // be null here, because a null list gives a count of 0.
        if (position < records.size()) {
            return 1001;
        } else {
            return 1002;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer holder fails this check and stays as it was inflated.
        if (holder instanceof MyViewHolder) {
            MyViewHolder holder2 = (MyViewHolder) holder;
            holder2.nameView.setText(records.get(position).getGoodsName());
            holder2.boardTimeView.setText(records.get(position).getTraTime());
            holder2.payTimeView.setText(records.get(position).getPayTime());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than 1001 gets the footer layout.
        if (viewType == 1001) {
            View view = LayoutInflater.from(context).inflate(R.layout.xaid_item_traffic_history_layout, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.xaid_item_bottom_layout, parent, false);
            return new Footer1Holder(view);
        }
    }

    /**
     * Swaps the list by reference and rebinds every row, and the footer moves to the new end.
     */
    public void setRecords(List<BrideRaTrafficRecordListEntity.DigitalTrafficRecordBean> records, int recordAmount) {
        this.records = records;
        notifyDataSetChanged();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView boardTimeView;
        public TextView payTimeView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.xaid_item_traffic_name);
            boardTimeView = itemView.findViewById(R.id.xaid_item_taffic_get_on_bus_time_tv);
            payTimeView = itemView.findViewById(R.id.xaid_item_taffic_pay_time_tv);
        }
    }

    /**
     * Keeps no child views, so nothing in the footer changes on bind.
     */
    public class Footer1Holder extends RecyclerView.ViewHolder {

        public Footer1Holder(View view) {
            super(view);
        }
    }
}
