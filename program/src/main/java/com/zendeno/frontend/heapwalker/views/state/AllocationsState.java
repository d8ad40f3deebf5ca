package com.zendeno.frontend.heapwalker.views.state;

import com.welneria.framework.gui.TreeUtil;
import com.welneria.framework.gui.treemap.ViewNode;
import com.zendeno.core.data.settings.TimeWindow;
import com.zendeno.frontend.base.view.mode.DisplayMode;
import com.zendeno.frontend.heapwalker.views.PanelState;
import com.zendeno.frontend.heapwalker.views.modes.AllocationViewType;
import com.zendeno.frontend.ui.base.viewmode.TreeMapPanel;

import java.util.Arrays;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * What the allocations view of an object set keeps when the selection moves to another set: the
 * chosen view (by its index in the view combo, in the order of {@link AllocationViewType}), the
 * aggregation level and filter mode (by index), the tree or tree map mode, the time window, the
 * expanded and selected paths of the tree and, for the tree map, its zoomed and selected nodes.
 */
public class AllocationsState extends PanelState {

    private int modeIndex;
    private int elementTypeIndex;
    private int filterModeIndex;
    /**
     * Starts as the tree, so restoreMap does nothing until a tree map mode has been stored.
     */
    private DisplayMode treeMode = DisplayMode.TREE;
    private TreePath[] selectionPaths;
    private List<TreePath> expandedPaths;
    /**
     * Final and handed out by getTimeWindow, so there is one instance that callers fill and read.
     */
    private final TimeWindow timeWindow = new TimeWindow();
    private ViewNode zoomNode;
    private ViewNode selectedNode;

    public int getModeIndex() {
        return modeIndex;
    }

    public void setModeIndex(int modeIndex) {
        this.modeIndex = modeIndex;
    }

    /** The chosen view, as the view combo's index stands for it. */
    public AllocationViewType getMode() {
        // modeIndex must lie within AllocationViewType's values, or this throws
        // ArrayIndexOutOfBoundsException. The combo must list the types in the same order.
        return AllocationViewType.values()[modeIndex];
    }

    public int getElementTypeIndex() {
        return elementTypeIndex;
    }

    public void setElementTypeIndex(int elementTypeIndex) {
        this.elementTypeIndex = elementTypeIndex;
    }

    public int getFilterModeIndex() {
        return filterModeIndex;
    }

    public void setFilterModeIndex(int filterModeIndex) {
        this.filterModeIndex = filterModeIndex;
    }

    public void setTreeMode(DisplayMode treeMode) {
        this.treeMode = treeMode;
    }

    public void setSelectionPaths(TreePath[] selectionPaths) {
        // Copied so that later changes to the caller's array leave the kept selection alone. Null
        // stays null and restores nothing.
        this.selectionPaths = selectionPaths == null ? null : selectionPaths.clone();
    }

    /** The kept time window; callers copy into it and from it. */
    public TimeWindow getTimeWindow() {
        return timeWindow;
    }

    public void setExpansionState(List<TreePath> expandedPaths) {
        // Kept as given, not copied.
        this.expandedPaths = expandedPaths;
    }

    public void setZoomNode(ViewNode zoomNode) {
        this.zoomNode = zoomNode;
    }

    public void setSelectedNode(ViewNode selectedNode) {
        this.selectedNode = selectedNode;
    }

    /**
     * Selects again, in the tree shown now, the rows that were selected (matched by their texts
     * from the root, since the tree was made anew), then runs the callback. The rows that were
     * expanded are expanded first.
     */
    public void restoreSelection(JTree tree, Runnable callback) {
        // Null fields, as in a state that was never filled, skip their step.
        if (expandedPaths != null)
            TreeUtil.restoreExpandedPaths(tree, expandedPaths, new TreeUtil.DefaultPathMatcher());
        if (selectionPaths != null)
            TreeUtil.restorePathList(tree, Arrays.asList(selectionPaths), new TreeUtil.DefaultPathMatcher());
        if (callback != null)
            callback.run();
    }

    /** Gives the tree map its kept zoomed and selected nodes again (kept for the tree map only). */
    public void restoreMap(TreeMapPanel handler) {
        // A null handler or the plain tree mode leaves the map untouched. Null nodes kept here are
        // passed on as null.
        if (handler == null || treeMode != DisplayMode.TREE_MAP)
            return;
        handler.setFocusNode(zoomNode);
        handler.setSelectedNode(selectedNode);
    }
}
