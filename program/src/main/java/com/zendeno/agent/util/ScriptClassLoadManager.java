package com.zendeno.agent.util;

import com.zendeno.agent.util.collections.WeakKeyMap;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Defines the compiled script classes of the configuration, once for every class loader whose
 * classes a script works with, so that the script sees the classes of that loader.
 */
public class ScriptClassLoadManager {
    // A script loader holds its parent, the key, so it is kept behind a WeakReference, else the
    // key would never be released.
    private final Map<ClassLoader, WeakReference<ScriptLoader>> loaders = new WeakKeyMap<ClassLoader, WeakReference<ScriptLoader>>();

    /**
     * Forgets all loaded script classes; the next load defines them again from the current bytes.
     */
    public synchronized void reset() {
        loaders.clear();
    }

    /**
     * @param className the binary name of the script class
     * @param scriptBytes class bytes by class name
     * @param parent the loader whose classes the script uses
     */
    public synchronized Class<?> loadClass(String className, Map<String, byte[]> scriptBytes, ClassLoader parent) throws ClassNotFoundException {
        WeakReference<ScriptLoader> reference = loaders.get(parent);
        ScriptLoader loader = reference != null ? reference.get() : null;
        if (loader == null || loader.scriptBytes != scriptBytes) {
            loader = new ScriptLoader(parent, scriptBytes);
            loaders.put(parent, new WeakReference<ScriptLoader>(loader));
        }
        return loader.loadClass(className);
    }

    private static class ScriptLoader extends ClassLoader {
        private final Map<String, byte[]> scriptBytes;

        ScriptLoader(ClassLoader parent, Map<String, byte[]> scriptBytes) {
            super(parent);
            this.scriptBytes = scriptBytes;
        }

        @Override
        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Script classes are defined here first, so that a script never resolves to a class of
            // the same name in the parent.
            Class<?> c = findLoadedClass(name);
            if (c == null && scriptBytes.containsKey(name)) {
                c = findClass(name);
            }
            return c != null ? c : super.loadClass(name, resolve);
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            byte[] bytes = scriptBytes.get(name);
            if (bytes == null) {
                throw new ClassNotFoundException(name);
            }
            return defineClass(name, bytes, 0, bytes.length);
        }
    }
}
