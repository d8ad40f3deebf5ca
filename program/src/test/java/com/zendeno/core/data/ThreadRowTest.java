package com.zendeno.core.data;

import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.model.ThreadState;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * The thread history row of a thread and the states recorded for it over the time slots.
 */
class ThreadRowTest {

    /**
     * Probes codes upward from 0 and returns the first one that maps back to the state; it loops
     * without end if no code does.
     */
    private static int code(ThreadState state) {
        for (int code = 0; ; code++) {
            if (ThreadState.fromCode(code) == state) {
                return code;
            }
        }
    }

    @Test
    void rowTellsTheStateAtEachSlot() {
        ThreadRow row = new ThreadRow(new ThreadInfo(3L, "worker-1", "pool"));
        ThreadRow.NodeView history = row.getNodeView();
        history.addState(12, code(ThreadState.RUNNABLE));
        history.addState(15, code(ThreadState.RUNNABLE));
        history.addState(20, code(ThreadState.BLOCKED));
        history.addState(30, code(ThreadState.WAITING));

        assertEquals("worker-1", row.getDisplayName());
        assertEquals("pool", row.getGroup().getGroupName());
        // Four states were added but only three entries remain, first at slot 12, because
        // repeating RUNNABLE at slot 15 adds no entry.
        assertEquals(3, history.getProperties().size());
        assertEquals(12, history.getProperties().get(0));
        // Slot 11 lies before the first recorded slot, so no state is known there.
        assertEquals(-1, history.getStateAt(11));
        // Slot 19 lies between 15 and 20, so the state recorded from slot 12 still holds.
        assertSame(ThreadState.RUNNABLE, ThreadState.fromCode(history.getStateAt(19)));
        assertSame(ThreadState.BLOCKED, ThreadState.fromCode(history.getStateAt(20)));
        assertSame(ThreadState.WAITING, ThreadState.fromCode(history.getStateAt(1000)));

        // the state from slot 25 on is recorded again: it replaces what came later
        history.addState(25, code(ThreadState.NET_IO));
        // The entry at slot 30 is dropped, so 12, 20 and 25 remain.
        assertEquals(3, history.getProperties().size());
        assertSame(ThreadState.NET_IO, ThreadState.fromCode(history.getStateAt(31)));
        assertSame(ThreadState.BLOCKED, ThreadState.fromCode(history.getStateAt(24)));
    }
}
