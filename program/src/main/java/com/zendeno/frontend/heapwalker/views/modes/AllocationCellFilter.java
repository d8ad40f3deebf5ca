/*
 * Renderer for the allocation tree whose accept check holds only while the given
 * AllocationTreeView shows its cumulated tree.
 */
package com.zendeno.frontend.heapwalker.views.modes;

import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.memory.allocation.AllocationNodeView;

public class AllocationCellFilter extends AllocationNodeView {
    public AllocationCellFilter(AllocationTreeView view) {
        super(view);
    }

    @Override
    protected boolean accept(AbstractCallTreeView ov) {
        return ((AllocationTreeView) ov).isCumulated();
    }
}
