package com.welneria.framework.net;

import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PortFinderTest {
    @Test
    void freeLoopbackPortCanBeBound() throws Exception {
        int port = PortFinder.findFreePort();
        assertTrue(port > 0 && port <= 65535, "port " + port);
        // Binding throws if the port is taken, so this fails unless the port found is free on
        // loopback.
        try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            assertEquals(port, socket.getLocalPort());
        }
    }
}
