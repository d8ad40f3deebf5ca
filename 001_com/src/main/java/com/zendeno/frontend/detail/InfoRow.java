package com.zendeno.frontend.detail;

/**
 * One line of the summary of a view, as its export writes it above the data: a label and its
 * value, such as "View filters: com.mycorp.".
 */
public class InfoRow {
    private final String label;
    private final String value;

    public InfoRow(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label + ": " + value;
    }
}
