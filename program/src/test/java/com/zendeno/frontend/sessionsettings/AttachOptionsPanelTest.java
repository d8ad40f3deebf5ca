package com.zendeno.frontend.sessionsettings;

import com.welneria.framework.gui.NumberField;
import com.zendeno.frontend.remote.RemoteSettingsPanel;
import com.zendeno.session.SessionConfig;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The attach options of a remote attach session: the kinds of JVMs it lists, taken from the session
 * and written back; with no kind listed the settings panel refuses the input and tells why. The
 * address of its agent is saved with the SOCKS proxy off whatever the proxy's port field holds.
 */
class AttachOptionsPanelTest {
    @Test
    void refusesToListNoJvmsAndWritesTheChosenKinds() {
        final List<String> errors = new ArrayList<String>();
        // The owner collects validation messages instead of showing them.
        SettingsPanel owner = new SettingsPanel(null) {
            @Override
            public void showValidationError(String message, JComponent component) {
                errors.add(message);
            }
        };
        AttachOptionsPanel options = new AttachOptionsPanel(owner);
        SessionConfig session = new SessionConfig();
        session.setShowUnprofiledJvms(false);
        session.setShowProfiledJvms(false);
        session.setShowBusyJvms(false);
        // All three JVM kinds are off, so the panel would list no JVMs at all.
        options.loadOptions(session);

        assertFalse(options.checkOptions());
        // Exactly one message tells why the input is refused.
        assertEquals(1, errors.size());

        // One listed kind is enough for the input to pass.
        session.setShowProfiledJvms(true);
        options.loadOptions(session);
        assertTrue(options.checkOptions());
        // Saving into a fresh session shows that each flag comes from the panel and not from
        // defaults left in place.
        SessionConfig copy = new SessionConfig();
        options.saveOptions(copy);
        assertFalse(copy.isShowUnprofiledJvms());
        assertTrue(copy.isShowProfiledJvms());
        assertFalse(copy.isShowBusyJvms());
    }

    @Test
    void savesTheAgentAddressWithTheSocksProxyOffAndItsPortEmpty() {
        final List<String> errors = new ArrayList<String>();
        RemoteSettingsPanel address = new RemoteSettingsPanel((message, component) -> errors.add(message));
        SessionConfig session = new SessionConfig();
        session.setHost("localhost");
        session.setPort(8849);
        session.setUseSocks(false);
        address.loadSettings(session);
        // The SOCKS port field is the panel's own number field; the direct port field sits in a card.
        for (Component component : address.getComponents()) {
            // Only the SOCKS port field is emptied. With SOCKS off, that empty field must neither
            // fail the check nor change the saved port.
            if (component instanceof NumberField) {
                ((NumberField) component).setText("");
            }
        }

        // The collected messages become the failure text if the check refuses the input.
        assertTrue(address.checkInput(), errors.toString());
        SessionConfig copy = new SessionConfig();
        address.saveSettings(copy);
        assertEquals("localhost", copy.getHost());
        // 8849 comes from the direct port field, untouched by the clearing above.
        assertEquals(8849, copy.getPort());
        assertFalse(copy.isUseSocks());
    }
}
