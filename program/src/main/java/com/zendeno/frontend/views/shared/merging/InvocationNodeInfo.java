package com.zendeno.frontend.views.shared.merging;

import com.zendeno.core.session.Command;
import com.zendeno.frontend.calltree.CallsOrEventsSelector;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.CallTreeNodeInfo;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.views.base.calltree2.SelectorBase;
import com.zendeno.session.requests.tree.TreeSettings;

/**
 * The details of a node of an invocation tree (an analysis of merged calls): its times and calls,
 * asked for with the request given. The tree settings the node is shown with are part of the
 * details' key, so details of other settings are told apart.
 */
public class InvocationNodeInfo extends CallTreeNodeInfo {
    private final TreeSettings settings;

    public InvocationNodeInfo(CallTreeNode node, Command request, TreeSettings settings) {
        // The metric is always time; the last argument is null.
        super(node, request, MetricType.TIME, null);
        this.settings = settings;
    }

    public TreeSettings getSettings() {
        return settings;
    }

    @Override
    protected void appendDetails(StringBuilder result) {
        super.appendDetails(result);
        // The settings are part of the key, so the same node under other settings gives different
        // details.
        result.append(settings);
    }

    /** Whether the node counts as a leaf, whose children are not asked for. */
    protected boolean isLeaf() {
        // Subclasses override this, not isLeafOnly.
        return false;
    }

    @Override
    protected boolean isLeafOnly() {
        return isLeaf();
    }

    @Override
    public SelectorBase createDetails() {
        // Whether CPU data was recorded decides what the selector offers.
        return new CallsOrEventsSelector(isCpuRecorded());
    }
}
