package com.zendeno.core.deobfuscation;

/**
 * The obfuscator whose mapping file turns obfuscated class and member names back into the
 * original ones.
 */
public enum DeobfuscationMode {
    NONE("none", "None"),
    PROGUARD("proguard", "ProGuard"),
    YGUARD("yguard", "yGuard");

    /**
     * name is the lower-case key used on the command line and in saved settings; displayName is
     * what toString shows.
     */
    private final String name;
    private final String displayName;

    DeobfuscationMode(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the mode of the name, in any case, or null
     */
    public static DeobfuscationMode fromName(String name) {
        for (DeobfuscationMode mode : values()) {
            // Case-insensitive, so "ProGuard" finds PROGUARD. A null or unknown name matches
            // nothing and gives null.
            if (mode.name.equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return null;
    }

    /**
     * The values of the command line option, as "[none|proguard|yguard]".
     */
    public static String getOptionFormat() {
        StringBuilder format = new StringBuilder("[");
        for (DeobfuscationMode mode : values()) {
            // Ordinal 0 gets no separator, so the result is "[none|proguard|yguard]", in
            // declaration order.
            format.append(mode.ordinal() > 0 ? "|" : "").append(mode.name);
        }
        return format.append(']').toString();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
