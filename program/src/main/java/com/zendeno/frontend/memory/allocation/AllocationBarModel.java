package com.zendeno.frontend.memory.allocation;

import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeBarModel;

/**
 * The size bar of an allocation call tree node: the shallow size allocated in the node and, where
 * the view cumulates, the part allocated in nested nodes, as shares of the view's total.
 */
public class AllocationBarModel extends CallTreeBarModel {

    /**
     * The shares of the size bar are taken against this view's total and its cumulation setting.
     */
    public AllocationBarModel(AbstractCallTreeView view) {
        super(view);
    }
}
