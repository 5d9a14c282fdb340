/*
 * Exercises CtidVerifier through one shared Callback2 that copies code, message and value into
 * got. The QR test waits for a value and Base64-decodes it to image bytes. It then reads those
 * bytes back with the scan library and checks the original text. The second test checks that
 * requestQrCode returns its inputs in a Base64 JSON payload, and that authIdCard reports a
 * non-zero code and an empty value.
 */
package app.identity.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;

/**
 * Robolectric's native graphics mode gives bitmaps real pixels, which the QR image needs to be
 * encoded and then scanned back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CtidVerifierTest {

    /**
     * Slots 0, 1 and 2 hold the latest code, message and value. Each callback overwrites all
     * three, so a later call in a test replaces the earlier call's results.
     */
    private final Object[] got = new Object[3];
    private final CtidVerifier.Callback2 callback = (code, msg, value) -> {
        got[0] = code;
        got[1] = msg;
        got[2] = value;
    };

    @Test
    public void qrCodeImageDecodesBackToItsText() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CtidVerifier.getInstance().createQrCode(activity, "ctid:0042-identity", "300", callback);
        // Creation may complete later, so the loop sleeps and idles the main looper for up to 10
        // seconds until a value lands.
        long end = System.currentTimeMillis() + 10000;
        while (got[2] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, got[0]);
        byte[] jpg = Base64.decode((String) got[2], Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        HmsScan[] scans = ScanUtil.decodeWithBitmap(activity, image,
                new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create());
        assertEquals("ctid:0042-identity", scans[0].getOriginalValue());
    }

    @Test
    public void ctidCallsAnswerFromTheirRequest() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CtidVerifier.getInstance().requestQrCode(activity, "CTID-1", "app-7", "org-3", "r99", callback);
        // No polling here: the test expects requestQrCode to have called back before it returns.
        assertEquals(0, got[0]);
        JSONObject data = new JSONObject(new String(Base64.decode((String) got[2], Base64.NO_WRAP), StandardCharsets.UTF_8));
        assertEquals("CTID-1", data.getString("ctid"));
        assertEquals("r99", data.getString("random"));

        // The control refuses an empty random number: the caller gets its code and no value.
        CtidVerifier.getInstance().authIdCard(activity, "CTID-1", "app-7", "org-3", "", callback);
        assertTrue((Integer) got[0] != 0);
        assertEquals("", got[2]);
    }
}
