package com.zendeno.core.session.heapdump.queries;

import com.zendeno.core.command.request.heap.DataSetRequest;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.protocol.heap.GroupingOptions;

import java.util.List;

/**
 * Creates a data set of the objects allocated at the selected allocation hot spots of the heap
 * walker: each hot spot a path of call tree keys, with the level and grouping of the hot spots
 * and whether they are shown with their callees.
 */
public class HotSpotQuery extends DataSetRequest {
    private final List<List<InvocationNode>> hotSpots;
    private final int level;
    private final GroupingOptions grouping;
    private final boolean callees;

    /**
     * Each inner list is one hot spot's path of call tree keys, and the outer list is the
     * selection.
     */
    public HotSpotQuery(int dataSetIndex, List<List<InvocationNode>> hotSpots, int level, GroupingOptions grouping,
                        boolean callees) {
        super(dataSetIndex);
        this.hotSpots = hotSpots;
        this.level = level;
        this.grouping = grouping;
        // Whether the hot spots are shown with their callees.
        this.callees = callees;
    }

    public List<List<InvocationNode>> getHotSpots() {
        return hotSpots;
    }

    public int getLevel() {
        return level;
    }

    public GroupingOptions getGrouping() {
        return grouping;
    }

    public boolean isCallees() {
        return callees;
    }
}
