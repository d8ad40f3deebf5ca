package com.zendeno.core.deobfuscation;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * The obfuscator option of the command line tools and the settings kept with a recent snapshot.
 */
class DeobfuscationSettingsTest {
    @Test
    void obfuscatorOptionAndStoredSettings() {
        // The option lists the names in lower case, but lookup ignores case; an unknown name
        // yields null rather than failing.
        assertEquals("[none|proguard|yguard]", DeobfuscationMode.getOptionFormat());
        assertSame(DeobfuscationMode.PROGUARD, DeobfuscationMode.fromName("ProGuard"));
        assertNull(DeobfuscationMode.fromName("obfuscator"));

        Map<String, String> stored = new HashMap<String, String>();
        new DeobfuscationSettings(DeobfuscationMode.YGUARD, new File("map.xml")).applyTo(stored);
        assertEquals("yguard", stored.get(DeobfuscationSettings.OBFUSCATOR_KEY));
        // The mapping file is stored as the path it was given.
        assertEquals("map.xml", stored.get(DeobfuscationSettings.MAPPING_FILE_KEY));

        stored.clear();
        // A missing mode is stored as "none", and a missing mapping file leaves its key out
        // altogether.
        new DeobfuscationSettings(null, null).applyTo(stored);
        assertEquals("none", stored.get(DeobfuscationSettings.OBFUSCATOR_KEY));
        assertFalse(stored.containsKey(DeobfuscationSettings.MAPPING_FILE_KEY));
    }
}
