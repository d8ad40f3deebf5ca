// Stand-in for the installer runtime's ClasspathModificator: adds a jar to the application class path at run
// time. Since Java 9 the application class loader takes a jar only through its instrumentation hook, which needs
// --add-opens java.base/jdk.internal.loader=ALL-UNNAMED; without it the call throws.
package com.install4j.runtime.installer.helper;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class ClasspathModificator {
    public static void addClassPath(File file) throws Exception {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        if (loader instanceof URLClassLoader) {
            Method addURL = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
            addURL.setAccessible(true);
            addURL.invoke(loader, file.toURI().toURL());
        } else {
            Method append = loader.getClass().getDeclaredMethod("appendToClassPathForInstrumentation", String.class);
            append.setAccessible(true);
            append.invoke(loader, file.getPath());
        }
    }
}
