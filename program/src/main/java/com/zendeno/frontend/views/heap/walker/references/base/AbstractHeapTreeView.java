package com.zendeno.frontend.views.heap.walker.references.base;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.DropDownAction;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.gui.tree.TreeComponent;
import com.zendeno.core.analysis.references.ProfilingMode;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.base.view.mode.DisplayMode;
import com.zendeno.frontend.base.view.mode.DisplayModel;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.objectset.ObjectSetPanel;
import com.zendeno.frontend.references.AbstractReferencesPanel;
import com.zendeno.frontend.references.ReferenceTargetProvider;
import com.zendeno.frontend.references.SelectionEntry;
import com.zendeno.frontend.views.heap.walker.references.nodes.ExpandableNode;
import com.zendeno.frontend.views.heapwalker.references.tree.base.HeapRootNode;
import com.zendeno.session.SessionEvent;
import com.zendeno.session.snapshot.SnapshotSource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Base of a heap walker view that shows objects as a tree of {@link ExpandableNode}s (the biggest
 * objects): the tree over the model the subclass builds ({@link #createTreeModelBuilder()}) in a
 * card of its own, the panel that loads the objects' references and holds the use actions
 * ({@link #createTreeNodeFactory()}), and the view's tool bar buttons. Expanding a node asks the
 * subclass to load its children ({@link #loadChildren}). The subclass can add cards
 * ({@link #addTab}); the tree's card is shown in tree mode.
 */
public abstract class AbstractHeapTreeView extends FilterProvider<FrontendWindow> implements ReferenceTargetProvider {

    /** The key of the tree's card. */
    private static final String TREE_KEY = "enabled";

    private final ObjectSetPanel base;
    private final ReferencePresenter presenter;
    private final AbstractReferencesPanel nodeView;
    private final CardLayout cards = new CardLayout();
    private final JPanel cardPanel = new JPanel(cards);
    private TreeComponent tree;
    private JButton treeMapButton;
    private BaseAction viewAction;
    private String title;
    /**
     * Nesting depth of beginWait and endWait calls. The cursor is reset only when it gets back to
     * 0.
     */
    private int waitDepth;
    /**
     * Null except between saveSelectionPath and restoreSelectionPath.
     */
    private TreePath savedSelection;
    /**
     * TREE until updateTreeMode reads the mode from the view settings.
     */
    private DisplayMode treeMode = DisplayMode.TREE;

    /** The view is built here, so the subclass's hooks run before its own constructor's body. */
    protected AbstractHeapTreeView(ObjectSetPanel base) {
        // base must not be null: the super constructor takes the walker view's frontend and view
        // set from it.
        super(base.getWalkerView().getFrontend(), base.getWalkerView().getViewContext().getViewSet());
        this.base = base;
        // The order matters. The presenter and nodeView must exist before the menus and the
        // selection code use them. The tree must exist before createPanel puts it into a card and
        // before the listener is added. Fields a subclass sets in its own initializers are still
        // unset when these hooks run.
        presenter = newPresenter();
        nodeView = createTreeNodeFactory();
        createTreeView();
        createPanel();
        addSelectionListener();
        getContentPanel().add(cardPanel, BorderLayout.CENTER);
        // Subclasses change the default 400 × 300 size through getDefaultWidth and
        // getDefaultHeight.
        setPreferredSize(new Dimension(getDefaultWidth(), getDefaultHeight()));
    }

    /** The view's cards fill it: no pane below them. */
    @Override
    protected boolean hasDetailPanel() {
        return false;
    }

    /** The panel that loads the references of the tree's objects and holds the use actions. */
    protected abstract AbstractReferencesPanel createTreeNodeFactory();

    /** The tree's model, made when the view is built and when it is refreshed. */
    protected abstract HeapRootNode createTreeModelBuilder();

    /** Loads the children of a node that is about to be expanded; whether it had to be loaded. */
    protected abstract boolean loadChildren(ExpandableNode node, boolean force, TreeExpansionEvent ev)
            throws ExpandVetoException;

    /** The tree or tree map choice the view is shown with. */
    protected abstract DisplayModel getViewSettings();

    public abstract String getTitle();

    /** The direction in which the view's references go. */
    protected abstract ProfilingMode getReferenceDirection();

    /** The snapshot the view's objects are taken from. */
    public abstract SnapshotSource getSnapshotSource();

    protected ReferencePresenter newPresenter() {
        return new ReferencePresenter(this);
    }

    public ReferencePresenter getPresenter() {
        return presenter;
    }

    public ObjectSetPanel getHeapWalkerBase() {
        return base;
    }

    public AbstractReferencesPanel getTreeNodeView() {
        return nodeView;
    }

    /** The heap walker's window. */
    public FrontendWindow getApplication() {
        return base.getWalkerView().getFrontend();
    }

    public void setTitle(String title) {
        this.title = title;
        setName(title);
    }

    protected int getDefaultWidth() {
        return 400;
    }

    protected int getDefaultHeight() {
        return 300;
    }

    public TreeCellRenderer getTreeCellRenderer() {
        return new javax.swing.tree.DefaultTreeCellRenderer();
    }

    /** Makes the tree; the model is put in by {@link #refreshModel()} and {@link #setTreeModel}. */
    protected void createTreeView() {
        // The first of the calls to createTreeModelBuilder; refreshModel makes another.
        tree = new TreeComponent(createTreeModelBuilder());
        // The root is hidden, so its children are the top rows. Handles let those rows be
        // expanded.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(getTreeCellRenderer());
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
                // Only ExpandableNodes load children, always with force true. An
                // ExpandVetoException from loadChildren cancels the expansion.
                Object node = event.getPath().getLastPathComponent();
                if (node instanceof ExpandableNode) {
                    loadChildren((ExpandableNode) node, true, event);
                }
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) {
            }
        });
        com.zendeno.frontend.views.heapwalker.references.tree.base.AbstractHeapTreeView.addPopupMenu(tree,
                this::createPopupMenu);
        treeMapButton = new JButton(new BaseAction("Tree Map") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only changes the display mode in the view settings. The button is enabled only
                // when isTreeMapMode allows it.
                getViewSettings().setDisplayMode(DisplayMode.TREE_MAP);
            }
        });
        viewAction = new DropDownAction(false) {
            {
                putValue(NAME, "Use");
            }

            @Override
            protected void fillMenu(JMenu menu) {
                // The items are moved out of a fresh popup: a Swing component has one parent, so
                // adding it to the menu takes it from the popup. getComponents returns an array
                // copy, so the loop isn't disturbed.
                for (Component item : createPopupMenu().getComponents()) {
                    menu.add(item);
                }
            }
        };
    }

    /** Puts the tree into its card. */
    protected void createPanel() {
        // Added first, so CardLayout shows the tree until selectTab picks another card.
        addTab(new JScrollPane(tree), TREE_KEY);
    }

    /** A selection in the tree updates the view ({@link #onTreeSelected()}). */
    protected void addSelectionListener() {
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                onTreeSelected();
            }
        });
    }

    /** The selected objects' entries go to the references panel, which enables its actions. */
    public void onTreeSelected() {
        // getSelectionPaths is null when nothing is selected; the helper gets it as is.
        List<SelectionEntry> entries = com.zendeno.frontend.views.heapwalker.references.tree.base.AbstractHeapTreeView.selectionEntries(getTree().getSelectionPaths());
        nodeView.updateForSelection(entries);
        // The use drop-down is enabled only while the selection gives entries.
        viewAction.setEnabled(!entries.isEmpty());
        refreshActions();
    }

    /** The object set panel's selection changed. */
    public void onSelectionChanged() {
    }

    /** The use menu of the selected objects: the references panel's items. */
    public JPopupMenu createPopupMenu() {
        JPopupMenu menu = new JPopupMenu();
        // Built new on each call, so the items follow the current selection. The drop-down's
        // fillMenu relies on this.
        nodeView.addMenuItems(menu);
        return menu;
    }

    /** Adds a card under the key. */
    protected void addTab(Component component, String key) {
        // Keys must differ between cards; selectTab finds a card by its key.
        cardPanel.add(component, key);
    }

    protected void selectTab(String key) {
        cards.show(cardPanel, key);
    }

    /** A card's content within the view's margin. */
    protected JComponent wrapPanel(JPanel panel) {
        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.add(panel, BorderLayout.CENTER);
        return wrapper;
    }

    protected JTree getTree() {
        return tree;
    }

    public TreeComponent getTreeComponent() {
        return tree;
    }

    /** The component that shows the tree. */
    public JComponent getTreeView() {
        return tree;
    }

    public void setTreeModel(DefaultTreeModel model) {
        applyModel(model);
    }

    /** Puts a new model from {@link #createTreeModelBuilder()} in. */
    public void refreshModel() {
        tree.setModel(createTreeModelBuilder());
    }

    protected void applyModel(DefaultTreeModel model) {
        tree.setModel(model);
    }

    /** Shows the view again for the present settings: the tree's model and the card of the mode. */
    public void applySettings() {
        // Reapplies the current model through applyModel, which subclasses can override.
        applyModel((DefaultTreeModel) tree.getModel());
    }

    public DisplayMode getViewMode() {
        return getViewSettings().getDisplayMode();
    }

    /** Whether the tree map can be shown. */
    protected boolean isTreeMapMode(boolean force) {
        // Always false here, so the tree map button stays disabled unless a subclass overrides
        // this.
        return false;
    }

    public JButton getTreeMapButton() {
        return treeMapButton;
    }

    /** Enables the actions for the selection. */
    public void refreshActions() {
        treeMapButton.setEnabled(isTreeMapMode(false));
    }

    /** Whether the view is still in its heap walker (shown in a window). */
    protected boolean isAttached() {
        return isDisplayable();
    }

    /** Loads are bracketed by these two; the view shows the wait cursor until the outermost ends. */
    protected void beginWait() {
        // Post-increment: only the outermost begin sets the cursor. For example, begin, begin, end
        // keeps the wait cursor, and the second end clears it.
        if (waitDepth++ == 0) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    protected void endWait() {
        // An end without a matching begin leaves the depth at 0 instead of making it negative.
        if (waitDepth > 0 && --waitDepth == 0) {
            // Null makes the view use its parent's cursor again.
            setCursor(null);
        }
    }

    public void saveViewState(SavedViewState state) {
        state.setViewMode(getViewMode());
        // Only the first selected path is kept, not the whole selection.
        state.setSelectionPath(tree.getSelectionPath());
    }

    public void restoreViewState(SavedViewState state) {
        // A state with no saved path leaves the tree's selection as it is.
        if (state.getSelectionPath() != null) {
            tree.setSelectionPath(state.getSelectionPath());
        }
    }

    /** Keeps the tree's selection for {@link #restoreSelectionPath()}. */
    public void saveSelectionPath() {
        savedSelection = tree.getSelectionPath();
    }

    public void restoreSelectionPath() {
        if (savedSelection != null) {
            tree.setSelectionPath(savedSelection);
            tree.scrollPathToVisible(savedSelection);
            // Cleared, so a second restore does nothing.
            savedSelection = null;
        }
    }

    /** Keeps the view's state for the object set it showed. */
    public void saveState(SavedViewState state) {
        saveViewState(state);
    }

    public void restoreState(SavedViewState state) {
        restoreViewState(state);
    }

    /** The mode combo changed: the card of the new mode is shown. */
    public void updateTreeMode() {
        // The mode must be read before applySettings uses it.
        treeMode = getViewMode();
        applySettings();
    }

    public DisplayMode getTreeMode() {
        return treeMode;
    }

    /** Shows the view for a new object set. */
    public void updateView() {
        onTreeSelected();
    }

    /** Before the object set is refreshed: the selection is kept. */
    public void prepareObjectsRefresh() {
        // restoreSelectionPath puts this selection back after the refresh.
        saveSelectionPath();
    }

    /** The heap walker's filter changed: the tree is drawn again. */
    public void onFilterChanged(SessionEvent event) {
        tree.repaint();
    }

    public void setControlsEnabled(boolean enabled) {
        tree.setEnabled(enabled);
        // Enabling the controls still leaves the tree map button off when isTreeMapMode says no.
        treeMapButton.setEnabled(enabled && isTreeMapMode(false));
    }

    /** The class the reference actions act on: the selected object's. */
    @Override
    public ClassDescriptor getReferenceTarget() {
        // The tree is null until createTreeView has run; the helper then gets a null path.
        return com.zendeno.frontend.views.heapwalker.references.tree.base.AbstractHeapTreeView.targetOf(tree == null ? null : tree.getSelectionPath());
    }

    /** The use actions of the selected objects, as a drop-down. */
    public BaseAction getViewAction() {
        return viewAction;
    }

    /** The use action of the objects the selected object retains. */
    public BaseAction getSummaryAction() {
        return nodeView.getRetainedObjectsAction();
    }

    /** The source of the selected object's class. */
    public JButton getLeadingButton() {
        // Makes a new button on every call.
        return ((BaseAction) nodeView.getPathToRootAction()).createButton(false);
    }

    /** The bytecode of the selected object's class. */
    public JButton getTrailingButton() {
        return ((BaseAction) nodeView.getReferrerAction()).createButton(false);
    }

    /** The heap walker's primary tool bar items: the use actions. */
    public MenuBuilder getPrimaryActionBar() {
        MenuBuilder bar = new MenuBuilder();
        // A fresh builder on every call. The use drop-down is the only primary item.
        bar.addDropDown(viewAction, MenuBuilder.PRIMARY);
        return bar;
    }

    /** The secondary items: the source and bytecode actions. */
    public MenuBuilder getSecondaryActionBar() {
        MenuBuilder bar = new MenuBuilder();
        bar.add(nodeView.getPathToRootAction(), MenuBuilder.SECONDARY);
        bar.add(nodeView.getReferrerAction(), MenuBuilder.SECONDARY);
        return bar;
    }
}
