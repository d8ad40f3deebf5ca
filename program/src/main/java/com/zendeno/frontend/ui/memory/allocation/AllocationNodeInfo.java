package com.zendeno.frontend.ui.memory.allocation;

import com.zendeno.core.session.Command;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.CallTreeNodeInfo;
import com.zendeno.frontend.calltree2.StatisticsPanel;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.views.base.calltree2.SelectorBase;
import com.zendeno.session.model.source.ProbeNodeData;

/**
 * The details of an allocation call tree node: its allocated sizes and allocation counts, for this
 * invocation, its sub-tree and all invocations. The details are asked for with the request given
 * (the live view's or the heap walker's quick info), or made from the selected tree without one.
 * The options are what the node's allocations are taken from as its view holds them (the live
 * allocation options, the heap walker statistics' class, a probe node's data); they are part of
 * the details' key, so details of other options are told apart.
 */
public class AllocationNodeInfo extends CallTreeNodeInfo {
    private final ProbeNodeData options;

    public AllocationNodeInfo(CallTreeNode node, Command request, ProbeNodeData options) {
        // Size is the details' metric. The allocation counts appear as the selector's count row.
        super(node, request, MetricType.SIZE, null);
        this.options = options;
    }

    public ProbeNodeData getOptions() {
        return options;
    }

    @Override
    protected void appendDetails(StringBuilder result) {
        super.appendDetails(result);
        // The options are appended in their string form to the key, so details that differ only in
        // their options are told apart.
        result.append(options);
    }

    @Override
    public StatisticsPanel createDetails() {
        return new AllocationsSelector();
    }

    /** The size rows and the allocation count row. */
    @SuppressWarnings("serial")
    private static class AllocationsSelector extends SelectorBase {
        AllocationsSelector() {
            // Activated in the constructor. createDetails makes a new selector on every call.
            activate();
        }

        @Override
        protected String getTitle() {
            return "Allocations";
        }

        @Override
        protected String getUnit() {
            return "allocations";
        }
    }
}
