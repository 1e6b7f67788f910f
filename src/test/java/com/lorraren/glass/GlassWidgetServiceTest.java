package com.lorraren.glass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.glass.timeline.LiveCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GlassWidgetServiceTest {

    @Test
    public void bluetoothOffPutsCardZeroUp() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ServiceController<GlassWidgetService> service = Robolectric.buildService(GlassWidgetService.class,
                new Intent("com.google.android.glass.action.VOICE_TRIGGER")).create().startCommand(0, 1);

        SparseArray<LiveCard> cards = ReflectionHelpers.getField(service.get(), "liveCards");
        LiveCard card = cards.get(0);
        assertTrue(card.isPublished());
        View view = card.getViews().apply(context, new FrameLayout(context));
        assertEquals("Bluetooth is off", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("Tap to turn on Bluetooth", ((TextView) view.findViewById(R.id.message)).getText().toString());
    }
}
