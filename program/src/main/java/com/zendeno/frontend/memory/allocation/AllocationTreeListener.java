package com.zendeno.frontend.memory.allocation;

import com.zendeno.frontend.calltree2.TreeListener;

/**
 * The state of the live allocation call tree that its history keeps: the call tree's state
 * (thread selection, element type, view mode, the selected frames and paths), whose selected
 * frames the view asks the allocation tree for when the selection changes.
 */
public class AllocationTreeListener extends TreeListener {

    public AllocationTreeListener(AllocationsTreeView view) {
        super(view);
    }

    @Override
    public String toString() {
        // Wraps the state's description in the class name, so the history entries can be told
        // apart when printed.
        return "AllocationTreeListener{" + describe() + '}';
    }
}
