package com.zendeno.frontend.base.view.mode;

/**
 * How a tree view shows its nodes: as a tree or as a tree map.
 */
public enum DisplayMode {
    /**
     * The keys are used in command-line options and exports, so changing one breaks existing uses
     * of it.
     */
    TREE("tree"),
    TREE_MAP("treemap");

    private final String key;

    DisplayMode(String key) {
        this.key = key;
    }

    /** The mode's name in command-line options and exports. */
    public String getKey() {
        return key;
    }
}
