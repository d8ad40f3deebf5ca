/*
 * Combines the jar paths of a wrapped ClassPathSource with the absolute paths of jar files found
 * directly in one directory, which is scanned once when the object is built.
 */
package com.zendeno.session;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JarDirectoryClassPath implements ClassPathSource {
    private final ClassPathSource delegate;
    private final List<String> jarPaths = new ArrayList<String>();

    public JarDirectoryClassPath(ClassPathSource delegate, File jarDirectory) {
        this.delegate = delegate;
        collectJarPaths(jarPaths, jarDirectory);
    }

    public static List<String> collectJarPaths(List<String> jarPaths, File jarDirectory) {
        if (jarDirectory.isDirectory()) {
            File[] files = jarDirectory.listFiles();
            if (files != null) {
                if (jarPaths == null) jarPaths = new ArrayList<String>();
                for (File file : files) {
                    // Subdirectories are not searched; a file counts when its name ends in jar in
                    // any case, whether or not a dot comes before it.
                    if (file.isFile() && file.getName().toLowerCase().endsWith("jar")) {
                        jarPaths.add(file.getAbsolutePath());
                    }
                }
            }
        }
        // If the directory can't be listed, the passed list comes back unchanged, null included.
        return jarPaths;
    }

    @Override
    public List<String> getJarPaths() {
        // With no local jars the delegate's own list is returned as is; otherwise the delegate's
        // entries come first.
        if (jarPaths.isEmpty()) return delegate.getJarPaths();
        List<String> result = new ArrayList<String>(delegate.getJarPaths());
        result.addAll(jarPaths);
        return result;
    }
}
