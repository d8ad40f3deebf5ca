package com.zendeno.frontend.heapwalker.references;

import com.welneria.framework.gui.menu.ActionMenu;

/**
 * Popup menu for the outgoing reference view. It adds the context action after the common actions.
 */
public class OutgoingPopupMenu extends ColumnBase<CumulatedOutReferencesView> {
    public OutgoingPopupMenu(CumulatedOutReferencesView view) {
        super(view);
    }

    @Override
    protected void addActions(ActionMenu popupMenu) {
        super.addActions(popupMenu);
        // Placed in VIEW_GROUP and followed by a separator that closes the group.
        popupMenu.addAction(this.getModel().getContext().getAction(), ActionMenu.VIEW_GROUP);
        popupMenu.addSeparator(ActionMenu.VIEW_GROUP);
    }
}
