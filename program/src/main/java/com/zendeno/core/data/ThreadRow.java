package com.zendeno.core.data;

import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.util.collections.lists.ArrayNodeProperties;
import com.zendeno.core.util.collections.lists.IntArrayList;
import com.zendeno.core.util.collections.lists.NodeProperties;

/**
 * The thread history row of one thread: the thread, and the states it was recorded in over time.
 */
public class ThreadRow extends ThreadEntryRow {

    private final ThreadInfo threadInfo;
    private final NodeView nodeView = new NodeView();

    public ThreadRow(ThreadInfo threadInfo) {
        this.threadInfo = threadInfo;
    }

    public ThreadInfo getThreadInfo() {
        return threadInfo;
    }

    /**
     * What the row tells of the thread's group: the thread, which knows the name of its group.
     */
    public ThreadInfo getGroup() {
        // Returns the thread itself, not a separate group object.
        return threadInfo;
    }

    public NodeView getNodeView() {
        return nodeView;
    }

    @Override
    public String getDisplayName() {
        return threadInfo.getThreadName();
    }

    /**
     * The states of the thread over time: the time slots at which the state changed, ascending,
     * the first being the first slot recorded, each with the code of the state from then on
     * ({@link com.zendeno.core.model.ThreadState#fromCode}).
     */
    public static class NodeView {

        /**
         * Parallel lists: slots and states share indices and grow and shrink together.
         */
        private final NodeProperties slots = new ArrayNodeProperties();
        private final IntArrayList states = new IntArrayList();

        /**
         * The slots at which the state changed.
         */
        public NodeProperties getProperties() {
            return slots;
        }

        /**
         * Records the state of the thread from the slot on. A slot before the last one recorded
         * replaces the states recorded from it on; the same state again changes nothing.
         */
        public synchronized void addState(int slot, int stateCode) {
            int last = slots.size() - 1;
            // A slot equal to the last is replaced too. With slots {0,5,9} and states {A,B,A},
            // addState(5,C) drops 5 and 9 and gives {0,5} with {A,C}; addState(5,A) instead leaves
            // {0} with {A}.
            while (last >= 0 && slots.get(last) >= slot) {
                slots.removeAt(last);
                states.removeAt(last);
                last--;
            }
            if (last >= 0 && states.get(last) == stateCode) {
                return;
            }
            slots.add(slot);
            states.add(stateCode);
        }

        /**
         * The code of the state that the thread was in at the slot, -1 before the first slot
         * recorded.
         */
        public synchronized int getStateAt(int slot) {
            int low = 0;
            int high = slots.size() - 1;
            while (low <= high) {
                int middle = (low + high) >>> 1;
                // Finds the last slot at or before the given one. With slots {0,5}, slot 4 gives
                // the state from 0 and slot 5 the state from 5.
                if (slots.get(middle) <= slot) {
                    low = middle + 1;
                } else {
                    high = middle - 1;
                }
            }
            return high >= 0 ? states.get(high) : -1;
        }
    }
}
