/*
 * Static registry handing out numbered PipeServerSockets, starting at 1000 and rising. Closing a
 * server removes its number, and PipeSocketImpl looks numbers up to connect. Every
 * createServerSocket overload ignores the requested port, backlog and address.
 */
package com.zendeno.frontend.tunnel.pipe;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import javax.net.ServerSocketFactory;

public class PipeServerSocketFactory extends ServerSocketFactory {

    /**
     * Numbers are never reused, even after unregister.
     */
    private static int nextPort = 1000;
    /**
     * Guarded by the class lock, since every access is in a static synchronized method.
     */
    private static Map<Integer, PipeServerSocket> servers = new HashMap<Integer, PipeServerSocket>();

    public static synchronized void unregister(int port) {
        servers.remove(port);
    }

    public static synchronized PipeServerSocket lookup(int port) {
        return servers.get(port);
    }

    private static synchronized ServerSocket allocatePipeServer() throws IOException {
        int id = nextPort++;
        PipeServerSocket pss = new PipeServerSocket(id);
        servers.put(id, pss);
        return pss;
    }

    @Override
    public ServerSocket createServerSocket() throws IOException {
        return allocatePipeServer();
    }

    @Override
    public ServerSocket createServerSocket(int port) throws IOException {
        return createServerSocket();
    }

    @Override
    public ServerSocket createServerSocket(int port, int backlog) throws IOException {
        return createServerSocket();
    }

    @Override
    public ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress) throws IOException {
        return createServerSocket();
    }

}
