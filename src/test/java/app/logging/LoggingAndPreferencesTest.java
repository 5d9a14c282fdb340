package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorriren.xaid.common.XaidApplication;
import com.lorriren.xaid.common.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.identity.auth.IdentityCache;
import app.log.impl.Log2;

@RunWith(RobolectricTestRunner.class)
public class LoggingAndPreferencesTest {

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (msg.equals(item.msg)) return true;
        }
        return false;
    }

    @Test
    public void debugSwitchDecidesWhetherLogLinesReachLogcat() {
        AppConfig.INSTANCE.setLogEnabled(true);
        Log2.info("UtilTest", "line on");
        LogUtils2.log("UtilTest", "line via LogUtils2");
        assertTrue(logged("UtilTest", "line on"));
        assertTrue(logged("UtilTest", "line via LogUtils2"));

        AppConfig.INSTANCE.setLogEnabled(false);
        Log2.info("UtilTest", "line off");
        assertFalse(logged("UtilTest", "line off"));
    }

    @Test
    public void preferencesRoundTripAndMissingCacheKeyIsNotACrash() {
        XaidApplication.mLibApp = RuntimeEnvironment.getApplication();
        AppConfig.INSTANCE.configureUrls();
        assertEquals("url_release", PreferenceHelper.getInstance().getString("environment"));

        PreferenceHelper.getInstance().put("safePwdStatus", true);
        assertTrue(PreferenceHelper.getInstance().getFlag("safePwdStatus"));

        // nothing cached yet: reads "" and gives no agreement instead of throwing
        assertNull(IdentityCache.initialize(RuntimeEnvironment.getApplication()).getAgreement());
    }
}
