package com.lorriren.xaid.module.receive.view.activity;

import static com.lorriren.xaid.module.receive.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.view.fragment.XaidSoftCarrierFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;

/** Carrier management (the soft carrier tab) and the order page that starts a payment. */
@RunWith(RobolectricTestRunner.class)
public class CarrierAndOrderScreensTest {

    @Before
    public void user() throws Exception {
        signedIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void noCrashHandler() {
        tearDown();
    }

    @Test
    public void unbindsTheSoftCarrierOfThisDevice() throws Exception {
        // opened by the mine tab (request 7) with no extras
        BrideRaCarrierManageActivity screen = Robolectric.buildActivity(BrideRaCarrierManageActivity.class, new Intent()).setup().get();
        // dataLoaded means the carrier lists arrived; the tab's fragment and its rows may come
        // later, hence the second wait.
        idleUntil(() -> screen.dataLoaded);
        final XaidSoftCarrierFragment[] soft = new XaidSoftCarrierFragment[1];
        // Searches the screen's fragments by type on each pass, keeping one only once its view
        // exists, until its list shows exactly one row: the carrier claimed at sign-in.
        idleUntil(() -> {
            for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof XaidSoftCarrierFragment && f.getView() != null) {
                    soft[0] = (XaidSoftCarrierFragment) f;
                }
            }
            return soft[0] != null && soft[0].carrierList.getChildCount() == 1;
        });
        XaidSoftCarrierFragment tab = soft[0];
        // The row's name is the appName of the first soft carrier entry the screen loaded.
        assertEquals(screen.softCarrierList.get(0).appName,
                ((TextView) tab.carrierList.getChildAt(0).findViewById(R.id.xaid_item_tv_carrier_manage_name)).getText().toString());

        tap(tab.carrierList.getChildAt(0).findViewById(R.id.xaid_item_tv_carrier_manage_unbind));
        idleUntil(() -> "解绑成功".equals(toast()));
        assertEquals(0, screen.softCarrierList.size());
        assertEquals(0, call("api/basic/carrier/binding/list/v1", new JSONObject().put("openId", openId)).getJSONArray("list").length());

        tap(screen, R.id.fl_title_back);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Back sets RESULT_OK with position 2 in the result intent.
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("position", 0));
    }

    @Test
    public void theOrderPageStartsTheCashierOnceTheRequiredFieldsAreFilled() throws Exception {
        BrideRaReceiveUserInfoEntity user = new BrideRaReceiveUserInfoEntity();
        // Only openId is set on the user handed to the order page.
        user.openId = openId;
        XaidOrderActivity screen = Robolectric.buildActivity(XaidOrderActivity.class, new Intent().putExtra("brideRaUserInfo", user)).setup().get();
        ((EditText) screen.findViewById(R.id.xaid_et_amount)).setText("12.00");
        tap(screen, R.id.btn_h5_do_pay);
        // With only the amount filled, the page toasts and starts nothing.
        assertEquals("支付订单信息必填项不能为空", toast());

        ((EditText) screen.findViewById(R.id.xaid_et_access_type)).setText("1");
        ((EditText) screen.findViewById(R.id.xaid_et_biz_type)).setText("01");
        ((EditText) screen.findViewById(R.id.xaid_et_goods_desc)).setText("一杯咖啡");
        ((EditText) screen.findViewById(R.id.xaid_et_good_name)).setText("咖啡");
        ((EditText) screen.findViewById(R.id.xaid_et_partner_order_id)).setText("P-1");
        tap(screen, R.id.btn_h5_do_pay);
        Intent cashier = next(screen);
        assertEquals(BrideRaWebviewActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals(ApiEndpoints.uniAppH5Index, cashier.getStringExtra("webviewUrl"));
        // Starting the cashier leaves the global user's openId equal to the signed-in one.
        assertEquals(openId, AppConfig2.userInfo.getOpenId());
    }
}
