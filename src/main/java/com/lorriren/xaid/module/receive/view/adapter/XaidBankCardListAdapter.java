/*
 * Shows bank cards in a RecyclerView and forwards row taps, with the row position, to an optional
 * listener. Each row shows an icon decoded from Base64, the bank name, a card-kind label and the
 * card number. setBankList swaps the whole list and redraws every row, and a null list shows as
 * empty.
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

public class XaidBankCardListAdapter extends RecyclerView.Adapter<XaidBankCardListAdapter.CardViewHolder> {

    public Context context;
    /**
     * This list may be null; getItemCount then reports 0, so no row is bound against it.
     */
    public List<BrideRaBankListEntity.BankInfo> bankList;
    public OnCardClickListener listener;

    public XaidBankCardListAdapter(Context context, List<BrideRaBankListEntity.BankInfo> bankList) {
        this.context = context;
        this.bankList = bankList;
    }

    /**
     * The click handler calls this accessor when the tap happens, so a listener set after the rows
     * were bound still receives clicks, and clicks are dropped while it is null.
     */
    public static OnCardClickListener getListener(XaidBankCardListAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public int getItemCount() {
        return bankList == null ? 0 : bankList.size();
    }

    public void setListener(OnCardClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated against the parent with attachToRoot false, so the layout's root
        // params come from the RecyclerView while the RecyclerView itself adds the view.
        View view = LayoutInflater.from(context).inflate(R.layout.xaid_item_card_list_layout, viewGroup, false);
        return new CardViewHolder(view);
    }

    public void setBankList(List<BrideRaBankListEntity.BankInfo> bankList) {
        this.bankList = bankList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int pos) {
        // When the Base64 text does not decode to a bitmap, the row falls back to the default bank
        // image, so a recycled row never keeps the previous card's icon.
        Bitmap bt = BitmapUtils.fromBase64(bankList.get(pos).getBankIcon());
        if (bt == null) {
            holder.bankIcon.setImageResource(R.mipmap.xaid_default_bank);
        } else {
            holder.bankIcon.setImageBitmap(bt);
        }
        holder.bankName.setText(bankList.get(pos).getBankName());
        // Only the card type "1" counts as a debit card (储蓄卡); every other value, including null,
        // is labelled as a credit card (信用卡).
        if ("1".equals(bankList.get(pos).getCardType())) {
            holder.cardStyle.setText("储蓄卡");
        } else {
            holder.cardStyle.setText("信用卡");
        }
        holder.cardNo.setText(bankList.get(pos).getBankCard());
        // The position reported to the listener is the one captured when this row was last bound.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener(XaidBankCardListAdapter.this) != null) {
                    getListener(XaidBankCardListAdapter.this).onCardClick(view, pos);
                }
            }
        });
    }

    public interface OnCardClickListener {
        void onCardClick(View view, int pos);
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        public ImageView bankIcon;
        public TextView bankName, cardStyle, cardNo;
        public View rootView;

        public CardViewHolder(View itemView) {
            super(itemView);
            bankIcon = itemView.findViewById(R.id.xaid_bank_iv);
            bankName = itemView.findViewById(R.id.xaid_tv_bank_card_name);
            cardStyle = itemView.findViewById(R.id.xaid_tv_bank_card_style);
            cardNo = itemView.findViewById(R.id.xaid_tv_bank_card_no);
            rootView = itemView;
        }
    }
}
