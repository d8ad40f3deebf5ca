package com.zendeno.frontend.dialogs.transfer;

import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

/**
 * The export of session settings into a config file of their own and their import from it: the
 * file holds the chosen sessions, and an imported session whose id or name is taken gets a new one.
 */
class SessionTransferTest {
    @TempDir
    Path dir;

    private static SessionConfig session(String id, String name) {
        SessionConfig session = new SessionConfig();
        session.setId(id);
        session.setName(name);
        session.setHost("localhost");
        return session;
    }

    @Test
    void exportedSessionsImportUnderFreeIdsAndNames() throws Exception {
        File file = dir.resolve("export.xml").toFile();
        // Both sessions go into a config file of their own, which loads back as an AppContext.
        ExportSettingsDialog.exportSessions(Arrays.asList(session("3", "Shop"), session("7", "Batch")), file);

        AppContext loaded = AppContext.load(file);
        assertEquals(2, loaded.getSessions().size());
        // Sessions load back in the order they were exported.
        assertEquals("Shop", loaded.getSessions().get(0).getName());

        AppContext target = new AppContext(dir.resolve("config.xml").toFile());
        // Id 3 and name Shop are already taken in the target, and 12 is its highest id.
        target.getSessions().add(session("3", "Shop"));
        target.getSessions().add(session("12", "Other"));

        // Imported sessions are copies added to the target, returned in import order.
        List<SessionConfig> imported = ImportSettingsDialog.importSessions(loaded.getSessions(), target);

        assertEquals(4, target.getSessions().size());
        SessionConfig shop = imported.get(0);
        assertNotSame(loaded.getSessions().get(0), shop);
        // Id 3 was taken, so a new one is given: here 13, one above the highest id in the target.
        assertEquals("13", shop.getId());
        assertEquals("localhost", shop.getHost());
        // The name was taken too, so it changes; other settings such as the host are copied.
        assertNotEquals("Shop", shop.getName());
        SessionConfig batch = imported.get(1);
        // Batch's id 7 and its name are free, so both are kept.
        assertEquals("7", batch.getId());
        assertEquals("Batch", batch.getName());
        // The copy can be found under its new id.
        assertEquals(shop, target.findSessionConfig("13"));
    }
}
