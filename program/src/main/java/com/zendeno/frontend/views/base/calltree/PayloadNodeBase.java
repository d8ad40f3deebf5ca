package com.zendeno.frontend.views.base.calltree;

import com.zendeno.common.payload.data.PayloadData;
import com.zendeno.core.session.Command;
import com.zendeno.frontend.calltree.cumulated.AnalysisBase;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.CallTreeNodeInfo;
import com.zendeno.frontend.calltree2.StatisticsPanel;
import com.zendeno.frontend.detail.DetailView;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.views.base.tree.TreeDetailView;

/**
 * The detail provider of a payload node of a probe call tree: its key holds the payload (so that
 * nodes of other payloads get details of their own), and its detail view is made by the subclass.
 * A node shown in an analysis of the tree is nested.
 */
public abstract class PayloadNodeBase extends CallTreeNodeInfo {
    private final PayloadData payloadData;

    protected PayloadNodeBase(CallTreeNode treeNode, Command command, PayloadData payloadData) {
        // The metric of a payload node is always time.
        super(treeNode, command, MetricType.TIME, null);
        this.payloadData = payloadData;
    }

    public PayloadData getPayloadData() {
        return payloadData;
    }

    /** Whether the node is shown in an analysis opened from the tree rather than in the tree's view. */
    protected boolean isNested() {
        // A node belongs to an analysis when its view is an AnalysisBase; otherwise it is in the
        // tree's own view.
        return getNode().getView() instanceof AnalysisBase;
    }

    /** Whether the payload's node has nodes below it in its tree. */
    protected boolean hasChildNodes() {
        return getNode().getChildCount() > 0;
    }

    @Override
    protected void appendDetails(StringBuilder result) {
        super.appendDetails(result);
        // The payload goes after the inherited key parts, so two nodes that differ only in payload
        // get separate details.
        appendKey(result);
    }

    /** Adds what tells this node's details apart to its key. */
    protected void appendKey(StringBuilder b) {
        // Uses the payload's text; subclasses override this to add more to the key.
        b.append(payloadData);
    }

    public abstract TreeDetailView createDetailView();

    public DetailView getDetailView() {
        // createDetails and createView both go through createDetailView, so subclasses implement
        // only that one.
        return createDetailView();
    }

    @Override
    public StatisticsPanel createDetails() {
        return createDetailView();
    }

    @Override
    public DetailView createView() {
        return getDetailView();
    }
}
