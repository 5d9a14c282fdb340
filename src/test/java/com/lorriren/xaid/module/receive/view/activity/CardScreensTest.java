package com.lorriren.xaid.module.receive.view.activity;

import static com.lorriren.xaid.module.receive.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorriren.xaid.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.backend.BackendStandIn;

/** Bind a bank card from the card list (its number read from a photo), and unbind one, through the screens, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardScreensTest {

    @Before
    public void userWithWallet() throws Exception {
        signedIn(RuntimeEnvironment.getApplication());
        // A null amount opens the wallet and sets the password but recharges nothing, so the card
        // list starts with just the one card bound at opening.
        wallet(null);
    }

    @After
    public void noCrashHandler() {
        tearDown();
    }

    private static int cards() throws Exception {
        return call("api/payment/wallet/bankcard/query", new JSONObject().put("openId", openId)).getJSONArray("list").length();
    }

    @Test
    public void bindsAScannedCardWithTheCodeSentToTheReservedPhone() throws Exception {
        BackendStandIn.printCard(86, 54, new JSONObject().put("cardNo", "6222021234567890123"));
        BrideRaCardListActivity list = Robolectric.buildActivity(BrideRaCardListActivity.class, new Intent()).setup().get();
        // The list loads asynchronously; its one item is the card bound when the wallet was
        // opened.
        idleUntil(() -> list.adapter.getItemCount() == 1);
        tap(list, R.id.xaid_ll_add_card);
        BrideRaBindCardActivity bind = Robolectric.buildActivity(BrideRaBindCardActivity.class, next(list)).setup().get();
        tap(bind, R.id.xaid_tv_bind_card_camera);
        // Stands in for the camera screen returning: result code 17 and the photo's path under
        // image_path; commit is enabled only once the number has been read.
        shadowOf(bind).receiveResult(next(bind), 17,
                new Intent().putExtra("image_path", WalletScreensTest.photo(86, 54).getPath()));
        idleUntil(() -> bind.commitButton.isEnabled());
        assertEquals("6222021234567890123", ((EditText) bind.findViewById(R.id.xaid_bind_card_no_et)).getText().toString());
        tap(bind, R.id.xaid_btn_commit);

        BrideRaAddCardMsgActivity msg = Robolectric.buildActivity(BrideRaAddCardMsgActivity.class, next(bind)).setup().get();
        String reserved = "13700001111";
        // A seven-digit phone is rejected with a toast before any code is requested.
        msg.phoneEdit.setText("1370000");
        tap(msg, R.id.xaid_tv_verify_code_btn);
        assertEquals("请输入正确的手机号", toast());
        msg.phoneEdit.setText(reserved);
        tap(msg, R.id.xaid_tv_verify_code_btn);
        idleUntil(() -> msg.umsMsgNo != null);
        msg.verifyCodeEdit.setText(BackendStandIn.smsCode(reserved));
        tap(msg, R.id.xaid_btn_bind_card);

        Intent done = next(msg);
        assertEquals(BrideRaBindCardResultActivity.class.getName(), done.getComponent().getClassName());
        BrideRaBindCardResultActivity result = Robolectric.buildActivity(BrideRaBindCardResultActivity.class, done).setup().get();
        assertEquals("绑定成功", ((TextView) result.findViewById(R.id.xaid_tv_open_wallet_state)).getText().toString());
        // Two cards: the one from setup and the one just bound.
        assertEquals(2, cards());
    }

    /** Opens the card list and, from its only row, the card's manage screen. */
    private static BrideRaCardManagerActivity openTheCard() throws Exception {
        BrideRaCardListActivity list = Robolectric.buildActivity(BrideRaCardListActivity.class, new Intent()).setup().get();
        idleUntil(() -> list.adapter.getItemCount() == 1);
        tap(list, row(list.findViewById(R.id.xaid_card_list_rv), 0));

        return Robolectric.buildActivity(BrideRaCardManagerActivity.class, next(list)).setup().get();
    }

    @Test
    public void unbindsTheCardAfterThePassword() throws Exception {
        BrideRaCardManagerActivity manager = openTheCard();
        assertEquals("储蓄卡", manager.cardTypeText.getText().toString());
        // Waits for the screen's startup check before tapping, so the tap is not handled while
        // that check is still pending.
        idleUntil(() -> manager.initialCheckDone);
        tap(manager, R.id.xaid_rl_unbind_card);
        typePassword(PASSWORD);
        Intent state = next(manager);
        assertEquals("success", state.getStringExtra("bindStatus"));
        BrideRaUnbindStateActivity result = Robolectric.buildActivity(BrideRaUnbindStateActivity.class, state).setup().get();
        assertEquals("解绑成功", ((TextView) result.findViewById(R.id.xaid_tv_open_wallet_state)).getText().toString());
        assertEquals(0, cards());
    }

    @Test
    public void theCardNumberShownAfterThePasswordLeavesTheScreenUndimmedWhenClosedByBack() throws Exception {
        BrideRaCardManagerActivity manager = openTheCard();
        idleUntil(() -> manager.initialCheckDone);
        tap(manager, R.id.xaid_see_rl_card_no);
        typePassword(PASSWORD);
        // Waits for the popup showing the number before its title is read.
        popupText();
        assertEquals("卡号", ((TextView) shown(R.id.xaid_title_tv)).getText().toString());
        // a device's popup window dismisses itself on back
        PopupWindow number = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Dismissing the popup window directly stands in for back; the activity window's alpha,
        // dimmed while the popup showed, must be back at 1.
        number.dismiss();
        assertEquals(1.0f, manager.getWindow().getAttributes().alpha, 0f);
    }
}
