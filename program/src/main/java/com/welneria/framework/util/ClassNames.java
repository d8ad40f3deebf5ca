package com.welneria.framework.util;

/**
 * Splits fully qualified class names.
 */
public class ClassNames {
    /**
     * The name after the last dot; a name without a package is returned whole.
     */
    public static String getClassName(String className) {
        // Without a dot lastIndexOf gives -1, so the substring starts at 0.
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /**
     * The name before the last dot, or "" for the default package.
     */
    public static String getPackageName(String className) {
        int index = className.lastIndexOf('.');
        return index < 0 ? "" : className.substring(0, index);
    }
}
