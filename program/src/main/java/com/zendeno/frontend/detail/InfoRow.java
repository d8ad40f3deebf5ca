package com.zendeno.frontend.detail;

import javax.swing.Icon;

/**
 * One line of the summary of a view, as its export writes it above the data: a label and its
 * value, such as "View filters: com.mycorp.".
 */
public class InfoRow {
    private final String label;
    private final String value;
    private final boolean html;
    private final Icon icon;

    public InfoRow(String label, String value) {
        // A plain-text row without an icon.
        this(label, value, false, null);
    }

    /** A row whose value is shown with an icon (a thread selection's or thread status's); null for none. */
    public InfoRow(String label, String value, Icon icon) {
        this(label, value, false, icon);
    }

    private InfoRow(String label, String value, boolean html, Icon icon) {
        this.label = label;
        this.value = value;
        this.html = html;
        this.icon = icon;
    }

    /** The same row with its value taken as HTML markup, which an HTML export writes unescaped. */
    public InfoRow asHtml() {
        // A new row is returned and this one is left as it was. The fields are final, so a row
        // never changes once made.
        return new InfoRow(label, value, true, icon);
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

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        // A null label or value is written as "null", e.g. "Threads: null".
        return label + ": " + value;
    }
}
