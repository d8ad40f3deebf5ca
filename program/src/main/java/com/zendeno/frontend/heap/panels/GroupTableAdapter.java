/*
 * Builds the group table's context menu on top of the base entries. The select action is added,
 * followed by a separator, only when the table's last data set had a target.
 */
package com.zendeno.frontend.heap.panels;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.table.ContextMenuBuilder;
import com.zendeno.frontend.table.TableHost;

/**
 * Context menu builder for a group table.
 */
public class GroupTableAdapter extends ContextMenuBuilder {
    public GroupTableAdapter(GroupTable table) {
        super(table);
        // The menu is built in the constructor, so hasSelectedAction is evaluated at construction
        // time.
        buildMenu();
    }

    protected GroupTable getTable() {
        return (GroupTable)super.getView();
    }

    protected TableHost getView() {
        return getTable();
    }

    protected void populateMenu(MenuBuilder menu) {
        super.populateMenu(menu);

        // Depends on the hasTarget flag that showDataSet sets in GroupTable.
        if (getTable().hasSelectedAction()) {
            menu.add(getTable().getSelectedAction(), MenuBuilder.DEFAULT_GROUP);
            menu.addSeparator(MenuBuilder.DEFAULT_GROUP);
        }
    }
}
