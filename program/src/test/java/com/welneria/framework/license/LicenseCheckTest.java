package com.welneria.framework.license;

import com.zendeno.session.AppContext;
import com.zendeno.session.EvaluationStatus;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The codes that FrontendApplication.checkLicense maps: -3 invalid key, -4 invalid licence server,
 * -5 licence server unreachable. The program's context holds the licence state.
 */
class LicenseCheckTest {
    @TempDir
    File configDir;

    /**
     * Each test loads a context from its own temporary directory, so licence state never carries
     * over between tests.
     */
    private EvaluationStatus status() throws IOException {
        return AppContext.load(new File(configDir, "config.xml")).getEvaluationStatus();
    }

    @Test
    void anEnteredKeyAndNoKeyAreRefusedAsInvalid() throws IOException {
        EvaluationStatus status = status();
        // With no key at all, the check answers -3, the code for an invalid key.
        assertEquals(-3, status.check(null, packet -> { }));
        status.setKey("ZN-10-1234-5678-9ABC-DEF0");
        // A key with the look of a real one is still refused as invalid.
        assertEquals(-3, status.check(null, packet -> { }));

        List<String> shown = new ArrayList<>();
        AbstractLicenseHandler handler = new AbstractLicenseHandler(null) {
            @Override public LicenseStatus getLicenseStatus() { return status; }
            @Override protected void showKeyExpired() { shown.add("expired"); }
            @Override protected void showKeyInvalid() { shown.add("invalid"); }
            @Override protected void showKeyForOlderRelease() { shown.add("older"); }
            @Override protected void showKeyForNewerRelease() { shown.add("newer"); }
            @Override protected void showKeyForOtherProduct() { shown.add("other"); }
            @Override protected void showError(String error) { shown.add(error); }
            @Override protected int getMajorVersion() { return 10; }
            @Override protected String getProductId() { return "zendeno"; }
            @Override protected int getLegacyMajorVersion() { return 9; }
        };
        // The entered key is refused. The handler shows "invalid" exactly once, and the key stored
        // before stays in place.
        assertFalse(handler.enterKey(" ZN-10-0000 "));
        assertEquals(List.of("invalid"), shown);
        assertEquals("ZN-10-1234-5678-9ABC-DEF0", status.getKey());
    }

    @Test
    void anUnreachableOrAnsweringLicenseServerIsRefusedWithItsCode() throws IOException {
        EvaluationStatus status = status();
        // The port is taken by binding and then closing the socket, so nothing listens there when
        // the check connects.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        status.setLicenseServer("127.0.0.1:" + closedPort);
        // A refused connection counts as unreachable: -5.
        assertEquals(-5, status.check(null, packet -> { }));

        // This socket accepts connections but never answers, and the check counts such a server as
        // invalid: -4.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            status.setLicenseServer("127.0.0.1:" + server.getLocalPort());
            assertEquals(-4, status.check(null, packet -> { }));
        }
        // An address with no port is refused as an invalid licence server, not as an unreachable
        // one.
        status.setLicenseServer("127.0.0.1");
        assertEquals(-4, status.check(null, packet -> { }));
    }
}
