package com.welneria.framework.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Finds a loopback port that is free at the time of the call.
 */
public class PortFinder {
    /**
     * The port the system hands out for a loopback server socket, or -1 if none could be opened.
     */
    public static int findFreePort() {
        // Port 0 lets the system pick a port. The socket is closed on return, so another process
        // may take the port before the caller binds it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        } catch (IOException e) {
            return -1;
        }
    }
}
