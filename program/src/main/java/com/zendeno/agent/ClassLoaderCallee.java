/*
 * Holds callbacks for class-loading code. They decide whether a class name from the agent packages
 * should go to the bootstrap loader, load such classes there, and allow setAccessible only for
 * agent nest hosts from this class's own loader. Each decision method returns false on any
 * Throwable.
 */
package com.zendeno.agent;

public class ClassLoaderCallee {

    public static final String ZENDENO_SCRIPT_PREFIX = "com.zendeno.agent.__ZendeNo_";

    /**
     * Returns false for a null name, for an object that is not a ClassLoader, or on any exception.
     */
    public static boolean __ejt_useSystemClassLoader(Object classLoader, String name) {
        try {
            if (name == null) {
                return false;
            }
            if (!(classLoader instanceof ClassLoader)) {
                return false;
            }
            return useSystemClassLoader(name);
        } catch (Throwable t) {
            // Fail silently
            return false;
        }
    }

    private static boolean useSystemClassLoader(String name) {
        // The script prefix is checked first because it lies inside com.zendeno.agent. So
        // "com.zendeno.agent.__ZendeNo_X" gives false, while "com.zendeno.agent.Agent" and
        // "com.zendeno.api.agent.Foo" give true.
        if (name.startsWith(ZENDENO_SCRIPT_PREFIX)) {
            return false;
        }
        if (!name.startsWith("com.zendeno.agent") && !name.startsWith("com.zendeno.api.agent")) {
            return false;
        }
        return true;
    }

    public static Class __ejt_loadClass(Object cl, String name) throws ClassNotFoundException {
        // A null loader means the bootstrap loader; the class is initialized, and the cl argument
        // is not used.
        return Class.forName(name, true, null);
    }

    /**
     * True only for a non-null nest host whose name starts with "com.zendeno" and which was
     * loaded by this class's loader.
     */
    public static boolean __ejt_canSetAccessible(Class<?> nestHost, Class<?> result) {
        try {
            if (nestHost != null) {
                if (!nestHost.getName().startsWith("com.zendeno")) {
                    return false;
                } else {
                    ClassLoader cl2 = nestHost.getClassLoader();
                    ClassLoader cl3 = ClassLoaderCallee.class.getClassLoader();
                    if (cl2 != cl3) {
                        return false;
                    }
                }
            } else {
                return false;
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
