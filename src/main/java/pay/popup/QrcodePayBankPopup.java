/*
 * Shows a popup with two card lists, selectable and non-selectable, plus a bank-card row and a
 * message line, and forwards taps to one optional PopupActionListener. The views and both adapters
 * are assigned only in createContentView, yet the constructor uses them right after
 * super(context), so it depends on that call having built them. The constructor and updateData
 * follow the same order: store the lists, flags and payInfo, recompute visibility from the three
 * flags, then push the same values into both adapters. Item and bank-row taps pass through
 * ClickThrottle, while the close button does not.
 */
package pay.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaPayDeskCardListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;
import com.lorriren.xaid.module.receive.view.adapter.XaidQrcodePayBankListAdapter;

import base.popup.DismissablePopupWindow;
import app.core.common.lib.utils.click.ClickThrottle;

import java.util.List;

public class QrcodePayBankPopup extends DismissablePopupWindow implements PopupWindow.OnDismissListener {

    public PopupActionListener listener;
    public List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> canSelectCards;
    public List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> canNotSelectCards;
    /**
     * These values are copied into both adapters and drive updateBankCardVisibility.
     */
    public int cardIndex;
    public boolean hasSelectCards;
    public boolean hasNotSelectCards;
    public boolean hasBankMessage;
    public View popupView;
    public XaidQrcodePayBankListAdapter canSelectAdapter;
    public RecyclerView canSelectCardList;
    public RecyclerView canNotSelectCardList;
    public XaidQrcodePayBankListAdapter canNotSelectAdapter;
    public ImageView closeButton;
    public BrideRaPayInfoEntity payInfo;
    public RelativeLayout bankCardLayout;
    public TextView messageText;

    public QrcodePayBankPopup(Context context, List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> canSelectCards, List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> canNotSelectCards, int cardIndex, boolean hasSelectCards, boolean hasNotSelectCards, boolean hasBankMessage, BrideRaPayInfoEntity payInfo) {
        super(context);
        this.canSelectCards = canSelectCards;
        this.canNotSelectCards = canNotSelectCards;
        this.cardIndex = cardIndex;
        this.hasSelectCards = hasSelectCards;
        this.hasNotSelectCards = hasNotSelectCards;
        this.hasBankMessage = hasBankMessage;
        this.payInfo = payInfo;
        // Visibility is set before the adapters refresh, matching the order updateData uses.
        updateBankCardVisibility();
        canNotSelectAdapter.updateData(canNotSelectCards, cardIndex, hasSelectCards, hasNotSelectCards, hasBankMessage, payInfo);
        canSelectAdapter.updateData(canSelectCards, cardIndex, hasSelectCards, hasNotSelectCards, hasBankMessage, payInfo);
    }

    public void setOnClickListener(PopupActionListener listener) {
        this.listener = listener;
    }

    /**
     * Net effect: bankCardLayout is visible exactly when hasNotSelectCards is true, and
     * canNotSelectCardList is hidden only for selectable false, not-selectable true, message
     * false. Example: true, false, true skips the first five branches, fails hasSelectCards &&
     * hasNotSelectCards, and reaches the last branch, which gives GONE and VISIBLE. When all three
     * flags are false, no branch matches and both views keep their previous visibility.
     */
    public final void updateBankCardVisibility() {
        if (hasSelectCards && hasNotSelectCards && hasBankMessage) {
            bankCardLayout.setVisibility(View.VISIBLE);
            canNotSelectCardList.setVisibility(View.VISIBLE);
        } else if (!hasSelectCards && !hasNotSelectCards && hasBankMessage) {
            bankCardLayout.setVisibility(View.GONE);
            canNotSelectCardList.setVisibility(View.VISIBLE);
        } else if (!hasSelectCards && hasNotSelectCards && !hasBankMessage) {
            bankCardLayout.setVisibility(View.VISIBLE);
            canNotSelectCardList.setVisibility(View.GONE);
        } else if (!hasSelectCards && hasNotSelectCards && hasBankMessage) {
            bankCardLayout.setVisibility(View.VISIBLE);
            canNotSelectCardList.setVisibility(View.VISIBLE);
        } else if (hasSelectCards && !hasNotSelectCards && !hasBankMessage) {
            bankCardLayout.setVisibility(View.GONE);
            canNotSelectCardList.setVisibility(View.VISIBLE);
        } else if (hasSelectCards && hasNotSelectCards) {
            bankCardLayout.setVisibility(View.VISIBLE);
            canNotSelectCardList.setVisibility(View.VISIBLE);
        } else if (hasSelectCards && hasBankMessage) {
            bankCardLayout.setVisibility(View.GONE);
            canNotSelectCardList.setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    @Override
    public View createContentView(Context context) {
        // The views are also kept as fields because the constructor, updateData and setMessage use
        // them later.
        popupView = LayoutInflater.from(context).inflate(R.layout.xaid_popwindow_qrcode_pay_bank_list_layout, null, false);
        closeButton = popupView.findViewById(R.id.iv_popwindow_close);
        canSelectCardList = popupView.findViewById(R.id.xaid_can_select_card_list_rv);
        canNotSelectCardList = popupView.findViewById(R.id.xaid_can_not_select_card_list_rv);
        bankCardLayout = popupView.findViewById(R.id.xaid_bank_card_rl);
        messageText = popupView.findViewById(R.id.xaid_bank_card_msg_tv);

        // Both adapters share one item class and are told apart by the boolean, true for the list
        // the user can pick from. They get whatever field values exist at this point, and
        // updateData later replaces them.
        canSelectAdapter = new XaidQrcodePayBankListAdapter(context, canSelectCards, true, cardIndex, hasSelectCards, hasNotSelectCards, hasBankMessage, payInfo);
        canNotSelectAdapter = new XaidQrcodePayBankListAdapter(context, canNotSelectCards, false, cardIndex, hasSelectCards, hasNotSelectCards, hasBankMessage, payInfo);

        canSelectCardList.setLayoutManager(new LinearLayoutManager(context));
        canSelectCardList.setAdapter(canSelectAdapter);

        canNotSelectCardList.setLayoutManager(new LinearLayoutManager(context));
        canNotSelectCardList.setAdapter(canNotSelectAdapter);

        canSelectAdapter.setOnItemClickListener(new XaidQrcodePayBankListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                // A tap is dropped when ClickThrottle.isFastClick() returns true, so quick
                // repeated taps do not fire the callback twice.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (getListener() != null) {
                    getListener().onCanSelectItemClick(view, index);
                }
            }
        });

        canNotSelectAdapter.setOnItemClickListener(new XaidQrcodePayBankListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (getListener() != null) {
                    getListener().onCanNotSelectItemClick(view, index);
                }
            }
        });

        bankCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (getListener() != null) {
                    getListener().onBankCardClick();
                }
            }
        });

        // The popup is dismissed before close() is called, and this tap is not throttled, so
        // close() runs on every tap.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (getListener() != null) {
                    getListener().close();
                }
            }
        });

        return popupView;
    }

    /**
     * The cardIndex argument goes straight to the adapters and is not stored in the cardIndex
     * field.
     */
    public void updateData(List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> canSelectCards, List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> canNotSelectCards, int cardIndex, boolean hasSelectCards, boolean hasNotSelectCards, boolean hasBankMessage, BrideRaPayInfoEntity payInfo) {
        this.canSelectCards = canSelectCards;
        this.canNotSelectCards = canNotSelectCards;
        this.hasSelectCards = hasSelectCards;
        this.hasNotSelectCards = hasNotSelectCards;
        this.hasBankMessage = hasBankMessage;
        this.payInfo = payInfo;
        updateBankCardVisibility();
        canNotSelectAdapter.updateData(canNotSelectCards, cardIndex, this.hasSelectCards, this.hasNotSelectCards, this.hasBankMessage, this.payInfo);
        canSelectAdapter.updateData(canSelectCards, cardIndex, this.hasSelectCards, this.hasNotSelectCards, this.hasBankMessage, this.payInfo);
    }

    private PopupActionListener getListener() {
        return this.listener;
    }

    @Override
    public void onDismiss() {

    }

    /**
     * Callbacks fire only after setOnClickListener is given a listener. Index values come from
     * XaidQrcodePayBankListAdapter's item click.
     */
    public interface PopupActionListener {
        void onCanSelectItemClick(View view, int index);

        void onCanNotSelectItemClick(View view, int index);

        void onBankCardClick();

        void close();
    }

}
