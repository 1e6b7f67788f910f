/*
 * Robolectric tests for TapSwipeActivity, started the way a real launch would start it: setup
 * bonds the phone, shows widgets, opens card 1's menu, clicks Interact and builds the activity
 * from the intent that click started. Tests then push rotation-vector readings and touchpad
 * strokes straight into the activity. They check the reticle's left margin, the states of its
 * tapPlayer and swipePlayer fields, and the WidgetPacket objects the phone receives. No reticle
 * shows until eight readings have formed a baseline, so each test that moves the pointer calls
 * takeBaseline first.
 */
package com.lorraren.glass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorraren.glass.start.PhoneStandIn;
import com.lorraren.glass.start.ShadowPhoneDevice;

import name.raltelio.common.WidgetPacket;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhoneDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TapSwipeActivityTest {
    @Rule
    public final Host host = new Host(new PhoneStandIn("1.2", "1.0", 3));
    private final PhoneStandIn phone = host.phone;
    private ActivityController<TapSwipeActivity> controller;
    private TapSwipeActivity activity;
    private View reticle;

    /** Interact, from the menu of card 1. */
    @Before
    public void setUp() throws Exception {
        host.giveSensorAndSound();
        phone.bond();
        host.startShowingWidgets();
        MenuActivity menu = host.openMenu(1);
        shadowOf(menu).clickMenuItem(R.id.interact);
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test step.
        controller = Robolectric.buildActivity(TapSwipeActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        activity = controller.get();
        reticle = activity.findViewById(R.id.reticle);
    }


    /**
     * The rotation-vector reading of a head turned by the given angle about the vertical: Glass
     * stands upright (turned a quarter about x from lying flat), then turns about the world's z.
     */
    private void turnHead(double radians) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // sqrt(0.5) is both the sine and the cosine of 45 degrees, the half-angle of the upright
        // quarter turn; sin and cos are those of half the head turn, as quaternions use
        // half-angles.
        float upright = (float) Math.sqrt(0.5), sin = (float) Math.sin(radians / 2), cos = (float) Math.cos(radians / 2);
        // The product of the z turn (0, 0, sin, cos) applied after the x quarter turn (upright, 0,
        // 0, upright), in Android's x, y, z, w order; a turn of 0 gives about {0.707, 0, 0,
        // 0.707}.
        float[] values = {cos * upright, sin * upright, sin * upright, cos * upright};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
    }

    private int reticleX() {
        return ((RelativeLayout.LayoutParams) reticle.getLayoutParams()).leftMargin;
    }

    /** A stroke along Glass's touchpad, as the host hands it to the activity. */
    private void stroke(float distance, long millis) {
        long down = SystemClock.uptimeMillis();
        // Five events: DOWN at i 0, MOVE at 1 to 3 and UP at 4, with x stepping from 100 to 100 +
        // distance and time from 0 to millis in quarters; stroke(200, 40) sends x 100, 150, 200,
        // 250, 300 at 0, 10, 20, 30, 40 ms.
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + millis * i / 4, action, 100 + distance * i / 4, 50, 0);
            // The events are marked as touchpad input and sent through dispatchGenericMotionEvent
            // rather than as screen touches.
            event.setSource(InputDevice.SOURCE_TOUCHPAD);
            activity.dispatchGenericMotionEvent(event);
        }
    }

    private ShadowMediaPlayer.State sound(String player) {
        // Reads the activity's MediaPlayer field of that name through reflection, so renaming
        // tapPlayer or swipePlayer breaks these tests.
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(activity, player)).getState();
    }

    private void takeBaseline() {
        for (int i = 0; i < 8; i++)
            turnHead(0);
    }

    @Test
    public void theReticleShowsOnceTheBaselineIsTakenAndFollowsTheHead() {
        // Seven readings leave the baseline unfinished; the eighth shows the reticle at margin
        // 140.
        for (int i = 0; i < 7; i++)
            turnHead(0);
        assertEquals(View.INVISIBLE, reticle.getVisibility());
        turnHead(0);
        assertEquals(View.VISIBLE, reticle.getVisibility());
        assertEquals(160 - 20, reticleX());

        // A 0.05 rad turn moves the margin 42 px from 140, to the right for a positive turn and to
        // the left for a negative one.
        turnHead(0.05);
        assertEquals(140 + 42, reticleX());
        turnHead(-0.05);
        assertEquals(140 - 42, reticleX());
        // a jump of more than 100 px is taken as a bad reading: the reticle stays, the baseline is taken again
        turnHead(0.3);
        assertEquals(140 - 42, reticleX());
    }

    @Test
    public void aTapSendsThePointerToThePhone() {
        takeBaseline();
        turnHead(0.05);
        // A stroke with zero distance over 50 ms counts as a tap and starts tapPlayer.
        stroke(0, 50);
        assertEquals(ShadowMediaPlayer.State.STARTED, sound("tapPlayer"));

        // The packet reaches the phone after the stroke returns, so the test polls for it.
        host.await(() -> phone.lastReceived(WidgetPacket.ACTION_TAP) != null);
        WidgetPacket tap = phone.lastReceived(WidgetPacket.ACTION_TAP);
        assertEquals(1, tap.index);
        // The sent x is the reticle margin after the 0.05 turn, 182, plus 20; index 1 is the card
        // the menu was opened from.
        assertEquals(182 + 20, tap.items.get(WidgetPacket.EXTRA_X));
        assertEquals(235, tap.items.get(WidgetPacket.EXTRA_Y));
    }

    @Test
    public void aFastFlingSendsASwipeAndASlowOneNothing() {
        takeBaseline();
        // 60 px in 200 ms is 300 px/s, too slow for a swipe: no service starts and swipePlayer
        // does not play.
        stroke(60, 200);
        assertNull(shadowOf(host.app).peekNextStartedService());
        assertTrue(sound("swipePlayer") != ShadowMediaPlayer.State.STARTED);

        // 200 px in 40 ms is 5000 px/s, fast enough to play swipePlayer and send a swipe.
        stroke(200, 40);
        assertEquals(ShadowMediaPlayer.State.STARTED, sound("swipePlayer"));
        host.await(() -> phone.lastReceived(WidgetPacket.ACTION_SWIPE) != null);
        WidgetPacket swipe = phone.lastReceived(WidgetPacket.ACTION_SWIPE);
        assertEquals(1, swipe.index);
        assertTrue("x is the negated velocity: " + swipe.items, (Integer) swipe.items.get(WidgetPacket.EXTRA_X) < -800);
    }

    @Test
    public void closingTheScreenReleasesItsSounds() {
        // Destroying the activity takes both players to the END state, the state a MediaPlayer
        // reaches after release.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, sound("tapPlayer"));
        assertEquals(ShadowMediaPlayer.State.END, sound("swipePlayer"));
    }
}
