/*
 * Checks FileSaver.save's callback contract. A Result records the path or the failure, plus the
 * thread the callback ran on; its await idles the main looper until one arrives. Valid Base64 must
 * end in a file whose path is reported on the main thread. Input that is not Base64 must end in
 * onFailure, also on the main thread.
 */
package app.util.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.logging.ToastUtils;

@RunWith(RobolectricTestRunner.class)
public class FileSaverTest {

    static class Result implements FileSaver.SaveCallback {
        String path;
        boolean failed;
        /**
         * Set by both callbacks, so a non-null thread means some callback has run.
         */
        Thread thread;

        @Override
        public void onSuccess(String path) {
            this.path = path;
            thread = Thread.currentThread();
        }

        @Override
        public void onFailure() {
            failed = true;
            thread = Thread.currentThread();
        }

        void await() throws InterruptedException {
            // At most 200 rounds of 10 ms, about two seconds, idling the main looper so the posted
            // callback can run. A timeout is not reported here; it surfaces in the test's own
            // assertions.
            for (int i = 0; i < 200 && thread == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ToastUtils.setApplication(app);
    }

    @Test
    public void backgroundSaveReportsItsPathOnTheMainThread() throws Exception {
        Result r = new Result();
        FileSaver.save(app, "aGVsbG8=", "note.pdf", r);
        r.await();
        assertSame(Looper.getMainLooper().getThread(), r.thread);
        assertEquals("hello", new String(Files.readAllBytes(new File(r.path).toPath()), "UTF-8"));
    }

    @Test
    public void exceptionInTheTaskReachesTheCallerAsFailure() throws Exception {
        Result r = new Result();
        FileSaver.save(app, "not base64 !!", "bad.pdf", r);
        r.await();
        assertTrue(r.failed);
        assertSame(Looper.getMainLooper().getThread(), r.thread);
    }
}
