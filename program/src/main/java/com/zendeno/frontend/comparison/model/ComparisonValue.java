package com.zendeno.frontend.comparison.model;

/**
 * One parameter of a comparison: its value and the label under which the result shows it, or
 * null for a value that the result only uses and doesn't show.
 */
public class ComparisonValue {

    /**
     * A null label hides the parameter from the window's table and from every export.
     */
    private final String label;
    private final Object value;

    public ComparisonValue(String label, Object value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public Object getValue() {
        return value;
    }
}
