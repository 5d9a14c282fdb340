/*
 * Checks CountryDatabase's round trip on Robolectric's application. Two name/code rows go in,
 * queryValue maps a name to its code, and queryCountry returns the names containing a fragment.
 * After clearCountry, a lookup finds nothing.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CountryDatabaseTest {

    @Test
    public void countryRowIsStoredFoundAndCleared() {
        Context ctx = RuntimeEnvironment.getApplication();
        // initDatabase runs before any insert or query.
        CountryDatabase.initDatabase(ctx);
        CountryDatabase.insertCountry(ctx, new Object[]{"日本", "JPN"});
        CountryDatabase.insertCountry(ctx, new Object[]{"新西兰", "NZL"});

        assertEquals("JPN", CountryDatabase.queryValue(ctx, "日本"));
        assertEquals(Arrays.asList("新西兰"), CountryDatabase.queryCountry(ctx, "西"));

        CountryDatabase.clearCountry(ctx);
        assertNull(CountryDatabase.queryValue(ctx, "日本"));
    }
}
