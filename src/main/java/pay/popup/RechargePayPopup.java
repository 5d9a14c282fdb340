/*
 * Shows a recharge confirmation popup with the amount prefixed by ¥ and the chosen card as bank
 * name, 储蓄卡 and the card tail. The finish button reports the current amount and bankInfo to the
 * listener. The bank-card row reports its own layout and bankIndex. The close button only
 * dismisses and calls no callback. Each setter updates its field and its text together, so the
 * confirm callback always gets the values on screen. The constructor writes to the text views
 * right after super(context), so it relies on createContentView having already assigned them.
 */
package pay.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaBankListEntity;

import base.popup.BasePopupWindow;

public class RechargePayPopup extends BasePopupWindow implements PopupWindow.OnDismissListener {

    public TextView bankCardMessageText;
    public RechargeActionListener listener;
    public BrideRaBankListEntity.BankInfo bankInfo;
    public TextView amountText;
    public String amount;
    public RelativeLayout bankCardLayout;
    public int bankIndex;

    public RechargePayPopup(Context context, String amount, BrideRaBankListEntity.BankInfo bankInfo, int bankIndex) {
        super(context);
        this.amount = amount;
        this.bankInfo = bankInfo;
        this.bankIndex = bankIndex;
        // For example, an amount of "100" is shown as "¥100". The string is used as given, with no
        // number formatting.
        amountText.setText("¥" + this.amount);
        // bankInfo must be non-null here and in setBankInfo, because getBankName() is called on it
        // directly.
        bankCardMessageText.setText(bankInfo.getBankName() + "储蓄卡(" + bankInfo.getBankCardTail() + ")");
    }

    public void setOnClickListener(RechargeActionListener listener) {
        this.listener = listener;
    }

    public void setBankInfo(BrideRaBankListEntity.BankInfo bankInfo) {
        this.bankInfo = bankInfo;
        bankCardMessageText.setText(bankInfo.getBankName() + "储蓄卡(" + bankInfo.getBankCardTail() + ")");
    }

    public void setAmount(String amount) {
        this.amount = amount;
        amountText.setText("¥" + this.amount);
    }

    @Override
    public View createContentView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.xaid_popwindow_recharge_pay_layout, null, false);
        ImageView closeButton = contentView.findViewById(R.id.iv_popwindow_close);
        amountText = contentView.findViewById(R.id.xaid_amount_tv);
        bankCardLayout = contentView.findViewById(R.id.xaid_bank_card_rl);
        bankCardMessageText = contentView.findViewById(R.id.xaid_bank_card_msg_tv);
        TextView finishButton = contentView.findViewById(R.id.xaid_btn_finish);

        // The getters are read at tap time, so values changed through setAmount or setBankInfo
        // after creation are the ones reported.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener() != null) {
                    getListener().onRechargeConfirm(view, getAmount(), getBankInfo());
                }
            }
        });

        bankCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener() != null) {
                    // bankIndex has no setter, so this always reports the index given to the
                    // constructor.
                    getListener().onBankCardClick(getBankCardLayout(), getBankIndex());
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return contentView;
    }

    private RechargeActionListener getListener() {
        return this.listener;
    }

    @Override
    public void onDismiss() {

    }

    private BrideRaBankListEntity.BankInfo getBankInfo() {
        return this.bankInfo;
    }

    private String getAmount() {
        return this.amount;
    }

    private RelativeLayout getBankCardLayout() {
        return this.bankCardLayout;
    }

    private int getBankIndex() {
        return this.bankIndex;
    }

    /**
     * Nothing is called for close or dismiss. Callers learn of those only through the popup's own
     * dismiss handling.
     */
    public interface RechargeActionListener {
        void onRechargeConfirm(View view, String amount, BrideRaBankListEntity.BankInfo bankInfo);

        void onBankCardClick(View view, int index);
    }

}
