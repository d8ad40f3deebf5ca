package com.zendeno.frontend.views.cpu.calltree2;

import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.views.base.tree.SummaryPanel;

/**
 * The summary of a call tree view, which the view makes in its createSummary hook.
 */
public class SummaryFactory extends SummaryPanel {
    private final AbstractCallTreeView view;

    public SummaryFactory(AbstractCallTreeView view) {
        super(view);
        // Kept here so getView returns the view as an AbstractCallTreeView.
        this.view = view;
    }

    /** The view summarized. */
    @Override
    public AbstractCallTreeView getView() {
        return view;
    }
}
