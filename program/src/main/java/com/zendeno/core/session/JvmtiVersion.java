/*
 * Orders agent interface levels by their declaration order. isAtLeast and isAtMost compare
 * ordinals, and latest returns the last constant, JVMTI11.
 */
package com.zendeno.core.session;

/**
 * JVMTI levels, each with a description and a family name.
 */
public enum JvmtiVersion {

    /**
     * Declaration order is the ranking, so JVMTI11_RESTRICTED is above JVMTI10 and below JVMTI11;
     * reordering changes every comparison.
     */
    JVMTI10("JVMTI 1.0 (Java 1.5)", "Java 1.5"),
    JVMTI11_RESTRICTED("Restricted JVMTI 1.1 (IBM Java 1.6 and higher)", "IBM JVMs"),
    JVMTI11("JVMTI 1.1 (Java 1.6 and higher)", "JVMTI");

    private String description;
    private String family;

    JvmtiVersion(String description, String family) {
        this.description = description;
        this.family = family;
    }

    /**
     * The agent interface of no session: none.
     */
    public static JvmtiVersion none() {
        // Returns null, so passing this value to isAtLeast or isAtMost throws
        // NullPointerException.
        return null;
    }

    public static JvmtiVersion latest() {
        return values()[values().length - 1];
    }

    public boolean isAtMost(JvmtiVersion version) {
        return ordinal() <= version.ordinal();
    }

    public boolean isAtLeast(JvmtiVersion version) {
        return ordinal() >= version.ordinal();
    }

    public String getFamily() {
        return family;
    }

    @Override
    public String toString() {
        return description;
    }

}
