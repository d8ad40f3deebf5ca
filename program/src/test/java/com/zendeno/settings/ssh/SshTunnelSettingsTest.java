package com.zendeno.settings.ssh;

import com.welneria.framework.validation.ValidationResult;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.junit.jupiter.api.Test;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SshTunnelSettingsTest {
    /**
     * Builds one hop. With a null keyFile the authentication stays as a new SshHostSettings has
     * it.
     */
    private static SshHostSettings host(String name, int port, String user, String keyFile) {
        SshHostSettings host = new SshHostSettings();
        host.setHostName(name);
        host.setPort(port);
        host.setUserName(user);
        if (keyFile != null) {
            host.setAuthentication(AuthenticationType.PRIVATE_KEY);
            host.setKeyFile(keyFile);
        }
        return host;
    }

    /**
     * Flattens every field, with the hops in list order, so one string compare checks the whole
     * round trip.
     */
    private static String describe(SshTunnelSettings s) {
        StringBuilder b = new StringBuilder(s.getTunnelMode() + "|" + s.getHostName() + "|" + s.getPort() + "|" + s.isVerifyHosts() + "|" + s.getKnownHosts());
        for (SshHostSettings h : s.getEntries()) {
            b.append("|").append(h.getHostName()).append(":").append(h.getPort()).append(":").append(h.getUserName())
                .append(":").append(h.getAuthentication()).append(":").append(h.getKeyFile());
        }
        return b.toString();
    }

    @Test
    void multiHopTunnelWrittenToXmlReadsBackEqual() throws Exception {
        SshTunnelSettings settings = new SshTunnelSettings();
        settings.setTunnelMode(TunnelMode.MULTI_HOP);
        settings.setHostName("10.0.0.7");
        settings.setPort(8850);
        settings.setVerifyHosts(true);
        settings.setKnownHosts("/home/u/.ssh/known_hosts");
        settings.getEntries().add(host("gate.example", 2222, "alice", "/home/u/.ssh/id_rsa"));
        settings.getEntries().add(host("inner.example", 22, "bob", null));

        // The way the session config stores it: into an element of its own, as XML text.
        Element sshElement = new Element("sshSettings");
        settings.writeSettings(sshElement);
        // Turning the element into text and parsing it again checks that nothing depends on the
        // in-memory element.
        String xml = new XMLOutputter().outputString(sshElement);
        SshTunnelSettings read = new SshTunnelSettings();
        read.readSettings(new SAXBuilder().build(new StringReader(xml)).getRootElement());

        assertEquals(describe(settings), describe(read));
        assertEquals(2, read.getEntries().size());
        // Hops appear in list order before the target host, and each colon inside the braces is
        // written as backslash-colon.
        assertEquals("Multi-hop {gate.example\\:2222 -> inner.example\\:22 -> 10.0.0.7\\:8850:b}", read.describe());
    }

    @Test
    void cancelledEditRestoresTheSavedState() {
        SshTunnelSettings settings = new SshTunnelSettings();
        settings.getEntries().add(host("gate.example", 22, "alice", null));
        String saved = settings.saveState();
        settings.setPort(9000);
        settings.setTunnelMode(TunnelMode.MULTI_HOP);
        settings.getEntries().add(host("other", 22, "carol", null));

        settings.restoreState(saved);

        // 8849 is the port before setPort(9000). restoreState puts back every field, the hop list
        // included.
        assertEquals(8849, settings.getPort());
        assertEquals(TunnelMode.DIRECT, settings.getTunnelMode());
        assertEquals(1, settings.getEntries().size());
        assertEquals("Direct SSH to {gate.example\\:8849:b}", settings.describe());
    }

    @Test
    void changesReachListenersOnlyWhenTheValueDiffersAndUntilRemoved() {
        SshTunnelSettings settings = new SshTunnelSettings();
        List<String> heard = new ArrayList<>();
        java.beans.PropertyChangeListener listener = e -> heard.add(e.getPropertyName() + "=" + e.getNewValue());
        settings.addPropertyChangeListener(listener);
        // 8849 is already the port, so this set fires nothing. Only changed values reach the
        // listener.
        settings.setPort(8849);
        settings.setPort(9000);
        settings.setTunnelMode(TunnelMode.MULTI_HOP);
        settings.removePropertyChangeListener(listener);
        // Fired after removal, so it must not reach the list.
        settings.setHostName("elsewhere");
        assertEquals(List.of("port=9000", "tunnelMode=" + TunnelMode.MULTI_HOP), heard);
    }

    @Test
    void unknownOrMissingStoredValuesKeepTheDefaults() {
        Element element = new Element("entry");
        // An unknown authentication name and a non-numeric port are ignored instead of being
        // thrown on.
        element.setAttribute(SshHostSettings.AUTHENTICATION, "kerberos");
        element.setAttribute("port", "twenty-two");
        SshHostSettings host = new SshHostSettings();
        host.readSettings(element);
        assertEquals(AuthenticationType.PASSWORD, host.getAuthentication());
        assertEquals(SshHostSettings.DEFAULT_PORT, host.getPort());
        assertEquals("", host.getHostName());
    }

    @Test
    void checkReportsTheFirstProblemWithItsKey() {
        // Port 70000 and an empty user name are both wrong. check reports the user name first,
        // then the port, then the key file.
        SshHostSettings host = host("gate.example", 70000, "", null);
        ValidationResult result = host.check();
        assertFalse(result.isSuccess());
        assertEquals(SshHostSettings.USER_NAME, result.getProblemKey());

        host.setUserName("alice");
        assertEquals("port", host.check().getProblemKey());

        host.setPort(22);
        host.setAuthentication(AuthenticationType.PRIVATE_KEY);
        assertEquals(SshHostSettings.KEY_FILE, host.check().getProblemKey());

        host.setKeyFile("/k");
        assertTrue(host.check().isSuccess());
    }

    @Test
    void tunnelWithoutValidHopsIsIncomplete() {
        SshTunnelSettings settings = new SshTunnelSettings();
        // An empty hop list counts as incomplete, and so does a hop whose check fails.
        assertTrue(settings.isIncomplete());
        settings.getEntries().add(host("gate.example", 22, "", null));
        assertTrue(settings.isIncomplete());
        settings.getEntries().get(0).setUserName("alice");
        assertFalse(settings.isIncomplete());
    }
}
