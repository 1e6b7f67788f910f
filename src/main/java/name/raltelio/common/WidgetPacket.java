/*
 * Defines a serializable message carrying an action string, id and index numbers, optional text
 * and image bytes, and an insertion-ordered map of extras. A sender fills the public fields, then
 * packageUp turns the whole object into bytes with Java object serialization, which
 * ObjectInputStream can read back into a WidgetPacket. getExtra reads values from the map with a
 * fallback, and shakeHands builds the handshake packet carrying this app's version name and the
 * minimum version required of the peer.
 */
package name.raltelio.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Common class that packages data to pass between server and wearable.
 */
public class WidgetPacket implements Serializable {
    /**
     * SUID
     */
    public static final long serialVersionUID = 8618371294588401060L;

    /**
     * ACTION_ values go in action and EXTRA_ keys index items, as shakeHands does with
     * ACTION_HANDSHAKE, EXTRA_LOCAL and EXTRA_REMOTE.
     */
    public static final String ACTION_UPDATE = "action_update";
    public static final String ACTION_TAP = "action_tap";
    public static final String ACTION_REFRESH = "action_refresh";
    public static final String ACTION_MESSAGE = "action_message";
    public static final String ACTION_SETTINGS = "action_settings";
    public static final String EXTRA_NAME_LIST = "extra_name_list";
    public static final String EXTRA_ID_LIST = "extra_id_list";
    public static final String EXTRA_ACTION = "extra_action";
    public static final String EXTRA_X = "extra_x";
    public static final String EXTRA_Y = "extra_y";
    public static final String ACTION_COUNT = "action_count";
    public static final String ACTION_LOADING = "action_loading";
    public static final String EXTRA_TIMESTAMP = "extra_timestamp";
    public static final String ACTION_PING = "action_ping";
    public static final String ACTION_DISCONNECT = "action_disconnect";
    public static final String ACTION_SWIPE = "action_swipe";
    public static final String EXTRA_WATCHFACE = "extra_watchface";
    public static final String ACTION_POWER_CHANGE = "action_power_change";
    public static final String EXTRA_TEXT = "extra_text";
    public static final String EXTRA_DEVICE = "extra_device";
    public static final String ACTION_HANDSHAKE = "action_handshake";
    public static final String EXTRA_REMOTE = "extra_remote";
    public static final String EXTRA_LOCAL = "extra_local";
    public static final String EXTRA_IMAGE = "extra_image";
    public static final String EXTRA_SHAPE = "extra_shape";
    public static final String DISPLAY_SHAPE_ROUND = "round";
    public static final String DISPLAY_SHAPE_RECTANGULAR = "rectangular";
    private static final String TAG = "WidgetPacket";
    public String action;
    public int id;
    public int index;
    public String message;
    public byte[] imageByteArray;
    /**
     * Keeps insertion order; every value must be Serializable, or writeObject in packageUp throws
     * and packageUp returns null.
     */
    public LinkedHashMap<String, Object> items = new LinkedHashMap<>();

    public WidgetPacket() {
    }

    public WidgetPacket(String initAction) {
        this();
        action = initAction;
    }

    public String toString() {
        String result;

        result = action + " " + id + "/" + index + ": ";

        // A message takes precedence over an image, and an image over items; e.g. a packet with no
        // message and a 512-byte image ends with "512-byte image".
        if (! TextUtils.isEmpty(message))   result += message;
        else if (imageByteArray != null)    result+= imageByteArray.length + "-byte image";
        else                                result += items;

        return result;
    }

    public byte[] packageUp() {
        byte[] result;

        if (BaseApp.DOLOG.value) Log.d(TAG, "packageUp " + this);

        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        try {
            // Serializes the whole object graph, including items and imageByteArray; an
            // IOException is logged and gives null instead of partial bytes.
            oos = new ObjectOutputStream(boas);
            oos.writeObject(this);
        } catch (IOException e) {
            Log.e(TAG, "packageUp failed with IOException");
            e.printStackTrace();
            return null;
        }

        result = boas.toByteArray();

        return result;
    }

    public Object getExtra(String key, Object defaultValue)
    {
        // containsKey is checked so that a key stored with a null value returns null rather than
        // defaultValue.
        return items.containsKey(key) ? items.get(key) : defaultValue;
    }

    public static WidgetPacket shakeHands(Context context, String minRemoteVersion)
    {
        WidgetPacket shake = new WidgetPacket();

        shake.action = ACTION_HANDSHAKE;
        PackageManager pkgMgr = context.getPackageManager();
        try
        {
            // If the package lookup fails, the packet still carries ACTION_HANDSHAKE but has no
            // items, so getExtra on it returns the given defaults.
            PackageInfo pkgInfo = pkgMgr.getPackageInfo(context.getPackageName(), 0);
            // LOCAL is this app's own version; REMOTE is the minimum version
            // required of the other side
            shake.items.put(EXTRA_LOCAL, pkgInfo.versionName);
            shake.items.put(EXTRA_REMOTE, minRemoteVersion);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.wtf(TAG, "shakeHands failed with NameNotFoundException");
            e.printStackTrace();
        }

        return shake;
    }


}
