/*
 * Loads native libraries with System.load from one directory in two passes: first the main
 * libraries, whose names contain SystemInfo.getMainLibraryName() but match neither the ti library
 * nor attach, then the ti libraries. The static loaded flag is shared by the instance load(),
 * which uses NativeLibraries' directory, and the static load(String), so once either has run the
 * instance load() does nothing.
 */
package com.zendeno.loader;

import com.welneria.framework.util.NativeLibraries;
import com.welneria.framework.util.SystemInfo;

import java.io.File;
import java.io.FilenameFilter;

public class NativeLibraryLoader implements NativeLibraries.Loader {
    private static boolean loaded = false;

    @Override
    public void load() {
        File nativeLibDir = NativeLibraries.getDirectory();
        // The flag is set even if single libraries failed to link, so a pass is never retried.
        if (!loaded) {
            loadMainLibraries(nativeLibDir);
            loadTiLibraries(nativeLibDir);
            loaded = true;
        }
    }

    /**
     * Loads the native libraries from the first directory of the given path (entries separated by
     * the path separator) that holds any of them.
     *
     * @throws UnsatisfiedLinkError if no directory of the path holds them
     */
    public static void load(String libraryPath) {
        // A null path becomes an empty list and ends in the UnsatisfiedLinkError below; entries
        // that are not directories list as null and are skipped.
        for (String entry : libraryPath == null ? new String[0] : libraryPath.split(File.pathSeparator)) {
            File dir = new File(entry);
            File[] libraries = dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.contains(SystemInfo.getMainLibraryName()) || matchesTiLibrary(name);
                }
            });
            if (libraries != null && libraries.length > 0) {
                loadMainLibraries(dir);
                loadTiLibraries(dir);
                loaded = true;
                return;
            }
        }
        throw new UnsatisfiedLinkError("No native library found in " + libraryPath);
    }

    /**
     * Matches by substring, so any file name containing the platform's ti library file name
     * counts.
     */
    private static boolean matchesTiLibrary(String fileName) {
        return fileName.contains(SystemInfo.getLibraryFileName("jprofilerti"));
    }

    private static void loadMainLibraries(File nativeLibDir) {
        File[] nativeLibsToLoad = nativeLibDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Files whose names contain attach are left out of both passes.
                return ((name.contains(SystemInfo.getMainLibraryName())) && !NativeLibraryLoader.matchesTiLibrary(name) && !name.contains("attach"));
            }
        });
        loadLibraries(nativeLibsToLoad);
    }

    private static void loadTiLibraries(File nativeLibDir) {
        File[] nativeLibsToLoad = nativeLibDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return NativeLibraryLoader.matchesTiLibrary(name);
            }
        });
        loadLibraries(nativeLibsToLoad);
    }

    /**
     * A library that fails to link is reported on stderr and the loop goes on with the rest.
     */
    private static void loadLibraries(File[] libsToLoad) {
        for (int i = 0; i < libsToLoad.length; ++i) {
            File ff = libsToLoad[i];
            try {
                String path = ff.getAbsolutePath();
                System.load(path);
            } catch (UnsatisfiedLinkError ex) {
                System.err.println("Unsatisfied link in NativeLibraryLoader: " + ff.getAbsolutePath() + " reason:" + ex.getMessage());
            }
        }
    }
}
