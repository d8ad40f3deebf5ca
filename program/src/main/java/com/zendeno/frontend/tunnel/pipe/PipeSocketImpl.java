/*
 * SocketImpl whose streams are the two directions of a PipePair instead of a network connection.
 * An accepted socket receives its pair at construction and uses the server side. A connecting
 * socket gets its pair in connect by looking up the pipe server for the port and taking the pair
 * that server's accept offers. Bind, listen, accept and options do nothing.
 */
package com.zendeno.frontend.tunnel.pipe;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;

public class PipeSocketImpl extends SocketImpl {

    private PipePair pipe;
    /**
     * Chooses which streams of the pair this end reads and writes.
     */
    private boolean serverSide;

    public PipeSocketImpl() {
    }

    public PipeSocketImpl(PipePair pp) {
        pipe = pp;
        serverSide = true;
    }

    @Override
    protected void create(boolean stream) throws IOException {
    }

    /**
     * A socket that already holds a pair skips the lookup; takePipe blocks until an accept offers
     * a pair or the server closes.
     */
    private synchronized void attachPipe(int port) throws IOException {
        if (pipe == null) {
            PipeServerSocket server = PipeServerSocketFactory.lookup(port);
            if (server == null) {
                throw new IOException("pipe " + port + " not bound");
            }
            pipe = server.takePipe();
        }
    }

    @Override
    protected void connect(String host, int port)
            throws IOException {
        attachPipe(port);
    }

    @Override
    protected void connect(InetAddress address, int port) throws IOException {
        attachPipe(port);
    }

    @Override
    protected void connect(SocketAddress address, int timeout)
            throws IOException {
        // The timeout is ignored; only the port of an InetSocketAddress matters.
        if (address instanceof InetSocketAddress) {
            attachPipe(((InetSocketAddress) address).getPort());
        } else {
            throw new IOException("unknown address " + address);
        }
    }

    @Override
    protected void bind(InetAddress host, int port) throws IOException {
    }

    @Override
    protected void listen(int backlog) throws IOException {
    }

    @Override
    protected void accept(SocketImpl s) throws IOException {
    }

    @Override
    protected synchronized InputStream getInputStream() throws IOException {
        // Null until the socket has a pair.
        return pipe != null ? pipe.getInputStream(serverSide) : null;
    }

    @Override
    protected synchronized OutputStream getOutputStream() throws IOException {
        return pipe != null ? pipe.getOutputStream(serverSide) : null;
    }

    @Override
    protected int available() throws IOException {
        InputStream is = getInputStream();
        return is != null ? is.available() : 0;
    }

    @Override
    protected void close() throws IOException {
        // Closes all four streams of the shared pair, so closing either end shuts the link in both
        // directions.
        if (pipe != null) {
            pipe.close();
        }
    }

    @Override
    protected void sendUrgentData(int data) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOption(int optID, Object value) throws SocketException {
    }

    @Override
    public Object getOption(int optID) throws SocketException {
        return null;
    }
}
