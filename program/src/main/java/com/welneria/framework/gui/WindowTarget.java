package com.welneria.framework.gui;

/** Where something is opened when the current window is in use; the label is the answer's text. */
public enum WindowTarget {
    NEW_WINDOW("Open a new window"), THIS_WINDOW("Use the current window"), CANCEL("Cancel");

    private final String label;

    WindowTarget(String label) {
        this.label = label;
    }

    /**
     * Lists, combo boxes and enum alert options show this label instead of the constant name.
     */
    @Override
    public String toString() {
        return label;
    }
}
