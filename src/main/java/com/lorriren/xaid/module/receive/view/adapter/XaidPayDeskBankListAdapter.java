/*
 * Fills a RecyclerView with pay-desk payment entries (change-wallet balance, bank cards and a
 * digital RMB wallet entry), choosing each row's text and icon from three flags and a resolved
 * control type. onCreateViewHolder picks the holder class from showBankIcon, not from the view
 * type, so rows created while the flag holds one value all get the same holder: the selectable
 * CardViewHolder, or the dimmed DisabledCardViewHolder. onBindViewHolder resolves the control type
 * from payInfo, takes one of seven flag combinations, and sets row text from the entry's
 * isEwallet, cardType, openStatus and isDecpOpen codes. Clicks on selectable rows go to the
 * listener from setOnItemClickListener, and updateData swaps the list, flags and payInfo, then
 * redraws every row.
 */
package com.lorriren.xaid.module.receive.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaPayDeskCardListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;

import java.util.List;

import ewallet.sdk.common.ui.image.BitmapUtils;

/**
 * Uses the base ViewHolder type because onCreateViewHolder can return either of two unrelated
 * holder classes, and onBindViewHolder tells them apart with instanceof.
 */
public class XaidPayDeskBankListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to get a LayoutInflater and drawable resources, so it must be non-null before rows
     * are created or bound.
     */
    public Context context;
    /**
     * May be null, which getItemCount reports as zero rows; each bind reads the entry at the bound
     * position.
     */
    public List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> cardList;
    /**
     * Decides the holder class in onCreateViewHolder and, for CardViewHolder rows, whether the
     * Base64 bank icon is decoded; updateData does not change it.
     */
    public boolean showBankIcon;
    /**
     * Compared with each bound position to show or hide the marker on CardViewHolder rows;
     * DisabledCardViewHolder rows have no marker, so this has no effect on them.
     */
    public int selectedPosition;
    /**
     * Together with showDigitalWallet and showBrideRa, selects which branch of onBindViewHolder
     * formats the rows.
     */
    public boolean eWalletEnabled;
    public boolean showDigitalWallet;
    public boolean showBrideRa;
    /**
     * Read at the start of every bind for the control type, merchant ids and payment amount, so it
     * must be non-null whenever a row is bound.
     */
    public BrideRaPayInfoEntity payInfo;
    /**
     * Only stores the arguments; it does not notify the RecyclerView, so it is meant to run before
     * the adapter is attached.
     */
    public XaidPayDeskBankListAdapter(Context context,
                                      List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> cardList,
                                      boolean showBankIcon,int selectedPosition,boolean eWalletEnabled,
                                      boolean showDigitalWallet,boolean showBrideRa,BrideRaPayInfoEntity payInfo) {
        this.context = context;
        this.cardList = cardList;
        this.showBankIcon = showBankIcon;
        this.selectedPosition = selectedPosition;
        this.eWalletEnabled = eWalletEnabled;
        this.showDigitalWallet = showDigitalWallet;
        this.showBrideRa = showBrideRa;
        this.payInfo = payInfo;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never called and payInfo is not
        // read.
        return cardList == null ? 0 : cardList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A non-empty control type from payInfo is used as given; only a null or empty one is
        // derived from the two merchant ids below.
        String controType = payInfo.getControType();
        if(TextUtils.isEmpty(controType)){
            // Example: merId "A" with decpMerId null gives "1"; merId null with decpMerId "B"
            // gives "2"; both set, or both null, falls to "3".
            String merId = payInfo.getMerId();
            String decpMerId = payInfo.getDecpMerId();
            if(TextUtils.isEmpty(decpMerId) && !TextUtils.isEmpty(merId)){//传入控制方式为空 入参merId不为空则为只有零钱包控制
                controType = "1";
            }else if(TextUtils.isEmpty(merId) && !TextUtils.isEmpty(decpMerId)){//传入控制方式为空 入参decpMerId不为空则为只有数字人民币钱包控制
                controType = "2";
            }else{//传入控制方式为空 其它情况为 零钱包和数字人民币钱包都控制
                controType = "3";
            }
        }
        // This branch must stay first. The last branch tests only eWalletEnabled and
        // showBrideRa, so moving it up would make it absorb this case as well.
        if(eWalletEnabled && showDigitalWallet && showBrideRa){//开通了零钱包 且 零钱包支持支付业务 且数字人民币钱包已注册
            // Only rows built while showBankIcon was true are CardViewHolder, so this part fills
            // selectable rows.
            if(holder instanceof CardViewHolder){
                CardViewHolder cardViewHolder = (CardViewHolder)holder;
                // The position comes from the RecyclerView and is below getItemCount, so it
                // indexes cardList directly.
                BrideRaPayDeskCardListEntity.PayDeskCardInfo info = cardList.get(position);
                if(showBankIcon){
                    // When the icon string cannot be decoded into a bitmap, the default bank image
                    // is shown instead.
                    Bitmap bitmap = BitmapUtils.fromBase64(info.getBankIcon());
                    if (bitmap == null) {
                        cardViewHolder.iconView.setImageResource(R.mipmap.xaid_default_bank);
                    } else {
                        cardViewHolder.iconView.setImageBitmap(bitmap);
                    }
                }
                // The control type limits which entry kinds get text: "1" formats change-wallet
                // and bank-card entries, "2" only the digital wallet entry, and "3" all three.
                if("1".equals(controType)){
                    if("1".equals(info.getIsEwallet())){
                        // In this branch the balance label is shown without comparing it to the
                        // payment amount, unlike the later branches that show the
                        // insufficient-balance text.
                        cardViewHolder.messageView.setText("零钱包余额" + " ( ¥ " + info.getBalance() + " )");
                    }else if("2".equals(info.getIsEwallet())){
                        // Card type "1" gets the debit-card label and "2" the credit-card label;
                        // any other value leaves the text unchanged.
                        if ("1".equals(info.getCardType())) {
                            cardViewHolder.messageView.setText(info.getBankName() + "储蓄卡 " + "(" + info.getBankCardTail() + " )");
                        } else if ("2".equals(info.getCardType())) {
                            cardViewHolder.messageView.setText(info.getBankName() + "信用卡 " + "(" + info.getBankCardTail() + " )");
                        }

                    }
                }else if("2".equals(controType)){
                    if("3".equals(info.getIsEwallet())){
                        cardViewHolder.messageView.setText("数字人民币");
                    }
                }else if("3".equals(controType)){
                    if("1".equals(info.getIsEwallet())){
                        cardViewHolder.messageView.setText("零钱包余额" + " ( ¥ " + info.getBalance() + " )");
                    }else if("2".equals(info.getIsEwallet())){
                        if ("1".equals(info.getCardType())) {
                            cardViewHolder.messageView.setText(info.getBankName() + "储蓄卡 " + "(" + info.getBankCardTail() + " )");
                        } else if ("2".equals(info.getCardType())) {
                            cardViewHolder.messageView.setText(info.getBankName() + "信用卡 " + "(" + info.getBankCardTail() + " )");
                        }
                    }else if("3".equals(info.getIsEwallet())){
                        cardViewHolder.messageView.setText("数字人民币");
                    }
                }

                // Only the row whose position equals selectedPosition shows the right-hand marker;
                // every other row hides it, which also clears a marker left on a recycled view.
                cardViewHolder.idTypeView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
                // The listener captures the position given to this bind and reports it together
                // with the row view.
                cardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No listener yet means the click is ignored.
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(cardViewHolder.itemView, position);
                        }
                    }
                });
            }else if(holder instanceof DisabledCardViewHolder){
                // Dimmed rows have no selection marker and no click listener; they only show a
                // status text and a faded icon.
                DisabledCardViewHolder disabledCardViewHolder = (DisabledCardViewHolder)holder;
                BrideRaPayDeskCardListEntity.PayDeskCardInfo info = cardList.get(position);
                if("1".equals(controType)){
                    // Open status "0" and "2" show fixed status texts, while "1" shows the
                    // balance; every case sets the change-wallet icon at 30% alpha.
                    if("0".equals(info.getOpenStatus())){
                        disabledCardViewHolder.messageView.setText("零钱包尚未开通");
                        disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        disabledCardViewHolder.iconView.setAlpha(0.3F);
                    }else if("1".equals(info.getOpenStatus())){
                        // Both strings go through Double.parseDouble, which throws on null or
                        // non-numeric text, so balance and amount must hold numbers for open
                        // status "1".
                        double balance = Double.parseDouble(info.getBalance());
                        double amount = Double.parseDouble(payInfo.getAmount());
                        // Example: amount "50.00" against balance "30.00" gives 50 > 30 and the
                        // insufficient-balance text; equal values are not greater, so the plain
                        // balance text is shown.
                        if(amount > balance){
                            disabledCardViewHolder.messageView.setText("零钱包余额不足" + " ( ¥ " + info.getBalance() + " )");
                        }else{
                            disabledCardViewHolder.messageView.setText("零钱包余额" + " ( ¥ " + info.getBalance() + " )");
                        }
                        disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        disabledCardViewHolder.iconView.setAlpha(0.3F);
                    }else if("2".equals(info.getOpenStatus())){
                        disabledCardViewHolder.messageView.setText("零钱包受理中");
                        disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        disabledCardViewHolder.iconView.setAlpha(0.3F);
                    }
                }else if("2".equals(controType)){
                    // Only a digital wallet entry whose isDecpOpen is "2" gets text and the faded
                    // digital wallet icon; other entries are left unchanged.
                    if("3".equals(info.getIsEwallet())){
                        if("2".equals(info.getIsDecpOpen())){
                            disabledCardViewHolder.messageView.setText("数字人民币钱包尚未注册");
                            disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_img_digi_wallet_icon));
                            disabledCardViewHolder.iconView.setAlpha(0.3F);
                        }
                    }
                }else if("3".equals(controType)){
                    // With control type "3" the change-wallet status is set first, and the digital
                    // wallet check below runs afterwards on the same row.
                    if("0".equals(info.getOpenStatus())){
                        disabledCardViewHolder.messageView.setText("零钱包尚未开通");
                        disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        disabledCardViewHolder.iconView.setAlpha(0.3F);
                    }else if("1".equals(info.getOpenStatus())){
                        double balance = Double.parseDouble(info.getBalance());
                        double amount = Double.parseDouble(payInfo.getAmount());
                        if(amount > balance){
                            disabledCardViewHolder.messageView.setText("零钱包余额不足" + " ( ¥ " + info.getBalance() + " )");
                        }else{
                            disabledCardViewHolder.messageView.setText("零钱包余额" + " ( ¥ " + info.getBalance() + " )");
                        }
                        disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        disabledCardViewHolder.iconView.setAlpha(0.3F);
                    }else if("2".equals(info.getOpenStatus())){
                        disabledCardViewHolder.messageView.setText("零钱包受理中");
                        disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        disabledCardViewHolder.iconView.setAlpha(0.3F);
                    }

                    // Runs after the open-status checks, so for an entry that matches both, this
                    // text and icon replace whatever was set above.
                    if("3".equals(info.getIsEwallet())){
                        if("2".equals(info.getIsDecpOpen())){
                            disabledCardViewHolder.messageView.setText("数字人民币钱包尚未注册");
                            disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_img_digi_wallet_icon));
                            disabledCardViewHolder.iconView.setAlpha(0.3F);
                        }
                    }
                }

            }
        } else if (!eWalletEnabled && !showDigitalWallet && showBrideRa) {//零钱包未开通或者零钱包不支持支付 且 已开通数字人民币钱包
            // In this branch only the digital wallet entry is formatted, so bank-card and
            // change-wallet rows keep their icon and marker but get no new text.
            if(holder instanceof CardViewHolder){
                CardViewHolder cardViewHolder = (CardViewHolder)holder;
                BrideRaPayDeskCardListEntity.PayDeskCardInfo info = cardList.get(position);
                if(showBankIcon){
                    Bitmap bitmap = BitmapUtils.fromBase64(info.getBankIcon());
                    if (bitmap == null) {
                        cardViewHolder.iconView.setImageResource(R.mipmap.xaid_default_bank);
                    } else {
                        cardViewHolder.iconView.setImageBitmap(bitmap);
                    }
                }
                // isEwallet "3" is the only kind labelled here; rows of any other kind keep the
                // text of whatever entry this holder showed before.
                if("3".equals(info.getIsEwallet())){
                    cardViewHolder.messageView.setText("数字人民币");
                }

                // The marker and click handling are the same as in every other branch, so
                // selection works regardless of which labels are shown.
                cardViewHolder.idTypeView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
                cardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(cardViewHolder.itemView, position);
                        }
                    }
                });
            }else if(holder instanceof DisabledCardViewHolder){
                DisabledCardViewHolder disabledCardViewHolder = (DisabledCardViewHolder)holder;
                BrideRaPayDeskCardListEntity.PayDeskCardInfo info = cardList.get(position);
                // Dimmed rows in this branch are formatted only for an unregistered digital wallet
                // entry, with isDecpOpen "2".
                if("3".equals(info.getIsEwallet())){
                    if("2".equals(info.getIsDecpOpen())){
                        disabledCardViewHolder.messageView.setText("数字人民币钱包尚未注册");
                        disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_img_digi_wallet_icon));
                        disabledCardViewHolder.iconView.setAlpha(0.3F);
                    }
                }
            }
        }else if(!eWalletEnabled && showDigitalWallet && !showBrideRa){//零钱包未开通或者零钱包不能用于支付业务 且 数字人民币钱包未注册
            // This branch has no DisabledCardViewHolder case, so dimmed rows bound under these
            // flags keep their previous content.
            if(holder instanceof CardViewHolder){
                CardViewHolder cardViewHolder = (CardViewHolder)holder;
                BrideRaPayDeskCardListEntity.PayDeskCardInfo info = cardList.get(position);
                if(showBankIcon){
                    Bitmap bitmap = BitmapUtils.fromBase64(info.getBankIcon());
                    if (bitmap == null) {
                        cardViewHolder.iconView.setImageResource(R.mipmap.xaid_default_bank);
                    } else {
                        cardViewHolder.iconView.setImageBitmap(bitmap);
                    }
                }
                // Only bank-card entries, with isEwallet "2", are labelled here, using the card
                // type to choose the debit or credit label.
                if("2".equals(info.getIsEwallet())){
                    if ("1".equals(info.getCardType())) {
                        cardViewHolder.messageView.setText(info.getBankName() + "储蓄卡 " + "(" + info.getBankCardTail() + " )");
                    } else if ("2".equals(info.getCardType())) {
                        cardViewHolder.messageView.setText(info.getBankName() + "信用卡 " + "(" + info.getBankCardTail() + " )");
                    }
                }

                cardViewHolder.idTypeView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
                cardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(cardViewHolder.itemView, position);
                        }
                    }
                });
            }
        }else if(eWalletEnabled && !showDigitalWallet && !showBrideRa){//零钱包已开通且支持支付业务 且 数字人民币钱包未开通或者未注册
            // Here only change-wallet entries are labelled, and unlike the first branch the
            // balance is compared with the payment amount.
            if(holder instanceof CardViewHolder){
                CardViewHolder cardViewHolder = (CardViewHolder)holder;
                BrideRaPayDeskCardListEntity.PayDeskCardInfo info = cardList.get(position);
                if(showBankIcon){
                    Bitmap bitmap = BitmapUtils.fromBase64(info.getBankIcon());
                    if (bitmap == null) {
                        cardViewHolder.iconView.setImageResource(R.mipmap.xaid_default_bank);
                    } else {
                        cardViewHolder.iconView.setImageBitmap(bitmap);
                    }
                }
                if("1".equals(info.getIsEwallet())){
                    // Both values are parsed on every bind, so payInfo's amount must be numeric
                    // whenever a change-wallet entry is shown.
                    double balance = Double.parseDouble(info.getBalance());
                    double amount = Double.parseDouble(payInfo.getAmount());
                    // Example: amount "12.5" against balance "12.50" parses to equal doubles, so
                    // the plain balance text is shown.
                    if(amount > balance){
                        cardViewHolder.messageView.setText("零钱包余额不足" + " ( ¥ " + info.getBalance() + " )");
                    }else{
                        cardViewHolder.messageView.setText("零钱包余额" + " ( ¥ " + info.getBalance() + " )");
                    }
                }

                cardViewHolder.idTypeView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
                cardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(cardViewHolder.itemView, position);
                        }
                    }
                });
            }else if(holder instanceof DisabledCardViewHolder){
                DisabledCardViewHolder disabledCardViewHolder = (DisabledCardViewHolder)holder;
                BrideRaPayDeskCardListEntity.PayDeskCardInfo info = cardList.get(position);
                // Open status "0", "1" and "2" each set text and the faded icon; any other value
                // leaves the row as it was.
                if("0".equals(info.getOpenStatus())){
                    disabledCardViewHolder.messageView.setText("零钱包尚未开通");
                    disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                    disabledCardViewHolder.iconView.setAlpha(0.3F);
                }else if("1".equals(info.getOpenStatus())){
                    double balance = Double.parseDouble(info.getBalance());
                    double amount = Double.parseDouble(payInfo.getAmount());
                    if(amount > balance){
                        disabledCardViewHolder.messageView.setText("零钱包余额不足" + " ( ¥ " + info.getBalance() + " )");
                    }else{
                        disabledCardViewHolder.messageView.setText("零钱包余额" + " ( ¥ " + info.getBalance() + " )");
                    }
                    disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                    disabledCardViewHolder.iconView.setAlpha(0.3F);
                }else if("2".equals(info.getOpenStatus())){
                    disabledCardViewHolder.messageView.setText("零钱包受理中");
                    disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                    disabledCardViewHolder.iconView.setAlpha(0.3F);
                }
            }
        }else if(!eWalletEnabled && showDigitalWallet && showBrideRa){//零钱包未开通或者零钱包不能用于支付业务 且 数字人民币钱包已注册
            // Bank-card and digital wallet entries are labelled in this branch; change-wallet
            // entries, with isEwallet "1", get no text here.
            if(holder instanceof CardViewHolder){
                CardViewHolder cardViewHolder = (CardViewHolder)holder;
                BrideRaPayDeskCardListEntity.PayDeskCardInfo info = cardList.get(position);
                if(showBankIcon){
                    Bitmap bitmap = BitmapUtils.fromBase64(info.getBankIcon());
                    if (bitmap == null) {
                        cardViewHolder.iconView.setImageResource(R.mipmap.xaid_default_bank);
                    } else {
                        cardViewHolder.iconView.setImageBitmap(bitmap);
                    }
                }
                // The card-type check is the same as in the other branches: "1" gets the debit
                // label, "2" the credit label, and anything else sets nothing.
                if("2".equals(info.getIsEwallet())){
                    if ("1".equals(info.getCardType())) {
                        cardViewHolder.messageView.setText(info.getBankName() + "储蓄卡 " + "(" + info.getBankCardTail() + " )");
                    } else if ("2".equals(info.getCardType())) {
                        cardViewHolder.messageView.setText(info.getBankName() + "信用卡 " + "(" + info.getBankCardTail() + " )");
                    }
                }else if("3".equals(info.getIsEwallet())){
                    cardViewHolder.messageView.setText("数字人民币");
                }

                cardViewHolder.idTypeView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
                cardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(cardViewHolder.itemView, position);
                        }
                    }
                });
            }else if(holder instanceof DisabledCardViewHolder){
                DisabledCardViewHolder disabledCardViewHolder = (DisabledCardViewHolder)holder;
                BrideRaPayDeskCardListEntity.PayDeskCardInfo info = cardList.get(position);
                // As in the other branches that include the digital wallet, only an entry with
                // isDecpOpen "2" is formatted in a dimmed row.
                if("3".equals(info.getIsEwallet())){
                    if("2".equals(info.getIsDecpOpen())){
                        disabledCardViewHolder.messageView.setText("数字人民币钱包尚未注册");
                        disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_img_digi_wallet_icon));
                        disabledCardViewHolder.iconView.setAlpha(0.3F);
                    }
                }
            }
        }else if(eWalletEnabled && showDigitalWallet && !showBrideRa){//开通了零钱包 且 零钱包可交易业交易 且 数字人民币钱包未注册
            // Change-wallet and bank-card entries are labelled here; the digital wallet entry,
            // with isEwallet "3", is not.
            if(holder instanceof CardViewHolder){
                CardViewHolder cardViewHolder = (CardViewHolder)holder;
                BrideRaPayDeskCardListEntity.PayDeskCardInfo info = cardList.get(position);
                if(showBankIcon){
                    Bitmap bitmap = BitmapUtils.fromBase64(info.getBankIcon());
                    if (bitmap == null) {
                        cardViewHolder.iconView.setImageResource(R.mipmap.xaid_default_bank);
                    } else {
                        cardViewHolder.iconView.setImageBitmap(bitmap);
                    }
                }
                // Checked before the bank-card case; because both test isEwallet, an entry gets at
                // most one of the two labels.
                if("1".equals(info.getIsEwallet())){
                    double balance = Double.parseDouble(info.getBalance());
                    double amount = Double.parseDouble(payInfo.getAmount());
                    if(amount > balance){
                        cardViewHolder.messageView.setText("零钱包余额不足" + " ( ¥ " + info.getBalance() + " )");
                    }else{
                        cardViewHolder.messageView.setText("零钱包余额" + " ( ¥ " + info.getBalance() + " )");
                    }
                }else if("2".equals(info.getIsEwallet())){
                    if ("1".equals(info.getCardType())) {
                        cardViewHolder.messageView.setText(info.getBankName() + "储蓄卡 " + "(" + info.getBankCardTail() + " )");
                    } else if ("2".equals(info.getCardType())) {
                        cardViewHolder.messageView.setText(info.getBankName() + "信用卡 " + "(" + info.getBankCardTail() + " )");
                    }
                }

                cardViewHolder.idTypeView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
                cardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(cardViewHolder.itemView, position);
                        }
                    }
                });
            }else if(holder instanceof DisabledCardViewHolder){
                DisabledCardViewHolder disabledCardViewHolder = (DisabledCardViewHolder)holder;
                BrideRaPayDeskCardListEntity.PayDeskCardInfo info = cardList.get(position);
                // Same open-status handling as in the change-wallet-only branch, with no digital
                // wallet check afterwards.
                if("0".equals(info.getOpenStatus())){
                    disabledCardViewHolder.messageView.setText("零钱包尚未开通");
                    disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                    disabledCardViewHolder.iconView.setAlpha(0.3F);
                }else if("1".equals(info.getOpenStatus())){
                    double balance = Double.parseDouble(info.getBalance());
                    double amount = Double.parseDouble(payInfo.getAmount());
                    if(amount > balance){
                        disabledCardViewHolder.messageView.setText("零钱包余额不足" + " ( ¥ " + info.getBalance() + " )");
                    }else{
                        disabledCardViewHolder.messageView.setText("零钱包余额" + " ( ¥ " + info.getBalance() + " )");
                    }
                    disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                    disabledCardViewHolder.iconView.setAlpha(0.3F);
                }else if("2".equals(info.getOpenStatus())){
                    disabledCardViewHolder.messageView.setText("零钱包受理中");
                    disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                    disabledCardViewHolder.iconView.setAlpha(0.3F);
                }
            }
        }else if(eWalletEnabled && showBrideRa){//零钱包已开通且支持支付业务 且 数字人民币钱包已注册
            if(holder instanceof CardViewHolder){
                CardViewHolder cardViewHolder = (CardViewHolder)holder;
                BrideRaPayDeskCardListEntity.PayDeskCardInfo info = cardList.get(position);
                if(showBankIcon){
                    Bitmap bitmap = BitmapUtils.fromBase64(info.getBankIcon());
                    if (bitmap == null) {
                        cardViewHolder.iconView.setImageResource(R.mipmap.xaid_default_bank);
                    } else {
                        cardViewHolder.iconView.setImageBitmap(bitmap);
                    }
                }
                // Change-wallet entries get the balance compared with the amount, and digital
                // wallet entries get their label; bank-card entries, with isEwallet "2", get no
                // text in this branch.
                if("1".equals(info.getIsEwallet())){
                    double balance = Double.parseDouble(info.getBalance());
                    double amount = Double.parseDouble(payInfo.getAmount());
                    if(amount > balance){
                        cardViewHolder.messageView.setText("零钱包余额不足" + " ( ¥ " + info.getBalance() + " )");
                    }else{
                        cardViewHolder.messageView.setText("零钱包余额" + " ( ¥ " + info.getBalance() + " )");
                    }
                }else if("3".equals(info.getIsEwallet())){
                    cardViewHolder.messageView.setText("数字人民币");
                }

                cardViewHolder.idTypeView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
                cardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(cardViewHolder.itemView, position);
                        }
                    }
                });
            }else if(holder instanceof DisabledCardViewHolder){
                DisabledCardViewHolder disabledCardViewHolder = (DisabledCardViewHolder)holder;
                BrideRaPayDeskCardListEntity.PayDeskCardInfo info = cardList.get(position);
                // The open-status texts are set first; the digital wallet check below runs after
                // them and wins for an entry that matches both.
                if("0".equals(info.getOpenStatus())){
                    disabledCardViewHolder.messageView.setText("零钱包尚未开通");
                    disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                    disabledCardViewHolder.iconView.setAlpha(0.3F);
                }else if("1".equals(info.getOpenStatus())){
                    double balance = Double.parseDouble(info.getBalance());
                    double amount = Double.parseDouble(payInfo.getAmount());
                    if(amount > balance){
                        disabledCardViewHolder.messageView.setText("零钱包余额不足" + " ( ¥ " + info.getBalance() + " )");
                    }else{
                        disabledCardViewHolder.messageView.setText("零钱包余额" + " ( ¥ " + info.getBalance() + " )");
                    }
                    disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                    disabledCardViewHolder.iconView.setAlpha(0.3F);
                }else if("2".equals(info.getOpenStatus())){
                    disabledCardViewHolder.messageView.setText("零钱包受理中");
                    disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                    disabledCardViewHolder.iconView.setAlpha(0.3F);
                }

                // Overrides the text and icon above for an unregistered digital wallet entry, in
                // the same order as the control type "3" case of the first branch.
                if("3".equals(info.getIsEwallet())){
                    if("2".equals(info.getIsDecpOpen())){
                        disabledCardViewHolder.messageView.setText("数字人民币钱包尚未注册");
                        disabledCardViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_img_digi_wallet_icon));
                        disabledCardViewHolder.iconView.setAlpha(0.3F);
                    }
                }
            }
        }

    }

    /**
     * The viewType argument is ignored: the holder class depends only on showBankIcon, so the
     * adapter does not mix both kinds of row while that flag stays the same.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The layout is inflated with a null parent, so the root's layout parameters come from the
        // RecyclerView's layout manager rather than from the parent.
        if (showBankIcon) {
            holder = new CardViewHolder(LayoutInflater.from(context).inflate(R.layout.xaid_item_bank_card_layout, null, false));
        } else {
            holder = new DisabledCardViewHolder(LayoutInflater.from(context).inflate(R.layout.xaid_item_bank_card_gray_layout, null, false));
        }
        return holder;
    }

    /**
     * Holds the selectable row's bank icon, the message text and the right-hand selection marker
     * that onBindViewHolder toggles from selectedPosition.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder{

        public ImageView iconView;
        public TextView messageView;
        public ImageView idTypeView;
        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.xaid_iv_bank);
            messageView = itemView.findViewById(R.id.xaid_bank_card_msg_tv);
            idTypeView = itemView.findViewById(R.id.xaid_iv_id_type_right);
        }
    }

    /**
     * Holds only the icon and message text of a dimmed row; it has no selection marker, so these
     * rows never show the selected state.
     */
    public class DisabledCardViewHolder extends RecyclerView.ViewHolder{

        public ImageView iconView;
        public TextView messageView;
        public DisabledCardViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.xaid_iv_bank);
            messageView = itemView.findViewById(R.id.xaid_bank_card_msg_tv);
            RelativeLayout relativeLayout = itemView.findViewById(R.id.xaid_bank_card_rl);
        }
    }

    /**
     * Receives the row view and the position captured when that row was last bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    /**
     * Null until setOnItemClickListener is called; every click handler checks it before calling
     * it.
     */
    public OnItemClickListener onItemClickListener;
    /**
     * Can be called before or after binding, because the click handlers read this field when a
     * click happens, not when the row is bound.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Replaces every bound input except context and showBankIcon, so rows keep the holder class
     * they were created with.
     */
    public void updateData(List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> cardList, int selectedPosition,boolean eWalletEnabled,
                           boolean showDigitalWallet,boolean showBrideRa,BrideRaPayInfoEntity payInfo) {
        this.cardList = cardList;
        this.selectedPosition = selectedPosition;
        this.eWalletEnabled = eWalletEnabled;
        this.showDigitalWallet = showDigitalWallet;
        this.showBrideRa = showBrideRa;
        this.payInfo = payInfo;
        // Rebinds every visible row, which makes the new flags, control type and amount apply to
        // the whole list at once.
        notifyDataSetChanged();
    }

}
