/*
 * Tests the menu that tapping a card opens: which items are visible in each state, and what
 * Refresh, Stop, Interact and Turn on Bluetooth do. It uses the same Host rule and PhoneStandIn as
 * the service tests. host.openMenu fires a card's action and builds the MenuActivity that the
 * action started, and items() lists the titles of the visible items.
 */
package com.lorraren.glass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.Menu;

import com.google.android.glass.timeline.LiveCard;
import com.lorraren.glass.start.PhoneStandIn;
import com.lorraren.glass.start.ShadowPhoneDevice;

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
public class MenuActivityTest {
    @Rule
    public final Host host = new Host(new PhoneStandIn("1.2", "1.0", 3));
    private final PhoneStandIn phone = host.phone;


    /**
     * Visible titles are joined with ", ", for example "Refresh, Stop".
     */
    private static String items(MenuActivity activity) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                items.append(items.length() > 0 ? ", " : "").append(menu.getItem(i).getTitle());
        return items.toString();
    }


    @Test
    public void theMenuOffersWhatEachStateAllowsAndClosingItFinishes() throws Exception {
        phone.bond();
        host.start();
        MenuActivity connecting = host.openMenu(0);
        // While the service is still connecting, only Refresh and Stop show, and closing the menu
        // finishes the activity.
        assertEquals("Refresh, Stop", items(connecting));
        connecting.closeOptionsMenu();
        assertTrue(connecting.isFinishing());

        host.awaitWidgets();
        // Once images show, the menu offers Interact and Stop all.
        assertEquals("Interact, Refresh, Stop all", items(host.openMenu(1)));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With the adapter off, Turn on Bluetooth is the only item, even though the cards are
        // still up.
        assertEquals("Turn on Bluetooth", items(host.openMenu(1)));
    }

    @Test
    public void refreshAsksThePhoneForAnUpdateOrRestartsTheLinkWhenItIsDown() throws Exception {
        phone.bond();
        host.startShowingWidgets();
        int updates = host.received(WidgetPacket.ACTION_UPDATE);
        MenuActivity menu = host.openMenu(1);
        // clickMenuItem returns true when the activity handled the item.
        assertTrue(shadowOf(menu).clickMenuItem(R.id.refresh));
        host.await(() -> host.shows(1).equals("image 640x360, progress"));
        host.await(() -> host.received(WidgetPacket.ACTION_UPDATE) > updates);
        // Refresh on a live link reuses it, so links stays 1.
        assertEquals(1, phone.links);

        PowerManager power = (PowerManager) host.app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsScreenOn(false);
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen-off takes the link down, so the next refresh must open a second link before
        // any update arrives.
        host.await(Duration.ofSeconds(2), () -> !GlassWidgetService.connected);
        int before = host.received(WidgetPacket.ACTION_UPDATE);
        shadowOf(host.openMenu(1)).clickMenuItem(R.id.refresh);
        host.await(() -> phone.links == 2 && host.received(WidgetPacket.ACTION_UPDATE) > before);
        assertTrue(GlassWidgetService.connected);
    }

    @Test
    public void stopEndsTheService() throws Exception {
        phone.bond();
        host.startShowingWidgets();
        LiveCard card = host.cards().get(2);

        shadowOf(host.openMenu(1)).clickMenuItem(R.id.stop);
        host.deliver();
        // Stop ends the service: after deliver() there is no controller, and card 2 is
        // unpublished.
        assertNull(host.service);
        assertFalse(card.isPublished());
    }

    @Test
    public void interactOpensTapSwipeForTheCard() throws Exception {
        phone.bond();
        host.startShowingWidgets();
        MenuActivity menu = host.openMenu(2);

        shadowOf(menu).clickMenuItem(R.id.interact);
        Intent interact = shadowOf(menu).getNextStartedActivity();
        assertEquals(TapSwipeActivity.class.getName(), interact.getComponent().getClassName());
        // The started activity gets the card's index, 2, through extra_index.
        assertEquals(2, interact.getIntExtra("extra_index", -1));
    }

    @Test
    public void turnOnBluetoothEnablesTheAdapter() throws Exception {
        phone.bond();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host.start();

        shadowOf(host.openMenu(0)).clickMenuItem(R.id.turn_on_bt);
        // The click switches the default adapter on at once, with no looper run in between.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }
}
