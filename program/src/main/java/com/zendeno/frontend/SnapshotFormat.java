/*
 * Lists the snapshot file types the tools accept, each with an extension, a description and its
 * own file filter. A static initializer, which runs after all constants exist, builds a combined
 * filter over every extension and a comma-separated list used in help and error text.
 * addFileFilters applies the extensions to file choosers and isSnapshotFile applies them to plain
 * names.
 */
package com.zendeno.frontend;

import com.welneria.framework.gui.ExtensionFileFilter;
import com.welneria.framework.gui.filechooser.MultiFileChooser;

public enum SnapshotFormat {
    ZENDENO(".jps", "ZendeNo snapshots"),
    HPROF(".hprof", "HPROF snapshots"),
    HPZ(".hpz", "Compressed HPROF snapshots"),
    PHD(".phd", "IBM PHD snapshots");

    public static ExtensionFileFilter snapshotFilter;
    public static String supportedExtensions;

    static {
        // Enum constants are created before this block runs, so values() is complete here, and a
        // new constant is picked up by both the combined filter and the list.
        SnapshotFormat[] formats = SnapshotFormat.values();
        String[] allExtensions = new String[formats.length];
        for (int i=0; i<formats.length; i++) {
            allExtensions[i] = formats[i].extension;
        }
        snapshotFilter = new ExtensionFileFilter(allExtensions, "Supported snapshots");
     
        StringBuilder buf = new StringBuilder();
        for (SnapshotFormat format : SnapshotFormat.values()) {
            if (buf.length() > 0) {
                buf.append(", ");
            }
            buf.append(format.getExtension());
        }
        // For the four constants this gives ".jps, .hprof, .hpz, .phd".
        supportedExtensions = buf.toString();
    }
 
    public static void addFileFilters(MultiFileChooser fc) {
        // The combined filter is added first, with one filter per format after it, and is set as
        // the chooser's default filter.
        fc.addFilter(snapshotFilter);
        for (SnapshotFormat format : SnapshotFormat.values()) {
            fc.addFilter(format.getFileFilter());
        }
        fc.setDefaultFilter(snapshotFilter);
    }
 
    /**
     * The name is lowercased and every extension is lowercase, so "DUMP.HPROF" is accepted. Only
     * the suffix is tested, not whether the file exists.
     */
    public static boolean isSnapshotFile(String name) {
        name = name.toLowerCase();
        SnapshotFormat[] formats = SnapshotFormat.values();
        for (SnapshotFormat format : formats) {
            if (name.endsWith(format.getExtension())) {
                return true;
            }
        }
        return false;
    }
 
    // ------------------------------------------------------------------------
    // Instance area
    // ------------------------------------------------------------------------
 
    private String extension;
    private String description;
    private ExtensionFileFilter fileFilter;
 
    private SnapshotFormat(String extension, String description) {
        this.extension = extension;
        this.description = description;
        // Each constant builds its single-extension filter once, here, and getFileFilter hands out
        // that same instance.
        fileFilter = new ExtensionFileFilter(extension, description);
    }
 
    public String getExtension() {
        return extension;
    }
 
    public String getDescription() {
        return description;
    }
 
    public ExtensionFileFilter getFileFilter() {
        return fileFilter;
    }
}
