package com.welneria.framework;

/**
 * The GUI framework's hold on the program that uses it.
 */
public class Framework {
    private static FrameworkSupport helpers;

    /** What the program handed over at its start, or null before. */
    public static FrameworkSupport getHelpers() {
        return helpers;
    }

    public static void setHelpers(FrameworkSupport helpers) {
        // Set once at start; until then getHelpers returns null to every caller.
        Framework.helpers = helpers;
    }
}
