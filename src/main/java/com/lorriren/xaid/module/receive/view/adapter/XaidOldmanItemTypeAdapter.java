/*
 * Shows a list of type strings in a popup, drawing the entry at selectedPosition in blue and the
 * rest in black. A tap on a row first passes ClickThrottle and then reports the row's text and
 * index to the TypeClickListener. The adapter never changes selectedPosition on a tap, so moving
 * the highlight needs a call to setData, which replaces both the list and the selection and
 * rebinds all rows.
 */
package com.lorriren.xaid.module.receive.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;

import java.util.List;

import app.core.common.lib.utils.click.ClickThrottle;

public class XaidOldmanItemTypeAdapter extends RecyclerView.Adapter<XaidOldmanItemTypeAdapter.TypeViewHolder> {

    public Context context;
    public List<String> types;
    /**
     * Index of the highlighted row; a value outside the list, such as -1, highlights nothing.
     */
    public int selectedPosition;

    public XaidOldmanItemTypeAdapter(Context context,List<String> types,int selectedPosition) {
        this.context = context;
        this.types = types;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows.
        return types == null ? 0:types.size();
    }

    public void setOnItemClickListener(TypeClickListener clicklistener){
        this.clickListener = clicklistener;
    }

    @NonNull
    @Override
    public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.xaid_popwindow_oldman_item_type_layout, null, false);
        return new TypeViewHolder(v);
    }
    public void setData(List<String> types ,int selectedPosition){
        this.types = types;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override

    public void onBindViewHolder(@NonNull TypeViewHolder holder, int item) {
        String username  = types.get(item);
        holder.contentView.setText(username);
        // Both branches set a colour because holders are recycled; a reused row would otherwise
        // keep the blue from an earlier selected position.
        if(selectedPosition == item){
            holder.contentView.setTextColor(Color.BLUE);
        }else{
            holder.contentView.setTextColor(Color.BLACK);
        }

        // The click listener captures this row's text and index at bind time and is replaced on
        // every rebind.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()){
                    return;
                }
                if(clickListener!= null){
                    clickListener.onItemClick(username,item);
                }
            }
        });
    }

    public static class TypeViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout contentLayout;
        public TextView contentView;
        public TypeViewHolder(@NonNull View itemView) {
            super(itemView);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.xaid_ll_popwindow_content);
            contentView = (TextView) itemView.findViewById(R.id.xaid_tv_popwindow_content);
        }
    }
    public TypeClickListener clickListener;

    /**
     * Receives the tapped string and its index, which the caller can pass back to setData as the
     * new selection.
     */
    public interface TypeClickListener{
        void onItemClick(String content, int position);
    }
}
