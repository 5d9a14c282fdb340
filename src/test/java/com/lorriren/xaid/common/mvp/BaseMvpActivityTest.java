package com.lorriren.xaid.common.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ui.mvp.BasePresenter;

import com.lorriren.xaid.module.receive.view.activity.BrideRaEWalletMoneyActivity;
import com.lorriren.xaid.module.receive.view.activity.BrideRaOpenEWalletStateActivity;

/**
 * The screens name their setup steps differently; the base runs whichever they override once,
 * in order (views, data, listeners), and hands the filtered click to onViewClick.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseMvpActivityTest {

    public static class Screen extends BaseMvpActivity {
        final List<String> steps = new ArrayList<>();

        @Override
        public int getLayoutId() {
            return 0;
        }

        @Override
        public BasePresenter createPresenter() {
            return null;
        }

        @Override
        public void setupImmersiveBar() {
            super.setupImmersiveBar();
            steps.add("setupImmersiveBar");
        }

        @Override
        public void onCreate2(Bundle savedInstanceState) {
            steps.add("onCreate2");
        }

        @Override
        public void initListeners() {
            steps.add("initListeners");
        }

        @Override
        public void onViewClick(View v, boolean actual) {
            steps.add("onViewClick");
        }
    }

    @Test
    public void setupHooksRunOnceInOrderAndClicksReachOnViewClick() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        View button = new View(screen);
        screen.onClick(button);
        assertEquals("[setupImmersiveBar, onCreate2, initListeners, onViewClick]", screen.steps.toString());
    }

    /** The back key on a wallet result screen leaves it once: one e-wallet page opens. */
    @Test
    public void backKeyLeavesTheWalletStateScreenOnce() {
        Intent success = new Intent().putExtra("openWalletStatus", "2");
        BrideRaOpenEWalletStateActivity state = Robolectric.buildActivity(BrideRaOpenEWalletStateActivity.class, success).setup().get();
        state.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        state.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(BrideRaEWalletMoneyActivity.class.getName(), shadowOf(state).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(state).getNextStartedActivity());
        assertTrue(state.isFinishing());
    }
}
