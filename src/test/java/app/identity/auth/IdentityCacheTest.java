/*
 * Stores a BrideRaPayInfoEntity in the IdentityCache instance, reads amount and open id back
 * through getPayInfo, and expects getPayInfo to give null once clear has run.
 */
package app.identity.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IdentityCacheTest {

    @Test
    public void keepsThePayInfoUntilCleared() {
        IdentityCache cache = IdentityCache.getInstance(RuntimeEnvironment.getApplication());
        BrideRaPayInfoEntity info = new BrideRaPayInfoEntity();
        info.setAmount("12.50");
        info.setOpenId("open-1");
        cache.savePayInfo(info);
        assertEquals("12.50", cache.getPayInfo().getAmount());
        assertEquals("open-1", cache.getPayInfo().getOpenId());

        // After clear, getPayInfo is expected to return null rather than an empty entity.
        cache.clear();
        assertNull(cache.getPayInfo());
    }
}
