/*
 * Shows a list of servers as rows of icon and name, and reports row taps to one listener. The list
 * can be passed at construction or swapped later with setServers, which redraws every row, and a
 * null list shows nothing. The listener gets the tapped view and a position but not the entity, so
 * the caller must look up the server in its own copy of the list.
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
import com.lorriren.xaid.module.receive.bean.BrideRaServerEntity;

import java.util.List;

import app.core.common.lib.utils.click.ClickThrottle;

public class XaidServerAdapter extends RecyclerView.Adapter<XaidServerAdapter.ServerViewHolder> {
    public Context context;
    public List<BrideRaServerEntity> servers;
    public ServerItemClickListener listener;


    public XaidServerAdapter(Context context, List<BrideRaServerEntity> servers) {
        this.context = context;
        this.servers = servers;
    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never reached while the list is
        // null.
        return servers == null ? 0 : servers.size();
    }

    public void setListener(ServerItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ServerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the Context passed to the constructor rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.xaid_item_server_layout, parent, false);
        ServerViewHolder holder = new ServerViewHolder(view);
        return holder;
    }

    /**
     * Replaces the reference and asks for a full rebind. No per-item change events are sent, so
     * RecyclerView cannot animate individual changes.
     */
    public void setServers(List<BrideRaServerEntity> servers) {
        this.servers = servers;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ServerViewHolder holder, int position) {
        // The value from getServerIcon is used as a drawable resource id.
        holder.iconView.setImageResource(servers.get(position).getServerIcon());
        holder.nameView.setText(servers.get(position).getServerName());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (listener != null) {
                    // position is the value captured when this row was bound. If rows shift
                    // without a rebind, the listener receives the old index.
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    /**
     * This holder is an inner class, not a static one, so each holder keeps a reference to its
     * adapter.
     */
    public class ServerViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView nameView;
        public ImageView iconView;

        public ServerViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.xaid_tv_server_name);
            iconView = view.findViewById(R.id.xaid_img_server_icon);
            // The whole row is the click target.
            rootView = view;
        }
    }

    public interface ServerItemClickListener {
        void onItemClick(View view, int position);
    }
}
