/*
 * Creates PipeSockets instead of network sockets. The port names a registered pipe server, the
 * host only fills the address, and local address and port arguments are ignored.
 */
package com.zendeno.frontend.tunnel.pipe;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

public class PipeSocketFactory extends SocketFactory {

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        PipeSocket s = new PipeSocket();
        // Blocks until that pipe server accepts, and fails at once if no server has this number.
        s.connect(new InetSocketAddress(host, port));
        return s;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        PipeSocket s = new PipeSocket();
        s.connect(new InetSocketAddress(host, port));
        return s;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException {
        return createSocket(address, port);
    }

    @Override
    public Socket createSocket() throws IOException {
        // Left unconnected; a later connect picks the pipe by port.
        return new PipeSocket();
    }
}
