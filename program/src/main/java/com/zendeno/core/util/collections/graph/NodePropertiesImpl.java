package com.zendeno.core.util.collections.graph;

import com.zendeno.core.util.collections.lists.ArrayNodeProperties;
import com.zendeno.core.util.collections.sets.IntHashSet;

/**
 * Node properties that keep each value once, in the order of first insertion.
 */
public class NodePropertiesImpl extends ArrayNodeProperties {
    /**
     * Mirrors the list's values so add() can reject duplicates without scanning. removeAt and
     * clear keep it in step.
     */
    private final IntHashSet present = new IntHashSet();

    @Override
    public void add(int value) {
        if (present.add(value)) {
            super.add(value);
        }
    }

    @Override
    public int removeAt(int index) {
        int value = super.removeAt(index);
        present.remove(value);
        return value;
    }

    @Override
    public void clear() {
        super.clear();
        present.clear();
    }
}
