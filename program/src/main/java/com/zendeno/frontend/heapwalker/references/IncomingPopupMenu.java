/*
 * Popup menu for the cumulated incoming-reference view. After the base class's common entries, it
 * adds the view's holders, referenced and unreferenced actions and a separator to the view group.
 */
package com.zendeno.frontend.heapwalker.references;

import com.welneria.framework.gui.menu.MenuBuilder;

public class IncomingPopupMenu extends ColumnBase<CumulatedInReferencesView> {
    public IncomingPopupMenu(CumulatedInReferencesView view) {
        super(view);
    }

    @Override
    protected void populateMenu(MenuBuilder popupMenu) {
        super.populateMenu(popupMenu);
        CumulatedInReferencesView view = this.getModel();
        popupMenu.addAction(view.getHoldersAction(), MenuBuilder.VIEW_GROUP);
        popupMenu.addAction(view.getReferencedAction(), MenuBuilder.VIEW_GROUP);
        popupMenu.addAction(view.getUnreferencedAction(), MenuBuilder.VIEW_GROUP);
        popupMenu.addSeparator(MenuBuilder.VIEW_GROUP);
    }
}
