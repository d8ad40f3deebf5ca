/*
 * Fills a table view's context menu from the actions its TableHost exposes: an optional column
 * menu, copy and, when offered, copy-all, then, unless extras are hidden, the export action and
 * the dialog's help action in the last section.
 */
package com.zendeno.frontend.table;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.views.detail.BaseMenuBuilder;

public abstract class ContextMenuBuilder extends BaseMenuBuilder {
    private TableHost view;
    private boolean hideExtras;

    protected ContextMenuBuilder(TableHost view) {
        this(view, false);
    }

    protected ContextMenuBuilder(TableHost view, boolean hideExtras) {
        this.view = view;
        this.hideExtras = hideExtras;
    }

    protected TableHost getView() {
        return view;
    }

    @Override
    protected void populateMenu(MenuBuilder contextMenu) {
        // The dialog host is fetched up front but only used for the help entry.
        DialogHost dialog = view.getDialogHost();

        // The column menu item is constructed even when hasColumnMenu() is false; it is only added
        // to the menu when true.
        ColumnMenuItem columnMenuItem = new ColumnMenuItem(view);
        if (view.hasColumnMenu()) {
            contextMenu.add(columnMenuItem, MenuBuilder.DEFAULT_SECTION);
        }

        contextMenu.add(view.getCopyAction(), MenuBuilder.DEFAULT_SECTION);
        if (view.hasCopyAllAction()) {
            contextMenu.add(view.getCopyAllAction(), MenuBuilder.DEFAULT_SECTION);
        }

        // With hideExtras true the menu ends after the copy entries, with no separators, export or
        // help.
        if (!hideExtras) {
            contextMenu.addSeparator(MenuBuilder.DEFAULT_SECTION);
            contextMenu.add(view.getExportAction(), MenuBuilder.DEFAULT_SECTION);

            contextMenu.addSeparator(MenuBuilder.DEFAULT_SECTION);
            contextMenu.add(dialog.getHelpAction(), MenuBuilder.LAST_SECTION);
        }
    }

}
