package com.welneria.framework;

/**
 * The GUI framework's hold on the program that uses it.
 */
public class Framework {
    private static FrameworkSupport helpers;

    public static void setHelpers(FrameworkSupport helpers) {
        Framework.helpers = helpers;
    }
}
