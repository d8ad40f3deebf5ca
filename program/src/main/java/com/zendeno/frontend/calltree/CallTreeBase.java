/*
 * Adds the CPU call tree layer on top of the thread-filtered tree panel. The view is its own call
 * tree host and tree view listener. It adds the set-root action and the analyze menu to the tool
 * bar and menus, and turns the root path and the removed sub-trees into data source filters.
 * Loading goes through reload, which passes the current frames and the selected path to the
 * subclass's loadData. initPanels must run before disableView, resetView, refreshLegend or the
 * menu builders, because those use the two action fields it creates. While state is being
 * restored, setViewMode does not reload, and restoreState reloads once at the end.
 */
package com.zendeno.frontend.calltree;

import com.zendeno.frontend.calltree2.RemovedNodesPanel;
import com.zendeno.frontend.calltree2.RootPathPanel;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.HintPanel;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.core.session.Command;
import com.zendeno.core.comm.request.ExpandNodeRequest;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.detail.DetailProvider;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.detail.ViewFilterPanel;
import com.zendeno.frontend.base.view.mode.DisplayMode;
import com.zendeno.frontend.common.ui.viewmode.ViewModeComboBox;
import com.zendeno.frontend.detail.common.tree.DetailNode;
import com.zendeno.frontend.calltree2.NodeFactory;
import com.zendeno.frontend.settings2.CallTreeSettings;
import com.zendeno.frontend.settings2.CpuSettingsView;
import com.zendeno.frontend.views.FrontendContext;
import com.zendeno.frontend.calltree2.CallTreeHost;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.CallTreeNodeInfo;
import com.zendeno.frontend.calltree2.CallTreeRootTab;
import com.zendeno.frontend.views.cpu.calltree2.SelectionSource;
import com.zendeno.frontend.views.cpu.calltree2.SummaryFactory;
import com.zendeno.frontend.calltree2.ThreadTreeManager;
import com.zendeno.frontend.calltree2.TreeHolderPanel;
import com.zendeno.frontend.calltree2.TreeListener;
import com.zendeno.frontend.views.cpu.calltree2.TreeModelBase;
import com.zendeno.frontend.calltree.actions.RemoveSubTreeAction;
import com.zendeno.frontend.calltree.actions.ResetRootAction;
import com.zendeno.frontend.calltree.actions.RestoreSubTreesAction;
import com.zendeno.frontend.calltree.actions.SetRootAction;
import com.zendeno.frontend.calltree.cumulated.MergedBacktracesFactory;
import com.zendeno.frontend.calltree.cumulated.actions.AnalyzeMenu;
import com.zendeno.frontend.filter.ThreadTimeMemento;
import com.zendeno.frontend.filter.ThreadTreePanel;
import com.zendeno.frontend.views.common.actions.RecordingAction;
import com.zendeno.session.export.CommandContext;
import com.zendeno.model.view.CallNodeSettings;

import java.util.List;
import java.util.Properties;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Subclasses supply the data loading (loadData), the node counting (getNodeCount), the session
 * options for detail info, and the item that the analyses open for.
 */
public abstract class CallTreeBase extends ThreadTreePanel implements CallTreeHost, SelectionSource.Listener, MergedBacktracesFactory {
    /**
     * Created in initPanels. It serves as the options panel, the header and the host's listener,
     * and it is added to the layout menu group unless the mode is TREE_MAP.
     */
    private SetRootAction optionsPanel;
    /**
     * Created in initPanels. It is reset by resetView and refreshLegend and disabled by
     * disableView. It contributes a menu to the layout group and a button at the trailing end of
     * the action bar.
     */
    private AnalyzeMenu legendPanel;
    /**
     * The current display mode. TREE_MAP leaves the root and analyze entries out of the layout
     * menu group, and resetView sets the mode back to TREE.
     */
    private DisplayMode viewMode = DisplayMode.TREE;
    /**
     * Created hidden with empty text in initControls and docked at the top of the thread status
     * selector in layoutComponents. Subclasses reach it through getNoticeBar.
     */
    private HintPanel noticeBar;

    public CallTreeBase(FrontendContext window) {
        super(window);
    }

    /** The panel of the view's tree (getTreeHolder), as the probe call tree names it. */
    public TreeHolderPanel getTreePanel() {
        return getTreeHolder();
    }

    /** While set, the tree's listeners leave the view's own changes of the tree alone. */
    protected void setAdjusting(boolean adjusting) {
        getTreeHolder().setAdjusting(adjusting);
    }

    protected HintPanel getNoticeBar() {
        return noticeBar;
    }

    @Override
    public void disableView() {
        super.disableView();
        legendPanel.setEnabled(false);
        optionsPanel.setEnabled(false);
    }

    @Override
    public CallNodeSettings getPrimaryData() {
        return getFrontendWindow().getSessionConfig().getCallTreeSettings();
    }

    @Override
    protected boolean usesSummaryColumn() {
        return true;
    }

    @Override
    protected boolean isAggregated() {
        // The view counts as aggregated exactly when the session's call tree settings hide calls.
        return getPrimaryData().isHideCalls();
    }

    @Override
    protected float getThreshold() {
        return getPrimaryData().getThreshold();
    }

    @Override
    public SelectionSource.Listener getTreeViewListener() {
        return this;
    }

    @Override
    public void resetView() {
        viewMode = DisplayMode.TREE;
        super.resetView();
        legendPanel.resetAll();
    }

    @Override
    protected ViewModeComboBox getViewModeSelector() {
        return getThreadStatusSelector().getModeSelector();
    }

    @Override
    protected boolean isExpandable() {
        return true;
    }

    @Override
    protected ThreadTimeMemento createState() {
        // getState's cast to InvocationTreeMemento relies on the state having been made here.
        return new InvocationTreeMemento(this);
    }

    @Override
    public InvocationTreeMemento getState() {
        return (InvocationTreeMemento) super.getState();
    }

    @Override
    protected boolean hasHotSpot() {
        return true;
    }

    @Override
    public void selectNode(DefaultMutableTreeNode node) {
        // Only detail nodes reach the selection helper, and any other tree node is ignored.
        if (node instanceof DetailNode) {
            getSelectionHelper().select(node);
        }
    }

    @Override
    public void reloadData() {
        // Keeps the current frames (reset is false) and leaves the legend as it is.
        reload(false, false);
    }

    @Override
    protected boolean isExtended() {
        return false;
    }

    @Override
    protected boolean usesCompactMode() {
        return false;
    }

    @Override
    public void refreshLegend() {
        legendPanel.resetAll();
        super.refreshLegend();
    }

    @Override
    protected void refreshSelection() {
        // Same as reloadData, except that the legend is also refreshed.
        reload(false, true);
    }

    /** The item that the view's analyses are opened for (the view's holder in the window). */
    protected abstract ViewItem createToolBar();

    /**
     * This is synchronized with countNodes, so a reload and a node measurement never overlap on
     * the same panel.
     */
    public synchronized void reload(boolean reset, boolean refreshLegend) {
        // The request is dropped, not queued, while quick search is active or the session is not
        // connected.
        if (isQuickSearchActive() || !getFrontendWindow().getSessionController().isConnected()) {
            return;
        }
        // With reset, the current-frames filter is passed as null, so loadData starts without
        // them. For example, reload(true, false) passes null plus the selected path frames and
        // leaves the legend alone.
        loadData(refreshLegend, reset ? null : getCurrentFrames(), getSelectedPathFrames());
    }

    @Override
    public void applyFilters() {
        // The root path is set first and the removed sub-trees second, both read from the actions
        // on every call.
        getDataSource().setFilters(getRootPath());
        getDataSource().setFilterSettings(getRemoveSubTreeAction().getRemovedSubTrees());
    }

    /** The root path of the tree (its root model's stack frames), as the tree's root actions and summary show it. */
    @Override
    public List<InvocationNode> getRootPath() {
        return getStackFrames();
    }

    @Override
    public boolean isRootPathVisible() {
        return true;
    }

    protected abstract void loadData(boolean refreshLegend, InvocationFilter data, List<InvocationFilter.ProfileTreeData> selectedPath);

    protected abstract int getNodeCount(ExpandNodeRequest data);

    protected abstract Command getSessionOptions();

    @Override
    protected void onViewReady() {
        super.onViewReady();
        // Once the superclass has made the view ready, every tree entry's view is updated.
        for (ThreadTreeManager entry : getTreeHolder().getEntries()) {
            entry.getView().update();
        }
    }

    @Override
    public boolean restoreState(Properties props, CommandContext context) {
        // The restoring flag stops setViewMode from reloading while super restores properties. If
        // super fails, the flag is cleared before the method returns.
        setRestoring(true);
        if (!super.restoreState(props, context)) {
            setRestoring(false);
            return false;
        }
        setRestoring(false);
        // This single reload, with the legend refreshed, stands in for the reloads that
        // setViewMode skipped during the restore.
        reload(false, true);
        // The statistics reset is deferred, and the main tree update runs afterwards on the event
        // thread, so the update sees the reset statistics.
        SwingStyles.runDeferred(new Runnable() {
            @Override
            public void run() {
                resetStatistics();
                FrontendUi.runOnEventThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTree(getTreeHolder().getMainView().getTree());
                    }
                });
            }
        });
        return true;
    }

    @Override
    protected synchronized int countNodes(CallTreeNode node, int extendedWidth, int columns) {
        // The expand request carries the node's frames, the column count and the extended width.
        // The subclass's getNodeCount answers it while this panel's lock is held.
        ExpandNodeRequest stats = new ExpandNodeRequest(getFrames(node), columns, extendedWidth);
        return getNodeCount(stats);
    }

    @Override
    protected void applyModel(CallTreeModel model) {
        super.applyModel(model);
    }

    @Override
    protected void applyState(TreeListener state) {
        super.applyState(state);
        // After the superclass applies the memento, data is loaded from the memento's root filter,
        // without a selected path and without refreshing the legend.
        loadData(false, state.getRootFilter(), null);
    }

    @Override
    public DetailProvider getNodeInfo(DefaultMutableTreeNode node) {
        return getDetailProvider(node);
    }

    @Override
    protected CallTreeNodeInfo getDetailInfo(CallTreeNode node) {
        // Detail times use the time scale of the session's call tree settings.
        return new TimeMeasurementModel(node, getSessionOptions(), getPrimaryData().getTimeScale());
    }

    @Override
    protected void addSummaryItems(List<InfoRow> rows) {
        super.addSummaryItems(rows);
        // The root path section and the removed methods section follow the superclass's rows, in
        // that order.
        RootPathPanel.addRootPathSection(rows, getRootPath(), getFrontendContext());
        RemovedNodesPanel.addRemovedMethodsSection(rows, getRemoveSubTreeAction().getRemovedSubTrees());
    }

    @Override
    protected void initPanels() {
        super.initPanels();
        optionsPanel = new SetRootAction();
        legendPanel = new AnalyzeMenu();
    }

    @Override
    protected void initControls() {
        super.initControls();
        noticeBar = new HintPanel("");
        noticeBar.setVisible(false);
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        getThreadStatusSelector().add(noticeBar, "dock north, gapbottom unrel");
    }

    @Override
    protected void addLayoutEntries(MenuBuilder createComponentGroup) {
        super.addLayoutEntries(createComponentGroup);
        // A view with its own recording action puts it at PREVIOUS_LEVEL, followed by a separator.
        RecordingAction recorder = getPrimaryAction();
        if (recorder != null) {
            createComponentGroup.add(recorder, PREVIOUS_LEVEL);
            createComponentGroup.addSeparator(PREVIOUS_LEVEL);
        }
        // Set root, reset root and the analyze menu, followed by a separator, are added at the end
        // only outside tree map mode.
        if (viewMode != DisplayMode.TREE_MAP) {
            createComponentGroup.add(optionsPanel, MenuBuilder.END);
            createComponentGroup.add(getResetAction(), MenuBuilder.END);
            createComponentGroup.add(legendPanel.createMenu(), MenuBuilder.END);
            createComponentGroup.addSeparator(MenuBuilder.END);
        }
    }

    @Override
    protected void addActionBarEntries(MenuBuilder layout) {
        super.addActionBarEntries(layout);
        RecordingAction recorder = getPrimaryAction();
        // The recording action is inserted at the leading position and followed by a separator.
        // The analyze button, built with createButton(true), always goes to the trailing end.
        if (recorder != null) {
            layout.insert(recorder, MenuBuilder.LEADING);
            layout.addSeparator(MenuBuilder.LEADING);
        }
        layout.add(legendPanel.createButton(true), MenuBuilder.TRAILING);
    }

    @Override
    public SetRootAction getOptionsPanel() {
        return optionsPanel;
    }

    public AnalyzeMenu getLegendPanel() {
        return legendPanel;
    }

    /** The leading entry of the view panel's columns state: the options entry, as the tool bar starts its group. */
    public SetRootAction getHeader() {
        return getOptionsPanel();
    }

    /** The footer's reset entry, between the options and the analyze entries as in the tool bar. */
    public ResetRootAction getTotalsPanel() {
        return getResetAction();
    }

    /** Declared again here, so the columns state of the view's panel reaches it. */
    @Override
    protected ViewFilterPanel getFooter() {
        return super.getFooter();
    }

    @Override
    protected CpuSettingsView createTreeHelper() {
        return new CallTreeSettings(getFrontendWindow());
    }

    @Override
    protected SummaryFactory createSummary() {
        return new SummaryBuilder(this);
    }

    /** The root tab of the CPU call trees: its navigator is the context of the Analyze menu's analyses. */
    @Override
    protected CallTreeRootTab createBacktraceHandler() {
        return new CallTreeViewFactory(this);
    }

    @Override
    protected NodeFactory createNodeFactory() {
        return new CallTreeNodeFactory(this);
    }

    @Override
    public TreeCellRenderer createRenderer() {
        return new CallTreeNodeHelp(this);
    }

    @Override
    public CallTreeHost getSettings() {
        // The view is its own host, so the settings the tree asks for come from these overrides.
        return this;
    }

    /** The host's actions: the view's set root, reset root, remove and restore actions. */
    @Override
    public SetRootAction getListener() {
        return optionsPanel;
    }

    @Override
    public ResetRootAction getTreeListener() {
        return getResetAction();
    }

    @Override
    public RemoveSubTreeAction getViewSettings() {
        return getHotSpotAction();
    }

    @Override
    public RestoreSubTreesAction getRemovedPanel() {
        return getMergeAction();
    }

    @Override
    public TreeModelBase getTreeNodeFilter(JTree tree) {
        // Each JTree gets its own filter model, bound to this view.
        return new CallTreeViewPanel(this, tree);
    }

    @Override
    public void setViewMode(DisplayMode mode) {
        // The mode is stored first, so that rebuildColumns and resetTree see it. The columns, tree
        // and filter options are rebuilt before the reload check, so a restore still gets the new
        // layout while only the data load waits.
        viewMode = mode;
        rebuildColumns();
        resetTree();
        applyFilterOptions(getFilterOptions());
        if (isRestoring()) {
            return;
        }
        reload(false, false);
    }
}
