package com.zendeno.core.settings.profiling;

/**
 * Where hot spots show the time of filtered classes.
 */
public enum HotSpotOption {
    /**
     * The only option; toString gives the label shown for it.
     */
    ADD_FILTERED_CLASSES_TO_CALLING_CLASS("Add filtered classes to calling class");

    private final String displayName;

    HotSpotOption(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
