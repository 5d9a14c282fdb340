/*
 * Runs a checkout screen that loads the user's payment cards and wallets, sorts them into usable
 * and unusable lists, and pays the cached order with the chosen entry. Every resume asks the
 * presenter for the card list, and showDigitalPayDeskCardsResult rebuilds availableCards and
 * unavailableCards, which the desk and card-list popups read through selectedIndex. A pay or
 * add-card tap sets currentAction and then runs the security-password check, whose dialog listener
 * calls payWithSelectedCard. That method either submits the order through submitPayOrder or starts
 * a bind page with request code 19, which onActivityResult handles. Each of the three pay-result
 * callbacks opens BrideRaPayResultStateActivity and finishes this screen.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.bean.BrideRaBankCardEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayDeskCardListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import dialog.AlertDialogs;
import app.identity.callback.DigitalIdDeskCardView;
import app.identity.auth.IdentityCache;
import app.identity.auth.PayPasswordManager;
import xaid.sdk.core.pay.desk.presenter.BrideRaPayPresenter;
import pay.popup.BankListPopup;
import pay.popup.PayDeskPopup;

/**
 * @explain 数币支付收银台
 **/
public class BrideRaPayIndexActivity extends BaseMvpActivity<DigitalIdDeskCardView, BrideRaPayPresenter> implements DigitalIdDeskCardView, PermissionCallback {
    /**
     * Both arrays are passed together to permissionHelper.requestPermissions in
     * requestCameraPermissions.
     */
    public static final String[] requiredPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] permissionRationales = {"拍照权限，", "写入权限"};

    /**
     * Taken from AppConfig2.userInfo in setupTodo; its openId goes into the card-list query and
     * every pay request.
     */
    public BrideRaReceiveUserInfoEntity userInfo;
    public FrameLayout titleBackLayout;
    public TextView toolbarTitle;

    public TextView doPayButton;//我要付款
    public TextView chargeButton;//充值
    public TextView openEwalletButton;//开通数字钱包
    public TextView addCardButton;

    public TextView amountView;
    public TextView collectionOrgView;
    public TextView shopNameView;
    /**
     * Set before queryPayDeskCards so that, once the password dialog is dismissed,
     * payWithSelectedCard knows whether to pay with the selected entry or open the bind-card page;
     * a failed or cancelled bind resets it to justPayAction.
     */
    public String currentAction;//当前执行的事件操作--确定绑定银行卡并支付、添加银行卡支付、确定选择银行卡支付

    /**
     * This index points into availableCards. It is reset to the first card when
     * showDigitalPayDeskCardsResult rebuilds that list shorter than the index.
     */
    public int selectedIndex = 0;//默认选择第一条是选中状态
    /**
     * Recounted after each list rebuild as the number of usable entries with IsEwallet "2"; the
     * card-list popup refuses to add a card once it reaches 5.
     */
    public int bankCardCount;//已添加银行卡个数
    public List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> availableCards = new ArrayList<>();//银行卡列表
    public List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> unavailableCards = new ArrayList<>();//失效银行卡列表

    /**
     * These are compared with equals, so currentAction must hold one of these strings for
     * payWithSelectedCard or onActivityResult to pick a branch; a null action matches none and
     * does nothing.
     */
    public String bindAndPayAction = "bindAndPay";//确定绑定银行卡并支付
    public String justPayAction = "justPay";//使用选中的卡直接支付
    public String bindAndSelectAction = "bindAndSelect";//绑定成功后在弹出一次收银台弹窗
    public BrideRaPayInfoEntity payInfo;
    /**
     * Built lazily by showPayDeskDialog and then reused; onCardSelect sets it back to null so the
     * next show constructs it with the new selection.
     */
    public PayDeskPopup payDeskDialog;
    /**
     * Created on the first showBankCardDialog call and refreshed with updateData on each later
     * show.
     */
    public BankListPopup bankCardDialog;
    /**
     * True only when the card list had a single digital-wallet entry that is not open and neither
     * small-wallet nor pay-card authority was passed in, or when the list was empty and only
     * digital RMB authority was passed; onPay then refuses a wallet-type entry.
     */
    public boolean ewalletNotRegistered;
    /**
     * Set in payWithSelectedCard from availableCards; the pay success and failure callbacks read
     * its bank name and card number field for the result page.
     */
    public BrideRaPayDeskCardListEntity.PayDeskCardInfo selectedCard;
    /**
     * Filled from the bind page result; submitPayOrder overwrites it with the selected entry's
     * card field unless addingNewCard is true.
     */
    public String bindMedium;//当前添加的银行卡号
    public String cardType;//卡类型

    //是否添加银行卡场景
    public boolean addingNewCard = false;
    /**
     * Set during list parsing from an IsEwallet "3" entry's open flag; the pay button uses it to
     * block digital-RMB-only orders while the wallet is not open.
     */
    public boolean isDecpOpened;
    /**
     * Read from the intent; "pcpay" and "scanpay" are checked explicitly, and any other value,
     * null included, is treated as the pay-desk channel.
     */
    public String payFromType;
    public PermissionHelper permissionHelper;
    /**
     * False means the caller may continue right away: requestCameraPermissions sets it when
     * nothing is denied or below Android M, onGranted sets it before running the pending action,
     * and onDenied sets it back to true.
     */
    public boolean permissionsGranted = true;

    /**
     * Either "openEwallet" or "setSafePwd"; onGranted runs the matching step after the system
     * grants the permissions.
     */
    public String pendingPermissionAction;

    /**
     * The three authority flags come from intent extras and decide how entries are sorted into the
     * two lists and which placeholder entries are added when the list is empty.
     */
    public boolean hasSmallWalletAuth;
    public boolean hasPayCardAuth;
    public boolean hasDigitalRmbAuth;

    /**
     * Checks the network first: with no connection the screen finishes and returns before any view
     * is looked up, so the view fields stay null. Otherwise it applies the status bar colour and
     * binds the views that setupTodo, initListener and the list callbacks use.
     */
    @Override
    public void setupImmersiveBar() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showText("网络异常，请稍后重试");
            finish();
            return;
        }
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaid_color_f8f8f8);
        super.setupImmersiveBar();
        titleBackLayout = findViewById(R.id.fl_title_back);
        toolbarTitle = findViewById(R.id.toolbar_title);
        doPayButton = findViewById(R.id.xaid_btn_do_pay);
        chargeButton = findViewById(R.id.xaid_btn_do_charge);
        openEwalletButton = findViewById(R.id.xaid_btn_open_ewallet);
        addCardButton = findViewById(R.id.xaid_btn_add_card_to_pay);
        amountView = findViewById(R.id.xaid_tv_order_amount);
        collectionOrgView = findViewById(R.id.xaid_tv_collection_org);
        shopNameView = findViewById(R.id.tv_shopname);
    }

    /**
     * Shows the server message, or a generic server-error text when the message is empty; the code
     * is not used and the lists are left untouched.
     */
    @Override
    public void onDeskCardUpdate(String code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    //充值
    public final void openRechargePage() {
        // Starts the recharge page without waiting for a result; the next onResume reloads the
        // card list, so new balances are picked up then.
        Intent intent = new Intent(this, BrideRaRechargeActivity.class);
        startActivity(intent);
    }

    //开通钱包
    public final void openEwalletPage() {
        //需要验证密码
        PayPasswordManager.getInstance().startVerification(this,
                23, new PayPasswordManager.ResultCallback() {
            // Only step 23, the same value passed to startVerification, opens the wallet page,
            // marked as coming from the pay desk; success and failure are ignored here.
            @Override
            public void onStepChanged(int step) {
                if (23 == step) {
                    Intent intent = new Intent(BrideRaPayIndexActivity.this, BrideRaOpenEwalletActivity.class);
                    intent.putExtra("isFromPayDesk", true);
                    BrideRaPayIndexActivity.this.startActivity(intent);
                }
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
    }

    /**
     * Reloads the card list on every resume, including the return from the bind, recharge or
     * wallet pages, so the lists and buttons reflect the latest server state. It also sets
     * AppConfig2.logEnabled to false each time. A JSONException only prints the stack trace and
     * skips the query.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppConfig2.logEnabled = false;

        JSONObject json = new JSONObject();
        try {
            json.put("openId", userInfo.getOpenId());
            json.put("appId", XaidApplication.appId);
            mPresenter.queryDeskCardList(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides all four action buttons; after the next reload, showDigitalPayDeskCardsResult shows
     * only the pay button again.
     */
    @Override
    public void onStop() {
        super.onStop();
        openEwalletButton.setVisibility(View.GONE);
        doPayButton.setVisibility(View.GONE);
        addCardButton.setVisibility(View.GONE);
        chargeButton.setVisibility(View.GONE);
    }

    /**
     * 读取 Intent 数据
     */
    public final void readIntentExtras() {
        // Missing boolean extras default to false; payFromType stays null when absent and then
        // counts as the pay-desk channel.
        Intent intent = getIntent();
        hasSmallWalletAuth = intent.getBooleanExtra("smallWalletAuth", false);
        hasPayCardAuth = intent.getBooleanExtra("payCardAuth", false);
        hasDigitalRmbAuth = intent.getBooleanExtra("digitalRMBAuth", false);
        payFromType = intent.getStringExtra("payFromType");
        LogUtils2.debug("mHasSmallWalletAuth==" + hasSmallWalletAuth);
        LogUtils2.debug("mHasPayCardAuth==" + hasPayCardAuth);
        LogUtils2.debug("mHasDigitalRMBAuth==" + hasDigitalRmbAuth);
    }

    /**
     * Only request code 19 is handled, which is the code used by every bind page started from
     * payWithSelectedCard.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 19) {
            //绑定银行卡
            if (resultCode == RESULT_OK) {
                // The extras are read only when data is present; otherwise bindMedium and cardType
                // keep their earlier values, which submitPayOrder may still use.
                if (data != null) {
                    bindMedium = data.getStringExtra("cardNo");
                    cardType = data.getStringExtra("cardType");
                }
                // With bindAndSelectAction, the selected entry is marked bound locally and the
                // desk popup is shown again without a reload; any other action hands RESULT_OK
                // back to the caller and closes the screen.
                if (bindAndSelectAction.equals(currentAction)) {
                    //成功后更新绑定状态，再次弹出收银台弹窗
                    availableCards.get(selectedIndex).setBindStatus("1");
                    showPayDeskDialog();
                } else {
                    setResult(resultCode);
                    finish();
                }
            } else {
                //重置状态
                addingNewCard = false;
                // A cancelled or failed bind drops back to paying with an existing entry, so a
                // later pay tap does not reopen the bind page.
                currentAction = justPayAction;
            }
        }
    }

    /**
     * Forwards the results to the helper and passes this activity as the callback that receives
     * onGranted or onDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Clears the flag first, then runs the step remembered in pendingPermissionAction; any other
     * value does nothing.
     */
    @Override
    public void onGranted(int requestCode) {
        permissionsGranted = false;
        if ("openEwallet".equals(pendingPermissionAction)) {
            openEwalletPage();
        } else if ("setSafePwd".equals(pendingPermissionAction)) {
            showSetSafePwdDialog();
        }
    }

    /**
     * Shows the settings dialog for the denied permissions and marks the permissions as missing
     * again.
     */
    @Override
    public void onDenied(int requestCode, String[] permissions, String[] deniedPermissions) {
        permissionHelper.showSettingsDialog(this, requestCode, deniedPermissions);
        permissionsGranted = true;
        LogUtils2.print("权限", "showMissingPermissionDialog:" + requestCode);
    }

    /**
     * Below Android M there is no runtime request and permissionHelper was never created, so the
     * method only clears the flag. On M and above, a request with code 124 is made only when one
     * of the permissions is denied. The answer then arrives later through onGranted or onDenied,
     * and the flag keeps its earlier value in the meantime.
     */
    public void requestCameraPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionHelper.hasAnyDenied(requiredPermissions)) {
                permissionHelper.requestPermissions(this, 124, requiredPermissions, permissionRationales);
            } else {
                permissionsGranted = false;
            }
        } else {
            permissionsGranted = false;
        }
    }

    //设置安全密码弹窗
    public final void showSetSafePwdDialog() {
        // Asks the user to set a security password. Confirming starts verification with step 22,
        // and when that step is reached the password manager's confirm dialog is shown with empty
        // handlers. Cancelling does nothing and leaves the user on the desk.
        AlertDialogs.createPopupDialog(this, "您未设置安全密码，请先设置安全密码",
                true, "去设置", "放弃", true, new AlertDialogs.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        PayPasswordManager.getInstance().startVerification(BrideRaPayIndexActivity.this,
                                22, new PayPasswordManager.ResultCallback() {
                                    @Override
                                    public void onStepChanged(int step) {
                                        if (22 == step) {
                                            PayPasswordManager.getInstance().showConfirmDialog(BrideRaPayIndexActivity.this, new PayPasswordManager.ConfirmCallback() {
                                                @Override
                                                public void onConfirm() {
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFailure(String code, String msg) {

                                    }
                                });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    public final void setTitleText() {
        toolbarTitle.setText(getString(R.string.xaid_pay_index_title));
    }

    /**
     * 查询是否设置了安全密码
     */
    public final void queryPayDeskCards() {
        // Only asks the password manager whether a security password exists and hands the answer
        // to checkSafePwdFor. Callers set currentAction and addingNewCard before calling, because
        // this path ends in payWithSelectedCard.
        PayPasswordManager.getInstance().querySecurityCodeState(this,
                true, true, new PayPasswordManager.QueryCallback() {
                    @Override
                    public void onQueryResult(boolean hasSafePwd) {
                        checkSafePwdFor(hasSafePwd);
                    }

                    @Override
                    public void onQueryFailed(String code, String msg) {
                        // On failure the code string, not the message, is shown, with a generic
                        // text when it is empty; no payment step follows.
                        if (!TextUtils.isEmpty(code)) {
                            ToastUtils.showText(code);
                        } else {
                            ToastUtils.showText("服务器接口异常");
                        }
                    }
                });
    }

    /**
     * 显示收银台弹窗
     */
    public final void showPayDeskDialog() {
        // The amount is re-read from the displayed text each time; setupTodo filled that text from
        // the cached pay info.
        String amount = amountView.getText().toString().trim();
        // The first show builds the popup with the selected entry, or with null when no entry is
        // usable, and wires its listener; later shows reuse it and only push the current amount
        // and entry.
        if (payDeskDialog == null) {
            if (availableCards != null && availableCards.size() > 0) {
                payDeskDialog = new PayDeskPopup(this, amount, availableCards.get(selectedIndex), selectedIndex,
                        hasSmallWalletAuth, hasPayCardAuth, hasDigitalRmbAuth, payInfo);
            } else {
                payDeskDialog = new PayDeskPopup(this, amount, null, selectedIndex,
                        hasSmallWalletAuth, hasPayCardAuth, hasDigitalRmbAuth, payInfo);
            }

            payDeskDialog.setOnClickListener(new PayDeskPopup.Listener() {
                @Override
                public void close() {
                    payDeskDialog.dismiss();
                }

                @Override
                public void onPay(View view, String amount, BrideRaPayDeskCardListEntity.PayDeskCardInfo card) {
                    // Wallet-type entries (IsEwallet "3") are refused while ewalletNotRegistered
                    // is set, which leaves the popup open; other entries go straight on.
                    if ("3".equals(card.getIsEwallet())) {
                        //钱包支付
                        if (ewalletNotRegistered) {
                            ToastUtils.showText("请先注册数字人民币钱包");
                            return;
                        }
                    }
                    //我要付款
                    payDeskDialog.dismiss();
                    addingNewCard = false;

                    // Paying starts from the password check, whose dialog listener calls
                    // payWithSelectedCard; that method reads justPayAction and pays with the
                    // selected entry.
                    currentAction = justPayAction;
                    queryPayDeskCards();
                }

                // Dropping the popup forces showPayDeskDialog to rebuild it later; the list popup
                // is shown with the index the desk passed.
                @Override
                public void onCardSelect(View view, int index) {
                    //选择卡时
                    payDeskDialog.dismiss();
                    //下次会重新实例化PayDeskPopup
                    payDeskDialog = null;
                    selectedIndex = index;
                    //显示选择银行卡弹窗
                    showBankCardDialog();
                }
            });
        } else {
            payDeskDialog.setAmount(amount);
            if (availableCards != null && availableCards.size() > 0) {
                payDeskDialog.updateCard(availableCards.get(selectedIndex),
                        hasSmallWalletAuth, hasPayCardAuth, hasDigitalRmbAuth, payInfo);
            } else {
                payDeskDialog.updateCard(null,
                        hasSmallWalletAuth, hasPayCardAuth, hasDigitalRmbAuth, payInfo);
            }
        }
        payDeskDialog.show();
    }

    /**
     * 使用选中的银行卡支付
     */
    public final void payWithSelectedCard() {
        // The kind flag IsEwallet picks the card type passed on: "1" maps to cardType "0", "2"
        // copies the entry's own type, and "3" takes the wallet path, which returns on its own.
        // Bind status "1" submits the order, "2" starts a bind page with request code 19, and any
        // other status does nothing.
        if (justPayAction.equals(currentAction)) {
            //我要付款
            String amount = amountView.getText().toString().trim();
            // selectedIndex must point into availableCards here; the list rebuild resets it to 0
            // when it runs past the end.
            selectedCard = availableCards.get(selectedIndex);
            String IsEwallet = selectedCard.getIsEwallet();
            if ("1".equals(IsEwallet)) {
                cardType = "0";
            } else if ("2".equals(IsEwallet)) {
                cardType = selectedCard.getCardType();
            } else if ("3".equals(IsEwallet)) {
                //钱包支付
                String signNo = selectedCard.getSignNo();
                if ("1".equals(selectedCard.getBindStatus())) {
                    //已绑定 提交支付
                    submitPayOrder(amount, signNo, IsEwallet);
                } else if ("2".equals(selectedCard.getBindStatus())) {
                    //未绑定 到绑定页面
                    Intent intent = new Intent(this, BrideRaWhiteListActivity.class);
                    intent.putExtra("pageName", "addDigitalWalletPage");
                    if ("pcpay".equals(payFromType)) {
                        intent.putExtra("payType", "pcpay");
                    } else if ("scanpay".equals(payFromType)) {
                        intent.putExtra("payType", "scanpay");
                    } else {
                        intent.putExtra("payType", "payDesk");
                    }
                    intent.putExtra("amount", amount);
                    intent.putExtra("payInfo", payInfo);
                    startActivityForResult(intent, 19);
                    // After the wallet bind page, onActivityResult sees bindAndPayAction and, on
                    // success, returns RESULT_OK and closes this screen.
                    currentAction = bindAndPayAction;
                }
                return;
            }
            if ("1".equals(selectedCard.getBindStatus())) {
                //已绑定 提交支付
                submitPayOrder(amount, selectedCard.getSignNo(), IsEwallet);
            } else if ("2".equals(selectedCard.getBindStatus())) {
                //未绑定 到绑定页面
                BrideRaBankCardEntity identityBankCardEntity = new BrideRaBankCardEntity();
                identityBankCardEntity.setCardNo(selectedCard.getEnBankCard());
                identityBankCardEntity.setBankName(selectedCard.getBankName());
                identityBankCardEntity.setCardType(cardType);

                Intent intent = new Intent(this, BrideRaAddCardMsgActivity.class);
                intent.putExtra("cardEntity", identityBankCardEntity);
                intent.putExtra("isNeedNs", true);

                // The card type decides the extras: "0" gives cash-only with nsOperType "3", "1"
                // gives cash-only with "2", and "2" gives not cash-only with "2"; other values add
                // neither extra.
                if ("0".equals(cardType)) {
                    intent.putExtra("isOnlyCashCard", true);
                    intent.putExtra("nsOperType", "3");
                } else if ("1".equals(cardType)) {
                    intent.putExtra("isOnlyCashCard", true);
                    intent.putExtra("nsOperType", "2");
                } else if ("2".equals(cardType)) {
                    intent.putExtra("isOnlyCashCard", false);
                    intent.putExtra("nsOperType", "2");
                }

                if ("pcpay".equals(payFromType)) {
                    intent.putExtra("payType", "pcpay");
                } else if ("scanpay".equals(payFromType)) {
                    intent.putExtra("payType", "scanpay");
                } else {
                    intent.putExtra("payType", "payDesk");
                }
                intent.putExtra("amount", amount);
                startActivityForResult(intent, 19);

            }

        } else if (bindAndPayAction.equals(currentAction)) {
            //添加银行卡支付
            String amount = amountView.getText().toString().trim();
            // Adding a new card always opens the bind page with nsOperType "1" and cash-only off;
            // success there also closes this screen through onActivityResult.
            Intent intent = new Intent(this, BrideRaBindCardActivity.class);
            boolean needNs = true;
            intent.putExtra("isOnlyCashCard", false);
            intent.putExtra("isNeedNs", needNs);
            intent.putExtra("nsOperType", "1");

            if ("pcpay".equals(payFromType)) {
                intent.putExtra("payType", "pcpay");
            } else if ("scanpay".equals(payFromType)) {
                intent.putExtra("payType", "scanpay");
            } else {
                intent.putExtra("payType", "payDesk");
            }
            intent.putExtra("amount", amount);
            startActivityForResult(intent, 19);
        }
    }

    /**
     * 显示选择银行卡弹窗
     */
    public final void showBankCardDialog() {

        // The popup and its listener are built once. Every call, the first included, then pushes
        // the current lists, index and flags with updateData before showing, so a rebuilt list is
        // reflected.
        if (bankCardDialog == null) {
            bankCardDialog = new BankListPopup(this, availableCards,
                    unavailableCards, selectedIndex,
                    hasSmallWalletAuth, hasPayCardAuth, hasDigitalRmbAuth, payInfo);

            bankCardDialog.setOnClickListener(new BankListPopup.Listener() {
                // Closing the list returns to the desk popup rather than leaving the screen.
                @Override
                public void close() {
                    showPayDeskDialog();
                }

                @Override
                public void onBankCardClick() {
                    //如果不足5张银行卡,就支持，否则提示用户
                    if (bankCardCount < 5) {
                        // bankCardCount comes from the last list rebuild: 4 usable bank cards lets
                        // the user add a fifth, while 5 shows the limit message. Adding sets
                        // bindAndPayAction and goes through the password check to the bind page.
                        bankCardDialog.dismiss();
                        //添加新卡
                        addingNewCard = true;
                        currentAction = bindAndPayAction;
                        queryPayDeskCards();
                    } else {
                        ToastUtils.showText("最多绑定5张银行卡");
                    }
                }

                @Override
                public void onCardSelected(View view, int index) {
                    //选择卡，改变选中状态
                    selectedIndex = index;
                    // The chosen index is stored before the desk popup is shown, so
                    // showPayDeskDialog updates it with that entry.
                    bankCardDialog.dismiss();
                    showPayDeskDialog();
                }
            });
            bankCardDialog.setBankCardMsg("添加银行卡付款");
        }

        bankCardDialog.updateData(availableCards, unavailableCards, selectedIndex,
                hasSmallWalletAuth, hasPayCardAuth, hasDigitalRmbAuth, payInfo);
        bankCardDialog.show();
    }

    /**
     * Shows the message, then opens the result page with eventType "2" and the failing code,
     * describing the entry chosen in payWithSelectedCard. The same intent is set as a RESULT_OK
     * result before finishing.
     */
    @Override
    public void onCardPayFailed(String code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        Intent intent = new Intent(this, BrideRaPayResultStateActivity.class);
        intent.putExtra("eventType", "2");
        intent.putExtra("retCode", code);
        intent.putExtra("errorMsg", msg);
        intent.putExtra("corpSerno", "");
        intent.putExtra("bankName", selectedCard.getBankName());
        intent.putExtra("cardNo", selectedCard.getEnBankCard());
        intent.putExtra("cardType", cardType);
        intent.putExtra("payInfo", payInfo);
        if ("pcpay".equals(payFromType)) {
            intent.putExtra("payType", "pcpay");
        } else if ("scanpay".equals(payFromType)) {
            intent.putExtra("payType", "scanpay");
        } else {
            intent.putExtra("payType", "payDesk");
        }
        startActivity(intent);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 已设置安全密码则验证密码后支付，否则引导设置安全密码
     */
    public final void checkSafePwdFor(boolean hasSafePwd) {
        // With a password set, the login dialog is shown and any step change opens the manager's
        // confirm dialog. The dialog listener's onDialogCancelled is what continues to
        // payWithSelectedCard.
        if (hasSafePwd) {
            PayPasswordManager.getInstance().showLoginDialog(this, new PayPasswordManager.ResultCallback() {
                @Override
                public void onStepChanged(int step) {
                    PayPasswordManager.getInstance().showConfirmDialog(BrideRaPayIndexActivity.this, new PayPasswordManager.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }

                @Override
                public void onFailure(String code, String msg) {
                    // Failure shows the code text, or a generic text when it is empty, and no
                    // payment follows.
                    if (!TextUtils.isEmpty(code)) {
                        ToastUtils.showText(code);
                    } else {
                        ToastUtils.showText("服务器接口异常");
                    }
                }

                @Override
                public void onSuccess() {
                }
            }, new PayPasswordManager.DialogListener() {
                @Override
                public void onDialogCancelled() {
                    // Payment continues only from here; the forgot-password, shown and submitted
                    // events have empty handlers in this class.
                    payWithSelectedCard();
                }

                @Override
                public void onForgotPassword() {
                }

                @Override
                public void onDialogShown() {
                }

                @Override
                public void onPasswordSubmitted() {
                }
            });
        } else {
            // The action is remembered before the request, because if permissions are still
            // missing, onGranted shows the dialog later instead of this method.
            pendingPermissionAction = "setSafePwd";
            requestCameraPermissions();
            if (!permissionsGranted) {
                showSetSafePwdDialog();
            }
        }
    }

    /**
     * @explain 获取支付参数
     **/
    public final void submitPayOrder(String amount, String signNo, String IsEwallet) {
        // IsEwallet "3" sends the digital wallet fields with decpMerId as merId, and any other
        // value sends the bank-card fields with merId. chanelType is "3" for pcpay, "4" for
        // scanpay (which also adds the partner appId), and "2" otherwise. A JSONException only
        // prints the stack trace, so no request is sent and the screen stays as it is.
        JSONObject json = new JSONObject();
        if ("3".equals(IsEwallet)) {
            try {
                json.put("merId", payInfo.getDecpMerId());
                json.put("goodsId", payInfo.getGoodsId());
                json.put("goodsNum", payInfo.getGoodsNum());
                json.put("goodsName", payInfo.getGoodsName());
                json.put("amount", amount);
                json.put("openId", userInfo.getOpenId());
                if ("pcpay".equals(payFromType)) {
                    json.put("chanelType", "3");
                } else if ("scanpay".equals(payFromType)) {
                    json.put("chanelType", "4");
                    json.put("appId", payInfo.getPartnerAppId());
                } else {
                    json.put("chanelType", "2");
                }
                json.put("partnerOrderId", payInfo.getPartnerOrderId());
                mPresenter.payByDigitalWallet(this, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // When a new card is being added, bindMedium keeps the number returned by the bind
            // page; otherwise it is taken from the selected entry.
            if (!addingNewCard) {
                bindMedium = availableCards.get(selectedIndex).getEnBankCard();
            }
            try {
                json.put("openId", userInfo.getOpenId());
                json.put("merId", payInfo.getMerId());
                json.put("amount", amount);
                json.put("signNo", signNo);
                json.put("goodsId", payInfo.getGoodsId());
                json.put("goodsName", payInfo.getGoodsName());
                json.put("goodsNum", payInfo.getGoodsNum());
                json.put("bindMedium", bindMedium);
                json.put("bizType", payInfo.getBizType());
                json.put("goodsDesc", payInfo.getGoodsDesc());
                json.put("accessType", payInfo.getAccessType());
                json.put("partnerOrderId", payInfo.getPartnerOrderId());
                if ("pcpay".equals(payFromType)) {
                    json.put("chanelType", "3");
                } else if ("scanpay".equals(payFromType)) {
                    json.put("chanelType", "4");
                    json.put("appId", payInfo.getPartnerAppId());
                } else {
                    json.put("chanelType", "2");
                }
                mPresenter.payByBankCard(this, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public BrideRaPayPresenter makePresenter() {
        return new BrideRaPayPresenter();
    }

    /**
     * Routes all clicks to this activity, where onViewClick dispatches by view id; it needs the
     * views bound in setupImmersiveBar.
     */
    @Override
    public void initListener() {
        titleBackLayout.setOnClickListener(this);
        doPayButton.setOnClickListener(this);
        addCardButton.setOnClickListener(this);
        chargeButton.setOnClickListener(this);
        openEwalletButton.setOnClickListener(this);
    }

    /**
     * Fast repeated taps are dropped before any id check. Each action button checks the network
     * first and shows a toast instead of acting when offline.
     */
    @Override
    public void onViewClick(View view, boolean isFastClick) {
        int id = view.getId();
        if (isFastClick) {
            return;
        }
        if (id == R.id.fl_title_back) {
            finish();
        } else if (id == R.id.xaid_btn_do_pay) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showText("网络异常，请稍后重试");
                return;
            }
            // A digital-RMB-only order, with an empty merId and a decpMerId set, is blocked until
            // the last list parse found an opened wallet entry.
            String decpMerId = payInfo.getDecpMerId();
            if (TextUtils.isEmpty(payInfo.getMerId()) && !TextUtils.isEmpty(decpMerId) && !isDecpOpened) {
                ToastUtils.showText("您未开通数字人民币支付，请开通后重试");
                return;
            }
            showPayDeskDialog();
        } else if (id == R.id.xaid_btn_add_card_to_pay) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showText("网络异常，请稍后重试");
                return;
            }
            // Adding a card marks the new-card case and the bind action, then runs the password
            // check that leads to payWithSelectedCard's bind branch.
            addingNewCard = true;
            currentAction = bindAndPayAction;
            queryPayDeskCards();
        } else if (id == R.id.xaid_btn_open_ewallet) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showText("网络异常，请稍后重试");
                return;
            }
            // If the permissions are already held, the page opens right away. Otherwise
            // onGranted opens it through the pending action.
            pendingPermissionAction = "openEwallet";
            requestCameraPermissions();
            if (!permissionsGranted) {
                openEwalletPage();
            }
        } else if (id == R.id.xaid_btn_do_charge) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showText("网络异常，请稍后重试");
                return;
            }
            openRechargePage();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_digital_identity_pay_index;
    }

    /**
     * permissionHelper is created only on Android M and above, which matches
     * requestCameraPermissions using it only there. Pay info comes from IdentityCache and user
     * info from AppConfig2. The amount put into amountView is what the balance checks and pay
     * requests read back.
     */
    @Override
    public void setupTodo(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper();
        }
        //读取 Intent 数据
        readIntentExtras();
        setTitleText();
        userInfo = AppConfig2.userInfo;
        BrideRaPayInfoEntity entity = payInfo = IdentityCache.getInstance(XaidApplication.getContext())
                .getPayInfo();
        amountView.setText(entity.getAmount());
        payInfo.getMerId();
        payInfo.getDecpMerId();
        collectionOrgView.setText(payInfo.getMerName());
        shopNameView.setText(payInfo.getGoodsName());
    }

    /**
     * Shows the message or a generic error; only the scanpay flow closes the screen, and other
     * flows stay open.
     */
    @Override
    public void onRequestFailed(String code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        if ("scanpay".equals(payFromType)) {
            finish();
        }
    }

    /**
     * 解析收银台卡列表，分为可用与不可用两组
     */
    @Override
    public void showDigitalPayDeskCardsResult(BrideRaPayDeskCardListEntity entity) {
        // Both lists are rebuilt from scratch on every result, so entries never carry over between
        // reloads.
        availableCards.clear();
        unavailableCards.clear();
        String merId = payInfo.getMerId();
        String decpMerId = payInfo.getDecpMerId();
        List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> list = entity.getList();
        if (list != null && list.size() > 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                BrideRaPayDeskCardListEntity.PayDeskCardInfo info = list.get(i);
                // The merchant setup picks the rules. Bank-card merchant only (merId set,
                // decpMerId empty) handles kinds "1" and "2", and digital-RMB only (the reverse)
                // handles kind "3". Any other mix handles all three kinds.
                if (TextUtils.isEmpty(decpMerId) && !TextUtils.isEmpty(merId)) {
                    if ("1".equals(info.getIsEwallet())) {
                        // Kind "1" is sorted by openStatus: "0" is unusable, "1" checks the
                        // balance, "2" is unusable only with small-wallet authority, and other
                        // values are dropped.
                        if ("0".equals(info.getOpenStatus())) {
                            unavailableCards.add(info);
                        } else if ("1".equals(info.getOpenStatus())) {
                            String balance = info.getBalance();
                            // An open entry with no balance text is skipped entirely.
                            if (TextUtils.isEmpty(balance)) {
                                continue;
                            }
                            // Balance and amount are both scaled by 100 and compared. For balance
                            // "10.00" and amount "12.50", 1000 < 1250, so the entry is dropped
                            // when neither pay-card nor digital-RMB authority was passed and
                            // marked unusable otherwise; a balance of "20.00" is usable in both
                            // cases. Double.parseDouble throws on text that is not a number.
                            if (!hasPayCardAuth && !hasDigitalRmbAuth) {
                                if (!(Double.parseDouble(balance) * 100.0
                                        < Double.parseDouble(amountView.getText().toString().trim()) * 100.0)) {
                                    availableCards.add(info);
                                }
                            } else if (Double.parseDouble(balance) * 100.0
                                    < Double.parseDouble(amountView.getText().toString().trim()) * 100.0) {
                                unavailableCards.add(info);
                            } else {
                                availableCards.add(info);
                            }
                        } else if ("2".equals(info.getOpenStatus()) && hasSmallWalletAuth) {
                            unavailableCards.add(info);
                        }
                    } else if ("2".equals(info.getIsEwallet())) {
                        availableCards.add(info);
                    }
                } else if (TextUtils.isEmpty(merId) && !TextUtils.isEmpty(decpMerId)) {
                    if ("3".equals(info.getIsEwallet())) {
                        // An opened wallet makes the entry usable and clears ewalletNotRegistered;
                        // a closed one is unusable and sets that flag only when it is the list's
                        // single entry.
                        if ("1".equals(info.getIsDecpOpen())) {
                            isDecpOpened = true;
                            ewalletNotRegistered = false;
                            availableCards.add(info);
                        } else {
                            if (list.size() == 1) {
                                ewalletNotRegistered = true;
                                isDecpOpened = false;
                            }
                            unavailableCards.add(info);
                        }
                        // The three branches all end the same way: ewalletNotRegistered is cleared
                        // whenever small-wallet or pay-card authority was passed, so it stays true
                        // only when neither was passed.
                        boolean smallWalletAuth = hasSmallWalletAuth;
                        if (smallWalletAuth && hasPayCardAuth) {
                            if (ewalletNotRegistered) {
                                ewalletNotRegistered = false;
                            }
                        } else if (smallWalletAuth) {
                            if (ewalletNotRegistered) {
                                ewalletNotRegistered = false;
                            }
                        } else if (hasPayCardAuth && ewalletNotRegistered) {
                            ewalletNotRegistered = false;
                        }
                    }
                } else if ("1".equals(info.getIsEwallet())) {
                    if ("0".equals(info.getOpenStatus())) {
                        unavailableCards.add(info);
                    } else if ("1".equals(info.getOpenStatus())) {
                        String balance = info.getBalance();
                        if (TextUtils.isEmpty(balance)) {
                            continue;
                        }
                        if (!hasPayCardAuth && !hasDigitalRmbAuth) {
                            if (!(Double.parseDouble(balance) * 100.0
                                    < Double.parseDouble(amountView.getText().toString().trim()) * 100.0)) {
                                availableCards.add(info);
                            }
                        } else if (Double.parseDouble(balance) * 100.0
                                < Double.parseDouble(amountView.getText().toString().trim()) * 100.0) {
                            unavailableCards.add(info);
                        } else {
                            availableCards.add(info);
                        }
                    } else if ("2".equals(info.getOpenStatus()) && hasSmallWalletAuth) {
                        unavailableCards.add(info);
                    }
                } else if ("2".equals(info.getIsEwallet())) {
                    availableCards.add(info);
                } else if ("3".equals(info.getIsEwallet())) {
                    if ("1".equals(info.getIsDecpOpen())) {
                        ewalletNotRegistered = false;
                        isDecpOpened = true;
                        availableCards.add(info);
                    } else {
                        isDecpOpened = false;
                        if (list.size() == 1) {
                            ewalletNotRegistered = true;
                        }
                        unavailableCards.add(info);
                    }
                    boolean smallWalletAuth = hasSmallWalletAuth;
                    if (smallWalletAuth && hasPayCardAuth) {
                        if (ewalletNotRegistered) {
                            ewalletNotRegistered = false;
                        }
                    } else if (smallWalletAuth) {
                        if (ewalletNotRegistered) {
                            ewalletNotRegistered = false;
                        }
                    } else if (hasPayCardAuth && ewalletNotRegistered) {
                        ewalletNotRegistered = false;
                    }
                }
            }
        } else {
            // With an empty list, placeholder entries with an empty balance and openStatus "0" are
            // added to the unusable list, depending on the authority flags.
            boolean smallWalletAuth = hasSmallWalletAuth;
            // With all three authorities, a placeholder is added unless merId is empty and
            // decpMerId is set, since the two inner conditions together cover every other mix.
            if (smallWalletAuth && hasPayCardAuth && hasDigitalRmbAuth) {
                if (TextUtils.isEmpty(decpMerId) && !TextUtils.isEmpty(merId)) {
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo info = new BrideRaPayDeskCardListEntity.PayDeskCardInfo();
                    info.setBalance("");
                    info.setOpenStatus("0");
                    unavailableCards.add(info);
                } else if (!TextUtils.isEmpty(merId) || TextUtils.isEmpty(decpMerId)) {
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo info = new BrideRaPayDeskCardListEntity.PayDeskCardInfo();
                    info.setBalance("");
                    info.setOpenStatus("0");
                    unavailableCards.add(info);
                }
            } else if (!smallWalletAuth && !hasPayCardAuth && hasDigitalRmbAuth) {
                ewalletNotRegistered = true;
            } else if ((smallWalletAuth || !hasPayCardAuth || hasDigitalRmbAuth)
                    && (smallWalletAuth || !hasPayCardAuth || !hasDigitalRmbAuth)
                    && (!smallWalletAuth || hasPayCardAuth || hasDigitalRmbAuth)
                    && smallWalletAuth && hasPayCardAuth) {
                BrideRaPayDeskCardListEntity.PayDeskCardInfo info = new BrideRaPayDeskCardListEntity.PayDeskCardInfo();
                info.setBalance("");
                info.setOpenStatus("0");
                unavailableCards.add(info);
            }
        }
        // Whatever the result, only the pay button is shown; the other three stay hidden.
        addCardButton.setVisibility(View.GONE);
        doPayButton.setVisibility(View.VISIBLE);
        openEwalletButton.setVisibility(View.GONE);
        chargeButton.setVisibility(View.GONE);
        // Keeps the selection valid after a shorter rebuild: with selectedIndex 2 and two usable
        // entries, it falls back to 0. An empty usable list also leaves it at 0.
        if (selectedIndex >= availableCards.size()) {
            selectedIndex = 0;
        }
        // Counts usable bank cards (kind "2") for the five-card limit in the list popup; unusable
        // entries are not counted.
        bankCardCount = 0;
        for (BrideRaPayDeskCardListEntity.PayDeskCardInfo info : availableCards) {
            if ("2".equals(info.getIsEwallet())) {
                bankCardCount++;
            }
        }
    }

    /**
     * Copies the returned order fields into payInfo, keeping the old merchant name when none is
     * returned. It then opens the result page with eventType "2" and retCode "0" for the entry
     * chosen in payWithSelectedCard, and closes with RESULT_OK. optString yields an empty string
     * for a missing key, so absent goods, amount or order fields overwrite payInfo with empty
     * text.
     */
    @Override
    public void onCardPaySuccess(JSONObject json) {
        String merName = json.optString("merName");
        String goodsName = json.optString("goodsName");
        String amount = json.optString("amount");
        String orderId = json.optString("orderId");
        String partnerOrderId = json.optString("partnerOrderId");
        if (!TextUtils.isEmpty(merName)) {
            payInfo.setMerName(merName);
        }
        payInfo.setGoodsName(goodsName);
        payInfo.setAmount(amount);
        payInfo.setOrderId(orderId);
        payInfo.setPartnerOrderId(partnerOrderId);
        ToastUtils.showText("付款成功");
        Intent intent = new Intent(this, BrideRaPayResultStateActivity.class);
        intent.putExtra("eventType", "2");
        intent.putExtra("retCode", "0");
        intent.putExtra("errorMsg", "");
        intent.putExtra("corpSerno", "");
        intent.putExtra("bankName", selectedCard.getBankName());
        intent.putExtra("cardNo", selectedCard.getEnBankCard());
        if ("pcpay".equals(payFromType)) {
            intent.putExtra("payType", "pcpay");
        } else if ("scanpay".equals(payFromType)) {
            intent.putExtra("payType", "scanpay");
        } else {
            intent.putExtra("payType", "payDesk");
        }
        intent.putExtra("cardType", cardType);
        intent.putExtra("payInfo", payInfo);
        startActivity(intent);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Code "0" is the only case that shows success and copies the returned fields into payInfo;
     * any other code shows the message or a generic error. Either way, the result page opens with
     * eventType "5" and cardType "3", and RESULT_OK is set before finishing.
     */
    @Override
    public void onWalletPayResult(String code, String msg, JSONObject json) {
        String merName = json.optString("merName");
        String goodsName = json.optString("goodsName");
        String amount = json.optString("amount");
        String orderId = json.optString("orderId");
        String partnerOrderId = json.optString("partnerOrderId");
        if ("0".equals(code)) {
            ToastUtils.showText("付款成功");
            if (!TextUtils.isEmpty(merName)) {
                payInfo.setMerName(merName);
            }
            payInfo.setGoodsName(goodsName);
            payInfo.setAmount(amount);
            payInfo.setOrderId(orderId);
            payInfo.setPartnerOrderId(partnerOrderId);
        } else if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        Intent intent = new Intent(this, BrideRaPayResultStateActivity.class);
        intent.putExtra("eventType", "5");
        intent.putExtra("retCode", code);
        intent.putExtra("errorMsg", msg);
        intent.putExtra("cardType", "3");
        intent.putExtra("payInfo", payInfo);
        if ("pcpay".equals(payFromType)) {
            intent.putExtra("payType", "pcpay");
        } else if ("scanpay".equals(payFromType)) {
            intent.putExtra("payType", "scanpay");
        } else {
            intent.putExtra("payType", "payDesk");
        }
        startActivity(intent);
        setResult(RESULT_OK, intent);
        finish();
    }
}
