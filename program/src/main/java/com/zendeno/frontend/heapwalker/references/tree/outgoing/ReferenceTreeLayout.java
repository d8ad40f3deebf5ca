package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.detail.base.tree.ViewLayout;

/**
 * The items of a reference tree besides its tree: the actions on the selected instances ("Use
 * Selected Instances", "Show In Graph"), on the shown objects ("Show toString() values") and on the
 * selected instance ("Run Script On Selected Instance").
 */
public class ReferenceTreeLayout extends ViewLayout {

    public ReferenceTreeLayout(ReferenceTreeView view) {
        super(view);
    }

    @Override
    public void configureColumns(MenuBuilder columns) {
        // The constructor takes only a ReferenceTreeView, so this cast holds.
        ReferenceTreeView view = (ReferenceTreeView) getView();
        // The items appear in this order. The separator after them parts them from the menu items
        // that follow.
        columns.addAction(view.getUseSelectedAction(), MenuBuilder.DEFAULT);
        columns.addAction(view.getShowInGraphAction(), MenuBuilder.DEFAULT);
        columns.addAction(view.getShowToStringAction(), MenuBuilder.DEFAULT);
        columns.addAction(view.getRunScriptAction(), MenuBuilder.DEFAULT);
        columns.addSeparator(MenuBuilder.DEFAULT);
    }
}
