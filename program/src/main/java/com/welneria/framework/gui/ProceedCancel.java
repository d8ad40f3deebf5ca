package com.welneria.framework.gui;

/**
 * The possible user responses to a proceed/cancel choice.
 */
public enum ProceedCancel {
    PROCEED("Proceed"), CANCEL("Cancel");

    private String label;

    private ProceedCancel(String label) {
        this.label = label;
    }

    /**
     * Convenience method for PROCEED==this
     */
    public boolean isProceed() {
        return this == PROCEED;
    }

    public boolean isAffirmative() {
        return isProceed();
    }

    /**
     * The label is what a combo box or list displays, so changing it changes the visible text.
     */
    public String toString() {
        return label;
    }
}
