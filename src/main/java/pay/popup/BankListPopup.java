/*
 * Shows a bottom popup with two card lists, one whose rows can be picked and one that only
 * displays, plus a bank-card row that is shown or hidden depending on which of three payment kinds
 * are enabled. createContentView inflates the layout, builds both adapters and wires the clicks.
 * The constructor and updateData then store the lists, flags and payment info, push them into the
 * adapters and set visibility with the same decision table. Card picks, bank-card taps and closing
 * are reported through one Listener, and each call is skipped while that listener is null.
 */
package pay.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaPayDeskCardListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;
import com.lorriren.xaid.module.receive.view.adapter.XaidPayDeskBankListAdapter;

import base.popup.DismissablePopupWindow;

import java.util.List;

public class BankListPopup extends DismissablePopupWindow implements PopupWindow.OnDismissListener {

    public ImageView closeButton;
    public RecyclerView selectableList;
    /**
     * Handed unchanged to both adapters; this class never branches on it.
     */
    public int displayMode;
    public boolean ewalletEnabled;
    public boolean bankCardEnabled;
    public boolean digitalEnabled;
    public BrideRaPayInfoEntity payInfo;
    public RelativeLayout bankCardLayout;
    public TextView bankCardMsgView;

    /**
     * Hidden only when bank card is the sole enabled kind.
     */
    public RecyclerView unselectableList;

    public List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> selectableCards;
    public XaidPayDeskBankListAdapter selectableAdapter;
    public List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> unselectableCards;
    public XaidPayDeskBankListAdapter unselectableAdapter;
    public View rootView;
    /**
     * At most one receiver is held, and it may be null; each callback site checks it before
     * calling.
     */
    public Listener listener;

    public interface Listener {
        public void onCardSelected(View v, int position);

        public void onBankCardClick();

        public void close();
    }

    /**
     * Replaces any earlier listener.
     */
    public void setOnClickListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * bankCardMsgView is assigned only in createContentView, so that method must have run before
     * this call.
     */
    public void setBankCardMsg(String text) {
        bankCardMsgView.setText(text);
    }

    public BankListPopup(Context context, List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> selectableCards, List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> unselectableCards, int displayMode, boolean ewalletEnabled, boolean bankCardEnabled, boolean digitalEnabled, BrideRaPayInfoEntity payInfo) {
        super(context);
        this.selectableCards = selectableCards;
        this.unselectableCards = unselectableCards;
        this.displayMode = displayMode;
        this.ewalletEnabled = ewalletEnabled;
        this.bankCardEnabled = bankCardEnabled;
        this.digitalEnabled = digitalEnabled;
        this.payInfo = payInfo;
        // selectableAdapter and unselectableAdapter are assigned only in createContentView, so
        // that method must have run before this line or it throws NullPointerException. The
        // adapters were built from whatever these fields held when createContentView ran, so the
        // lists and flags just stored are pushed in here.
        selectableAdapter.updateData(selectableCards, displayMode, ewalletEnabled, bankCardEnabled, digitalEnabled, payInfo);
        unselectableAdapter.updateData(unselectableCards, displayMode, ewalletEnabled, bankCardEnabled, digitalEnabled, payInfo);
        if (ewalletEnabled && bankCardEnabled && digitalEnabled) {
            // payInfo must be non-null on this path; a non-empty controType from payInfo is used
            // as given.
            String controType = payInfo.getControType();
            if (TextUtils.isEmpty(controType)) {
                // 未返回controType时按商户号推断
                String merId = payInfo.getMerId();
                String decpMerId = payInfo.getDecpMerId();
                // Derives controType from which merchant id is present: merId "M1" with an empty
                // decpMerId gives "1", an empty merId with decpMerId "D1" gives "2", and both set
                // or both empty gives "3".
                if (TextUtils.isEmpty(decpMerId) && !TextUtils.isEmpty(merId)) {
                    controType = "1";
                } else if (TextUtils.isEmpty(merId) && !TextUtils.isEmpty(decpMerId)) {
                    controType = "2";
                } else {
                    controType = "3";
                }
            }
            // Only "2" hides the bank-card row; a non-empty controType other than "1", "2" or "3"
            // leaves the row's visibility as it was.
            if ("1".equals(controType)) {
                bankCardLayout.setVisibility(View.VISIBLE);
            } else if ("2".equals(controType)) {
                bankCardLayout.setVisibility(View.GONE);
            } else if ("3".equals(controType)) {
                bankCardLayout.setVisibility(View.VISIBLE);
            }
            // With all three kinds on, the unselectable list is shown whatever controType is.
            unselectableList.setVisibility(View.VISIBLE);
        } else if ((!ewalletEnabled && !bankCardEnabled && digitalEnabled)) {
            bankCardLayout.setVisibility(View.GONE);
            unselectableList.setVisibility(View.VISIBLE);
        } else if ((!ewalletEnabled && bankCardEnabled && !digitalEnabled)) {
            bankCardLayout.setVisibility(View.VISIBLE);
            unselectableList.setVisibility(View.GONE);
        } else if ((!ewalletEnabled && bankCardEnabled && digitalEnabled)) {
            bankCardLayout.setVisibility(View.VISIBLE);
            unselectableList.setVisibility(View.VISIBLE);
        } else if ((ewalletEnabled && !bankCardEnabled && !digitalEnabled)) {
            bankCardLayout.setVisibility(View.GONE);
            unselectableList.setVisibility(View.VISIBLE);
        } else if ((ewalletEnabled && bankCardEnabled && !digitalEnabled)) {
            bankCardLayout.setVisibility(View.VISIBLE);
            unselectableList.setVisibility(View.VISIBLE);
        } else if ((ewalletEnabled && !bankCardEnabled && digitalEnabled)) {
            bankCardLayout.setVisibility(View.GONE);
            unselectableList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View createContentView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.xaid_popwindow_pay_desk_bank_list_layout, null, false);
        closeButton = rootView.findViewById(R.id.iv_popwindow_close);
        selectableList = rootView.findViewById(R.id.xaid_can_select_card_list_rv);
        unselectableList = rootView.findViewById(R.id.xaid_can_not_select_card_list_rv);
        bankCardLayout = rootView.findViewById(R.id.xaid_bank_card_rl);
        bankCardMsgView = rootView.findViewById(R.id.xaid_bank_card_msg_tv);
        // The two adapters differ only in their list and the third argument, which is true for the
        // selectable list; both get the same flags and payInfo.
        selectableAdapter = new XaidPayDeskBankListAdapter(context, selectableCards, true, displayMode, ewalletEnabled, bankCardEnabled, digitalEnabled, payInfo);
        unselectableAdapter = new XaidPayDeskBankListAdapter(context, unselectableCards, false, displayMode, ewalletEnabled, bankCardEnabled, digitalEnabled, payInfo);
        selectableList.setLayoutManager(new LinearLayoutManager(context));
        selectableList.setAdapter(selectableAdapter);
        unselectableList.setLayoutManager(new LinearLayoutManager(context));
        unselectableList.setAdapter(unselectableAdapter);
        // Lets the root view take focus, in touch mode as well.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        // 点击外部不消失
        setOutsideTouchable(false);
        //popupwindow动画,与Style绑定
        setAnimationStyle(R.style.Xaid_ZPopupWindow_BottomPushPopupWindow);
        //防止popwindow键盘挡住popwindow
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A fully transparent background (alpha 0).
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Only the selectable list reports item clicks; the position is passed to the listener
        // exactly as the adapter gives it.
        selectableAdapter.setOnItemClickListener(new XaidPayDeskBankListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (listener != null) {
                    listener.onCardSelected(v, position);
                }
            }
        });
        bankCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBankCardClick();
                }
            }
        });

        // The close button and the back key act alike: dismiss first, then tell the listener.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.close();
                }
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
        return rootView;
    }

    /**
     * Replaces the stored data, reapplies the constructor's visibility table and refreshes the
     * adapters last. The displayMode argument goes only to the adapters, and the displayMode field
     * keeps its earlier value.
     */
    public void updateData(List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> selectableCards,
                           List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> unselectableCards,
                           int displayMode,
                           boolean ewalletEnabled,
                           boolean bankCardEnabled,
                           boolean digitalEnabled,
                           BrideRaPayInfoEntity payInfo) {
        this.selectableCards = selectableCards;
        this.unselectableCards = unselectableCards;
        this.ewalletEnabled = ewalletEnabled;
        this.bankCardEnabled = bankCardEnabled;
        this.digitalEnabled = digitalEnabled;
        this.payInfo = payInfo;
        if (ewalletEnabled && bankCardEnabled && digitalEnabled) {
            // payInfo must be non-null here too; an empty controType is derived from the merchant
            // ids exactly as in the constructor.
            String controType = payInfo.getControType();
            if (TextUtils.isEmpty(controType)) {
                // 未返回controType时按商户号推断
                String merId = payInfo.getMerId();
                String decpMerId = payInfo.getDecpMerId();
                if (TextUtils.isEmpty(decpMerId) && !TextUtils.isEmpty(merId)) {
                    controType = "1";
                } else if (TextUtils.isEmpty(merId) && !TextUtils.isEmpty(decpMerId)) {
                    controType = "2";
                } else {
                    controType = "3";
                }
            }
            if ("1".equals(controType)) {
                bankCardLayout.setVisibility(View.VISIBLE);
            } else if ("2".equals(controType)) {
                bankCardLayout.setVisibility(View.GONE);
            } else if ("3".equals(controType)) {
                bankCardLayout.setVisibility(View.VISIBLE);
            }
            unselectableList.setVisibility(View.VISIBLE);
        } else if ((!ewalletEnabled && !bankCardEnabled && digitalEnabled)) {
            bankCardLayout.setVisibility(View.GONE);
            unselectableList.setVisibility(View.VISIBLE);
        } else if ((!ewalletEnabled && bankCardEnabled && !digitalEnabled)) {
            bankCardLayout.setVisibility(View.VISIBLE);
            unselectableList.setVisibility(View.GONE);
        } else if ((!ewalletEnabled && bankCardEnabled && digitalEnabled)) {
            bankCardLayout.setVisibility(View.VISIBLE);
            unselectableList.setVisibility(View.VISIBLE);
        } else if ((ewalletEnabled && !bankCardEnabled && !digitalEnabled)) {
            bankCardLayout.setVisibility(View.GONE);
            unselectableList.setVisibility(View.VISIBLE);
        } else if ((ewalletEnabled && bankCardEnabled && !digitalEnabled)) {
            bankCardLayout.setVisibility(View.VISIBLE);
            unselectableList.setVisibility(View.VISIBLE);
        } else if ((ewalletEnabled && !bankCardEnabled && digitalEnabled)) {
            bankCardLayout.setVisibility(View.GONE);
            unselectableList.setVisibility(View.VISIBLE);
        }
        // The flags are read from the fields that were just assigned, so they equal the arguments.
        unselectableAdapter.updateData(unselectableCards, displayMode, this.ewalletEnabled, this.bankCardEnabled, this.digitalEnabled, payInfo);
        selectableAdapter.updateData(selectableCards, displayMode, this.ewalletEnabled, this.bankCardEnabled, this.digitalEnabled, payInfo);
    }

    /**
     * Nothing is done on dismissal.
     */
    @Override
    public void onDismiss() {
    }
}
