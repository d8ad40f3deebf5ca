package com.zendeno.frontend.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.welneria.framework.util.KeymapData;
import com.zendeno.session.AppContext;

class ScriptKeymapProviderTest {
    @TempDir
    File configDir;

    /**
     * AppContext holds one process-wide instance; resetting it keeps this test's config file from
     * reaching other tests.
     */
    @AfterEach
    void clearContext() {
        AppContext.setInstance(null);
    }

    @Test
    void aChangedKeymapIsSavedInTheGeneralSettingsAtOnce() throws Exception {
        File configFile = new File(configDir, "config.xml");
        // The context is loaded from a file that does not exist yet in the fresh temp directory.
        AppContext.setInstance(AppContext.load(configFile));
        KeymapData keymap = new KeymapData();
        keymap.getShortcuts().put("showHistory", KeyStroke.getKeyStroke("ctrl shift H"));

        ScriptKeymapProvider.getInstance().setKeymap(keymap);

        // The settings are read back from the file rather than from the live context, which shows
        // that setKeymap wrote them at once.
        KeymapData saved = AppContext.load(configFile).getGeneralSettings().getKeymap();
        assertEquals(KeyStroke.getKeyStroke("ctrl shift H"), saved.getShortcuts().get("showHistory"));
        assertEquals(keymap, ScriptKeymapProvider.getInstance().getKeymap());
    }
}
