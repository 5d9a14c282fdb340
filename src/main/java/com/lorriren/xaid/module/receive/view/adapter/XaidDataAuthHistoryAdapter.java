/*
 * Lists data-authorisation history entries in a RecyclerView. Each row shows a name and a date,
 * plus up to two coloured labels whose visibility, text and colour depend on the entry's authType.
 * The last row hides its divider line. setHistories swaps the whole list and redraws every row,
 * and a null list shows as empty.
 */
package com.lorriren.xaid.module.receive.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaHistoryEntity;

import java.util.List;

public class XaidDataAuthHistoryAdapter extends RecyclerView.Adapter<XaidDataAuthHistoryAdapter.HistoryViewHolder> {
    public List<BrideRaHistoryEntity.HistoriesBean> histories;
    public Context context;

    public XaidDataAuthHistoryAdapter(Context context, List<BrideRaHistoryEntity.HistoriesBean> histories) {
        this.histories = histories;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never called with it.
        return histories == null ? 0 : histories.size();
    }

    public void setHistories(List<BrideRaHistoryEntity.HistoriesBean> histories) {
        this.histories = histories;
        notifyDataSetChanged();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.xaid_item_data_auth_history_layout, viewGroup, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int pos) {
        // The divider is hidden only on the last row; with 3 entries, position 2 hides it while
        // positions 0 and 1 show it. The VISIBLE branch matters because holders are recycled.
        if (pos == (histories.size() - 1)) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        BrideRaHistoryEntity.HistoriesBean info = histories.get(pos);
        holder.nameView.setText(info.getTermZhName());
        // Type "0" shows only the "get" label, in green. The other branches follow the same
        // pattern: "1" shows only the "prove" label in blue, "2" shows both, "3" shows the "show"
        // text in orange on the prove label, and "4" shows both "get" and "show". For any other
        // value no branch runs, so both labels keep the visibility, text and colour left by the
        // entry this holder showed before.
        if ("0".equals(info.getAuthType())) {
            holder.proveView.setVisibility(View.GONE);
            holder.getView.setVisibility(View.VISIBLE);
            holder.getView.setText(context.getString(R.string.xaid_auth_get));
            holder.getView.setTextColor(ContextCompat.getColor(context, R.color.xaid_color_52C39F));
        } else if ("1".equals(info.getAuthType())) {
            holder.proveView.setVisibility(View.VISIBLE);
            holder.getView.setVisibility(View.GONE);
            holder.proveView.setText(context.getString(R.string.xaid_auth_prove));
            holder.proveView.setTextColor(ContextCompat.getColor(context, R.color.xaid_color_2372ff));
        } else if ("2".equals(info.getAuthType())) {
            holder.proveView.setVisibility(View.VISIBLE);
            holder.getView.setVisibility(View.VISIBLE);
            holder.getView.setText(context.getString(R.string.xaid_auth_get));
            holder.proveView.setText(context.getString(R.string.xaid_auth_prove));
            holder.proveView.setTextColor(ContextCompat.getColor(context, R.color.xaid_color_2372ff));
            holder.getView.setTextColor(ContextCompat.getColor(context, R.color.xaid_color_52C39F));
        } else if ("3".equals(info.getAuthType())) {
            // Types "3" and "4" reuse the prove label for a different string and colour, so a
            // holder switching between types needs both text and colour set on every bind, as
            // these branches do.
            holder.proveView.setVisibility(View.VISIBLE);
            holder.getView.setVisibility(View.GONE);
            holder.proveView.setText(context.getString(R.string.xaid_auth_show));
            holder.proveView.setTextColor(ContextCompat.getColor(context, R.color.xaid_color_F59A23));
        } else if ("4".equals(info.getAuthType())) {
            holder.proveView.setVisibility(View.VISIBLE);
            holder.getView.setVisibility(View.VISIBLE);
            holder.getView.setText(context.getString(R.string.xaid_auth_get));
            holder.proveView.setText(context.getString(R.string.xaid_auth_show));
            holder.proveView.setTextColor(ContextCompat.getColor(context, R.color.xaid_color_F59A23));
            holder.getView.setTextColor(ContextCompat.getColor(context, R.color.xaid_color_52C39F));
        }
        // The date is shown exactly as the entry returns it, with no formatting.
        holder.dateView.setText(info.getLogDate());
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * proveView is bound to the first label id and getView to the second; onBindViewHolder
         * sets their visibility independently for each authType.
         */
        public TextView nameView, proveView, getView, dateView;
        public View lineView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.xaid_tv_name);
            proveView = itemView.findViewById(R.id.xaid_auth_tv1);
            getView = itemView.findViewById(R.id.xaid_auth_tv2);
            dateView = itemView.findViewById(R.id.xaid_tv_date);
            lineView = itemView.findViewById(R.id.xaid_view_line);
        }
    }
}
