package com.zendeno.frontend.sessionsettings;

import com.zendeno.session.SessionConfig;
import com.zendeno.session.types.SyncMode;
import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The config synchronization options of a remote session: what the panel shows of a session and
 * writes back, and what it tells the integration wizard of the chosen mode.
 */
class ConfigSyncSettingsTest {
    @Test
    void takesAndWritesTheSessionsSyncSettings() {
        SessionConfig session = new SessionConfig();
        session.setConfigSyncMode(SyncMode.COPY);
        session.setConfigSyncCopyTarget("/mnt/remote/zendeno");
        session.setConfigSyncCommand("scp $CONFIG host:");

        ConfigSyncSettings settings = new ConfigSyncSettings();
        settings.loadFrom(session);
        // COPY mode counts as synchronizing on change.
        assertTrue(settings.isSyncOnChange());
        // The config file is "config.xml" inside the copy target.
        assertEquals(new File("/mnt/remote/zendeno", "config.xml"), settings.getConfigFile());
        // In COPY mode the sync string is the copy target.
        assertEquals("/mnt/remote/zendeno", settings.getSyncString());

        SessionConfig copy = new SessionConfig();
        settings.storeTo(copy);
        assertEquals(SyncMode.COPY, copy.getConfigSyncMode());
        assertEquals("/mnt/remote/zendeno", copy.getConfigSyncCopyTarget());
        // The command is written back unchanged even though COPY mode does not use it.
        assertEquals("scp $CONFIG host:", copy.getConfigSyncCommand());

        session.setConfigSyncMode(SyncMode.MANUAL);
        settings.setSession(session);
        // In MANUAL mode there is no sync: no config file, an empty sync string, and the input is
        // still accepted.
        assertFalse(settings.isSyncOnChange());
        assertNull(settings.getConfigFile());
        assertEquals("", settings.getSyncString());
        assertTrue(settings.checkInput());
    }
}
