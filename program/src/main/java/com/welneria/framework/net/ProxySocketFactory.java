package com.welneria.framework.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Creates sockets that connect through a SOCKS proxy. Host names are handed to the proxy
 * unresolved, so the proxy resolves them.
 */
public class ProxySocketFactory extends SocketFactory {
    private final Proxy proxy;

    public ProxySocketFactory(InetSocketAddress proxyAddress) {
        proxy = new Proxy(Proxy.Type.SOCKS, proxyAddress);
    }

    @Override
    public Socket createSocket() {
        // Returns an unconnected socket routed through the SOCKS proxy; connect binds and connects
        // it.
        return new Socket(proxy);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // The name stays unresolved so the proxy looks it up, not this machine.
        return connect(InetSocketAddress.createUnresolved(host, port), null, 0);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return connect(InetSocketAddress.createUnresolved(host, port), localAddress, localPort);
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return connect(new InetSocketAddress(address, port), null, 0);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return connect(new InetSocketAddress(address, port), localAddress, localPort);
    }

    private Socket connect(InetSocketAddress target, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = createSocket();
        // Binds only when a local address or port was asked for. A null address with a non-zero
        // port binds that port on the wildcard address.
        if (localAddress != null || localPort != 0) {
            socket.bind(new InetSocketAddress(localAddress, localPort));
        }
        // No timeout is given, so the connect waits as long as the system allows.
        socket.connect(target);
        return socket;
    }
}
