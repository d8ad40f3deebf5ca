/*
 * Column menu layout for the outgoing view: after the base entries it appends the view's restrict
 * and snippet filter actions, followed by a gap.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.menu.MenuBuilder;

public class OutgoingTreeLayout extends ReferenceTreeLayout {
    public OutgoingTreeLayout(OutgoingReferencesView view) {
        super(view);
    }

    @Override
    public void configureColumns(MenuBuilder columns) {
        super.configureColumns(columns);
        // The cast relies on the constructor having received an OutgoingReferencesView.
        OutgoingReferencesView view = (OutgoingReferencesView) getView();
        columns.addAction(view.getRestrictAction(), MenuBuilder.DEFAULT);
        columns.addAction(view.getSnippetAction(), MenuBuilder.DEFAULT);
        columns.addGap(MenuBuilder.DEFAULT);
    }
}
