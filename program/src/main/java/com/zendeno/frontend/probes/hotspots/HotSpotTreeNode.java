/*
 * Tree node for probe hot spots that never propagates highlighting. Non-hot-spot nodes whose
 * method has no CPU data get a fixed "without CPU recording" label. For hot spot nodes,
 * isHotspotView returns the key's tracking id, which HotSpotsView collects for charts.
 */
package com.zendeno.frontend.probes.hotspots;

import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.frontend.detail.base.tree.HotSpotNodeData;
import com.zendeno.frontend.hotspot.HotSpotNode;
import com.zendeno.frontend.calltree2.CallTreeModel;

public class HotSpotTreeNode extends HotSpotNode {

    public HotSpotTreeNode(ProfileTreeData data, CallTreeModel treeModel) {
        super(data, treeModel);
    }

    @Override
    protected boolean propagateHighlight() {
        return false;
    }

    @Override
    protected void appendLabel(StringBuilder sb) {
        if (!(getData() instanceof HotSpotNodeData) && methodInfo != null &&
            methodInfo.hasNoCpuData()) {
            sb.append("without CPU recording");
        } else {
            super.appendLabel(sb);
        }
    }

    /**
     * Returns a String, not a boolean: the tracking id for hot spot data, or null for any other
     * node data.
     */
    public String isHotspotView() {
        if (getData() instanceof HotSpotNodeData) {
            return ((HotSpotNodeData) getData()).getKey().getTrackingId();
        }
        return null;
    }
}
