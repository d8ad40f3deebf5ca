/*
 * Builds the call tree's popup menu by adding the view's actions after the base tree menu's items.
 * The view's flags decide which of these actions are shown: hot spot, extended mode, summary
 * column and toolbar.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.common.view.tree.AbstractTreeView;
import com.zendeno.frontend.common.view.tree.TreeViewPopupMenu;

public class CallTreePopupMenu extends TreeViewPopupMenu {
    public CallTreePopupMenu(AbstractCallTreeView view) {
        super(view);
    }

    protected CallTreePopupMenu(AbstractTreeView model, boolean contextMenu) {
        super(model, contextMenu);
    }

    @Override
    protected void buildMenu(MenuBuilder builder) {
        // The base class's entries come first, and the call tree actions are appended after them.
        super.buildMenu(builder);

        // This cast requires an AbstractCallTreeView. The protected constructor accepts any
        // AbstractTreeView, so a caller using it must pass a call tree view or this line throws
        // ClassCastException.
        AbstractCallTreeView view = (AbstractCallTreeView)getView();
        builder.addAction(view.getExpandAction(), MenuBuilder.DEFAULT_GROUP);
        builder.addAction(view.getCollapseAction(), MenuBuilder.DEFAULT_GROUP);
        builder.addAction(view.getShowHiddenAction(), MenuBuilder.DEFAULT_GROUP);
        // Expand-all is offered only for views that have a hot spot.
        if (view.hasHotSpot()) {
            builder.addAction(view.getExpandAllAction(), MenuBuilder.DEFAULT_GROUP);
        }
        // This separator divides the navigation actions above from the mode-dependent actions
        // below.
        builder.addSeparator(MenuBuilder.DEFAULT_GROUP);
        if (view.isExtended()) {
            builder.addAction(view.getDataAction(), MenuBuilder.DEFAULT_GROUP);
            builder.addAction(view.getHideNodesAction(), MenuBuilder.DEFAULT_GROUP);
        }
        if (view.usesSummaryColumn()) {
            builder.addAction(view.getHotSpotAction(), MenuBuilder.DEFAULT_GROUP);
            builder.addAction(view.getMergeAction(), MenuBuilder.DEFAULT_GROUP);
        }
        builder.addAction(view.getAddFilterAction().getAction(),
                MenuBuilder.DEFAULT_GROUP);
        // The separator goes into the group that follows the default group.
        builder.addSeparator(Integer.valueOf(MenuBuilder.DEFAULT_GROUP.intValue() + 1));
        // The sort action and its trailing separator appear only for views with a toolbar.
        if (view.hasToolbar()) {
            // The sort action goes to the secondary group, apart from the default group.
            builder.addAction(view.getSortAction(),
                    MenuBuilder.SECONDARY_GROUP);
            builder.addSeparator(Integer.valueOf(MenuBuilder.DEFAULT_GROUP.intValue() + 1));
        }
    }
}
