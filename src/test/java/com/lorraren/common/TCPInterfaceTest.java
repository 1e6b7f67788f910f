/*
 * Tests the TCP transport over the loopback address. One TCPInterface listens and another dials
 * it, and each reports to its own RecordingClient. connect() is the shared setup: it returns only
 * after both clients have seen STATE_CONNECTED, and tearDown stops both transports after every
 * test. The tests send a large update and a tap in both directions, connect with nobody listening
 * and then listen again, and check how a closed peer is reported. They also cover two kinds of bad
 * input: a packet that holds a foreign serializable class, and raw bytes whose serialVersionUID
 * has been altered, written straight to TCPInterface.PORT from a plain Socket.
 */
package com.lorraren.common;

import static com.lorraren.common.RecordingClient.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.nio.ByteBuffer;

import name.raltelio.common.WidgetPacket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TCPInterfaceTest {
    /**
     * The listener and the dialer meet on the loopback address.
     */
    private static final String HERE = "127.0.0.1";

    private final Context context = RuntimeEnvironment.getApplication();
    private final RecordingClient listenerClient = new RecordingClient();
    private final RecordingClient dialerClient = new RecordingClient();
    private final TCPInterface listener = new TCPInterface(context, listenerClient);
    private final TCPInterface dialer = new TCPInterface(context, dialerClient);

    /**
     * Both transports are stopped, even in tests that never listened or connected through one of
     * them.
     */
    @After
    public void tearDown() {
        listener.stop();
        dialer.stop();
    }

    private void connect() throws InterruptedException {
        listener.listen();
        dialer.connect(new TCPInterface.RemoteTCPDevice(HERE));
        await(() -> listenerClient.states.contains(NetworkInterface.STATE_CONNECTED)
                && dialerClient.states.contains(NetworkInterface.STATE_CONNECTED));
    }

    @Test
    public void listenAndConnectCarryPacketsWholeBothWays() throws Exception {
        connect();

        WidgetPacket update = new WidgetPacket(WidgetPacket.ACTION_UPDATE);
        update.index = 2;
        // The 5000 bytes count up modulo 256, so index 300 holds (byte) 300, which is 44; a packet
        // cut short or shifted would fail the array check.
        update.imageByteArray = new byte[5000];
        for (int i = 0; i < update.imageByteArray.length; i++)
            update.imageByteArray[i] = (byte) i;
        dialer.write(update.packageUp());
        await(() -> listenerClient.packets.size() == 1);
        WidgetPacket got = listenerClient.packets.get(0);
        // toString compares the packet's printed fields, and assertArrayEquals compares the image
        // bytes one by one.
        assertEquals(update.toString(), got.toString());
        assertArrayEquals(update.imageByteArray, got.imageByteArray);

        WidgetPacket tap = new WidgetPacket(WidgetPacket.ACTION_TAP);
        tap.items.put(WidgetPacket.EXTRA_X, 12);
        listener.write(tap.packageUp());
        await(() -> dialerClient.packets.size() == 1);
        assertEquals(12, dialerClient.packets.get(0).getExtra(WidgetPacket.EXTRA_X, 0));
    }

    @Test
    public void nobodyListeningFailsTheConnectAlsoAfterStopAndListenBindsAgain() throws Exception {
        listener.listen();
        // Listening and then stopping leaves nobody on the port. The connect() at the end of this
        // test then shows that a second listen() binds again.
        listener.stop();
        dialer.connect(new TCPInterface.RemoteTCPDevice(HERE));
        // The dialer's own getState() is polled here, before its toast is checked.
        await(() -> dialer.getState() == NetworkInterface.STATE_ERROR);
        await(() -> dialerClient.toasts.contains("Unable to connect to device"));

        connect();
    }

    @Test
    public void thePeerClosingIsALostConnection() throws Exception {
        connect();
        dialer.stop();
        byte[] ping = new WidgetPacket(WidgetPacket.ACTION_PING).packageUp();
        // A ping is written on every round, so the listener keeps using the closed link until it
        // reports the loss.
        await(() -> {
            listener.write(ping);
            return listenerClient.toasts.contains("Device connection was lost");
        });
        await(() -> listenerClient.states.contains(NetworkInterface.STATE_ERROR));
        // the side that stopped reports no lost connection
        assertFalse(dialerClient.toasts.contains("Device connection was lost"));
        // The last state the stopping side reported is NONE, not ERROR.
        assertEquals(NetworkInterface.STATE_NONE, (int) dialerClient.states.get(dialerClient.states.size() - 1));
    }

    /** A class that no packet is made of: reading it in would run its code. */
    static class Intruder implements Serializable {
        /**
         * made is volatile because readObject would run on whatever thread reads the stream, while
         * the test thread reads the flag.
         */
        static volatile boolean made = false;

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            made = true;
        }
    }

    @Test
    public void aPacketCarryingAnotherClassIsRefusedBeforeThatClassIsMade() throws Exception {
        connect();
        WidgetPacket packet = new WidgetPacket(WidgetPacket.ACTION_TAP);
        packet.items.put(WidgetPacket.EXTRA_TEXT, new Intruder());
        dialer.write(packet.packageUp());
        await(() -> listenerClient.packets.size() == 1);
        assertFalse(Intruder.made);
        // The refused packet reaches the client as a handshake instead of the tap that was sent.
        assertEquals(WidgetPacket.ACTION_HANDSHAKE, listenerClient.packets.get(0).action);
    }

    @Test
    public void aPacketOfAnotherVersionIsAHandshakeOfVersionsZeroAndUnreadableDataSparesThePacketsAfterIt() throws Exception {
        byte[] packet = new WidgetPacket(WidgetPacket.ACTION_TAP).packageUp();
        // ObjectOutputStream writes a long in big-endian order, so these 8 bytes match the UID as
        // it appears in the class descriptor.
        byte[] uid = ByteBuffer.allocate(8).putLong(WidgetPacket.serialVersionUID).array();
        // Every match of the UID has its last byte raised by one, so the stream names a class
        // version that differs from the one loaded.
        for (int i = 0; i + uid.length <= packet.length; i++)
            if (ByteBuffer.wrap(packet, i, uid.length).equals(ByteBuffer.wrap(uid)))
                packet[i + 7]++;

        // Only the listener runs here; a plain socket plays the peer, so the altered bytes reach
        // the port untouched.
        listener.listen();
        try (Socket peer = new Socket(HERE, TCPInterface.PORT)) {
            PrintStream out = new PrintStream(peer.getOutputStream(), true);
            out.write(packet);
            out.flush();
            await(() -> listenerClient.packets.size() == 1);
            WidgetPacket shake = listenerClient.packets.get(0);
            assertEquals(WidgetPacket.ACTION_HANDSHAKE, shake.action);
            // The version mismatch comes through as a handshake that gives "0.0" for both the
            // local and the remote version.
            assertEquals("0.0", shake.items.get(WidgetPacket.EXTRA_LOCAL));
            assertEquals("0.0", shake.items.get(WidgetPacket.EXTRA_REMOTE));

            // the rest of that packet and some text are thrown away, the packets after them still arrive
            out.print("not a widget packet");
            byte[] tap = new WidgetPacket(WidgetPacket.ACTION_TAP).packageUp();
            // The tap is sent again on each round, because copies that land among the junk can be
            // discarded; the loop ends once any second packet arrives.
            await(() -> {
                out.writeBytes(tap);
                return listenerClient.packets.size() > 1;
            });
        }
        assertEquals(WidgetPacket.ACTION_TAP, listenerClient.packets.get(1).action);
    }
}
