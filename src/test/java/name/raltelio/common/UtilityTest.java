/*
 * Unit tests for the Utility helpers: duration formatting, locale choice, angle normalization and
 * rounding, time intervals, date numbers, hex and XOR, strings, cursor getters, LimitedQueue,
 * ParallelTask, online checks, PostLayoutHandler and bitmap helpers. Most tests are plain pairs of
 * input and output. Doubler holds a ParallelTask's background work on a latch so the test decides
 * when it ends, and the looper tests idle the main thread to run whatever was posted.
 */
package name.raltelio.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityTest {
    /**
     * Time spans in milliseconds.
     */
    private static final long MINUTE = 60000, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    private String format(long span, Utility.AbbreviationType abbreviate) {
        return Utility.formatDuration(span, resources, abbreviate);
    }

    @Test
    public void formatDurationInEachAbbreviation() {
        Utility.AbbreviationType none = Utility.AbbreviationType.ABBREV_NONE;
        Utility.AbbreviationType minutes = Utility.AbbreviationType.ABBREV_MINUTES;
        Utility.AbbreviationType all = Utility.AbbreviationType.ABBREV_ALL;
        // When days are present the minutes drop out and only days and hours show, so
        // ABBREV_MINUTES changes nothing here.
        assertEquals("1 day, 2 hours", format(DAY + 2 * HOUR + 5 * MINUTE, none));
        assertEquals("1 day, 2 hours", format(DAY + 2 * HOUR + 5 * MINUTE, minutes));
        assertEquals("1d, 2h", format(DAY + 2 * HOUR + 5 * MINUTE, all));
        assertEquals("2 hours, 5 minutes", format(2 * HOUR + 5 * MINUTE, none));
        // ABBREV_MINUTES shortens only the minutes, joined by a no-break space; ABBREV_ALL
        // shortens every unit.
        assertEquals("2 hours, 5\u00a0m", format(2 * HOUR + 5 * MINUTE, minutes));
        assertEquals("2h, 5m", format(2 * HOUR + 5 * MINUTE, all));
        // Zero minutes still show in full, but they are dropped when every unit is abbreviated.
        assertEquals("2 hours, 0 minutes", format(2 * HOUR, none));
        assertEquals("2h", format(2 * HOUR, all));
        assertEquals("0 minutes", format(0, none));
        // A negative span loses its sign: minus one minute reads as 1 minute.
        assertEquals("1 minute", format(-MINUTE, none));
    }

    @Test
    public void theLocalizedLocaleIsTheDevicesWhenItsLanguageHasStringsElseEnglish() {
        Locale device = Locale.getDefault();
        // Locale.setDefault changes the default for the whole JVM, so the device's locale is put
        // back in finally.
        try {
            Locale.setDefault(Locale.UK);
            assertEquals(Locale.UK, Utility.getLocalizedLocale(resources));
            // France's locale is not kept, and English is chosen instead.
            Locale.setDefault(Locale.FRANCE);
            assertEquals(Locale.ENGLISH, Utility.getLocalizedLocale(resources));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void anglesAreNormalizedIntoTheirRanges() {
        // normalizeDegrees maps into 0 up to 360: -30 gives 330, and 725 gives 725 - 720 = 5.
        assertEquals(330, Utility.normalizeDegrees(-30), 0);
        assertEquals(5, Utility.normalizeDegrees(725), 0);
        // normalizeDegrees180 keeps 180 itself, moves 190 to -170 and moves -270 to 90.
        assertEquals(90, Utility.normalizeDegrees180(-270), 0);
        assertEquals(-170, Utility.normalizeDegrees180(190), 0);
        assertEquals(180, Utility.normalizeDegrees180(180), 0);
        // normalizeRadians brings -pi/2 up to 1.5 pi; normalizeRadiansPi moves 4 down by 2 pi to
        // about -2.283 and leaves -3, already within pi, as it is; the float overload gets a
        // looser tolerance.
        assertEquals(1.5 * Math.PI, Utility.normalizeRadians(-Math.PI / 2), 1e-9);
        assertEquals(4 - 2 * Math.PI, Utility.normalizeRadiansPi(4.0), 1e-9);
        assertEquals(4 - 2 * Math.PI, Utility.normalizeRadiansPi(4f), 1e-6);
        assertEquals(-3f, Utility.normalizeRadiansPi(-3f), 0);
    }

    @Test
    public void roundingGoesToTheIntervalPrecisionOrDirectionAsked() {
        // roundTo with an int counts decimal places, and a negative count rounds to tens or
        // hundreds; NaN passes through.
        assertEquals(3.14, Utility.roundTo(3.14159, 2), 0);
        assertEquals(1200, Utility.roundTo(1234.0, -2), 0);
        assertTrue(Double.isNaN(Utility.roundTo(Double.NaN, 2)));
        // With a double step it rounds to a multiple of the step: 7.3 / 2 = 3.65, which rounds to
        // 4, giving 8.
        assertEquals(8.0, Utility.roundTo(7.3, 2.0), 0);
        // roundTowards rounds up for a positive first argument and down for a negative one: 2.5
        // goes to 3 or 2, and -2.5 goes down to -3.
        assertEquals(2, Utility.roundTowards(-1, 2.5f));
        assertEquals(3, Utility.roundTowards(1, 2.5f));
        assertEquals(-3, Utility.roundTowards(-1, -2.5f));
        // trunc and frac cut toward zero, so the fraction keeps the sign; fracNearest gives the
        // distance to the nearest integer, 0.2 for 2.8.
        assertEquals(-2.0, Utility.trunc(-2.7), 0);
        assertEquals(-0.7, Utility.frac(-2.7), 1e-9);
        assertEquals(0.2, Utility.fracNearest(2.8), 1e-9);
        // The gcd of a number and 0 is that number, and gcd(0, 0) is 0.
        assertEquals(6, Utility.gcd(12, 18));
        assertEquals(7, Utility.gcd(7, 0));
        assertEquals(0, Utility.gcd(0, 0));
    }

    @Test
    public void timesTruncateAndRoundToIntervals() {
        // The interval is in seconds, so 60 means 60000 ms and 125000 truncates to 120000.
        assertEquals(120000, Utility.truncateToInterval(125000, 60));
        assertEquals(120000, Utility.truncateToInterval(new Date(125000), 60));
        // Truncation goes toward zero, so -30000 gives 0 rather than -60000.
        assertEquals(0, Utility.truncateToInterval(-30000, 60));
        // Rounding takes the half up: 90000 is 1.5 minutes and goes to 120000, while 89999 goes
        // down to 60000.
        assertEquals(120000, Utility.roundToInterval(90000, 60));
        assertEquals(60000, Utility.roundToInterval(new Date(89999), 60));
    }

    @Test
    public void datesCountMonthsAcrossYearsAndReadAsNumbers() {
        Calendar march5 = new Calendar.Builder().setDate(2020, Calendar.MARCH, 5).build();
        // numericDate packs year, month and day as yyyymmdd.
        assertEquals(20200305, Utility.numericDate(march5));
        Calendar december = new Calendar.Builder().setDate(2019, Calendar.DECEMBER, 31).build();
        Calendar january = new Calendar.Builder().setDate(2020, Calendar.JANUARY, 1).build();
        // numericMonth counts months without a break at the end of the year, so 31 December 2019
        // and 1 January 2020 differ by one; the Calendar and millis overloads agree.
        assertEquals(Utility.numericMonth(december) + 1, Utility.numericMonth(january.getTimeInMillis()));
    }

    @Test
    public void hexAndXorTurnBytesAndBack() {
        // Hex digits are read in either case, and 0xFF becomes -1 as a signed byte.
        assertArrayEquals(new byte[] {31, -1, 0}, Utility.hexStringToByteArray("1fFF00"));
        byte[] plain = "widgets".getBytes();
        String once = Utility.stringXOR(plain, "key");
        // Each byte is XORed with the key's characters in turn, so the fourth byte, g, meets the
        // key's first character, k, again.
        assertEquals((char) ('w' ^ 'k'), once.charAt(0));
        assertEquals((char) ('g' ^ 'k'), once.charAt(3));
        // ISO-8859-1 turns each char from 0 to 255 into the same byte value, so XORing the result
        // again with the same key gives the plain text back.
        assertEquals("widgets", Utility.stringXOR(once.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), "key"));
    }

    @Test
    public void stringHelpers() {
        assertEquals("Widget", Utility.capitalize("widget"));
        assertEquals("a, b", Utility.join(Arrays.asList("a", "b"), ", "));
        assertEquals("", Utility.join(Collections.emptyList(), ", "));
        assertEquals("a,b,c", Utility.join(new String[] {"a", "b", "c"}, ','));
        assertTrue(Utility.xor(true, false));
        assertFalse(Utility.xor(true, true));
        assertEquals("x", Utility.ifNull(null, "x"));
        assertEquals("A", Utility.fromASCII(65));
    }

    @Test
    public void cursorGettersGiveNullForNullAndTheDefaultForNullOrAMissingColumn() {
        // The first row is all nulls and the second has values, so each getter is checked on both.
        MatrixCursor cursor = new MatrixCursor(new String[] {"n", "f", "s", "b"});
        cursor.addRow(new Object[] {null, null, null, null});
        cursor.addRow(new Object[] {3, 2.5f, "text", new byte[] {1, 2}});
        cursor.moveToFirst();
        // Without a default a null gives null; with a default, a null or a missing column gives
        // the default.
        assertNull(Utility.getInt(cursor, "n"));
        assertEquals(7, Utility.getInt(cursor, "n", 7));
        assertEquals(7, Utility.getInt(cursor, "missing", 7));
        // getBoolean reads a null as false; on the next row a 3 reads as true.
        assertFalse(Utility.getBoolean(cursor, "n"));
        assertNull(Utility.getLong(cursor, "n"));
        assertEquals(9L, Utility.getLong(cursor, "missing", 9L));
        assertEquals(1.5f, Utility.getFloat(cursor, "f", 1.5f), 0);
        assertNull(Utility.getString(cursor, "s"));
        assertNull(Utility.getBlob(cursor, "b"));

        cursor.moveToNext();
        assertTrue(Utility.getBoolean(cursor, "n"));
        assertEquals(3L, Utility.getLong(cursor, "n", 9L));
        assertEquals(2.5f, Utility.getFloat(cursor, "f"), 0);
        assertEquals("text", Utility.getString(cursor, "s"));
        assertArrayEquals(new byte[] {1, 2}, Utility.getBlob(cursor, "b"));
    }

    @Test
    public void aLimitedQueueDropsItsOldest() {
        // With capacity 2, adding a third item drops a, the oldest.
        Utility.LimitedQueue<String> queue = new Utility.LimitedQueue<>(2);
        queue.add("a");
        queue.add("b");
        queue.add("c");
        assertEquals(Arrays.asList("b", "c"), queue);
        // A capacity of 0 keeps nothing.
        Utility.LimitedQueue<String> none = new Utility.LimitedQueue<>(0);
        none.add("a");
        assertTrue(none.isEmpty());
    }

    /** Doubles its number on a worker thread once it is let go; tells its result and where it got it. */
    static class Doubler extends Utility.ParallelTask<Integer, Void, Integer> {
        /**
         * Holds doInBackground until finish counts the latch down, so the test can cancel while
         * the work is still running.
         */
        final CountDownLatch go = new CountDownLatch(1);
        final List<String> results = new ArrayList<>();

        Doubler(Activity activity) {
            super(activity);
        }

        @Override
        protected Integer doInBackground(Integer... numbers) {
            try {
                go.await();
            } catch (InterruptedException e) {
                // An interrupted wait yields null rather than a doubled number.
                return null;
            }
            return numbers[0] * 2;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Records the thread onPostExecute ran on, to show that the result is posted to the
            // main looper.
            results.add(result + (Looper.myLooper() == Looper.getMainLooper() ? " on the UI thread" : " elsewhere"));
        }

        /** Lets the work go on and waits until it is over. */
        void finish() throws InterruptedException {
            go.countDown();
            // Waits until ParallelTask clears its parent field, taken here as the end of the
            // background work, then idles the main looper so the posted result runs.
            while (parent != null)
                Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aParallelTaskPostsItsResultOnTheUiThreadUnlessCancelled() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Doubler task = new Doubler(activity);
        // Cancelling before execute returns false.
        assertFalse(task.cancel(false));
        task.execute(21);
        task.finish();
        assertEquals("[42 on the UI thread]", task.results.toString());

        Doubler cancelled = new Doubler(activity);
        cancelled.execute(21);
        // The first cancel during the held work succeeds, the second returns false, and
        // onPostExecute does not run.
        assertTrue(cancelled.cancel(false));
        assertFalse(cancelled.cancel(false));
        cancelled.finish();
        assertTrue(cancelled.isCancelled());
        assertEquals("[]", cancelled.results.toString());
    }

    @Test
    public void theDeviceIsOnlineWhenAServerAnswersAtAll() throws Exception {
        // A server with no contexts answers every path with 404, and that still counts as online.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        int closedPort;
        // Binding port 0 and then closing the socket gives a port that nothing listens on, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            assertTrue(Utility.isDeviceOnline("http://127.0.0.1:" + server.getAddress().getPort() + "/nothing-here"));
        } finally {
            server.stop(0);
        }
        assertFalse(Utility.isDeviceOnline("http://127.0.0.1:" + closedPort + "/"));
        // A string that is not a URL counts as offline.
        assertFalse(Utility.isDeviceOnline("not a url"));
    }

    @Test
    public void aPostLayoutHandlerWaitsForTheLayout() {
        // The activity is only created, so its window has not been laid out yet.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        List<Integer> handled = new ArrayList<>();
        Utility.PostLayoutHandler<Activity> handler = new Utility.PostLayoutHandler<Activity>(controller.get()) {
            @Override
            protected void handle(Activity context, Message msg) {
                handled.add(msg.what);
            }
        };
        // A message sent before layout is not handled, even after the looper idles, nor later in
        // this test.
        handler.sendEmptyMessage(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handled.isEmpty());

        controller.start().resume().visible();
        handler.sendEmptyMessage(6);
        // Once the activity is visible, 6 is handled and then a message whose what is 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList(6, 0), handled);
    }

    @Test
    public void bitmapHelpers() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        assertSame(bitmap, Utility.drawableToBitmap(new BitmapDrawable(resources, bitmap)));
        // A ColorDrawable is drawn into a 1 pixel wide bitmap of its colour.
        Bitmap drawn = Utility.drawableToBitmap(new ColorDrawable(Color.RED));
        assertEquals(1, drawn.getWidth());
        assertEquals(Color.RED, drawn.getPixel(0, 0));

        Utility.setDensity(bitmap, 240);
        assertEquals(240, bitmap.getDensity());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Utility.setDensity(options, 320);
        assertEquals(160, options.inDensity);
        assertEquals(160, options.inScreenDensity);
        // setDensity with options copies their inDensity, 160, onto the bitmap.
        Utility.setDensity(bitmap, options);
        assertEquals(160, bitmap.getDensity());

        assertTrue(Utility.isValid(bitmap));
        assertNull(Utility.recycle(bitmap));
        assertFalse(Utility.isValid(bitmap));
    }
}
