package com.zendeno.frontend.threads;

import com.zendeno.core.data.ThreadEntry;
import com.zendeno.core.data.ThreadRow;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.frontend.gui.components.DetailModel;
import com.zendeno.frontend.views.common.history.HistoryItem;

/**
 * The rows of the thread history: on each load a thread's row records the state the thread is in
 * now (its last state sample) at the current time slot.
 */
public class ThreadHistoryModel extends DetailModel<HistoryItem> {

    public ThreadHistoryModel(ThreadHistoryView view) {
        super(view);
    }

    @Override
    public void rowLoaded(Object thread, ThreadEntry row, int slot) {
        byte[] states = ((ThreadInfo) thread).getStateBytes();
        // Only the latest sample is recorded at this slot; a thread without samples leaves the
        // slot unset. The row must be a ThreadRow.
        if (states != null && states.length > 0) {
            ((ThreadRow) row).getNodeView().addState(slot, states[states.length - 1]);
        }
    }
}
