package com.zendeno.frontend.table;

import com.welneria.framework.util.HtmlExport;

import java.io.File;
import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Writes the cells of a table row as HTML: a label's icon and text, indented by its tree level in
 * the first column, or the labels of a panel; a cell may span the next columns.
 */
public class TraceHtmlWriter {
    private static final int INDENT = 16;

    private final int columnCount;
    /**
     * The span holds for one cell only: startCell writes it and resets it to 1, so it must be set
     * just before the cell it is meant for.
     */
    private int colspan = 1;

    public TraceHtmlWriter(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /** The next cell spans this many columns. */
    public void setColspan(int colspan) {
        this.colspan = colspan;
    }

    public void addColumnSpan(int colspan) {
        setColspan(colspan);
    }

    public void writeLabel(JLabel label, PrintWriter out, File directory, int level) {
        // Right and trailing alignment both become align="right"; any other alignment gives no
        // align attribute.
        startCell(out, label.getHorizontalAlignment() == JLabel.RIGHT || label.getHorizontalAlignment() == JLabel.TRAILING);
        if (level > 0) {
            // An empty padded span indents by level, for example level 2 gives 32 px; level 0 or
            // below gives no span.
            out.print("<span style=\"padding-left: " + (level * INDENT) + "px\"></span>");
        }
        HtmlExport.exportLabel(out, label, directory);
        out.print("</td>");
    }

    public void writeLabelCell(JLabel label, PrintWriter out, File directory, int indentation) {
        writeLabel(label, out, directory, indentation);
    }

    public void writePanel(JPanel panel, PrintWriter out, File directory) {
        startCell(out, false);
        HtmlExport.exportPanel(out, panel, directory);
        out.print("</td>");
    }

    public void writePanelCell(JPanel panel, PrintWriter out, File directory) {
        writePanel(panel, out, directory);
    }

    private void startCell(PrintWriter out, boolean right) {
        out.print("<td nowrap");
        // A span of 1 or less writes no colspan attribute.
        if (colspan > 1) {
            out.print(" colspan=\"" + colspan + "\"");
        }
        if (right) {
            out.print(" align=\"right\"");
        }
        out.print(">");
        colspan = 1;
    }
}
