package com.zendeno.frontend.ui.heapwalker.steps;

import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.ui.memory.allocation.AllocationNode;

/** The selection step of the objects allocated at the nodes chosen in the allocation tree map. */
public class TreeMapStep extends TreeStep {

    public TreeMapStep(ElementType level, AllocationNode[] nodes, HeapWalkerView session) {
        // The tree map shows the plain allocation tree, so the step is not cumulated and keeps the
        // tree step's attributes and details.
        super(level, nodes, false, session);
    }

    @Override
    protected String getLabelText() {
        return "Selected nodes in the allocation tree map";
    }

    @Override
    protected String getElementName() {
        return "allocationTreeMap";
    }
}
