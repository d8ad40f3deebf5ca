package com.zendeno.core.heap;

/**
 * A text shown in a heap view.
 */
public class StyledText {
    private final String text;

    public StyledText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Gives the bare text, so the object can stand wherever a String is shown.
     */
    @Override
    public String toString() {
        return text;
    }
}
