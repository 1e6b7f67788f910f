/*
 * Collects stateless static helpers for angles, time intervals, rounding, string and hex
 * conversion, cursor column reads, bitmaps, duration text and connectivity checks, plus several
 * nested helper types. ContextualHandler holds its context weakly and, for each message, calls
 * validate before handle; PostLayoutHandler builds on it by re-posting a message every 100 ms
 * until the activity's decor view has a width. ParallelTask runs doInBackground on its own thread
 * and hands progress and the result to the parent activity's UI thread; execute must be called
 * once, after construction. HttpFetcher and LimitedQueue keep per-instance state, while the static
 * helpers share only the constants and logging flag at the top.
 */
package name.raltelio.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Static functions used to manipulate basic types.
 *
 */
public class Utility{
	private static final String TAG = "Utility";
	/**
	 * Shared logging switch; every log call in this class is guarded by DOLOG.value.
	 */
	private static final BaseApp.LogFlag DOLOG = BaseApp.DOLOG;

	public static long DAY_IN_MINUTES = 24 * 60;
	public static long SECOND_IN_NANOSECONDS=1000000000;
	public static long MILLISECOND_IN_NANOSECONDS = 1000000;
	/**
	 * These are doubles so that divisions by them keep fractional days.
	 */
	public static double F_DAY_IN_SECONDS = 24 * 3600;
    public static double F_DAY_IN_MILLIS = F_DAY_IN_SECONDS * 1000;
    public static double TWO_PI = 2 * Math.PI;
    public static float FLOAT_PI = (float) Math.PI;
    /**
     * Code point 160 is the no-break space; appendUnit puts it between a number and its
     * abbreviated unit so the two are not split across lines.
     */
    public static char NBSP = 160;

    /**
     * Returns test unless it is null, in which case ifNull is returned; the result is typed
     * Object, so callers cast it back.
     */
    public static Object ifNull(Object test, Object ifNull)
    {
        return test != null ? test : ifNull;
    }

    @SuppressLint("DefaultLocale")
    public static String capitalize(String original)
    {
        // Upper-cases only the first char and keeps the rest unchanged; original must be
        // non-empty, since charAt(0) on an empty string throws.
        return String.valueOf(original.charAt(0)).toUpperCase() +
                        original.substring(1);
    }

    public static String fromASCII(int ascii)
    {
        return String.valueOf((char)ascii);
    }

    public static String join(Iterable<? extends Object> s, CharSequence separator)
    {
        // Calls toString on each element and puts separator only between elements, so an empty
        // iterable gives "" and one element gives just that element; e.g. [1,2,3] with ", " gives
        // "1, 2, 3".
        Iterator<? extends Object> iter = s.iterator();
        if (!iter.hasNext()) return "";
        StringBuilder buffer = new StringBuilder(iter.next().toString());
        while (iter.hasNext())
            buffer.append(separator).append(iter.next().toString());
        return buffer.toString();
    }

    public static String join(String[] source, char separator)
    {
        String result;
        // Recurses on a copy of the tail, so n elements make n-1 array copies; e.g. {"a","b","c"}
        // with '/' gives "a/b/c". The array needs at least one element, because source[0] is read
        // unconditionally.
        if (source.length == 1)
        {
            result = source[0];
        }
        else
        {
            result = source[0] + separator + Utility.join(Arrays.copyOfRange(source, 1, source.length), separator);
        }

        return result;
    }

    public static boolean xor(boolean a, boolean b)
    {
        // True when exactly one argument is true, the same result as a != b.
        return (a || b) && !(a && b);

    }

    /**
     * Normalize an angle in degrees [-360..360] to [0..360]
     *
     * @param rawDegrees An arbitrary angle in degrees
     * @return Normalized to degrees
     */
    public static double normalizeDegrees(double rawDegrees)
    {
        double result;

        // Java's % keeps the dividend's sign, so a negative remainder is shifted up by 360; e.g.
        // -450 gives -90, then 270. Any finite input works, and the result lies in [0, 360).
        result = rawDegrees % 360;
        if (result < 0) result += 360;

        return result;
    }

    /**
     * Normalize an angle in degrees [-360..360] to [-180..180]
     *
     * @param rawDegrees An arbitrary angle in degrees
     * @return Normalized to degrees
     */
    public static double normalizeDegrees180(double rawDegrees)
    {
        double result;

        result = rawDegrees % 360;
        // Remainders beyond ±180 move a full turn toward zero: 270 becomes -90 and -270 becomes
        // 90, while exactly 180 and -180 are kept, so the range is [-180, 180].
        if (Math.abs(result) > 180) result -= 360 * Math.signum(result);

        return result;
    }

    public static double normalizeRadians(double rawRadians)
    {
        double result;

        // Same shift as normalizeDegrees, giving a result in [0, 2π).
        result = rawRadians % TWO_PI;
        if (result < 0) result += TWO_PI;

        return result;
    }

    public static double normalizeRadiansPi(double rawRadians)
    {
        double result;

        result = rawRadians % TWO_PI;
        // Same fold as normalizeDegrees180 in radians, giving a result in [-π, π].
        if (Math.abs(result) > Math.PI) result -= TWO_PI * Math.signum(result);

        return result;
    }

    public static float normalizeRadiansPi(float rawRadians)
    {
        float result;

        result = rawRadians % (float) TWO_PI;
        // The remainder uses a float 2π; the correction is computed in double and narrowed back to
        // float by the compound assignment.
        if (Math.abs(result) > Math.PI) result -= TWO_PI * Math.signum(result);

        return result;
    }

    public static long truncateToInterval(Date when, long secInterval)
    {
        // Integer division drops the part of the time below a whole multiple of secInterval
        // seconds; e.g. 125000 ms with 60 gives 60000 * 2 = 120000. Negative times truncate toward
        // zero, i.e. upward, and secInterval must be nonzero.
        return (secInterval * 1000) * (when.getTime() / (1000 * secInterval));
    }

    public static long truncateToInterval(long when, long secInterval)
    {
        return (secInterval * 1000) * (when / (1000 * secInterval));
    }

    public static long roundToInterval(Date when, long secInterval)
    {
        // Divides in double and rounds half up to the nearest multiple; e.g. 150000 ms with 60
        // gives round(2.5) = 3, so 180000.
        return (secInterval * 1000) * (Math.round(when.getTime() / (1000d * secInterval)));
    }

    public static long roundToInterval(long when, long secInterval)
    {
        return (secInterval * 1000) * (Math.round(when / (1000d * secInterval)));
    }

    /**
     * Round towards +/- infinity depending on sign of direction
     * @param direction sign determines whether to ceil(+) or floor(-)
     * @param source number to round
     * @return rounded
     */
    public static int roundTowards(int direction, float source)
    {
        // A negative direction floors and zero or positive ceils, so 2.1 gives 2 or 3 and -2.1
        // gives -3 or -2.
        return(direction < 0 ? (int) FloatMath.floor(source) : (int) FloatMath.ceil(source));
    }

    /**
     *  Euclidean algorithm
     *
     *  @param realNumerator
     *  @param realDenominator
     *  @return greatest common divisor
     */
    public static long gcd(long realNumerator, long realDenominator)
    {
       // Recursion ends when the second argument reaches 0; e.g. (12, 18) → (18, 12) → (12, 6) →
       // (6, 0) gives 6. Because % keeps the dividend's sign, (12, -18) ends at -6.
       return realDenominator != 0 ? gcd(realDenominator, realNumerator % realDenominator) : realNumerator;
    }

    public static double trunc(double a)
    {
        // Drops the fraction toward zero: -2.7 gives -1 * 2 = -2, where Math.floor alone would
        // give -3.
        return Math.signum(a) * Math.floor(Math.abs(a));
    }

    public static double frac(double a)
    {
        // The result keeps the sign of a: -2.7 gives about -0.7.
        return a - trunc(a);
    }

    public static double fracNearest(double a)
    {
        // Distance to the nearest whole number, in [0, 0.5]; e.g. 2.7 gives about 0.3.
        return Math.abs(a - Math.round(a));
    }

    /**
     * Round a double number to the nearest rounding interval.
     *
     * @param num number to round
     * @param roundToInterval select minimum resolution, e.g. .01 to hundredths, 2 to even whole numbers
     * @return rounded value
     */
    public static double roundTo(double num, double roundToInterval)
    {
        // e.g. 7.3 with interval 2 gives round(3.65) = 4, then 8; the long from Math.round is
        // widened back to double for the multiply.
        return Math.round(num / roundToInterval) * roundToInterval;
    }

    /**
     * Round a double number to the nearest rounding interval.
     *
     * @param unrounded number to round
     * @param precision number of decimal places to output
     * @return rounded value
     */
    public static double roundTo(double unrounded, int precision)
    {
        double rounded;

        // NaN is passed through, since Math.round(NaN) would yield 0.
        if (Double.isNaN(unrounded))
        {
            rounded = Double.NaN;
        }
        else
        {
            double magnitude = Math.pow(10, precision);
            // e.g. 3.14159 with precision 2 gives round(314.159) = 314, then 3.14; a negative
            // precision rounds to tens, hundreds and so on.
            rounded = Math.round(unrounded * magnitude) / magnitude;
        }

        return rounded;
    }

    /**
     * Each pair of hex digits becomes one byte, high nibble first; e.g. "0aff" gives {0x0A, (byte)
     * 0xFF}. The length must be even, because each step reads charAt(i+1).
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                 + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public static String stringXOR(byte[] s, String key)
    {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < s.length; i++)
        {
            // Key chars are reused cyclically by index, so an empty key makes i % 0 throw. Each
            // byte is sign-extended to int before the XOR, so bytes above 127 give chars with the
            // high byte set.
            sb.append((char)(s[i] ^ key.charAt(i % key.length())));
        }

        return sb.toString();
    }

    public static int numericMonth(long msec)
    {
        // Calendar.getInstance uses the default time zone and locale, so the month depends on the
        // device settings.
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(msec);
        return numericMonth(when);
    }

    public static int numericMonth(Calendar when)
    {
        // Counts months with the 0-based Calendar month, so consecutive months differ by exactly 1
        // even across a year boundary: year Y, month index 11 gives 12Y+11, and the next month
        // gives 12(Y+1)+0.
        return (when.get(Calendar.YEAR)*12) + when.get(Calendar.MONTH);
    }

    public static int numericDate(Calendar when)
    {
        // Calendar months are 0-based, so 1 is added before packing.
        return numericDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH)+1, when.get(Calendar.DAY_OF_MONTH));
    }

    public static int numericDate(int year, int month, int day)
    {
        // Packs into a decimal number that sorts like the date itself; e.g. year 1, month 2, day 3
        // gives 10203.
        return year*10000 + month*100 + day;
    }

    /**
     * Selects how appendUnit renders a count: number joined to the abbreviation, number plus
     * no-break space plus abbreviation, or a localized plural phrase.
     */
    public enum AbbreviationType
    {
        ABBREV_NONE, ABBREV_MINUTES, ABBREV_ALL
    }

    public static String formatDuration(long span, Resources resources, AbbreviationType abbreviate)
    {
                    // break into days, hours, and minutes
        StringBuilder result = new StringBuilder();
        // The sign of span is dropped, and only whole minutes count, so seconds are discarded.
        long abs = Math.abs(span);
        long minutes = abs / 60000;
        long hours = minutes / 60;
        long days = hours / 24;
        // display days
        AbbreviationType abbrevHours = abbreviate == AbbreviationType.ABBREV_ALL ? AbbreviationType.ABBREV_ALL : AbbreviationType.ABBREV_NONE;
        // Days and hours use abbrevHours, which is ABBREV_ALL only when everything is abbreviated
        // and ABBREV_NONE otherwise, so ABBREV_MINUTES affects only the minutes part.
        if (abs >= 24 * 60 * 60 * 1000)
        {
            appendUnit(result, (int) days, abbrevHours, resources, R.string.day_abbrev, R.plurals.day);
            result.append(", ");
        }
        // Hours are reduced modulo 24 only in this branch; below one hour they stay 0, which the
        // minutes test relies on.
        if (abs >= 60 * 60 * 1000)
        {
            hours %= 24;
            appendUnit(result, (int) hours, abbrevHours, resources, R.string.hour_abbrev, R.plurals.hour);
        }
        // Minutes appear only for spans under a day. Tracing 3,900,000 ms: 65 minutes and 1 hour,
        // so the hour unit is written, minutes become 5, and ", " plus the 5-minute unit follow.
        // For 90,061,000 ms the day and hour units are written and minutes are skipped.
        if (abs < 24 * 60 * 60 * 1000)
        {   // ignore "0 minutes" for periods longer than an hour, as excess precision
            minutes %= 60;
            // Zero minutes are still written when there are no hours, so a span under a minute
            // gives a zero-minute unit rather than an empty string, and also when nothing is
            // abbreviated.
            if (minutes != 0 || hours == 0 || abbreviate == AbbreviationType.ABBREV_NONE)
            {
                if (hours > 0)
                    result.append(", ");
                appendUnit(result, (int) minutes, abbreviate, resources, R.string.minute_abbrev, R.plurals.minute);
            }
        }

        return result.toString();
    }

    private static void appendUnit(StringBuilder result, int units, AbbreviationType abbreviate, Resources resources,
                                   int abbreviatedID, int pluralID)
    {
        // ABBREV_ALL and ABBREV_MINUTES read the abbreviation string; ABBREV_NONE, and any other
        // value through default, picks the plural form for units and formats units into it.
        switch (abbreviate)
        {
            case ABBREV_ALL:    // 5m
                result
                        .append(units)
                        .append(resources.getString(abbreviatedID));
                break;
            case ABBREV_MINUTES:   // 5 m
                result
                        .append(units)
                        .append(NBSP)
                        .append(resources.getString(abbreviatedID));
                break;
            default:
            case ABBREV_NONE:   // 5 minutes
                result.append(resources.getQuantityString(pluralID, units, units));
                break;
        }
    }

    public static Locale getLocalizedLocale(Resources resources)
    {
        Locale deviceLocale = Locale.getDefault();
        String deviceLang = deviceLocale.getLanguage();
        String[] localizations = resources.getStringArray(R.array.localized_languages);

        for (int i = 0; i < localizations.length; i++)
        {
            if (deviceLang.startsWith(localizations[i]))
                return deviceLocale;
        }

        deviceLocale = Locale.ENGLISH;

        return deviceLocale;
    }

    /**
     * Describes a handler that is validated via the validate method
     *
     * @param <MyContext>
     */
    public static abstract class ContextualHandler<MyContext> extends Handler
    {
        /**
         * The reference is weak so that a queued message does not keep the context reachable; once
         * the context is collected, messages are dropped.
         */
        final WeakReference<MyContext> myContext;
        public ContextualHandler(MyContext context)
        {
            myContext = new WeakReference<MyContext>(context);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Read once into a local strong reference so the context cannot be collected between
            // the null check and handle.
            MyContext context = myContext.get();
            if (context == null)
            {
                if (DOLOG.value) Log.i(TAG, "Bailing out of handleMessage for " + this.getClass().getName());
            }
            else
            {
                try
                {
                    // handle is skipped whenever validate returns false.
                    if (validate())
                        handle(context, msg);
                }
                catch (NullPointerException e)
                {
                    // With logging off, a NullPointerException from validate or handle is
                    // swallowed; with logging on it is logged and rethrown, since context is
                    // non-null on this branch.
                    if (DOLOG.value)
                    {
                        Log.i(TAG, "NPE in of handleMessage for " + this.getClass().getName());
                        if (context != null) throw e;
                    }
                }
            }
        }

        /**
         * The default accepts every message; subclasses override it to defer or reject.
         */
        protected boolean validate()
        {
            return true;
        }

        protected abstract void handle(MyContext context, Message msg);
    }

    /**
     * Handler to validate that the layout of its views is complete.
     *
     * @param <MyContext>
     */
    public static class PostLayoutHandler<MyContext extends Activity> extends ContextualHandler<MyContext>
    {
        public PostLayoutHandler(MyContext context)
        {
            super(context);
        }

        @Override
        protected boolean validate()
        {
            Activity activity;
            boolean isValid = false;

            activity = myContext.get();
            // A collected or finishing activity makes validate fail without re-posting, which ends
            // the polling.
            if (activity != null && !activity.isFinishing())
            {
                int width;
                width = activity.getWindow().getDecorView().getWidth();

                // A zero width means layout has not run yet, so an empty message is re-sent after
                // 100 ms and validate is polled every 100 ms until the decor view has a width.
                if (width <= 0)
                {
                    if (DOLOG.value) Log.v(TAG, "PostLayoutHandler: waiting for layout...");
                    sendEmptyMessageDelayed(0, 100);
                }
                else
                    isValid = true;
            }

            return isValid;
        }

        @Override
        protected void handle(MyContext context, Message msg)
        {
            // do nothing
        }
    }

    public static boolean isValid(Bitmap image)
    {
        // A recycled bitmap can no longer be drawn, so it counts as invalid just like null.
        return image != null && ! image.isRecycled();
    }

    public static Bitmap recycle(Bitmap image)
    {
        if (isValid(image))
            image.recycle();

        // Always returns null, so callers can write image = recycle(image) to recycle and drop the
        // reference in one step.
        return null;
    }

    public static void setDensity(Bitmap bitmap, int density)
    {
        try
        {
            // The method is looked up by reflection, so there is no direct reference to it; any
            // failure leaves the bitmap unchanged.
            Method setDensity = Bitmap.class.getDeclaredMethod("setDensity", Integer.TYPE);
            setDensity.invoke(bitmap, density);
        }
        catch (Exception e)
        {
                                                // silently fail--requires API 4
        }
    }

    public static void setDensity(BitmapFactory.Options opts, int density)
    {
        try
        {
                                                // set to 160 density to force 1:1 scaling
            BitmapFactory.Options.class.getDeclaredField("inScreenDensity").setInt(opts, 160);
            // Fields are written by reflection; an exception thrown after the first write leaves
            // only inScreenDensity changed.
            BitmapFactory.Options.class.getDeclaredField("inDensity").setInt(opts, 160);
        }
        catch (Exception e)
        {
                                                // silently fail--requires API 4
        }
    }

    @TargetApi(4)
    public static void setDensity(Bitmap bitmap, BitmapFactory.Options sourceOpts)
    {
        try
        {
            // Copies the decode density from sourceOpts onto the bitmap by reflection, the same
            // way the int overload does.
            Method setDensity = Bitmap.class.getDeclaredMethod("setDensity", Integer.TYPE);
            setDensity.invoke(bitmap, sourceOpts.inDensity);
        }
        catch (Exception e)
        {
                                                // silently fail--requires API 4
        }
    }

    public static Bitmap drawableToBitmap (Drawable drawable)
    {
        Bitmap bitmap;

        // A BitmapDrawable returns its own bitmap, not a copy, so recycling the result also
        // affects the drawable.
        if (drawable instanceof BitmapDrawable)
        {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        }
        else
        {
            int width = drawable.getIntrinsicWidth();
            // Drawables without an intrinsic size report -1, and createBitmap rejects non-positive
            // sizes, so both dimensions are clamped to at least 1.
            width = width > 0 ? width : 1;
            int height = drawable.getIntrinsicHeight();
            height = height > 0 ? height : 1;

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds match the canvas so that the drawable fills the whole bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    public static boolean getBoolean(Cursor cursor, String columnName)
    {
        Integer intValue = getInt(cursor, columnName);

        // SQL NULL and 0 both read as false; any other integer reads as true.
        return (intValue != null && intValue != 0);
    }

    public static byte[] getBlob(Cursor cursor, String columnName)
    {
        byte[] blob;
        int columnIndex = cursor.getColumnIndex(columnName);
        // The assert only runs when assertions are enabled; otherwise a -1 index for a missing
        // column is passed on to the cursor. SQL NULL becomes null rather than an empty array.
        assert columnIndex >= 0 : "Column not found: " + columnName;
        blob = cursor.isNull(columnIndex) ? null : cursor.getBlob(columnIndex);
        return blob;
    }

    public static int getInt(Cursor cursor, String columnName, int defaultValue)
    {
        try
        {
            // Assigning the Integer to an int unboxes it, so SQL NULL throws NullPointerException
            // here and is caught like a missing column; either way defaultValue is returned.
            defaultValue = getInt(cursor, columnName);
        }
        catch (Throwable error)
        {
            // ignore error--return default value
        }

        return defaultValue;
    }

    public static Integer getInt(Cursor cursor, String columnName)
    {
        Integer intObj;
        int columnIndex = cursor.getColumnIndex(columnName);
        assert columnIndex >= 0 : "Column not found: " + columnName;
        // isNull is checked first so that SQL NULL is reported as null instead of whatever getInt
        // yields for it.
        intObj = cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex);
        return intObj;
    }

    public static long getLong(Cursor cursor, String columnName, long defaultValue)
    {
        try
        {
            // Same default-on-any-failure pattern as the int version, including SQL NULL through
            // unboxing.
            defaultValue = getLong(cursor, columnName);
        }
        catch (Throwable error)
        {
            // ignore error--return default value
        }

        return defaultValue;
    }

    public static Long getLong(Cursor cursor, String columnName)
    {
        Long longObj;
        int columnIndex = cursor.getColumnIndex(columnName);
        assert columnIndex >= 0 : "Column not found: " + columnName;
        longObj = cursor.isNull(columnIndex) ? null : cursor.getLong(columnIndex);
        return longObj;
    }

    public static float getFloat(Cursor cursor, String columnName, float defaultValue)
    {
        try
        {
            // Same default-on-any-failure pattern as the int version, including SQL NULL through
            // unboxing.
            defaultValue = getFloat(cursor, columnName);
        }
        catch (Throwable error)
        {
            // ignore error--return default value
        }

        return defaultValue;
    }

    public static Float getFloat(Cursor cursor, String columnName)
    {
        Float floatObj;
        int columnIndex = cursor.getColumnIndex(columnName);
        assert columnIndex >= 0 : "Column not found: " + columnName;
        floatObj = cursor.isNull(columnIndex) ? null : cursor.getFloat(columnIndex);
        return floatObj;
    }

    public static String getString(Cursor cursor, String columnName)
    {
        String stringObj;
        int columnIndex = cursor.getColumnIndex(columnName);
        assert columnIndex >= 0 : "Column not found: " + columnName;
        // SQL NULL gives null, which is distinct from an empty string.
        stringObj = cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);
        return stringObj;
    }

    public static boolean isLandscape(Resources resources)
    {
        return resources.getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isDeviceOnline()
    {
        return isDeviceOnline("http://www.google.com");
    }

    public static boolean isDeviceOnline(String urlString)
    {
        // Returns true only if a connection opens; a malformed URL or any IOException gives false.
        // connect blocks the calling thread until it succeeds or fails.
        boolean online = false;
        URL url;

        try
        {
            url = new URL(urlString);
        }
        catch (MalformedURLException e)
        {
            return online;
        }

        try
        {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connection is tested and no response is read, so any HTTP status counts as
            // online.
            conn.connect();
            conn.disconnect();
            online = true;
        }
        catch (IOException e)
        {
            // ignore
        }

        return online;
    }

    /**
     * Fetches a URL once and buffers the response entity.
     *
     */
    @TargetApi(8)
    public static class HttpFetcher implements Closeable
    {
        /**
         * Each instance has one request and one client; the client holds its connections until
         * close.
         */
        private final HttpGet httpRequest;
        private final AndroidHttpClient httpClient;

        private BufferedHttpEntity httpEntity = null;

        public HttpFetcher(String url) throws URISyntaxException, MalformedURLException
        {
            if (DOLOG.value) Log.d(TAG, "HttpFetcher constuctor");
            httpRequest = new HttpGet(new URL(url).toURI());
            httpClient = AndroidHttpClient.newInstance("Mozilla/5.0 (Android; HttpFetcher)");

            HttpParams httpParameters = httpClient.getParams();
            // Both the connect timeout and the socket read timeout are 30 seconds.
            int TIMEOUT = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
        }

        @Override
        public void close()
        {
            // Releases the client's connections; fetch with getHttpEntity before calling this.
            httpClient.close();
        }

        public BufferedHttpEntity getHttpEntity() throws Exception
        {
            // The request runs only until one call succeeds; after that the cached entity is
            // returned. A status of 400 or above throws HttpException with the code and reason and
            // caches nothing, so a later call retries.
            if (httpEntity == null)
            {
                HttpResponse response = httpClient.execute(httpRequest);
                if (response.getStatusLine().getStatusCode() >= 400)
                {
                    throw new HttpException(response.getStatusLine().getStatusCode() + " " +
                                    response.getStatusLine().getReasonPhrase());
                }

                // Buffering reads the whole body into memory, so the entity can be read more than
                // once.
                httpEntity = new BufferedHttpEntity(response.getEntity());
            }

            return httpEntity;
        }
    }

    /**
     * List that drops its oldest elements once it grows past a fixed limit.
     *
     * @param <E> element type
     */
    public static class LimitedQueue<E> extends LinkedList<E> {
        private static final long serialVersionUID = -9188067355622820836L;
        /**
         * Maximum size kept after each add; with 0 the list is emptied on every add.
         */
        private int limit;

        public LimitedQueue(int limit) {
            this.limit = limit;
        }

        @Override
        public boolean add(E o) {
            // Appends at the tail, then removes from the head until the size is within limit; e.g.
            // with limit 3, adding a, b, c, d leaves b, c, d. Only add(E) is overridden, so the
            // other LinkedList insert methods do not trim.
            super.add(o);
            while (size() > limit) { super.remove(); }
            return true;
        }

    }

    /**
     * Runs a task on its own thread, posting progress and result back to the parent activity's UI thread.
     *
     * @param <Params>
     * @param <Progress>
     * @param <Result>
     */
    public static abstract class ParallelTask<Params, Progress, Result>
        implements Runnable {
        /**
         * Volatile because the worker thread in run and the caller's thread in cancel both read
         * and clear it.
         */
        protected volatile Activity parent;
        private volatile boolean isCancelled = false;
        private Params[] myParams;
        private Result myResult;
        private Thread thread;

        public ParallelTask(Activity activity) {
            parent = activity;
            // The thread is created once here, so execute can be called only once per instance;
            // Thread.start throws on a second call.
            thread = new Thread(this);
        }

        protected void onPreExecute() {
        }

        protected abstract Result doInBackground(Params... params);

        protected void onProgressUpdate(Progress... progress) {
        }

        protected void onPostExecute(Result result) {
        }

        /**
         * myParams is set before start so that the worker sees it, and onPreExecute finishes on
         * the calling thread before the worker begins.
         */
        public void execute(Params... params) {
            myParams = params;
            onPreExecute();
            thread.start();
        }

        @Override
        public final void run() {
            // This runs on the worker thread; onPreExecute ran in execute, on the caller's thread.
            myResult = doInBackground(myParams);

            // Results are dropped after a cancel. With no parent, onPostExecute runs on this
            // worker thread rather than the UI thread. The parent is read once, since cancel may
            // clear it meanwhile.
            if (!isCancelled) {
                Activity activity = parent;
                if (activity == null) {
                    onPostExecute(myResult);
                } else {
                    activity.runOnUiThread(new ReturnTask());
                }
            }
            // Clearing parent releases the activity once the task ends, whether or not it was
            // cancelled.
            parent = null;
        }

        public boolean cancel(boolean mayInterruptIfRunning) {
            boolean success = true;

            // Returns false when already cancelled, not yet started or already finished.
            // Cancelling only sets the flag: doInBackground must poll isCancelled or check for
            // interruption to stop early, and onPostExecute is then skipped.
            if (isCancelled || !thread.isAlive()) {
                success = false;
            } else {
                isCancelled = true;
                // Interrupting also clears parent, which releases the activity right away.
                if (mayInterruptIfRunning) {
                    thread.interrupt();
                    parent = null;
                }
            }

            return success;
        }

        public boolean isCancelled() {
            return isCancelled;
        }

        public final void publishProgress(Progress... progress) {
            // Progress after a cancel is dropped; otherwise the ProgressTask constructor
            // dispatches itself.
            if (!isCancelled) {
                new ProgressTask(progress);
            }
        }

        private class ProgressTask implements Runnable {
            Progress[] myProgress;

            public ProgressTask(Progress... progress) {
                myProgress = progress;
                // parent is read once; with no parent, each update runs on a new thread, so
                // updates can run concurrently and out of order.
                Activity activity = parent;
                if (activity == null) new Thread(this).start();
                else activity.runOnUiThread(this);
            }

            @Override
            public void run() {
                onProgressUpdate(myProgress);
            }
        }

        private class ReturnTask implements Runnable {
            @Override
            public void run() {
                // Runs on the UI thread, posted by run after doInBackground has stored myResult.
                onPostExecute(myResult);
            }
        }
    }

}
