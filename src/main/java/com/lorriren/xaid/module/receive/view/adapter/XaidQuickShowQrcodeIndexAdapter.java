/*
 * Binds a list of quick-bid entries to identity-card rows and passes taps to listeners the caller
 * supplies. The caller builds the adapter with the list and then registers click and long-click
 * listeners through the setters. The handlers read the listener fields when a tap happens, so
 * listeners registered after binding still get events. Each bound row shows the name, a level
 * badge picked by the numeric level, and a status look picked by the status string. Taps pass
 * through ClickThrottle first, but long presses do not.
 */
package com.lorriren.xaid.module.receive.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveQuickBidListEntity;

import java.util.List;

import app.core.common.lib.utils.click.ClickThrottle;

/**
 * Shows quick-bid identity cards. On every row, a click on the card body or on the QR image goes
 * to the same click listener.
 */
public class XaidQuickShowQrcodeIndexAdapter extends RecyclerView.Adapter<XaidQuickShowQrcodeIndexAdapter.QrcodeViewHolder> {

    /**
     * Held by reference, so the caller's later edits to the list show only after a notify call. It
     * must not be null, because getItemCount reads its size directly.
     */
    public List<BrideRaReceiveQuickBidListEntity.QuickBidListInfo> quickBidList;


    /**
     * Either listener may stay null, because the handlers check for null before each call.
     */
    public QuickItemClickListener clickListener;
    public QuickItemLongClickListener  longClickListener;

    public XaidQuickShowQrcodeIndexAdapter(Activity activity, List<BrideRaReceiveQuickBidListEntity.QuickBidListInfo> quickBidList) {
        this.quickBidList=quickBidList;
    }


    @Override
    public int getItemCount() {
        return quickBidList.size();
    }

    public void setOnItemClickListener(QuickItemClickListener listener){
        this.clickListener=listener;
    }
    public void setOnItemLongClickListener(QuickItemLongClickListener listener){
        this.longClickListener=listener;
    }

    @Override
    public QrcodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Inflating against parent
        // still applies the layout's own LayoutParams.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.xaid_quick_card_digital_identity,parent,false);
        return new QrcodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QrcodeViewHolder holder, int position) {
        final BrideRaReceiveQuickBidListEntity.QuickBidListInfo quickBidListInfo = quickBidList.get(position);
        // get(position) throws if the list is shorter than the item count.
        // position is captured when the row is bound, so listeners receive the bind-time index.
        holder.qrcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ClickThrottle.isFastClick() returns true, the tap is dropped before it
                // reaches the listener.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (clickListener != null) {
                    clickListener.onItemClick(quickBidListInfo,position);
                }
            }
        });

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (clickListener != null) {
                    clickListener.onItemClick(quickBidListInfo,position);

                }
            }
        });

        // Long presses skip the throttle. Returning true consumes the press even when no listener
        // is set, so the card's click handler does not also fire after a long press.
        holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener!=null){
                    longClickListener.onItemLongClick(view,quickBidListInfo,position);
                }
                return true;
            }
        });

        // A null entry still gets the listeners above, which receive null as the entry, but none
        // of its views are restyled.
        if (quickBidListInfo != null) {
            int szsfLevel = quickBidListInfo.getSzsfLevel(); // szsf级别
            // Every non-null entry hides the QR image, so on those rows only the card body can
            // receive taps.
            holder.qrcodeView.setVisibility(View.GONE);

            holder.nameView.setText(quickBidListInfo.getUserName()); // 姓名
            // Only levels 1 to 3 set a badge. For any other value the badge keeps whatever image
            // the view already had, such as one left from a row bound earlier.
            if (szsfLevel == 1) {
                holder.levelView.setImageResource(R.mipmap.xaid_szsf_blue_level1); //一星
            } else if (szsfLevel == 2) {
                holder.levelView.setImageResource(R.mipmap.xaid_szsf_blue_level2); // 两星
            } else if (szsfLevel == 3) {
                holder.levelView.setImageResource(R.mipmap.xaid_szsf_blue_level3); // 三星
            }
            // The constant is on the left of each comparison, so a null status matches no branch.
            // Like any other unknown value, it leaves the previous colours and label in place.
            if ("2".equals(quickBidListInfo.getSzsfBidStatus())) {
                holder.logoView.setAlpha(1f); //已冻结
                holder.levelView.setAlpha(1f);
                holder.nameView.setTextColor(0xFF333333);
                holder.validityView.setTextColor(0xFF333333);
                holder.validityTipView.setTextColor(0xFF333333);
                holder.frozenStatusView.setText("已冻结");
                holder.frozenStatusView.setVisibility(View.VISIBLE);
            } else if ("1".equals(quickBidListInfo.getSzsfBidStatus())) {
                holder.logoView.setAlpha(1f);  //正常颜色
                holder.levelView.setAlpha(1f);
                holder.nameView.setTextColor(0xFF333333);
                holder.validityView.setTextColor(0xFF333333);
                holder.validityTipView.setTextColor(0xFF333333);
                holder.frozenStatusView.setVisibility(View.GONE);
            } else if ("0".equals(quickBidListInfo.getSzsfBidStatus())) {
                // The cancelled look dims both images to 0.3 alpha and gives the text alpha 0x4D,
                // which is 77/255 or about 0.3, so text and images fade by the same amount.
                holder.logoView.setAlpha(0.3f);   // 已注销，颜色偏灰
                holder.levelView.setAlpha(0.3f);
                holder.nameView.setTextColor(0x4D333333);
                holder.validityView.setTextColor(0x4D333333);
                holder.validityTipView.setTextColor(0x4D333333);

                holder.frozenStatusView.setText("已注销");
                holder.frozenStatusView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Finds every child view once, when the holder is created, so binding does no view lookups.
     */
    public static class QrcodeViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout contentLayout;
        public TextView nameView; // 姓名
        public TextView validityView; // 有效期
        public TextView validityTipView;
        public ImageView qrcodeView; // 二维码
        public ImageView logoView;
        public ImageView levelView; // 等级
        public TextView frozenStatusView;

        public QrcodeViewHolder(View itemView) {
            super(itemView);

            contentLayout=itemView.findViewById(R.id.xaid_card_other_person_content_layout);
            nameView = itemView.findViewById(R.id.xaid_card_tv_name);
            validityView = itemView.findViewById(R.id.xaid_card_tv_yxqz);
            validityTipView = itemView.findViewById(R.id.xaid_card_tv_yxqz_tip);
            frozenStatusView = itemView.findViewById(R.id.xaid_card_tv_frozen_status);
            qrcodeView = itemView.findViewById(R.id.xaid_card_iv_qrcode);
            logoView = itemView.findViewById(R.id.xaid_card_iv_logo);
            levelView = itemView.findViewById(R.id.xaid_card_iv_level);
        }
    }

    /**
     * Receives the entry, which may be null, and the position captured when the row was bound.
     */
    public interface QuickItemClickListener{
        void onItemClick(BrideRaReceiveQuickBidListEntity.QuickBidListInfo quickBidListInfo, int posiiton);
    }

    public interface QuickItemLongClickListener{
        void onItemLongClick(View view, BrideRaReceiveQuickBidListEntity.QuickBidListInfo quickBidListInfo, int posiiton);
    }
}
