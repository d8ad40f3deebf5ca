package com.zendeno.frontend.views.heapwalker.references.tree.base;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.quicksearch.QuickSearchHandler;
import com.welneria.framework.gui.tree.BaseTreeNode;
import com.welneria.framework.gui.tree.TreeComponent;
import com.welneria.framework.gui.treetable.ControlFlags;
import com.welneria.framework.gui.treetable.TreeContext;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.HeapObject;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.ui.columns.ColumnHeader;
import com.zendeno.frontend.detail.ui.table.TableOptions;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.ObjectNode;
import com.zendeno.frontend.objectset.ObjectSetPanel;
import com.zendeno.frontend.references.AbstractReferencesPanel;
import com.zendeno.frontend.references.SelectionEntry;
import com.zendeno.frontend.table.ColumnProvider;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.views.common.renderers.TimeCellRenderer;
import com.zendeno.frontend.views.heapwalker.panels.references.base.DefaultNode;
import com.zendeno.frontend.views.heapwalker.selection.SelectionData;
import com.zendeno.session.SettingsBase;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Base of the heap walker's trees of objects (the reference trees): a tree over the model the
 * subclass makes ({@link #createTreeModel()}), shown for one object set panel, with the references
 * panel that loads the objects' references and enables its actions
 * ({@link #createReferenceController()}). Expanding an object node asks the subclass to load its
 * children ({@link #onExpanding}); a new sort column reloads the tree from its first page.
 */
public abstract class AbstractHeapTreeView extends JPanel implements TreeContext, TableOptions {

    /** The name of the heap walker's graph view. */
    private static final String GRAPH_VIEW = "graph";

    private final ObjectSetPanel objectSetPanel;
    private AbstractReferencesPanel referencesPanel;
    private HeapTree tree;
    private QuickSearchHandler quickSearchHandler;
    private String title;
    private int sortColumn;
    private boolean ascending;
    private int updateDepth;
    private JButton incomingButton;
    private JButton outgoingButton;
    private DefaultTableColumnModel columnModel;

    /**
     * The view is built here ({@link #init()}), so the subclass's hooks run before its own
     * constructor's body.
     */
    protected AbstractHeapTreeView(ObjectSetPanel objectSetPanel) {
        super(new BorderLayout());
        this.objectSetPanel = objectSetPanel;
        // The hooks that init calls run before the subclass's field initializers. They must not
        // rely on the subclass's own fields, which still hold null, 0 or false.
        init();
    }

    /** Makes the references panel that loads the references of the tree's objects. */
    protected abstract AbstractReferencesPanel createReferenceController();

    /** Makes the tree's model; called when the view is built and when the tree is reset. */
    protected abstract HeapRootNode createTreeModel();

    /**
     * Loads the children of an object node that is about to be expanded.
     * @param changed whether the load is shown as an update of the view (wait cursor)
     * @return whether children were loaded
     */
    protected abstract boolean onExpanding(ObjectNode node, boolean changed, TreeExpansionEvent event) throws ExpandVetoException;

    /** Clears the tree and forgets what was loaded. */
    public abstract void reset(boolean restore);

    /** Loads the next page of the tree's objects. */
    public abstract void loadMore();

    /** The settings the view is shown with. */
    public abstract SettingsBase getSettings();

    protected void init() {
        // The sort column is set first, so every hook called below already sees it.
        sortColumn = getDefaultSortColumn();
        // The column model is made before the renderers, which read it through getColumnModel.
        columnModel = createColumnModel(this);
        // The references panel must exist before the tree: the selection listener and the context
        // menu call into it.
        referencesPanel = createReferenceController();
        tree = new HeapTree(createTreeModel(), this);
        // The root is hidden, so its children are the top rows. Root handles keep those rows
        // expandable.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(createTreeRenderer(this, createCellRenderer()));
        quickSearchHandler = createQuickSearchHandler();
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
                Object node = event.getPath().getLastPathComponent();
                if (node instanceof ObjectNode) {
                    // Only object nodes load children. An ExpandVetoException thrown by
                    // onExpanding stops the expansion.
                    onExpanding((ObjectNode) node, true, event);
                }
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) {
            }
        });
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                // Every selection change re-enables the reference actions for the new selection.
                updateButtons();
            }
        });
        // A new menu is built for each popup, so its items follow the selection made just before
        // it opens.
        addPopupMenu(tree, () -> {
            JPopupMenu menu = new JPopupMenu();
            addMenuItems(menu);
            return menu;
        });
        add(new JScrollPane(tree), BorderLayout.CENTER);
        setPreferredSize(new Dimension(getPreferredWidth(), getPreferredHeight()));
    }

    /**
     * Gives the tree its context menu: on a popup trigger the row under the mouse is selected first,
     * then the menu the supplier makes is shown if it has items.
     */
    public static void addPopupMenu(final JTree tree, final Supplier<JPopupMenu> menus) {
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Some platforms fire the popup trigger on press and others on release, so both
                // events are checked.
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                if (!e.isPopupTrigger()) {
                    return;
                }
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                // A right click on an unselected row selects just that row. A click on an already
                // selected row keeps a multiple selection.
                if (path != null && !tree.isPathSelected(path)) {
                    tree.setSelectionPath(path);
                }
                JPopupMenu menu = menus.get();
                // An empty menu is not shown.
                if (menu.getComponentCount() > 0) {
                    menu.show(tree, e.getX(), e.getY());
                }
            }
        });
    }

    public ObjectSetPanel getObjectSetPanel() {
        return objectSetPanel;
    }

    public AbstractReferencesPanel getReferencesPanel() {
        return referencesPanel;
    }

    /** The heap walker the object set panel belongs to. */
    public HeapWalkerView getHeapWalker() {
        return getObjectSetPanel().getWalkerView();
    }

    /** The heap walker, whose object queries list the tree's objects. */
    public HeapWalkerView getSession() {
        return getHeapWalker();
    }

    /** The window of the heap walker. */
    public FrontendWindow getFrontend() {
        return getHeapWalker().getFrontend();
    }

    /** The tree that is shown. */
    protected HeapTree getTree() {
        return tree;
    }

    /** The view's tree. */
    public TreeComponent getTreeComponent() {
        return tree;
    }

    /** Shows the model; a model without objects shows the default node, if the view has one. */
    public void setTreeModel(HeapRootNode model) {
        DefaultNode defaultNode = getDefaultNode();
        BaseTreeNode root = (BaseTreeNode) model.getRoot();
        // The default node is only added to an empty root, and it is added into the model that was
        // passed in.
        if (defaultNode != null && root.getChildCount() == 0) {
            root.add(defaultNode);
        }
        tree.setModel(model);
    }

    /** The node shown while the tree has no objects; none by default. */
    protected DefaultNode getDefaultNode() {
        return null;
    }

    /**
     * The columns the rows show: the tree's column, which the column provider makes, and the
     * retained size.
     */
    public DefaultTableColumnModel createColumnModel(TableOptions tableOptions) {
        DefaultTableColumnModel model = new DefaultTableColumnModel();
        model.addColumn(createColumnProvider().createTableColumn());
        // Model index 1 matches the retained size at index 1 of TreeRendererBase's values.
        TableColumn column = new TableColumn(1);
        column.setHeaderValue(new ColumnHeader("Retained Size", "The memory the object keeps alive"));
        column.setCellRenderer(new TimeCellRenderer(MetricType.SIZE));
        model.addColumn(column);
        return model;
    }

    /** The definition of the tree's column. */
    protected ColumnProvider createColumnProvider() {
        return new ColumnProvider() {
            @Override
            public TableColumn createTableColumn() {
                TableColumn column = new TableColumn(0);
                column.setHeaderValue(new ColumnHeader("Object", null));
                return column;
            }
        };
    }

    public DefaultTableColumnModel getColumnModel() {
        return columnModel;
    }

    /** Clears the tree's selection; the subclass puts a new model in. */
    public void resetTree() {
        tree.clearSelection();
    }

    public TreePath[] getSelectionPaths() {
        TreePath[] paths = tree.getSelectionPaths();
        // This never returns null; JTree gives null when nothing is selected.
        return paths != null ? paths : new TreePath[0];
    }

    /**
     * The class of the objects the view shows: the class of the selected object, null when none
     * is selected or it has no class.
     */
    public ClassDescriptor getTargetClass() {
        // The tree is null until init has made it, so hooks that call this earlier get null.
        return tree == null ? null : targetOf(tree.getSelectionPath());
    }

    /** The class of the object at the path's end; null without a path or an object node there. */
    public static ClassDescriptor targetOf(TreePath path) {
        if (path == null || !(path.getLastPathComponent() instanceof ObjectNode)) {
            return null;
        }
        return ((ObjectNode) path.getLastPathComponent()).getTarget();
    }

    /** The class the reference actions act on. */
    public ClassDescriptor getReferenceTarget() {
        return getTargetClass();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The column the objects are sorted by, -1 for none. */
    protected int getDefaultSortColumn() {
        // The first column is the default sort column.
        return 0;
    }

    public int getSortColumn() {
        return sortColumn;
    }

    public boolean isAscending() {
        return ascending;
    }

    /** A sort column or direction other than the present one reloads the tree from its start. */
    public void setSortColumn(int column, boolean ascending) {
        // Neither the column nor the direction changed, so nothing is reloaded.
        if (column == sortColumn && ascending == this.ascending) {
            return;
        }
        sortColumn = column;
        this.ascending = ascending;
        // The tree is cleared, then the first page is loaded in the new order.
        reset(false);
        loadMore();
    }

    /** Whether cells of the column can be selected. */
    public boolean isSelectable(int column) {
        // Every real column is selectable; a negative index means no column.
        return column >= 0;
    }

    /**
     * Updates of the tree are bracketed by these two; the view shows the wait cursor until the
     * outermost update ends.
     */
    public void beginUpdate() {
        // Only the outermost begin sets the cursor; nested begins just count.
        if (updateDepth++ == 0) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public void endUpdate() {
        // An unmatched end leaves the depth at 0 instead of going negative. setCursor(null) makes
        // the view inherit its parent's cursor again.
        if (updateDepth > 0 && --updateDepth == 0) {
            setCursor(null);
        }
    }

    /** Enables the references panel's actions for the selected objects. */
    public void updateButtons() {
        referencesPanel.updateForSelection(selectionEntries(getSelectionPaths()));
    }

    /** The entries of the objects at the paths' ends (object nodes with an object), as the references panel takes them. */
    public static List<SelectionEntry> selectionEntries(TreePath[] paths) {
        List<SelectionEntry> entries = new ArrayList<SelectionEntry>();
        if (paths != null) {
            for (TreePath path : paths) {
                Object node = path.getLastPathComponent();
                // Nodes without an object are left out, so the list can be shorter than the paths.
                if (node instanceof ObjectNode && ((ObjectNode) node).getObject() != null) {
                    entries.add(new SelectionEntry(((ObjectNode) node).getObject(), null, null, false));
                }
            }
        }
        return entries;
    }

    /** Selects the row, or clears the selection for -1. */
    public void setSelectedIndex(int row) {
        // Any negative row clears the selection, not only -1.
        if (row < 0) {
            tree.clearSelection();
        } else {
            tree.setSelectionRow(row);
        }
    }

    /** The renderer of the tree's nodes. */
    public TreeCellRenderer createCellRenderer() {
        return new DefaultTreeCellRenderer();
    }

    /** The renderer of the tree's rows, made from the renderer of its nodes. */
    public ControlFlags createTreeRenderer(TreeContext viewer, final TreeCellRenderer renderer) {
        // By default a row is just the node as the node renderer draws it. A TreeRendererBase can
        // be returned here to add the column values.
        return new ControlFlags() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                    boolean expanded, boolean leaf, int row, boolean hasFocus) {
                return renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            }
        };
    }

    /** The quick search of the tree; none by default. */
    protected QuickSearchHandler createQuickSearchHandler() {
        return null;
    }

    protected QuickSearchHandler getQuickSearchHandler() {
        return quickSearchHandler;
    }

    /** Adds the items of the tree's context menu: the references panel's. */
    public void addMenuItems(JPopupMenu menu) {
        referencesPanel.addMenuItems(menu);
    }

    /** The object set panel's tool bar now shows the given selection. */
    public void onSelectionChanged(SelectionData data) {
    }

    /** The object set panel's tool bar no longer shows the given selection. */
    public void onToolbarRemoved(SelectionData data) {
    }

    /** The view is discarded. */
    public void onDisposed() {
    }

    /** The tool bar's "Show Source" action of the selected object's class. */
    public BaseAction getFirstToolbar() {
        return (BaseAction) referencesPanel.getPathToRootAction();
    }

    /** The tool bar's "Show Bytecode" action of the selected object's class. */
    public BaseAction getSecondToolbar() {
        return (BaseAction) referencesPanel.getReferrerAction();
    }

    /** The tool bar button that uses the selected instances as a new set. */
    public JButton getIncomingButton() {
        if (incomingButton == null) {
            // The button is made on first request and reused after, so every caller gets the same
            // button.
            incomingButton = new JButton(referencesPanel.getReferenceAction());
        }
        return incomingButton;
    }

    /** The tool bar button that uses the classes the selected class objects stand for. */
    public JButton getOutgoingButton() {
        if (outgoingButton == null) {
            outgoingButton = new JButton(referencesPanel.getOutgoingAction());
        }
        return outgoingButton;
    }

    /** Shows the heap walker's graph view of the set. */
    public void showInGraph() {
        getObjectSetPanel().getHeapWalker().showView(GRAPH_VIEW, true, true, null);
    }

    /**
     * Asks the session for the toString() values of the objects in the tree's visible rows that the
     * heap dump holds one for (the text of a java.lang.String); they become the objects' names, which
     * the renderers show, and the tree is drawn again.
     */
    public void showToStringValues() {
        List<HeapObject> objects = new ArrayList<HeapObject>();
        List<Long> ids = new ArrayList<Long>();
        // Only the rows shown now are scanned; children of collapsed nodes are skipped.
        for (int row = 0; row < tree.getRowCount(); row++) {
            Object node = tree.getPathForRow(row).getLastPathComponent();
            HeapObject object = node instanceof ObjectNode ? ((ObjectNode) node).getObject() : null;
            // Only java.lang.String objects without a name are asked for, so named ones are never
            // fetched again.
            if (object != null && object.getName() == null && String.class.getName().equals(object.getClassName())) {
                objects.add(object);
                ids.add(object.getObjectId());
            }
        }
        // All ids go in one call. A null result leaves every name as it was.
        Map<Long, String> values = getFrontend().getSessionController().resolveStrings(ids);
        if (values != null) {
            for (HeapObject object : objects) {
                // An id missing from the result sets a null name, so that object is asked for
                // again on the next call.
                object.setName(values.get(object.getObjectId()));
            }
        }
        // The tree is repainted so the renderers draw the new names.
        tree.repaint();
    }

    protected int getPreferredWidth() {
        // The default preferred size is 400 by 300 pixels; subclasses can override either side.
        return 400;
    }

    protected int getPreferredHeight() {
        return 300;
    }
}
