/*
 * Describes an allocation call-tree analysis and adds three things to the context kept by the
 * superclass: a garbage collector mode (statsSource), an optional class filter and a count-only
 * flag. createRequest combines these with the aggregation and base nodes into an
 * AllocationRequest, attaches the session and settings, sends it as ALLOCATION_UPDATE and returns
 * the filter from the response. The count-only flag comes from the hotspot constructor argument.
 * It makes the tree expandable but not collapsible and marks wrapped node info as a summary. It
 * also makes prepare store the sum of all node values as the model total. equals compares all
 * three fields, so contexts differing in any of them are distinct.
 */
package com.zendeno.frontend.calltree.cumulated.actions;

import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.MethodMatcher;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.core.session.Command;
import com.zendeno.core.protocol.request.AllocationRequest;
import com.zendeno.core.protocol.request.ClassFilter;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.session.parameters.Liveness;
import com.zendeno.core.comm.requests.ProfileSession;
import com.zendeno.core.protocol.response.AllocationResponse;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.settings2.AllocationHotSpotsSettings;
import com.zendeno.frontend.settings2.AllocationsMonitorSettings;
import com.zendeno.frontend.settings.analysis.AnalysisSettingsView;
import com.zendeno.frontend.detail.ScopedFilter;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.threads.chooser.ThreadSelection;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.CallTreeNodeInfo;
import com.zendeno.frontend.memory.allocation.AllocationNodeView;
import com.zendeno.frontend.ui.memory.allocation.AllocationNodeInfo;
import com.zendeno.frontend.views.memory.allocation.ThreadSelections;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.model.SettingsTableModel;
import com.zendeno.session.model.source.ProbeNodeData;

import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class AllocationNode extends AnalysisContext {
    private final Liveness statsSource;
    private final ClassFilter classFilter;
    /**
     * Set once from the constructor's hotspot argument; isExpandable, isCollapsible, wrapNode and
     * prepare all branch on it.
     */
    private final boolean countOnly;

    public AllocationNode(DefaultMutableTreeNode parent, AnalysisSpec spec, List<InvocationNode> base, ElementType elementType, Liveness statsSource, ClassFilter classFilter,
            boolean hotspot, ViewItem viewItem, ProfileSession options, AbstractCallTreeView config, MethodMatcher methodMatcher, String expectedLabel,
            ScopedFilter detailContext) {
        super(parent, spec, base, elementType, viewItem, options, config, methodMatcher, expectedLabel, detailContext);
        this.statsSource = statsSource;
        this.classFilter = classFilter;
        // The hotspot parameter is stored under a different name, so any check of hot-spot mode in
        // this class reads countOnly.
        this.countOnly = hotspot;
    }

    public Liveness getStatsSource() {
        return statsSource;
    }

    public ClassFilter getClassFilter() {
        return classFilter;
    }

    @Override
    public String getTitle() {
        return "Allocations";
    }


    @Override
    public String getSubtitle() {
        return "alloc.";
    }

    @Override
    public boolean isMergeable() {
        return false;
    }

    @Override
    public boolean isExpandable() {
        return countOnly;
    }

    @Override
    public InvocationFilter createRequest(SessionController controller) {
        // Passes the aggregation, GC mode, class filter and base nodes into the request; the
        // remaining literal arguments are fixed for every allocation request built here.
        AllocationRequest request = new AllocationRequest(false, getAggregation(), statsSource, null, null, false,
                classFilter, true, getBaseNodes());
        // The request is sent only after applyContext has attached the session and settings; the
        // response's filter becomes the tree data.
        AllocationResponse response = controller.sendRequest(Command.ALLOCATION_UPDATE, applyContext(request), AllocationResponse.class);
        return response.getFilter();
    }

    /**
     * Mirrors TimedNode.applyContext but is typed to AllocationRequest, because this class does
     * not extend TimedNode.
     */
    private AllocationRequest applyContext(AllocationRequest request) {
        request.setSession(getSession());
        request.setSettings(getSettings().toRequestSettings());
        return request;
    }

    @Override
    public CallTreeNode createNode(ProfileTreeData base, CallTreeModel model, boolean hotSpot) {
        // Fully qualified because that node class has the same simple name as this class.
        return new com.zendeno.frontend.ui.memory.allocation.AllocationNode(base, model);
    }

    @Override
    public SettingsTableModel createTableModel(SessionConfig config, boolean sourceDirectories) {
        // The flag selects the source-path model when true and the library-path model when false.
        return sourceDirectories ? config.getSourcePathModel() : config.getLibraryPathModel();
    }

    @Override
    public AnalysisSettingsView createSettingsView(FrontendWindow window, boolean hotSpot) {
        if (hotSpot) {
            return new AllocationHotSpotsSettings(window);
        } else {
            return new AllocationsMonitorSettings(window, false);
        }
    }

    @Override
    public TreeCellRenderer createRenderer(AbstractCallTreeView callTreeView) {
        return new AllocationNodeView(callTreeView);
    }

    @Override
    public String describeState(boolean plural) {
        return plural ? "allocations" : "allocation count";
    }

    @Override
    public boolean hasResults() {
        return true;
    }

    @Override
    public MetricType createFilter() {
        return MetricType.SIZE;
    }

    @Override
    public CallTreeNodeInfo wrapNode(CallTreeNode node) {
        // The cast to ProbeNodeData throws ClassCastException if the node's display data source is
        // of another type.
        return new AllocationNodeInfo(node, null, (ProbeNodeData) node.getDisplayConfig().getDataSource()) {
            @Override
            protected boolean isSummary() {
                // Reads the enclosing instance's flag, so node info of a count-only context is
                // treated as a summary.
                return AllocationNode.this.countOnly;
            }

            @Override
            protected boolean isLeafOnly() {
                return true;
            }
        };
    }

    @Override
    public ThreadSelection createDataSource() {
        return ThreadSelections.ALL;
    }

    @Override
    public void addInfoRows(List<InfoRow> rows) {
        // Own rows are added before the superclass rows, so GC mode and class filter come first in
        // the list.
        rows.add(new InfoRow("Garbage collector mode", statsSource.toString()));
        rows.add(new InfoRow("Allocations of", getClassFilterLabel()));
        super.addInfoRows(rows);
    }

    public String getClassFilterLabel() {
        // A null filter means no restriction and is shown as "All classes" instead of "null".
        return classFilter == null ? "All classes" : classFilter.toString();
    }

    @Override
    public void prepare(CallTreeModel callTreeModel) {
        super.prepare(callTreeModel);
        // Runs after super.prepare so the superclass work is done before the total is set, and
        // only in count-only mode.
        if (countOnly) {
            // sum of the values of all call tree nodes
            long total = 0;
            // The depth-first enumeration visits the root too, so a root that is a CallTreeNode
            // adds its own value. The cast throws ClassCastException if the root is not a
            // DefaultMutableTreeNode.
            Enumeration it = ((DefaultMutableTreeNode) callTreeModel.getRoot()).depthFirstEnumeration();
            while (it.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) it.nextElement();
                // Every level is summed, not only leaves. For example, a parent with value 8 whose
                // two children hold 3 and 5 gives a total of 16.
                if (node instanceof CallTreeNode) {
                    total += ((CallTreeNode) node).getValue();
                }
            }
            // In other modes setTotal is not called here, and the total is whatever the model
            // already holds.
            callTreeModel.setTotal(total);
        }
    }

    @Override
    public boolean isCollapsible() {
        return !countOnly;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AllocationNode)) return false;
        // Superclass fields are checked before the allocation-specific ones.
        if (!super.equals(o)) return false;

        AllocationNode that = (AllocationNode) o;

        if (countOnly != that.countOnly) return false;
        // The GC mode is compared by identity, not with equals.
        if (statsSource != that.statsSource) return false;
        if (classFilter != null ? !classFilter.equals(that.classFilter) : that.classFilter != null) return false;

        return true;
    }
}
