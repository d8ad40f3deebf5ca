package com.welneria.framework.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Ports for the profiling agent and for local helper services.
 */
public class PortUtil {
    private static final int DEFAULT_PORT = 8849;

    public static int getDefaultPort() {
        return DEFAULT_PORT;
    }

    /** A loopback port that was free a moment ago, as the system hands it out. */
    public static int findFreePort() throws IOException {
        // Port 0 lets the system choose. The socket closes on return, so another process may take
        // the port before it is used.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }
}
