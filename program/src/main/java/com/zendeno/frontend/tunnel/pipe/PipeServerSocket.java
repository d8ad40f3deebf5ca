/*
 * A ServerSocket with no network behind it, identified only by a number from
 * PipeServerSocketFactory. accept and takePipe meet at a SynchronousQueue: accept offers a fresh
 * PipePair, a connecting PipeSocketImpl takes it, and each side then uses opposite streams of that
 * pair. Both wait in one-second slices so that close, which unregisters the number, ends their
 * loops within about a second. Binding, timeouts and buffer options are accepted and ignored.
 */
package com.zendeno.frontend.tunnel.pipe;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

class PipeServerSocket extends ServerSocket {

    private final int port;
    private boolean closed;
    private final Object stateLock = new Object();
    /**
     * Separate locks let one acceptor and one connector wait on the queue at the same time, while
     * extra acceptors or extra connectors queue behind them.
     */
    private final Object acceptLock = new Object();
    private final Object pollLock = new Object();
    /**
     * No capacity: an offer succeeds only while a taker is waiting, so each accepted socket
     * matches exactly one connecting socket.
     */
    private final SynchronousQueue<PipePair> pendingPipes = new SynchronousQueue<PipePair>();

    PipeServerSocket(int port) throws IOException {
        this.port = port;
    }

    @Override
    public int getLocalPort() {
        return port;
    }

    @Override
    public InetAddress getInetAddress() {
        return null;
    }

    @Override
    public SocketAddress getLocalSocketAddress() {
        return null;
    }

    @Override
    public boolean isBound() {
        return true;
    }

    @Override
    public boolean isClosed() {
        synchronized (stateLock) {
            return closed;
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (stateLock) {
            if (!closed) {
                closed = true;
                // Unregistering makes later connects to this number fail with "not bound".
                PipeServerSocketFactory.unregister(port);
            }
        }
    }

    @Override
    public Socket accept() throws IOException {
        synchronized (acceptLock) {
            // The pair and socket are made once and offered again after each timeout until someone
            // takes them.
            PipePair pp = new PipePair();
            PipeSocket serverSideSocket = new PipeSocket(pp);

            while (!isClosed()) {
                try {
                    // wait for a connecting socket, but time out so we don't block indefinitely when closed
                    if (pendingPipes.offer(pp, 1, TimeUnit.SECONDS)) {
                        // The socket already holds its pipe, so connect only marks it connected;
                        // the host is ignored.
                        serverSideSocket.connect(new InetSocketAddress("localhost", port));
                        return serverSideSocket;
                    }
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }

            // Reached once the socket is closed, including a close during a wait.
            throw new IOException("closed");
        }
    }

    PipePair takePipe() throws IOException {
        synchronized (pollLock) {
            while (!isClosed()) {
                try {
                    // wait for an accepting server socket, but time out so we don't block indefinitely when closed
                    PipePair pp = pendingPipes.poll(1, TimeUnit.SECONDS);
                    if (pp != null) {
                        return pp;
                    }
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }

            throw new IOException("closed");
        }
    }

    @Override
    public void bind(SocketAddress endpoint, int backlog) throws IOException {
    }

    @Override
    public void bind(SocketAddress endpoint) throws IOException {
    }

    @Override
    public ServerSocketChannel getChannel() {
        return null;
    }

    @Override
    public synchronized void setSoTimeout(int timeout) throws SocketException {
    }

    @Override
    public synchronized int getSoTimeout() throws IOException {
        return 0;
    }

    @Override
    public void setReuseAddress(boolean on) throws SocketException {
    }

    @Override
    public boolean getReuseAddress() throws SocketException {
        return true;
    }

    @Override
    public synchronized void setReceiveBufferSize(int size) throws SocketException {
    }

    @Override
    public synchronized int getReceiveBufferSize() throws SocketException {
        return 0;
    }

    @Override
    public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
    }

    @Override
    public String toString() {
        synchronized (stateLock) {
            return "PipeServerSocket{" +
                    "id=" + port +
                    ", closed=" + closed +
                    '}';
        }
    }
}
