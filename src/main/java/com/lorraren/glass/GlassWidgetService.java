/*
 * Keeps one Glass LiveCard per widget index in step with a paired phone over Bluetooth.
 * onStartCommand initializes on a start with no cards and later dispatches screen on/off, refresh
 * and tap/swipe intents. startConnection hands bonded devices to a BluetoothInterface, whose
 * state, read and retry messages come back through the commHandler NetworkClient. Handshake,
 * count, loading and update packets from the phone become card content through showText, showImage
 * and showProgress, which all go through showContent to create, update and publish cards. The
 * static imageShown flag, like widgetCount, is read by MenuActivity.
 */
package com.lorraren.glass;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.glass.timeline.LiveCard;
import com.lorraren.common.BluetoothInterface;
import com.lorraren.common.NetworkInterface;
import com.lorraren.common.WearableCommon;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import java.lang.reflect.Method;
import java.util.Set;

import name.raltelio.common.WidgetPacket;

public class GlassWidgetService extends Service {
    /**
     * Milliseconds a spinner stays up before MESSAGE_HIDE_PROGRESS fires. Twice this value (10 s)
     * is also the least gap before a phone handshake is answered with one of ours.
     */
    private static final long PROGRESS_DURATION = 5000;
    /**
     * Card tag prefix: widget index 2 gives the tag "widget_2".
     */
    private static final String LIVE_CARD_TAG = "widget_";
    /**
     * Wake lock timeout in milliseconds, passed to acquire, so the lock lapses on its own after 10
     * s.
     */
    private static final int WAKELOCK_DURATION = 10000;
    /**
     * Oldest phone version accepted. It is sent in each handshake and compared against the version
     * the phone reports.
     */
    private static final String MIN_PHONE_VERSION = "1.2";

    private static String TAG = GlassWidgetService.class.getSimpleName();
    /**
     * Package-visible so MenuActivity logs under the same switch; onCreate resets it to false.
     */
    static boolean DOLOG = false;

    /**
     * Set true on STATE_CONNECTED. It is cleared on an error or loss from the current interface
     * and in onDestroy. sendPacket writes nothing while it is false.
     */
    public static boolean connected = false;
    /**
     * Set once any image has been shown; MenuActivity uses it to show the interact item.
     */
    public static boolean imageShown = false;
    /**
     * Set on initialization and on screen-on so that the next requestUpdate takes one wake lock;
     * requestUpdate then clears it.
     */
    private boolean needsWakeLock;
    /**
     * Chosen in onStartCommand: REVEAL only for a start that is neither sticky nor a handshake,
     * SILENT otherwise. showContent switches it to SILENT once it publishes backlogged cards.
     */
    private LiveCard.PublishMode publishMode;
    private PowerManager.WakeLock wakeLock;

    /**
     * Cards keyed by widget index. showContent publishes a new card only when its index equals the
     * current size, so published cards run from 0 upward.
     */
    private SparseArray<LiveCard> liveCards = new SparseArray<LiveCard>();
    /**
     * Last image shown per widget index. Spinners and failure overlays redraw from it, and a
     * loading packet reuses it instead of placeholder text.
     */
    private SparseArray<Bitmap> prevImages = new SparseArray<Bitmap>();
    /**
     * Current Bluetooth link. It is taken from the STATE_CONNECTED message, and startConnection
     * reuses it to reconnect to the same address.
     */
    private BluetoothInterface iface = null;
    /**
     * Set in onDestroy so that a MESSAGE_RETRY already queued starts no new connection.
     */
    private boolean isFinishing = false;

    /**
     * Time the last phone handshake was accepted. Zero means none yet, so a new connection sends a
     * handshake rather than an update request.
     */
    protected long lastHandshake = 0;
    /**
     * Time the last image arrived; MESSAGE_HIDE_PROGRESS compares against it.
     */
    protected long lastUpdate = 0;

    public GlassWidgetService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DOLOG = false;
        // Screen on/off broadcasts reach only a registered receiver, so one is registered that
        // forwards each of them back to this service as a start command.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    /**
     * Creates the LiveCard through TimelineManager when that class is available,
     * otherwise constructs it directly.
     * Uses reflection to decide which way to go.
     */
    public static LiveCard getLiveCard(Context context, String tag) {
        LiveCard card = null;
        try {
            Class<?> tmClass = Class.forName("com.google.android.glass.timeline.TimelineManager");
            Method from = tmClass.getMethod("from", Context.class);
            Object tm = from.invoke(tmClass, context);
            Method createLiveCard = tmClass.getMethod("createLiveCard", String.class);
            card = (LiveCard) createLiveCard.invoke(tm, tag);
        } catch(Exception ex) {
            // Any reflection failure, including a missing class or method, lands here, and the
            // card is built with the direct constructor.
            card = new LiveCard(context, tag);
        }
        return card;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand, intent = " + ( intent == null ? "null" : intent) );
        // With no cards yet the start is treated as initialization; later starts go to the action
        // branch below.
        if( liveCards.size() == 0 ) {
            Log.i(TAG, "Initializing service");
            needsWakeLock = true;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // With Bluetooth off only a status card at index 0 is shown, with no connection and no
            // EventBus registration.
            if( !adapter.isEnabled() ) {
                showText(0, this.getString(R.string.bt_off_status), this.getString(R.string.bt_off_submessage));
            } else {
                this.startConnection();
                // A sticky restart delivers a null intent and the connect broadcast sets
                // action_handshake. Both publish silently, while any other start reveals a
                // connecting card at index 0.
                if( liveCards.size() != 0 || intent==null || intent.getBooleanExtra("action_handshake", false) ) {
                    publishMode = LiveCard.PublishMode.SILENT;
                } else {
                    publishMode = LiveCard.PublishMode.REVEAL;
                    showText(0, this.getString(R.string.status_connecting), this.getString(R.string.connecting_submessage));
                }
                // register throws when this service is already subscribed; ignoring that lets a
                // repeated initialization go on.
                try {
                    EventBus.getDefault().register(this);
                } catch(EventBusException ex) {}
            }
        } else {
            String action = intent.getAction();
            if( action==null )
                action = "";
            Log.v(TAG, "action = " + action);
            // Screen off drops the link; screen on asks for fresh images if still connected and
            // reconnects otherwise.
            if( Intent.ACTION_SCREEN_OFF.equals(action) ) {
                stopConnection();
            } else if( Intent.ACTION_SCREEN_ON.equals(action) ) {
                needsWakeLock = true;
                if( connected )
                    requestUpdate();
                else
                    startConnection();
            } else if( !action.startsWith("action_tap")
                    && !action.startsWith("action_swipe") ) {
                // Any action without the tap/swipe prefixes, such as the menu's action_refresh,
                // lands here. extra_index defaults to -1, so an intent without it is ignored, and
                // valid indices run below the card count.
                int index = intent.getIntExtra("extra_index", -1);
                if( index > -1 && index < liveCards.size() ) {
                    // API 19 and later bring the card to the front with navigate; older releases
                    // unpublish it and republish it with REVEAL.
                    if( Build.VERSION.SDK_INT >= 19 ) {
                        liveCards.get(index).navigate();
                    } else {
                        if( liveCards.get(index).isPublished() )
                            liveCards.get(index).unpublish();
                        liveCards.get(index).publish(LiveCard.PublishMode.REVEAL);
                    }
                    if( connected ) {
                        showProgress(index, true);
                        WidgetPacket packet = new WidgetPacket();
                        packet.action = "action_update";
                        commHandler.sendPacket(packet);
                    } else {
                        // Not connected: the current interface is stopped, then startConnection
                        // reconnects through it to the same address.
                        if( iface!=null )
                            iface.stop();
                        startConnection();
                    }
                }
            } else if( connected ) {
                // Tap and swipe actions go to the phone only while connected, with the index and
                // touch coordinates defaulting to 0.
                showProgress(intent.getIntExtra("extra_index", 0), true);
                WidgetPacket packet = new WidgetPacket();
                packet.action = action;
                packet.index = intent.getIntExtra("extra_index", 0);
                packet.items.put("extra_x", intent.getIntExtra("extra_x", 0));
                packet.items.put("extra_y", intent.getIntExtra("extra_y", 0));
                commHandler.sendPacket(packet);
            }
        }
        // START_STICKY has the system restart a killed service with a null intent, which the
        // initialization branch handles.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        isFinishing = true;
        EventBus.getDefault().unregister(this);
        // Pending reconnects are cancelled so a scheduled MESSAGE_RETRY cannot start a connection
        // after teardown.
        commHandler.removeMessages(WearableCommon.MESSAGE_RETRY);
        for(int i=0; i<liveCards.size(); i++) {
            LiveCard liveCard = liveCards.valueAt(i);
            if( liveCard!=null && liveCard.isPublished() ) {
                Log.d(TAG, "Unpublishing LiveCard " + i);
                liveCard.unpublish();
            }
        }
        // connected is still true here, so the phone is sent action_disconnect before the flags
        // are cleared.
        stopConnection();
        connected = false;
        iface = null;
        releaseWakeLock();
        if( screenReceiver != null )
            unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    /**
     * Receiver to keep track of screen state changes
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Retargeting the broadcast intent at this service keeps its screen action, which
            // onStartCommand matches.
            intent.setClass(context, GlassWidgetService.class);
            context.startService(intent);
        }
    };

    /**
     * Receiver to keep track of Bluetooth connection state
     */
    public void onEvent(final BluetoothStateReceiver.BTEvent event) {
        // Only disconnect events are posted. The link is stopped and every cached image gets the
        // failure overlay.
        if( !event.connected ) {
            this.stopConnection();
            showBTFailure();
        }
    }

    // Handles connection state messages and packet traffic with the phone
    private final NetworkInterface.NetworkClient commHandler = new NetworkInterface.NetworkClient() {
        // Counts lost or failed attempts since the last successful connect; STATE_CONNECTED resets
        // it to zero.
        private int retryCount = 0;         // number of reconnect attempts

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case NetworkInterface.MESSAGE_STATE_CHANGE:
                if( DOLOG ) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + BluetoothInterface.describeState(msg.arg1));
                switch (msg.arg1) {
                case NetworkInterface.STATE_CONNECTED:
                    connected = true;
                    iface = (BluetoothInterface)msg.obj;
                    // Once a handshake has been accepted, a reconnect just requests images. The
                    // first connection sends a handshake, and the phone's reply triggers the
                    // update.
                    if( lastHandshake>0 ) {
                        requestUpdate();
                    } else {
                        sendPacket(WidgetPacket.shakeHands(GlassWidgetService.this, MIN_PHONE_VERSION));
                    }
                    retryCount = 0;
                    removeMessages(WearableCommon.MESSAGE_RETRY);
                    break;
                case NetworkInterface.STATE_ERROR:
                case NetworkInterface.STATE_NONE:     // connection lost, schedule a reconnect
                    // Only a message from the current interface clears connected, so an older
                    // interface's state change cannot mark the live link down.
                    if( msg.obj.equals(iface) )
                        connected = false;
                    synchronized (this) {
                        // Any earlier retry is removed before one is scheduled 2 s ahead, so a
                        // burst of error or none messages leaves one pending retry while
                        // retryCount still counts each message.
                        removeMessages(WearableCommon.MESSAGE_RETRY);
                        sendMessageDelayed(obtainMessage(WearableCommon.MESSAGE_RETRY), 2000);
                        retryCount++;
                    }
                    break;
                default:
                    break;
                }
                break;
            case NetworkInterface.MESSAGE_TOAST:
                if( DOLOG ) Log.i(TAG, msg.getData().getString(BluetoothInterface.TOAST));
                break;
            case WearableCommon.MESSAGE_RETRY:
                PowerManager powerMgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
                // Retries run only while the screen is on; screen-on reconnects later through
                // onStartCommand. Once retryCount passes 5, as on the sixth loss, each retry also
                // shows the failure overlay.
                if( !isFinishing && powerMgr.isScreenOn() ) {
                    GlassWidgetService.this.startConnection();
                    if( retryCount>5 )
                        showBTFailure();
                }
                break;
            case WearableCommon.MESSAGE_HIDE_PROGRESS:   // progress indicator timed out
                // An image that arrived within the last 5 s only needs the spinner hidden.
                // Otherwise no update came back in time, and a fresh handshake is sent to re-sync.
                if( System.currentTimeMillis() - lastUpdate < PROGRESS_DURATION ) {
                    showProgress(msg.arg1, false);
                } else {
                    sendPacket(WidgetPacket.shakeHands(GlassWidgetService.this, MIN_PHONE_VERSION));
                }
                break;
            case NetworkInterface.MESSAGE_READ:
                receivePacket((WidgetPacket)msg.obj);
                break;
            }
        }

        @Override
        public boolean sendPacket(WidgetPacket packet) {
            if( DOLOG ) Log.d(TAG, "sendPacket: " + packet);
            // When not connected the packet is dropped and false returned; no caller retries.
            if( connected && iface!=null ) {
                byte[] send = packet.packageUp();
                iface.write(send);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void receivePacket(WidgetPacket packet) {
            if( DOLOG ) Log.d(TAG, "receivePacket: " + packet);
            if( packet.action.equals("action_handshake") ) {
                // extra_remote is the oldest device version the phone accepts and extra_local is
                // the phone's own version. myVersion falls back to "9999", so a failed package
                // lookup passes the device check.
                String minDeviceVersion = (String)packet.items.get("extra_remote");
                String phoneVersion = (String)packet.items.get("extra_local");
                String myVersion = "9999";
                PackageManager pkgMgr = getPackageManager();
                try {
                    PackageInfo pkgInfo = pkgMgr.getPackageInfo(getPackageName(), 0);
                    myVersion = pkgInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.wtf(TAG, "shakeHands failed with NameNotFoundException");
                    e.printStackTrace();
                }
                // Versions are compared part by part as numbers, so "1.10" is newer than "1.2"; a
                // missing phone version counts as incompatible.
                if( phoneVersion!=null && compareVersions(MIN_PHONE_VERSION, phoneVersion)<=0 ) {
                    // The phone's minimum for this device is checked second, and a null minimum
                    // passes.
                    if( minDeviceVersion!=null && compareVersions(minDeviceVersion, myVersion)>0 ) {
                        showText(0,
                                getString(R.string.version_incompatible, getString(R.string.device)),
                                getString(R.string.version_details, minDeviceVersion, getString(R.string.device_app_source)));
                    } else {
                        // Our handshake is sent only when none was accepted in the last 10 s, so a
                        // phone handshake that answers ours is not answered again.
                        if( System.currentTimeMillis() - lastHandshake > PROGRESS_DURATION*2 )
                            sendPacket(WidgetPacket.shakeHands(GlassWidgetService.this, MIN_PHONE_VERSION));
                        lastHandshake = System.currentTimeMillis();
                        requestUpdate();
                    }
                } else {
                    showText(0,
                            getString(R.string.version_incompatible, getString(R.string.phone)),
                            getString(R.string.version_details, MIN_PHONE_VERSION, getString(R.string.phone_app_source)));
                }
            } else if( packet.action.equals("action_count") ) {
                // The phone's count, at least 1, sets the menu's stop title. Cards past it are
                // unpublished and removed from the top: with 3 cards and a count of 1, valueAt(2)
                // goes, then valueAt(1).
                MenuActivity.widgetCount = Math.max(1, packet.index);
                for(int i=liveCards.size(); i>MenuActivity.widgetCount; i--) {
                    LiveCard liveCard = liveCards.valueAt(i-1);
                    if( liveCard!=null && liveCard.isPublished() ) {
                        Log.d(TAG, "Unpublishing LiveCard " + (i-1));
                        liveCard.unpublish();
                    }
                    liveCards.removeAt(i-1);
                }
                // All cached images are dropped, so spinners and failure overlays wait for new
                // images.
                prevImages.clear();
            } else if( packet.action.equals("action_loading") ) {
                // A loading widget keeps showing its previous image when it has one, instead of
                // the loading text.
                if( prevImages.get(packet.index)!=null )
                    showImage(packet.index, prevImages.get(packet.index));
                else
                    showText(packet.index, packet.message, GlassWidgetService.this.getString(R.string.loading_ellipses));
            } else if( packet.action.equals("action_update") ) {
                // decodeByteArray returns null for bytes it cannot decode, which leads to the
                // error card below.
                Bitmap image = BitmapFactory.decodeByteArray(packet.imageByteArray, 0, packet.imageByteArray.length);
                if( image!=null ) {
                    showImage(packet.index, image);
                    // Posts MESSAGE_DONE, which handleMessage has no case for.
                    commHandler.sendMessageDelayed(
                            commHandler.obtainMessage(WearableCommon.MESSAGE_DONE),
                            PROGRESS_DURATION);
                    // The MESSAGE_HIDE_PROGRESS check reads this time.
                    lastUpdate = System.currentTimeMillis();
                } else {
                    showText(packet.index, "Error loading widget", null);
                }
                if( DOLOG ) Log.i(TAG, "Image received for widget " + packet.index);
            }
        }
    };

    /**
     * Compares two dotted versions part by part as numbers: below 0 when a is older than b, 0 when
     * they are the same, above 0 when a is newer. A missing part counts as 0, and only a part's
     * digits count.
     */
    private static int compareVersions(String a, String b) {
        String[] as = a.split("\\."), bs = b.split("\\.");
        for( int i=0; i<Math.max(as.length, bs.length); i++ ) {
            // Example: "1.10" against "1.2" compares 1 with 1, then 10 with 2, and returns 1. "2b"
            // reads as 2, and the "0" prefix turns a part with no digits into 0.
            long x = i<as.length ? Long.parseLong("0" + as[i].replaceAll("\\D", "")) : 0;
            long y = i<bs.length ? Long.parseLong("0" + bs[i].replaceAll("\\D", "")) : 0;
            if( x!=y )
                return x<y ? -1 : 1;
        }
        return 0;
    }

    public void startConnection() {
        if( DOLOG ) Log.d(TAG, "startConnection");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an interface, each bonded device gets a new BluetoothInterface sharing
        // commHandler, and whichever reports STATE_CONNECTED becomes iface. With one, only the
        // device at its remote address is reconnected through it.
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        for(BluetoothDevice device : pairedDevices) {
            if( iface!=null && !device.getAddress().equals(iface.remoteAddr) )
                continue;
            if( DOLOG ) Log.d(TAG, "connecting to "+device.getName());
            BluetoothInterface thisBT = iface!=null ? iface : new BluetoothInterface(GlassWidgetService.this, commHandler);
            thisBT.connect(new BluetoothInterface.RemoteBluetoothDevice(device));
        }
    }

    public void stopConnection() {
        if( iface!=null ) {
            // The phone is told of the disconnect only while the link is up; the interface is
            // stopped either way.
            if( connected ) {
                WidgetPacket packet = new WidgetPacket();
                packet.action = "action_disconnect";
                commHandler.sendPacket(packet);
            }
            iface.stop();
        }
    }

    private void requestUpdate() {
        // Only the first update after initialization or screen-on takes a bright screen wake lock,
        // timed at 10 s.
        if( needsWakeLock ) {
            Log.v(TAG, "Creating new wakelock");
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            wakeLock.acquire(WAKELOCK_DURATION);
            needsWakeLock = false;
        }
        WidgetPacket packet = new WidgetPacket();
        packet.action = "action_update";
        commHandler.sendPacket(packet);
        // Every card with a cached image shows its spinner until the update arrives or
        // MESSAGE_HIDE_PROGRESS fires.
        for(int i=0; i<prevImages.size(); i++)
            showProgress(prevImages.keyAt(i), true);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showText(int index, String title, String message) {
        if( DOLOG ) Log.i(TAG, "showText: " + title);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.card_text);
        views.setTextViewText(R.id.title, title);
        views.setTextViewText(R.id.message, message);
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN ) {
            // Titles under 32 characters get 48sp over 24sp message text, and longer ones 36sp
            // over 18sp. setTextViewTextSize exists from API 16, hence the version check.
            if( title.length()<32) {
                views.setTextViewTextSize(R.id.title,TypedValue.COMPLEX_UNIT_SP, 48);
                views.setTextViewTextSize(R.id.message,TypedValue.COMPLEX_UNIT_SP, 24);
            } else {
                views.setTextViewTextSize(R.id.title,TypedValue.COMPLEX_UNIT_SP, 36);
                views.setTextViewTextSize(R.id.message,TypedValue.COMPLEX_UNIT_SP, 18);
            }
        }
        showContent(index, views);
    }

    protected void showImage(int index, Bitmap image) {
        if( DOLOG ) Log.d(TAG, "setImage");
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.card_image);
        views.setImageViewBitmap(R.id.image, image);
        // Showing an image also hides any spinner and failure overlay on that card.
        views.setViewVisibility(R.id.progress, View.GONE);
        views.setViewVisibility(R.id.bt_failure, View.GONE);
        showContent(index, views);
        imageShown = true;
        // The cached image lets later spinners, failure overlays and loading states redraw this
        // card.
        prevImages.put(index, image);
    }

    private void showProgress(int index, boolean visible) {
        if( DOLOG ) Log.d(TAG, "showProgress");
        Bitmap image = prevImages.get(index);
        LiveCard liveCard = liveCards.get(index);
        // Nothing happens unless the card is published and has a cached image, so text-only cards
        // never get a spinner.
        if( image==null || liveCard==null || !liveCard.isPublished() )
            return;
        if( !visible ) {
            // Hiding goes through showImage, which redraws the plain image.
            showImage(index, image);
        } else {
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.card_image);
            views.setImageViewBitmap(R.id.image, image);
            views.setViewVisibility(R.id.progress, View.VISIBLE);
            views.setViewVisibility(R.id.bt_failure, View.GONE);
            showContent(index, views);
            // Each spinner schedules its own hide message with the index in arg1. Earlier ones
            // stay queued, and each fires on its own.
            Message msg = commHandler.obtainMessage(WearableCommon.MESSAGE_HIDE_PROGRESS, index, 0);
            commHandler.sendMessageDelayed(msg, PROGRESS_DURATION);
        }
    }

    private void showBTFailure() {
        if( DOLOG ) Log.d(TAG, "showBTFailure");
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.card_image);
        // The same RemoteViews is reused, and each image goes to the card of its widget index.
        for(int i=0; i<prevImages.size(); i++) {
            views.setImageViewBitmap(R.id.image, prevImages.valueAt(i));
            views.setViewVisibility(R.id.progress, View.GONE);
            views.setViewVisibility(R.id.bt_failure, View.VISIBLE);
            showContent(prevImages.keyAt(i), views);
        }
    }

    private void showContent(int index, RemoteViews views) {
        // The size before any card is added, which is the next index after an unbroken run from 0.
        int visibleCards = liveCards.size();
        if( liveCards.indexOfKey(index) >= 0 ) {
            liveCards.get(index).setViews(views);
            int backlog = index + 1;
            // Updating a card also publishes the unpublished cards after it, stopping at the first
            // missing index. With cards 0 to 2 and only 0 published, updating 0 publishes 1 in the
            // current mode and 2 silently.
            while( backlog < liveCards.size() && liveCards.indexOfKey(backlog)>=0 ) {
                if( !liveCards.get(backlog).isPublished() )
                    liveCards.get(backlog).publish(publishMode);
                publishMode = LiveCard.PublishMode.SILENT;
                backlog++;
            }
        } else {
            if( DOLOG ) Log.i(TAG, "showContent creating new LiveCard for widget " + index);
            LiveCard newCard = getLiveCard(this, LIVE_CARD_TAG + index);
            newCard.setViews(views);
            Intent menuIntent = new Intent(this, MenuActivity.class).putExtra("extra_index", index);
            // The index as request code keeps a separate PendingIntent, with its own extra_index,
            // for each card.
            newCard.setAction(PendingIntent.getActivity(this, index, menuIntent, 0));
            // A card whose index leaves a gap is kept unpublished until the backlog loop reaches
            // it.
            if( index==visibleCards )
                newCard.publish(publishMode);
            liveCards.put(index, newCard);
        }
    }

    private void releaseWakeLock() {
        if( wakeLock != null ) {
            Log.v(TAG, "Releasing wakelock");
            try {
                // Releasing a timed lock that has already lapsed can throw; the throw is caught so
                // that onDestroy continues.
                wakeLock.release();
                wakeLock = null;
            } catch(Throwable ex) {}
        }
    }
}
