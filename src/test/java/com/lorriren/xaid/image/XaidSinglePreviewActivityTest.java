package com.lorriren.xaid.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/** The single image preview: shows the picture it is given and zooms with the seek bar. */
@RunWith(RobolectricTestRunner.class)
public class XaidSinglePreviewActivityTest {

    @Test
    public void showsTheGivenPictureAndTheSeekBarZoomsIt() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XaidSinglePreviewActivity.class)
                .putExtra("base64", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        XaidSinglePreviewActivity screen = Robolectric.buildActivity(XaidSinglePreviewActivity.class, intent).setup().get();
        assertNotNull(screen.intensifyImageView.bitmap);

        screen.onProgressChanged(screen.scaleSeekBar, screen.scaleSeekBar.getMax() / 2, true);
        float half = screen.intensifyImageView.getMinimumScale() + screen.scaleRange / 2;
        assertEquals(half, screen.intensifyImageView.getScale(), 0.01f);
        assertEquals(screen.scaleSeekBar.getMax() / 2, screen.scaleSeekBar.getProgress());
    }
}
