/*
 * Wraps one blocking TCP socket whose fields are shared by every method. connect first tears down
 * any earlier connection, opens a new one with an optional connect timeout and a read timeout, and
 * caches both streams. send writes whole arrays, and recv returns at most one read's worth of
 * bytes. disConnect closes and nulls all three fields, so send and recv become no-ops until
 * connect is called again.
 */
package com.garvelia.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class SocketComm {
    protected final int SIZE_OF_READ_BUFFER = 4096;
    protected Socket socket = null;
    protected OutputStream outputStream = null;
    protected InputStream inputStream = null;
    
    /**
     * Must follow connect, since socket is null before it and setSoTimeout would throw
     * NullPointerException. A negative value is clamped to 0, which makes reads wait without
     * limit.
     */
    public void setReceiveTimeout(int timeout) throws SocketException {
        if (timeout < 0) timeout = 0;
        socket.setSoTimeout(timeout);
    }

    public void connect(String host, int port, int connectTimeout, int receiveTimeout) throws IOException {
        // Closes any previous socket first, so calling connect twice never leaves an older
        // connection open.
        disConnect();

        socket = new Socket();
        setReceiveTimeout(receiveTimeout);
        // A connectTimeout of 0 or less falls back to the untimed connect, which blocks until the
        // OS gives up.
        if (connectTimeout > 0) socket.connect(new InetSocketAddress(host, port), connectTimeout);
        else socket.connect(new InetSocketAddress(host, port));

        outputStream = socket.getOutputStream();
        inputStream = socket.getInputStream();
    }

    public boolean isConnected() {
        boolean v = false;

        // After disConnect the socket is null, so this reports false.
        if (socket != null) v = socket.isConnected();

        return v;
    }

    /**
     * Closes the streams before the socket, then nulls every field, so calling it again or before
     * connect does nothing.
     */
    public void disConnect() throws IOException {
        if (inputStream != null)
            inputStream.close();
        if (outputStream != null)
            outputStream.close();
        if (socket != null)
            socket.close();

        inputStream = null;
        outputStream = null;
        socket = null;
    }

    public void send(byte[] data) throws IOException {
        // When not connected the data is dropped silently, with no exception.
        if (socket != null && !socket.isClosed() && isConnected()) {
            if (outputStream != null) {
                outputStream.write(data);
            }
        }
    }

    public byte[] recv() throws IOException {
        byte[] buffer = new byte[SIZE_OF_READ_BUFFER];
        byte[] data = null;

        int s = 0;

        // 수신
        if (socket != null && !socket.isClosed() && isConnected()) {
            if (inputStream != null) {
                // One read returns whatever has arrived, up to 4096 bytes, so a longer message
                // needs several recv calls. A read timeout surfaces as SocketTimeoutException.
                s = inputStream.read(buffer);
            }
        }

        // 예외처리
        if (s < 0) {
            disConnect();
            throw new IOException("Disconnected");
        } else if (s > 0) {
            // Trims to the bytes actually read. For example, a read of 10 yields a 10-byte array.
            data = new byte[s];
            System.arraycopy(buffer, 0, data, 0, s);
        }

        return data;
    }
}
