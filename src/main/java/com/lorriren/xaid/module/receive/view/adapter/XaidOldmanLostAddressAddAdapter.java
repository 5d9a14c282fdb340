/*
 * Shows a list of address entries in a RecyclerView and lets the user mark one as chosen or open
 * one for editing. Each row shows the area parts, the detail text, a type label, a selection radio
 * and an edit button. Tapping edit hands the entry to the registered item-click listener, unless
 * its type is "3". Tapping the radio of an unselected entry sends a signed request to the address
 * endpoint. On success the refresh listener fires, so the host can reload the data and pass it
 * back through updateList, which replaces the shared addressList.
 */
package com.lorriren.xaid.module.receive.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveOldmanLostAddressEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.logging.ToastUtils;
import app.identity.auth.SignVerifier;

public class XaidOldmanLostAddressAddAdapter extends RecyclerView.Adapter<XaidOldmanLostAddressAddAdapter.AddressViewHolder> {
    public Activity activity;
    /**
     * Held by reference and read by getItemCount and onBindViewHolder, so it must not be null
     * before the adapter is attached.
     */
    public List<BrideRaReceiveOldmanLostAddressEntity.OldmanLostAddressInfo> addressList;
    public OnItemClickListener itemClickListener;
    public OnRefreshListener refreshListener;

    public XaidOldmanLostAddressAddAdapter(Activity activity,
                                           List<BrideRaReceiveOldmanLostAddressEntity.OldmanLostAddressInfo> addressList) {
        this.activity = activity;
        this.addressList = addressList;
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    public void setOnItemClickListener(OnItemClickListener callback) {
        itemClickListener = callback;
    }

    public void setOnRefreshAddressEventListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.xaid_item_oldman_lost_address, parent, false);
        return new AddressViewHolder(itemView);
    }

    /**
     * Replaces the whole list and redraws every row, with no per-item diff.
     */
    public void updateList(List<BrideRaReceiveOldmanLostAddressEntity.OldmanLostAddressInfo> data) {
        this.addressList = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        BrideRaReceiveOldmanLostAddressEntity.OldmanLostAddressInfo addressInfo = addressList.get(position);

        // Listeners are reset on every bind, so a recycled row only acts on the entry and position
        // of its latest bind.
        holder.editBtn.setOnClickListener(v -> {
            if (itemClickListener != null && addressInfo != null && !"3".equals(addressInfo.getAddressType())) {
                itemClickListener.onItemClick(addressInfo, position);
            }
        });

        holder.radioBtn.setOnClickListener(v -> {
            if (addressInfo == null) {
                return;
            }
            String status = addressInfo.getIsChoose();
            // Only an entry whose isChoose is "0" sends a request, with "1" as both the request
            // type and isChoose. Tapping an entry that is already chosen does nothing.
            if ("0".equals(status)) {
                updateAddress(activity, "1",
                        addressInfo.getAddressArea(), addressInfo.getAddress(),
                        addressInfo.getAddressType(), "1", addressInfo.getAddressColumn(),
                        addressInfo.getAddressAreaColumn());
            }
        });

        if (addressInfo != null) {
            String type = addressInfo.getAddressType();
            String areaStr = addressInfo.getAddressArea();
            String titleStr = "";
            if (!TextUtils.isEmpty(areaStr)) {
                // Each comma-separated part gets a space before it, so an area like "A,B,C" is
                // shown as " A B C", with a leading space.
                String[] splitAreas = areaStr.split(",");
                for (String s : splitAreas) {
                    titleStr = titleStr + " " + s;
                }
            }
            holder.titleTv.setText(titleStr);

            String address = addressInfo.getAddress();
            holder.detailTv.setText(address);

            String status = addressInfo.getIsChoose();
            // Any status other than "0" or "1" leaves the radio image from the row's previous
            // bind.
            if ("0".equals(status)) {
                holder.radioBtn.setImageResource(R.mipmap.xaid_oldman_address_rb_unselect);
            } else if ("1".equals(status)) {
                holder.radioBtn.setImageResource(R.mipmap.xaid_oldman_address_rb_select);
            }

            // Types "0", "1" and "3" get the home, workplace and household-registration labels.
            // Any other type keeps whatever label the recycled row last showed.
            if ("0".equals(type)) {
                setTypeLabel(holder.logoTv, "家庭地址", "#52C39F");
            } else if ("1".equals(type)) {
                setTypeLabel(holder.logoTv, "单位地址", "#1BB6FF");
            } else if ("3".equals(type)) {
                setTypeLabel(holder.logoTv, "户籍地址", "#2372FF");
            }
            // With no detail address the radio and its caption are hidden, so such an entry cannot
            // be chosen from the list.
            if (TextUtils.isEmpty(address)) {
                holder.radioBtn.setVisibility(View.GONE);
                holder.radioTv.setVisibility(View.GONE);
            } else {
                holder.radioBtn.setVisibility(View.VISIBLE);
                holder.radioTv.setVisibility(View.VISIBLE);
            }
            // Hiding edit for type "3" matches the click guard above, which also refuses to
            // forward that type.
            if ("3".equals(type)) {
                holder.editBtn.setVisibility(View.GONE);
            } else {
                holder.editBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed colour string. Every caller
     * here passes a fixed "#RRGGBB" literal.
     */
    public final void setTypeLabel(TextView type, String text, String textColor) {
        type.setText(text);
        type.setTextColor(Color.parseColor(textColor));
        type.setBackgroundResource(R.drawable.xaid_bg_button_light_blue_radius_4_solid_white);
    }

    public interface OnItemClickListener {
        void onItemClick(BrideRaReceiveOldmanLostAddressEntity.OldmanLostAddressInfo data, int position);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTv;
        public TextView detailTv;
        public TextView editBtn;
        public TextView logoTv;
        public ImageView radioBtn;
        public TextView radioTv;

        public AddressViewHolder(View itemView) {
            super(itemView);
            LinearLayout contentLayout = itemView.findViewById(R.id.xaid_card_oldman_lost_address_content_layout);
            titleTv = itemView.findViewById(R.id.xaid_oldman_address_item_title);
            detailTv = itemView.findViewById(R.id.xaid_oldman_address_item_detail);
            logoTv = itemView.findViewById(R.id.xaid_oldman_address_item_logo_tv);
            radioBtn = itemView.findViewById(R.id.xaid_oldman_address_item_radio_btn);
            radioTv = itemView.findViewById(R.id.xaid_oldman_address_item_radio_tv);
            editBtn = itemView.findViewById(R.id.xaid_oldman_address_item_edit);
        }
    }

    /**
     * The type, isChoose and address fields are copied unchanged into the JSON body. Here the only
     * caller is the radio click, which passes the entry's own fields.
     */
    public final void updateAddress(Context context, String type, String addressArea, String address,
                                    String addressType, String isChoose, String addressColumn,
                                    String addressAreaColumn) {
        try {
            // Reads the shared user info. When verifyEnabled is set, the other person's openId is
            // sent instead of the user's own.
            BrideRaReceiveUserInfoEntity entity = AppConfig2.userInfo;
            JSONObject obj = new JSONObject();
            if (AppConfig2.verifyEnabled) {
                obj.put("openId", entity.getOtherPersonOpenId());
            } else {
                obj.put("openId", entity.getOpenId());
            }
            obj.put("type", type);
            obj.put("addressType", addressType);
            obj.put("address", address);
            obj.put("addressArea", addressArea);
            obj.put("isChoose", isChoose);
            obj.put("addressColumn", addressColumn);
            obj.put("addressAreaColumn", addressAreaColumn);

            // The request is handed to SignVerifier together with callbacks that run once the call
            // completes. The listener is read at callback time, so one registered after the click
            // is still used.
            SignVerifier.getInstance().requestSignAndDismiss(context, true, true,
                    ApiEndpoints.personAddressManage, obj, null, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject, JSONObject msgJson) {
                    // The "set successfully" toast appears only when choosing. The refresh runs on
                    // every success.
                    if ("1".equals(isChoose)) {
                        ToastUtils.showText("设置成功");
                    }
                    /* 设置成功则刷新数据 */
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }

                @Override
                public void onError(String code, String msg) {
                    showError(code, msg);
                }
            });
        } catch (JSONException e) {
            // A JSON failure while building the body is only printed, so no request is sent and no
            // error is shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * The error code is ignored. The server message is shown when present, and otherwise a generic
     * server-interface-error text.
     */
    public final void showError(String code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

}
