package com.zendeno.frontend.views.heapwalker.pages;

import com.welneria.framework.util.HtmlExport;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.SelectionStep;
import com.zendeno.frontend.heapwalker.references.ReferenceRow;
import com.zendeno.frontend.heapwalker.references.ReferenceTableModel;
import com.zendeno.frontend.table.ExpandableDataRow;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

/**
 * The selection step a reference action adds to the heap walker for the references chosen in a
 * references panel (or in the reference graph). Each action makes its own page, which tells in the
 * steps panel what was selected: the chosen rows of the references table, each with its chain of
 * references up to the top level row of the table.
 */
public abstract class SelectionPage extends SelectionStep {

    private final List<ReferenceRow> references;
    private final ReferenceTableModel tableModel;

    protected SelectionPage(HeapWalkerView session) {
        super(session);
        // An empty list rather than null, so populatePanel and writeDetails need no null check.
        this.references = Collections.emptyList();
        // Null marks a selection made in the reference graph.
        this.tableModel = null;
    }

    protected SelectionPage(List<ReferenceRow> references, HeapWalkerView session, ReferenceTableModel tableModel) {
        super(session);
        // Copied so the caller's list can change afterwards without changing the step's rows.
        this.references = new ArrayList<>(references);
        this.tableModel = tableModel;
    }

    public List<ReferenceRow> getReferences() {
        // The list is returned as held, not copied.
        return references;
    }

    /** The table the references were chosen in, null for a selection in the reference graph. */
    public ReferenceTableModel getTableModel() {
        return tableModel;
    }

    @Override
    protected void populatePanel(JPanel panel) {
        // A page without rows, as from the reference graph, shows no selector.
        if (!references.isEmpty()) {
            new ItemSelector(panel, "Reference", references, "Reference:") {
                @Override
                protected Object[] expandItem(Object selectedItem) {
                    // Expanding a row shows its chain, the chosen row first and the top level row
                    // last.
                    return getChain((ReferenceRow)selectedItem).toArray();
                }

                @Override
                protected void writeItem(Object item, PrintWriter out, File baseDir) {
                    writeChain((ReferenceRow)item, out);
                }
            };
        }
    }

    @Override
    protected void writeDetails(PrintWriter out, File baseDir) {
        // Each chosen row is written with its whole chain, one text per line.
        for (ReferenceRow reference : references) {
            writeChain(reference, out);
        }
    }

    /**
     * The display texts of the row and of the rows above it, the row first: the chain of
     * references by which the chosen object is reached from the object of the top level row.
     */
    protected static List<String> getChain(ReferenceRow row) {
        List<String> chain = new ArrayList<>();
        Object current = row;
        // Climbs parents until one is not a row, such as the table root or null. For a row two
        // levels down the chain is [row, its parent, top level row].
        while (current instanceof ExpandableDataRow) {
            chain.add(((ExpandableDataRow)current).getDisplayText());
            current = ((ExpandableDataRow)current).getParent();
        }
        return chain;
    }

    private static void writeChain(ReferenceRow row, PrintWriter out) {
        for (String text : getChain(row)) {
            // Escaped so display text holding markup characters does not break the HTML export.
            out.print(HtmlExport.escape(text, false, false));
            // Each text of the chain goes on its own line.
            out.print("<br />");
        }
    }
}
