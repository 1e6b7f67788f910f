/*
 * Holds the transport-independent part of a point-to-point link: a state machine from STATE_NONE
 * through STATE_LISTEN and STATE_CONNECTING to STATE_CONNECTED, or STATE_ERROR, plus the threads
 * serving each phase. Subclasses open the sockets and call listen(), connect() and connected(),
 * which cancel the previous phase's threads under the object lock before setState() posts the
 * change to the NetworkClient handler. Once connected, a ReadThread turns incoming bytes into
 * WidgetPacket objects through a class-filtered ObjectInputStream and posts them as MESSAGE_READ,
 * while a WriteThread drains a queue that write() fills. Failures surface as a toast message
 * followed by STATE_ERROR.
 */
package com.lorraren.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.InputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

import name.raltelio.common.WidgetPacket;

public abstract class NetworkInterface {
    private static String TAG = NetworkInterface.class.getSimpleName();

    protected static final boolean DOLOG = false;

    /** The classes that a WidgetPacket and the values in its items are made of, arrays included. */
    private static final Pattern PACKET_CLASSES = Pattern.compile("\\[*L?(name\\.raltelio\\.common\\.WidgetPacket"
            + "|java\\.lang\\.(String|Number|Boolean|Byte|Character|Short|Integer|Long|Float|Double)"
            + "|java\\.util\\.(HashMap|LinkedHashMap|ArrayList));?|\\[+[BCDFIJSZ]");

    // State variables
    public static final int STATE_ERROR = -1;
    /**
     * The numeric order matters: stop() tests mState > STATE_NONE, so STATE_ERROR counts as
     * inactive.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /**
     * Message.what codes sent to the client: MESSAGE_STATE_CHANGE carries the new state in arg1
     * and this interface in obj, MESSAGE_READ a WidgetPacket in obj, and MESSAGE_WRITE the byte
     * count in arg2.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_ADDR = 4;
    public static final int MESSAGE_TOAST = 5;

    /**
     * Bundle keys for message data; TOAST holds the text of a MESSAGE_TOAST.
     */
    public static  String DEVICE_ADDR = "device_address";
    public static  String TOAST = "toast";

    protected final NetworkClient mClient;

    protected List<NetworkThread> mAcceptThreads = new ArrayList<>();
    protected NetworkThread mConnectThread;
    protected ReadThread mReadThread;
    protected WriteThread mWriteThread;
    /**
     * Empty until a subclass records the peer address.
     */
    public String remoteAddr ="";

    protected int mState;

    /**
     * Starts in STATE_NONE without going through setState(), so no state message is posted for it.
     */
    public NetworkInterface(Context context, NetworkClient handler) {
        mState = STATE_NONE;
        mClient = handler;
    }

    /**
     * Returns the constant's name for logging, or an empty string for any other value.
     */
    public static String describeState(int state) {
        String s = "";

        switch (state) {
            case STATE_ERROR:
                s = "STATE_ERROR";
                break;
            case STATE_NONE:
                s = "STATE_NONE";
                break;
            case STATE_LISTEN:
                s = "STATE_LISTEN";
                break;
            case STATE_CONNECTING:
                s = "STATE_CONNECTING";
                break;
            case STATE_CONNECTED:
                s = "STATE_CONNECTED";
                break;
        }
        return s;
    }

    protected synchronized void setState(int state) {
        // Repeated states are dropped, so the client sees only real transitions; a second
        // connectionFailed() while in STATE_ERROR posts its toast but no state message.
        if (mState != state) {
            mState = state;

            // Give the new state to the Handler so the UI Activity can update
            Message msg = mClient.obtainMessage(MESSAGE_STATE_CHANGE, state, -1);
            msg.obj = this;
            mClient.sendMessage(msg);
        }
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Accept threads are left in place, so a subclass can add them only when the list is empty.
     */
    public synchronized void listen() {

        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mReadThread != null) {
            mReadThread.cancel();
            mReadThread = null;
        }
        if (mWriteThread != null) {
            mWriteThread.cancel();
            mWriteThread = null;
        }

        setState(STATE_LISTEN);
    }

    public synchronized void connect(RemoteDevice device) {
        // An earlier attempt is cancelled only in STATE_CONNECTING; unlike stopThreads(), accept
        // threads keep running here, so an incoming connection can still win.
        if (mState == STATE_CONNECTING) {
            if (mConnectThread != null) {
                mConnectThread.cancel();
                mConnectThread = null;
            }
        }
        if (mReadThread != null) {
            mReadThread.cancel();
            mReadThread = null;
        }
        if (mWriteThread != null) {
            mWriteThread.cancel();
            mWriteThread = null;
        }
        setState(STATE_CONNECTING);
    }

    protected synchronized void connected(Closeable socket, RemoteDevice device) {
        // Stops the connect thread too, so a subclass arriving here from its own ConnectThread
        // must clear mConnectThread first to keep its socket open.
        stopThreads();

        setState(STATE_CONNECTED);
    }

    private synchronized void stopThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mReadThread != null) {
            mReadThread.cancel();
            mReadThread = null;
        }
        if (mWriteThread != null) {
            mWriteThread.cancel();
            mWriteThread = null;
        }
        // Cancels and removes from the front until empty, leaving the list ready for the next
        // listen().
        while (!mAcceptThreads.isEmpty()) {
            mAcceptThreads.get(0).cancel();
            mAcceptThreads.remove(0);
        }
    }

    public synchronized void stop() {
        stopThreads();
        // Moves to STATE_NONE only from an active state; a stop after a failure keeps STATE_ERROR,
        // and a stop in STATE_NONE posts nothing.
        if (mState > STATE_NONE)
            setState(STATE_NONE);
    }

    public void write(byte[] out) {
        WriteThread w;
        // The state check and the read of mWriteThread share the lock; outside STATE_CONNECTED the
        // data is dropped, and the enqueue itself needs no lock because the queue is concurrent.
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            w = mWriteThread;
        }
        w.write(out);
    }

    /**
     * Called from worker threads; only the setState() step takes the interface lock.
     */
    protected void connectionFailed() {
        Message msg = mClient.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(TOAST, "Unable to connect to device");
        msg.setData(bundle);
        mClient.sendMessage(msg);

        setState(STATE_ERROR);
    }

    protected void connectionLost() {
        Message msg = mClient.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(TOAST, "Device connection was lost");
        msg.setData(bundle);
        mClient.sendMessage(msg);

        setState(STATE_ERROR);
    }

    /**
     * cancel() sets the interrupt flag, which the worker loops test and which ends a pending
     * Thread.sleep(), then closes the socket under the interface lock to unblock a pending
     * accept(), connect() or stream call; a null mmSocket makes close() throw, which is only
     * logged.
     */
    protected class NetworkThread extends Thread {
        public Closeable mmSocket = null;

        public void cancel() {
            this.interrupt();
            try {
                synchronized (NetworkInterface.this) {
                    mmSocket.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "close() of socket failed", e);
            }
        }
    }

    /**
     * Polls available() instead of blocking on the stream, so an interrupt is seen between polls.
     */
    protected class ReadThread extends NetworkThread {
        private InputStream mmInStream;
        protected volatile boolean running = false;

        public ReadThread(InputStream inStream) {
            Log.d(TAG, "ReadThread constructor");
            mmInStream = inStream;
        }

        /**
         * Each call wraps the stream in a fresh ObjectInputStream, which reads a stream header
         * first, so every packet must arrive with its own header; a class outside PACKET_CLASSES
         * yields a handshake packet with both versions "0.0", and any other failure propagates to
         * run().
         */
        public boolean read(InputStream inStream) throws Exception {
            int nBytes = inStream.available();
            Log.v(TAG, "read " + nBytes + " bytes");
            ObjectInput oi = new ObjectInputStream(inStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // any other class is refused before it is made, as an incompatible packet
                    if (!PACKET_CLASSES.matcher(desc.getName()).matches())
                        throw new InvalidClassException(desc.getName(), "not a WidgetPacket class");
                    return super.resolveClass(desc);
                }
            };
            WidgetPacket packet = null;
            try {
                packet = (WidgetPacket) oi.readObject();
            } catch (InvalidClassException e) {
                // remote side uses an incompatible WidgetPacket version, or sends another class
                packet = new WidgetPacket();
                packet.action = "action_handshake";
                packet.items.put("extra_local", "0.0");
                packet.items.put("extra_remote", "0.0");
            }

            // Posted to the handler, so the packet is handled on the handler's thread, not this
            // one.
            Message msg = mClient.obtainMessage(MESSAGE_READ, packet);
            mClient.sendMessage(msg);

            return true;
        }

        public void run() {
            Log.d(TAG, "BEGIN ReadThread");
            running = true;

            while (!this.interrupted()) {
                try {
                    int sleepTime = 50;
                    int nBytes = mmInStream.available();
                    if (nBytes > 0) {
                        // Exactly one pending byte is dropped unparsed; with two or more, read()
                        // parses one whole packet, blocking for any of its bytes not yet arrived.
                        if (nBytes == 1)
                            mmInStream.skip(nBytes);
                        else {
                            try {
                                read(mmInStream);
                            } catch (StreamCorruptedException e) {
                                // unrecognized data in stream, throw it away
                                mmInStream.skip(mmInStream.available());
                            }
                            // After a packet the loop polls again at once, in case more are
                            // waiting.
                            sleepTime = 0;
                        }

                    }
                    Thread.sleep(sleepTime);
                } catch (Exception e) {
                    // After cancel() the sleep throws InterruptedException or the closed socket
                    // throws IOException, but running is already false, so only an unrequested
                    // failure reports connectionLost().
                    if (!(e instanceof InterruptedException))
                        Log.i(TAG, "Exception during read/write", e);
                    if (running)
                        connectionLost();
                    break;
                }
            }
            running = false;
        }

        @Override
        public void cancel() {
            // A cancelled thread ends without reporting a lost connection.
            running = false;
            super.cancel();
        }
    }

    /**
     * Sends queued buffers one at a time, in the order write() added them.
     */
    protected class WriteThread extends NetworkThread {
        private OutputStream mmOutStream;
        protected volatile boolean running = false;

        protected Queue<byte[]> writeQueue = new ConcurrentLinkedQueue<>();
        
        public WriteThread(OutputStream outStream) {
            Log.d(TAG, "WriteThread constructor");
            mmOutStream = outStream;
        }

        public void write(byte[] buffer) {
            writeQueue.add(buffer);	
        }

        public void run() {
            Log.d(TAG, "BEGIN WriteThread");
            running = true;
            while (!this.interrupted()) {
                try {              	
                    int sleepTime = 50;
                    if (!writeQueue.isEmpty()) {
                        // Peeked before the write and removed after it, so a buffer whose write
                        // throws stays at the head of the queue.
                        byte[] buffer = writeQueue.peek();
                        mmOutStream.write(buffer);
                        writeQueue.remove();

                        // arg2 carries the byte count; obj is null, so the client gets the size
                        // but not the data.
                        mClient.obtainMessage(MESSAGE_WRITE, -1, buffer.length, null).sendToTarget();
                        // pause longer after a large write
                        if (buffer.length > 1024){
                              // A 2000-byte buffer waits 500 ms before the next one, a 100-byte
                              // buffer none, and an empty queue polls every 50 ms.
                              sleepTime = 500;
                        } else {
                            sleepTime = 0;
                        }
                    }
                    Thread.sleep(sleepTime);
                } catch (Exception e) {
                    if (!(e instanceof InterruptedException))
                        Log.i(TAG, "Exception during read/write", e);
                    if (running)
                        connectionLost();
                    break;
                }
            }
            running = false;
        }

        @Override
        public void cancel() {
            // Packets already queued, such as a last action_disconnect, go out before the socket
            // closes (for a second at most), and the cancelled thread ends without reporting a
            // lost connection.
            try {
                // 20 polls of 50 ms give the one-second limit, and isAlive() ends the wait when
                // the thread has already stopped; stopThreads() calls this while holding the
                // interface lock, so other synchronized calls wait meanwhile.
                for (int i = 0; i < 20 && !writeQueue.isEmpty() && isAlive(); i++)
                    Thread.sleep(50);
            } catch (InterruptedException e) {
                // close now
            }
            running = false;
            super.cancel();
        }
    }

    /**
     * Identifies a peer by an address string; each transport wraps its own platform device type.
     */
    public static abstract class RemoteDevice {
        public abstract String getAddress();
    }

    /**
     * As an Android Handler, the client processes every message posted here on its Looper's
     * thread.
     */
    public static abstract class NetworkClient extends Handler {
        public abstract boolean sendPacket(WidgetPacket packet);
        public abstract void receivePacket(WidgetPacket packet);
    }
}
