package com.zendeno.frontend.views.heap.walker.references.base;

import com.zendeno.frontend.heapwalker.SetViewModel;

/**
 * What a heap tree view shows its objects from: the object set the heap walker shows now, whose
 * object statistics are the heap snapshot the view's objects belong to.
 */
public class ReferencePresenter {

    private final AbstractHeapTreeView view;

    public ReferencePresenter(AbstractHeapTreeView view) {
        this.view = view;
    }

    /** The object set the heap walker shows now. */
    public SetViewModel getSession() {
        // Read on each call rather than kept, so it always gives the set the heap walker shows at
        // that moment.
        return view.getHeapWalkerBase().getWalkerView().getCurrentView();
    }
}
