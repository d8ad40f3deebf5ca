package com.zendeno.frontend.detail;

/**
 * One line of the summary of a view, as its export writes it above the data: a label and its
 * value, such as "View filters: com.mycorp.".
 */
public class InfoRow {
    private final String label;
    private final String value;
    private final boolean html;

    public InfoRow(String label, String value) {
        this(label, value, false);
    }

    private InfoRow(String label, String value, boolean html) {
        this.label = label;
        this.value = value;
        this.html = html;
    }

    /** The same row with its value taken as HTML markup, which an HTML export writes unescaped. */
    public InfoRow asHtml() {
        return new InfoRow(label, value, true);
    }

    /** asHtml, as the heap walker's summary rows name it. */
    public InfoRow markHtml() {
        return asHtml();
    }

    public boolean isHtml() {
        return html;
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
