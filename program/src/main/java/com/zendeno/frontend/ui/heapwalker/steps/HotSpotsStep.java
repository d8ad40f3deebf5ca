package com.zendeno.frontend.ui.heapwalker.steps;

import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.ui.memory.allocation.AllocationNode;

import org.jdom2.Element;

/**
 * The selection step of the objects allocated at the allocation hot spots (or their back traces)
 * chosen in the hot spots view; the view either adds the allocations of filtered classes to the
 * calling method or not.
 */
public class HotSpotsStep extends TreeStep {

    private final boolean filteredAddedToCaller;

    public HotSpotsStep(ElementType level, AllocationNode[] nodes, boolean filteredAddedToCaller, HeapWalkerView session) {
        // Hot spots are never the cumulated tree, so the tree step is always made with cumulated
        // set to false.
        super(level, nodes, false, session);
        this.filteredAddedToCaller = filteredAddedToCaller;
    }

    @Override
    protected String getLabelText() {
        return "Selected allocation hot spots";
    }

    @Override
    protected String getElementName() {
        return "allocationHotSpots";
    }

    @Override
    protected void addExtraAttributes(Element element) {
        super.addExtraAttributes(element);
        // Written only when set. No attribute means the allocations of filtered classes were not
        // added to the calling method.
        if (filteredAddedToCaller)
            element.setAttribute("filteredAddedToCaller", "true");
    }
}
