/*
 * Turns Bluetooth link broadcasts into service work. An ACL connect starts GlassWidgetService with
 * the handshake flag. An ACL disconnect posts a BTEvent with connected set to false on the default
 * EventBus, and the service's onEvent answers it by stopping its connection and showing the
 * failure overlay.
 */
package com.lorraren.glass;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.greenrobot.event.EventBus;

public class BluetoothStateReceiver extends BroadcastReceiver {

    private static final String TAG = "BluetoothStateReceiver";
    private static boolean DOLOG = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that carry no device extra are ignored entirely.
        if( intent.hasExtra(BluetoothDevice.EXTRA_DEVICE) ) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String action = intent.getAction();
            if( DOLOG ) Log.d(TAG, "onReceive: " + action + " for " + device);
            if( BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) ) {
                Intent myService = new Intent(context, GlassWidgetService.class);
                // The handshake flag makes a fresh service publish its first card silently instead
                // of revealing a connecting card.
                myService.putExtra("action_handshake", true);
                context.startService(myService);
            } else if( BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) ) {
                EventBus.getDefault().post(new BTEvent(false));
            }
        }
    }

    public static class BTEvent {
        public boolean connected = false;
        public BTEvent(boolean connected) {
            super();
            this.connected = connected;
        }
    }
}
