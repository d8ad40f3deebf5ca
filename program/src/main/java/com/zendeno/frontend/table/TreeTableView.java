/*
 * Shows the rows of a SortableTableModel as an expandable tree table placed in its own card of the
 * host's card panel. createComponents builds the tree model around the root model from
 * createRootModel, the table, its scroll pane, the sorting header renderer and an optional footer;
 * layoutComponents then shows that card. refreshRows reloads the root model, rebuilds the
 * top-level rows with createRow and restores expansion, selection and focus by matching the old
 * RowPaths against the new rows. When another card is active, focus, search, HTML export, footer
 * and main-component calls fall back to TableHost.
 */
package com.zendeno.frontend.table;

import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.quicksearch.PointAwareTable;
import com.welneria.framework.gui.treetable.RowPath;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.RootExpandableRow;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTableModel;
import com.jidesoft.swing.JideScrollPane;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.FilterSectionPanel;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

@SuppressWarnings("serial")
public abstract class TreeTableView<F extends DialogHost, M extends SortableTableModel<?>> extends TableHost<F, M> {

    /**
     * Used both as the card name and as the table's component name; isTreeTableView compares the
     * active card against it.
     */
    public static final String TREE_TABLE_NAME = "treeTable";
    private ExpandableTreeTable table;
    private JideScrollPane scrollPane;
    /**
     * Null when createRootModel returned null; most methods check table or model before use.
     */
    private TreeTableModel2<M> model;

    /**
     * Only created when hasFooter() is true during component creation.
     */
    private NodeKey footer;

    public TreeTableView(FilterSectionPanel<F> filterPanel, DetailColumn<F> detailColumn) {
        super(filterPanel, detailColumn);
    }

    public TreeTableView(FilterSectionPanel<F> filterPanel) {
        super(filterPanel);
    }

    @Override
    public void requestViewFocus() {
        if (isTreeTableView()) {
            table.requestViewFocus();
        } else {
            super.requestViewFocus();
        }
    }

    @Override
    public void refreshColumns() {
        super.refreshColumns();
        if (table != null) {
            // Columns are configured against the root model, not the tree wrapper; skipped when no
            // table was built.
            configureColumns(table, model.getRootModel());
        }
    }

    @Override
    public void afterInitialization() {
        super.afterInitialization();

        if (table != null) {
            // Queued on the event dispatch thread so the first row load runs after
            // afterInitialization has returned.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    getTableModel().updateRows((ArrayList<?>) null);
                }
            });
        }
    }

    public TreeTableModel2<M> getTreeModel() {
        return model;
    }

    public ExpandableTreeTable getTable() {
        return table;
    }

    @Override
    public void updateData(int updateType) {
        if (table != null) {
            // The header is repainted after the rows are rebuilt so the sort arrow follows the new
            // sort state.
            refreshRows(null, updateType);
            table.getTableHeader().repaint();
        }
        // The TableHost update still runs when there is no tree model or when the tree's root
        // model is a different object from getTableModel().
        if (getTreeModel() == null || getTreeModel().getRootModel() != getTableModel()) {
            super.updateData(updateType);
        }
    }

    /**
     * Sorts depth first: each ExpandableDataRow child has its own children sorted before its
     * siblings are ordered. The sort model is the model owner of the last ExpandableDataRow child
     * found; if there is none, the child list is left as it is.
     */
    protected void sortChildren(ExpandableDataRow expandableDataRow) {
        int childCount = expandableDataRow.getChildrenCount();
        List children = expandableDataRow.getChildren();
        SortableTableModel childrenModel = null;
        for (int nodeIndex = 0; nodeIndex < childCount; ++nodeIndex) {
            Object node = expandableDataRow.getChildAt(nodeIndex);
            if (node instanceof ExpandableDataRow) {
                ExpandableDataRow child = (ExpandableDataRow) node;
                sortChildren(child);
                childrenModel = child.getModelOwner();
            }
        }
        if (childrenModel != null) {
            sortRowList(children, childrenModel);
            // The list sorted in place is handed back through setChildren.
            expandableDataRow.setChildren(children);
        }
    }

    /**
     * Orders rows by ascending sort index from the given model; example: indices 7 and 3 give 4,
     * so the second row comes first. Pairs that are not both ExpandableDataRow compare as equal.
     */
    private void sortRowList(List rowList, final SortableTableModel sortModel) {
        Collections.sort(rowList, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                if (object1 instanceof ExpandableDataRow && object2 instanceof ExpandableDataRow) {
                    return sortModel.getSortIndex(object1) - sortModel.getSortIndex(object2);
                }
                return 0;
            }

        });
    }

    /**
     * Records a path for each current table row that is expanded; every row is cast to
     * ExpandableRow. Paths follow table order, so a parent's path comes before its children's.
     */
    public RowPath[] getExpandedRows() {
        List expandedRows = new ArrayList();
        int rowCount = table.getRowCount();

        for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
            ExpandableRow row = (ExpandableRow) table.getRowAt(rowIndex);
            if (row.isExpanded()) {
                expandedRows.add(RowPath.create(row));
            }
        }

        return (RowPath[]) expandedRows.toArray(new RowPath[expandedRows.size()]);
    }

    /**
     * Each path is re-resolved against the current tree; when only a prefix still matches, the
     * deepest matching row is expanded. With paths from getExpandedRows, parents come first, so a
     * child is already visible when its index is looked up; rows not found (-1) are skipped.
     */
    public void expandRows(RowPath fullPaths[]) {
        for (RowPath fullPath : fullPaths) {
            RowPath path = resolvePath(fullPath);
            if (path != null) {
                int rowIndex = table.getRowIndex(path.getLastRow());
                if (rowIndex > -1) {
                    table.expandRow(rowIndex, true);
                }
            }
        }
    }

    /**
     * Paths instead of indices let the selection survive a rebuild of the rows.
     */
    public RowPath[] getSelectedRows() {
        int selectedIndices[] = table.getSelectedRows();
        RowPath selectedPaths[] = new RowPath[selectedIndices.length];

        for (int i = 0; i < selectedPaths.length; ++i) {
            selectedPaths[i] = RowPath.create((ExpandableRow) table.getRowAt(selectedIndices[i]));
        }

        return selectedPaths;
    }

    /**
     * Replaces the current selection; returns true when at least one path resolved to a row
     * present in the table.
     */
    public boolean selectRows(RowPath[] fullPaths) {
        boolean atLeastOneRowSelected = false;
        table.clearSelection();
        for (RowPath fullPath : fullPaths) {
            RowPath path = resolvePath(fullPath);
            if (path != null) {
                int rowIndex = table.getRowIndex(path.getLastRow());
                if (rowIndex > -1) {
                    table.getSelectionModel().addSelectionInterval(rowIndex, rowIndex);
                    atLeastOneRowSelected = true;
                }
            }
        }
        return atLeastOneRowSelected;
    }

    /**
     * Returning null makes createComponents stop before any tree table is built.
     */
    protected abstract M createRootModel();

    /**
     * Copies sort column and direction from the current root model before loading the rows, so the
     * new root sorts them the same way; the tree model must already exist.
     */
    @SuppressWarnings("unchecked")
    protected void applyModelState(M rootModel, ArrayList newRows) {
        SortableTableModel oldRoot = getTreeModel().getRootModel();
        rootModel.setSortColumn(oldRoot.getSortColumnIndex());
        rootModel.setSortAscending(oldRoot.isSortAscending());
        rootModel.updateRows(newRows);
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        SortableTableModel<?> rootModel = createRootModel();
        if (rootModel == null) {
            return;
        }

        model = createTableModel((M) rootModel);

        table = new ExpandableTreeTable(model, this);
        table.setName(TREE_TABLE_NAME);

        scrollPane = new JideScrollPane(table);
        scrollPane.setBorder(null);

        SwingStyles.whiteViewport(scrollPane);

        if (isMultiSelection()) {
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        } else {
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        // Column dragging is turned off; the header renderer draws the sort arrow.
        table.getTableHeader().setDefaultRenderer(new ModelSortController(table));
        table.getTableHeader().setReorderingAllowed(false);
        table.getSelectionModel().addListSelectionListener(getSelectionListener());

        if (hasFooter()) {
            footer = new NodeKey(this, table);
            scrollPane.setColumnFooterView(footer.getComponent());
        }
    }

    protected TreeTableModel2<M> createTableModel(M rootModel) {
        return new TreeTableModel2<M>(rootModel);
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();

        // Nothing is added when createComponents built no model.
        if (model != null) {
            getCardPanel().add(scrollPane, TREE_TABLE_NAME);
            showCard(TREE_TABLE_NAME);
        }
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();

        if (model != null) {
            configureScrollPane(table, scrollPane);
        }
    }

    @Override
    public void resetView() {
        super.resetView();

        // The root model restores its state into the table only when it is a different object from
        // getTableModel().
        if (model != null && getTreeModel().getRootModel() != getTableModel()) {
            getTreeModel().getRootModel().restoreTableState(table);
        }

        if (table != null) {
            // Each data row currently in the table re-initializes its children after the reset.
            int childCount = table.getModel().getRowCount();
            for (int rowIndex = 0; rowIndex < childCount; ++rowIndex) {
                Row row = table.getRowAt(rowIndex);
                if (row instanceof ExpandableDataRow) {
                    ExpandableDataRow expandableDataRow = (ExpandableDataRow) row;
                    expandableDataRow.initChildren();
                }
            }
        }
    }

    protected void refreshRows(ArrayList rows, int updateType) {
        // Expansion and selection are captured as paths before the models change, because the row
        // objects are about to be replaced.
        RowPath[] expandedRows = getExpandedRows();
        RowPath[] selectedRows = getSelectedRows();

        SortableTableModel sortModel = model.getRootModel();

        // Given rows are loaded into the root model; with null the tree model updates itself using
        // updateType, which reloadRows passes as -1.
        if (rows != null) {
            sortModel.updateRows(rows);
        } else {
            model.updateRows(updateType);
        }

        ArrayList sortedRows = sortModel.getRows();
        final List newRootRowList = new ArrayList();

        // Every row of the root model, in its sorted order, is wrapped by createRow and gets
        // parent links down its whole subtree.
        for (Object row : sortedRows) {
            Row dataRow = createRow(row, sortModel);
            assignParents(dataRow);
            newRootRowList.add(dataRow);
        }

        // Rows are swapped in first, then expanded, then selected, so child rows exist in the
        // table before selection looks them up.
        performUpdate(new Runnable() {
            @Override
            public void run() {
                model.setOriginalRows(newRootRowList);
                expandRows(expandedRows);
                selectRows(selectedRows);
            }

        });

        // The focused row is mapped onto the new rows by its path; it is scrolled to when found
        // and cleared when not.
        Row focusedRow = table.getFocusedRow();
        if (focusedRow != null) {
            RowPath fullPath = RowPath.create((ExpandableRow) focusedRow);
            RowPath path = resolvePath(fullPath);
            Row matchingRow = path.getLastRow();
            table.setFocusedRow(matchingRow);
            if (matchingRow != null) {
                table.scrollToFocusedRow();
            } else {
                table.clearFocusedRow();
            }
        }
    }

    /**
     * Links every child to the row that holds it, recursively, so each row in the rebuilt tree
     * knows its parent.
     */
    private void assignParents(Row row) {
        if (row instanceof Expandable) {
            Expandable expandable = (Expandable) row;
            if (expandable.hasChildren()) {
                List<Row> children = (List<Row>) (List) expandable.getChildren();
                for (Row child : children) {
                    child.setParent(expandable);
                    assignParents(child);
                }
            }
        }
    }

    /**
     * Default returns null; refreshRows adds whatever this returns to the new top-level row list.
     */
    protected Row createRow(Object userObject, SortableTableModel miniModel) {
        return null;
    }

    /**
     * fireTableDataChanged clears the JTable selection, so the selection and visible area are
     * saved first; the view is scrolled back only when at least one row could be reselected.
     */
    protected void refreshKeepingSelection() {
        if (table != null) {
            RowPath[] selectedRows = getSelectedRows();
            Rectangle viewRect = getScrollPane().getViewport().getViewRect();
            ((TreeTableModel) table.getModel()).fireTableDataChanged(); // refresh the data
            boolean atLeastOneRowSelected = selectRows(selectedRows);

            if (atLeastOneRowSelected) {
                getScrollPane().scrollRectToVisible(viewRect);
            }
        }
    }

    /**
     * Walks the old path from the tree root, finding each old row among the children of the last
     * matched new row, and stops at the first miss. Example: old path A > B > C where C is gone
     * gives A > B; if A is gone the result is empty.
     */
    private RowPath resolvePath(RowPath orgPath) {
        ArrayList newPathItems = new ArrayList();
        RootExpandableRow root = model.getRoot();
        ExpandableRow parentRow = root;

        for (ExpandableRow orgItem : orgPath.getRows()) {
            ExpandableRow newItem = findMatchingChild(orgItem, parentRow);
            if (newItem == null) {
                break;
            }
            newPathItems.add(newItem);
            parentRow = newItem;
        }

        return new RowPath((ExpandableRow[]) newPathItems.toArray(new ExpandableRow[newPathItems.size()]));
    }

    /**
     * Linear scan returning the first match: data rows are compared with isSameRow, any other pair
     * with equals.
     */
    private ExpandableRow findMatchingChild(ExpandableRow potentialChild, ExpandableRow parent) {
        int childCount = parent.getChildrenCount();

        for (int i = 0; i < childCount; ++i) {
            ExpandableRow child = (ExpandableRow) parent.getChildAt(i);
            if (child instanceof ExpandableDataRow && potentialChild instanceof ExpandableDataRow) {
                if (isSameRow((ExpandableDataRow) potentialChild, (ExpandableDataRow) child)) {
                    return child;
                }
            } else {
                if (child.equals(potentialChild)) {
                    return child;
                }
            }
        }

        return null;
    }

    private boolean isSameRow(ExpandableDataRow one, ExpandableDataRow two) {
        // first object is old object
        return two.isSameRow(one);
    }

    @Override
    protected M getActiveModel() {
        if (isTreeTableView()) {
            return model.getRootModel();
        } else {
            return super.getActiveModel();
        }
    }

    @Override
    protected void exportXml(PrintWriter printWriter) throws IOException {
        Document doc = new Document(createXmlRoot());
        XMLOutputter xmlOut = new XMLOutputter(Format.getPrettyFormat());
        xmlOut.output(doc, printWriter);
    }

    /**
     * The root element is named by getXmlElementName(), filled by the populateXmlRoot hook, then
     * given one child element per exported row, nested like the tree.
     */
    private Element createXmlRoot() {
        Element root = new Element(getXmlElementName());
        populateXmlRoot(root);

        ExpandableTreeTable treeTable = getTable();
        appendXmlRows(root, (ExpandableRow) ((TreeTableModel) treeTable.getModel()).getRoot());

        return root;
    }

    protected String getXmlElementName() {
        return "tree";
    }

    protected void populateXmlRoot(Element root) {
    }

    /**
     * A row whose createXmlRow result is null is left out together with all its descendants; a
     * row's children are attached before its element is added.
     */
    private void appendXmlRows(Element element, ExpandableRow parentRow) {
        List children = parentRow.getChildren();
        if (children == null) {
            return;
        }

        for (Row subRow : (List<Row>) children) {
            Element child = createXmlRow(subRow);
            if (child != null) {
                if (subRow instanceof ExpandableRow) {
                    appendXmlRows(child, (ExpandableRow) subRow);
                }
                element.addContent(child);
            }
        }
    }

    /**
     * Default returns null, so no rows are exported unless a subclass overrides it.
     */
    protected Element createXmlRow(Row row) {
        return null;
    }

    @Override
    protected void exportHtml(PrintWriter htmlWriter, File outputDirectory) {
        // Only ExpandableDataRow rows produce an HTML row; columns are written in view order, each
        // value read through its model index.
        if (isTreeTableView()) {
            int rowCount = table.getModel().getRowCount();
            TableColumnModel colModel = getDataTable().getColumnModel();
            int columnCount = colModel.getColumnCount();
            TraceHtmlWriter traceHtmlWriter = new TraceHtmlWriter(columnCount);

            for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {

                Row row = table.getRowAt(rowIndex);
                if (row instanceof ExpandableDataRow) {
                    htmlWriter.print("<tr>");

                    for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
                        int modelIndex = colModel.getColumn(columnIndex).getModelIndex();
                        Object cellValue = model.getValueAt(rowIndex, modelIndex);

                        int colSpan = 1;

                        // A cell span widens the cell and is recorded on the HTML writer.
                        if (model.isCellSpanOn()) {
                            CellSpan cellSpan = model.getCellSpanAt(rowIndex, modelIndex);
                            if (cellSpan != null) {
                                colSpan = cellSpan.getColumnSpan();
                                traceHtmlWriter.addColumnSpan(colSpan);
                            }
                        }

                        TableCellRenderer renderer = model.getRootModel().getColumnRenderer(modelIndex);
                        RowPath rowPath = RowPath.create((ExpandableDataRow) row);

                        int indentation = 0;
                        // Only the first column is indented, by the row's path depth minus one.
                        if (columnIndex == 0) {
                            indentation = rowPath.getDepth() - 1;
                        }

                        JComponent renderedComponent = (JComponent) renderer.getTableCellRendererComponent(table, cellValue, false,
                                false, rowIndex, modelIndex);

                        // Labels and panels get their own cell writers; any other component yields
                        // an empty cell.
                        if (renderedComponent instanceof JLabel) {
                            traceHtmlWriter.writeLabelCell((JLabel) renderedComponent, htmlWriter, outputDirectory, indentation);
                        } else if (renderedComponent instanceof JPanel) {
                            traceHtmlWriter.writePanelCell((JPanel) renderedComponent, htmlWriter, outputDirectory);
                        } else {
                            htmlWriter.print("<td>&nbsp;</td>");
                        }

                        // Skips the columns the span covers: a span of 3 at column 1 makes the
                        // next column 4.
                        columnIndex += colSpan - 1;
                    }

                    htmlWriter.print("</tr>\n");
                }

            }
            // The footer follows the rows when one exists.
            if (hasFooter()) {
                exportFooterHtml(footer, htmlWriter, outputDirectory, true);
            }
        } else {
            super.exportHtml(htmlWriter, outputDirectory);
        }
    }

    public boolean isTreeTableView() {
        return getActiveCardName().equals(TREE_TABLE_NAME);
    }

    @Override
    protected void updateFooter() {
        if (isTreeTableView() && hasFooter()) {
            footer.repaint();
        } else {
            super.updateFooter();
        }
    }

    @Override
    public void activateSearch() {
        if (isTreeTableView()) {
            table.activateSearch();
        } else {
            super.activateSearch();
        }
    }

    @Override
    public String getSelectionDescription() {
        // With a tree table, more than one selected row gives a fixed text, none gives an empty
        // string, and one gives that row's display text.
        if (table != null) {
            int selectedCount = table.getSelectedRowCount();
            if (selectedCount > 1) {
                return "multiple rows selected";
            } else if (selectedCount == 0) {
                return "";
            } else {
                return ((ExpandableDataRow) table.getRowAt(table.getSelectedRow())).getDisplayText();
            }
        } else {
            return super.getSelectionDescription();
        }
    }

    /**
     * Only a PointAwareTable can answer; any other table reports false.
     */
    protected boolean isPointInTable(JTable t, Point p) {
        if (!(t instanceof PointAwareTable)) {
            return false;
        }
        return ((PointAwareTable) t).containsPoint(p);
    }

    public boolean isSelectionEnabled() {
        return true;
    }

    @Override
    public JComponent getMainComponent() {
        return isTreeTableView() ? table : super.getMainComponent();
    }

}
