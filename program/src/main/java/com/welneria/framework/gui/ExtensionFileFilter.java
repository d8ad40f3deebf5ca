package com.welneria.framework.gui;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/** A file chooser filter that shows directories and the files with one of the extensions. */
public class ExtensionFileFilter extends FileFilter {
    private final String[] extensions;
    private final String description;

    public ExtensionFileFilter(String extension, String description) {
        this(new String[] {extension}, description);
    }

    /** The extensions with or without their dot, in any case. */
    public ExtensionFileFilter(String[] extensions, String description) {
        this.extensions = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            String extension = extensions[i].toLowerCase(Locale.ROOT);
            // "TXT" and ".txt" both become ".txt". The dot keeps "a.btxt" from matching "txt".
            this.extensions[i] = extension.startsWith(".") ? extension : "." + extension;
        }
        this.description = description;
    }

    @Override
    public boolean accept(File file) {
        // Directories always pass, so the chooser can navigate.
        if (file.isDirectory()) {
            return true;
        }
        // Locale.ROOT avoids locale-specific case mappings such as the Turkish dotless i.
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public String[] getExtensions() {
        // Returns a copy, so callers cannot change the filter.
        return extensions.clone();
    }
}
