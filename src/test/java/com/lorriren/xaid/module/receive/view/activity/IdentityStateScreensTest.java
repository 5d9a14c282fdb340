/*
 * Walks one signed-in identity through freezing, unfreezing and cancelling, then checks that a
 * cancelled identity cannot be frozen. Each screen is built from the intent afterFace makes, which
 * carries the extras these screens receive after a passed face check. The steps sit in one test
 * because each one depends on the state the previous one left, so their order matters. Results are
 * read from the result intent, from AppConfig2.userInfo and from toasts.
 */
package com.lorriren.xaid.module.receive.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorriren.xaid.module.receive.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.api.endpoints.AppConfig2;

/** Freezing, unfreezing and cancelling the digital identity, each after its face check. */
@RunWith(RobolectricTestRunner.class)
public class IdentityStateScreensTest {

    @Before
    public void setUp() throws Exception {
        StandIn.signedIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StandIn.tearDown();
    }

    /** As the "mine" tab opens these screens after the face check. */
    private static Intent afterFace(Class<?> screen) {
        // Passes an empty face image together with a true success flag.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("userFaceImg", "").putExtra("isBasfaceCallBackSuccess", true);
    }

    @Test
    public void frozenThenDefrostedThenCancelledAndACancelledIdentityCannotBeFrozen() throws Exception {
        BrideRaFrozenActivity frozen = Robolectric.buildActivity(BrideRaFrozenActivity.class, afterFace(BrideRaFrozenActivity.class)).setup().get();
        // The name is shown masked after its first character.
        assertEquals("张*", frozen.frozenNameView.getText().toString());
        frozen.sureButton.performClick();
        StandIn.idleUntil(frozen::isFinishing);
        // bidStatus "2" comes back in the result intent and is also written to the cached user
        // info.
        assertEquals("2", shadowOf(frozen).getResultIntent().getStringExtra("bidStatus"));
        assertEquals("2", AppConfig2.userInfo.getSzsfBidStatus());

        BrideRaDefrostActivity defrost = Robolectric.buildActivity(BrideRaDefrostActivity.class, afterFace(BrideRaDefrostActivity.class)).setup().get();
        defrost.sureButton.performClick();
        StandIn.idleUntil(defrost::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(defrost).getResultCode());
        // After unfreezing, the status in the result goes back to "1".
        assertEquals("1", shadowOf(defrost).getResultIntent().getStringExtra("bidStatus"));

        BrideRaLogoutActivity logout = Robolectric.buildActivity(BrideRaLogoutActivity.class, afterFace(BrideRaLogoutActivity.class)).setup().get();
        logout.findViewById(com.lorriren.xaid.R.id.xaid_tv_logout_sure).performClick();
        // No finish of the cancel screen is checked here; the success toast (注销成功) is the signal
        // the test waits for.
        StandIn.idleUntil(() -> "注销成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        BrideRaFrozenActivity again = Robolectric.buildActivity(BrideRaFrozenActivity.class, afterFace(BrideRaFrozenActivity.class)).setup().get();
        again.sureButton.performClick();
        StandIn.idleUntil(again::isFinishing);
        // Freezing after cancellation is refused with 数字身份不存在 (digital identity does not exist),
        // but the screen still finishes and reports status "1" in its result.
        assertEquals("数字身份不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("1", shadowOf(again).getResultIntent().getStringExtra("bidStatus"));
    }
}
