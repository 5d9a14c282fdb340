/*
 * Tests the screen that lists identities received for other people. setUp registers one other
 * person under the signed-in user's openId, opens the screen with no extras, and waits until that
 * person is both in otherPersons and drawn as a row, so each test starts from a single row 0. The
 * tests remove the person by long press, add another, change the relation, open the person's QR
 * code and open the person's personal data. They check the screen against the server's list read
 * by listed().
 */
package com.lorriren.xaid.module.receive.view.activity;

import static com.lorriren.xaid.module.receive.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.StandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.endpoints.AppConfig2;

/** Identities received for other people: list, remove, relation, and their personal data after a face check. */
@RunWith(RobolectricTestRunner.class)
public class OtherPersonScreenTest {
    /**
     * openId of the other person, as returned by identity in setUp.
     */
    private String otherId;
    private BrideRaOtherPersonActivity screen;

    @Before
    public void otherPerson() throws Exception {
        signedIn(RuntimeEnvironment.getApplication());
        otherId = identity(RuntimeEnvironment.getApplication(), newPhone(), "李四", openId);
        // opened by the mine tab with no extras
        screen = Robolectric.buildActivity(BrideRaOtherPersonActivity.class, new Intent()).setup().get();
        // Both conditions are needed: the data loaded and the RecyclerView has laid out its one
        // child, so row() does not return null.
        idleUntil(() -> screen.otherPersons.size() == 1 && screen.recyclerView.getChildCount() == 1);
    }

    @After
    public void noCrashHandler() {
        tearDown();
    }

    private View row() {
        // Only valid while the list still shows its single row.
        return screen.recyclerView.getChildAt(0);
    }

    private JSONObject listed() throws Exception {
        // The other persons the server holds for the signed-in user, looked up by openIdMain.
        return call("api/basic/other/list", new JSONObject().put("openIdMain", openId));
    }

    @Test
    public void listsThePersonWithItsValidityAndRemovesItOnLongPress() throws Exception {
        assertEquals("李四", ((TextView) row().findViewById(R.id.xaid_card_tv_name)).getText().toString());
        assertEquals("20200101-20400101", ((TextView) row().findViewById(R.id.xaid_card_tv_yxqz)).getText().toString());

        // A long press opens a PopupWindow; its first child is the remove entry, and
        // dialog_btn_sure confirms the removal.
        row().findViewById(R.id.xaid_card_other_person_content_layout).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(((ViewGroup) menu.getContentView()).getChildAt(0));
        press(R.id.dialog_btn_sure);
        // Waits until the screen's list is empty, then checks that the server dropped the person
        // too.
        idleUntil(() -> screen.otherPersons.isEmpty());
        assertEquals(0, listed().getJSONArray("otherList").length());
    }

    @Test
    public void aRemovalTheServerRefusesKeepsThePerson() throws Exception {
        // Cancelling the other identity first makes the server refuse the removal below.
        call("api/basic/destroy/v1", new JSONObject().put("openId", otherId));   // that identity was cancelled meanwhile

        row().findViewById(R.id.xaid_card_other_person_content_layout).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(((ViewGroup) menu.getContentView()).getChildAt(0));
        press(R.id.dialog_btn_sure);
        // The refusal shows 数字身份不存在, and the person stays both on the screen and on the server.
        idleUntil(() -> "数字身份不存在".equals(toast()));
        assertEquals(1, screen.otherPersons.size());
        assertEquals(1, listed().getJSONArray("otherList").length());
    }

    @Test
    public void addingAnotherPersonAsksFirstThenOpensTheReceiveFlow() throws Exception {
        tap(screen, R.id.xaid_other_person_add_digital_identity_ll);
        // The add entry asks in a dialog first; BrideRaReceiveActivity starts only after it is
        // confirmed.
        press(R.id.dialog_btn_sure);
        Intent receive = next(screen);
        assertEquals(BrideRaReceiveActivity.class.getName(), receive.getComponent().getClassName());
        // otherPersonOpenId is left as an empty string when the receive flow starts.
        assertEquals("", AppConfig2.userInfo.getOtherPersonOpenId());
    }

    @Test
    public void changesTheRelationFromThePopup() throws Exception {
        tap(row().findViewById(R.id.xaid_oldman_ll_relationship));
        // Picks row 1 of the relation popup; the checks below show it as 子女 on screen and as code
        // "1" on the server.
        tap(StandIn.row(screen.adapter.typePopup.recyclerView, 1).findViewById(R.id.xaid_ll_popwindow_content));
        TextView relation = row().findViewById(R.id.xaid_oldman_tv_relationship);
        idleUntil(() -> "子女".equals(relation.getText().toString()));
        assertEquals("设置成功", toast());
        assertEquals("1", listed().getJSONArray("otherList").getJSONObject(0).getString("relation"));
    }

    @Test
    public void showsThatPersonsCodeAndUpdatesItOnceTheIdentityWasUpdatedElsewhere() throws Exception {
        // Seeds an application of bizType 4002 for the other person from a different device and
        // records its bsn in the relation. sceneAnswered(otherId) then answers it, and the main
        // screen later reports this as 更新成功.
        String bsn = call("api/basic/uniteapply", new JSONObject().put("bizType", "4002").put("openId", otherId)
                .put("applyData", "a").put("deviceId", "other-device")).getString("bsn");
        call("api/basic/other/update", new JSONObject().put("openIdMain", openId).put("openIdRel", otherId).put("bsn", bsn)
                .put("deviceId", "other-device").put("idcardAuthData", "id-data"));
        StandIn.sceneAnswered(otherId);
        tap(row().findViewById(R.id.xaid_card_iv_qrcode));
        // The QR button starts BrideRaMainActivity, which is built from that intent.
        BrideRaMainActivity main = Robolectric.buildActivity(BrideRaMainActivity.class, next(screen)).setup().get();
        AppConfig2.startTime = System.currentTimeMillis();   // a face check done a moment ago still counts
        idleUntil(() -> "更新成功".equals(toast()));
        StandIn.settledCode(main.qrcodeFragment, otherId);
        // The fragment's timer is stopped so it does not keep running once the test ends.
        main.qrcodeFragment.stopTimerAndCancel();
        assertEquals(true, main.otherPersonMode);
    }

    @Test
    public void opensThePersonalDataOfThatPersonAfterTheFaceCheck() throws Exception {
        // The personal-data entry sets otherPersonOpenId and verifyEnabled before opening the
        // menu; this is the state OldManScreensTest sets by hand.
        tap(row().findViewById(R.id.xaid_oldman_ll_person_data));
        Intent data = next(screen);
        assertEquals(BrideRaOldManLostIndexActivity.class.getName(), data.getComponent().getClassName());
        assertEquals("李四", data.getStringExtra("userName"));
        assertEquals(otherId, AppConfig2.userInfo.getOtherPersonOpenId());
        assertEquals(true, AppConfig2.verifyEnabled);
    }
}
