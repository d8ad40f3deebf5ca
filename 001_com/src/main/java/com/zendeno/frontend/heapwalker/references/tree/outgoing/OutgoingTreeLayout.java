package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.layout.ActionLayout;

public class OutgoingTreeLayout extends ReferenceTreeLayout {
    public OutgoingTreeLayout(OutgoingReferencesView view) {
        super(view);
    }

    @Override
    public void configureColumns(ActionLayout columns) {
        super.configureColumns(columns);
        // The cast needs the view to be an OutgoingReferencesView, which the constructor
        // guarantees.
        OutgoingReferencesView view = (OutgoingReferencesView) getView();
        // Runs after the base columns, so the restrict and snippet actions and the spacing come
        // after the base layout's items.
        columns.addAction(view.getRestrictAction(), ActionLayout.DEFAULT);
        columns.addAction(view.getSnippetAction(), ActionLayout.DEFAULT);
        columns.addSpacing(ActionLayout.DEFAULT);
    }
}
