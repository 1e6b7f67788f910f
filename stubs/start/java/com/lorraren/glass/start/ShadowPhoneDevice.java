/*
 * Robolectric shadow of the bonded phone's BluetoothDevice, on the host's side: each socket that
 * the Glass opens to the phone is a new one, as on a device (Robolectric's own shadow hands out one
 * for all), and is handed to the phone stand-in, which serves its other end.
 */
package com.lorraren.glass.start;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowPhoneDevice extends ShadowBluetoothDevice {
    static PhoneStandIn phone;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        // Android returns an unconnected socket that connect() opens; this stub links it to the
        // phone at once.
        phone.accept(socket);
        return socket;
    }
}
