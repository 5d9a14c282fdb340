package com.lorriren.xaid.module.receive.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.StandIn;
import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.module.receive.bean.BrideRaSceneAuthEntity;
import com.lorriren.xaid.module.receive.view.fragment.XaidAllAuthDataDescFragment;
import com.lorriren.xaid.module.receive.view.fragment.XaidAllAuthDataHistoryFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.PathConfig;

/** Seeing and revoking data authorisations: the app list, an app's terms, its log, the scene switches. */
@RunWith(RobolectricTestRunner.class)
public class DataAuthScreensTest {

    private String openId;
    private final String appId = "app-" + UUID.randomUUID();

    @Before
    public void setUp() throws Exception {
        openId = StandIn.signedIn(RuntimeEnvironment.getApplication());
        // Agreeing with rememberMe gives the user an authorised app, so the list screen opens on
        // exactly this app.
        StandIn.call(PathConfig.tempPath + "api/data/auth/app/check/agree", new JSONObject().put("openId", openId)
                .put("authAppId", appId).put("isAgree", "1").put("rememberMe", "1"));
    }

    @After
    public void tearDown() {
        StandIn.tearDown();
    }

    /**
     * Returns the index-th fragment of the given type in the fragment manager's order, or null; i
     * counts only matching fragments, so index 1 is the second of that type.
     */
    private static <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity screen, Class<T> type, int index) {
        int i = 0;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && i++ == index) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void anAuthorisedAppsTermIsRevokedAndItsLogShown() throws Exception {
        BrideRaDataAuthListActivity list = Robolectric.buildActivity(BrideRaDataAuthListActivity.class).setup().get();
        StandIn.idleUntil(() -> list.appList != null);
        assertEquals(appId, list.appList.get(0).getAppId());
        // The click is performed directly and the started intent read straight after, with no wait
        // between.
        StandIn.row(list.recyclerView, 0).findViewById(R.id.xaid_tv_data_auth_manage).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();

        BrideRaDataAuthDescActivity desc = Robolectric.buildActivity(BrideRaDataAuthDescActivity.class, open).setup().get();
        // Waits until a second terms fragment exists and the first, the all-terms tab, holds the
        // single agreed term.
        StandIn.idleUntil(() -> fragment(desc, XaidAllAuthDataDescFragment.class, 1) != null
                && fragment(desc, XaidAllAuthDataDescFragment.class, 0).authAppItems.size() == 1);
        TabLayout tabs = desc.findViewById(R.id.xaid_digital_identity_carrier_manage_tabLayout);
        assertEquals("基础信息", tabs.getTabAt(1).getText().toString());
        XaidAllAuthDataDescFragment all = fragment(desc, XaidAllAuthDataDescFragment.class, 0);
        // That single term is the phone number.
        assertEquals("手机号", ((android.widget.TextView) StandIn.row(all.recyclerView, 0).findViewById(R.id.xaid_tv_name)).getText().toString());

        StandIn.row(all.recyclerView, 0).findViewById(R.id.xaid_tv_delete).performClick();
        // Checks the confirm dialog's text and presses its confirm button.
        StandIn.confirmPopup("是否确认删除此项授权数据？");
        StandIn.idleUntil(() -> all.noDataLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, StandIn.call(ApiEndpoints.appListByOpenId, new JSONObject().put("openId", openId)).getJSONArray("list").length());

        // the app's log, from the settings menu
        desc.findViewById(R.id.xaid_ll_auth_setting).performClick();
        // The history button lives in the menu the settings tap opens, so it is found across the
        // windows on screen.
        StandIn.press(R.id.xaid_tv_history_btn);
        BrideRaDataAuthHistoryActivity log = Robolectric.buildActivity(BrideRaDataAuthHistoryActivity.class, shadowOf(desc).getNextStartedActivity()).setup().get();
        StandIn.idleUntil(() -> fragment(log, XaidAllAuthDataHistoryFragment.class, 0) != null
                && fragment(log, XaidAllAuthDataHistoryFragment.class, 0).histories.size() == 1);
        assertEquals("授权", fragment(log, XaidAllAuthDataHistoryFragment.class, 0).histories.get(0).getTermZhName());
    }

    @Test
    public void theListDropsAnAppRevokedWhileItWasAway() throws Exception {
        org.robolectric.android.controller.ActivityController<BrideRaDataAuthListActivity> controller =
                Robolectric.buildActivity(BrideRaDataAuthListActivity.class).setup();
        BrideRaDataAuthListActivity list = controller.get();
        StandIn.idleUntil(() -> list.appList != null);
        assertEquals(1, list.adapter.dataList.size());
        StandIn.call(ApiEndpoints.appTermDelete, new JSONObject().put("openId", openId).put("authAppId", appId));
        controller.pause().resume();
        StandIn.idleUntil(() -> list.noDataView.getVisibility() == View.VISIBLE);
        assertEquals(0, list.adapter.dataList.size());
        assertEquals(0, list.appList.size());
    }

    @Test
    public void healthDataIsChosenBeforeTheAuthorisation() throws Exception {
        // With rule id 10242 on the current user, the sure button first opens the health data page
        // for a result, and an OK result changes its label from the authorise text to the confirm
        // text.
        app.api.endpoints.AppConfig2.userInfo.setRuleIds("10242");
        BrideRaGetAuthActivity screen = Robolectric.buildActivity(BrideRaGetAuthActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BrideRaGetAuthActivity.class).putExtra("isCheckAll", "0").putExtra("orderId", "o1")).setup().get();
        android.widget.TextView sure = screen.findViewById(R.id.xaid_btn_sure);
        assertEquals(screen.getString(R.string.xaid_to_auth), sure.getText().toString());
        StandIn.tap(screen, sure);
        Intent choose = StandIn.nextForResult(screen);
        assertEquals(ApiEndpoints.healthDataContentH5, choose.getStringExtra("webviewUrl"));
        // An OK result with no data is enough to switch the label.
        shadowOf(screen).receiveResult(choose, android.app.Activity.RESULT_OK, null);
        StandIn.idleUntil(() -> screen.getString(R.string.xaid_selector_confirm).equals(sure.getText().toString()));
    }

    @Test
    public void aThirdAppsSpecialAuthorisationIsGivenAfterTheFaceCheck() throws Exception {
        BrideRaSceneAuthEntity.SceneAuthBean bean = new BrideRaSceneAuthEntity.SceneAuthBean();
        bean.appName = "第三方应用";
        bean.termsInfo = "手机号";
        bean.appIcon = "";
        BrideRaSpecialAuthActivity screen = Robolectric.buildActivity(BrideRaSpecialAuthActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BrideRaSpecialAuthActivity.class).putExtra("authBean", bean)).setup().get();
        assertEquals("第三方应用", screen.appNameView.getText().toString());
        // signedIn marked the face check as done a moment ago, so the tap authorises directly and
        // the screen finishes with a toast.
        screen.sureButton.performClick();
        StandIn.idleUntil(screen::isFinishing);
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        JSONObject state = StandIn.call(ApiEndpoints.sceneAuthQueryV1, new JSONObject().put("openId", openId)
                .put("authAppId", XaidApplication.appId).put("scenes", new JSONArray().put("custom_segment")));
        assertEquals("1", state.getJSONArray("batchQueryResult").getJSONObject(0).getString("isAuth"));
    }

    @Test
    public void personalDataScenesAreSwitchedOnAndOff() throws Exception {
        BrideRaPersonalAuthActivity screen = Robolectric.buildActivity(BrideRaPersonalAuthActivity.class).setup().get();
        // Waits until the health code scene has been read as off ("0").
        StandIn.idleUntil(() -> "0".equals(screen.healthCodeAuth));
        screen.healthCodeSwitch.performClick();
        // Each switch asks through its own dialog, and the state changes only after that dialog is
        // confirmed.
        StandIn.press(R.id.xaid_common_special_dialog_btn_sure);
        StandIn.idleUntil(() -> "1".equals(screen.healthCodeAuth));
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());

        screen.lostLockSwitch.performClick();
        StandIn.press(R.id.xaid_oldman_lost_dialog_btn_sure);
        StandIn.idleUntil(() -> screen.lostLockEnabled);
        // Turning on the lost lock also leaves findableState at "1".
        assertTrue("1".equals(screen.findableState));

        // both switches read back when the screen opens again
        BrideRaPersonalAuthActivity again = Robolectric.buildActivity(BrideRaPersonalAuthActivity.class).setup().get();
        StandIn.idleUntil(() -> "1".equals(again.healthCodeAuth) && again.lostLockEnabled);
    }
}
