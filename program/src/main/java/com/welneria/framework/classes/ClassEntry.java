package com.welneria.framework.classes;

import java.io.File;

/**
 * A class offered by a class chooser: its name and the directory or archive it was found in.
 */
public class ClassEntry {
    private final String className;
    private final File location;

    /**
     * Neither argument is checked; both are stored as given.
     */
    public ClassEntry(String className, File location) {
        this.className = className;
        this.location = location;
    }

    public String getClassName() {
        return className;
    }

    public File getLocation() {
        return location;
    }

    @Override
    public String toString() {
        // The full class name, not the simple name, is what a list or combo box of entries shows.
        return className;
    }
}
