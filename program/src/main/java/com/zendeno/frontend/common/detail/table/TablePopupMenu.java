package com.zendeno.frontend.common.detail.table;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.ui.base.table.action.SortAction;
import com.zendeno.frontend.table.TableHost;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * The context menu of a table view: copy (the selected rows, all rows), sorting by each column,
 * export. Subclasses add their own items in {@link #addMenuItems} and call {@link #init} once
 * their fields are set.
 */
@SuppressWarnings("serial")
public class TablePopupMenu extends JPopupMenu {
    private final TableHost<?, ?> ownerView;

    public TablePopupMenu(TableHost<?, ?> ownerView) {
        this.ownerView = ownerView;
    }

    public TableHost<?, ?> getOwnerView() {
        return ownerView;
    }

    /** Builds the menu from the items of {@link #addMenuItems}. */
    protected void init() {
        // Clears the old items first, so a second call to init rebuilds the menu instead of adding
        // every item twice.
        removeAll();
        MenuBuilder builder = new MenuBuilder();
        addMenuItems(builder);
        builder.buildMenu(this);
    }

    protected void addMenuItems(MenuBuilder menu) {
        menu.add(ownerView.getCopyAction(), MenuBuilder.VIEW_SECTION);
        if (ownerView.hasCopyAllAction())
            menu.add(ownerView.getCopyAllAction(), MenuBuilder.VIEW_SECTION);
        SortAction[] sortActions = ownerView.getSortActions();
        // With no sort actions, the Sort submenu is left out rather than shown empty.
        if (sortActions.length > 0) {
            JMenu sortMenu = new JMenu("Sort");
            for (SortAction action : sortActions)
                sortMenu.add(action);
            menu.add(sortMenu, MenuBuilder.VIEW_SECTION);
        }
        // The separator always sits between the copy and sort items and the export item.
        menu.addSeparator(MenuBuilder.VIEW_SECTION);
        menu.add(ownerView.getExportAction(), MenuBuilder.VIEW_SECTION);
    }
}
