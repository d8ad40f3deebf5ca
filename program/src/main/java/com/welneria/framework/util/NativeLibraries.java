package com.welneria.framework.util;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The directory of the installation's native libraries, and the loaders that load them from it when native code
 * is needed.
 */
public class NativeLibraries {
    public interface Loader {
        void load();
    }

    /**
     * Null until setDirectory is called.
     */
    private static File directory;
    /**
     * Copy-on-write, so loaders can be added from several threads without a lock.
     */
    private static final List<Loader> loaders = new CopyOnWriteArrayList<Loader>();

    public static File getDirectory() {
        return directory;
    }

    public static void setDirectory(File dir) {
        directory = dir;
    }

    public static void addLoader(Loader loader) {
        loaders.add(loader);
    }
}
