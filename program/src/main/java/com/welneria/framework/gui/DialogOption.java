package com.welneria.framework.gui;

/** The answers to a question in a dialog; the label is the text of the answer's button. */
public enum DialogOption {
    YES("Yes"), NO("No"), OK("OK"), CANCEL("Cancel");

    private final String label;

    DialogOption(String label) {
        this.label = label;
    }

    /** True for the answers that go ahead: Yes and OK. */
    public boolean isAffirmative() {
        return this == YES || this == OK;
    }

    /**
     * The same as isAffirmative: only Yes and OK.
     */
    public boolean isConfirmed() {
        return isAffirmative();
    }

    public boolean isPositive() {
        return isAffirmative();
    }

    public boolean isYes() {
        return this == YES;
    }

    @Override
    public String toString() {
        // The button label, so a constant can be shown directly in a button or list.
        return label;
    }
}
