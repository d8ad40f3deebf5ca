package com.zendeno.frontend.views.heapwalker.panels;

import com.jidesoft.grid.Row;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.ReferenceNode;
import com.zendeno.frontend.heapwalker.views.HeapWalkerTreeContext;
import com.zendeno.frontend.table.ExpandableDataRow;
import com.zendeno.frontend.table.ExpandableTreeTable;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.table.TreeTableModel2;
import com.zendeno.frontend.views.ViewHost;
import com.zendeno.session.SessionEvent;
import com.zendeno.session.export.CommandContext;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Base of the heap walker's table views of an object set (the cumulated reference views): a table
 * of the heap walker's window whose rows are shown in a tree table (card {@value #TREE_TABLE_CARD}),
 * made over the tree model the subclass wraps around its table model ({@link #createTreeModel}).
 * The top-level rows are made from the objects handed to {@link #setData}, in the order the
 * table model sorts them ({@link #fillModel}), each through {@link #getOrCreateRow}; a changed selection is handed to {@link #updateSelection} as the
 * selected rows' objects. The view's init hooks ({@link #initActions}, {@link #initComponents},
 * {@link #initListeners}) run within the table's; the XML export writes one element a row
 * ({@link #createRowElement}) below an element named by {@link #getTreeName}.
 */
public abstract class AbstractView extends TableHost<FrontendWindow, SortableTableModel> {

    public static final String TREE_TABLE_CARD = "treeTable";

    private static final String SORT_COLUMN = "sortColumn";
    private static final String SORT_ASCENDING = "sortAscending";

    private final HeapWalkerTreeContext context;
    private TreeTableModel2 treeModel;
    private ExpandableTreeTable treeTable;

    /**
     * @param init whether the view is built now; else the subclass calls {@link #initialize()}
     */
    protected AbstractView(HeapWalkerTreeContext context, ViewHost host, boolean init) {
        super(host);
        this.context = context;
        // A subclass whose hooks need its own fields passes false and calls initialize() itself:
        // this runs before the subclass constructor body, so those fields are still unset here.
        if (init) {
            initialize();
        }
    }

    /** The row of a top-level or loaded object; the model is the one the object was put in. */
    protected abstract Row getOrCreateRow(Object node, SortableTableModel model);

    /** An array for the objects of the selected rows, of the type {@link #updateSelection} takes. */
    protected abstract Object[] newRowArray(int size);

    /** The rows with these objects are selected; whether the view's query can run on them. */
    public abstract boolean updateSelection(Object[] selection);

    /** Asks for the view's data again. */
    public abstract void reloadData();

    /** The object set panel the view shows in. */
    @Override
    public HeapWalkerTreeContext getContext() {
        return context;
    }

    /** The window of the heap walker. */
    public FrontendWindow getParentWindow() {
        return context.getWalkerView().getFrontend();
    }

    /** The view's title (public: the reference views' actions show it). */
    @Override
    public String getTitle() {
        return super.getTitle();
    }

    /** The view is opened: it is built and shows its data. */
    public void onOpen() {
        onShown();
    }

    /** The view becomes the shown one (it shows its data then) or is hidden. */
    public void setActive(boolean active) {
        if (active) {
            onShown();
        }
    }

    /** A table view shows rows, no reference tree nodes: there is no node to act on. */
    public void setTarget(ReferenceNode node) {
    }

    public void clearTarget(ReferenceNode node) {
    }

    /** Whether the rows are shown as a tree; else the plain table is shown. */
    protected boolean isTreeTable() {
        return true;
    }

    /** Whether the top-level rows are expanded when they are shown. */
    protected boolean isAutoExpanding() {
        return false;
    }

    /** The tree model over the table model. */
    protected TreeTableModel2 createTreeModel(SortableTableModel model) {
        return new TreeTableModel2<SortableTableModel<?>>(model);
    }

    /** The model that the objects handed to {@link #setData} are put in. */
    protected SortableTableModel createDefaultTableModel() {
        return createTableModel();
    }

    protected void initActions() {
    }

    protected void initComponents() {
    }

    protected void initListeners() {
    }

    /** Adds the view's actions to a menu of the view. */
    protected void registerActions(MenuBuilder registry) {
        registry.addAction(getCopyAction(), MenuBuilder.COMMON_GROUP);
        registry.addAction(getExportAction(), MenuBuilder.COMMON_GROUP);
    }

    @Override
    protected void createActions() {
        super.createActions();
        initActions();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // The order is kept: the tree model wraps the table model, the tree table is built on the
        // tree model, and initComponents runs last so a subclass finds both set.
        treeModel = createTreeModel(getTableModel());
        treeTable = new ExpandableTreeTable(treeModel, this);
        initComponents();
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        getCardPanel().add(new JScrollPane(treeTable), TREE_TABLE_CARD);
        // The tree table's card sits beside the plain table's; isTreeTable picks which one shows,
        // and both stay in the card panel.
        showCard(isTreeTable() ? TREE_TABLE_CARD : TABLE_CARD);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        treeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Events fired while a drag or shift-click is still changing the selection are
                // skipped, so updateSelection runs once per settled selection.
                if (!e.getValueIsAdjusting()) {
                    updateSelection(getSelectedNodes());
                }
            }
        });
        initListeners();
    }

    /** The objects of the selected rows that stand for one. */
    private Object[] getSelectedNodes() {
        List<Object> nodes = new ArrayList<Object>();
        for (int index : treeTable.getSelectedRows()) {
            Row row = treeModel.getRowAt(index);
            // Rows that are not ExpandableDataRow carry no object and are skipped, so the array
            // can be shorter than the selection; an empty selection gives a zero-length array.
            if (row instanceof ExpandableDataRow) {
                nodes.add(((ExpandableDataRow) row).getRowValueObject());
            }
        }
        // The array has the exact size, so toArray fills and returns it: its runtime type is the
        // one newRowArray chose, which updateSelection may rely on.
        return nodes.toArray(newRowArray(nodes.size()));
    }

    @Override
    public ExpandableTreeTable getTreeTable() {
        // treeTable and treeModel stay null until createComponents has run.
        ensureInitialized();
        return treeTable;
    }

    public TreeTableModel2 getTreeModel() {
        ensureInitialized();
        return treeModel;
    }

    /**
     * Shows the objects as the top-level rows and selects the one at the index (-1: none); null
     * shows no rows.
     */
    public void setData(List<?> objects, int selectedIndex) {
        ensureInitialized();
        List<Row> rows = new ArrayList<Row>();
        if (objects != null) {
            // Each call makes a new model, and its sorting and filtering decide which objects
            // become rows and in what order. So selectedIndex counts in that order, not the
            // list's, and an index past the rows left selects nothing.
            SortableTableModel model = createDefaultTableModel();
            fillModel(model, objects);
            for (int i = 0; i < model.getRowCount(); i++) {
                rows.add(getOrCreateRow(model.getRowObject(i), model));
            }
        }
        // Replaces all top-level rows; with null objects the list is empty and the table is
        // cleared.
        treeModel.setOriginalRows(rows);
        if (isAutoExpanding()) {
            for (Row row : rows) {
                treeModel.expandRow(row, true);
            }
        }
        if (selectedIndex >= 0 && selectedIndex < rows.size()) {
            // The table index differs from the top-level index once expanded rows sit above: if
            // the first top-level row shows 3 child rows, top-level row 1 is at table index 4.
            int index = treeModel.getRowIndex(rows.get(selectedIndex));
            treeTable.getSelectionModel().setSelectionInterval(index, index);
        }
    }

    /** Puts the objects in the model, which sorts and filters them. */
    protected void fillModel(SortableTableModel model, List<?> objects) {
        // The model gets its own copy, so later changes to the caller's list do not reach it.
        model.updateRows(new ArrayList<Object>(objects));
    }

    public void clearData() {
        setData(null, -1);
    }

    /** The rows are drawn again (their texts follow changed settings). */
    public void invalidateRows() {
        // Null before the view is built, when there is nothing to redraw.
        if (treeModel != null) {
            treeModel.fireTableDataChanged();
        }
    }

    /** A kept row shown again: it leaves the parent it was shown under before. */
    protected void reattachRow(ExpandableDataRow row) {
        row.setParent(null);
    }

    /** Shows the view's data anew. */
    public void updateView() {
        reloadData();
    }

    public void onSettingsChanged(SessionEvent event) {
        invalidateRows();
    }

    /** Keeps the sort order of the rows in the state. */
    public void saveTableState(Map<String, Object> state) {
        state.put(SORT_COLUMN, getTableModel().getSortColumnIndex());
        state.put(SORT_ASCENDING, getTableModel().isSortAscending());
    }

    /** Sorts the rows as the state keeps it; a state without a sort order changes nothing. */
    public void restoreTableState(Map<String, Object> state) {
        Object column = state.get(SORT_COLUMN);
        Object ascending = state.get(SORT_ASCENDING);
        if (column instanceof Integer && ascending instanceof Boolean) {
            getTableModel().setSortColumn((Integer) column);
            getTableModel().setSortAscending((Boolean) ascending);
        }
    }

    /** The widths of the columns, in order; missing or non-positive ones stay as they are. */
    protected void applyColumnState(List<?> columnState) {
        // Bounded by both the list and the column count: extra entries are ignored, and columns
        // past the list keep their width.
        for (int i = 0; i < columnState.size() && i < treeTable.getColumnCount(); i++) {
            Object width = columnState.get(i);
            if (width instanceof Integer && (Integer) width > 0) {
                treeTable.getColumnModel().getColumn(i).setPreferredWidth((Integer) width);
            }
        }
    }

    /** Whether the view can be exported in the format: HTML and CSV, the table's own. */
    protected boolean isSupportedFormat(CommandContext type) {
        return type == CommandContext.HTML || type == CommandContext.CSV;
    }

    /** The name of the XML export's top element. */
    protected String getTreeName() {
        return "tree";
    }

    /** Adds the view's attributes to the XML export's top element. */
    protected void writeAttributes(Element element) {
    }

    /** The XML element of a row, null for a row that is left out. */
    protected Element createRowElement(Row row) {
        return null;
    }

    /** Writes the view to the file's writer: XML for an .xml file, else HTML. */
    protected boolean exportToFile(PrintWriter writer, File file) {
        try {
            // Case is ignored: report.XML is written as XML.
            if (file.getName().toLowerCase().endsWith(".xml")) {
                exportXml(writer);
            } else {
                // Made absolute first, since a bare relative name such as out.html has no parent
                // folder otherwise.
                exportHtml(writer, file.getAbsoluteFile().getParentFile());
            }
            return true;
        } catch (IOException e) {
            // Only I/O failures turn into false; other exceptions reach the caller.
            return false;
        }
    }

    /** The shown rows as XML, each row's element below its parent row's. */
    @Override
    protected void exportXml(PrintWriter writer) throws IOException {
        Element root = new Element(getTreeName());
        writeAttributes(root);
        // The root itself is not written; its children are the top-level rows.
        addRowElements(root, treeModel.getRoot().getChildren());
        new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), writer);
    }

    private void addRowElements(Element parent, List<?> rows) {
        // A null child list counts as no rows.
        for (Object row : rows == null ? Collections.emptyList() : rows) {
            Element element = row instanceof Row ? createRowElement((Row) row) : null;
            if (element != null) {
                // A row left out drops its whole subtree, since children are only written below
                // their parent's element.
                parent.addContent(element);
                if (row instanceof ExpandableDataRow) {
                    addRowElements(element, ((ExpandableDataRow) row).getChildren());
                }
            }
        }
    }
}
