/*
 * Stand-in for the phone app, the other end of the Glass's Bluetooth link, which is another program
 * and can't be had here. It speaks the link as NetworkInterface does (one WidgetPacket.packageUp()
 * per packet one way, one ObjectInputStream per packet the other) and does the phone's work from
 * what it receives: it answers the handshake, tells the count of its widgets and sends each one's
 * loading packet and image, draws a widget again on a tap or swipe, and ends its side on
 * action_disconnect.
 */
package com.lorraren.glass.start;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import name.raltelio.common.WidgetPacket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

public class PhoneStandIn {
    public static final String ADDRESS = "00:11:22:33:44:55";
    /** A handshake is answered only when none went out in the last 10 s, as the Glass does. */
    private static final long HANDSHAKE_QUIET = 10000;
    private static final int[] COLORS = {0xFF1565C0, 0xFF2E7D32, 0xFF6A1B9A, 0xFFC62828};

    public final String version;
    public final String minGlassVersion;
    public final int widgetCount;
    /** Every packet that the Glass sent, in order. */
    public final List<WidgetPacket> received = new CopyOnWriteArrayList<>();
    /** Links that the Glass opened. */
    public volatile int links = 0;
    /** While set, the Glass's connects fail, as with a phone out of reach. */
    public volatile boolean outOfReach = false;
    /** While set, update requests go unanswered, as from a phone too busy to draw. */
    public volatile boolean busy = false;

    private final String[] lastInput;
    private long lastHandshake = 0;
    private volatile Link link;

    public PhoneStandIn(String version, String minGlassVersion, int widgetCount) {
        this.version = version;
        this.minGlassVersion = minGlassVersion;
        this.widgetCount = widgetCount;
        lastInput = new String[widgetCount];
    }

    /** Bonds this phone to the Glass's Bluetooth adapter, which is turned on. */
    public BluetoothDevice bond() {
        ShadowPhoneDevice.phone = this;
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /** Takes the phone's end of a socket that the Glass opens, and serves it on a thread. */
    public synchronized void accept(BluetoothSocket socket) throws IOException {
        if (outOfReach) {
            socket.close();
            return;
        }
        ShadowBluetoothSocket end = Shadow.extract(socket);
        hangUp();
        links++;
        link = new Link(end.getOutputStreamSink(), end.getInputStreamFeeder());
        link.start();
    }

    /** Ends the phone's side of the link. */
    public synchronized void hangUp() {
        if (link != null)
            link.close();
        link = null;
    }

    /** Sends a packet to the Glass. */
    public void send(WidgetPacket packet) throws IOException {
        link.send(packet);
    }

    public WidgetPacket lastReceived(String action) {
        for (int i = received.size() - 1; i >= 0; i--)
            if (received.get(i).action.equals(action))
                return received.get(i);
        return null;
    }

    private void answer(Link from, WidgetPacket packet) throws IOException {
        switch (packet.action) {
            case WidgetPacket.ACTION_HANDSHAKE:
                if (System.currentTimeMillis() - lastHandshake > HANDSHAKE_QUIET) {
                    WidgetPacket shake = new WidgetPacket(WidgetPacket.ACTION_HANDSHAKE);
                    shake.items.put(WidgetPacket.EXTRA_LOCAL, version);
                    shake.items.put(WidgetPacket.EXTRA_REMOTE, minGlassVersion);
                    from.send(shake);
                    lastHandshake = System.currentTimeMillis();
                }
                break;
            case WidgetPacket.ACTION_UPDATE:
                if (busy)
                    break;
                WidgetPacket count = new WidgetPacket(WidgetPacket.ACTION_COUNT);
                count.index = widgetCount;
                from.send(count);
                for (int i = 0; i < widgetCount; i++) {
                    WidgetPacket loading = new WidgetPacket(WidgetPacket.ACTION_LOADING);
                    loading.index = i;
                    loading.message = name(i);
                    from.send(loading);
                    from.send(image(i));
                }
                break;
            case WidgetPacket.ACTION_TAP:
            case WidgetPacket.ACTION_SWIPE:
                if (packet.index >= 0 && packet.index < widgetCount) {
                    lastInput[packet.index] = packet.action.substring("action_".length()) + " "
                            + packet.items.get(WidgetPacket.EXTRA_X) + "," + packet.items.get(WidgetPacket.EXTRA_Y);
                    from.send(image(packet.index));
                }
                break;
            case WidgetPacket.ACTION_DISCONNECT:
                from.close();
                break;
        }
    }

    private static String name(int index) {
        return "Widget " + (index + 1);
    }

    /** The widget drawn as a PNG: its name, the time and the last tap or swipe it got. */
    private WidgetPacket image(int index) {
        Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(COLORS[index % COLORS.length]);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(56);
        canvas.drawText(name(index), 40, 110, paint);
        paint.setTextSize(36);
        canvas.drawText(new SimpleDateFormat("HH:mm:ss").format(new Date()), 40, 190, paint);
        if (lastInput[index] != null)
            canvas.drawText(lastInput[index], 40, 260, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        WidgetPacket update = new WidgetPacket(WidgetPacket.ACTION_UPDATE);
        update.index = index;
        update.imageByteArray = png.toByteArray();
        return update;
    }

    private class Link extends Thread {
        private final InputStream in;
        private final OutputStream out;

        Link(InputStream in, OutputStream out) {
            super("PhoneStandIn");
            this.in = in;
            this.out = out;
        }

        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    WidgetPacket packet = (WidgetPacket) new ObjectInputStream(in).readObject();
                    received.add(packet);
                    try {
                        answer(this, packet);
                    } catch (IOException e) {
                        // the Glass no longer reads; what it sent before is still read
                    }
                }
            } catch (Exception e) {
                // the link is closed
            }
        }

        void send(WidgetPacket packet) throws IOException {
            synchronized (out) {
                out.write(packet.packageUp());
                out.flush();
            }
        }

        void close() {
            interrupt();
            try {
                in.close();
                out.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
