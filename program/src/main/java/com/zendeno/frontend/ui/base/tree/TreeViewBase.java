package com.zendeno.frontend.ui.base.tree;

import com.zendeno.frontend.common.view.tree.AbstractTreeView;
import com.welneria.framework.gui.itemaction.ItemActionEvent;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.cli.CliOption;
import com.zendeno.common.viewdata.ViewData;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.base.view.mode.DisplayMode;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.detail.ViewFilterPanel;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.ui.base.viewmode.TreeMapPanel;
import com.zendeno.frontend.ui.base.viewmode.actions.CopyActions;
import com.zendeno.frontend.ui.base.viewmode.actions.DetailActions;
import com.zendeno.frontend.ui.base.viewmode.actions.FilterActions;
import com.zendeno.frontend.ui.base.viewmode.actions.SourceActions;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.session.SessionEvent;
import com.zendeno.session.export.CommandContext;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * The base of the tree views (call trees, hot spots, analyses): a view of the detail framework whose
 * content is a tree, shown as a tree table or, where the view supports it, as a tree map
 * ({@link #getViewMode()}), with an optional view filter, the actions of the tree's nodes and the
 * hooks the session drives (loading, settings changed, refresh, terminated). The view is created in
 * a {@link ViewContext}: the section panel that holds it, or, for a view in no group of views, the
 * context that names its window. It is a {@link FilterProvider}: exported, with options, found by
 * its group.
 */
public abstract class TreeViewBase<F extends DialogHost> extends FilterProvider<F> implements PropertyChangeListener, AbstractTreeView {

    /** The view mode a view shows: tree or tree map, read from an export option by its key. */
    public static class ViewModeSettings {
        private DisplayMode selected = DisplayMode.TREE;

        public DisplayMode getSelected() {
            return selected;
        }

        public void setSelected(DisplayMode selected) {
            this.selected = selected;
        }

        /** Selects the mode of the given key; no key keeps the mode, an unknown one gives false. */
        public boolean parse(String key) {
            // No key means the option was not given: the mode stays and this counts as success.
            if (key == null) {
                return true;
            }
            for (DisplayMode mode : DisplayMode.values()) {
                // The key is trimmed and compared without regard to case.
                if (mode.getKey().equalsIgnoreCase(key.trim())) {
                    selected = mode;
                    return true;
                }
            }
            // An unknown key leaves the mode as it was; false lets the caller report the failed
            // option.
            System.err.println("Unknown view mode \"" + key + "\"");
            return false;
        }
    }

    /** The choices of an export option: the modes' keys separated by "|". */
    public static String formatChoices(DisplayMode[] modes) {
        StringBuilder result = new StringBuilder();
        for (DisplayMode mode : modes) {
            // A separator goes before every key but the first: keys a, b and c give "a|b|c".
            result.append(result.length() > 0 ? "|" : "").append(mode.getKey());
        }
        return result.toString();
    }

    /** A "true"/"false" export property; the default where it is not set. */
    protected static boolean getBooleanProperty(Properties properties, String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        // The value is trimmed; any set value other than "true" in any case gives false, not the
        // default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    private final ViewModeSettings viewModeSettings = new ViewModeSettings();
    private TreeDataBase treeModel;

    /** A view of the context's group of views, or of the context's window where it is in no group. */
    @SuppressWarnings("unchecked")
    public TreeViewBase(ViewContext context, DetailColumn<F> model) {
        // Both arguments test the same context: in a FilterSectionPanel the view gets the panel
        // and its owner, otherwise no section panel and the context's window as owner. With
        // erasure the cast to F is not checked here.
        super(context instanceof FilterSectionPanel ? (FilterSectionPanel<F>) context : null,
                context instanceof FilterSectionPanel ? ((FilterSectionPanel<F>) context).getOwner() : (F) context.getOwnerWindow(),
                model);
    }

    /** The view's key, its id; subclasses name it. */
    public String getViewKey() {
        // getViewId returns this, so overriding getViewKey changes the id too; a getViewKey that
        // called getViewId would recurse without end.
        return super.getViewId();
    }

    @Override
    public String getViewId() {
        return getViewKey();
    }

    public F getFrontend() {
        return getOwner();
    }

    /** The view's title (the tree views' name for {@link #setViewTitle}). */
    public void setTitle(String title) {
        setViewTitle(title);
    }

    public F getFrontendWindow() {
        return getOwner();
    }

    /** The window the view is shown in, for the dialogs it opens. */
    public Window getParentWindow() {
        Window window = SwingUtilities.getWindowAncestor(this);
        // Before the view is in a window, the owner's window serves as parent.
        return window != null ? window : getOwner().getWindow();
    }

    // ---- what the subclass gives ----

    public abstract ViewData<?> getPrimaryData();

    public abstract ElementType getElementType();

    /** The element type the view's values are measured for; the view's own unless a data source says otherwise. */
    public ElementType getMeasurement() {
        return getElementType();
    }

    protected abstract JTree getTree();

    /** The renderer of the view's trees. */
    public abstract TreeCellRenderer createRenderer();

    protected abstract TreeDataBase createTreeModel();

    protected abstract NodeFactoryBase createNodeFactory();

    public abstract DetailActions getDetailActions();

    public abstract FilterActions getFilterActions();

    public abstract SourceActions getSourceActions();

    public abstract CopyActions getCopyActions();

    public abstract TreeMapPanel getTreeMapPanel();

    /**
     * The data the view shows, whose profiling settings the view's actions read; null while the
     * view's window has no session (jpexport lists the views of a window without one).
     */
    public ViewData<?> getViewData() {
        // Only a FrontendWindow owner without a session config gives null; any other owner always
        // reaches getPrimaryData.
        if (getOwner() instanceof FrontendWindow && ((FrontendWindow) getOwner()).getSessionConfig() == null) {
            return null;
        }
        return getPrimaryData();
    }

    /** The tree's model, made by {@link #createTreeModel()} on first use. */
    protected TreeDataBase getTreeModelBase() {
        // reset() sets this to null, so the next call makes a fresh model.
        if (treeModel == null) {
            treeModel = createTreeModel();
        }
        return treeModel;
    }

    /** The columns of the tree table; null keeps the table's own. */
    public DefaultTableColumnModel createColumnModel(TreeTableView treeTable) {
        return null;
    }

    /** The panel below the tool bar that the subclass lays its tree out in. */
    protected JPanel getPanel() {
        return getContentPanel();
    }

    // ---- view mode and filter ----

    /** Whether the view can be shown as a tree map too. */
    protected boolean supportsViewMode() {
        // Tree map support rests only on getTreeMapPanel giving non-null.
        return getTreeMapPanel() != null;
    }

    public ViewModeSettings getViewModeSettings() {
        return viewModeSettings;
    }

    public DisplayMode getViewMode() {
        // A view without a tree map always reports TREE, whatever mode the settings hold.
        return supportsViewMode() ? viewModeSettings.getSelected() : DisplayMode.TREE;
    }

    /** The view mode (the call tree models' and nodes' name for {@link #getViewMode()}). */
    public DisplayMode getDisplayMode() {
        return getViewMode();
    }

    /** The view filter panel of the view, which {@link #getFooter()} gives; null for none. */
    public ViewFilterPanel getFilterPanel() {
        return getFooter();
    }

    /** The view filter panel below the tree; null for a view without a view filter. */
    protected ViewFilterPanel getFooter() {
        return null;
    }

    protected boolean isFilterEnabled() {
        return getFilterPanel() != null;
    }

    /** Whether a view filter is set (some nodes may be hidden by it). */
    public boolean hasViewFilters() {
        ViewFilterPanel filterPanel = getFilterPanel();
        // Whitespace-only filter text counts as no filter.
        return filterPanel != null && filterPanel.getFilterText() != null
                && !filterPanel.getFilterText().trim().isEmpty();
    }

    /** The view filter's export options; the prefix goes before their names, the suffix after their descriptions. */
    protected void addFilterCliOptions(List<CliOption> list, String name, String prefix, String suffix) {
        if (getFilterPanel() != null) {
            // The option's name, prefix plus "viewfilters", must match the key restoreFilterState
            // reads.
            list.add(new CliOption(prefix + "viewfilters", "[comma-separated list]",
                    "Sets view filters for the " + name + "." + suffix));
        }
    }

    /** Applies the view filter option of an export; false where it cannot be applied. */
    protected boolean restoreFilterState(Properties properties, CommandContext format, String prefix) {
        String filters = properties.getProperty(prefix + "viewfilters");
        // With the option absent or no filter panel nothing changes, and the result is still true.
        if (filters != null && getFilterPanel() != null) {
            getFilterPanel().setFilterText(filters);
        }
        return true;
    }

    /** Whether the columns are drawn with the header renderer of the tree table. */
    protected boolean usesHeaderRenderer() {
        return true;
    }

    /** Whether the tree table has a column with the summary of the node's values. */
    protected boolean usesSummaryColumn() {
        return false;
    }

    /** Whether the view can show the hot spot of a node. */
    protected boolean hasHotSpot() {
        return false;
    }

    protected boolean supportsSorting() {
        return true;
    }

    protected boolean supportsColumnSort() {
        // Column sorting follows supportsSorting unless overridden.
        return supportsSorting();
    }

    // ---- building ----

    /** Makes the actions, then the panels and the controls of the view. */
    @Override
    protected void initComponents() {
        // Order counts for subclasses: initControls runs after initPanels, both after the base
        // components exist.
        super.initComponents();
        initPanels();
        initControls();
    }

    protected void initPanels() {
    }

    protected void initControls() {
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        // updateControls runs after finishLayout, so the state is shown on the finished layout.
        finishLayout();
        updateControls();
    }

    /** The tool bar of a view that has one holds its tool bar and action bar entries. */
    @Override
    protected void addBarComponents(MenuBuilder bar) {
        // Tool bar entries come before action bar entries in the same bar.
        addToolbarEntries(bar);
        addActionBarEntries(bar);
    }

    /** The view's menu holds its layout entries. */
    @Override
    protected void addPanelComponents(MenuBuilder panel) {
        super.addPanelComponents(panel);
        addLayoutEntries(panel);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        addRecorderListener();
    }

    /** Registers the view with the recorder of its data (the view listens to its changes). */
    protected void addRecorderListener() {
    }

    /** A property of the recorder changed: the controls show the state again. */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Any property change updates all controls; the event itself is not read.
        updateControls();
    }

    /** Shows the controls and card that match the session's state. */
    public void updateControls() {
    }

    /** The section panel the view is shown in: the context it was created in, where the views it opens (analyses) are created too. */
    public FilterSectionPanel<F> getParentPanel() {
        return getSectionPanel();
    }

    protected void addToolbarEntries(MenuBuilder builder) {
    }

    protected void addLayoutEntries(MenuBuilder builder) {
    }

    protected void addActionBarEntries(MenuBuilder builder) {
    }

    protected void addCliOptions(List<CliOption> list) {
    }

    protected String getHotSpotTitle() {
        return getTitle();
    }

    protected int getDialogWidth() {
        // Default width of the view's dialogs; with the height, 600 by 400.
        return 600;
    }

    protected int getDialogHeight() {
        return 400;
    }

    /** The view's settings page; null for a view without settings. */
    public SettingsView getSettingsPanel() {
        return null;
    }

    /** View Settings shows the view's settings page. */
    @Override
    public SettingsView getStatusProvider() {
        return getSettingsPanel();
    }

    // ---- the tree ----

    /** A node was activated (double click, enter): a node not expanded remotely is toggled in the tree. */
    public void onNodeAction(DefaultMutableTreeNode node) {
        JTree tree = getTree();
        // Leaves are ignored, and without a tree nothing happens.
        if (tree != null && !node.isLeaf()) {
            TreePath path = new TreePath(node.getPath());
            if (tree.isExpanded(path)) {
                tree.collapsePath(path);
            } else {
                tree.expandPath(path);
            }
        }
    }

    /** Expands the node's sub-tree down to maxDepth levels below the start (level is the node's). */
    public void expandToDepth(DefaultMutableTreeNode node, int maxDepth, int level) {
        JTree tree = getTree();
        // With level 0 and maxDepth 2, the node and its children are expanded; grandchildren show
        // but stay collapsed. A level at or past maxDepth expands nothing.
        if (tree == null || level >= maxDepth || node.isLeaf()) {
            return;
        }
        tree.expandPath(new TreePath(node.getPath()));
        for (int i = 0; i < node.getChildCount(); i++) {
            expandToDepth((DefaultMutableTreeNode) node.getChildAt(i), maxDepth, level + 1);
        }
    }

    public void resetSelection() {
        JTree tree = getTree();
        if (tree != null) {
            tree.clearSelection();
        }
    }

    /** Selects the selected nodes again (after the tree was fetched or reloaded) and shows the first. */
    protected void refreshSelection() {
        JTree tree = getTree();
        // Sets the current selection again and scrolls to its first path; no selection does
        // nothing.
        TreePath[] paths = tree != null ? tree.getSelectionPaths() : null;
        if (paths != null && paths.length > 0) {
            tree.setSelectionPaths(paths);
            tree.scrollPathToVisible(paths[0]);
        }
    }

    /** Whether the only top-level node of a tree is expanded when the tree is shown. */
    public boolean shouldExpandSingleChild() {
        return true;
    }

    public boolean isFullyLoaded() {
        return true;
    }

    /** Whether the view needs the whole tree from the agent before it can show it. */
    protected boolean isFetchAllRequired() {
        return false;
    }

    /** Whether the view's nodes are expanded remotely (detail nodes are fetched on expansion). */
    protected boolean hasDetailNodes() {
        return true;
    }

    /** A detail link of a node was clicked; the subclass handles the kinds it has. */
    protected void handleDetailItem(ItemActionEvent event) {
    }

    public void onPathRestored(TreePath path) {
    }

    public void onTreeRequested() {
    }

    // ---- session hooks ----

    protected void onSessionStarted(CommandContext format) {
        // Controls are updated after the session hook so they show its state.
        onSessionStarted();
        updateControls();
    }

    public void onSessionEvent(SessionEvent event) {
    }

    /** Whether the view shows data of a snapshot recorded in this state. */
    public boolean acceptsState(SnapshotLoader.RecordedState state) {
        return true;
    }

    /** Applies the options of an export; false where one cannot be applied. */
    public boolean restoreState(Properties properties, CommandContext format) {
        return true;
    }

    protected boolean hasCustomRefresh() {
        return false;
    }

    public void refreshView() {
        // A view with a custom refresh does nothing here and refreshes itself.
        if (!hasCustomRefresh()) {
            refresh();
        }
    }

    public void onRefreshAll() {
        refreshView();
    }

    public void onActivated() {
    }

    @Override
    public void onShow() {
        super.onShow();
        onViewShown();
    }

    /** Called each time the view has been shown. */
    protected void onViewShown() {
    }

    /** Shows the view's state in its header. */
    protected void updateStatus() {
        updateHeader();
    }

    /** The profiled JVM has exited. */
    public void handleJvmExit() {
    }

    public void onLoading() {
    }

    public void onTerminated() {
    }

    public void onSettingsChanged() {
        // A settings change only rebuilds the legend here.
        refreshLegend();
    }

    /** Builds the legend of the view's nodes again. */
    public void refreshLegend() {
    }

    /** Shows the view as it was opened: the tree mode, the tree read again. */
    public void resetView() {
        // The mode is set to TREE first, because reset() only drops the tree model.
        viewModeSettings.setSelected(DisplayMode.TREE);
        reset();
        refreshView();
    }

    /** Shows the disabled card in place of the view's content. */
    public void disableView() {
        setCurrentState(DISABLED_STATE);
    }

    public void reset() {
        // Leaves the view mode as it is; the next getTreeModelBase makes a new model.
        treeModel = null;
    }
}
