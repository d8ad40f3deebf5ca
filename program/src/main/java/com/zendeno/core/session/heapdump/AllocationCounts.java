package com.zendeno.core.session.heapdump;

import java.util.HashMap;
import java.util.Map;

/**
 * The counts of an object set's objects at the nodes of its allocation tree and at its allocation
 * hot spots, by their keys. A key that has no count has none: 0.
 */
public class AllocationCounts {
    /**
     * The keys compare by value, so a newly made key with the same contents finds a stored count.
     */
    private final Map<TreeNodeKey, Integer> nodeCounts = new HashMap<>();
    private final Map<HotSpotKey, Integer> hotSpotCounts = new HashMap<>();

    public int getNodeCount(TreeNodeKey key) {
        Integer count = nodeCounts.get(key);
        // A missing key reads as 0, so an absent count and a stored 0 look the same.
        return count != null ? count : 0;
    }

    public int getHotSpotCount(HotSpotKey key) {
        Integer count = hotSpotCounts.get(key);
        return count != null ? count : 0;
    }
}
