/*
 * Carries the shared connection state machine of NetworkInterface over Bluetooth RFCOMM sockets.
 * listen() starts one secure and one insecure AcceptThread, each opening a server socket under its
 * own service record and blocking in accept(), while connect() builds a ConnectThread that opens
 * an outgoing secure socket. Whichever side gets a socket first calls connected(), which stops the
 * other threads through the base class and then wraps the socket's streams in a ReadThread and a
 * WriteThread. Socket setup failures reach the NetworkClient handler as a toast message, and a
 * failed outgoing connect also moves the state to STATE_ERROR.
 */
package com.lorraren.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.util.UUID;

public class BluetoothInterface extends NetworkInterface {
    /**
     * Service record UUIDs; a client reaches a server only with the same UUID as its record, so
     * each pair must match on both devices.
     */
    private static final UUID MY_UUID_SECURE = UUID.fromString("59cf755a-ef6b-4e17-82af-9cff4b25a3b5");
    private static final UUID MY_UUID_INSECURE = UUID.fromString("22226afe-d45a-4e79-b766-4f02403177e6");
    private static final String NAME_SECURE = "BluetoothInterfaceSecure";
    private static final String NAME_INSECURE = "BluetoothInterfaceInsecure";
    public static final int REQUEST_ENABLE_BT = 1;

    private final BluetoothAdapter mAdapter;
    /**
     * Static but set in every constructor from the runtime class's simple name, so the last
     * instance built decides it for all.
     */
    static String TAG;

    public BluetoothInterface(Context context, NetworkClient handler) {
        super(context, handler);
        TAG = this.getClass().getSimpleName();
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * super.listen() cancels any connect, read and write threads and moves to STATE_LISTEN; accept
     * threads are added only when the list is empty, so a second call while listening opens no
     * duplicate server sockets.
     */
    public synchronized void listen() {
        super.listen();
        if (mAcceptThreads.isEmpty()) {
            mAcceptThreads.add(new AcceptThread(true));
            mAcceptThreads.add(new AcceptThread(false));
        }
    }

    @Override
    public synchronized void connect(RemoteDevice device) {
        super.connect(device);
        // Only the secure socket type is requested here; a null socket means creation failed,
        // which is reported at once instead of starting the thread.
        mConnectThread = new ConnectThread((RemoteBluetoothDevice)device, true);
        if (mConnectThread.mmSocket != null)
            mConnectThread.start();
        else
            connectionFailed();
    }

    @Override
    protected synchronized void connected(Closeable socket, RemoteDevice device) {
        // The base call cancels the connect, read, write and all accept threads and sets
        // STATE_CONNECTED, all under the interface lock this method holds.
        super.connected(socket, device);

        try {
            mReadThread = new ReadThread((BluetoothSocket)socket);
            mWriteThread = new WriteThread((BluetoothSocket)socket);
        } catch (IOException e) {
            Log.e(TAG, "Unable to create ConnectedThread", e);
            return;
        }

        // Reading and writing run on separate threads over one socket, each keeping it as mmSocket
        // so that cancelling either closes it.
        mReadThread.start();
        mWriteThread.start();
    }

    /**
     * Keeps the BluetoothSocket itself in mmSocket so cancel() closes the whole socket, not just
     * the output stream.
     */
    class WriteThread extends NetworkInterface.WriteThread {
        public WriteThread(BluetoothSocket socket) throws  IOException {
            super(socket.getOutputStream());
            mmSocket = socket;
        }
    }

    class ReadThread extends NetworkInterface.ReadThread {
        public ReadThread(BluetoothSocket socket) throws  IOException {
            super(socket.getInputStream());
            mmSocket = socket;
        }
    }

    /**
     * Creates the outgoing socket in the constructor so connect() sees a creation failure before
     * start(), and runs the blocking connect() on its own thread.
     */
    private class ConnectThread extends NetworkThread {
        private final RemoteBluetoothDevice mmDevice;
        private String mmSocketType;

        public ConnectThread(RemoteBluetoothDevice device, boolean secure) {
            mmDevice = device;
            // Set before the socket exists, so remoteAddr names the target even when the attempt
            // fails.
            BluetoothInterface.this.remoteAddr = device.getAddress();
            BluetoothSocket tmp = null;
            mmSocketType = secure ? "Secure" : "Insecure";

            try {
                if (secure) {
                    tmp = mmDevice.mDevice.createRfcommSocketToServiceRecord(
                            MY_UUID_SECURE);
                } else {
                    tmp = mmDevice.mDevice.createInsecureRfcommSocketToServiceRecord(
                            MY_UUID_INSECURE);
                }
            } catch (IOException ioe) {
                Log.e(TAG, "Socket Type: " + mmSocketType + " create() failed", ioe);
            }
            mmSocket = tmp;
        }

        public void run() {
            Log.i(TAG, "BEGIN mConnectThread SocketType:" + mmSocketType);
            setName(TAG + "ConnectThread" + mmSocketType);

            try {
                // Discovery slows an RFCOMM connect, so it is cancelled first; a SecurityException
                // from a missing permission is ignored and the attempt goes ahead.
                mAdapter.cancelDiscovery();
            } catch (SecurityException se) {
            }

            try {
                ((BluetoothSocket)mmSocket).connect();
            } catch (IOException connectException) {
                try {
                    mmSocket.close();
                } catch (IOException e2) {
                    Log.e(TAG, "unable to close() " + mmSocketType +
                            " socket during connection failure", e2);
                }
                // interrupted() is the static Thread.interrupted(), testing and clearing this
                // thread's flag; cancel() interrupts before closing the socket, so a cancelled
                // attempt ends without a toast or STATE_ERROR.
                if (!this.interrupted())
                    connectionFailed();
                return;
            }

            // Cleared under the interface lock so stopThreads() in connected() does not cancel
            // this thread and close its socket, which is now the live connection.
            synchronized (BluetoothInterface.this) {
                mConnectThread = null;
            }

            connected(mmSocket, mmDevice);
        }
    }

    /**
     * Opens a listening server socket and starts itself in the constructor; if listening failed,
     * mmSocket is null and run() returns at once through the exception from accept().
     */
    private class AcceptThread extends NetworkThread {
        private String mmSocketType;

        public AcceptThread(boolean secure) {
            BluetoothServerSocket tmp = null;
            mmSocketType = secure ? "Secure":"Insecure";

            try {
                if (secure) {
                    tmp = mAdapter.listenUsingRfcommWithServiceRecord(NAME_SECURE,
                            MY_UUID_SECURE);
                } else {
                    tmp = mAdapter.listenUsingInsecureRfcommWithServiceRecord(
                            NAME_INSECURE, MY_UUID_INSECURE);
                }
            } catch (IOException e) {
                Log.e(TAG, "Socket Type: " + mmSocketType + " listen() failed", e);
                Message msg = mClient.obtainMessage(MESSAGE_TOAST);
                Bundle bundle = new Bundle();
                bundle.putString(TOAST, "BT Accept " + mmSocketType + " failure: " + e.getMessage());
                msg.setData(bundle);
                mClient.sendMessage(msg);
            }
            mmSocket = tmp;

            start();
        }

        public void run() {
            setName(TAG + "AcceptThread" + mmSocketType);
            BluetoothSocket socket = null;

            // accept() throws once cancel() closes the server socket, which ends the loop and the
            // thread.
            while (mState != STATE_CONNECTED) {
                try {
                    socket = ((BluetoothServerSocket)mmSocket).accept();
                } catch (Exception e) {
                    return;
                }

                if (socket != null) {
                    synchronized (mAcceptThreads) {
                        // The thread that got a socket cancels its sibling so only one incoming
                        // connection is taken; connected() then cancels and removes every accept
                        // thread, this one included.
                        for (NetworkThread thread : mAcceptThreads) {
                            if (thread != this)
                                thread.cancel();
                        }
                    }
                    synchronized (BluetoothInterface.this) {
                        // A socket arriving while listening or during an outgoing attempt takes
                        // over; if the interface was stopped, failed or is already connected, it
                        // is closed instead.
                        switch (mState) {
                            case STATE_LISTEN:
                                // fall through
                            case STATE_CONNECTING:
                                // In STATE_CONNECTING an outgoing attempt is also running, and
                                // connected() cancels that ConnectThread.
                                connected(socket, new RemoteBluetoothDevice(socket.getRemoteDevice()));
                                break;
                            case STATE_ERROR:
                                // fall through
                            case STATE_NONE:
                                // fall through
                            case STATE_CONNECTED:
                                try {
                                    socket.close();
                                } catch (IOException e) {
                                    Log.e(TAG, "Could not close unwanted socket", e);
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps a platform BluetoothDevice; ConnectThread reads mDevice directly to create its socket.
     */
    public static class RemoteBluetoothDevice extends RemoteDevice {
        private BluetoothDevice mDevice;

        public RemoteBluetoothDevice(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public String getAddress() {
            return mDevice.getAddress();
        }
    }
}
