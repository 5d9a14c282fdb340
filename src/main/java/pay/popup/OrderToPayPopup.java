/*
 * Payment confirmation pop-up that shows an order's goods name, merchant and amount, and routes
 * user actions to OnPayActionListener. It also shows a payment-method label chosen from payInfo's
 * control type and the pre-selected card. The constructor stores its arguments and calls bindData,
 * which fills the views and wires the back key, card row, commit and close handlers. Those views
 * are assigned in createContentView, so that method must have run first. Each handler dismisses
 * the pop-up before notifying the listener. Commit chooses between paying and picking a card by
 * reading the label text back.
 */
package pay.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import base.popup.DismissablePopupWindow;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaPayDeskCardListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaTrafficRecordListEntity;

public class OrderToPayPopup extends DismissablePopupWindow implements PopupWindow.OnDismissListener{

    public TextView goodsNameView;

    public TextView merNameView;

    public LinearLayout bankCardLayout;

    public TextView payTypeView;

    public TextView payAmountView;

    public TextView commitView;

    public ImageView closeView;

    public BrideRaTrafficRecordListEntity.DigitalTrafficOrderBean order;

    /**
     * May be null, in which case bindData shows the placeholder.
     */
    public BrideRaPayDeskCardListEntity.PayDeskCardInfo card;

    /**
     * Passed back unchanged in every onSelectCard call.
     */
    public int type;

    public OnPayActionListener listener;

    public BrideRaPayInfoEntity payInfo;

    /**
     * Optional: every handler checks listener for null, so without one the buttons only dismiss.
     */
    public void setmListener(OnPayActionListener listener){
        this.listener = listener;
    }

    public interface OnPayActionListener{
        void onCancel();

        void onSelectCard(View v, int type);

        void onPay(View v, String amount, BrideRaPayDeskCardListEntity.PayDeskCardInfo card);
    }

    public OrderToPayPopup(Context context, BrideRaTrafficRecordListEntity.DigitalTrafficOrderBean order,BrideRaPayDeskCardListEntity.PayDeskCardInfo card,int type,BrideRaPayInfoEntity payInfo) {
        super(context);
        this.order = order;
        this.card = card;
        this.type = type;
        this.payInfo = payInfo;
        bindData();
    }

    public final void bindData(){
        goodsNameView.setText(order.getGoodsName());
        merNameView.setText(order.getMerName());
        // The amount is shown exactly as the order's string, and the same string is later passed
        // to onPay.
        payAmountView.setText(order.getAmount());

        //获取当前支付控类型
        String controType = payInfo.getControType();
        // Set first so that every path that writes no label, including unmatched card kinds,
        // leaves the placeholder that commit later tests for.
        payTypeView.setText("请选择");
        // controType 1 allows wallet or bank card, 2 only digital RMB, and 3 all three. Any other
        // value leaves the "请选择" placeholder.
        if ("1".equals(controType)) {

            // A card of an unmatched kind also leaves the "请选择" placeholder.
            if (card!= null){

                //零钱包 IsEwallet=1    ------Ewallet
                if ("1".equals(card.getIsEwallet())) {
                    String amount = card.getBalance();
                    payTypeView.setText("零钱包余额 ( ¥" + amount + " )");
                }

                //银行卡  IsEwallet=2       ------Card
                else if ("2".equals(card.getIsEwallet())) {
                    //储蓄卡 CardType=1
                    if ("1".equals(card.getCardType())) {
                        // Example: bank name "Demo" and tail "1234" give "Demo储蓄卡 (1234 )", with a
                        // space before the closing parenthesis.
                        payTypeView.setText(card.getBankName() + "储蓄卡 (" + card.getBankCardTail() + " )");
                    }
                    //信用卡 CardType=2
                    else if ("2".equals(card.getCardType())){
                        payTypeView.setText(card.getBankName() + "信用卡 (" + card.getBankCardTail() + " )");
                    }
                }
            } else {
                payTypeView.setText("请选择");
            }

        } else if ("2".equals(controType)) {
            if (card!= null){
                //数字人民币 IsEwallet=3
                if("3".equals(card.getIsEwallet())) {
                    payTypeView.setText("数字人民币");
                }
            } else {
                payTypeView.setText("请选择");
            }
        } else if ("3".equals(controType)) {

            // Same wallet and bank-card labels as the "1" branch, plus the digital RMB label for
            // IsEwallet "3".
            if (card!= null){
                //零钱包 IsEwallet=1    ------Ewallet
                if ("1".equals(card.getIsEwallet())) {
                    String amount = card.getBalance();
                    payTypeView.setText("零钱包余额 ( ¥" + amount + " )");
                }

                //银行卡  IsEwallet=2       ------Card
                else if ("2".equals(card.getIsEwallet())) {
                    //储蓄卡 CardType=1
                    if ("1".equals(card.getCardType())) {
                        payTypeView.setText(card.getBankName() + "储蓄卡 (" + card.getBankCardTail() + " )");
                    }
                    //信用卡 CardType=2
                    else if ("2".equals(card.getCardType())){
                        payTypeView.setText(card.getBankName() + "信用卡 (" + card.getBankCardTail() + " )");
                    }
                }

                //数字人民币 IsEwallet=3
                else if ("3".equals(card.getIsEwallet())) {
                    payTypeView.setText("数字人民币");
                }

            } else {
                payTypeView.setText("请选择");
            }
        }

        // The back key behaves like the close button: it dismisses, then calls onCancel.
        setBackKeyListener(new BackKeyListener() {
            @Override
            public void onBackKey() {
                dismiss();
                if(listener != null){
                    listener.onCancel();
                }
            }
        });

        bankCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like every handler here, this dismisses first and then notifies. The row view is
                // passed, which is the same view as v here.
                dismiss();
                if(listener != null){
                    listener.onSelectCard(bankCardLayout,type);
                }
            }
        });

        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener != null){
                    // Any other text sends onPay.
                    if("请选择".equals(payTypeView.getText().toString())){
                        listener.onSelectCard(bankCardLayout,type);
                    }else{
                        // Pays the order's amount, not the card balance, together with the card
                        // given at construction.
                        listener.onPay(v,order.getAmount(),card);
                    }
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener != null){
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public View createContentView(Context context) {
        // The layout is inflated without a parent, and all seven views that bindData touches are
        // looked up here.
        View view = LayoutInflater.from(context).inflate(R.layout.xaid_popup_order_to_pay_layout,null,false);

        goodsNameView = view.findViewById(R.id.xaid_goods_name_tv);
        merNameView = view.findViewById(R.id.xaid_mer_name_tv);
        payTypeView = view.findViewById(R.id.xaid_pay_type_tv);
        payAmountView = view.findViewById(R.id.xaid_tv_pay_amount);
        bankCardLayout = view.findViewById(R.id.xaid_pay_bank_card_rl);
        commitView = view.findViewById(R.id.xaid_tv_pay_commit);
        closeView = view.findViewById(R.id.xaid_iv_popwindow_close);

        return view;
    }

    @Override
    public void onDismiss() {

    }
}
