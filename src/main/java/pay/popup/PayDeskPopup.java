/*
 * Shows the payment-desk popup with the amount, the merchant name, a payment-method row and a
 * commit button. createContentView inflates the layout and looks up the views. The constructor,
 * updateCard and setAmount store the amount, the selected card and payInfo, and refreshView turns
 * them into the method label and attaches the click handlers again. The label text also decides
 * what commit does: the placeholder "请选择" sends the user to card selection through the Listener,
 * and any other text asks for payment with the stored amount and card.
 */
package pay.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaPayDeskCardListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;

import base.popup.DismissablePopupWindow;

public class PayDeskPopup extends DismissablePopupWindow implements PopupWindow.OnDismissListener {

    public ImageView closeButton;
    public TextView commitButton;
    public TextView amountView;
    public String amountText;
    public LinearLayout bankCardLayout;
    public TextView bankCardMsgView;
    /**
     * Set only by the constructor and passed back in every onCardSelect call.
     */
    public int cardIndex;
    public TextView collectionOrgView;
    public BrideRaPayDeskCardListEntity.PayDeskCardInfo selectedCard;
    public BrideRaPayInfoEntity payInfo;

    public Listener listener;

    public interface Listener {
        public void onCardSelect(View v, int selectedPosition);

        public void onPay(View v, String amount, BrideRaPayDeskCardListEntity.PayDeskCardInfo selectedCard);

        public void close();
    }

    public void setOnClickListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * amountView is assigned only in createContentView, so that method must have run before this
     * body; refreshView then fills the label and click handlers.
     */
    public PayDeskPopup(Context context, String amount, BrideRaPayDeskCardListEntity.PayDeskCardInfo selectedCard, int selectedCardIndex, boolean ewalletEnabled, boolean bankCardEnabled, boolean digitalEnabled, BrideRaPayInfoEntity payInfo) {
        super(context);
        this.amountText = amount;
        this.selectedCard = selectedCard;
        this.cardIndex = selectedCardIndex;
        this.payInfo = payInfo;
        amountView.setText(amount);
        refreshView();
    }

    @Override
    public View createContentView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.xaid_popwindow_pay_desk_layout, null, false);
        closeButton = rootView.findViewById(R.id.xaid_iv_popwindow_close);
        amountView = rootView.findViewById(R.id.xaid_tv_pay_amount);
        bankCardLayout = rootView.findViewById(R.id.xaid_pay_bank_card_rl);
        bankCardMsgView = rootView.findViewById(R.id.xaid_pay_bank_card_msg_tv);
        commitButton = rootView.findViewById(R.id.xaid_tv_pay_commit);

        ImageView payTypeRightView = rootView.findViewById(R.id.xaid_iv_pay_type_right);
        collectionOrgView = rootView.findViewById(R.id.xaid_tv_pay_collection_org);

        return rootView;
    }

    /**
     * Declared final, so the call from the constructor cannot reach a subclass override. payInfo
     * must be non-null.
     */
    public final void refreshView() {
        collectionOrgView.setText(payInfo.getMerName());

        String decpMerId = payInfo.getDecpMerId();
        String merId = payInfo.getMerId();
        // When only merId is set, a wallet card ("1") shows its balance, e.g. balance "10.00"
        // gives "零钱包余额 ( ¥10.00 )". A bank card ("2") shows its bank name, kind and tail, e.g.
        // name "B", cardType "1", tail "1234" gives "B储蓄卡 (1234 )". A non-null card whose
        // isEwallet or cardType matches no branch leaves the previous label text in place.
        if (TextUtils.isEmpty(decpMerId) && !TextUtils.isEmpty(merId)) {
            //只有merId：零钱包或银行卡
            if (selectedCard != null) {
                if ("1".equals(selectedCard.getIsEwallet())) {
                    String balance = selectedCard.getBalance();
                    bankCardMsgView.setText("零钱包余额 ( ¥" + balance + " )");
                } else if ("2".equals(selectedCard.getIsEwallet())) {
                    if ("1".equals(selectedCard.getCardType())) {
                        bankCardMsgView.setText(selectedCard.getBankName() + "储蓄卡 (" + selectedCard.getBankCardTail() + " )");
                    } else if ("2".equals(selectedCard.getCardType())) {
                        bankCardMsgView.setText(selectedCard.getBankName() + "信用卡 (" + selectedCard.getBankCardTail() + " )");
                    }
                }
            } else {
                bankCardMsgView.setText("请选择");
            }
        } else if (TextUtils.isEmpty(merId) && !TextUtils.isEmpty(decpMerId)) {
            //只有decpMerId：数字人民币
            if (selectedCard != null) {
                // With only decpMerId set, a label is written only for isEwallet "3"; any other
                // card keeps the previous text.
                if ("3".equals(selectedCard.getIsEwallet())) {
                    bankCardMsgView.setText("数字人民币");
                }
            } else {
                bankCardMsgView.setText("请选择");
            }
        } else {
            // Both ids set or both empty: each of the three card kinds gets its label.
            if (selectedCard != null) {
                if ("1".equals(selectedCard.getIsEwallet())) {
                    String balance = selectedCard.getBalance();
                    bankCardMsgView.setText("零钱包余额 ( ¥" + balance + " )");
                } else if ("2".equals(selectedCard.getIsEwallet())) {
                    if ("1".equals(selectedCard.getCardType())) {
                        bankCardMsgView.setText(selectedCard.getBankName() + "储蓄卡 (" + selectedCard.getBankCardTail() + " )");
                    } else if ("2".equals(selectedCard.getCardType())) {
                        bankCardMsgView.setText(selectedCard.getBankName() + "信用卡 (" + selectedCard.getBankCardTail() + " )");
                    }
                } else if ("3".equals(selectedCard.getIsEwallet())) {
                    bankCardMsgView.setText("数字人民币");
                }
            } else {
                bankCardMsgView.setText("请选择");
            }
        }
        // Each refresh sets these listeners again, replacing the earlier ones; cardIndex is read
        // when the click happens.
        bankCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCardSelect(bankCardLayout, cardIndex);
                }
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The label text serves as the selection state: while it shows the
                    // placeholder, commit opens card selection instead of paying.
                    if ("请选择".equals(bankCardMsgView.getText().toString())) {
                        listener.onCardSelect(bankCardLayout, cardIndex);
                    } else {
                        listener.onPay(view, amountText, selectedCard);
                    }
                }
            }
        });
        // Unlike the back key, the close button dismisses without calling listener.close().
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setBackKeyListener(new BackKeyListener() {
            @Override
            public void onBackKey() {
                dismiss();
                if (listener != null) {
                    listener.close();
                }
            }
        });
    }

    /**
     * Keeps the current amountText and shows it again, then rebuilds the label from the new card
     * and payInfo.
     */
    public void updateCard(BrideRaPayDeskCardListEntity.PayDeskCardInfo selectedCard,
                           boolean ewalletEnabled,
                           boolean bankCardEnabled,
                           boolean digitalEnabled,
                           BrideRaPayInfoEntity payInfo) {
        this.selectedCard = selectedCard;
        this.payInfo = payInfo;
        amountView.setText(amountText);
        refreshView();
    }

    /**
     * The commit handler reads amountText at click time, so later payments use this amount.
     */
    public void setAmount(String amount) {
        amountText = amount;
        amountView.setText(amount);
    }

    /**
     * Nothing is done on dismissal.
     */
    @Override
    public void onDismiss() {

    }

}
