/*
 * Tests XaidSinglePreviewActivity by reading and calling its fields and handlers directly.
 * openPreview encodes a blank 40×30 PNG as Base64 in the "base64" extra and runs the activity
 * through setup, so both tests start from a screen that has already decoded a picture. The zoom
 * test expects progress to map linearly onto scale, from getMinimumScale() up to that minimum plus
 * scaleRange.
 */
package com.lorriren.xaid.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.XaidApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import app.logging.ToastUtils;

/** The single image preview: shows the picture it is given and zooms with the seek bar. */
@RunWith(RobolectricTestRunner.class)
public class XaidSinglePreviewActivityTest {

    private static XaidSinglePreviewActivity openPreview() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XaidSinglePreviewActivity.class)
                .putExtra("base64", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        return Robolectric.buildActivity(XaidSinglePreviewActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheGivenPictureAndTheSeekBarZoomsIt() {
        XaidSinglePreviewActivity screen = openPreview();
        assertNotNull(screen.intensifyImageView.bitmap);

        // The listener is called directly with fromUser true; with max 100, progress 50 should
        // give minimum scale plus half of scaleRange, checked within 0.01.
        screen.onProgressChanged(screen.scaleSeekBar, screen.scaleSeekBar.getMax() / 2, true);
        float half = screen.intensifyImageView.getMinimumScale() + screen.scaleRange / 2;
        assertEquals(half, screen.intensifyImageView.getScale(), 0.01f);
        // The bar must show the same progress the handler was given.
        assertEquals(screen.scaleSeekBar.getMax() / 2, screen.scaleSeekBar.getProgress());
    }

    @Test
    public void backClosesThePreviewEvenWithoutNetwork() {
        XaidSinglePreviewActivity screen = openPreview();
        XaidApplication.mLibApp = RuntimeEnvironment.getApplication();
        ToastUtils.setApplication(RuntimeEnvironment.getApplication());
        // Setting the active network to null puts the device offline, so the click shows that
        // going back does not depend on connectivity; the two statics above give that path an
        // application.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        screen.findViewById(R.id.fl_title_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
