/*
 * Tests LogProvider, the content provider behind com.lorraren.glass.logprovider. Opening its log
 * URI writes the app's log to a file named with PREFIX in a cache directory and hands it back
 * read-only. SendLogTask mails such a file as an attachment through the provider and clears the
 * earlier copies, or shows a toast when no app takes the mail.
 */
package name.raltelio.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogProviderTest {
    private static final Uri LOG = Uri.parse("content://com.lorraren.glass.logprovider/log.log");
    private static final String PREFIX = "com.lorraren.glass_log_";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts log copies in both the external and the internal cache directories, since the test
     * does not fix which one holds them.
     */
    private int logsInCache() {
        return app.getExternalCacheDir().list((dir, name) -> name.startsWith(PREFIX)).length
                + app.getCacheDir().list((dir, name) -> name.startsWith(PREFIX)).length;
    }

    /**
     * Polls the AsyncTask until FINISHED, idling the main looper each round so its main-thread
     * callbacks run; it fails after 10 seconds.
     */
    private static void await(LogProvider.SendLogTask task) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (task.getStatus() != AsyncTask.Status.FINISHED) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void openFileSavesTheAppsLogInTheCacheAndServesItReadOnly() throws IOException {
        Log.i("LogProviderTest", "a line that the app wrote");

        // Even when opened with mode rw, the descriptor reads the log but refuses a write with
        // IOException.
        try (ParcelFileDescriptor log = app.getContentResolver().openFileDescriptor(LOG, "rw")) {
            String text = new String(new FileInputStream(log.getFileDescriptor()).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text.contains("I/LogProviderTest: a line that the app wrote"));
            try {
                new FileOutputStream(log.getFileDescriptor()).write('x');
                fail("the log can be written");
            } catch (IOException expected) {
            }
        }
        // Opening the log left exactly one copy in the cache.
        assertEquals(1, logsInCache());
    }

    @Test
    public void sendLogTaskMailsTheLogThroughTheProviderThenClearsEarlierLogs() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening and closing the log once puts one earlier copy in the cache for the task to
        // clear.
        app.getContentResolver().openFileDescriptor(LOG, "r").close();
        assertEquals(1, logsInCache());

        LogProvider.SendLogTask task = new LogProvider.SendLogTask(activity);
        task.execute("what happened");
        await(task);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Widgets log", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("what happened", mail.getStringExtra(Intent.EXTRA_TEXT));
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is a provider URI, not a file path, and its last segment carries PREFIX.
        assertEquals("com.lorraren.glass.logprovider", attachment.getAuthority());
        assertTrue(attachment.getLastPathSegment().startsWith(PREFIX));
        // After sending, none of the earlier copies remain.
        assertEquals(0, logsInCache());
    }

    @Test
    public void sendLogTaskToastsWhenNothingTakesTheMail() throws Exception {
        // With checkActivities on, the send intent finds no activity and the task falls back to a
        // toast.
        shadowOf(app).checkActivities(true);
        LogProvider.SendLogTask task = new LogProvider.SendLogTask(Robolectric.buildActivity(Activity.class).setup().get());
        task.execute("what happened");
        await(task);
        assertEquals("No app can send the log", ShadowToast.getTextOfLatestToast());
    }
}
