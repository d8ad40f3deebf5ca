package com.welneria.framework.gui.commandlink;

/**
 * One answer of a command link dialog: a label with a description below it, and the result the
 * dialog returns when it is chosen. The default option is the one preselected.
 */
public class CommandLink {
    private final String label;
    private Object result;
    private String description;
    /**
     * Only preselects. If several options are default, CommandLinks focuses the last.
     */
    private boolean defaultOption;

    /** An option whose label is the result's string and whose result is the given object. */
    public CommandLink(Object result) {
        // The label is fixed here, so setResult later changes the result but not the label.
        this(String.valueOf(result), result);
    }

    public CommandLink(String label) {
        // The label is the result as well.
        this(label, (Object) label);
    }

    public CommandLink(String label, Object result) {
        this.label = label;
        this.result = result;
    }

    public CommandLink setDescription(String description) {
        this.description = description;
        return this;
    }

    public CommandLink withDescription(String description) {
        return setDescription(description);
    }

    public CommandLink setResult(Object result) {
        this.result = result;
        return this;
    }

    public CommandLink setDefault(boolean defaultOption) {
        this.defaultOption = defaultOption;
        return this;
    }

    public CommandLink setSelected(boolean selected) {
        return setDefault(selected);
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public Object getResult() {
        return result;
    }

    public boolean isDefault() {
        return defaultOption;
    }
}
