package com.welneria.framework.util;

import java.io.File;
import java.net.URI;
import java.net.URL;

/**
 * Where a class was loaded from: a jar, or a directory of class files. The root and base directory are the
 * directory holding the jar, or the root of the class directory.
 */
public class ClassLocation {
    private final boolean jar;
    private final File dir;

    private ClassLocation(boolean jar, File dir) {
        this.jar = jar;
        this.dir = dir;
    }

    /** Null if the class was loaded from neither a jar file nor a class directory. */
    public static ClassLocation forClass(Class<?> cls) {
        // The class file's resource name: com.a.B gives com/a/B.class.
        String resource = cls.getName().replace('.', '/') + ".class";
        ClassLoader loader = cls.getClassLoader();
        // Classes of the bootstrap loader have a null loader, so the system loader is asked
        // instead.
        URL url = loader == null ? ClassLoader.getSystemResource(resource) : loader.getResource(resource);
        try {
            if (url != null && url.getProtocol().equals("jar")) {
                String path = url.getPath();
                // A jar URL's path is the jar file's URI, then "!/" and the entry; the part before
                // "!/" names the jar.
                File jarFile = new File(new URI(path.substring(0, path.indexOf("!/"))));
                return new ClassLocation(true, jarFile.getAbsoluteFile().getParentFile());
            } else if (url != null && url.getProtocol().equals("file")) {
                File root = new File(url.toURI()).getAbsoluteFile();
                // Goes up one level per segment of the resource name: com/a/B.class has three,
                // which leads from the class file to the root of the class directory.
                for (int i = resource.split("/").length; i > 0; i--) {
                    root = root.getParentFile();
                }
                return new ClassLocation(false, root);
            }
        } catch (Exception e) {
            // a location that is not a local file is not handled
        }
        return null;
    }

    public boolean isJar() {
        return jar;
    }

    public boolean isFromJar() {
        return jar;
    }

    public File getBaseDir() {
        return dir;
    }

    public File getRootDir() {
        return dir;
    }
}
