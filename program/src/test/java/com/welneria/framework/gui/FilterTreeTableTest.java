package com.welneria.framework.gui;

import static com.welneria.framework.gui.GuiTestSupport.onEdt;
import static com.welneria.framework.gui.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Row;
import com.welneria.framework.gui.grid.FilterTreeTable;
import com.welneria.framework.gui.quicksearch.QuickSearchMode;
import com.welneria.framework.gui.quicksearch.QuickSearchSnapshot;
import com.welneria.framework.gui.treetable.RowPath;
import com.welneria.framework.gui.treetable.TreeRowUtil;
import com.welneria.framework.gui.treetable.TreeTableModel;
import com.welneria.framework.gui.treetable.TreeTableSelectionModel;

class FilterTreeTableTest {
    /**
     * Column 0 shows the name, column 1 the size.
     */
    static class Node extends DefaultExpandableRow {
        final String name;
        final int size;

        Node(String name, int size, Node... children) {
            this.name = name;
            this.size = size;
            // A leaf gets no child list at all, which sortBySize tells by hasChildren.
            if (children.length > 0) {
                setChildren(Arrays.asList(children));
            }
        }

        public Object getValueAt(int column) {
            return column == 0 ? name : Integer.valueOf(size);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    static class Model extends TreeTableModel {
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "Name" : "Size";
        }
    }

    /**
     * alpha (5) holds alpha.io (3) with FileReader (2) and Socket (1), then alpha.net (4); beta
     * (9) holds beta.util (8) with HashMap (7).
     */
    private final Node alpha = new Node("alpha", 5,
            new Node("alpha.io", 3, new Node("FileReader", 2), new Node("Socket", 1)),
            new Node("alpha.net", 4));
    private final Node beta = new Node("beta", 9, new Node("beta.util", 8, new Node("HashMap", 7)));

    private static String shown(FilterTreeTable table) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < table.getRowCount(); i++) {
            names.add(table.getRowAt(i).toString());
        }
        return String.join(" ", names);
    }

    private static int row(FilterTreeTable table, String name) {
        for (int i = 0; i < table.getRowCount(); i++) {
            if (table.getRowAt(i).toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private FilterTreeTable createTable() {
        Model model = new Model();
        FilterTreeTable table = new FilterTreeTable();
        table.setModel(model);
        table.setSelectionModel(new TreeTableSelectionModel(table));
        model.setOriginalRows(Arrays.asList(alpha, beta));
        return table;
    }

    /** Expand and collapse show the rows below a row as the model holds them, each level keeping its state. */
    @Test
    void expandAndCollapseShowTheModelsRows() {
        FilterTreeTable table = createTable();
        assertEquals("alpha beta", shown(table));
        table.expandRow(row(table, "alpha"), true);
        table.expandRow(row(table, "alpha.io"), true);
        table.expandRow(row(table, "beta"), true);
        assertEquals("alpha alpha.io FileReader Socket alpha.net beta beta.util", shown(table));
        // Levels count from the hidden root: alpha is 1, alpha.io 2, Socket 3.
        assertEquals(3, table.getRowAt(row(table, "Socket")).getLevel());

        table.expandRow(row(table, "alpha"), false);
        // Collapsing alpha hides all three rows below it; beta stays open.
        assertEquals("alpha beta beta.util", shown(table));
        table.expandRow(row(table, "alpha"), true);
        assertEquals("alpha alpha.io FileReader Socket alpha.net beta beta.util", shown(table), "alpha.io stays expanded");

        // A collapse that hides the selected row selects the collapsed row.
        int socket = row(table, "Socket");
        table.setRowSelectionInterval(socket, socket);
        table.expandRow(row(table, "alpha.io"), false);
        assertEquals("alpha alpha.io alpha.net beta beta.util", shown(table));
        assertEquals("alpha.io", table.getRowAt(table.getSelectedRow()).toString());
    }

    /** Rows the model sorted (by size, descending) show in their new order once the model tells the table; expanded rows stay open. */
    @Test
    void sortedModelRowsShowInTheirOrder() {
        FilterTreeTable table = createTable();
        table.expandRow(row(table, "alpha"), true);
        table.expandRow(row(table, "alpha.io"), true);
        sortBySize(alpha);
        sortBySize(beta);
        List<Object> top = new ArrayList<Object>(Arrays.asList(alpha, beta));
        // Sorted by size, beta (9) comes before alpha (5), alpha.net (4) before alpha.io (3),
        // FileReader (2) before Socket (1); beta is collapsed, so beta.util stays hidden.
        top.sort(BY_SIZE_DESCENDING);
        ((Model) table.getModel()).getRoot().setChildren(top);
        ((Model) table.getModel()).fireTableDataChanged();
        assertEquals("beta alpha alpha.net alpha.io FileReader Socket", shown(table));
    }

    /**
     * Negating sorts descending; the sizes are small, so the negation cannot overflow.
     */
    private static final Comparator<Object> BY_SIZE_DESCENDING = Comparator.comparingInt(n -> -((Node) n).size);

    private static void sortBySize(Node node) {
        if (node.hasChildren()) {
            List<Object> children = new ArrayList<Object>(node.getChildren());
            children.sort(BY_SIZE_DESCENDING);
            // Children are sorted below before the sorted list is set on the node.
            children.forEach(c -> sortBySize((Node) c));
            node.setChildren(children);
        }
    }

    /** The quick search selects the shown rows whose text matches, stepping on and back around the end. */
    @Test
    void quickSearchFindsTheMatchingRows() {
        FilterTreeTable table = createTable();
        table.expandRow(row(table, "alpha"), true);
        // Of the shown rows alpha, alpha.io, alpha.net and beta, only alpha.net contains "net".
        assertTrue(table.search(new QuickSearchSnapshot("net", false, false), QuickSearchMode.QUICKSEARCH_NORMAL));
        assertEquals("alpha.net", table.getFocusedRow().toString());
        assertEquals(row(table, "alpha.net"), table.getSelectedRow());
        // Only a matching row carries the highlight text; others give null.
        assertEquals("net", table.getHighlightText(row(table, "alpha.net")));
        assertNull(table.getHighlightText(row(table, "alpha")));

        QuickSearchSnapshot a = new QuickSearchSnapshot("a", false, false);
        // From alpha.net the next row containing "a" is beta, the next one wraps to alpha, and the
        // previous one from alpha wraps back to beta.
        assertTrue(table.search(a, QuickSearchMode.QUICKSEARCH_NEXT));
        assertEquals("beta", table.getFocusedRow().toString());
        assertTrue(table.search(a, QuickSearchMode.QUICKSEARCH_NEXT));
        assertEquals("alpha", table.getFocusedRow().toString(), "around the end");
        assertTrue(table.search(a, QuickSearchMode.QUICKSEARCH_PREVIOUS));
        assertEquals("beta", table.getFocusedRow().toString());
        // A size column matches too; collapsed rows are not searched.
        assertTrue(table.search(new QuickSearchSnapshot("9", false, false), QuickSearchMode.QUICKSEARCH_NORMAL));
        assertEquals("beta", table.getFocusedRow().toString());
        // HashMap lies under the collapsed beta, so nothing matches.
        assertFalse(table.search(new QuickSearchSnapshot("HashMap", false, false), QuickSearchMode.QUICKSEARCH_NORMAL));
    }

    /** Typing into the shown table opens its quick search, which selects the row; Escape ends it. */
    @Test
    void typingSearchesTheTable() throws Exception {
        GuiTestSupport.assumeDisplay();
        FilterTreeTable table = onEdt(this::createTable);
        JFrame frame = onEdt(() -> {
            JFrame f = new JFrame("tree table");
            f.add(new JScrollPane(table));
            f.setBounds(50, 50, 500, 300);
            f.setVisible(true);
            return f;
        });
        try {
            onEdt(() -> {
                // Both levels are expanded so that HashMap is a shown row the search can reach.
                table.expandRow(row(table, "beta"), true);
                table.expandRow(row(table, "beta.util"), true);
                return table.requestFocusInWindow();
            });
            waitFor("the focus in the table", table::isFocusOwner);
            GuiTestSupport.type("Hash");
            waitFor("the match", () -> table.getSelectedRow() == row(table, "HashMap"));
            assertEquals("Hash", onEdt(() -> table.getHighlightText(row(table, "HashMap"))));
            GuiTestSupport.press(java.awt.event.KeyEvent.VK_ESCAPE);
            // Escape ends the search, and with it the highlight.
            waitFor("the search to end", () -> table.getHighlightText(row(table, "HashMap")) == null);
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /** The whole tree in depth-first order, collapsed rows too, and the path of a row from the top. */
    @Test
    void rowWalkAndPaths() {
        Model model = new Model();
        model.setOriginalRows(Arrays.asList(alpha, beta));
        List<String> walk = new ArrayList<String>();
        // Starts at the root's first child and walks depth first, into collapsed rows too.
        for (Row r = TreeRowUtil.next(model.getRoot()); r != null; r = TreeRowUtil.next(r)) {
            walk.add(r.toString());
        }
        assertEquals("alpha alpha.io FileReader Socket alpha.net beta beta.util HashMap", String.join(" ", walk));

        Expandable io = (Expandable) alpha.getChildAt(0);
        // Socket's path runs from the top row down without the hidden root: alpha, alpha.io,
        // Socket.
        RowPath path = RowPath.create((Node) io.getChildAt(1));
        assertEquals(3, path.getDepth());
        assertEquals("[alpha, alpha.io, Socket]", Arrays.toString(path.getRows()));
        assertArrayEquals(new Object[] {alpha, io}, path.getParent().getRows());
        // A top row's path has no parent.
        assertNull(RowPath.of(alpha).getParent());
    }
}
