/*
 * Popup-menu builder shared by the reference views. It keeps the view it was given and builds the
 * menu from its constructor. After the inherited entries it adds the view's primary and secondary
 * actions and a separator to the common group.
 */
package com.zendeno.frontend.heapwalker.references;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.table.ContextMenuBuilder;

public class ColumnBase<V extends AbstractReferenceView> extends ContextMenuBuilder {
    private V model;

    public ColumnBase(V model) {
        super(model);
        // Assigned before buildMenu so that menu building can read the view through getModel.
        this.model = model;
        this.buildMenu();
    }

    protected V getModel() {
        return model;
    }

    @Override
    protected void populateMenu(MenuBuilder popupMenu) {
        super.populateMenu(popupMenu);
        popupMenu.addAction(model.getPrimaryAction(), MenuBuilder.COMMON_GROUP);
        popupMenu.addAction(model.getSecondaryAction(), MenuBuilder.COMMON_GROUP);
        popupMenu.addSeparator(MenuBuilder.COMMON_GROUP);
    }
}
