package com.zendeno.frontend.views.cpu.calltree2;

import com.zendeno.frontend.calltree2.AbstractCallTreeView;

/**
 * The summary of a call tree view, which the view makes in its createSummary hook.
 */
public class SummaryFactory {
    private final AbstractCallTreeView view;

    public SummaryFactory(AbstractCallTreeView view) {
        this.view = view;
    }

    /** The view summarized. */
    public AbstractCallTreeView getView() {
        return view;
    }
}
