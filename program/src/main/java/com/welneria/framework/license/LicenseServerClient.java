package com.welneria.framework.license;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Client of a licence server that hands out floating licences. The server's protocol is not
 * known, so no server can grant a licence: a server that cannot be reached gives
 * SERVER_UNREACHABLE, and one that answers is refused as INVALID_SERVER.
 */
public class LicenseServerClient {
    private static final int CONNECT_TIMEOUT = 5000;

    /**
     * Told when the connection to the licence server that granted the licence is lost.
     */
    public interface ConnectionLostHandler {
        void connectionLost();
    }

    /**
     * server is host:port; without a valid port it is not a licence server.
     */
    public static int requestLicense(String server) {
        // The port is whatever follows the last colon. Without a colon the whole text is parsed as
        // the port.
        int colon = server.lastIndexOf(':');
        int port;
        try {
            port = Integer.parseInt(server.substring(colon + 1).trim());
        } catch (NumberFormatException e) {
            return LicenseStatus.INVALID_SERVER;
        }
        // A colon at 0 means an empty host, as in ":8080", and -1 means a bare number such as
        // "8080". Port 0 and ports above 65535 are refused.
        if (colon <= 0 || port <= 0 || port > 65535) {
            return LicenseStatus.INVALID_SERVER;
        }
        // Connecting only tests whether the host is reachable; the socket is closed again at once.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(server.substring(0, colon).trim(), port), CONNECT_TIMEOUT);
        } catch (IOException e) {
            return LicenseStatus.SERVER_UNREACHABLE;
        }
        // Any server that accepts the connection is still refused.
        return LicenseStatus.INVALID_SERVER;
    }
}
