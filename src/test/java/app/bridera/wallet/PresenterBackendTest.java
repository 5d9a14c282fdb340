package app.bridera.wallet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lorriren.xaid.module.receive.StandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.core.identity.module.presenter.DigitalIdCodePresenter;
import app.identity.callback.DigitalIdCodeView;

/**
 * A presenter against the backend stand-in: a server error reaches the view's failure method (its
 * success path is the safe lock screen's, in SafePasswordScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterBackendTest {

    /** The view: records which of its methods the presenter called. */
    static final class CodeView implements DigitalIdCodeView {
        String called;
        String code;

        @Override
        public void onCodeResult(String code, String msg) {
            this.code = code;
            called = "onCodeResult";
        }

        @Override
        public void resetCode() {
            called = "resetCode";
        }
    }

    @After
    public void tearDown() {
        StandIn.tearDown();
    }

    @Test
    public void safeLockSwitchOfAnUnknownUserReachesOnCodeResult() throws Exception {
        StandIn.init(RuntimeEnvironment.getApplication());
        // The screens pass themselves: the loading dialog needs an activity.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DigitalIdCodePresenter presenter = new DigitalIdCodePresenter();
        final CodeView view = new CodeView();
        presenter.attachView(screen, view);

        presenter.submit(screen, new JSONObject().put("openId", "nobody").put("lockStatus", "1"));
        StandIn.idleUntil(() -> view.called != null);
        assertEquals("onCodeResult", view.called);
        assertEquals("1025", view.code);
    }
}
