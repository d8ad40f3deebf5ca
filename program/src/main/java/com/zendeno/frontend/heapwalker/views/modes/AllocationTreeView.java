/*
 * Shows heap walker allocations as a call tree, cumulated or not, drawn as a tree or as a tree map
 * depending on the display model. refresh asks the heap walker to start an allocation computation
 * for its current object set whenever the stored revision differs from that set's version;
 * AllocationView records the revision once a result is shown. The nodes from the owner's
 * showProgress() become the path entries of createQuery or a TreeStep or TreeMapStep in
 * getSelectionStep. Mode changes go through onUpdated, which brings the owner's view state and the
 * selection in line.
 */
package com.zendeno.frontend.heapwalker.views.modes;

import com.welneria.framework.gui.SwingStyles;
import com.zendeno.core.session.Command;
import com.zendeno.core.session.heapdump.TreeNodeKey;
import com.zendeno.core.session.heapdump.queries.AllocationTreeQuery;
import com.zendeno.core.command.request.heap.DataSetRequest;
import com.zendeno.frontend.detail.DetailProvider;
import com.zendeno.frontend.base.view.mode.DisplayMode;
import com.zendeno.frontend.base.view.mode.DisplayModel;
import com.zendeno.frontend.views.ViewHost;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.CallTreeNodeInfo;
import com.zendeno.frontend.calltree2.SelectionHandler;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.SelectionStep;
import com.zendeno.frontend.ui.heapwalker.steps.TreeMapStep;
import com.zendeno.frontend.ui.heapwalker.steps.TreeStep;
import com.zendeno.frontend.heapwalker.views.AllocationsView;
import com.zendeno.frontend.ui.memory.allocation.AllocationNode;
import com.zendeno.frontend.ui.memory.allocation.AllocationNodeInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class AllocationTreeView extends AllocationView {
    private static final String TREE_KEY = "zendeno.views.heapwalker.allocations.tree";
    private static final String TREE_MAP_KEY = "zendeno.views.heapwalker.allocations.treeMap";

    /**
     * Set by the constructor and setCumulated; it picks the label in toString, the renderer's
     * accept result, the TreeStep flag and each path entry's cumulated flag.
     */
    private boolean cumulated;
    /**
     * Null until createComponents runs, so setMode must not be called before the components exist.
     */
    private DisplayModel viewModel;

    public AllocationTreeView(AllocationsView owner, ViewHost viewHost, boolean cumulated) {
        super(owner, viewHost, "Heap walker - Allocations");

        this.cumulated = cumulated;
    }

    @Override
    public String toString() {
        return cumulated ? "Cumulated allocation tree " : "Allocation tree ";
    }

    @Override
    public TreeCellRenderer createRenderer() {
        return new AllocationCellFilter(this);
    }

    @Override
    public String getKey() {
        return getDisplayMode() == DisplayMode.TREE_MAP ? TREE_MAP_KEY : TREE_KEY;
    }

    @Override
    protected boolean isDataAvailable() {
        return false;
    }

    @Override
    protected int getNodeValue(CallTreeNode node, int column, int index) {
        // Counts are looked up in the current heap walker cache by the node's key path plus the
        // index and column asked for.
        TreeNodeKey q = new TreeNodeKey(keysFor(node), index, column);

        return getDataContext().getAllocationCounts().getNodeCount(q);
    }

    @Override
    public SelectionStep getSelectionStep() {
        AllocationsView owner = getAllocationsView();

        if (getDisplayMode() == DisplayMode.TREE_MAP) {
            return new TreeMapStep(owner.getElementType(), owner.showProgress(), getProcess());
        } else {
            return new TreeStep(owner.getElementType(), owner.showProgress(), cumulated, getProcess());
        }
    }

    @Override
    public DataSetRequest createQuery() {
        List<AllocationTreeQuery.PathEntry> treePaths = new ArrayList<AllocationTreeQuery.PathEntry>();
        AllocationsView owner = getAllocationsView();

        for (AllocationNode node : owner.showProgress()) {
            // a marked node is represented by its parent
            AllocationNode target = node.isMarked() ? (AllocationNode) node.getParent() : node;

            // Example: in the cumulated view an unmarked node N gives N's keys with the flag true,
            // while a marked node M gives its parent's keys with false; in the non-cumulated view
            // every flag is false.
            treePaths.add(new AllocationTreeQuery.PathEntry(keysFor(target), cumulated && !node.isMarked()));
        }

        // The query is tied to the current set's version and carries the owner's aggregation level
        // and the active filters.
        return new AllocationTreeQuery(getRevisionCount(), treePaths, owner.getElementType().getLevel(), getFilterPanel().getFilters());
    }

    @Override
    protected void onSelectionRefresh() {
        // A selection refresh passes true, which reaches getRowLimit.
        refresh(true);
    }

    @Override
    public void refresh(boolean refreshFilter) {
        // Nothing is started while the stored revision equals the current set's version, that is
        // while the shown result belongs to this set; setCumulated, setRefreshEnabled and
        // resetRevision set it to -1.
        if (revision != getRevision()) {
            AllocationsView owner = getAllocationsView();

            // The owner shows no result until setFramesAndRefresh receives a non-null filter.
            owner.setResultAvailable(false);

            HeapWalkerView heapWalkerView = owner.getWalkerView();

            heapWalkerView.startHeapAllocations(heapWalkerView.getCurrentSet(), owner.getElementType().getLevel(),
                    getRowLimit(refreshFilter), getCurrentFrames(), getSelectedPathFrames(), getFilterPanel().getFilters());
        }
    }

    @Override
    public boolean isCumulated() {
        return cumulated;
    }

    public void setCumulated(boolean cumulated) {
        this.cumulated = cumulated;
        // Clearing the revision keeps the next refresh from skipping the computation for the new
        // mode.
        revision = -1;
        reselect();
    }

    @Override
    protected DisplayModel getViewModel() {
        return viewModel;
    }

    @Override
    public void resetView() {
        // setRefreshEnabled also clears the revision, so the refresh below starts a computation
        // unless the set's version is -1.
        setRefreshEnabled(true);
        refresh(false);
    }

    @Override
    protected void onUpdated() {
        super.onUpdated();
        getAllocationsView().updateViewState();
        updateSelection();
    }

    @Override
    public SelectionHandler getTreeNodeFilter(JTree tree) {
        return new AllocationTreeHandler(this, tree);
    }

    @Override
    public JPanel wrapPanel(JPanel panel) {
        return decoratePanel(panel);
    }

    @Override
    protected void createComponents() {
        // The display model is installed before the superclass builds its components.
        viewModel = SwingStyles.install(new DisplayModel());
        super.createComponents();
    }

    /** The element type or filter mode changed: the owner's view state and the selection follow the tree again. */
    public void updateTreeMode() {
        onUpdated();
    }

    /** The aggregation level changed while shown: the column headers name the new one. */
    public void onElementTypeChanged() {
        refreshColumnHeaders();
    }

    public void setMode(DisplayMode mode) {
        // The new mode changes the result of getKey, getSelectionStep and setToolbarVisible;
        // onUpdated then refreshes the owner's view state and the selection.
        viewModel.setDisplayMode(mode);

        onUpdated();
    }

    @Override
    public DetailProvider getDetailProvider(DefaultMutableTreeNode node) {
        return createDetail(node);
    }

    @Override
    protected CallTreeNodeInfo createNodeInfo(CallTreeNode n) {
        // Quick info for a node uses the class info of the session's allocation statistics.
        return new AllocationNodeInfo(n, Command.HEAP_DUMP_DATA_QUICK_INFO_ALLOCATION_NODE, getStatistics().getClassInfo());
    }

}
