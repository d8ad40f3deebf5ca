package com.zendeno.frontend.views.base.tree;

import com.zendeno.frontend.detail.InfoRow;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The summary a tree view shows with its tree: its summary rows, each a label and its value, laid
 * out in {@link #getColumnCount()} columns (label and value cells in turn).
 */
public class SummaryPanel extends JPanel {
    private final JComponent view;

    public SummaryPanel(JComponent view) {
        this.view = view;
        // Not opaque, so the surrounding view's background shows through.
        setOpaque(false);
    }

    public JComponent getView() {
        return view;
    }

    /** The number of cells in a line: labels and values in turn. */
    protected int getColumnCount() {
        return 2;
    }

    /** Shows the rows. */
    public void setRows(List<InfoRow> rows) {
        // The old rows are removed first, so each call replaces the whole summary.
        removeAll();
        // Zero rows means as many lines as needed; at least two columns keep each value beside its
        // label, with gaps of 8 by 2 pixels.
        setLayout(new GridLayout(0, Math.max(2, getColumnCount()), 8, 2));
        for (InfoRow row : rows) {
            add(new JLabel(row.getLabel() + ":"));
            add(new JLabel(row.isHtml() ? "<html>" + row.getValue() + "</html>" : row.getValue()));
        }
        // Needed after changing the children, or the new rows are not laid out and drawn.
        revalidate();
        repaint();
    }
}
