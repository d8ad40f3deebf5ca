/*
 * Popup menu for the cumulated outgoing-reference view. After the base class's common entries, it
 * adds the view's single action and a separator to the view group.
 */
package com.zendeno.frontend.heapwalker.references;

import com.welneria.framework.gui.menu.MenuBuilder;

public class OutgoingPopupMenu extends ColumnBase<CumulatedOutReferencesView> {
    public OutgoingPopupMenu(CumulatedOutReferencesView view) {
        super(view);
    }

    @Override
    protected void populateMenu(MenuBuilder popupMenu) {
        super.populateMenu(popupMenu);
        popupMenu.addAction(this.getModel().getAction(), MenuBuilder.VIEW_GROUP);
        popupMenu.addSeparator(MenuBuilder.VIEW_GROUP);
    }
}
