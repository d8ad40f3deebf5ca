/*
 * Shows allocation hot spots as a tree whose top-level nodes are the hot spots; only those nodes
 * carry a value, looked up by node id in the heap walker cache. refresh collects the ids of the
 * nodes under the tree root and asks the heap walker to start a hot spot computation for the
 * current set when the stored revision differs from its version. When a model is decorated, each
 * top-level node is marked as such and the largest count goes to the model. For the selection step
 * and the query, selectRoots drops selected nodes nested under another listed node.
 */
package com.zendeno.frontend.heapwalker.views.modes;

import com.welneria.framework.gui.treetable.TreeTable;
import com.welneria.framework.gui.treetable.TreeTableModel;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.session.heapdump.HotSpotKey;
import com.zendeno.core.command.request.heap.DataSetRequest;
import com.zendeno.core.session.heapdump.queries.HotSpotQuery;
import com.zendeno.frontend.views.ViewHost;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.ui.common.calltree.CallTreeTable;
import com.zendeno.frontend.calltree2.ThreadTreeRequest;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.SelectionStep;
import com.zendeno.frontend.ui.heapwalker.steps.HotSpotsStep;
import com.zendeno.frontend.heapwalker.views.AllocationsView;
import com.zendeno.frontend.ui.memory.allocation.AllocationNode;
import com.zendeno.frontend.memory.allocation.HotSpotAllocationView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class HotSpotsView extends AllocationView {
    private static final String KEY = "zendeno.views.heapwalker.allocations.hotspots";

    /**
     * Given by setSnapshot before setFrames and handed to the model in decorateModel.
     */
    private long timestamp;

    public HotSpotsView(AllocationsView owner, ViewHost viewHost) {
        super(owner, viewHost, "Heap walker - Allocation hot spots");
    }

    @Override
    public TreeCellRenderer createRenderer() {
        return new HotSpotAllocationView(this);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected int getNodeValue(CallTreeNode node, int column, int index) {
        // only the top-level hot spot nodes have a value
        if (node.getParent().getParent() == null) {
            HotSpotKey q = new HotSpotKey(node.getData().getId());

            return getDataContext().getAllocationCounts().getHotSpotCount(q);
        }

        return 0;
    }

    /** Marked, the next refresh calculates the hot spots again. */
    public void markForRefresh(boolean refresh) {
        // Passing false leaves the stored revision as it is.
        if (refresh)
            revision = -1;
    }

    @Override
    public boolean supportsFilter() {
        return false;
    }

    @Override
    protected boolean isDataAvailable() {
        return true;
    }

    public void setSnapshot(InvocationFilter filter, long timestamp) {
        this.timestamp = timestamp;
        setFrames(filter);
    }

    @Override
    public TreeTable createView(TreeTableModel model, TreeCellRenderer renderer) {
        return new CallTreeTable(this, model, renderer);
    }

    @Override
    public String getTitle() {
        return "Allocation Hot Spots";
    }

    @Override
    protected AbstractCallTreeView.NodeComparator createComparator() {
        return new AbstractCallTreeView.NodeComparator();
    }

    @Override
    protected void decorateModel(CallTreeModel model, ThreadTreeRequest callTree) {
        model.setTimestamp(timestamp);

        // Holds the largest node count despite its name: counts 5, 12 and 3 give 12, and a root
        // without children gives 0.
        long maxStartTime = 0;
        DefaultMutableTreeNode mutableRoot = (DefaultMutableTreeNode) model.getRoot();

        for (int row = 0; row < mutableRoot.getChildCount(); ++row) {
            AllocationNode node = (AllocationNode) mutableRoot.getChildAt(row);

            node.setTopLevel(true);

            maxStartTime = Math.max(maxStartTime, node.getData().getCount());
        }

        model.setMaxCount(maxStartTime);
    }

    @Override
    public SelectionStep getSelectionStep() {
        AllocationsView owner = getAllocationsView();

        // Built from the top-most selected nodes only, with the owner's button row as in
        // createQuery.
        return new HotSpotsStep(owner.getElementType(), selectRoots(), owner.createButtonRow(), getProcess());
    }

    @Override
    public DataSetRequest createQuery() {
        AllocationsView owner = getAllocationsView();

        return new HotSpotQuery(0, buildNodes(), owner.getElementType().getLevel(), getFilterPanel().getFilters(), owner.createButtonRow());
    }

    /** Returns the selected nodes that have no selected ancestor. */
    private AllocationNode[] selectRoots() {
        java.util.List<AllocationNode> selected = new ArrayList<AllocationNode>();
        // Example: for nodes A, B and C with B below A, B is dropped and A and C are kept in this
        // order.
        AllocationNode[] input = getAllocationsView().showProgress();

        for (AllocationNode node : input) {
            if (!isNestedInList(node, input))
                selected.add(node);
        }

        return selected.toArray(new AllocationNode[selected.size()]);
    }

    private List<List<InvocationNode>> buildNodes() {
        List<List<InvocationNode>> hotSpots = new ArrayList<List<InvocationNode>>();

        // Each kept node becomes its key path, one hot spot per entry.
        for (AllocationNode node : selectRoots())
            hotSpots.add(keysFor(node));

        return hotSpots;
    }

    private boolean isNestedInList(AllocationNode node, AllocationNode[] list) {
        for (AllocationNode ancestor : list) {
            // The identity check keeps a node from counting as nested under itself; the same node
            // listed twice is therefore kept twice.
            if (ancestor != node && node.isNodeAncestor(ancestor))
                return true;
        }

        return false;
    }

    @Override
    public void refresh(boolean refreshFilter) {
        // Same check as the tree view: nothing starts while the shown result belongs to the
        // current set's version.
        if (revision != getRevision()) {
            AllocationsView owner = getAllocationsView();
            owner.setResultAvailable(false);

            HeapWalkerView heapWalkerView = owner.getWalkerView();
            List objects = new ArrayList<>();

            // The ids of the AllocationNodes directly under the root, the currently shown hot
            // spots, go with the request.
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) getTreeHolder().getTreePanel().getTree().getModel().getRoot();

            for (Enumeration elements = root.children(); elements.hasMoreElements(); ) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) elements.nextElement();

                if (node instanceof AllocationNode)
                    objects.add(((AllocationNode) node).getData().getId());
            }

            heapWalkerView.startAllocationHotspots(heapWalkerView.getCurrentSet(), owner.getElementType().getLevel(), owner.createButtonRow(),
                    getFilterPanel().getFilters(), objects);
        }
    }
}
