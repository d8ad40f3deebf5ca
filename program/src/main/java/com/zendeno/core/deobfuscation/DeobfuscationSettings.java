package com.zendeno.core.deobfuscation;

import java.io.File;
import java.util.Map;

/**
 * The obfuscator and mapping file a snapshot is opened with.
 */
public class DeobfuscationSettings {
    /** the keys under which the settings are kept with a recent snapshot */
    public static final String OBFUSCATOR_KEY = "obfuscator";
    public static final String MAPPING_FILE_KEY = "mappingFile";

    private final DeobfuscationMode mode;
    private final File file;

    /**
     * @param file the mapping file, null without an obfuscator
     */
    public DeobfuscationSettings(DeobfuscationMode mode, File file) {
        // A null mode becomes NONE, so getMode and applyTo never see null.
        this.mode = mode == null ? DeobfuscationMode.NONE : mode;
        this.file = file;
    }

    public DeobfuscationMode getMode() {
        return mode;
    }

    public File getFile() {
        return file;
    }

    public void applyTo(Map<String, String> settings) {
        settings.put(OBFUSCATOR_KEY, mode.getName());
        // Without a file the key is left out, not removed, so a mapping file already in the map
        // stays there.
        if (file != null) {
            settings.put(MAPPING_FILE_KEY, file.getPath());
        }
    }
}
