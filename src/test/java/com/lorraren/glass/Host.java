package com.lorraren.glass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.util.SparseArray;

import com.google.android.glass.timeline.LiveCard;
import com.lorraren.glass.start.GlassStart;
import com.lorraren.glass.start.PhoneStandIn;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import name.raltelio.common.WidgetPacket;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part in the tests, as Android does it on Glass: the service started and stopped as
 * the app asks, and the main looper run. As a rule, it stops the service and the phone after each
 * test.
 */
class Host extends ExternalResource {
    final Application app = RuntimeEnvironment.getApplication();
    final PhoneStandIn phone;
    ServiceController<GlassWidgetService> service;
    /**
     * The start id goes up by one with each start, so each start the service gets has its own id.
     */
    private int startId = 0;

    Host(PhoneStandIn phone) {
        this.phone = phone;
        // These statics outlive a test, so each Host resets them before its service starts.
        GlassWidgetService.connected = false;
        GlassWidgetService.imageShown = false;
        MenuActivity.widgetCount = 0;
    }

    /** Starts the service as Glass's voice trigger does. */
    GlassWidgetService start() {
        // This is the action Glass's voice trigger sends, so the service takes the voice-start
        // path.
        app.startService(new Intent("com.google.android.glass.action.VOICE_TRIGGER").setClass(app, GlassWidgetService.class));
        deliver();
        return service.get();
    }

    /** Starts the service, until each of the phone's widgets shows on an image card. */
    GlassWidgetService startShowingWidgets() {
        GlassWidgetService started = start();
        awaitWidgets();
        return started;
    }

    void awaitWidgets() {
        // The last card showing an image means every widget's image has been drawn.
        await(() -> GlassWidgetService.imageShown && cards().size() == phone.widgetCount
                && shows(phone.widgetCount - 1).startsWith("image"));
    }

    /** Taps the card: its action opens the menu. */
    MenuActivity openMenu(int index) throws PendingIntent.CanceledException {
        cards().get(index).getAction().send();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is built from the intent the card's action started, so it gets the extras the
        // card set.
        return Robolectric.buildActivity(MenuActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Glass's head tracker and sound, as the device has them. */
    void giveSensorAndSound() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        // Every sound source reports a duration of 60 and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60, 0));
    }

    /** Hands the service starts and stops that the app asked for on to the service. */
    void deliver() {
        Intent intent;
        // Starts are handed on in the order asked. Only the first one creates the service.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null)
                service = Robolectric.buildService(GlassWidgetService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // A stop request is checked after the starts, and one request destroys the service.
        if (service != null && shadowOf(app).getNextStoppedService() != null)
            stop();
    }

    void stop() {
        service.destroy();
        service = null;
    }

    @Override
    protected void after() {
        if (service != null)
            stop();
        // The phone is hung up even when no service was left running.
        phone.hangUp();
    }

    /** How many packets of the action the phone got. */
    int received(String action) {
        int count = 0;
        for (WidgetPacket packet : phone.received)
            if (packet.action.equals(action))
                count++;
        return count;
    }

    SparseArray<LiveCard> cards() {
        // liveCards is read by reflection. The keys are the card indexes.
        return ReflectionHelpers.getField(service.get(), "liveCards");
    }

    String shows(int index) {
        return GlassStart.describe(GlassStart.render(cards().get(index)));
    }

    void await(BooleanSupplier condition) {
        // Duration.ZERO runs only what is already due, so the looper's clock stays put.
        await(Duration.ZERO, condition);
    }

    /** Runs the main looper, moving its clock on by step each round, until the condition holds. */
    void await(Duration step, BooleanSupplier condition) {
        // This limit is on the wall clock: 20 s, whatever step the looper's clock takes.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            // deliver() runs every round, so starts and stops asked for during the round apply
            // before the check.
            deliver();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
