/*
 * Starts the app from its manifest under Robolectric and drives MainActivity's intent handling.
 * The first test checks the application class, AOSPClient's context, FLAG_SECURE on the window and
 * GTNativeMethod status. The second sends push deep links through onNewIntent and checks which
 * activity start follows. The third serves a content URI's bytes from the shadow content resolver.
 * It then checks the copied file, the page opened, and the FILE_RECEIVED event sent once a JsSide
 * is current.
 */
package com.dalvalia.cwy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import com.dalvalia.getui.embed.method.GTNativeMethod;
import com.facebook.react.bridge.JavaOnlyMap;
import com.ralvalor.aosp.library.AOSPClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsFromManifestAndMainActivityOpensSecure() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class named in the manifest, so this fails if
        // MainApplication is not the registered one.
        assertTrue(app instanceof MainApplication);
        assertNotNull(AOSPClient.getContext());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue(GTNativeMethod.getStatus(activity));
    }

    @Test
    public void getuiDeepLinkUnderPagesOpensTheAppSchemePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A push URI under /push/pages is expected to become the app-scheme URI with its query
        // dropped, started with FLAG_ACTIVITY_NEW_TASK. A push path outside pages starts nothing.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dalvalia-cwypush://push/pages/notice/index?id=7")));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("dalvalia-cwyapp://pages/notice/index", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dalvalia-cwypush://push/other")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wechatContentIntentOnColdStartBecomesAFileAndOpensTheFilePage() throws Exception {
        Uri uri = Uri.parse("content://com.tencent.mm.external.fileprovider/attachment/Report.PDF");
        byte[] bytes = "%PDF-1.4 shared from WeChat".getBytes();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();

        // The upper-case file name is expected back lower-cased, as report.pdf in the external
        // cache directory.
        File copy = new File(app.getExternalCacheDir(), "report.pdf");
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        assertEquals("dalvalia-cwyapp://pages/externalFile/index", shadowOf(activity).getNextStartedActivity().getDataString());

        // with React running, JS gets the path at once
        JsSide js = new JsSide(app);
        js.makeCurrent();
        // The stream is registered again before the second intent, because the first copy already
        // read it to the end.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, uri));
        assertEquals("FILE_RECEIVED", js.events.get(0)[0]);
        assertEquals(JavaOnlyMap.of("data", copy.getPath()), js.events.get(0)[1]);
    }
}
