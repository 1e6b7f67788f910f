/*
 * Carries a NetworkInterface connection over plain TCP sockets on the fixed port 4545. connect()
 * starts a ConnectThread that opens a Socket to the device's address, while listen() starts at
 * most one AcceptThread that waits on a ServerSocket for a single incoming client. Both paths end
 * in connected(), which wraps the socket's input and output streams in a read thread and a write
 * thread and starts them. Each override first calls the inherited listen, connect or connected,
 * and the outer instance's monitor guards mConnectThread and the thread fields.
 */
package com.lorraren.common;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class TCPInterface extends NetworkInterface {
    /**
     * Assigned by every constructor from the runtime class's simple name; being static, the most
     * recently constructed instance sets it for all, and it is null until the first construction.
     */
    private static String TAG;
    public static final int PORT = 4545;

    /**
     * One outgoing connection attempt per connect() call; run() blocks in the Socket constructor
     * until the connection is made or fails.
     */
    private class ConnectThread extends NetworkThread {
        private final RemoteTCPDevice mmDevice;

        public ConnectThread(RemoteTCPDevice device) {
            super();
            mmDevice = device;
            // Copied into the inherited remoteAddr so run() and its log messages use the address
            // taken at construction.
            remoteAddr = device.getAddress();
        }

        @Override
        public void run() {
            Log.i(TAG,"BEGIN mConnectThread");
            setName(TAG+"ConnectThread");

            try {
                mmSocket = new Socket(remoteAddr, PORT);
            } catch (UnknownHostException e) {
                Log.e(TAG, "Don't know about host: "+remoteAddr);
                connectionFailed();
                return;
            } catch (IOException e) {
                Log.e(TAG, "Couldn't get I/O for the connection to "+remoteAddr);
                connectionFailed();
                return;
            }

            // Reset the ConnectThread because we're done
            synchronized (TCPInterface.this) {
                mConnectThread = null;
            }

            connected(mmSocket, mmDevice);
        }
    }

    /**
     * Accepts exactly one client: run() returns after the first accept, so further clients need
     * another AcceptThread.
     */
    private class AcceptThread extends NetworkThread {
        public AcceptThread() {
            super();
            ServerSocket tmp = null;
            try {
                tmp = new ServerSocket(PORT);
            } catch (IOException e) {
                String errMsg = "Could not listen on port: "+PORT;
                Log.e(TAG, errMsg, e);
            }
            // Left null when binding fails; listen() checks for this and never starts such a
            // thread.
            mmSocket = tmp;
        }

        @Override
        public void run() {
            setName(TAG+"AcceptThread");

            Socket clientSocket = null;
            try {
                clientSocket = ((ServerSocket)mmSocket).accept();
            } catch (Exception e) {
                String errMsg = "Accept failed.";
                Log.e(TAG, errMsg);
                return;
            }

            connected(clientSocket, new RemoteTCPDevice(
                    clientSocket.getInetAddress().getHostAddress()));
        }

        @Override
        public void cancel() {
            // The parent cancel runs only for a server socket that is bound.
            if (((ServerSocket)mmSocket).isBound()) {
                super.cancel();
            }
        }
    }

    class ReadThread extends NetworkInterface.ReadThread {
        public ReadThread(Socket socket) throws IOException {
            super(socket.getInputStream());
            // Set after super() because the parent constructor receives only the stream, not the
            // socket.
            mmSocket = socket;
        }
    }

    class WriteThread extends NetworkInterface.WriteThread {
        public WriteThread(Socket socket) throws IOException {
            super(socket.getOutputStream());
            mmSocket = socket;
        }
    }

    public static class RemoteTCPDevice extends RemoteDevice {
        private String mAddress;

        public RemoteTCPDevice(String address) {
            mAddress = address;
        }

        @Override
        public String getAddress() {
            return mAddress;
        }
    }

    public TCPInterface(Context context, NetworkClient handler) {
        super(context, handler);
        TAG = getClass().getSimpleName();
    }

    @Override
    public synchronized void listen() {
        super.listen();

        // Start the thread to listen on a ServerSocket
        if (mAcceptThreads.isEmpty()) {
            mAcceptThreads.add(new AcceptThread());
            if (mAcceptThreads.get(0).mmSocket != null) {
                mAcceptThreads.get(0).start();
            }
        }
    }

    @Override
    public synchronized void connect(RemoteDevice device) {
        super.connect(device);
        // Start the thread to connect with the given device
        mConnectThread = new ConnectThread((RemoteTCPDevice) device);
        mConnectThread.start();
    }

    @Override
    protected synchronized void connected(Closeable socket, RemoteDevice device) {
        super.connected(socket, device);

        // Start the thread to manage the connection and perform transmissions
        try {
            mReadThread = new TCPInterface.ReadThread((Socket) socket);
            mWriteThread = new TCPInterface.WriteThread((Socket) socket);
        } catch (IOException e) {
            Log.e(TAG, "Unable to create ConnectedThread", e);
            return;
        }

        mReadThread.start();
        mWriteThread.start();
    }
}
