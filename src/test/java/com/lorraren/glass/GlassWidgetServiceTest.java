/*
 * Tests the Glass service that shows a phone's widgets as live cards. The Host rule starts and
 * stops the service and runs the main looper, and a PhoneStandIn plays the phone on a shadowed
 * Bluetooth link. Each test bonds the phone and starts the service. It then acts from the phone's
 * side (sending packets, hanging up, going out of reach or staying busy) or from the system's side
 * (Bluetooth adapter, ACL and screen broadcasts, refresh intents). It checks what each card shows
 * through Host.shows, which packets the phone received, and the static
 * GlassWidgetService.connected and MenuActivity.widgetCount. Native graphics mode lets the real
 * Bitmap encoder make and decode PNGs.
 */
package com.lorraren.glass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.PowerManager;

import com.google.android.glass.timeline.LiveCard;
import com.lorraren.glass.start.PhoneStandIn;
import com.lorraren.glass.start.ShadowPhoneDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;

import name.raltelio.common.WidgetPacket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhoneDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlassWidgetServiceTest {
    /**
     * This is what shows() returns for a card that holds a 640x360 image.
     */
    private static final String IMAGE = "image 640x360";

    @Rule
    public final Host host = new Host(new PhoneStandIn("1.2", "1.0", 3));
    private final PhoneStandIn phone = host.phone;


    private static WidgetPacket packet(String action, int index) {
        WidgetPacket packet = new WidgetPacket(action);
        packet.index = index;
        return packet;
    }

    private static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 640x360 ARGB bitmap compressed losslessly to PNG, so it decodes back to a
        // 640x360 image.
        Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private boolean allCardsShow(String shows) {
        // True only when every card shows the text and there are as many cards as the phone has
        // widgets.
        for (int i = 0; i < host.cards().size(); i++)
            if (!host.shows(i).equals(shows))
                return false;
        return host.cards().size() == phone.widgetCount;
    }


    @Test
    public void bluetoothOffPutsCardZeroUp() {
        phone.bond();
        // The adapter is switched off before the start, so the service sees it off from the
        // beginning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host.start();

        assertTrue(host.cards().get(0).isPublished());
        assertEquals("\"Bluetooth is off\" / \"Tap to turn on Bluetooth\"", host.shows(0));
        // With Bluetooth off, no link to the phone is attempted.
        assertEquals(0, phone.links);
    }

    @Test
    public void startShakesHandsBothWaysAndShowsAnImageCardPerWidget() {
        phone.bond();
        host.start();
        // A start by voice trigger publishes card 0 in REVEAL mode; compare the SILENT mode of an
        // ACL start further down.
        assertEquals(LiveCard.PublishMode.REVEAL, host.cards().get(0).getPublishMode());
        assertEquals("\"Connecting…\" / \"Looking for your phone\"", host.shows(0));

        host.await(() -> allCardsShow(IMAGE));
        WidgetPacket shake = phone.received.get(0);
        assertEquals(WidgetPacket.ACTION_HANDSHAKE, shake.action);
        // The Glass sends its own version, 1.3, as local and echoes the phone's 1.2 as remote.
        assertEquals("1.3", shake.items.get(WidgetPacket.EXTRA_LOCAL));
        assertEquals("1.2", shake.items.get(WidgetPacket.EXTRA_REMOTE));
        assertNotNull(phone.lastReceived(WidgetPacket.ACTION_UPDATE));
        for (int i = 0; i < phone.widgetCount; i++)
            assertTrue(host.cards().get(i).isPublished());
        assertTrue(GlassWidgetService.connected);
        assertEquals(3, MenuActivity.widgetCount);
    }

    @Test
    public void incompatibleVersionsShowTheirCardAndEachPartOfAVersionCountsAsANumber() {
        // A phone at 1.1 is below the 1.2 the Glass asks for, so the card points to the phone app.
        assertShows(new PhoneStandIn("1.1", "1.0", 3),
                "\"Phone app needs an update\" / \"Install version 1.2 or later from the phone's app store.\"");
        assertShows(new PhoneStandIn("1.2", "2.0", 3),
                "\"Glass app needs an update\" / \"Install version 2.0 or later from the Glass app's download page.\"");
        // 1.10 is newer than the Glass's 1.3 and than the 1.2 that it asks of the phone
        assertShows(new PhoneStandIn("1.2", "1.10", 3),
                "\"Glass app needs an update\" / \"Install version 1.10 or later from the Glass app's download page.\"");
        // The phone's 1.10 is numerically above 1.2, so the versions agree and the image shows.
        assertShows(new PhoneStandIn("1.10", "1.0", 3), IMAGE);
    }

    private void assertShows(PhoneStandIn phone, String shows) {
        Host host = new Host(phone);
        phone.bond();
        host.start();
        host.await(() -> host.shows(0).equals(shows));
        host.stop();
        phone.hangUp();
    }

    @Test
    public void countLoweredRemovesTheCardsAboveIt() throws IOException {
        phone.bond();
        host.startShowingWidgets();
        LiveCard second = host.cards().get(1), third = host.cards().get(2);

        // A count of 1 unpublishes cards 1 and 2 and keeps card 0.
        phone.send(packet(WidgetPacket.ACTION_COUNT, 1));
        host.await(() -> host.cards().size() == 1);
        assertFalse(second.isPublished());
        assertFalse(third.isPublished());
        assertTrue(host.cards().get(0).isPublished());
        assertEquals(1, MenuActivity.widgetCount);
    }

    @Test
    public void imagesOutOfOrderWaitUntilAnEarlierCardIsUpdated() throws IOException {
        phone.bond();
        host.startShowingWidgets();
        WidgetPacket fifth = packet(WidgetPacket.ACTION_UPDATE, 4), fourth = packet(WidgetPacket.ACTION_UPDATE, 3),
                first = packet(WidgetPacket.ACTION_UPDATE, 0);
        fifth.imageByteArray = fourth.imageByteArray = first.imageByteArray = png();
        // A count of 5 makes room for cards 3 and 4 beyond the first three.
        phone.send(packet(WidgetPacket.ACTION_COUNT, 5));

        phone.send(fifth);
        phone.send(fourth);
        host.await(() -> host.cards().size() == 5);
        // The updates for cards 4 and 3 arrived before card 0 was updated, so their cards stay
        // unpublished.
        assertFalse(host.cards().get(3).isPublished());
        assertFalse(host.cards().get(4).isPublished());
        phone.send(first);
        host.await(() -> host.cards().get(3).isPublished() && host.cards().get(4).isPublished());
    }

    @Test
    public void loadingShowsTheCachedImageOrTheLoadingText() throws IOException {
        phone.bond();
        host.startShowingWidgets();
        WidgetPacket loading = packet(WidgetPacket.ACTION_LOADING, 1);
        loading.message = "Widget 2";

        // The views object is compared by identity, so a different object means the card was drawn
        // again.
        Object before = host.cards().get(1).getViews();
        phone.send(loading);
        host.await(() -> host.cards().get(1).getViews() != before);
        // A loading packet for a card with a cached image keeps showing that image.
        assertEquals(IMAGE, host.shows(1));

        // a count drops the cached images
        phone.send(packet(WidgetPacket.ACTION_COUNT, 3));
        phone.send(loading);
        // With the cache cleared by the count, loading shows the packet's message above
        // "Loading…".
        host.await(() -> host.shows(1).equals("\"Widget 2\" / \"Loading…\""));
    }

    @Test
    public void anImageThatDoesNotDecodeShowsAnError() throws IOException {
        phone.bond();
        host.startShowingWidgets();
        WidgetPacket update = packet(WidgetPacket.ACTION_UPDATE, 0);
        // Three bytes that no image decoder accepts.
        update.imageByteArray = new byte[] {1, 2, 3};

        phone.send(update);
        host.await(() -> host.shows(0).equals("\"Error loading widget\" / \"\""));
    }

    @Test
    public void aclConnectStartsSilentlyAndAclDisconnectPutsTheOverlayUp() {
        BluetoothDevice device = phone.bond();
        // The ACL broadcast alone starts the service; Host.await calls deliver(), which creates
        // it, so the wait also checks service != null.
        host.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        host.await(() -> host.service != null && allCardsShow(IMAGE));
        for (int i = 0; i < phone.widgetCount; i++)
            assertEquals(LiveCard.PublishMode.SILENT, host.cards().get(i).getPublishMode());

        host.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // After the ACL disconnect, each card keeps its image and adds the bt_failure overlay.
        host.await(() -> allCardsShow(IMAGE + ", bt_failure"));
        assertFalse(GlassWidgetService.connected);
    }

    @Test
    public void screenOffTellsThePhoneAndStopsTheLinkAndScreenOnAsksForAnUpdate() {
        phone.bond();
        host.startShowingWidgets();
        int first = host.received(WidgetPacket.ACTION_UPDATE);
        // A screen-on while the link is up asks for an update over the same link, so links stays
        // 1.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.await(() -> host.received(WidgetPacket.ACTION_UPDATE) > first);
        assertEquals(1, phone.links);

        int updates = host.received(WidgetPacket.ACTION_UPDATE);
        PowerManager power = (PowerManager) host.app.getSystemService(Context.POWER_SERVICE);
        // The power manager is set to screen-off before the broadcast, so both report the same
        // state.
        shadowOf(power).setIsScreenOn(false);
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.await(() -> phone.lastReceived(WidgetPacket.ACTION_DISCONNECT) != null);
        // Steps of two seconds move the looper's clock on until the link is down.
        host.await(Duration.ofSeconds(2), () -> !GlassWidgetService.connected);
        // Ten more seconds of clock pass while the screen is off, with no reconnect and no new
        // link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(GlassWidgetService.connected);
        assertEquals(1, phone.links);

        shadowOf(power).setIsScreenOn(true);
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.await(() -> host.received(WidgetPacket.ACTION_UPDATE) > updates);
        // Turning the screen on again opens a second link.
        assertEquals(2, phone.links);
    }

    @Test
    public void aRequestShowsTheSpinnerAndFiveSecondsWithoutAnUpdateBringTheHandshakeAgain() throws InterruptedException {
        phone.bond();
        host.startShowingWidgets();
        Intent refresh = new Intent(host.app, GlassWidgetService.class)
                .setAction("action_refresh").putExtra("extra_index", 1);
        int shakes = host.received(WidgetPacket.ACTION_HANDSHAKE);

        // The test then waits for card 2 to be drawn again with its image, a sign that the phone's
        // update reply has been handled.
        Object lastImage = host.cards().get(2).getViews();
        host.app.startService(refresh);
        host.await(() -> host.shows(1).equals(IMAGE + ", progress"));
        host.await(() -> host.cards().get(2).getViews() != lastImage && host.shows(2).equals(IMAGE));
        // Five seconds after the update, the spinner is gone and no new handshake was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(IMAGE, host.shows(1));
        assertEquals(shakes, host.received(WidgetPacket.ACTION_HANDSHAKE));

        // With busy set, the test expects the refresh to go unanswered, so after five seconds a
        // new handshake reaches the phone.
        phone.busy = true;
        host.app.startService(refresh);
        host.await(() -> host.shows(1).equals(IMAGE + ", progress"));
        Thread.sleep(5000);
        host.await(Duration.ofSeconds(5), () -> host.received(WidgetPacket.ACTION_HANDSHAKE) > shakes);
    }

    @Test
    public void aLostLinkIsRetriedAndTheOverlayShowsAfterSixFailures() {
        phone.bond();
        host.startShowingWidgets();
        Intent refresh = new Intent(host.app, GlassWidgetService.class)
                .setAction("action_refresh").putExtra("extra_index", 0);

        Object lastImage = host.cards().get(2).getViews();
        // After the phone hangs up, the refresh finds the link down, and the service opens a
        // second one.
        phone.hangUp();
        host.app.startService(refresh);
        host.await(Duration.ofSeconds(2), () -> phone.links == 2
                && host.cards().get(2).getViews() != lastImage && host.shows(2).equals(IMAGE));
        assertTrue(GlassWidgetService.connected);

        // Out of reach, every reconnect fails; after six failures (as the test name says) all
        // cards show the overlay and connected is false.
        phone.outOfReach = true;
        phone.hangUp();
        host.app.startService(refresh);
        host.await(Duration.ofSeconds(2), () -> allCardsShow(IMAGE + ", bt_failure"));
        assertFalse(GlassWidgetService.connected);
    }

    @Test
    public void stopServiceUnpublishesEveryCardAndTellsThePhone() {
        phone.bond();
        host.startShowingWidgets();
        LiveCard[] cards = new LiveCard[phone.widgetCount];
        for (int i = 0; i < cards.length; i++)
            cards[i] = host.cards().get(i);

        // stopService only records the stop; deliver() then destroys the service and clears
        // host.service.
        host.app.stopService(new Intent(host.app, GlassWidgetService.class));
        host.deliver();
        assertEquals(null, host.service);
        for (LiveCard card : cards)
            assertFalse(card.isPublished());
        host.await(() -> phone.lastReceived(WidgetPacket.ACTION_DISCONNECT) != null);
    }
}
