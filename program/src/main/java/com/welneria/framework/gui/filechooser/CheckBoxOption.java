package com.welneria.framework.gui.filechooser;

/** An option shown as a check box beside the files of a file chooser; it keeps its state between choosers. */
public class CheckBoxOption {
    private final String label;
    private boolean checked;

    public CheckBoxOption(String label, boolean checked) {
        this.label = label;
        this.checked = checked;
    }

    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Set by a chooser only when it is approved, so the same option carries its state into the
     * next chooser.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
