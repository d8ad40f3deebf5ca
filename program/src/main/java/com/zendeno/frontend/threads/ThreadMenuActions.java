package com.zendeno.frontend.threads;

import com.zendeno.core.data.ThreadRow;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.model.ThreadState;
import com.zendeno.frontend.gui.components.graph.SummaryModel;

import java.awt.Color;

/**
 * Draws a thread's history: its state at each slot in the state's color, up to the current slot,
 * nothing before its first recorded slot or after it ended.
 */
@SuppressWarnings("serial")
public class ThreadMenuActions extends SummaryModel {
    private final ThreadHistoryView view;

    public ThreadMenuActions(ThreadHistoryView view) {
        this.view = view;
    }

    @Override
    protected int getLastSlot() {
        return view.getCurrentTime();
    }

    @Override
    protected Color getColor(Object row, int slot) {
        ThreadRow threadRow = view.asThread(row);
        ThreadInfo thread = threadRow.getThreadInfo();
        // Slots are times / 10000, as the tool tips take them; 0 is no end yet.
        int endSlot = (int) (thread.getThreadEndTime() / 10000L);
        // E.g. an end time of 1,234,567 gives slot 123, so slots from 124 on draw nothing.
        if (endSlot != 0 && slot > endSlot) {
            return null;
        }
        int code = threadRow.getNodeView().getStateAt(slot);
        // A negative code means no state was recorded at the slot.
        if (code < 0) {
            return null;
        }
        ThreadState state = ThreadState.fromCode(code);
        // A code that maps to no known state is drawn as runnable.
        return (state == null ? ThreadState.RUNNABLE : state).getColor();
    }
}
