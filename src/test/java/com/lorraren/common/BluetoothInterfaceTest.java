/*
 * Checks, under Robolectric's Bluetooth shadows, that the Bluetooth transport takes an incoming
 * link and carries packets both ways, and that a connect fails cleanly to an error state when no
 * socket can be made. The first test calls listen(), takes the server socket of one accept thread,
 * makes a shadow device connect to it, then feeds a packed packet into the socket's input and
 * reads the transport's own write back from the socket's output. The second test swaps in a device
 * shadow whose socket creation throws. Both tests wait through RecordingClient.await, which runs
 * the main looper so the transport's messages reach the client.
 */
package com.lorraren.common;

import static com.lorraren.common.RecordingClient.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.UUID;

import name.raltelio.common.WidgetPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

@RunWith(RobolectricTestRunner.class)
public class BluetoothInterfaceTest {

    @Test
    public void listenTakesAnIncomingLinkAndPacketsFlowBothWays() throws Exception {
        RecordingClient client = new RecordingClient();
        BluetoothInterface iface = new BluetoothInterface(RuntimeEnvironment.getApplication(), client);
        iface.listen();
        // listen() starts two accept threads; the test treats the one at index 1 as the insecure
        // one and connects a device to its socket.
        assertEquals(2, iface.mAcceptThreads.size());
        ShadowBluetoothServerSocket insecure = Shadow.extract((BluetoothServerSocket) iface.mAcceptThreads.get(1).mmSocket);

        BluetoothSocket incoming = insecure.deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"));
        await(() -> client.states.contains(NetworkInterface.STATE_CONNECTED));
        // Once a link is accepted, the list of accept threads is left empty.
        assertTrue(iface.mAcceptThreads.isEmpty());
        // The first state reported is LISTEN, so listen() announced itself before the link came
        // in.
        assertEquals(NetworkInterface.STATE_LISTEN, (int) client.states.get(0));

        ShadowBluetoothSocket remote = Shadow.extract(incoming);
        WidgetPacket count = new WidgetPacket(WidgetPacket.ACTION_COUNT);
        count.index = 4;
        // The feeder carries bytes into what the transport reads, and the sink below gives back
        // what the transport wrote.
        OutputStream toDevice = remote.getInputStreamFeeder();
        toDevice.write(count.packageUp());
        toDevice.flush();
        await(() -> client.packets.size() == 1);
        assertEquals(4, client.packets.get(0).index);

        iface.write(new WidgetPacket(WidgetPacket.ACTION_DISCONNECT).packageUp());
        // Reading the bytes with ObjectInputStream shows that write() sends packageUp()'s
        // serialized packet unchanged.
        WidgetPacket fromDevice = (WidgetPacket) new ObjectInputStream(remote.getOutputStreamSink()).readObject();
        assertEquals(WidgetPacket.ACTION_DISCONNECT, fromDevice.action);
        iface.stop();
    }

    /** A remote device whose socket can't be made. */
    @Implements(BluetoothDevice.class)
    public static class ShadowSocketlessDevice extends ShadowBluetoothDevice {
        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Throwing here makes connect() fail before any socket exists.
            throw new IOException("no socket");
        }
    }

    @Test
    @Config(shadows = ShadowSocketlessDevice.class)
    public void aSocketThatCannotBeMadeFailsTheConnect() throws Exception {
        RecordingClient client = new RecordingClient();
        BluetoothInterface iface = new BluetoothInterface(RuntimeEnvironment.getApplication(), client);
        iface.connect(new BluetoothInterface.RemoteBluetoothDevice(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66")));
        await(() -> client.states.contains(NetworkInterface.STATE_ERROR));
        assertTrue(client.toasts.contains("Unable to connect to device"));
    }
}
