package com.welneria.framework.itemlist;

/**
 * What a list of saved items is shown for: to open one of them, or to save under a name.
 */
public enum ItemAction {
    OPEN("Open"),
    SAVE("Save");

    private final String label;

    ItemAction(String label) {
        this.label = label;
    }

    /** The label of the button that does it. */
    public String getLabel() {
        return label;
    }
}
