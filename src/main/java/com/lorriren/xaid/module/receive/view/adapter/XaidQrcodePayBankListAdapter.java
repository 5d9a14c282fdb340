/*
 * Binds a list of pay-desk card entries to RecyclerView rows and turns each tap into a callback
 * that carries the row's position. The caller builds the adapter with the list, the three
 * availability flags and an optional payInfo. It may later call updateData to swap all of these at
 * once, which triggers a full rebind. onCreateViewHolder fixes the row kind from isBankCardMode,
 * and onBindViewHolder reads the shared fields on every call to pick a text rule, an icon and the
 * marker's visibility. Bank-card rows decode their icon from a base64 string through loadBankIcon,
 * while gray rows use bundled images dimmed to 30 percent opacity.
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
import com.lorriren.xaid.module.receive.bean.BrideRaPayDeskCardListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;

import java.util.List;

import ewallet.sdk.common.ui.image.BitmapUtils;

/**
 * Lists the pay-desk payment sources for the QR pay screen. The three flags
 * isBrideRaEnabled, hasBankCards and hasWallet together pick one rendering branch in
 * onBindViewHolder. Whether payInfo is null picks the aggregate half or the non-aggregate half.
 * Every row uses the same holder kind, which isBankCardMode chooses in onCreateViewHolder.
 */
public class XaidQrcodePayBankListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row source. Its size is the item count, and each bind reads the entry at the bound position.
     * A null list yields zero rows, so onBindViewHolder is not reached with a null list. The
     * adapter stores the reference as given, so after changing the list the caller must call
     * updateData or a notify method for rows to refresh.
     */
    public List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> cardList;

    /**
     * Set only by the constructor; updateData leaves it alone. onCreateViewHolder reads it each
     * time it makes a holder, so all rows share one kind. Inside bind it also gates decoding of
     * the base64 icon for bank-card rows.
     */
    public boolean isBankCardMode;    //模式 true：银行卡模式  false：数字卡模式
    /**
     * Together with the next two flags, this selects one of seven branches in onBindViewHolder.
     * updateData replaces all three together.
     */
    public boolean isBrideRaEnabled;     //是否开通数字人民币
    /**
     * Only branches where this flag is true ever write the 储蓄卡 or 信用卡 label with the card tail.
     */
    public boolean hasBankCards;      //数字人民币钱包是否有银行卡
    /**
     * Only branches where this flag is true write the 数字人民币钱包尚未注册 message on gray rows.
     */
    public boolean hasWallet;         //是否开通零钱包

    /**
     * Each row's click handler reads this field at the moment of the tap, not when the row is
     * bound. So a listener set after binding still receives taps, and while the field is null,
     * taps are ignored.
     */
    public OnItemClickListener onItemClickListener;
    /**
     * Used to inflate row layouts and to load the gray-row drawables, so it must stay usable for
     * as long as the adapter binds rows.
     */
    public Context context;
    /**
     * Null selects the non-aggregate half of onBindViewHolder. When set, only its getControType
     * value matters, and only in the branch where all three flags are true. Every other aggregate
     * branch renders exactly as its non-aggregate twin.
     */
    public BrideRaPayInfoEntity payInfo;

    /**
     * Stores the list, flags and payInfo without notifying observers. RecyclerView reads
     * getItemCount and binds rows once the adapter is attached.
     */
    public XaidQrcodePayBankListAdapter(Context context, List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> cardList, boolean isBankCardMode, int isEwallet, boolean isBrideRaEnabled, boolean hasBankCards, boolean hasWallet, BrideRaPayInfoEntity payInfo) {
        this.context = context;
        this.cardList = cardList;
        this.isBankCardMode = isBankCardMode;
        this.isBrideRaEnabled = isBrideRaEnabled;
        this.hasBankCards = hasBankCards;
        this.hasWallet = hasWallet;
        this.payInfo = payInfo;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing. An adapter built before data arrives
        // therefore shows no rows until updateData supplies a list.
        return cardList == null ? 0 : cardList.size();
    }

    /**
     * Each call first splits on payInfo, then tests the three flags in a fixed order and takes the
     * first branch that matches; inside that branch the holder's kind picks bank-card or gray
     * rendering. Example: flags true, true, false fail the all-true test on hasWallet, fail the
     * next four tests, and land in the isBrideRaEnabled && hasBankCards branch. With all three
     * flags false no branch matches, and this call leaves the row untouched.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Everything in this half differs from the non-aggregate half only in what the three-flag
        // branch writes. The other six branches here repeat their non-aggregate counterparts line
        // for line.
        if (payInfo != null) {//聚合模式
            // A null or unknown mode matches none of "1", "2" and "3". In that case the three-flag
            // branch writes no text and no gray icon for the row, though the marker visibility and
            // the click handler are still set.
            String mode = payInfo.getControType();
            // This check must stay ahead of the later "isBrideRaEnabled && hasBankCards"
            // branch. That branch tests only two flags and depends on this one having already
            // taken the case where hasWallet is also true.
            if (isBrideRaEnabled && hasBankCards && hasWallet) {//三个条件
                // Holders come only from onCreateViewHolder, so this check sees the kind that
                // isBankCardMode chose when the holder was made.
                if (holder instanceof BankCardViewHolder) {
                    final BankCardViewHolder bankCardViewHolder = (BankCardViewHolder) holder;
                    // position is below cardList.size() because getItemCount reports that size, so
                    // this lookup stays within the list.
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    // Gray holders skip this decode entirely. Only bank-card rows show an icon
                    // from the card's base64 data, and loadBankIcon shows the default bank image
                    // when decoding yields null.
                    if (isBankCardMode) {//银行卡   图片加载
                        //根据银行卡中图片的base64格式匹配出源图片
                        loadBankIcon(bankCardViewHolder.bankIcon, card.getBankIcon());
                    }

                    // Mode "1" writes text for isEwallet "1" (balance) and "2" (card label) but
                    // not "3". Mode "2" writes text only for "3". Mode "3" covers all three kinds
                    // and matches the non-aggregate all-flags branch.
                    if ("1".equals(mode)) {//零钱包
                        if ("1".equals(card.getIsEwallet())) {
                            // Balance format: bankName "W" and balance "10.00" give "W( ¥ 10.00
                            // )". Both values go through string concatenation, so a null value
                            // would appear as the word null.
                            bankCardViewHolder.bankMsg.setText(card.getBankName() + "( ¥ " + card.getBalance() + " )");
                        } else if ("2".equals(card.getIsEwallet())) {
                            // cardType "1" and "2" pick the 储蓄卡 and 信用卡 labels, and any other
                            // cardType leaves the text unset for this bind. Example: bankName "B",
                            // tail "1234" and cardType "1" give "B储蓄卡 (1234 )", with no space
                            // between name and label.
                            if ("1".equals(card.getCardType())) {
                                bankCardViewHolder.bankMsg.setText(card.getBankName() + "储蓄卡" + " (" + card.getBankCardTail() + " )");
                            } else if ("2".equals(card.getCardType())) {
                                // Same format as the 储蓄卡 case apart from the label. cardType "2"
                                // with bankName "B" and tail "5678" gives "B信用卡 (5678 )".
                                bankCardViewHolder.bankMsg.setText(card.getBankName() + "信用卡" + " (" + card.getBankCardTail() + " )");
                            }
                        }
                    } else if ("2".equals(mode)) {//数字人名币
                        // In mode "2", bank-card rows with isEwallet "1" or "2" get no text here,
                        // so only the isEwallet "3" row is labeled.
                        if ("3".equals(card.getIsEwallet())) {
                            bankCardViewHolder.bankMsg.setText("数字人民币");
                        }
                    } else if ("3".equals(mode)) {//聚合支付
                        // Mode "3" labels all three isEwallet kinds, using the same rules as the
                        // non-aggregate all-flags branch.
                        if ("1".equals(card.getIsEwallet())) {
                            bankCardViewHolder.bankMsg.setText(card.getBankName() + "( ¥ " + card.getBalance() + " )");
                        } else if ("2".equals(card.getIsEwallet())) {
                            if ("1".equals(card.getCardType())) {
                                bankCardViewHolder.bankMsg.setText(card.getBankName() + "储蓄卡" + " (" + card.getBankCardTail() + " )");
                            } else if ("2".equals(card.getCardType())) {
                                bankCardViewHolder.bankMsg.setText(card.getBankName() + "信用卡" + " (" + card.getBankCardTail() + " )");
                            }
                        } else if ("3".equals(card.getIsEwallet())) {
                            bankCardViewHolder.bankMsg.setText("数字人民币");
                        }
                    }

                    // isPay "1" shows the right-hand marker and "2" hides it. Any other value,
                    // including null, leaves visibility as the layout or an earlier bind set it.
                    if ("1".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.VISIBLE);
                    } else if ("2".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.GONE);
                    }
                    // Each bind attaches a new handler that replaces the previous one. It reports
                    // the position passed to this bind call and looks up onItemClickListener only
                    // when tapped.
                    bankCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(bankCardViewHolder.itemView, position);
                            }
                        }
                    });
                } else if (holder instanceof GrayCardViewHolder) {
                    // Gray rows do not call loadBankIcon. They take a bundled image and dim it
                    // instead.
                    final GrayCardViewHolder grayCardViewHolder = (GrayCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);

                    // In mode "1", all three openStatus values use the same canselect image at 0.3
                    // alpha and differ only in text. Status "1" shows the balance in the same "W(
                    // ¥ 10.00 )" format as bank-card rows.
                    if ("1".equals(mode)) {//零钱包
                        if ("0".equals(card.getOpenStatus())) {//未开通
                            grayCardViewHolder.bankMsg.setText("零钱包尚未开通");
                            grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                            // 0.3 is the only alpha value this adapter sets, so every gray row
                            // that gets an icon here is drawn at 30 percent opacity.
                            grayCardViewHolder.bankIcon.setAlpha(0.3f);
                        } else if ("1".equals(card.getOpenStatus())) {//已开通
                            grayCardViewHolder.bankMsg.setText(card.getBankName() + "( ¥ " + card.getBalance() + " )");
                            grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                            grayCardViewHolder.bankIcon.setAlpha(0.3f);
                        } else if ("2".equals(card.getOpenStatus())) {//受理中
                            grayCardViewHolder.bankMsg.setText("零钱包受理中");
                            grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                            grayCardViewHolder.bankIcon.setAlpha(0.3f);
                        }
                    } else if ("2".equals(mode)) {
                        // Both conditions must hold: isEwallet "3" and isDecpOpen "2". A digital
                        // entry with any other isDecpOpen value gets no text or icon in mode "2".
                        if ("3".equals(card.getIsEwallet()) && "2".equals(card.getIsDecpOpen())) {//未开通数字人名币
                            grayCardViewHolder.bankMsg.setText("数字人民币钱包尚未注册");
                            grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_img_digi_wallet_icon));
                            grayCardViewHolder.bankIcon.setAlpha(0.3f);
                        }
                    } else if ("3".equals(mode)) {
                        // Mode "3" applies both gray rules in sequence, the same way the
                        // non-aggregate all-flags branch does.
                        if ("0".equals(card.getOpenStatus())) {//零钱包未开通
                            grayCardViewHolder.bankMsg.setText("零钱包尚未开通");
                            grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                            grayCardViewHolder.bankIcon.setAlpha(0.3f);
                        } else if ("1".equals(card.getOpenStatus())) {//零钱包已开通
                            grayCardViewHolder.bankMsg.setText(card.getBankName() + "( ¥ " + card.getBalance() + " )");
                            grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                            grayCardViewHolder.bankIcon.setAlpha(0.3f);
                        } else if ("2".equals(card.getOpenStatus())) {//零钱包受理中
                            grayCardViewHolder.bankMsg.setText("零钱包受理中");
                            grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                            grayCardViewHolder.bankIcon.setAlpha(0.3f);
                        }
                        // This runs after the openStatus checks. For an entry that matches both,
                        // the digital-wallet text and image replace the wallet ones, so swapping
                        // the two blocks would change which text wins.
                        if ("3".equals(card.getIsEwallet()) && "2".equals(card.getIsDecpOpen())) {//数字人民币钱包未开通
                            grayCardViewHolder.bankMsg.setText("数字人民币钱包尚未注册");
                            grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_img_digi_wallet_icon));
                            grayCardViewHolder.bankIcon.setAlpha(0.3f);
                        }
                    }

                    // Gray rows still forward taps; the listener decides what a tap on a dimmed
                    // row means.
                    grayCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(grayCardViewHolder.itemView, position);
                            }
                        }
                    });
                }
            } else if (!isBrideRaEnabled && !hasBankCards && hasWallet) {//有零钱包无数字人民币无数字人民币钱包
                // With only hasWallet true, a bank-card row gets text only when isEwallet is "3".
                // Entries with isEwallet "1" or "2" keep just the icon and the marker.
                if (holder instanceof BankCardViewHolder) {
                    final BankCardViewHolder bankCardViewHolder = (BankCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if (isBankCardMode) {//银行卡   图片加载
                        //根据银行卡中图片的base64格式匹配出源图片
                        loadBankIcon(bankCardViewHolder.bankIcon, card.getBankIcon());
                    }
                    // Example: an entry with isEwallet "1" and isPay "1" shows the decoded icon
                    // and a visible marker, but this call writes no text.
                    if ("3".equals(card.getIsEwallet())) {
                        bankCardViewHolder.bankMsg.setText("数字人民币");
                    }

                    if ("1".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.VISIBLE);
                    } else if ("2".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.GONE);
                    }
                    bankCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(bankCardViewHolder.itemView, position);
                            }
                        }
                    });
                } else if (holder instanceof GrayCardViewHolder) {
                    final GrayCardViewHolder grayCardViewHolder = (GrayCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    // The only gray text in this branch is the unregistered digital-wallet
                    // message. openStatus is not read, so wallet status text does not appear here.
                    if ("3".equals(card.getIsEwallet()) && "2".equals(card.getIsDecpOpen())) {//未注册数字人名币
                        grayCardViewHolder.bankMsg.setText("数字人民币钱包尚未注册");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_img_digi_wallet_icon));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    }
                    grayCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(grayCardViewHolder.itemView, position);
                            }
                        }
                    });
                }
            } else if (!isBrideRaEnabled && hasBankCards && !hasWallet) {//有银行卡无零钱包无数字人民币无钱包
                // Bank-card rows here show only card labels, for isEwallet "2". Gray rows are left
                // alone: this branch sets no text, image or click handler for them.
                if (holder instanceof BankCardViewHolder) {
                    final BankCardViewHolder bankCardViewHolder = (BankCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if (isBankCardMode) {//银行卡   图片加载
                        //根据银行卡中图片的base64格式匹配出源图片
                        loadBankIcon(bankCardViewHolder.bankIcon, card.getBankIcon());
                    }
                    if ("2".equals(card.getIsEwallet())) {
                        if ("1".equals(card.getCardType())) {
                            bankCardViewHolder.bankMsg.setText(card.getBankName() + "储蓄卡" + " (" + card.getBankCardTail() + " )");
                        } else if ("2".equals(card.getCardType())) {
                            bankCardViewHolder.bankMsg.setText(card.getBankName() + "信用卡" + " (" + card.getBankCardTail() + " )");
                        }
                    }

                    if ("1".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.VISIBLE);
                    } else if ("2".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.GONE);
                    }
                    bankCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(bankCardViewHolder.itemView, position);
                            }
                        }
                    });
                } else if (holder instanceof GrayCardViewHolder) {
                    //此模式下灰色卡片不做处理
                }
            } else if (isBrideRaEnabled && !hasBankCards && !hasWallet) {//有数字人民币无银行卡无钱包
                // With only isBrideRaEnabled true, bank-card rows label only the isEwallet "1"
                // entry with its balance, and gray rows show the wallet's openStatus text.
                if (holder instanceof BankCardViewHolder) {
                    final BankCardViewHolder bankCardViewHolder = (BankCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if (isBankCardMode) {//银行卡   图片加载
                        //根据银行卡中图片的base64格式匹配出源图片
                        loadBankIcon(bankCardViewHolder.bankIcon, card.getBankIcon());
                    }
                    // Only isEwallet "1" gets the "W( ¥ 10.00 )" text here; card entries and
                    // digital entries get none.
                    if ("1".equals(card.getIsEwallet())) {
                        bankCardViewHolder.bankMsg.setText(card.getBankName() + "( ¥ " + card.getBalance() + " )");
                    }

                    if ("1".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.VISIBLE);
                    } else if ("2".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.GONE);
                    }
                    bankCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(bankCardViewHolder.itemView, position);
                            }
                        }
                    });
                } else if (holder instanceof GrayCardViewHolder) {
                    // This branch checks only openStatus, so it does not write the digital-wallet
                    // message even for isEwallet "3" entries.
                    final GrayCardViewHolder grayCardViewHolder = (GrayCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    // openStatus is compared as a string. "0", "1" and "2" select the three wallet
                    // texts, and any other value leaves the row without text or image from this
                    // call.
                    if ("0".equals(card.getOpenStatus())) {//未开通
                        grayCardViewHolder.bankMsg.setText("零钱包尚未开通");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    } else if ("1".equals(card.getOpenStatus())) {//已开通
                        grayCardViewHolder.bankMsg.setText(card.getBankName() + "( ¥ " + card.getBalance() + " )");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    } else if ("2".equals(card.getOpenStatus())) {//受理中
                        grayCardViewHolder.bankMsg.setText("零钱包受理中");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    }
                    grayCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(grayCardViewHolder.itemView, position);
                            }
                        }
                    });
                }
            } else if (!isBrideRaEnabled && hasBankCards && hasWallet) {//有银行卡无数字人民币有零钱包
                // Bank cards and wallet without isBrideRaEnabled: card labels for isEwallet "2"
                // and the 数字人民币 text for "3". The balance entry, isEwallet "1", gets no text.
                if (holder instanceof BankCardViewHolder) {
                    final BankCardViewHolder bankCardViewHolder = (BankCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if (isBankCardMode) {//银行卡   图片加载
                        //根据银行卡中图片的base64格式匹配出源图片
                        loadBankIcon(bankCardViewHolder.bankIcon, card.getBankIcon());
                    }
                    // cardType is read only when isEwallet is "2", so a card type on any other
                    // entry kind has no effect.
                    if ("2".equals(card.getIsEwallet())) {
                        if ("1".equals(card.getCardType())) {
                            bankCardViewHolder.bankMsg.setText(card.getBankName() + "储蓄卡" + " (" + card.getBankCardTail() + " )");
                        } else if ("2".equals(card.getCardType())) {
                            bankCardViewHolder.bankMsg.setText(card.getBankName() + "信用卡" + " (" + card.getBankCardTail() + " )");
                        }
                    } else if ("3".equals(card.getIsEwallet())) {
                        // This fixed text ignores the entry's bank name and balance.
                        bankCardViewHolder.bankMsg.setText("数字人民币");
                    }

                    if ("1".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.VISIBLE);
                    } else if ("2".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.GONE);
                    }
                    bankCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(bankCardViewHolder.itemView, position);
                            }
                        }
                    });
                } else if (holder instanceof GrayCardViewHolder) {
                    // Gray rows in this branch show only the digital-wallet message; openStatus is
                    // not consulted.
                    final GrayCardViewHolder grayCardViewHolder = (GrayCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if ("3".equals(card.getIsEwallet()) && "2".equals(card.getIsDecpOpen())) {//未开通数字人名币
                        grayCardViewHolder.bankMsg.setText("数字人民币钱包尚未注册");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_img_digi_wallet_icon));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    }
                    grayCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(grayCardViewHolder.itemView, position);
                            }
                        }
                    });
                }
            } else if (isBrideRaEnabled && hasBankCards) {//有数字人民币有银行卡无钱包
                // Bank-card rows here label balance entries and card entries, while isEwallet "3"
                // entries get no text, unlike the all-flags branch.
                if (holder instanceof BankCardViewHolder) {
                    final BankCardViewHolder bankCardViewHolder = (BankCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if (isBankCardMode) {//银行卡   图片加载
                        //根据银行卡中图片的base64格式匹配出源图片
                        loadBankIcon(bankCardViewHolder.bankIcon, card.getBankIcon());
                    }

                    // Example: an entry with isEwallet "2", cardType "2", bankName "B" and tail
                    // "5678" shows "B信用卡 (5678 )".
                    if ("1".equals(card.getIsEwallet())) {
                        bankCardViewHolder.bankMsg.setText(card.getBankName() + "( ¥ " + card.getBalance() + " )");
                    } else if ("2".equals(card.getIsEwallet())) {
                        if ("1".equals(card.getCardType())) {
                            bankCardViewHolder.bankMsg.setText(card.getBankName() + "储蓄卡" + " (" + card.getBankCardTail() + " )");
                        } else if ("2".equals(card.getCardType())) {
                            bankCardViewHolder.bankMsg.setText(card.getBankName() + "信用卡" + " (" + card.getBankCardTail() + " )");
                        }
                    }

                    if ("1".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.VISIBLE);
                    } else if ("2".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.GONE);
                    }
                    bankCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(bankCardViewHolder.itemView, position);
                            }
                        }
                    });
                } else if (holder instanceof GrayCardViewHolder) {
                    // Gray rows here show wallet openStatus text only. The digital-wallet message
                    // is not written even though isBrideRaEnabled is true.
                    final GrayCardViewHolder grayCardViewHolder = (GrayCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if ("0".equals(card.getOpenStatus())) {//未开通
                        grayCardViewHolder.bankMsg.setText("零钱包尚未开通");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    } else if ("1".equals(card.getOpenStatus())) {//已开通
                        grayCardViewHolder.bankMsg.setText(card.getBankName() + "( ¥ " + card.getBalance() + " )");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    } else if ("2".equals(card.getOpenStatus())) {//受理中
                        grayCardViewHolder.bankMsg.setText("零钱包受理中");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    }
                    grayCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(grayCardViewHolder.itemView, position);
                            }
                        }
                    });
                }
            } else if (isBrideRaEnabled && !hasBankCards && hasWallet) {//有数字人民币无银行卡有零钱包
                // Digital plus wallet without bank cards: bank-card rows show the balance for
                // isEwallet "1" and the fixed 数字人民币 text for "3".
                if (holder instanceof BankCardViewHolder) {
                    final BankCardViewHolder bankCardViewHolder = (BankCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if (isBankCardMode) {//银行卡   图片加载
                        //根据银行卡中图片的base64格式匹配出源图片
                        loadBankIcon(bankCardViewHolder.bankIcon, card.getBankIcon());
                    }

                    // isEwallet "2" entries get no text in this branch, since no card label is
                    // written.
                    if ("1".equals(card.getIsEwallet())) {
                        bankCardViewHolder.bankMsg.setText(card.getBankName() + "( ¥ " + card.getBalance() + " )");
                    } else if ("3".equals(card.getIsEwallet())) {
                        bankCardViewHolder.bankMsg.setText("数字人民币");
                    }

                    if ("1".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.VISIBLE);
                    } else if ("2".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.GONE);
                    }
                    bankCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(bankCardViewHolder.itemView, position);
                            }
                        }
                    });
                } else if (holder instanceof GrayCardViewHolder) {
                    // Gray rendering here applies the openStatus rules first and the
                    // digital-wallet check second.
                    final GrayCardViewHolder grayCardViewHolder = (GrayCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if ("0".equals(card.getOpenStatus())) {//未开通
                        grayCardViewHolder.bankMsg.setText("零钱包尚未开通");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    } else if ("1".equals(card.getOpenStatus())) {//已开通
                        grayCardViewHolder.bankMsg.setText(card.getBankName() + "( ¥ " + card.getBalance() + " )");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    } else if ("2".equals(card.getOpenStatus())) {//受理中
                        grayCardViewHolder.bankMsg.setText("零钱包受理中");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    }

                    // Runs after the openStatus block and overwrites its text and image when both
                    // match. An entry with openStatus "1", isEwallet "3" and isDecpOpen "2" ends
                    // up with the unregistered message and the digital-wallet image.
                    if ("3".equals(card.getIsEwallet()) && "2".equals(card.getIsDecpOpen())) {//未开通数字人名币
                        grayCardViewHolder.bankMsg.setText("数字人民币钱包尚未注册");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_img_digi_wallet_icon));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    }

                    grayCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(grayCardViewHolder.itemView, position);
                            }
                        }
                    });
                }
            }
        } else {//非聚合模式
            // Non-aggregate rendering with all three flags true: bank-card rows label every
            // isEwallet kind, the same result as aggregate mode "3".
            if (isBrideRaEnabled && hasBankCards && hasWallet) {//三个条件
                if (holder instanceof BankCardViewHolder) {
                    final BankCardViewHolder bankCardViewHolder = (BankCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if (isBankCardMode) {//银行卡   图片加载
                        //根据银行卡中图片的base64格式匹配出源图片
                        loadBankIcon(bankCardViewHolder.bankIcon, card.getBankIcon());
                    }

                    // isEwallet "1", "2" and "3" are tested in this order and exclude each other,
                    // so at most one text is written per bind.
                    if ("1".equals(card.getIsEwallet())) {
                        bankCardViewHolder.bankMsg.setText(card.getBankName() + "( ¥ " + card.getBalance() + " )");
                    } else if ("2".equals(card.getIsEwallet())) {
                        if ("1".equals(card.getCardType())) {
                            bankCardViewHolder.bankMsg.setText(card.getBankName() + "储蓄卡" + " (" + card.getBankCardTail() + " )");
                        } else if ("2".equals(card.getCardType())) {
                            bankCardViewHolder.bankMsg.setText(card.getBankName() + "信用卡" + " (" + card.getBankCardTail() + " )");
                        }
                    } else if ("3".equals(card.getIsEwallet())) {
                        bankCardViewHolder.bankMsg.setText("数字人民币");
                    }

                    if ("1".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.VISIBLE);
                    } else if ("2".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.GONE);
                    }
                    bankCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(bankCardViewHolder.itemView, position);
                            }
                        }
                    });
                } else if (holder instanceof GrayCardViewHolder) {
                    // Gray rows combine both rules, with openStatus first and the digital-wallet
                    // check last.
                    final GrayCardViewHolder grayCardViewHolder = (GrayCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    // Statuses "0" and "2" use fixed messages, and "1" shows bank name and
                    // balance. All three use the canselect image at 0.3 alpha.
                    if ("0".equals(card.getOpenStatus())) {//未开通
                        grayCardViewHolder.bankMsg.setText("零钱包尚未开通");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    } else if ("1".equals(card.getOpenStatus())) {//已开通
                        grayCardViewHolder.bankMsg.setText(card.getBankName() + "( ¥ " + card.getBalance() + " )");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    } else if ("2".equals(card.getOpenStatus())) {//受理中
                        grayCardViewHolder.bankMsg.setText("零钱包受理中");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    }

                    // As in the aggregate twin, this later check wins over the openStatus text for
                    // an entry that matches both.
                    if ("3".equals(card.getIsEwallet()) && "2".equals(card.getIsDecpOpen())) {//未开通数字人名币
                        grayCardViewHolder.bankMsg.setText("数字人民币钱包尚未注册");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_img_digi_wallet_icon));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    }

                    grayCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(grayCardViewHolder.itemView, position);
                            }
                        }
                    });
                }
            } else if (!isBrideRaEnabled && !hasBankCards && hasWallet) {//有零钱包无数字人民币无数字人民币钱包
                // Only hasWallet true: the same rules as the aggregate twin, with bank-card text
                // only for isEwallet "3".
                if (holder instanceof BankCardViewHolder) {
                    final BankCardViewHolder bankCardViewHolder = (BankCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if (isBankCardMode) {//银行卡   图片加载
                        //根据银行卡中图片的base64格式匹配出源图片
                        loadBankIcon(bankCardViewHolder.bankIcon, card.getBankIcon());
                    }
                    // Entries of other kinds show the icon and the marker without text.
                    if ("3".equals(card.getIsEwallet())) {
                        bankCardViewHolder.bankMsg.setText("数字人民币");
                    }

                    if ("1".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.VISIBLE);
                    } else if ("2".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.GONE);
                    }
                    bankCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(bankCardViewHolder.itemView, position);
                            }
                        }
                    });
                } else if (holder instanceof GrayCardViewHolder) {
                    final GrayCardViewHolder grayCardViewHolder = (GrayCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    // The unregistered message uses the digital-wallet image rather than the
                    // canselect image used for wallet states.
                    if ("3".equals(card.getIsEwallet()) && "2".equals(card.getIsDecpOpen())) {//未注册数字人名币
                        grayCardViewHolder.bankMsg.setText("数字人民币钱包尚未注册");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_img_digi_wallet_icon));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    }
                    grayCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(grayCardViewHolder.itemView, position);
                            }
                        }
                    });
                }
            } else if (!isBrideRaEnabled && hasBankCards && !hasWallet) {//有银行卡无零钱包无数字人民币无钱包
                // Bank-card rows get only card labels, and gray rows receive nothing in this
                // branch, matching the aggregate twin.
                if (holder instanceof BankCardViewHolder) {
                    final BankCardViewHolder bankCardViewHolder = (BankCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if (isBankCardMode) {//银行卡   图片加载
                        //根据银行卡中图片的base64格式匹配出源图片
                        loadBankIcon(bankCardViewHolder.bankIcon, card.getBankIcon());
                    }
                    // Example: isEwallet "2", cardType "1", bankName "B" and tail "1234" give
                    // "B储蓄卡 (1234 )". isEwallet "1" gives no text.
                    if ("2".equals(card.getIsEwallet())) {
                        if ("1".equals(card.getCardType())) {
                            bankCardViewHolder.bankMsg.setText(card.getBankName() + "储蓄卡" + " (" + card.getBankCardTail() + " )");
                        } else if ("2".equals(card.getCardType())) {
                            bankCardViewHolder.bankMsg.setText(card.getBankName() + "信用卡" + " (" + card.getBankCardTail() + " )");
                        }
                    }

                    if ("1".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.VISIBLE);
                    } else if ("2".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.GONE);
                    }
                    bankCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(bankCardViewHolder.itemView, position);
                            }
                        }
                    });
                } else if (holder instanceof GrayCardViewHolder) {
                    //此模式下灰色卡片不做处理
                }
            } else if (isBrideRaEnabled && !hasBankCards && !hasWallet) {//有数字人民币无银行卡无钱包
                // Only isBrideRaEnabled true: balance text for isEwallet "1" on bank-card rows,
                // and wallet status text on gray rows.
                if (holder instanceof BankCardViewHolder) {
                    final BankCardViewHolder bankCardViewHolder = (BankCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if (isBankCardMode) {//银行卡   图片加载
                        //根据银行卡中图片的base64格式匹配出源图片
                        loadBankIcon(bankCardViewHolder.bankIcon, card.getBankIcon());
                    }
                    // This branch does not write the 数字人民币 text, so an isEwallet "3" entry shows
                    // no text.
                    if ("1".equals(card.getIsEwallet())) {
                        bankCardViewHolder.bankMsg.setText(card.getBankName() + "( ¥ " + card.getBalance() + " )");
                    }

                    if ("1".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.VISIBLE);
                    } else if ("2".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.GONE);
                    }
                    bankCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(bankCardViewHolder.itemView, position);
                            }
                        }
                    });
                } else if (holder instanceof GrayCardViewHolder) {
                    // Wallet status only; no digital-wallet check follows in this branch.
                    final GrayCardViewHolder grayCardViewHolder = (GrayCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    // Example: openStatus "2" gives the in-progress message with the dimmed
                    // canselect image. A null openStatus matches none of the three tests and sets
                    // nothing.
                    if ("0".equals(card.getOpenStatus())) {//未开通
                        grayCardViewHolder.bankMsg.setText("零钱包尚未开通");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    } else if ("1".equals(card.getOpenStatus())) {//已开通
                        grayCardViewHolder.bankMsg.setText(card.getBankName() + "( ¥ " + card.getBalance() + " )");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    } else if ("2".equals(card.getOpenStatus())) {//受理中
                        grayCardViewHolder.bankMsg.setText("零钱包受理中");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    }
                    grayCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(grayCardViewHolder.itemView, position);
                            }
                        }
                    });
                }
            } else if (!isBrideRaEnabled && hasBankCards && hasWallet) {//有银行卡无数字人民币有零钱包
                // Bank cards and wallet without isBrideRaEnabled: card labels and the 数字人民币 text,
                // as in the aggregate twin.
                if (holder instanceof BankCardViewHolder) {
                    final BankCardViewHolder bankCardViewHolder = (BankCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if (isBankCardMode) {//银行卡   图片加载
                        //根据银行卡中图片的base64格式匹配出源图片
                        loadBankIcon(bankCardViewHolder.bankIcon, card.getBankIcon());
                    }
                    // A balance entry with isEwallet "1" gets no text in this branch.
                    if ("2".equals(card.getIsEwallet())) {
                        if ("1".equals(card.getCardType())) {
                            bankCardViewHolder.bankMsg.setText(card.getBankName() + "储蓄卡" + " (" + card.getBankCardTail() + " )");
                        } else if ("2".equals(card.getCardType())) {
                            bankCardViewHolder.bankMsg.setText(card.getBankName() + "信用卡" + " (" + card.getBankCardTail() + " )");
                        }
                    } else if ("3".equals(card.getIsEwallet())) {
                        bankCardViewHolder.bankMsg.setText("数字人民币");
                    }

                    if ("1".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.VISIBLE);
                    } else if ("2".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.GONE);
                    }
                    bankCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(bankCardViewHolder.itemView, position);
                            }
                        }
                    });
                } else if (holder instanceof GrayCardViewHolder) {
                    // Gray rows here carry only the digital-wallet message; wallet openStatus is
                    // ignored.
                    final GrayCardViewHolder grayCardViewHolder = (GrayCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if ("3".equals(card.getIsEwallet()) && "2".equals(card.getIsDecpOpen())) {//未开通数字人名币
                        grayCardViewHolder.bankMsg.setText("数字人民币钱包尚未注册");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_img_digi_wallet_icon));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    }
                    grayCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(grayCardViewHolder.itemView, position);
                            }
                        }
                    });
                }
            } else if (isBrideRaEnabled && hasBankCards) {//有数字人民币有银行卡无钱包
                // The earlier tests leave only true, true, false for this test to match, so
                // hasWallet is false whenever this runs. Bank-card rows label balance and card
                // entries only.
                if (holder instanceof BankCardViewHolder) {
                    final BankCardViewHolder bankCardViewHolder = (BankCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if (isBankCardMode) {//银行卡   图片加载
                        //根据银行卡中图片的base64格式匹配出源图片
                        loadBankIcon(bankCardViewHolder.bankIcon, card.getBankIcon());
                    }

                    // Example: isEwallet "1", bankName "W" and balance "0.50" give "W( ¥ 0.50 )".
                    if ("1".equals(card.getIsEwallet())) {
                        bankCardViewHolder.bankMsg.setText(card.getBankName() + "( ¥ " + card.getBalance() + " )");
                    } else if ("2".equals(card.getIsEwallet())) {
                        if ("1".equals(card.getCardType())) {
                            bankCardViewHolder.bankMsg.setText(card.getBankName() + "储蓄卡" + " (" + card.getBankCardTail() + " )");
                        } else if ("2".equals(card.getCardType())) {
                            bankCardViewHolder.bankMsg.setText(card.getBankName() + "信用卡" + " (" + card.getBankCardTail() + " )");
                        }
                    }

                    if ("1".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.VISIBLE);
                    } else if ("2".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.GONE);
                    }
                    bankCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(bankCardViewHolder.itemView, position);
                            }
                        }
                    });
                } else if (holder instanceof GrayCardViewHolder) {
                    // Gray rows show wallet status text only, with the same rules as the
                    // isBrideRaEnabled-only branch.
                    final GrayCardViewHolder grayCardViewHolder = (GrayCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if ("0".equals(card.getOpenStatus())) {//未开通
                        grayCardViewHolder.bankMsg.setText("零钱包尚未开通");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    } else if ("1".equals(card.getOpenStatus())) {//已开通
                        grayCardViewHolder.bankMsg.setText(card.getBankName() + "( ¥ " + card.getBalance() + " )");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    } else if ("2".equals(card.getOpenStatus())) {//受理中
                        grayCardViewHolder.bankMsg.setText("零钱包受理中");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    }
                    grayCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(grayCardViewHolder.itemView, position);
                            }
                        }
                    });
                }
            } else if (isBrideRaEnabled && !hasBankCards && hasWallet) {//有数字人民币无银行卡有零钱包
                // Digital plus wallet without bank cards: bank-card rows show the balance or the
                // 数字人民币 text, and gray rows apply openStatus and then the digital-wallet check.
                if (holder instanceof BankCardViewHolder) {
                    final BankCardViewHolder bankCardViewHolder = (BankCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if (isBankCardMode) {//银行卡   图片加载
                        //根据银行卡中图片的base64格式匹配出源图片
                        loadBankIcon(bankCardViewHolder.bankIcon, card.getBankIcon());
                    }

                    // No card label is written, so isEwallet "2" entries show no text here.
                    if ("1".equals(card.getIsEwallet())) {
                        bankCardViewHolder.bankMsg.setText(card.getBankName() + "( ¥ " + card.getBalance() + " )");
                    } else if ("3".equals(card.getIsEwallet())) {
                        bankCardViewHolder.bankMsg.setText("数字人民币");
                    }

                    if ("1".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.VISIBLE);
                    } else if ("2".equals(card.getIsPay())) {
                        bankCardViewHolder.idTypeIcon.setVisibility(View.GONE);
                    }
                    bankCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(bankCardViewHolder.itemView, position);
                            }
                        }
                    });
                } else if (holder instanceof GrayCardViewHolder) {
                    // Gray rendering uses both rules, in the same order as the all-flags branch.
                    final GrayCardViewHolder grayCardViewHolder = (GrayCardViewHolder) holder;
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo card = cardList.get(position);
                    if ("0".equals(card.getOpenStatus())) {//未开通
                        grayCardViewHolder.bankMsg.setText("零钱包尚未开通");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    } else if ("1".equals(card.getOpenStatus())) {//已开通
                        grayCardViewHolder.bankMsg.setText(card.getBankName() + "( ¥ " + card.getBalance() + " )");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    } else if ("2".equals(card.getOpenStatus())) {//受理中
                        grayCardViewHolder.bankMsg.setText("零钱包受理中");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    }

                    // Overrides the openStatus result when both match, as in the other branches
                    // that place this check after it.
                    if ("3".equals(card.getIsEwallet()) && "2".equals(card.getIsDecpOpen())) {//未开通数字人名币
                        grayCardViewHolder.bankMsg.setText("数字人民币钱包尚未注册");
                        grayCardViewHolder.bankIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.xaid_img_digi_wallet_icon));
                        grayCardViewHolder.bankIcon.setAlpha(0.3f);
                    }

                    // Each gray row also forwards taps, whatever text it shows.
                    grayCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(grayCardViewHolder.itemView, position);
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * viewType is not read and getItemViewType is not overridden, so all rows share one holder
     * kind. That kind is decided by isBankCardMode at the moment each holder is created.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isBankCardMode) {
            // The bank-card layout must contain the icon, text and marker views that
            // BankCardViewHolder looks up.
            return new BankCardViewHolder(LayoutInflater.from(context).inflate(R.layout.xaid_item_bank_card_layout, null, false));
        } else {
            // The gray layout needs only the icon and text views, because GrayCardViewHolder does
            // not look up the marker.
            return new GrayCardViewHolder(LayoutInflater.from(context).inflate(R.layout.xaid_item_bank_card_gray_layout, null, false));
        }


    }

    /**
     * Callback for row taps. It receives the tapped row's root view and the position passed to the
     * bind that attached the handler.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * May be called before or after rows are bound, because handlers read this field at tap time.
     * Passing null silences taps.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     *
     *  @param cardList 支付方式卡列表
     *  @param isBrideRaEnabled     是否开通数字人民币
     *  @param hasBankCards      数字人民币钱包是否有银行卡
     *  @param hasWallet         是否开通零钱包
     *  @param payInfo     聚合模式
     */
    public void updateData(List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> cardList, int isEwallet, boolean isBrideRaEnabled, boolean hasBankCards, boolean hasWallet, BrideRaPayInfoEntity payInfo) {
        // isBankCardMode is not part of this update, so existing holders keep their kind.
        // notifyDataSetChanged makes RecyclerView rebind every visible row with the new flags; as
        // with any adapter notification, call this on the main thread.
        this.cardList = cardList;
        this.isBrideRaEnabled = isBrideRaEnabled;
        this.hasBankCards = hasBankCards;
        this.hasWallet = hasWallet;
        this.payInfo = payInfo;
        notifyDataSetChanged();
    }

    /**
     * Decodes the base64 string with BitmapUtils.fromBase64 and shows the bitmap when one comes
     * back; a null result falls back to the bundled default bank image. Nothing is cached here, so
     * every bind of a bank-card row decodes again.
     */
    public final void loadBankIcon(ImageView iv, String base64) {
        Bitmap bitmap = BitmapUtils.fromBase64(base64);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            iv.setImageResource(R.mipmap.xaid_default_bank);
        }
    }

    /**
     * Its views are looked up once when the holder is created and reused across binds. As a
     * non-static inner class, it holds a reference to the adapter.
     */
    public class BankCardViewHolder extends RecyclerView.ViewHolder {
        public ImageView bankIcon;
        public TextView bankMsg;
        public ImageView idTypeIcon;

        public BankCardViewHolder(View itemView) {
            super(itemView);
            // If the layout lacks one of these IDs, the field stays null and the first bind that
            // uses it throws.
            bankIcon = itemView.findViewById(R.id.xaid_iv_bank);
            bankMsg = itemView.findViewById(R.id.xaid_bank_card_msg_tv);
            // This is the marker whose visibility onBindViewHolder sets from isPay.
            idTypeIcon = itemView.findViewById(R.id.xaid_iv_id_type_right);
        }
    }

    /**
     * Has no marker view, so isPay is never applied to gray rows.
     */
    public class GrayCardViewHolder extends RecyclerView.ViewHolder {
        public ImageView bankIcon;
        public TextView bankMsg;

        public GrayCardViewHolder(View itemView) {
            super(itemView);
            // Uses the same IDs as the bank-card holder, so both layouts share these view IDs and
            // differ only in the marker.
            bankIcon = itemView.findViewById(R.id.xaid_iv_bank);
            bankMsg = itemView.findViewById(R.id.xaid_bank_card_msg_tv);
        }
    }

}
