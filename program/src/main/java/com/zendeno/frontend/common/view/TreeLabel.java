package com.zendeno.frontend.common.view;

/**
 * The value of a tree row's first column: the label of the row's node, and whether the row's
 * average is shown with it.
 */
public final class TreeLabel {
    private final String text;
    private final boolean averageShown;

    /**
     * Instances are made only through create.
     */
    private TreeLabel(String text, boolean averageShown) {
        this.text = text;
        this.averageShown = averageShown;
    }

    public static TreeLabel create(String text, boolean averageShown) {
        return new TreeLabel(text, averageShown);
    }

    public boolean isAverageShown() {
        return averageShown;
    }

    @Override
    public String toString() {
        // This text is what a renderer shows for the value; the average flag is not part of it.
        return text;
    }
}
