package com.zendeno.frontend.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

import org.junit.jupiter.api.Test;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.quicksearch.QuickSearchMode;
import com.welneria.framework.gui.quicksearch.QuickSearchSnapshot;
import com.jidesoft.grid.Row;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.detail.FilterSectionBase;
import com.zendeno.frontend.detail.FilterSectionPanel;

/**
 * The program's tree table view ({@link TreeTableView} with its {@link ExpandableTreeTable}) over
 * {@link ExpandableDataRow} rows of a sortable model: rows expand and collapse under their parent,
 * a refresh with new row objects keeps the expanded and selected rows, the model's sort orders the
 * top-level rows, the HTML export writes the shown rows indented, and initChildren reaches every
 * child's subtree.
 */
class TreeTableViewTest {

    static class Node {
        final String name;
        final int size;
        final List<Node> children;

        Node(String name, int size, Node... children) {
            this.name = name;
            this.size = size;
            this.children = Arrays.asList(children);
        }
    }

    static class NameColumn extends ColumnDefinition<Node> {
        NameColumn() {
            super("Name");
        }

        public Object getValue(Node node) {
            return node.name;
        }
    }

    static class SizeColumn extends ColumnDefinition<Node> {
        SizeColumn() {
            super("Size");
        }

        public Object getValue(Node node) {
            return node.size;
        }

        @Override
        protected ColumnSortType getType() {
            return ColumnSortType.INTEGER_NUMBER;
        }
    }

    static class NodeModel extends SortableTableModel<Node> {
        NodeModel(TableHost<?, ?> host) {
            super(host);
        }

        @Override
        protected void collectColumns(List<ColumnDefinition<Node>> columns) {
            columns.add(new NameColumn());
            columns.add(new SizeColumn());
        }

        @Override
        protected Node computeRowValue(Object row) {
            return row instanceof NodeRow ? (Node) ((NodeRow) row).getRowValueObject() : (Node) row;
        }
    }

    /** A row of a node; rows built anew for the same node count as the same row. */
    static class NodeRow extends ExpandableDataRow {
        NodeRow(Node node, SortableTableModel<?> model) {
            super(node, model);
            List<NodeRow> children = new ArrayList<NodeRow>();
            for (Node child : node.children) {
                children.add(new NodeRow(child, model));
            }
            if (!children.isEmpty()) {
                setChildren(children);
            }
        }

        @Override
        protected Object getColumnValue(ColumnDefinition column) {
            return column.getValue(getRowValueObject());
        }

        @Override
        public boolean isSameRow(ExpandableDataRow other) {
            return ((Node) other.getRowValueObject()).name.equals(((Node) getRowValueObject()).name);
        }
    }

    static class NodeView extends TreeTableView<DialogHost, NodeModel> {
        private NodeModel model;

        NodeView(FilterSectionPanel<DialogHost> panel) {
            super(panel);
        }

        @Override
        protected SortableTableModel createModel() {
            if (model == null) {
                model = new NodeModel(this);
            }
            return model;
        }

        @Override
        protected NodeModel createRootModel() {
            return (NodeModel) createModel();
        }

        @Override
        protected Row createRow(Object userObject, SortableTableModel miniModel) {
            return new NodeRow((Node) userObject, miniModel);
        }
    }

    static class Group extends FilterSectionPanel<DialogHost> {
        Group() {
            super(null, new DetailColumn<DialogHost>() {
                public boolean isVisible(FilterSectionBase<DialogHost> view) {
                    return true;
                }

                public String getText(DialogHost view, String forRow) {
                    return null;
                }

                public Icon getIcon(DialogHost view) {
                    return null;
                }

                public BaseAction getRenderer(DialogHost view) {
                    return null;
                }

                public DetailColumn<DialogHost> copy() {
                    return this;
                }
            });
        }

        public void attachSection(FilterSection<DialogHost> section) {
            addSection(section);
        }

        public String getSectionTitle() {
            return "Nodes";
        }

        public Icon getIcon(boolean selected) {
            return null;
        }
    }

    private static ArrayList<Node> nodes() {
        return new ArrayList<Node>(Arrays.asList(
                new Node("Alpha", 5, new Node("a1", 1), new Node("a2", 2)),
                new Node("Beta", 30, new Node("b1", 3, new Node("b1x", 4))),
                new Node("Gamma", 10)));
    }

    private static List<String> shownRows(ExpandableTreeTable table) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < table.getRowCount(); i++) {
            Row row = table.getRowAt(i);
            names.add(((Node) ((ExpandableDataRow) row).getRowValueObject()).name + "@" + row.getLevel());
        }
        return names;
    }

    private static int indexOf(ExpandableTreeTable table, String name) {
        for (int i = 0; i < table.getRowCount(); i++) {
            if (((Node) ((ExpandableDataRow) table.getRowAt(i)).getRowValueObject()).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    void rowsExpandUnderTheirParentAndSurviveARefresh() {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display: run under Xvfb");
        SwingStyles.callOnEdt(() -> {
            NodeView view = new NodeView(new Group());
            view.initialize();
            // Laying out the view makes the tree table the shown card.
            assertTrue(view.isTreeTableView());
            view.refreshRows(nodes(), 0);

            ExpandableTreeTable table = view.getTable();
            assertEquals(Arrays.asList("Alpha@1", "Beta@1", "Gamma@1"), shownRows(table));
            assertEquals("Size", table.getColumnName(1));
            assertEquals(30, table.getValueAt(1, 1));

            table.expandRow(indexOf(table, "Beta"), true);
            table.expandRow(indexOf(table, "b1"), true);
            assertEquals(Arrays.asList("Alpha@1", "Beta@1", "b1@2", "b1x@3", "Gamma@1"), shownRows(table));

            table.expandRow(indexOf(table, "Beta"), false);
            assertEquals(Arrays.asList("Alpha@1", "Beta@1", "Gamma@1"), shownRows(table));
            table.expandRow(indexOf(table, "Beta"), true);
            assertEquals(Arrays.asList("Alpha@1", "Beta@1", "b1@2", "b1x@3", "Gamma@1"), shownRows(table));

            // New row objects for the same nodes: Beta and b1 stay expanded, b1 stays selected.
            table.getSelectionModel().setSelectionInterval(indexOf(table, "b1"), indexOf(table, "b1"));
            view.refreshRows(nodes(), 0);
            assertEquals(Arrays.asList("Alpha@1", "Beta@1", "b1@2", "b1x@3", "Gamma@1"), shownRows(table));
            assertEquals(indexOf(table, "b1"), table.getSelectedRow());
            assertEquals("b1", view.getSelectionDescription());

            // The model's sort by size (largest first) orders the top-level rows.
            view.getTableModel().sortByColumn(1);
            view.updateData(0);
            assertEquals(Arrays.asList("Beta@1", "b1@2", "b1x@3", "Gamma@1", "Alpha@1"), shownRows(table));

            // The HTML export writes the shown rows, the children indented.
            StringWriter html = new StringWriter();
            view.exportHtml(new PrintWriter(html), null);
            String text = html.toString();
            assertEquals(5, text.split("<tr>", -1).length - 1);
            assertTrue(text.indexOf("Beta") < text.indexOf("b1x") && text.indexOf("b1x") < text.indexOf("Alpha"), text);
            assertTrue(text.contains("padding-left: 32px\"></span>b1x"), text);
            return null;
        });
    }

    @Test
    void aViewWithoutTreeTableShowsThePlainTableAndResets() {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display: run under Xvfb");
        SwingStyles.callOnEdt(() -> {
            NodeView view = new NodeView(new Group()) {
                @Override
                protected NodeModel createRootModel() {
                    return null;
                }
            };
            view.initialize();
            assertFalse(view.isTreeTableView());
            view.resetView();
            return null;
        });
    }

    @Test
    void initChildrenReachesTheSubtreeOfEveryChild() {
        List<SortableTableModel<?>> rebuilt = new ArrayList<SortableTableModel<?>>();
        class CountingModel extends NodeModel {
            CountingModel() {
                super(null);
            }

            @Override
            public void rebuildColumns() {
                super.rebuildColumns();
                rebuilt.add(this);
            }
        }
        CountingModel alpha = new CountingModel();
        CountingModel beta = new CountingModel();
        NodeRow root = new NodeRow(new Node("Root", 0), new CountingModel());
        root.setChildren(Arrays.asList(new NodeRow(nodes().get(0), alpha), new NodeRow(nodes().get(1), beta)));
        rebuilt.clear();

        // Alpha's model rebuilds for Alpha and a1, beta's for b1 and b1x below the second child Beta.
        root.initChildren();
        assertEquals(Arrays.asList(alpha, alpha, beta, beta), rebuilt);
    }

    @Test
    void rowsLoadAfterTheRowsFoundByAQuickSearchWereCleared() {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display: run under Xvfb");
        SwingStyles.callOnEdt(() -> {
            NodeView view = new NodeView(new Group());
            view.initialize();
            NodeModel model = (NodeModel) view.getTableModel();
            model.updateRows(nodes());
            int found = model.quickSearch(new QuickSearchSnapshot("Beta", false, false), QuickSearchMode.QUICKSEARCH_NORMAL);
            assertEquals("Beta", model.getValueAt(found, 0));

            model.clearRows();
            model.updateRows(new ArrayList<Node>(Arrays.asList(new Node("Delta", 7))));
            assertEquals(1, model.getRowCount());
            assertEquals("Delta", model.getValueAt(0, 0));
            return null;
        });
    }
}
