/*
 * Renders bank cards in one of two row styles selected by colorMode. With colorMode true, rows use
 * BankViewHolder: colour icon, a tick on the selected row, and tap forwarding. With colorMode
 * false, rows use GrayBankViewHolder: the "Un" icon and no click handling. There is no constructor
 * that sets fields, so context, bankList, colorMode and selectedPosition are all assigned
 * directly; context must be set before the first row is created.
 */
package com.lorriren.xaid.module.receive.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaBankListEntity;

import java.util.List;

import ewallet.sdk.common.ui.image.BitmapUtils;

public class XaidBankListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * onCreateViewHolder passes this to LayoutInflater.from, so it has to be non-null before the
     * adapter is attached.
     */
    public Context context;
    public List<BrideRaBankListEntity.BankInfo> bankList;
    /**
     * colorMode is read in onCreateViewHolder, to pick the holder type, and again in
     * onBindViewHolder. Rows already created keep their holder type even if the flag changes
     * later, which is why onBindViewHolder dispatches on instanceof.
     */
    public boolean colorMode;
    public OnItemClickListener itemClickListener;
    /**
     * Only the row at this index shows the tick. It defaults to 0, so the first row is ticked
     * until the field is changed and the adapter is notified.
     */
    public int selectedPosition;

    public static OnItemClickListener getItemClickListener(XaidBankListAdapter adapter) {
        return adapter.itemClickListener;
    }

    @Override
    public int getItemCount() {
        return bankList == null ? 0 : bankList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BankViewHolder) {
            final BankViewHolder bankViewHolder = (BankViewHolder) holder;
            final BrideRaBankListEntity.BankInfo info = this.bankList.get(position);
            // A BankViewHolder can still be bound while colorMode is false, because holders
            // persist after the flag changes. In that case the "Un" icon is shown instead of the
            // colour one.
            if (colorMode) {
                Bitmap bm = BitmapUtils.fromBase64(info.getBankIcon());
                if (bm == null) {
                    bankViewHolder.bankIcon.setImageResource(R.mipmap.xaid_default_bank);
                } else {
                    bankViewHolder.bankIcon.setImageBitmap(bm);
                }
                // Alpha is reset on every bind because holders are recycled; otherwise the 0.7 set
                // for a placeholder would carry over to a row with a real icon.
                bankViewHolder.bankIcon.setAlpha(1.0f);
            } else {
                Bitmap bm = BitmapUtils.fromBase64(info.getBankIconUn());
                if (bm == null) {
                    bankViewHolder.bankIcon.setImageResource(R.mipmap.xaid_default_bank);
                    // Only the fallback image is dimmed in uncoloured mode, so a missing icon
                    // looks greyed while a decoded icon stays fully opaque.
                    bankViewHolder.bankIcon.setAlpha(0.7f);
                } else {
                    bankViewHolder.bankIcon.setAlpha(1.0f);
                    bankViewHolder.bankIcon.setImageBitmap(bm);
                }
            }
            // The label is built as name + kind + tail; for example, name "X银行", tail "1234" and
            // card type "1" give "X银行储蓄卡(1234)", and any other card type gives "X银行信用卡(1234)".
            if ("1".equals(info.getCardType())) {
                bankViewHolder.bankMsg.setText(info.getBankName() + "储蓄卡(" + info.getBankCardTail() + ")");
            } else {
                bankViewHolder.bankMsg.setText(info.getBankName() + "信用卡(" + info.getBankCardTail() + ")");
            }
            // GONE rather than INVISIBLE removes the tick from layout on unselected rows. Because
            // this runs on every bind, a recycled holder never keeps an old tick.
            bankViewHolder.idTypeRight.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
            bankViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tap happens, so it can be set or replaced
                    // after binding. The position passed on is the one captured at bind time.
                    if (getItemClickListener(XaidBankListAdapter.this) != null) {
                        getItemClickListener(XaidBankListAdapter.this).onItemClick(bankViewHolder.itemView, position);
                    }
                }
            });
        } else if (holder instanceof GrayBankViewHolder) {
            GrayBankViewHolder bankViewHolder2 = (GrayBankViewHolder) holder;
            BrideRaBankListEntity.BankInfo info = this.bankList.get(position);
            Bitmap bm = BitmapUtils.fromBase64(info.getBankIconUn());
            if (bm == null) {
                bankViewHolder2.bankIcon.setImageResource(R.mipmap.xaid_default_bank);
                bankViewHolder2.bankIcon.setAlpha(0.7f);
            } else {
                bankViewHolder2.bankIcon.setAlpha(1.0f);
                bankViewHolder2.bankIcon.setImageBitmap(bm);
            }
            if ("1".equals(info.getCardType())) {
                bankViewHolder2.bankMsg.setText(info.getBankName() + "储蓄卡(" + info.getBankCardTail() + ")");
            } else {
                bankViewHolder2.bankMsg.setText(info.getBankName() + "信用卡(" + info.getBankCardTail() + ")");
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (colorMode) {
            View view = LayoutInflater.from(context).inflate(R.layout.xaid_item_bank_card_layout, null, false);
            return new BankViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.xaid_item_bank_card_gray_layout, null, false);
            return new GrayBankViewHolder(view);
        }
    }

    public class GrayBankViewHolder extends RecyclerView.ViewHolder {
        public ImageView bankIcon;
        public TextView bankMsg;

        public GrayBankViewHolder(View itemView) {
            super(itemView);
            bankIcon = itemView.findViewById(R.id.xaid_iv_bank);
            bankMsg = itemView.findViewById(R.id.xaid_bank_card_msg_tv);

        }
    }

    public class BankViewHolder extends RecyclerView.ViewHolder {
        public ImageView bankIcon, idTypeRight;
        public TextView bankMsg;

        public BankViewHolder(View itemView) {
            super(itemView);
            bankIcon = itemView.findViewById(R.id.xaid_iv_bank);
            bankMsg = itemView.findViewById(R.id.xaid_bank_card_msg_tv);
            idTypeRight = itemView.findViewById(R.id.xaid_iv_id_type_right);
        }
    }

    /**
     * Replaces any earlier listener; only BankViewHolder rows report clicks through it.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 列表点击监听
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }
}
