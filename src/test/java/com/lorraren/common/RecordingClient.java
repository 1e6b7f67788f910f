/*
 * Serves the transport tests as their caller. Each state change, toast text and packet that
 * reaches handleMessage is kept in a list, in arrival order. Transports post their messages to
 * this handler, and those messages are only handled when the main looper runs. For that reason the
 * tests check the lists through await, which idles the looper and polls a condition.
 */
package com.lorraren.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import name.raltelio.common.WidgetPacket;

/** A transport's caller: it keeps the states, toasts and packets that reach it. */
class RecordingClient extends NetworkInterface.NetworkClient {
    /**
     * Copy-on-write lists let a condition iterate over them with contains() while an add is under
     * way, without a ConcurrentModificationException.
     */
    final List<Integer> states = new CopyOnWriteArrayList<>();
    final List<String> toasts = new CopyOnWriteArrayList<>();
    final List<WidgetPacket> packets = new CopyOnWriteArrayList<>();

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other what are dropped.
        switch (msg.what) {
            case NetworkInterface.MESSAGE_STATE_CHANGE:
                states.add(msg.arg1);
                break;
            case NetworkInterface.MESSAGE_TOAST:
                toasts.add(msg.getData().getString(NetworkInterface.TOAST));
                break;
            case NetworkInterface.MESSAGE_READ:
                receivePacket((WidgetPacket) msg.obj);
                break;
        }
    }

    /** This caller only listens. */
    @Override
    public boolean sendPacket(WidgetPacket packet) {
        // Returns false for every packet, so this client never sends through the transport itself.
        return false;
    }

    @Override
    public void receivePacket(WidgetPacket packet) {
        packets.add(packet);
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is measured in wall-clock time, not in the looper's clock.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the looper runs the queued messages, and that is how handleMessage gets to
            // fill the lists.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // The deadline is checked only after the condition, so the round that ends last still
            // counts when it succeeds.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The sleep gives the transport's own threads time to read and post between rounds.
            Thread.sleep(20);
        }
    }
}
