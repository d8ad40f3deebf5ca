/*
 * Analysis context for a timed node whose request asks the session for an invocation tree update.
 * All constructor arguments go straight to TimedNode; this class adds only the request, the node
 * wrapping and the merge rule.
 */
package com.zendeno.frontend.calltree.cumulated.actions;

import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.core.session.Command;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.comm.requests.InvocationTreeRequest;
import com.zendeno.core.comm.requests.ProfileSession;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.core.comm.responses.InvocationTreeData;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.MethodMatcher;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.detail.ScopedFilter;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.CallTreeNodeInfo;
import com.zendeno.frontend.views.shared.merging.InvocationNodeInfo;

import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Timed node context that requests an invocation tree update.
 *
 */
public class InvocationTreeAction extends TimedNode {

    /**
     * creates a context for the selected node
     *
     * @param node the originating tree node
     * @param spec the generic analysis spec
     * @param targetThreads         the thread set
     * @param panel the view panel to be used
     * @param detailTitle instance view name
     * @param baseQuery base query
     */
    public InvocationTreeAction(DefaultMutableTreeNode node,
                                AnalysisSpec spec,
                                List<InvocationNode> baseNodes,
                                ElementType aggregation,
                                Set<Long> targetThreads,
                                ThreadStatus threadStatus,
                                Object data,
                                ViewItem panel,
                                ProfileSession session,
                                AbstractCallTreeView config,
                                MethodMatcher matcher,
                                String detailTitle, ScopedFilter baseQuery)
    {
        super(node, spec, baseNodes, aggregation, targetThreads, threadStatus, data, panel, session, config, matcher, detailTitle, baseQuery);
    }

    @Override
    public InvocationFilter createRequest(SessionController controller)
    {
        // The request is built from the aggregation, base nodes, thread ids and thread status,
        // passed through applyContext and sent as INVOCATION_TREE_UPDATE. Only the filter of the
        // InvocationTreeData response is returned.
        return controller.sendCommand(Command.INVOCATION_TREE_UPDATE,
                applyContext(new InvocationTreeRequest(getAggregation(), getBaseNodes(), getThreadIds(), null, null, getThreadStatus(), true)),
                        InvocationTreeData.class)
                .getFilter();
    }

    /**
     * Always reports results, whatever the request returned.
     */
    @Override
    public boolean hasResults()
    {
        return true;
    }

    @Override
    public CallTreeNodeInfo wrapNode(CallTreeNode node)
    {
        // Wraps the node with a null second argument and the tree settings from the node's display
        // config.
        return new InvocationNodeInfo(node, null,
                node.getDisplayConfig().getTreeSettings())  {

            // A node shows as a leaf exactly when isExpandable() returns false, so it offers
            // children only when isExpandable() returns true.
            @Override
            protected boolean isLeaf()
            {
                return !isExpandable();
            }
        };
    }

    /**
     * Merging is allowed only when the thread status is combined; BacktraceAction passes the
     * negation of this when it builds by method id.
     */
    @Override
    public boolean isMergeable()
    {
        return getThreadStatus().isCombined();
    }
}
