package com.zendeno.frontend.tunnel;

import com.zendeno.settings.ssh.SshHostSettings;
import com.zendeno.settings.ssh.SshTunnelSettings;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.SocketFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * A session's tunnel opens when the connection first asks for its local port; a failure to reach
 * the SSH host goes to the session's listener and to the connection.
 */
class SshTunnelTest {

    @Test
    void failureToOpenGoesToTheListener() throws IOException {
        // Binding an ephemeral loopback port and closing it at once leaves a port that refuses
        // connections to the SSH host.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        SshHostSettings hop = new SshHostSettings();
        hop.setHostName("127.0.0.1");
        hop.setPort(closedPort);
        hop.setUserName("profiler");
        SshTunnelSettings settings = new SshTunnelSettings();
        settings.setEntries(new ArrayList<SshHostSettings>(Collections.singletonList(hop)));
        settings.setPort(8850);

        List<String> errors = new ArrayList<String>();
        SshTunnel tunnel = new SshTunnel(settings, SocketFactory.getDefault(), message -> errors.add(message));

        // The remote port is known without opening the tunnel.
        assertEquals(8850, tunnel.getRemotePort());
        // Opening happens on the first local port request; the failure is thrown to the caller and
        // reported once to the listener.
        assertThrows(IOException.class, tunnel::getLocalPort);
        assertEquals(1, errors.size());
        // not opened: the next request tries again
        assertThrows(IOException.class, tunnel::getLocalPort);
        assertEquals(2, errors.size());
    }

    @Test
    void aPipeSocketWhoseConnectFailedClosesAndKeepsTheConnectError() throws IOException {
        // The pipe socket's connect to a port with no bound pipe fails with a message naming that
        // port; the socket is closed in finally even after the failed connect.
        Socket socket = SshTunnel.pipeSocketFactory.createSocket();
        try {
            IOException error = assertThrows(IOException.class,
                    () -> socket.connect(new InetSocketAddress(SshTunnel.LOOPBACK_HOST, 999)));
            assertEquals("pipe 999 not bound", error.getMessage());
        } finally {
            socket.close();
        }
    }
}
