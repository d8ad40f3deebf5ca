package com.zendeno.frontend.detail.base.tree;

import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.core.calltree.ProbeHotSpot;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.frontend.detail.views.tree.TimedData;

/**
 * The data of a top-level node of a probe's hot spot tree: the hot spot with its count and total
 * time, the payload description it stands for, and the value kind its values are shown in. Its
 * key names the hot spot to the agent (the description's id, sent back for the hot spots whose
 * backtraces are to be loaded) and to the tracker (the description's text).
 */
public class HotSpotNodeData extends ProfileTreeData implements TimedData {

    /** The hot spot's node id and tracking id. */
    public static class Key {
        private final int nodeId;
        private final String trackingId;

        public Key(int nodeId, String trackingId) {
            this.nodeId = nodeId;
            this.trackingId = trackingId;
        }

        public int getNodeId() {
            return nodeId;
        }

        public String getTrackingId() {
            return trackingId;
        }
    }

    private final ProbeHotSpot hotSpot;
    private final ProbeDescriptor descriptor;
    private final MetricType valueFormat;
    private final Key key;

    public HotSpotNodeData(InvocationFilter node, ProbeHotSpot hotSpot, ProbeDescriptor descriptor, MetricType valueFormat) {
        super(node);
        this.hotSpot = hotSpot;
        this.descriptor = descriptor;
        this.valueFormat = valueFormat;
        // The descriptor must not be null. The key holds its id and its value.
        this.key = new Key(descriptor.getId(), descriptor.getValue());
    }

    public ProbeHotSpot getHotSpot() {
        return hotSpot;
    }

    public ProbeDescriptor getDescriptor() {
        return descriptor;
    }

    public MetricType getValueFormat() {
        return valueFormat;
    }

    public Key getKey() {
        return key;
    }

    @Override
    public int getCount() {
        // The count comes from the hot spot, not from the tree node.
        return hotSpot.getCount();
    }
}
