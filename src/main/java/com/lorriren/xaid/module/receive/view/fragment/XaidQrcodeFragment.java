/*
 * Shows the user's digital identity QR code inside BrideRaMainActivity, keeps it fresh on a
 * 60-second countdown, and adds an optional identity-code payment feature on top of it. A code
 * comes from a chain of steps: basicUniteApply returns bsn, randomNum and ctid; CtidAuthService
 * turns them into request data; the presenter fetches an image stream; and the stream is turned
 * into a bitmap, redrawn in the health-code colour with a centred logo, and displayed. While a
 * code is shown, the countdown polls the pay-order status on alternate seconds, and the
 * DigitalIdMainView callbacks send each result to a dialog, a popup or a result activity. Much of
 * the state lives on the host activity (position, bid status, level, mode flags) and in static
 * AppConfig2, and most paths check it before they act. A non-empty trafficOrders list makes most
 * refresh and result callbacks stop early, so the unpaid-order dialogs stay in control.
 */
package com.lorriren.xaid.module.receive.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.anicert.verification.lib_identify.identification.CtidAuthService;
import cn.anicert.verification.lib_identify.identification.IctidAuthService;
import cn.anicert.verification.lib_identify.third.CtidNum;
import cn.anicert.verification.lib_identify.third.Result;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.mvp.BaseMvpFragment;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.bean.BrideRaAuthStatusEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaBankCardEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayDeskCardListEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayManageQueryEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayQrcodeOrderResultEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveBasicUniteApplyEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveQrcodeEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveResultEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaSceneAuthEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaTrafficRecordListEntity;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;
import com.lorriren.xaid.module.receive.view.activity.BrideRaAddCardMsgActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaBindCardActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaDefrostActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaEWalletMoneyActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaGetAuthActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaMainActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaOtherPersonActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaPayQrcodeOrderResultActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaPayResultActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaPersonalAuthActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaQuickShowQrcodeMsgCodeActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaReceiveActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaShowScanActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaSpecialAuthActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaTrafficBusActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaWhiteListActivity;
import com.lorriren.xaid.scankit.XaidHwScanActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.activity.ActivityStack;
import app.util.ContextUtils;
import dialog.AlertDialogs;
import ewallet.sdk.common.ui.image.BitmapUtils;
import app.logging.DimensionUtil;
import app.logging.LogUtils2;
import app.logging.PreferenceHelper;
import app.logging.ToastUtils;
import util.timer.CountDownListener;
import util.timer.PausableCountDownTimer;
import app.face.live.FaceVerifier;
import app.identity.auth.IdentityCache;
import app.identity.auth.PayPasswordManager;
import app.identity.auth.SignVerifier;
import app.bridera.wallet.BrideRaPresenter;
import app.identity.callback.DigitalIdMainView;
import pay.popup.BankListPopup;
import pay.popup.OrderToPayPopup;
import pay.popup.QrcodePayBankPopup;

/**
 * @function: 数字身份码类
 */
public class XaidQrcodeFragment extends BaseMvpFragment<DigitalIdMainView, BrideRaPresenter> implements DigitalIdMainView {

    /**
     * Status-bar spacer; initData sizes it from the status-bar height and the top-view width.
     */
    public View topView;
    /**
     * Image stream and its size string from the latest qrcode result. They are kept so that
     * countdown expiry can redraw the same code as expired without a new request. width goes
     * through Integer.parseInt, so it must hold a decimal integer.
     */
    public String imgStream;
    public String width;
    public LinearLayout qrcodeImgLayout;
    /**
     * Card type passed on to BrideRaAddCardMsgActivity. It is "0" for an isEwallet "1" entry,
     * otherwise the entry's own getCardType. The values "0", "1" and "2" choose the nsOperType and
     * isOnlyCashCard extras.
     */
    public String cardType;
    public TextView upgradeLevelText;
    public ImageView levelImage;
    public LinearLayout expiryLayout;
    /**
     * Order popup for the first pending traffic order. showTrafficOrderPopup builds a new one on
     * every call, and refreshPayState dismisses it before it requests a new code.
     */
    public OrderToPayPopup walletPopup;
    /**
     * Card-choice popup used from the order popup. It is created once and refreshed through
     * updateData on later calls.
     */
    public BankListPopup cardPopup;
    /**
     * Set when the user taps "add bank card" in cardPopup. While it is true, requestPay keeps the
     * current bindMedium instead of reading it from availableCards at selectedIndex.
     */
    public boolean isCardBindingFlow;
    public String amount;
    public String bindMedium;
    /**
     * The unpaid-order dialog currently held. showUnpaidOrderDialog dismisses the previous one
     * before it stores a new one, so only one is kept.
     */
    public PopupWindow unfinishedOrderDialog;
    /**
     * True from verifyPayPassword until one of its password callbacks clears it. While it is set,
     * refreshPayState does not request a new code, so an open password dialog is not torn down.
     * onDestroyView also clears it.
     */
    public boolean isQueryingPay;
    /**
     * Set by refreshQrcode and cleared only in onQrcodeSuccess. Countdown onFinish marks the code
     * expired only when no load is pending.
     */
    public boolean isLoadingQrcode;
    /**
     * Foreground colour for ScanUtil.buildBitmap. initData sets it to the black resource, and
     * onAuthStatusSuccess replaces it according to the health_code status.
     */
    public int qrcodeColor;
    public TextView frozenTipText;
    public RelativeLayout szsfDataLayout;
    public FrameLayout scanLayout;
    /**
     * Last result from the scanner (request 37). hasScanResult marks it as not yet handled, so
     * handleScanResult acts on it once and then clears the flag.
     */
    public HmsScan scanResult;
    public boolean hasScanResult;
    /**
     * buildQrcodeBitmap recycles and replaces logoBitmap and qrBitmap on every rebuild.
     * rawQrBitmap is the image generated by the identity control.
     */
    public Bitmap logoBitmap;
    public Bitmap qrBitmap;
    public Bitmap rawQrBitmap;
    public LinearLayout dataAndPayLayout;
    /**
     * Number of available entries whose isEwallet is "2". cardPopup refuses to add another card
     * once it reaches 5.
     */
    public int cardCount;
    /**
     * Last pay-desk card list. showUnpaidOrderDialog filters it again for each order's control
     * type.
     */
    public BrideRaPayDeskCardListEntity payDeskEntity;
    /**
     * Set before startPayFlow opens a bind or pay activity. The next onResume consumes it and
     * redraws even while traffic orders are pending.
     */
    public boolean isWaitingActivityResult;
    /**
     * isGetResult from the last successful face check. It is passed to the defrost activity, and
     * onUpdateIdentitySuccess clears it after stamping startTime.
     */
    public boolean isBasfaceCallBack;
    public ImageView statusIcon;
    /**
     * bsn and randomNum come from the last applyCtidQrcode success. randomNum seeds
     * getReqQRCodeData and bsn goes with the qrcode request, so both belong to the same apply
     * round.
     */
    public String bsn;
    public FrameLayout qrcodeFrame;
    public String randomNum;
    public LinearLayout payAuthLayout;
    public TextView titleText;
    public ImageView switchImage;
    public TextView nameText;
    public RelativeLayout paySwitchLayout;
    public TextView validDateText;
    /**
     * Order data for the payment in progress. showUnpaidOrderDialog rebuilds it from the first
     * traffic order, and requestPay reads merchant and goods fields from it.
     */
    public BrideRaPayInfoEntity payInfo;
    public TextView timeText;
    public ImageView payTypeLogo;
    public TextView refreshText;
    public QrcodePayBankPopup bankCardPopup;
    public ImageView qrcodeImage;
    public ImageView frozenIcon;
    public FrameLayout backLayout;
    public LinearLayout defrostLayout;
    public LinearLayout refreshTimeLayout;
    /**
     * Round id of the displayed code. It is sent with every pay-order status query and handed to
     * the order result activity.
     */
    public String roundId;
    public LinearLayout errorLayout;
    /**
     * Best face image from the last face check. It is sent to BrideRaDefrostActivity and, on the
     * update path, to presenter.updateIdentity.
     */
    public String faceImage;
    public RelativeLayout successLayout;
    /**
     * Mode string that requestDefrostOrUpdate and startPayFlow branch on: "defrost", "xidOutDate",
     * justPayType or bindAndPayType.
     */
    public String operType;
    public ImageView refreshImage;
    public TextView payTypeText;
    /**
     * Created in initData; requestQrcodeData calls it, so initData must run before any qrcode
     * request.
     */
    public CtidAuthService ctidAuthService;
    public TextView defrostSureText;
    /**
     * Payment entry that is being chosen or paid with. setDefaultPayCard and the activity results
     * for 25 and 38 read from it and write to it, so it must be set before they run.
     */
    public BrideRaPayDeskCardListEntity.PayDeskCardInfo selectedCard;
    /**
     * Count of consecutive 1036 errors. It is reset on a successful qrcode and on any view click.
     */
    public int retryCount;
    /**
     * "1" wallet, "2" bank card, "3" digital RMB, taken from the selected entry's isEwallet. It is
     * sent as the type in setDefaultPayCard.
     */
    public String payType;
    public BrideRaMainActivity mainActivity;
    /**
     * 0 until the first expiry; refreshQrcode sets it to 1. onFinish increments it first, so a
     * code that reaches a value above 1 on expiry is shown as expired.
     */
    public int expireState;
    /**
     * Created lazily by startCountDown. showQrcodeBitmap resets and restarts it for each new code,
     * and stopTimerAndCancel cancels it.
     */
    public PausableCountDownTimer countDownTimer;
    /**
     * Ticks once a second while position 1 is shown. A cancelled java.util.TimerTask cannot be
     * scheduled again, so restartRefreshTask builds a new task through createRefreshTask each
     * time.
     */
    public TimerTask refreshTask;
    public Timer timer = new Timer();
    /**
     * Code lifetime of 60 s ticked every 1000 ms. onTick's even-second test counts elapsed time as
     * 60 minus the remaining seconds, so it depends on this 60 s start.
     */
    public long countDownMillis = 60000L;
    public long tickMillis = 1000L;
    /**
     * Mirrors the server's hasPayment ("1" means on). The switch image and payAuthLayout follow
     * it, and onUpdatePaySwitchSuccess flips it.
     */
    public boolean isPaySwitchOn = false;
    /**
     * Filled from the pay-desk list: entries that can be chosen and entries shown as not opened.
     * selectedIndex indexes availableCards.
     */
    public List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> availableCards = new ArrayList<>();
    public List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> unavailableCards = new ArrayList<>();
    /**
     * -1 means no entry is selected. Callers that use it as an index into availableCards need a
     * value from 0 to size-1.
     */
    public int selectedIndex = -1;
    /**
     * True while the displayed code is the expired redraw. showQrcodeBitmap then overlays it and
     * stops the countdown. applyCtidQrcode clears it.
     */
    public boolean isQrcodeExpired = false;
    /**
     * Allows only one pay-order status query at a time. onTick clears it before querying, and the
     * order-result callbacks and payment dialogs set it back to true.
     */
    public boolean isDataReady = true;
    /**
     * Set when an auth activity starts with request 34. Until that result returns, it blocks
     * qrcode requests and traffic-list handling.
     */
    public boolean isStartingAuthActivity = false;
    /**
     * Pending traffic orders from queryTrafficOrders. While it is non-empty, most refresh paths
     * return early so the unpaid-order flow stays in front.
     */
    public List<BrideRaTrafficRecordListEntity.DigitalTrafficOrderBean> trafficOrders = new ArrayList<>();
    /**
     * The two operType values for startPayFlow: bind a new card and then pay, or pay with the
     * selected entry.
     */
    public String bindAndPayType = "bindAndPay";
    public String justPayType = "justPay";
    /**
     * True when common_segment or custom_segment reports isAuth 1. It is passed as the
     * isAuthorized flag of the qrcode request.
     */
    public boolean isSegmentAuthorized = true;
    /**
     * Options for re-encoding the decoded content: QR type, a one-module margin, and background
     * -1, which as an ARGB int is opaque white.
     */
    public int qrcodeScanType = HmsScan.QRCODE_SCAN_TYPE;
    public int bitmapMargin = 1;
    public int bitmapBackgroundColor = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host must be BrideRaMainActivity, or the cast throws. Nearly every method
        // here reads mainActivity.
        mainActivity = (BrideRaMainActivity) getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Request codes match their launches: 6 defrost, 25 digital-wallet binding, 38 card form, 34
     * auth activities, 37 scanner. Branches that read data check RESULT_OK first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (6 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // Takes the position and bid status returned by BrideRaDefrostActivity. Bid status
                // "1" runs the host's onResume again so it redraws with the new status.
                mainActivity.currentPosition = data.getIntExtra("position", 0);
                mainActivity.szsfBidStatus = data.getStringExtra("bidStatus");

                if ("1".equals(mainActivity.szsfBidStatus)) {
                    mainActivity.onResume();
                }
            }

        } else if (25 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // Digital-wallet binding opened from showBankCardPopup has finished. The entry
                // becomes payType "3", the returned cardId and signNo go into selectedCard, and
                // onPaySwitchChanged sends them to the server.
                payType = "3";
                payTypeText.setText("数字人民币");
                String cardId = data.getStringExtra("cardId");
                String signNo = data.getStringExtra("signNo");
                selectedCard.setCardId(cardId);
                selectedCard.setSignNo(signNo);
                onPaySwitchChanged();
            }

        } else if (38 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The card form has finished. payType follows the selected entry's isEwallet ("1"
                // or "2"); any other value leaves payType unchanged.
                String isEwallet = selectedCard.getIsEwallet();

                if ("1".equals(isEwallet)) {
                    payType = "1";

                } else if ("2".equals(isEwallet)) {
                    payType = "2";
                }

                String cardId = data.getStringExtra("cardId");
                String signNo = data.getStringExtra("signNo");
                selectedCard.setCardId(cardId);
                selectedCard.setSignNo(signNo);
                onPaySwitchChanged();
            }

        } else if (34 == requestCode) {
            // The auth activity has returned, whatever its result. Clearing the flag lets qrcode
            // requests and traffic-list handling run again.
            isStartingAuthActivity = false;

        } else if (37 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The scan is stored first. When verifyEnabled is set or function0080 is off, it
                // is handled now. Otherwise onTrafficOrderListSuccess handles it once no traffic
                // orders remain.
                hasScanResult = true;
                scanResult = data.getParcelableExtra("scanResult");

                if (AppConfig2.verifyEnabled || !mainActivity.function0080Enabled) {
                    handleScanResult();
                }

            } else if (-2 == resultCode) {
                ToastUtils.showText(getResources().getString(R.string.xaid_decode_fail));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Also called from onHiddenChanged, onStop and the position listener as a pause. It clears
        // isQueryingPay, stops the countdown and cancels refreshTask; restartRefreshTask builds a
        // new task later.
        isQueryingPay = false;
        stopTimerAndCancel();
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding pauses the fragment. Showing it again resumes the one-second status check only
        // when the host is on position 1.
        if (hidden) {
            onDestroyView();
        } else if (mainActivity.currentPosition == 1) {
            restartRefreshTask();
        }
    }

    /**
     * Cancels any previous task, builds a new one, and schedules it to run at once and then every
     * 1000 ms on the shared timer.
     */
    private void restartRefreshTask() {
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        createRefreshTask();
        timer.schedule(refreshTask, 0L, 1000L);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainActivity.currentPosition == 1) {
            restartRefreshTask();
        }
        // With pending traffic orders the unpaid-order dialogs own the screen, so the redraw is
        // skipped. The exception is a return from an activity that startPayFlow opened; that flag
        // is consumed here.
        if (trafficOrders.size() > 0 && !isWaitingActivityResult) {
            return;
        }

        if (this.isWaitingActivityResult) {
            this.isWaitingActivityResult = false;
        }

        // Bid status "2" is frozen: scan and data entries are hidden, the valid date shows "-",
        // and either the defrost button (function0020Enabled) or a tip text appears.
        if ("2".equals(mainActivity.szsfBidStatus)) {
            scanLayout.setVisibility(View.GONE);
            szsfDataLayout.setVisibility(View.GONE);
            statusIcon.setImageResource(R.mipmap.xaid_diaital_identity_app_logo_frozen);

            upgradeLevelText.setVisibility(View.GONE);
            validDateText.setText("-");

            if (mainActivity.function0020Enabled) {
                defrostSureText.setVisibility(View.VISIBLE);
            } else {
                frozenTipText.setText("当前身份已冻结，请解冻后进行后续操作");
                defrostSureText.setVisibility(View.GONE);
            }

            return;
        }

        // The data entry shows when verifyEnabled is set, or when the stored level is 1 or 2.
        scanLayout.setVisibility(View.VISIBLE);

        if (AppConfig2.verifyEnabled) {
            szsfDataLayout.setVisibility(View.VISIBLE);

        } else {
            if (AppConfig2.userInfo.getSzsfLevel() == 1 || AppConfig2.userInfo.getSzsfLevel() == 2) {
                szsfDataLayout.setVisibility(View.VISIBLE);
            } else {
                szsfDataLayout.setVisibility(View.GONE);
            }
        }

        // May request a new code, depending on position, bid statuses, network and isQueryingPay.
        refreshPayState();

        // The first test that matches wins. Example: szsfLevel 3 with otherPersonSzsfLevel 1 shows
        // the level-1 image. Levels outside 1 to 3 leave the image unchanged.
        if (mainActivity.szsfLevel == 1 || mainActivity.otherPersonSzsfLevel == 1) {
            levelImage.setImageResource(R.mipmap.xaid_szsf_level1);
        } else if (mainActivity.szsfLevel == 2 || mainActivity.otherPersonSzsfLevel == 2) {
            levelImage.setImageResource(R.mipmap.xaid_szsf_level2);
        } else if (mainActivity.szsfLevel == 3 || mainActivity.otherPersonSzsfLevel == 3) {
            levelImage.setImageResource(R.mipmap.xaid_szsf_level3);
        }

        // Own identity at level 2 or 3 gets the upgrade entry, and the payment rows are hidden;
        // level 3 also hides dataAndPayLayout. Every other case disables and hides the upgrade
        // entry.
        if (!mainActivity.otherPersonMode && (mainActivity.szsfLevel == 2 || mainActivity.szsfLevel == 3)) {
            upgradeLevelText.setEnabled(true);
            upgradeLevelText.setClickable(true);

            payAuthLayout.setVisibility(View.GONE);
            paySwitchLayout.setVisibility(View.GONE);

            upgradeLevelText.setVisibility(View.VISIBLE);

            if (mainActivity.szsfLevel == 3) {
                dataAndPayLayout.setVisibility(View.GONE);
            }

        } else {
            upgradeLevelText.setEnabled(false);
            upgradeLevelText.setClickable(false);
            upgradeLevelText.setVisibility(View.GONE);
        }

        statusIcon.setImageResource(R.mipmap.xaid_diaital_identity_app_logo_unfrozen);
    }

    @Override
    public void onStop() {
        // Leaving the screen pauses it the same way as hiding it.
        super.onStop();
        onDestroyView();
    }

    /**
     * Asks the user to set a safe password, then runs PayPasswordManager with step 22. Each exit
     * clears isQueryingPay, and all exits except failure reload the code through
     * onResumeofnetChanched. Choosing "放弃" (give up) does nothing.
     */
    public void showSetSafePwdDialog() {
        AlertDialogs.createPopupDialog(mainActivity, "您未设置安全密码，请先设置安全密码", true, "去设置",
                "放弃", true, new AlertDialogs.ConfirmCancelListener() {
            @Override
            public void onConfirm() {
                PayPasswordManager.getInstance().startVerification(mainActivity, 22,
                        new PayPasswordManager.ResultCallback() {
                    @Override
                    public void onStepChanged(int requestCode) {
                        // Only step 22, the code this flow started with, opens the confirm dialog,
                        // and both of its buttons reload the code.
                        if (22 == requestCode) {
                            PayPasswordManager.getInstance().showConfirmDialog(mainActivity, new PayPasswordManager.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    isQueryingPay = false;
                                    onResumeofnetChanched();
                                }

                                @Override
                                public void onCancel() {
                                    isQueryingPay = false;
                                    onResumeofnetChanched();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(String errCode, String errMsg) {
                        isQueryingPay = false;
                    }

                    @Override
                    public void onSuccess() {
                        isQueryingPay = false;
                        onResumeofnetChanched();
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * The expiry row is shown only for the user's own level 1, then the name label is refreshed.
     */
    public final void updateExpiryVisibility() {
        if (mainActivity.szsfLevel == 1) {
            expiryLayout.setVisibility(View.VISIBLE);
        } else {
            expiryLayout.setVisibility(View.GONE);
        }

        setNameText();
    }

    /**
     * 开始支付
     */
    public final void startPayFlow() {
        // Paying with the chosen entry: selectedIndex must index availableCards. isEwallet "1"
        // means cardType "0", and "2" means the card's own type. "3" (digital RMB) is handled in
        // its own block and returns.
        if (justPayType.equals(operType)) {
            String payAmount = amount;
            selectedCard = availableCards.get(selectedIndex);
            String isEwallet = selectedCard.getIsEwallet();

            if ("1".equals(isEwallet)) {
                cardType = "0";

            } else if ("2".equals(isEwallet)) {
                cardType = selectedCard.getCardType();

            } else if ("3".equals(isEwallet)) {
                String signNo = selectedCard.getSignNo();

                // A bound ("1") digital wallet pays at once. An unbound one ("2") opens the wallet
                // page. operType switches to bindAndPayType, and the wait flag makes the next
                // onResume redraw.
                if ("1".equals(selectedCard.getBindStatus())) {
                    requestPay(payAmount, signNo, isEwallet);

                } else if ("2".equals(selectedCard.getBindStatus())) {
                    Intent intent = new Intent(mainActivity, BrideRaWhiteListActivity.class);
                    intent.putExtra("pageName", "addDigitalWalletPage");
                    intent.putExtra("isFromPay", true);
                    intent.putExtra("amount", payAmount);
                    intent.putExtra("payInfo", payInfo);
                    startActivity(intent);
                    operType = bindAndPayType;
                    isWaitingActivityResult = true;
                }

                return;
            }

            // Wallet and bank-card entries: bindStatus "1" pays directly, and "2" opens the card
            // form first. An isEwallet value outside 1 to 3 keeps the cardType left over from an
            // earlier selection.
            if ("1".equals(selectedCard.getBindStatus())) {
                requestPay(payAmount, selectedCard.getSignNo(), isEwallet);

            } else if ("2".equals(selectedCard.getBindStatus())) {
                // payInfo is saved to IdentityCache before the card form opens, alongside the
                // amount extra.
                IdentityCache.initialize(XaidApplication.getContext()).savePayInfo(payInfo);
                BrideRaBankCardEntity cardEntity = new BrideRaBankCardEntity();
                cardEntity.setCardNo(selectedCard.getEnBankCard());
                cardEntity.setBankName(selectedCard.getBankName());
                cardEntity.setCardType(cardType);
                Intent intent = new Intent(mainActivity, BrideRaAddCardMsgActivity.class);
                intent.putExtra("cardEntity", cardEntity);
                intent.putExtra("isNeedNs", true);

                // cardType chooses the extras: "0" gives nsOperType "3" and cash-only true, "1"
                // gives "2" and true, "2" gives "2" and false. Any other value adds neither extra.
                if ("0".equals(cardType)) {
                    intent.putExtra("nsOperType", "3");
                    intent.putExtra("isOnlyCashCard", true);

                } else if ("1".equals(cardType)) {
                    intent.putExtra("nsOperType", "2");
                    intent.putExtra("isOnlyCashCard", true);

                } else if ("2".equals(cardType)) {
                    intent.putExtra("nsOperType", "2");
                    intent.putExtra("isOnlyCashCard", false);
                }

                intent.putExtra("payType", "trafficPay");
                intent.putExtra("amount", payAmount);
                isWaitingActivityResult = true;
                startActivity(intent);
            }

        } else if (bindAndPayType.equals(operType)) {
            // Bind a new card and then pay. Every flag is fixed: any card type is allowed,
            // nsOperType is "1", and the flow is marked as a traffic payment.
            IdentityCache.initialize(XaidApplication.getContext()).savePayInfo(payInfo);
            String payAmount = amount;
            Intent intent = new Intent(mainActivity, BrideRaBindCardActivity.class);
            intent.putExtra("isOnlyCashCard", false);
            intent.putExtra("isFromTraffic", true);
            intent.putExtra("payInfo", payInfo);
            intent.putExtra("isFromPayIndex", true);
            intent.putExtra("isNeedNs", true);
            intent.putExtra("nsOperType", "1");
            intent.putExtra("payType", "trafficPay");
            intent.putExtra("amount", payAmount);
            isWaitingActivityResult = true;
            startActivity(intent);
        }
    }

    public final void handleScanResult() {
        // Handles a stored scan once. The flag is cleared even when scanResult is null, so a stale
        // result is never replayed.
        if (hasScanResult) {
            HmsScan scan = scanResult;

            if (scan != null) {
                String showResult = scan.getShowResult();
                LogUtils2.d("qrcodeContent===" + showResult);

                // Content starting with "001" goes to the third-party application scan flow.
                // Anything else is passed to BrideRaShowScanActivity.
                if (showResult.startsWith("001")) {
                    BrideRaReceiveHelper.getInstance().doThirdApplicationScanEvent(mainActivity, showResult, true, true);
                } else {
                    Intent intent = new Intent(mainActivity, BrideRaShowScanActivity.class);
                    intent.putExtra("result", showResult);
                    startActivity(intent);
                }
            }

            hasScanResult = false;
        }
    }

    /**
     * 识别控件生成的二维码，并按健康码颜色重新生成带标志的二维码
     */
    public final void buildQrcodeBitmap() {
        try {
            // The raw control image is drawn with a 15 px white border before ScanUtil decodes it
            // in photo mode. addPadding recycles rawQrBitmap during this step.
            Bitmap bitmap = addPadding(rawQrBitmap);
            HmsScan[] scans = ScanUtil.decodeWithBitmap(mainActivity, bitmap,
                    new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create());

            // Runs only when the first decoded entry has a non-empty value. Its showResult text is
            // re-encoded, so the displayed code has the control's content at 700x700 in
            // qrcodeColor on white.
            if (scans != null && scans.length > 0 && scans[0] != null && !TextUtils.isEmpty(scans[0].getOriginalValue())) {
                String showResult = scans[0].getShowResult();
                HmsBuildBitmapOption option = new HmsBuildBitmapOption.Creator().setBitmapMargin(bitmapMargin)
                        .setBitmapColor(qrcodeColor).setBitmapBackgroundColor(bitmapBackgroundColor).create();
                Bitmap codeBitmap = ScanUtil.buildBitmap(showResult, qrcodeScanType, 700, 700, option);

                // Each rebuild allocates a new logo and composite. The previous ones are recycled
                // first, so repeated refreshes and colour changes do not pile up bitmaps.
                if (logoBitmap != null) {
                    logoBitmap.recycle();
                }

                if (qrBitmap != null) {
                    qrBitmap.recycle();
                }

                logoBitmap = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.ctid_identify_logo_anicert_guo);
                qrBitmap = addLogo(codeBitmap, logoBitmap);
                showQrcodeBitmap(qrBitmap);

            } else {
                ToastUtils.showText("身份码生成失败");
            }

        } catch (WriterException e) {
            ToastUtils.showText("身份码生成失败");
        }
    }

    public final void setTitleText() {
        titleText.setText(getString(R.string.xaid_qrcode_title));
    }

    public final void createRefreshTask() {
        // TimerTask.run executes on the timer's thread, so the body is posted to the UI thread
        // before it touches any views. It never requests a code. It only shows the error state
        // when offline, or switches to the frozen state when szsfBidStatus is "2".
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!NetworkUtils.isConnected()) {
                            setQrcodeStatus("0");
                            return;
                        }

                        if ("2".equals(mainActivity.szsfBidStatus)) {
                            stopTimerAndCancel();
                            statusIcon.setImageResource(R.mipmap.xaid_diaital_identity_app_logo_frozen);
                            setQrcodeStatus(mainActivity.szsfBidStatus);
                        }
                    }
                });
            }
        };
    }

    public final void handleQrcodeError(String code, String msg) {
        // 1025 offers to apply again, and only while the host is alive. In own mode it clears
        // openId, opens the quick-show activity, finishes the host and reports an empty openId
        // back. In other-person mode it goes to the receive flow.
        if ("1025".equals(code)) {
            if (ContextUtils.isActivityAlive(mainActivity)) {
                AlertDialogs.showQrcodeDialog(mainActivity, mainActivity.otherPersonMode, "showQrcode",
                        "数字身份不存在，是否重新申领", new AlertDialogs.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (!mainActivity.otherPersonMode) {
                            BrideRaReceiveHelper.mFlag = "showXIDWithPattern";
                            AppConfig2.userInfo.setOpenId("");
                            Intent intent = new Intent(mainActivity, BrideRaQuickShowQrcodeMsgCodeActivity.class);
                            startActivity(intent);
                            mainActivity.finish();
                            BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp("");
                        } else {
                            BrideRaReceiveHelper.getInstance().toReceiveAty(mainActivity, "receiveEvent");
                            mainActivity.finish();
                        }
                    }
                });
            }

        } else if ("1036".equals(code)) {
            // Pre-increment allows five silent retries. Failures 1 to 5 request again, and the
            // sixth switches to the error layout. Example: retryCount 5 becomes 6, which is not ≤
            // 5, so the error layout shows.
            if (++retryCount <= 5) {
                applyCtidQrcode(false, isSegmentAuthorized);
            } else {
                setQrcodeLayoutState(2);
            }

        } else if ("1043".equals(code)) {
            // 1043 shows the error layout and the message, then starts face verification for an
            // identity update through startUpdateXid.
            setQrcodeStatus("0");

            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showText(msg);
            } else {
                ToastUtils.showText("服务器接口异常");
            }

            startUpdateXid();

        } else if ("1215".equals(code)) {
            // 1215 stops the countdown and closes the host activity. With verifyEnabled it first
            // starts BrideRaOtherPersonActivity.
            stopTimerAndCancel();

            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showText(msg);
            } else {
                ToastUtils.showText("服务器接口异常");
            }

            if (AppConfig2.verifyEnabled) {
                startActivityForResult(new Intent(mainActivity, BrideRaOtherPersonActivity.class), 5);
            }

            mainActivity.finish();

        } else {
            // Any other code shows the error layout and the server message, or a generic text when
            // the message is empty.
            setQrcodeStatus("0");

            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showText(msg);
            } else {
                ToastUtils.showText("服务器接口异常");
            }
        }
    }

    public final void startScan() {
        // Request 37; onActivityResult stores the returned HmsScan.
        startActivityForResult(new Intent(mainActivity, XaidHwScanActivity.class), 37);
    }

    public final void refreshPayState() {
        // Acts only on position 1. Either status "2" leads to the frozen branch. Otherwise a "0"
        // in either status shows the not-exist dialog. Then no network shows the error layout.
        // Then a "1" in either status requests a code. Other status values stop after the network
        // check.
        BrideRaMainActivity activity = mainActivity;

        if (activity.currentPosition == 1) {
            if (!"2".equals(activity.szsfBidStatus) && !"2".equals(mainActivity.otherPersonBidStatus)) {
                if ("0".equals(mainActivity.szsfBidStatus) || "0".equals(mainActivity.otherPersonBidStatus)) {
                    showIdentityNotExistDialog();
                    stopTimerAndCancel();
                    return;
                }

                if (!NetworkUtils.isConnected()) {
                    ToastUtils.showText("网络异常，请稍后重试");
                    setQrcodeStatus("0");
                    stopTimerAndCancel();
                    return;
                }

                if ("1".equals(mainActivity.szsfBidStatus) || "1".equals(mainActivity.otherPersonBidStatus)) {
                    statusIcon.setImageResource(R.mipmap.xaid_diaital_identity_app_logo_unfrozen);

                    // Skipped while a password step is running. Otherwise the wallet popup, the
                    // unpaid dialog, the card popup and the password dialogs are all closed before
                    // a new code is requested.
                    if (!isQueryingPay) {
                        if (walletPopup != null && walletPopup.isShowing()) {
                            walletPopup.dismiss();
                        }

                        if (unfinishedOrderDialog != null && unfinishedOrderDialog.isShowing()) {
                            unfinishedOrderDialog.dismiss();
                        }

                        if (cardPopup != null && cardPopup.isShowing()) {
                            cardPopup.dismiss();
                        }

                        PayPasswordManager.getInstance().dismissDialogs();
                        requestPayQrcode();
                    }
                }

            } else {
                // Frozen: shows the frozen icon, applies szsfBidStatus to the layout and stops the
                // countdown.
                statusIcon.setImageResource(R.mipmap.xaid_diaital_identity_app_logo_frozen);
                setQrcodeStatus(mainActivity.szsfBidStatus);
                stopTimerAndCancel();
            }
        }
    }

    public final void checkSafePwdStatus() {
        // With a safe password stored, checkAuthAndLoad(false) starts the flow for turning payment
        // on. Without one, a dialog tells the user where to set it.
        if (PreferenceHelper.getInstance().getBoolean("safePwdStatus")) {
            checkAuthAndLoad(false);

        } else {
            AlertDialogs.showSimpleDialog(mainActivity, "您还未设置安全密码，请前往“服务”设置后再试", false);
        }
    }

    /**
     * 校验解冻与更新的人脸
     */
    public void requestDefrostOrUpdate() {
        try {
            JSONObject configObj = new JSONObject();
            String processEn;

            // processEn selects the face-check flow: "unfrozen" for defrost, "update" for
            // xidOutDate. For any other operType it stays null, and org.json's put with a null
            // value leaves the key out.
            if ("defrost".equals(operType)) {
                FaceVerifier.getInstance().setFlow(true, "解冻操作前", "需要本人进行身份验证");
                processEn = "unfrozen";

            } else if ("xidOutDate".equals(operType)) {
                // While AppConfig2.isPaused is set, the update face check is skipped and only the
                // loading indicator is dismissed.
                if (AppConfig2.isPaused) {
                    SignVerifier.getInstance().dismissLoading();
                    return;
                }

                FaceVerifier.getInstance().setFlow(true, "更新雄安数字身份操作前", "需要本人进行身份验证");
                processEn = "update";

            } else {
                processEn = null;
            }

            configObj.put("processEn", processEn);
            FaceVerifier.getInstance().queryFaceConfig(mainActivity, configObj, new FaceVerifier.FaceResultCallback() {
                @Override
                public void onResult(boolean success, String bestImage, boolean isGetResult, String logId, String codeMsg) {
                    // On success the image and flag are kept; defrost opens
                    // BrideRaDefrostActivity, and update passes isGetResult on as the loading
                    // flag. On failure the host returns to position 1, and defrost keeps the
                    // status frozen ("2").
                    if (success) {
                        faceImage = bestImage;
                        isBasfaceCallBack = isGetResult;

                        if ("defrost".equals(operType)) {
                            startDefrostActivity();
                        } else if ("xidOutDate".equals(operType)) {
                            reportSceneAuthStatus(isGetResult);
                        }

                    } else {
                        SignVerifier.getInstance().dismissLoading();
                        mainActivity.currentPosition = 1;

                        if ("defrost".equals(operType)) {
                            mainActivity.szsfBidStatus = "2";
                        }
                    }
                }
            }, true);

        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询支付订单状态
     */
    public final void queryPayOrderStatus() {
        try {
            JSONObject statusObj = new JSONObject();

            // The openId follows the host's mode, and roundId ties the query to the displayed
            // code.
            if (mainActivity.otherPersonMode) {
                statusObj.put("openId", mainActivity.otherPersonOpenId);

            } else {
                statusObj.put("openId", mainActivity.openId);
            }

            statusObj.put("roundId", roundId);
            presenter.queryPayOrderStatus(mainActivity, statusObj);

        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询独立用户授权接口（自定义场景）
     */
    public final void requestCustomSegmentAuth() {
        try {
            JSONObject jObject = new JSONObject();

            // Unlike queryPayOrderStatus, the openId here is chosen by AppConfig2.verifyEnabled,
            // not by the host's otherPersonMode.
            if (AppConfig2.verifyEnabled) {
                jObject.put("openId", AppConfig2.userInfo.getOtherPersonOpenId());
            } else {
                jObject.put("openId", AppConfig2.userInfo.getOpenId());
            }

            JSONArray scenesArr = new JSONArray();
            scenesArr.put("custom_segment");
            jObject.put("scenes", scenesArr);
            jObject.put("authAppId", XaidApplication.appId);
            presenter.requestSceneAuth(mainActivity, false, jObject);

        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    public final void showPayCardPopup() {
        // Built once, with listeners. close and a card pick return to the order popup, and the
        // add-card entry starts the bind-and-pay flow after the security-code check.
        if (cardPopup == null) {
            cardPopup = new BankListPopup(mainActivity, availableCards, unavailableCards, selectedIndex, mainActivity.function0050Enabled, mainActivity.function0050SubEnabled, mainActivity.function0050ExtraEnabled, payInfo);
            cardPopup.setOnClickListener(new BankListPopup.Listener() {
                @Override
                public void close() {
                    showTrafficOrderPopup();
                }

                @Override
                public void onBankCardClick() {
                    // cardCount counts only bank cards ("2"), so the limit of five applies to them
                    // alone.
                    if (cardCount >= 5) {
                        ToastUtils.showText("最多绑定5张银行卡");
                    } else {
                        cardPopup.dismiss();
                        isCardBindingFlow = true;
                        operType = bindAndPayType;
                        checkSecurityCodeAndPay();
                    }
                }

                @Override
                public void onCardSelected(View v, int position) {
                    selectedIndex = position;
                    cardPopup.dismiss();
                    showTrafficOrderPopup();
                }
            });
            cardPopup.setBankCardMsg("添加银行卡付款");
        }
        // Each show pushes the current lists, selection and flags into the reused popup.
        cardPopup.updateData(availableCards, unavailableCards, selectedIndex, mainActivity.function0050Enabled, mainActivity.function0050SubEnabled, mainActivity.function0050ExtraEnabled, payInfo);
        cardPopup.show();
    }

    public final void setNameText() {
        BrideRaMainActivity activity = mainActivity;

        // Prefers the host's stored name for the active mode, and falls back to AppConfig2's En
        // user name when it is empty.
        if (activity.otherPersonMode) {
            if (!TextUtils.isEmpty(activity.otherPersonUserName)) {
                nameText.setText(mainActivity.otherPersonUserName);
            } else {
                nameText.setText(AppConfig2.userInfo.getOtherPersonEnUserName());
            }

        } else if (!TextUtils.isEmpty(activity.userName)) {
            nameText.setText(mainActivity.userName);

        } else {
            nameText.setText(AppConfig2.userInfo.getEnUserName());
        }

        nameText.setVisibility(View.VISIBLE);
    }

    public final void showUnfinishedOrderDialog() {
        // Used when function0080 is off but traffic orders exist. Both the confirm button and any
        // dismissal finish the matching activities from the stack.
        AlertDialogs.createDismissableDialog(mainActivity, "您有未完成订单，请去原应用进行支付", false,
                "好的", "", true, new AlertDialogs.ConfirmCancelListener() {
            @Override
            public void onConfirm() {
                ActivityStack.getInstance().finishMatchingActivities();
            }

            @Override
            public void onCancel() {
            }
        }, new AlertDialogs.DismissGuard() {
            @Override
            public boolean isDismissAllowed() {
                ActivityStack.getInstance().finishMatchingActivities();
                return true;
            }
        });
    }

    public final void showUnpaidOrderDialog() {
        SignVerifier.getInstance().dismissLoading();

        if (unfinishedOrderDialog != null) {
            unfinishedOrderDialog.dismiss();
        }

        // Cancel or dismiss calls this method again, so the dialog comes back until "去支付" (go pay)
        // is chosen. The previous instance is dismissed first, so only one is held.
        unfinishedOrderDialog = AlertDialogs.createDismissableDialog(mainActivity, "您有未完成订单，请尽快支付", false, "去支付",
                "", true, new AlertDialogs.ConfirmCancelListener() {
            @Override
            public void onConfirm() {
                // Pays the first order with the first available entry. controType sets the
                // merchant ids: "1" sets merId, "2" sets decpMerId, "3" sets both.
                selectedIndex = 0;
                amount = trafficOrders.get(0).getAmount();
                payInfo = new BrideRaPayInfoEntity();
                payInfo.setAmount(amount);
                payInfo.setGoodsName(trafficOrders.get(0).getGoodsName());
                String merId = trafficOrders.get(0).getMerId();
                String decpMerId = trafficOrders.get(0).getDecpMerId();
                String controType = trafficOrders.get(0).getControType();
                payInfo.setControType(controType);

                if ("1".equals(controType)) {
                    payInfo.setMerId(merId);
                } else if ("2".equals(controType)) {
                    payInfo.setDecpMerId(decpMerId);
                } else if ("3".equals(controType)) {
                    payInfo.setMerId(merId);
                    payInfo.setDecpMerId(decpMerId);
                }

                payInfo.setOrderId(trafficOrders.get(0).getPartnerOrderId());
                payInfo.setMerName(trafficOrders.get(0).getMerName());
                payInfo.setGoodsDesc(trafficOrders.get(0).getGoodsName());
                // Rebuilds both lists for the order's controType. "1" admits wallet (function0050
                // only) and bank cards, "2" admits only digital RMB, "3" admits all three. Wallet
                // openStatus "1" counts as available, "0" and "2" as unavailable, and other values
                // are dropped.
                unavailableCards.clear();
                availableCards.clear();
                List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> payDeskCardList = payDeskEntity.getList();

                if (payDeskCardList != null && payDeskCardList.size() > 0) {
                    for (int i = 0, length = payDeskCardList.size(); i < length; i++) {
                        final BrideRaPayDeskCardListEntity.PayDeskCardInfo cardInfo = payDeskCardList.get(i);

                        if ("1".equals(controType)) {
                            if ("1".equals(cardInfo.getIsEwallet())) {
                                if (mainActivity.function0050Enabled) {
                                    if ("0".equals(cardInfo.getOpenStatus())) {
                                        unavailableCards.add(cardInfo);

                                    } else if ("1".equals(cardInfo.getOpenStatus())) {
                                        availableCards.add(cardInfo);

                                    } else if ("2".equals(cardInfo.getOpenStatus())) {
                                        unavailableCards.add(cardInfo);
                                    }
                                }

                            } else if ("2".equals(cardInfo.getIsEwallet())) {
                                availableCards.add(cardInfo);
                            }

                        } else if ("2".equals(controType)) {
                            if ("3".equals(cardInfo.getIsEwallet())) {
                                if ("1".equals(cardInfo.getIsDecpOpen())) {
                                    availableCards.add(cardInfo);

                                } else {
                                    int length1 = payDeskCardList.size();
                                    unavailableCards.add(cardInfo);
                                }
                            }

                        } else if ("3".equals(controType)) {
                            if ("1".equals(cardInfo.getIsEwallet())) {
                                if (mainActivity.function0050Enabled) {
                                    if ("0".equals(cardInfo.getOpenStatus())) {
                                        unavailableCards.add(cardInfo);

                                    } else if ("1".equals(cardInfo.getOpenStatus())) {
                                        availableCards.add(cardInfo);

                                    } else if ("2".equals(cardInfo.getOpenStatus())) {
                                        unavailableCards.add(cardInfo);
                                    }
                                }

                            } else if ("2".equals(cardInfo.getIsEwallet())) {
                                availableCards.add(cardInfo);

                            } else if ("3".equals(cardInfo.getIsEwallet())) {
                                if ("1".equals(cardInfo.getIsDecpOpen())) {
                                    availableCards.add(cardInfo);

                                } else {
                                    int length1 = payDeskCardList.size();
                                    unavailableCards.add(cardInfo);
                                }
                            }
                        }
                    }

                } else {
                    // With no cards at all, controType "1" or "3" with function0050 adds one
                    // unopened wallet placeholder (balance "", openStatus "0"), so the unavailable
                    // list has an entry. controType "2" adds none.
                    if (mainActivity.function0050Enabled) {
                        if ("1".equals(controType)) {
                            BrideRaPayDeskCardListEntity.PayDeskCardInfo cardInfo = new BrideRaPayDeskCardListEntity.PayDeskCardInfo();
                            cardInfo.setBalance("");
                            cardInfo.setOpenStatus("0");
                            unavailableCards.add(cardInfo);

                        } else if ("2".equals(controType)) {
                        } else if ("3".equals(controType)) {
                            BrideRaPayDeskCardListEntity.PayDeskCardInfo cardInfo = new BrideRaPayDeskCardListEntity.PayDeskCardInfo();
                            cardInfo.setBalance("");
                            cardInfo.setOpenStatus("0");
                            unavailableCards.add(cardInfo);
                        }
                    }
                }

                // Recounts bank cards among the entries just made available. onBankCardClick
                // compares this count with 5.
                cardCount = 0;

                for (BrideRaPayDeskCardListEntity.PayDeskCardInfo cardInfo : availableCards) {
                    if ("2".equals(cardInfo.getIsEwallet())) {
                        ++cardCount;
                    }
                }

                showTrafficOrderPopup();
            }

            @Override
            public void onCancel() {
                showUnpaidOrderDialog();
            }
        }, new AlertDialogs.DismissGuard() {
            @Override
            public boolean isDismissAllowed() {
                showUnpaidOrderDialog();
                return true;
            }
        });
    }

    public final void showTrafficOrderPopup() {
        // Does nothing without orders. The popup gets the card at selectedIndex, or null when no
        // card is available, so selectedIndex must be valid when availableCards is non-empty.
        if (trafficOrders.size() > 0) {
            if (availableCards != null && availableCards.size() > 0) {
                walletPopup = new OrderToPayPopup(mainActivity, trafficOrders.get(0), availableCards.get(selectedIndex), selectedIndex, payInfo);

            } else {
                walletPopup = new OrderToPayPopup(mainActivity, trafficOrders.get(0), null, selectedIndex, payInfo);
            }
            // Pay sets justPayType and goes through the security-code check. Choosing a card opens
            // cardPopup. Cancel goes back to the unpaid dialog.
            walletPopup.setmListener(new OrderToPayPopup.OnPayActionListener() {
                @Override
                public void onPay(View v, String resultFlag, BrideRaPayDeskCardListEntity.PayDeskCardInfo value) {
                    operType = justPayType;
                    checkSecurityCodeAndPay();
                }

                @Override
                public void onSelectCard(View v, int position) {
                    selectedIndex = position;
                    showPayCardPopup();
                }

                @Override
                public void onCancel() {
                    walletPopup.dismiss();
                    showUnpaidOrderDialog();
                }
            });
            walletPopup.show();
        }
    }

    public final void showBankCardPopup() {
        // Preselects the server's current method: hasPayment "0" gives -1, a wallet gives index 0,
        // and a bank card gives the last available entry matching both tail and bank name. With no
        // match, selectedIndex keeps its previous value.
        BrideRaPayManageQueryEntity queryEntity = mainActivity.payManageQueryEntity;

        if (queryEntity != null) {
            String hasPayment = queryEntity.getHasPayment();

            if ("0".equals(hasPayment)) {
                selectedIndex = -1;
            } else if ("1".equals(hasPayment)) {
                String isEwallet = mainActivity.payManageQueryEntity.getIsEwallet();
                String bankCardTail = mainActivity.payManageQueryEntity.getBankCardTail();
                String bankName = mainActivity.payManageQueryEntity.getBankName();

                if ("1".equals(isEwallet)) {
                    selectedIndex = 0;

                } else if ("2".equals(isEwallet)) {
                    for (int i = 0, length = availableCards.size(); i < length; i++) {
                        BrideRaPayDeskCardListEntity.PayDeskCardInfo payDeskCardInfo = availableCards.get(i);
                        String bankCardTail1 = payDeskCardInfo.getBankCardTail();
                        String bankName1 = payDeskCardInfo.getBankName();

                        if (bankCardTail.equals(bankCardTail1) && bankName.equals(bankName1)) {
                            selectedIndex = i;
                        }
                    }
                }
            }
        }

        // Created once; later calls only refresh its data before showing it.
        if (bankCardPopup == null) {
            bankCardPopup = new QrcodePayBankPopup(mainActivity, availableCards, unavailableCards, selectedIndex, mainActivity.function0050Enabled, mainActivity.function0050SubEnabled, mainActivity.function0050ExtraEnabled, payInfo);
            bankCardPopup.setOnClickListener(new QrcodePayBankPopup.PopupActionListener() {
                @Override
                public void onCanSelectItemClick(View v, int position) {
                    // Choosing an available entry sets payType, cardType and the label and icon. A
                    // bound entry goes straight to onPaySwitchChanged. An unbound one opens
                    // binding with request 25 for digital RMB, or 38 for wallet and cards.
                    selectedIndex = position;
                    selectedCard = availableCards.get(position);
                    String isEwallet = selectedCard.getIsEwallet();

                    if ("1".equals(isEwallet)) {
                        payType = "1";
                        cardType = "0";
                        payTypeText.setText("零钱包");
                        payTypeLogo.setImageDrawable(mainActivity.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));

                    } else if ("2".equals(isEwallet)) {
                        payType = "2";
                        cardType = selectedCard.getCardType();
                        String cardType = selectedCard.getCardType();

                        if ("1".equals(cardType)) {
                            payTypeText.setText(selectedCard.getBankName() + "储蓄卡 (" + selectedCard.getBankCardTail() + " )");

                        } else if ("2".equals(cardType)) {
                            payTypeText.setText(selectedCard.getBankName() + "信用卡 (" + selectedCard.getBankCardTail() + " )");
                        }

                        // The bank icon arrives as Base64 text; when BitmapUtils returns null, the
                        // default bank icon is used.
                        Bitmap bitmap = BitmapUtils.fromBase64(selectedCard.getBankIcon());

                        if (bitmap == null) {
                            payTypeLogo.setImageResource(R.mipmap.xaid_default_bank);

                        } else {
                            payTypeLogo.setImageBitmap(bitmap);
                        }

                    } else if ("3".equals(isEwallet)) {
                        String signNo = selectedCard.getSignNo();

                        if ("1".equals(selectedCard.getBindStatus())) {
                            payType = "3";
                            payTypeText.setText("数字人民币");
                            onPaySwitchChanged();

                        } else if ("2".equals(selectedCard.getBindStatus())) {
                            Intent intent = new Intent(mainActivity, BrideRaWhiteListActivity.class);
                            intent.putExtra("pageName", "addDigitalWalletPage");
                            startActivityForResult(intent, 25);
                        }

                        return;
                    }

                    if ("1".equals(selectedCard.getBindStatus())) {
                        onPaySwitchChanged();

                    } else if ("2".equals(selectedCard.getBindStatus())) {
                        if (bankCardPopup != null && bankCardPopup.isShowing()) {
                            bankCardPopup.dismiss();
                        }

                        BrideRaBankCardEntity cardEntity = new BrideRaBankCardEntity();
                        cardEntity.setCardNo(selectedCard.getEnBankCard());
                        cardEntity.setBankName(selectedCard.getBankName());
                        cardEntity.setCardType(cardType);
                        AppConfig2.autoFinish = true;
                        final Intent intent = new Intent(mainActivity, BrideRaAddCardMsgActivity.class);
                        intent.putExtra("cardEntity", cardEntity);
                        intent.putExtra("isNeedNs", true);

                        if ("0".equals(cardType)) {
                            intent.putExtra("nsOperType", "3");
                            intent.putExtra("isOnlyCashCard", true);

                        } else if ("1".equals(cardType)) {
                            intent.putExtra("nsOperType", "2");
                            intent.putExtra("isOnlyCashCard", true);

                        } else if ("2".equals(cardType)) {
                            intent.putExtra("nsOperType", "2");
                            intent.putExtra("isOnlyCashCard", false);
                        }

                        // "qrcodePay" marks this card form as the switch flow, while startPayFlow
                        // sends "trafficPay". The result comes back under request 38.
                        intent.putExtra("cardId", selectedCard.getCardId());
                        intent.putExtra("payType", "qrcodePay");
                        selectedCard.getCardType();
                        startActivityForResult(intent, 38);
                    }
                }

                @Override
                public void onCanNotSelectItemClick(View v, int position) {
                    bankCardPopup.dismiss();
                    // Unavailable entries only explain where to enable them: isEwallet "3", "1"
                    // and "2" each map to their own message, and other values show nothing.
                    String cardType = unavailableCards.get(position).getIsEwallet();

                    if ("3".equals(cardType)) {
                        showAddCardMessage("addDigitalRMB");

                    } else if ("1".equals(cardType)) {
                        showAddCardMessage("addWallet");

                    } else if ("2".equals(cardType)) {
                        showAddCardMessage("addCard");
                    }
                }

                @Override
                public void onBankCardClick() {
                    bankCardPopup.dismiss();
                    showAddCardMessage("addCard");
                }

                @Override
                public void close() {
                }
            });
            bankCardPopup.setMessage("添加银行卡付款");
        }

        bankCardPopup.updateData(availableCards, unavailableCards, selectedIndex, mainActivity.function0050Enabled, mainActivity.function0050SubEnabled, mainActivity.function0050ExtraEnabled, payInfo);
        bankCardPopup.show();
    }

    /**
     * 二维码倒计时，偶数秒时查询付款订单结果
     */
    public final void startCountDown() {
        // The timer is reused, but the listener is set again on each call before starting.
        if (countDownTimer == null) {
            countDownTimer = new PausableCountDownTimer(countDownMillis, tickMillis);
        }

        countDownTimer.setOnCountDownTimerListener(new CountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // While traffic orders are pending, ticks neither update the label nor poll.
                if (trafficOrders.size() > 0) {
                    return;
                }

                // The cast applies before the division, so 59400 ms gives 59 whole seconds.
                int seconds = (int) millisUntilFinished / 1000;
                timeText.setText(seconds + "s");

                // Java binds minus tighter than &, so this tests whether the elapsed seconds are
                // even. Example: 58 left is 2 elapsed and polls, while 59 left is 1 elapsed and
                // skips.
                if ((60 - seconds & 1) == 0) {
                    LogUtils2.i("qrcode", "判断是否是偶数doQueryPayQrcodeOrderResult=" + isDataReady);

                    // A query is started only when the previous one has reported back.
                    if (isDataReady) {
                        isDataReady = false;
                        queryPayOrderStatus();
                    }
                }
            }

            @Override
            public void onFinish() {
                if (trafficOrders.size() > 0) {
                    return;
                }

                // Trace: the first expiry from 0 reaches 1 and refreshes once. refreshQrcode sets
                // 1, so the next expiry reaches 2 and redraws the stored stream as expired,
                // provided no load is pending.
                expireState++;

                if (expireState == 0) {
                    refreshText.setText("刷新");
                    timeText.setVisibility(View.VISIBLE);
                    refreshText.setVisibility(View.VISIBLE);

                } else if (expireState <= 1) {
                    timeText.setVisibility(View.VISIBLE);
                    refreshText.setText("过期");
                    refreshText.setVisibility(View.VISIBLE);
                    refreshQrcode();

                } else if (!isLoadingQrcode) {
                    isQrcodeExpired = true;
                    timeText.setVisibility(View.GONE);
                    refreshText.setVisibility(View.GONE);
                    // Redraws the last stream with isQrcodeExpired set, so showQrcodeBitmap adds
                    // the overlay and stops the countdown.
                    createQrcodeImage(imgStream, Integer.parseInt(width));
                }
            }

            @Override
            public void onCancel() {
            }
        });
        countDownTimer.start();
    }

    /**
     * 开始更新操作
     */
    public final void startUpdateXid() {
        // Face check in update mode; after a success it continues through reportSceneAuthStatus
        // and applyEnrollment.
        operType = "xidOutDate";
        startFaceVerification();
    }

    public final void startFaceVerification() {
        BrideRaMainActivity activity = mainActivity;
        // Stores the action key and asks the host for camera and storage permissions. When
        // pendingActionReady is still false afterwards, the face check starts here; otherwise
        // nothing more happens in this method.
        activity.pendingAction = "qrcodeStartMeldaVikFace";
        activity.requestCameraAndStoragePermissions();

        if (!mainActivity.pendingActionReady) {
            requestDefrostOrUpdate();
        }
    }

    public final void startSafePwdSetup() {
        BrideRaMainActivity activity = mainActivity;
        // Same permission handshake as startFaceVerification, with the safe-password dialog as the
        // action.
        activity.pendingAction = "qrcodeSetSafePwd";
        activity.requestCameraAndStoragePermissions();

        if (!mainActivity.pendingActionReady) {
            showSetSafePwdDialog();
        }
    }

    /**
     * 取消倒计时
     */
    public final void stopTimerAndCancel() {
        // Does nothing before the first countdown has been created.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public final void onResumeofnetChanched() {
        // The reload path. It does nothing while an auth activity is open. Otherwise it applies
        // for a code with the current isSegmentAuthorized, refreshes custom_segment auth, and for
        // the user's own level 1 fetches traffic orders.
        if (isStartingAuthActivity) {
            return;
        }

        applyCtidQrcode(true, isSegmentAuthorized);
        requestCustomSegmentAuth();

        if (AppConfig2.verifyEnabled) {
            return;
        }

        if (AppConfig2.userInfo.getSzsfLevel() == 1) {
            queryTrafficOrders();
        }
    }

    @Override
    public void onAuthStatusFailed(String errCode, String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg);

        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onUpdatePaySwitchFailed(String errCode, String errMsg) {
        if (bankCardPopup != null && bankCardPopup.isShowing()) {
            bankCardPopup.dismiss();
        }

        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg);

        } else {
            ToastUtils.showText("服务器接口异常");
        }

        if (isPaySwitchOn) {
            switchImage.setImageResource(R.mipmap.xaid_switch_on);
            payAuthLayout.setVisibility(View.VISIBLE);

        } else {
            switchImage.setImageResource(R.mipmap.xaid_switch_off);
            payAuthLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPayQrcodeOrderFailed(String errCode, String errMsg) {
        // With a server message, the failure is also shown on the result page with eventType "2";
        // without one, only a toast appears.
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg);
            Intent intent = new Intent(mainActivity, BrideRaPayResultActivity.class);
            intent.putExtra("eventType", "2");
            intent.putExtra("errCode", "2");
            intent.putExtra("errMsg", errMsg);
            mainActivity.startActivity(intent);
            return;
        }

        ToastUtils.showText("服务器接口异常");
    }

    public final void startDefrostActivity() {
        // Request 6; onActivityResult reads the position and bid status it returns.
        SignVerifier.getInstance().dismissLoading();
        final Intent intent = new Intent(mainActivity, BrideRaDefrostActivity.class);
        intent.putExtra("userFaceImg", faceImage);
        intent.putExtra("isBasfaceCallBackSuccess", isBasfaceCallBack);
        startActivityForResult(intent, 6);
    }

    public final void setQrcodeStatus(String status) {
        // Maps a bid status to a layout: "2" shows the frozen layout and background, "1" shows the
        // code, "0" shows the error layout. Other values change nothing.
        if ("2".equals(status)) {
            setQrcodeLayoutState(0);
            successLayout.setBackgroundResource(R.mipmap.xaid_qrcode_frozen_content_background);

        } else if ("1".equals(status)) {
            setQrcodeLayoutState(1);
            successLayout.setBackgroundResource(R.mipmap.xaid_qrcode_content_background);

        } else if ("0".equals(status)) {
            setQrcodeLayoutState(2);
            successLayout.setBackgroundResource(R.mipmap.xaid_qrcode_content_background);
        }
    }

    public final void queryPayOpenCondition() {
        try {
            JSONObject object = new JSONObject();
            // Only the host's own openId is sent. onPayOpenCondition handles the "0" and "1"
            // statuses.
            object.put("openId", mainActivity.openId);
            presenter.queryPayOpenCondition(mainActivity, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void parseCtidNum(String ctid) {
        // Reads the validity date from ctid. On code 0, the date and ctid are stored for the
        // active mode (own or other person) and shown in the expiry row. Otherwise the control's
        // message is shown.
        Result ctidNum = CtidAuthService.getCtidNum(ctid);
        int code = ctidNum.code;
        String msg = ctidNum.msg;
        CtidNum value = (CtidNum) ctidNum.value;

        if (code == 0) {
            if (mainActivity.otherPersonMode) {
                AppConfig2.userInfo.setOtherPersonValidDate(value.validDate);
                AppConfig2.userInfo.setOtherPersonCtid(ctid);
                mainActivity.otherPersonValidDate = value.validDate;
            } else {
                AppConfig2.userInfo.setValidDate(value.validDate);
                AppConfig2.userInfo.setCtid(ctid);
                mainActivity.validDate = value.validDate;
            }

            expiryLayout.setVisibility(View.VISIBLE);
            validDateText.setText(value.validDate);

        } else if (TextUtils.isEmpty(msg)) {
            ToastUtils.showText("认证控件接口异常");
        } else {
            ToastUtils.showText(msg);
        }
    }

    public final void requestPayQrcode() {
        // Same as onResumeofnetChanched, but the first request goes out with isAuthorized false
        // and queryAuthStatus is sent too. onAuthStatusSuccess applies again with true when a
        // segment is authorized.
        if (isStartingAuthActivity) {
            return;
        }

        applyCtidQrcode(true, false);
        queryAuthStatus();
        requestCustomSegmentAuth();

        if (AppConfig2.verifyEnabled) {
            return;
        }

        if (AppConfig2.userInfo.getSzsfLevel() == 1) {
            queryTrafficOrders();
        }
    }

    public final void setDefaultPayCard(String type) {
        try {
            // Sends selectedCard's signNo and cardId with the given payType, so selectedCard must
            // be set first.
            String signNo = selectedCard.getSignNo();
            String cardId = selectedCard.getCardId();
            JSONObject object = new JSONObject();
            object.put("openId", mainActivity.openId);
            object.put("signNo", signNo);
            object.put("cardId", cardId);
            object.put("type", type);
            presenter.setDefaultPayCard(mainActivity, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void queryAuthStatus() {
        try {
            JSONObject object = new JSONObject();

            if (AppConfig2.verifyEnabled) {
                object.put("openId", AppConfig2.userInfo.getOtherPersonOpenId());
            } else {
                object.put("openId", AppConfig2.userInfo.getOpenId());
            }

            JSONArray array = new JSONArray();
            // Indexed puts fill positions 0 to 2; onAuthStatusSuccess reads the entries for these
            // three scenes.
            array.put(0, "common_segment");
            array.put(1, "custom_segment");
            array.put(2, "health_code");
            object.put("scenes", array);
            presenter.queryAuthStatus(mainActivity, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示跳转提示
     */
    public final void showAddCardMessage(String cardType) {
        // Each span bolds just the quoted menu path. Example: in the addCard text, indices 4 to 13
        // (end exclusive) cover the nine characters between the quotes. Any other kind leaves the
        // text empty.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        if ("addCard".equals(cardType)) {
            builder.append("请前往“服务-我的电子钱包”\n添加银行卡");
            builder.setSpan(new StyleSpan(Typeface.BOLD), 4, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        } else if ("addWallet".equals(cardType)) {
            builder.append("您还未开通零钱包，请前往“服务-\n我的电子钱包”开通后再试");
            builder.setSpan(new StyleSpan(Typeface.BOLD), 13, 23, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        } else if ("addDigitalRMB".equals(cardType)) {
            builder.append("您还未开通数字人民币，请前往\n“服务-我的电子钱包”设置后再试");
            builder.setSpan(new StyleSpan(Typeface.BOLD), 16, 25, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        AlertDialogs.showSpannableDialog(mainActivity, builder, false);
    }

    public final void refreshQrcode() {
        // isLoadingQrcode stays true until onQrcodeSuccess, including when this returns early
        // because the device is offline or the host is off position 1.
        isLoadingQrcode = true;

        if (mainActivity.currentPosition == 1) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showText("网络异常，请稍后重试");
                return;
            }

            // Every refresh sets expireState to 1, so the next expiry of the new code shows it as
            // expired.
            expireState = 1;
            onResumeofnetChanched();
        }
    }

    @Override
    public void onBalanceNotEnough() {
        AlertDialogs.createDismissableDialog(mainActivity, "余额不足，请充值", true,
                "充值", "取消", true, new AlertDialogs.ConfirmCancelListener() {
            @Override
            public void onConfirm() {
                isDataReady = true;
                Intent intent = new Intent(mainActivity, BrideRaEWalletMoneyActivity.class);
                intent.putExtra("isFromTraffic", true);
                startActivity(intent);
            }

            @Override
            public void onCancel() {
                isDataReady = true;
            }
        }, new AlertDialogs.DismissGuard() {
            @Override
            public boolean isDismissAllowed() {
                isDataReady = true;
                return true;
            }
        });
    }

    public final void queryTrafficOrders() {
        JSONObject object = new JSONObject();
        try {
            object.put("operType", "2");
            object.put("openId", mainActivity.openId);
            presenter.queryTrafficOrderList(mainActivity, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void onPaySwitchChanged() {
        // Switch off and an entry chosen: reportHasPayment(false) asks for hasPayment "1".
        // onUpdatePaySwitchSuccess then sends the default card and turns the switch on. When the
        // switch is already on, only the default card is updated.
        if (!isPaySwitchOn) {
            reportHasPayment(false);

        } else {
            setDefaultPayCard(payType);
        }
    }

    public final void updateQrcodeVisibility() {
        BrideRaMainActivity activity = mainActivity;

        // Without function0080 the payment rows are hidden. With it, the own active level-1
        // identity queries the security-code state first.
        if (activity.function0080Enabled) {
            if (!activity.otherPersonMode) {
                String bidStatus = activity.szsfBidStatus;

                if ((bidStatus == null || "1".equals(bidStatus)) && AppConfig2.userInfo.getSzsfLevel() == 1) {
                    PayPasswordManager.getInstance().querySecurityCodeState(mainActivity, false, false, null);
                }
            }

            // When the own status is set but not "1", and neither debug nor network availability
            // is flagged, the method stops here; status "2" also hides the payment rows.
            if (!"1".equals(mainActivity.szsfBidStatus)) {
                String bidStatus = mainActivity.szsfBidStatus;

                if (bidStatus != null && !AppConfig2.debugEnabled && !AppConfig2.networkAvailable) {
                    if ("2".equals(bidStatus)) {
                        paySwitchLayout.setVisibility(View.GONE);
                        payAuthLayout.setVisibility(View.GONE);
                    }

                    return;
                }
            }

            BrideRaMainActivity activity1 = mainActivity;

            // Own level 1 then calls the host's startMeldaVikFaceWithOpenId.
            if (!activity1.otherPersonMode && activity1.szsfLevel == 1) {
                activity1.startMeldaVikFaceWithOpenId();
            }

        } else {
            paySwitchLayout.setVisibility(View.GONE);
            payAuthLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUpdateIdentityFailed(String errMsg, String errCode) {
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onQrcodeFailed(String errMsg, String errCode) {
        // 1301 marks the identity frozen and redraws through refreshPayState; other codes go to
        // handleQrcodeError.
        if ("1301".equals(errCode)) {
            mainActivity.szsfBidStatus = "2";
            refreshPayState();
            return;
        }

        handleQrcodeError(errCode, errMsg);
    }

    public final void showIdentityNotExistDialog() {
        // Shown only while the host is alive. Own mode runs a quick query to apply again;
        // other-person mode opens the receive flow and finishes the host.
        if (ContextUtils.isActivityAlive(mainActivity)) {
            BrideRaMainActivity activity = mainActivity;
            AlertDialogs.showQrcodeDialog(activity, activity.otherPersonMode, "showQrcode",
                    "数字身份不存在，是否重新申领", new AlertDialogs.ConfirmListener() {
                @Override
                public void onConfirm() {
                    if (!mainActivity.otherPersonMode) {
                        BrideRaReceiveHelper.mFlag = "showXIDWithPattern";
                        BrideRaReceiveHelper.getInstance().quickQueryBrideRaGet(mainActivity, true,
                                false, mainActivity.openId, "");
                    } else {
                        BrideRaReceiveHelper.getInstance().toReceiveAty(mainActivity, "receiveEvent");
                        mainActivity.finish();
                    }
                }
            });
        }
    }

    @Override
    public void onSetDefaultPayCardFailed(String errCode, String errMsg) {
        if (bankCardPopup != null && bankCardPopup.isShowing()) {
            bankCardPopup.dismiss();
        }

        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onVerifyCodeSuccess() {
        ToastUtils.showText("验码成功");
        isDataReady = true;
        refreshQrcode();
    }

    @Override
    public BrideRaPresenter createPresenter() {
        return new BrideRaPresenter();
    }

    @Override
    public void onTrafficNotOpen() {
        // Each exit reopens the polling gate. Confirm opens traffic activation only when
        // function0050 is enabled, and otherwise shows a toast.
        AlertDialogs.createDismissableDialog(mainActivity, "是否开通交通出行", true,
                "开通", "取消", true, new AlertDialogs.ConfirmCancelListener() {
            @Override
            public void onConfirm() {
                isDataReady = true;

                if (mainActivity.function0050Enabled) {
                    startActivity(new Intent(mainActivity, BrideRaTrafficBusActivity.class));
                } else {
                    ToastUtils.showText("您还没有零钱包权限，暂时无法开通");
                }
            }

            @Override
            public void onCancel() {
                isDataReady = true;
            }
        }, new AlertDialogs.DismissGuard() {
            @Override
            public boolean isDismissAllowed() {
                isDataReady = true;
                return true;
            }
        });
    }

    @Override
    public void onPayOpenConditionFailed(String errCode, String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }

        // 1042 also offers to apply for the identity again.
        if ("1042".equals(errCode)) {
            showIdentityNotExistDialog();
        }
    }

    /**
     * isSwitchOn is the switch state when it was tapped. After the password step, an off switch
     * opens the card popup to pick a method. An on switch calls reportHasPayment(true), which asks
     * the server to turn payment off. Only onDialogCancelled (the password verified) takes that
     * path; onSuccess, the locked dialog's cancel, leaves the switch as it was.
     */
    public final void checkAuthAndLoad(final boolean isSwitchOn) {
        PayPasswordManager.getInstance().showLoginDialog(mainActivity, new PayPasswordManager.ResultCallback() {
            @Override
            public void onStepChanged(int requestCode) {
                isPaySwitchOn = isSwitchOn;
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                isPaySwitchOn = isSwitchOn;

                if (!TextUtils.isEmpty(errCode)) {
                    ToastUtils.showText(errCode);
                } else {
                    ToastUtils.showText("服务器接口异常");
                }
            }

            @Override
            public void onSuccess() {
                isPaySwitchOn = isSwitchOn;
            }
        }, new PayPasswordManager.DialogListener() {
            @Override
            public void onDialogShown() {
                isPaySwitchOn = isSwitchOn;
            }

            @Override
            public void onForgotPassword() {
                isPaySwitchOn = isSwitchOn;
            }

            @Override
            public void onPasswordSubmitted() {
                isPaySwitchOn = isSwitchOn;
            }

            @Override
            public void onDialogCancelled() {
                if (!isSwitchOn) {
                    showBankCardPopup();
                } else {
                    reportHasPayment(true);
                }
            }
        });
    }

    public final void reportSceneAuthStatus(boolean showLoading) {
        // Level 2 uses business type "7004" and other levels "4002". On success the enrollment
        // data is built and sent; on failure nothing is shown.
        String businessType = AppConfig2.userInfo.getSzsfLevel() == 2 ? "7004" : "4002";
        BrideRaReceiveHelper.getInstance().basicUniteApply(mainActivity, businessType, showLoading, true,
                new BrideRaReceiveHelper.BasicUniteApplyCallBack() {
            @Override
            public void onBasicUniteApplySuccess(BrideRaReceiveBasicUniteApplyEntity entity) {
                applyEnrollment(mainActivity, entity);
            }

            @Override
            public void onBasicUniteApplyFail(String errMsg, String errCode) {
            }
        });
    }

    public final void queryPayDeskCardList(boolean showUnpaidOrder) {
        JSONObject object = new JSONObject();
        try {
            object.put("openId", mainActivity.openId);
            object.put("appId", mainActivity.appId);
            // showUnpaidOrder is passed through unchanged to onPayDeskCardListSuccess, which
            // decides whether to open the unpaid dialog.
            presenter.queryPayDeskCardList(mainActivity, object, showUnpaidOrder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void reportHasPayment(boolean closePayment) {
        try {
            // closePayment true sends "0" (off) and false sends "1" (on).
            String hasPayment = closePayment ? "0" : "1";
            JSONObject object = new JSONObject();
            object.put("openId", mainActivity.openId);
            object.put("hasPayment", hasPayment);
            presenter.updatePaySwitch(mainActivity, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void verifyPayPassword(boolean hasSafePwd) {
        // isQueryingPay holds off refreshPayState while the dialog is open. onDialogCancelled goes
        // on to startPayFlow, the same branch checkAuthAndLoad treats as verified, and the other
        // exits reload the code.
        isQueryingPay = true;

        if (hasSafePwd) {
            PayPasswordManager.getInstance().showLoginDialog(mainActivity, new PayPasswordManager.ResultCallback() {
                @Override
                public void onStepChanged(int requestCode) {
                    SignVerifier.getInstance().dismissLoading();
                    PayPasswordManager.getInstance().showConfirmDialog(mainActivity, new PayPasswordManager.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            isQueryingPay = false;
                            onResumeofnetChanched();
                        }

                        @Override
                        public void onCancel() {
                            isQueryingPay = false;
                            onResumeofnetChanched();
                        }
                    });
                }

                @Override
                public void onFailure(String errCode, String errMsg) {
                    isQueryingPay = false;

                    if (!TextUtils.isEmpty(errCode)) {
                        ToastUtils.showText(errCode);
                    } else {
                        ToastUtils.showText("服务器接口异常");
                    }
                }

                @Override
                public void onSuccess() {
                    isQueryingPay = false;
                    SignVerifier.getInstance().dismissLoading();
                    onResumeofnetChanched();
                }
            }, new PayPasswordManager.DialogListener() {
                @Override
                public void onDialogShown() {
                    isQueryingPay = false;
                    SignVerifier.getInstance().dismissLoading();
                    onResumeofnetChanched();
                }

                @Override
                public void onForgotPassword() {
                    isQueryingPay = false;
                    SignVerifier.getInstance().dismissLoading();
                    onResumeofnetChanched();
                }

                @Override
                public void onPasswordSubmitted() {
                    isQueryingPay = false;
                    SignVerifier.getInstance().dismissLoading();
                }

                @Override
                public void onDialogCancelled() {
                    isQueryingPay = false;
                    SignVerifier.getInstance().dismissLoading();
                    startPayFlow();
                }
            });

        } else {
            // Without a safe password, setup starts first through the permission handshake.
            startSafePwdSetup();
        }
    }

    @Override
    public void initListener() {
        // These views route to onViewClick; the switch and payAuthLayout have their own listeners
        // below.
        qrcodeImage.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        refreshImage.setOnClickListener(this);
        defrostSureText.setOnClickListener(this);
        upgradeLevelText.setOnClickListener(this);
        szsfDataLayout.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        mainActivity.setOnNetChangeListener(new BrideRaMainActivity.NetChangeListener() {
            @Override
            public void onNetChanged(boolean isConnected) {
                // Reconnecting reloads the code; losing the network stops the countdown and shows
                // the error layout.
                if (isConnected) {
                    onResumeofnetChanched();
                } else {
                    stopTimerAndCancel();
                    ToastUtils.showText("网络异常，请稍后重试");
                    setQrcodeStatus("0");
                }
            }
        });
        mainActivity.setOnPositionChangeListener(new BrideRaMainActivity.PositionChangeListener() {
            @Override
            public void onPositionChanged(int position, boolean isConnected) {
                // Positions 0 and 2 pause the fragment. Position 1 restarts the status task and
                // then shows frozen, redraws, or shows the offline error. Other positions do
                // nothing.
                if (position != 0 && position != 2) {
                    if (position == 1) {
                        restartRefreshTask();
                        if ("2".equals(mainActivity.szsfBidStatus)) {
                            statusIcon.setImageResource(R.mipmap.xaid_diaital_identity_app_logo_frozen);
                            setQrcodeStatus("2");
                            stopTimerAndCancel();
                            return;
                        }

                        if (isConnected) {
                            refreshPayState();
                        } else {
                            ToastUtils.showText("网络异常，请稍后重试");
                            setQrcodeStatus("0");
                            stopTimerAndCancel();
                        }
                    }
                } else {
                    onDestroyView();
                }
            }
        });

        // 付款开关
        switchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switch on: verify the password and turn payment off. Switch off: first check
                // whether payment may be opened.
                if (isPaySwitchOn) {
                    checkAuthAndLoad(true);
                } else {
                    queryPayOpenCondition();
                }
            }
        });
        payAuthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBankCardPopup();
            }
        });
        mainActivity.setOnQueryPayManageListener(new BrideRaMainActivity.PayManageQueryListener() {
            @Override
            public void onPayManageQueried(BrideRaPayManageQueryEntity entity) {
                // A frozen identity stops here with the frozen layout and no countdown.
                if ("2".equals(mainActivity.szsfBidStatus)) {
                    statusIcon.setImageResource(R.mipmap.xaid_diaital_identity_app_logo_frozen);
                    setQrcodeStatus(mainActivity.szsfBidStatus);
                    stopTimerAndCancel();
                    return;
                }

                // Own mode: the switch row shows only for level 1 with function0080. hasPayment
                // "1" turns the switch on and labels the method; "0" turns it off; other values
                // leave isPaySwitchOn as it was.
                if (!mainActivity.otherPersonMode) {
                    if (1 == mainActivity.szsfLevel && mainActivity.function0080Enabled) {
                        paySwitchLayout.setVisibility(View.VISIBLE);
                    } else {
                        payAuthLayout.setVisibility(View.GONE);
                        paySwitchLayout.setVisibility(View.GONE);
                    }

                    if (entity != null) {
                        mainActivity.payManageQueryEntity = entity;
                        String hasPayment = entity.getHasPayment();

                        if ("0".equals(hasPayment)) {
                            isPaySwitchOn = false;
                        } else if ("1".equals(hasPayment)) {
                            isPaySwitchOn = true;
                            String entityCardType = entity.getCardType();
                            String isEwallet = entity.getIsEwallet();

                            if ("1".equals(isEwallet)) {
                                payTypeText.setText("零钱包");
                                payTypeLogo.setImageDrawable(mainActivity.getResources().getDrawable(R.mipmap.xaid_ewallet_paydesk_canselect));

                            } else if ("2".equals(isEwallet)) {
                                if ("1".equals(entityCardType)) {
                                    payTypeText.setText(entity.getBankName() + "储蓄卡 (" + entity.getBankCardTail() + " )");
                                } else if ("2".equals(entityCardType)) {
                                    payTypeText.setText(entity.getBankName() + "信用卡 (" + entity.getBankCardTail() + " )");
                                } else {
                                    payTypeText.setText(entity.getBankName());
                                }

                                Bitmap bitmap = BitmapUtils.fromBase64(entity.getBankIcon());

                                if (bitmap == null) {
                                    payTypeLogo.setImageResource(R.mipmap.xaid_default_bank);
                                } else {
                                    payTypeLogo.setImageBitmap(bitmap);
                                }

                            } else if ("3".equals(isEwallet)) {
                                payTypeText.setText(entity.getBankName());
                                Bitmap bitmap = BitmapUtils.fromBase64(entity.getBankIcon());

                                if (bitmap == null) {
                                    payTypeLogo.setImageResource(R.mipmap.xaid_default_bank);
                                } else {
                                    payTypeLogo.setImageBitmap(bitmap);
                                }
                            }
                        }

                        if (isPaySwitchOn) {
                            switchImage.setImageResource(R.mipmap.xaid_switch_on);
                            payAuthLayout.setVisibility(View.VISIBLE);
                        } else {
                            switchImage.setImageResource(R.mipmap.xaid_switch_off);
                            payAuthLayout.setVisibility(View.GONE);
                        }

                    } else {
                        // A null entity means no method, so the switch is treated as off.
                        isPaySwitchOn = false;
                        payAuthLayout.setVisibility(View.GONE);
                    }

                    // Loads the card list without opening the unpaid dialog.
                    if (mainActivity.function0080Enabled) {
                        queryPayDeskCardList(false);
                    }

                } else {
                    // Other-person mode never shows payment rows here.
                    SignVerifier.getInstance().dismissLoading();
                    payAuthLayout.setVisibility(View.GONE);
                    paySwitchLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onPayOrderNeedAuth(String code, String msg, BrideRaPayQrcodeOrderResultEntity entity) {
        // The gate reopens before the early return, so polling goes on even while orders are
        // pending.
        isDataReady = true;

        if (trafficOrders.size() > 0) {
            return;
        }

        // Only 1800 needs auth. rememberMe "0", or "1" with isCheckAll "0", opens
        // BrideRaGetAuthActivity with request 34. rememberMe "1" with any other isCheckAll reloads
        // the code. Other rememberMe values do nothing.
        if ("1800".equals(code)) {
            String rememberMe = entity.getRememberMe();
            String isCheckAll = entity.getIsCheckAll();

            if ("0".equals(rememberMe)) {
                Intent intent = new Intent(mainActivity, BrideRaGetAuthActivity.class);
                intent.putExtra("isCheckAll", isCheckAll);
                intent.putExtra("ruleIds", entity.getRuleIds());
                intent.putExtra("authAppId", entity.getAuthAppId());
                intent.putExtra("isFromScanner", true);
                isStartingAuthActivity = true;
                startActivityForResult(intent, 34);

            } else if ("1".equals(rememberMe)) {
                if ("0".equals(isCheckAll)) {
                    Intent intent = new Intent(mainActivity, BrideRaGetAuthActivity.class);
                    intent.putExtra("isCheckAll", isCheckAll);
                    intent.putExtra("ruleIds", entity.getRuleIds());
                    intent.putExtra("authAppId", entity.getAuthAppId());
                    intent.putExtra("isFromScanner", true);
                    isStartingAuthActivity = true;
                    startActivityForResult(intent, 34);
                } else {
                    onResumeofnetChanched();
                }
            }
        }
    }

    @Override
    public void onUpdateIdentitySuccess(BrideRaReceiveResultEntity entity) {
        // The last face time (startTime) is stamped once per face callback, and never with verifyEnabled.
        if (isBasfaceCallBack) {
            isBasfaceCallBack = false;

            if (!AppConfig2.verifyEnabled) {
                AppConfig2.startTime = System.currentTimeMillis();
            }
        }

        ToastUtils.showText("更新成功");
        // The new openId is stored for the active mode; in own mode it is also reported back
        // through the helper. Then a new code is loaded.
        String openId = entity.getOpenId();

        if (AppConfig2.verifyEnabled) {
            AppConfig2.userInfo.setOtherPersonOpenId(openId);
            mainActivity.otherPersonOpenId = openId;
        } else {
            AppConfig2.userInfo.setOpenId(openId);
            mainActivity.openId = openId;
            BrideRaReceiveHelper.getInstance().openIdCallBackResultToApp(openId);
        }

        refreshQrcode();
    }

    @Override
    public void onSceneAuthFailed(String errCode, String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg);

        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    /**
     * 申请所有场景授权
     */
    public final void requestAllSceneAuth() {
        // Sent only with verifyEnabled or a stored level of 1 or 2, and with both presenter flags
        // false.
        if (AppConfig2.verifyEnabled || AppConfig2.userInfo.getSzsfLevel() == 1 || AppConfig2.userInfo.getSzsfLevel() == 2) {
            try {
                JSONObject jObject = new JSONObject();

                if (AppConfig2.verifyEnabled) {
                    jObject.put("openId", AppConfig2.userInfo.getOtherPersonOpenId());
                } else {
                    jObject.put("openId", AppConfig2.userInfo.getOpenId());
                }

                JSONArray scenesArr = new JSONArray();
                scenesArr.put("common_segment");
                scenesArr.put("health_code");
                scenesArr.put("prevent_loss");
                jObject.put("scenes", scenesArr);
                jObject.put("authAppId", XaidApplication.appId);
                presenter.requestSceneAuthStatus(mainActivity, false, false, jObject);

            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutId() {
        // refreshTask is built here, and initData schedules it, so this must have run before
        // initData.
        createRefreshTask();
        return R.layout.xaid_activity_digital_identity_receive_qrcode;
    }

    @Override
    public void onPayOpenCondition(String status) {
        // "0" goes straight to the safe-password check. "1" first warns that identities claimed by
        // others will stop working. Other statuses do nothing.
        if ("0".equals(status)) {
            checkSafePwdStatus();
        } else if ("1".equals(status)) {
            AlertDialogs.createPopupDialog(mainActivity,
                    "系统检测到您的身份有他人代领记录，为了您的财产安全，他人代领身份将失效，是否继续？",
                    true, "开通", "取消", true, new AlertDialogs.ConfirmCancelListener() {
                @Override
                public void onConfirm() {
                    checkSafePwdStatus();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    @Override
    public void onPayNotOpen() {
        // Each exit reopens the polling gate; confirm starts the pay-opening check.
        AlertDialogs.createDismissableDialog(mainActivity, "请先开通身份码付款功能", true, "开通",
                "取消", true, new AlertDialogs.ConfirmCancelListener() {
            @Override
            public void onConfirm() {
                isDataReady = true;
                checkSafePwdStatus();
            }

            @Override
            public void onCancel() {
                isDataReady = true;
            }
        }, new AlertDialogs.DismissGuard() {
            @Override
            public boolean isDismissAllowed() {
                isDataReady = true;
                return true;
            }
        });
    }

    @Override
    public void onPayDeskCardListFailed(String errCode, String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg);

        } else {
            ToastUtils.showText("服务器接口异常");
        }

        // 4213 marks the identity frozen and redraws.
        if ("4213".equals(errCode)) {
            mainActivity.szsfBidStatus = "2";
            refreshPayState();
        }
    }

    @Override
    public void initView(View view) {
        topView = view.findViewById(R.id.xaid_main_index_top_view);
        backLayout = (FrameLayout) view.findViewById(R.id.xaid_qrcode_fl_title_back);
        titleText = (TextView) view.findViewById(R.id.xaid_qrcode_toolbar_title);
        validDateText = (TextView) view.findViewById(R.id.xaid_card_tv_yxqz);
        expiryLayout = (LinearLayout) view.findViewById(R.id.ll_yxqz);
        nameText = (TextView) view.findViewById(R.id.xaid_card_tv_name);
        timeText = (TextView) view.findViewById(R.id.xaid_qrcode_tv_time);
        refreshText = (TextView) view.findViewById(R.id.xaid_qrcode_tv_refresh);
        qrcodeFrame = (FrameLayout) view.findViewById(R.id.qrcode_fl_img);
        qrcodeImage = (ImageView) view.findViewById(R.id.qrcode_iv_img);
        successLayout = (RelativeLayout) view.findViewById(R.id.qrcode_rl_success_layout);
        refreshImage = (ImageView) view.findViewById(R.id.qrcode_iv_img_refresh);
        errorLayout = (LinearLayout) view.findViewById(R.id.qrcode_ll_error_layout);
        defrostLayout = (LinearLayout) view.findViewById(R.id.qrcode_ll_defrost_layout);
        frozenIcon = (ImageView) view.findViewById(R.id.xaid_card_iv_frozen);
        defrostSureText = (TextView) view.findViewById(R.id.xaid_tv_defrost_sure);
        statusIcon = (ImageView) view.findViewById(R.id.xaid_bid_status_icon);
        refreshTimeLayout = (LinearLayout) view.findViewById(R.id.xaid_ll_refresh_time);
        frozenTipText = (TextView) view.findViewById(R.id.xaid_tv_frozen_tip);
        payAuthLayout = (LinearLayout) view.findViewById(R.id.xaid_ll_content_pay_auth);
        paySwitchLayout = (RelativeLayout) view.findViewById(R.id.xaid_pay_switch_rl);
        switchImage = (ImageView) view.findViewById(R.id.xaid_iv_qrcode_switch);
        payTypeLogo = (ImageView) view.findViewById(R.id.xaid_iv_pay_type_logo);
        payTypeText = (TextView) view.findViewById(R.id.xaid_tv_pay_type);
        qrcodeImgLayout = (LinearLayout) view.findViewById(R.id.qrcode_iv_img_ll);
        upgradeLevelText = (TextView) view.findViewById(R.id.xaid_upgrade_level_tv);
        levelImage = (ImageView) view.findViewById(R.id.xaid_level_img);
        szsfDataLayout = (RelativeLayout) view.findViewById(R.id.xaid_szsf_data_rl);
        scanLayout = (FrameLayout) view.findViewById(R.id.xaid_ll_scan);
        dataAndPayLayout = (LinearLayout) view.findViewById(R.id.xaid_ll_data_and_pay);
    }

    @Override
    public void onPayOrderQueryFailed(String errCode, String errMsg) {
        isDataReady = true;

        // 4083 reopens the gate without a message.
        if ("4083".equals(errCode)) {
            return;
        }

        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onUpdatePaySwitchSuccess() {
        // The server accepted the switch change. Off means payment was just opened, so the default
        // card is sent and the switch turns on. On means payment was closed, so the switch turns
        // off and a new code is loaded.
        if (bankCardPopup != null && bankCardPopup.isShowing()) {
            bankCardPopup.dismiss();
        }

        if (isPaySwitchOn) {
            isPaySwitchOn = false;
            refreshQrcode();
        } else {
            setDefaultPayCard(payType);
            isPaySwitchOn = true;
        }

        if (isPaySwitchOn) {
            switchImage.setImageResource(R.mipmap.xaid_switch_on);
            payAuthLayout.setVisibility(View.VISIBLE);
        } else {
            switchImage.setImageResource(R.mipmap.xaid_switch_off);
            payAuthLayout.setVisibility(View.GONE);
        }
    }

    public final void requestPay(String payAmount, String signNo, String isEwallet) {
        JSONObject object = new JSONObject();

        // Digital RMB ("3") goes to decpPay with decpMerId and the amount field. Other entries go
        // to bankCardPay with merId, signNo and bindMedium, where bindMedium comes from
        // availableCards at selectedIndex unless isCardBindingFlow is set.
        if ("3".equals(isEwallet)) {
            try {
                object.put("merId", payInfo.getDecpMerId());
                object.put("goodsId", payInfo.getGoodsId());
                object.put("goodsNum", payInfo.getGoodsNum());
                object.put("goodsName", payInfo.getGoodsName());
                object.put("amount", amount);
                object.put("chanelType", "1");
                object.put("partnerOrderId", payInfo.getOrderId());
                object.put("openId", AppConfig2.userInfo.getOpenId());
                presenter.decpPay(mainActivity, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            if (!isCardBindingFlow) {
                bindMedium = availableCards.get(selectedIndex).getEnBankCard();
            }

            try {
                object.put("openId", AppConfig2.userInfo.getOpenId());
                object.put("merId", payInfo.getMerId());
                object.put("amount", payAmount);
                object.put("signNo", signNo);
                object.put("goodsId", payInfo.getGoodsId());
                object.put("goodsName", payInfo.getGoodsName());
                object.put("goodsNum", payInfo.getGoodsNum());
                object.put("bindMedium", bindMedium);
                object.put("bizType", "100001");
                object.put("goodsDesc", payInfo.getGoodsDesc());
                object.put("accessType", "5");
                object.put("chanelType", "1");
                object.put("partnerOrderId", payInfo.getOrderId());
                presenter.bankCardPay(mainActivity, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBankCardPayFailed(String errCode, String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }

        // After a failed payment the code is reloaded.
        onResumeofnetChanched();
    }

    @Override
    public void onSetDefaultPayCardSuccess() {
        if (bankCardPopup != null && bankCardPopup.isShowing()) {
            bankCardPopup.dismiss();
        }

        // A new code is loaded; with function0080 the host's startMeldaVikFaceWithOpenId runs as
        // well.
        refreshQrcode();
        BrideRaMainActivity activity = mainActivity;

        if (activity.function0080Enabled) {
            activity.startMeldaVikFaceWithOpenId();
        }
    }

    public final void setQrcodeLayoutState(int state) {
        // 0 is frozen, 1 shows the code, and 2 is the error state, which also stops the countdown.
        // In states 1 and 2 the switch row appears for own level 1 with function0080 and
        // payAuthLayout keeps its visibility; otherwise both rows are hidden.
        if (state == 0) {
            errorLayout.setVisibility(View.GONE);
            defrostLayout.setVisibility(View.VISIBLE);
            qrcodeFrame.setVisibility(View.GONE);
            frozenIcon.setVisibility(View.VISIBLE);
            refreshTimeLayout.setVisibility(View.GONE);
            paySwitchLayout.setVisibility(View.GONE);
            payAuthLayout.setVisibility(View.GONE);

        } else if (1 == state) {
            errorLayout.setVisibility(View.GONE);
            defrostLayout.setVisibility(View.GONE);
            qrcodeFrame.setVisibility(View.VISIBLE);
            refreshTimeLayout.setVisibility(View.VISIBLE);
            frozenIcon.setVisibility(View.GONE);

            if (!AppConfig2.verifyEnabled) {
                BrideRaMainActivity activity = mainActivity;

                if (1 == activity.szsfLevel && activity.function0080Enabled) {
                    paySwitchLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }

            paySwitchLayout.setVisibility(View.GONE);
            payAuthLayout.setVisibility(View.GONE);

        } else if (2 == state) {
            stopTimerAndCancel();
            errorLayout.setVisibility(View.VISIBLE);
            defrostLayout.setVisibility(View.GONE);
            qrcodeFrame.setVisibility(View.GONE);
            refreshTimeLayout.setVisibility(View.GONE);
            frozenIcon.setVisibility(View.GONE);

            if (!AppConfig2.verifyEnabled) {
                BrideRaMainActivity activity = mainActivity;

                if (1 == activity.szsfLevel && activity.function0080Enabled) {
                    paySwitchLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }

            paySwitchLayout.setVisibility(View.GONE);
            payAuthLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 申请二维码的方法
     */
    public final void applyCtidQrcode(boolean loadData, final boolean isAuthorized) {
        // Returns only when szsfBidStatus is set and not "1" and otherPersonBidStatus is also set
        // and not "1". Example: "2" with a null other status still applies.
        if (!"1".equals(mainActivity.szsfBidStatus)) {
            BrideRaMainActivity activity = mainActivity;

            if (activity.szsfBidStatus != null && !"1".equals(activity.otherPersonBidStatus) && mainActivity.otherPersonBidStatus != null) {
                return;
            }
        }

        isQrcodeExpired = false;
        BrideRaReceiveHelper.getInstance().basicUniteApply(mainActivity, "2001", loadData, false,
                new BrideRaReceiveHelper.BasicUniteApplyCallBack() {
            @Override
            public void onBasicUniteApplySuccess(BrideRaReceiveBasicUniteApplyEntity entity) {
                // bsn and randomNum from this round feed requestQrcodeData. The expiry date is
                // parsed only when either level is 1.
                bsn = entity.getBsn();
                randomNum = entity.getRandomNum();
                String ctid = entity.getCtid();

                if (mainActivity.szsfLevel != 1 && mainActivity.otherPersonSzsfLevel != 1) {
                    expiryLayout.setVisibility(View.GONE);
                } else {
                    parseCtidNum(ctid);
                }

                requestQrcodeData(ctid, isAuthorized);
            }

            @Override
            public void onBasicUniteApplyFail(String errMsg, String errCode) {
                // 1301 marks the identity frozen; other failures show the error layout and the
                // message.
                if ("1301".equals(errCode)) {
                    mainActivity.szsfBidStatus = "2";
                    refreshPayState();
                } else {
                    setQrcodeLayoutState(2);

                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.showText(errMsg);
                    } else {
                        ToastUtils.showText("服务器接口异常");
                    }
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // ctidAuthService is created before the offline check, so later requests have it. Offline,
        // nothing is scheduled and qrcodeColor is not set here.
        updateExpiryVisibility();
        setTitleText();
        DimensionUtil.setTopViewSize(topView, DimensionUtil.getStatusBarHeight(mainActivity),
                DimensionUtil.getTopViewWidth((Context) mainActivity));
        ctidAuthService = new CtidAuthService(mainActivity);

        if (!NetworkUtils.isConnected()) {
            ToastUtils.showText("网络异常，请稍后重试");
            setQrcodeStatus("0");
            return;
        }

        if (mainActivity.currentPosition == 1) {
            timer.schedule(refreshTask, 0L, 1000L);
        }

        qrcodeColor = getResources().getColor(R.color.xaid_color_000000);
    }

    @Override
    public void onQrcodeSuccess(BrideRaReceiveQrcodeEntity entity) {
        // Resets the retry count, keeps the stream and roundId, then draws the code; an empty
        // stream shows the error layout.
        isLoadingQrcode = false;
        retryCount = 0;
        imgStream = entity.getImgStream();
        width = entity.getWidth();
        roundId = entity.getRoundId();
        successLayout.setBackgroundResource(R.mipmap.xaid_qrcode_content_background);

        if (TextUtils.isEmpty(imgStream)) {
            setQrcodeLayoutState(2);
        } else {
            setQrcodeLayoutState(1);
            createQrcodeImage(imgStream, Integer.parseInt(width));
        }
    }

    public final void checkSecurityCodeAndPay() {
        BrideRaMainActivity activity = mainActivity;

        // Runs only for the own identity, with function0080 and level 1; otherwise the pay action
        // does nothing.
        if (!activity.otherPersonMode && activity.function0080Enabled && AppConfig2.userInfo.getSzsfLevel() == 1) {
            PayPasswordManager.getInstance().querySecurityCodeState(mainActivity, true, false, new PayPasswordManager.QueryCallback() {
                @Override
                public void onQueryResult(boolean hasSafePwd) {
                    verifyPayPassword(hasSafePwd);
                }

                @Override
                public void onQueryFailed(String errMsg, String errCode) {
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils.showText(errMsg);
                    } else {
                        ToastUtils.showText("服务器接口异常");
                    }

                    onResumeofnetChanched();
                }
            });
        }
    }

    @Override
    public void onDecpPayFailed(String errCode, String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }

        onResumeofnetChanched();
    }

    public final void requestQrcodeData(String ctid, boolean isAuthorized) {
        String ctidAppId = XaidApplication.ctidAppId;
        String ctidOrgId = XaidApplication.ctidOrgId;
        IctidAuthService.ReqCodeData data = new IctidAuthService.ReqCodeData(ctid, ctidOrgId, ctidAppId);
        // The control signs ctid with this round's randomNum. On code 0 the signed value is sent
        // with bsn; otherwise its message is shown.
        Result reqQRCodeData = ctidAuthService.getReqQRCodeData(randomNum, data);
        int code = reqQRCodeData.code;
        String msg = reqQRCodeData.msg;
        String value = (String) reqQRCodeData.value;

        if (code == 0) {
            presenter.requestQrcode(mainActivity, isAuthorized, bsn, value);
        } else if (TextUtils.isEmpty(msg)) {
            ToastUtils.showText("认证控件接口异常");
        } else {
            ToastUtils.showText(msg);
        }
    }

    @Override
    public void onSceneAuthPrompt(BrideRaSceneAuthEntity.SceneAuthBean bean) {
        // A prompt with isNeedPrompt "1" opens BrideRaSpecialAuthActivity with request 34, which
        // blocks reloads until it returns.
        if (trafficOrders.size() > 0) {
            return;
        }

        if ("1".equals(bean.isNeedPrompt)) {
            SignVerifier.getInstance().dismissLoading();
            Intent intent = new Intent(mainActivity, BrideRaSpecialAuthActivity.class);
            intent.putExtra("authBean", bean);
            isStartingAuthActivity = true;
            startActivityForResult(intent, 34);
        }
    }

    public final void showQrcodeBitmap(Bitmap bitmap) {
        // A live code shows its label and timer and starts a new countdown. The expired redraw
        // hides them, adds a dim overlay and stops the countdown before leaving. Otherwise, with
        // no pending orders, it goes on to payment visibility and scene auth.
        qrcodeImage.setImageBitmap(bitmap);

        if (!isQrcodeExpired) {
            if (expireState == 0) {
                refreshText.setText("刷新");
            } else {
                refreshText.setText("过期");
            }

            qrcodeImgLayout.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            refreshText.setVisibility(View.VISIBLE);
        } else {
            timeText.setVisibility(View.GONE);
            refreshText.setVisibility(View.GONE);
        }

        if (countDownTimer != null) {
            countDownTimer.reset();
            countDownTimer.start();
        } else {
            startCountDown();
        }

        setQrcodeLayoutState(1);
        SignVerifier.getInstance().dismissLoading();

        if (isQrcodeExpired) {
            stopTimerAndCancel();
            qrcodeImgLayout.setVisibility(View.VISIBLE);
            qrcodeImgLayout.setAlpha(0.8F);
            qrcodeImgLayout.setBackgroundColor(Color.parseColor("#333333"));
            return;
        }

        if (trafficOrders.size() > 0) {
            return;
        }

        updateQrcodeVisibility();
        requestAllSceneAuth();
    }

    public final void createQrcodeImage(String stream, int size) {
        // The control renders the stream at 420 with the given size. On code 0 the bitmap becomes
        // rawQrBitmap and is rebuilt in the current colour.
        Result result = new CtidAuthService(mainActivity).createQRCodeImage(stream, 420.0F, size);
        int code = result.code;
        String msg = result.msg;

        if (code == 0) {
            rawQrBitmap = (Bitmap) result.value;
            buildQrcodeBitmap();
        } else if (TextUtils.isEmpty(msg)) {
            ToastUtils.showText("认证控件接口异常");
        } else {
            ToastUtils.showText(msg);
        }
    }

    /**
     * 给二维码四周加 15 像素的白边，并回收原图
     */
    public final Bitmap addPadding(Bitmap bitmap) {
        // Example: a 400 px image becomes 430 px with 15 px on each side. DST_ATOP with opaque
        // white keeps the drawn pixels and turns every transparent pixel white. The input is
        // recycled, so callers must not draw it again.
        int size = bitmap.getWidth() + 30;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        float offset = 15;
        canvas.drawBitmap(bitmap, offset, offset, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        float right;
        float bottom = right = size;
        canvas.drawRect(0.0F, 0.0F, right, bottom, paint);
        bitmap.recycle();
        return result;
    }

    /**
     * 把标志缩放到二维码宽度的五分之一后画在中央
     */
    public static Bitmap addLogo(Bitmap src, Bitmap logo) {
        if (src != null && logo != null) {
            int width = src.getWidth();
            int height = src.getHeight();
            int logoWidth = logo.getWidth();
            int logoHeight = logo.getHeight();
            // Example: a 700 px code and a 350 px logo give scale 0.4. The logo is drawn at 175
            // and scaled about the centre at 350, so it ends 140 px wide in the middle. Returns
            // null if drawing throws, and src when either bitmap is null.
            float scale = width * 1.0F / 5.0F / logoWidth;
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            try {
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(src, 0.0F, 0.0F, null);
                canvas.scale(scale, scale, width / 2, height / 2);
                canvas.drawBitmap(logo, (width - logoWidth) / 2, (height - logoHeight) / 2, null);
                canvas.save();
                canvas.restore();
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }
        return src;
    }

    @Override
    public void onPayOrderNeedPay(String code, String msg, BrideRaPayQrcodeOrderResultEntity entity) {
        // Reopens the polling gate, then asks for the password before paying the order.
        isDataReady = true;
        verifyAndPayOrder(entity);
    }

    public final void verifyAndPayOrder(final BrideRaPayQrcodeOrderResultEntity orderEntity) {
        // onDialogCancelled pays, adding merId and decpMerId only when they are non-empty.
        // Confirm-step, success and shown exits load a new code.
        PayPasswordManager.getInstance().showLoginDialog(mainActivity, new PayPasswordManager.ResultCallback() {
            @Override
            public void onStepChanged(int requestCode) {
                PayPasswordManager.getInstance().showConfirmDialog(mainActivity, new PayPasswordManager.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        refreshQrcode();
                    }

                    @Override
                    public void onCancel() {
                        refreshQrcode();
                    }
                });
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                if (!TextUtils.isEmpty(errCode)) {
                    ToastUtils.showText(errCode);
                } else {
                    ToastUtils.showText("服务器接口异常");
                }
            }

            @Override
            public void onSuccess() {
                refreshQrcode();
            }
        }, new PayPasswordManager.DialogListener() {
            @Override
            public void onDialogShown() {
                refreshQrcode();
            }

            @Override
            public void onDialogCancelled() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("openId", mainActivity.openId);
                    String merId = orderEntity.getMerId();
                    String decpMerId = orderEntity.getDecpMerId();

                    if (!TextUtils.isEmpty(merId)) {
                        object.put("merId", merId);
                    }

                    if (!TextUtils.isEmpty(decpMerId)) {
                        object.put("decpMerId", decpMerId);
                    }

                    object.put("amount", orderEntity.getAmount());
                    object.put("orderId", orderEntity.getOrderId());
                    object.put("goodsId", orderEntity.getGoodsId());
                    object.put("goodsName", orderEntity.getGoodsName());
                    object.put("goodsNum", orderEntity.getGoodsNum());
                    object.put("bizType", orderEntity.getBizType());
                    object.put("goodsDesc", orderEntity.getGoodsDesc());
                    object.put("accessType", orderEntity.getAccessType());
                    presenter.payQrcodeOrder(mainActivity, object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onForgotPassword() {
            }

            @Override
            public void onPasswordSubmitted() {
            }
        });
    }

    @Override
    public void onAuthStatusSuccess(List<BrideRaAuthStatusEntity> list) {
        // health_code chooses the colour: "00", "01" and "10" each map to their own resource, and
        // any other status to black. Either segment with isAuth 1 sets isSegmentAuthorized. When
        // authorized, a new code is requested; otherwise the stored raw image is rebuilt in the
        // new colour.
        int size = list.size();
        isSegmentAuthorized = false;

        for (int i = 0; i < size; i++) {
            BrideRaAuthStatusEntity entity = list.get(i);
            int isAuth = entity.getIsAuth();
            String scene = entity.getScene();
            String status = entity.getStatus();

            if ("health_code".equals(scene)) {
                if ("00".equals(status)) {
                    qrcodeColor = getResources().getColor(R.color.xaid_color_6ac34c);
                } else if ("01".equals(status)) {
                    qrcodeColor = getResources().getColor(R.color.xaid_color_eea057);
                } else if ("10".equals(status)) {
                    qrcodeColor = getResources().getColor(R.color.xaid_color_df3e42);
                } else {
                    qrcodeColor = getResources().getColor(R.color.xaid_color_000000);
                }
            } else if ("common_segment".equals(scene)) {
                if (isAuth == 1) {
                    isSegmentAuthorized = true;
                }
            } else if ("custom_segment".equals(scene) && isAuth == 1) {
                isSegmentAuthorized = true;
            }
        }

        if (trafficOrders.size() > 0) {
            return;
        }

        if (isSegmentAuthorized) {
            applyCtidQrcode(false, true);
        } else if (rawQrBitmap != null) {
            buildQrcodeBitmap();
        }
    }

    @Override
    public void onViewClick(View view, boolean isFastClick) {
        // retryCount is reset before the fast-click check, so even an ignored tap clears it.
        retryCount = 0;
        int id = view.getId();

        if (isFastClick) {
            return;
        }

        if (id == R.id.qrcode_iv_img) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showText("网络异常，请稍后重试");
                return;
            }

            refreshQrcode();

        } else if (id == R.id.qrcode_iv_img_refresh) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showText("网络异常，请稍后重试");
                return;
            }

            refreshQrcode();

        } else if (id == R.id.xaid_tv_defrost_sure) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showText("网络异常，请稍后重试");
                return;
            }

            // Defrost starts with a face check through the permission handshake.
            operType = "defrost";
            startFaceVerification();

        } else if (id == R.id.xaid_qrcode_fl_title_back) {
            BrideRaMainActivity activity = mainActivity;

            // Back finishes only the host in other-person mode, and the matching stack activities
            // otherwise.
            if (activity.otherPersonMode) {
                activity.finish();
            } else {
                ActivityStack.getInstance().finishMatchingActivities();
            }

        } else if (id == R.id.xaid_upgrade_level_tv) {
            Intent intent = new Intent(mainActivity, BrideRaReceiveActivity.class);
            intent.putExtra("isFrom", "levelUpdateEvent");
            startActivity(intent);

        } else if (id == R.id.xaid_szsf_data_rl) {
            startActivity(new Intent(mainActivity, BrideRaPersonalAuthActivity.class));

        } else if (id == R.id.xaid_ll_scan) {
            startScan();
        }
    }

    @Override
    public void onSceneAuthShow(BrideRaSceneAuthEntity.SceneAuthBean bean) {
        // isShow "0" hides the data entry; any other value shows it.
        if ("0".equals(bean.isShow)) {
            szsfDataLayout.setVisibility(View.GONE);
        } else {
            szsfDataLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void applyEnrollment(Activity activity, BrideRaReceiveBasicUniteApplyEntity entity) {
        CtidAuthService service = new CtidAuthService(activity);
        String ctid = entity.getCtid();
        String entityRandomNum = entity.getRandomNum();
        String entityBsn = entity.getBsn();
        String ctidAppId = XaidApplication.ctidAppId;
        String ctidOrgId = XaidApplication.ctidOrgId;
        // Builds enrollment data from ctid with the last argument 0. On code 0 it is sent with bsn
        // and faceImage to update the identity.
        Result enrollmentIDCardData = service.getEnrollmentIDCardData(entityRandomNum,
                new IctidAuthService.IdCardData(ctid, ctidOrgId, ctidAppId, 0));
        int code = enrollmentIDCardData.code;
        String msg = enrollmentIDCardData.msg;
        String value = (String) enrollmentIDCardData.value;

        if (code == 0) {
            presenter.updateIdentity(mainActivity, false, true, entityBsn, value, faceImage);
        } else if (TextUtils.isEmpty(msg)) {
            ToastUtils.showText("认证控件接口异常");
        } else {
            ToastUtils.showText(msg);
        }
    }

    @Override
    public void onPayDeskCardListSuccess(BrideRaPayDeskCardListEntity entity, boolean showUnpaidOrder) {
        // Both lists are cleared and the entity kept, but they are refilled only when no traffic
        // orders are pending; showUnpaidOrderDialog refilters the entity per order.
        availableCards.clear();
        unavailableCards.clear();
        payDeskEntity = entity;

        if (trafficOrders.size() <= 0) {
            List<BrideRaPayDeskCardListEntity.PayDeskCardInfo> list = entity.getList();

            if (list != null && list.size() > 0) {
                int size = list.size();

                for (int i = 0; i < size; i++) {
                    BrideRaPayDeskCardListEntity.PayDeskCardInfo info = list.get(i);

                    if ("1".equals(info.getIsEwallet())) {
                        if (mainActivity.function0050Enabled) {
                            if ("0".equals(info.getOpenStatus())) {
                                unavailableCards.add(info);
                            } else if ("1".equals(info.getOpenStatus())) {
                                availableCards.add(info);
                            } else if ("2".equals(info.getOpenStatus())) {
                                unavailableCards.add(info);
                            }
                        }
                    } else if ("2".equals(info.getIsEwallet())) {
                        availableCards.add(info);
                    } else if ("3".equals(info.getIsEwallet())) {
                        if ("1".equals(info.getIsDecpOpen())) {
                            availableCards.add(info);
                        } else {
                            list.size();
                            unavailableCards.add(info);
                        }
                    }
                }

            } else if (mainActivity.function0050Enabled) {
                BrideRaPayDeskCardListEntity.PayDeskCardInfo info = new BrideRaPayDeskCardListEntity.PayDeskCardInfo();
                info.setBalance("");
                info.setOpenStatus("0");
                unavailableCards.add(info);
            }

            cardCount = 0;
            int size = availableCards.size();

            for (int i = 0; i < size; i++) {
                if ("2".equals(availableCards.get(i).getIsEwallet())) {
                    cardCount++;
                }
            }
        }

        // With orders pending and showUnpaidOrder set, the unpaid dialog opens; with the flag
        // clear, only the loading indicator is dismissed.
        if (showUnpaidOrder) {
            if (trafficOrders.size() > 0) {
                showUnpaidOrderDialog();
            }
        } else {
            SignVerifier.getInstance().dismissLoading();
        }
    }

    @Override
    public void onPayOrderResult(String code, String msg, BrideRaPayQrcodeOrderResultEntity entity) {
        // Codes 1600, 1601 and 1602 open the order result page with roundId; other codes only
        // reopen the gate.
        isDataReady = true;

        if ("1602".equals(code) || "1600".equals(code) || "1601".equals(code)) {
            BrideRaMainActivity activity = mainActivity;
            BrideRaPayQrcodeOrderResultActivity.start(activity, code, msg, entity, roundId, activity.openId);
        }
    }

    @Override
    public void onTrafficOrderListFailed(String errCode, String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showText(errMsg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onTrafficOrderListSuccess(BrideRaTrafficRecordListEntity entity) {
        // Ignored while an auth activity is open.
        if (isStartingAuthActivity) {
            return;
        }

        List<BrideRaTrafficRecordListEntity.DigitalTrafficOrderBean> previousOrders = trafficOrders;
        trafficOrders = entity.getOrderList();

        // With function0080 the card list follows and may open the unpaid dialog; without it,
        // pending orders get the dialog that sends the user back to the originating app.
        if (mainActivity.function0080Enabled) {
            queryPayDeskCardList(true);
        } else if (trafficOrders.size() > 0) {
            SignVerifier.getInstance().dismissLoading();
            showUnfinishedOrderDialog();
        }

        // Orders that have just cleared request custom_segment auth again.
        if (previousOrders.size() > 0 && trafficOrders.size() == 0) {
            requestCustomSegmentAuth();
        }

        if (trafficOrders.size() > 0) {
            return;
        }

        // A stored scan runs only once no orders remain.
        handleScanResult();
    }

    @Override
    public void onBankCardPaySuccess(JSONObject object) {
        ToastUtils.showText("付款成功");
        onResumeofnetChanched();
    }

    @Override
    public void onDecpPayResult(String code, String msg, JSONObject object) {
        // Code "0" is success; every outcome reloads the code.
        if ("0".equals(code)) {
            ToastUtils.showText("付款成功");
        } else if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }

        onResumeofnetChanched();
    }

    @Override
    public void onPayQrcodeOrderSuccess(BrideRaPayQrcodeOrderResultEntity entity) {
        // Opens the order result page with code 1602 and the current roundId.
        ToastUtils.showText("付款成功");
        BrideRaMainActivity activity = mainActivity;
        BrideRaPayQrcodeOrderResultActivity.start(activity, "1602", "付款成功", entity, roundId,
                activity.openId);
    }
}
