package com.zendeno.frontend.ui.detail.table;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.table.ContextMenuBuilder;

/**
 * The context menu of a table view: the view's own actions that a subclass contributes
 * ({@link #contributeActions}, which calls {@link #addToolbarItems}) before the column, copy,
 * export and help entries of every table. A subclass that reads its view's actions calls
 * {@link #initialize()} once they exist; otherwise the menu is made on first use.
 */
public class TableController extends ContextMenuBuilder {

    public TableController(AbstractTableView view) {
        super(view);
    }

    /** Makes the menu now. */
    public void initialize() {
        buildMenu();
    }

    @Override
    protected void populateMenu(MenuBuilder contextMenu) {
        // The view's own actions go in before the standard entries; swapping these two calls would
        // put them below the column, copy, export and help entries.
        contributeActions(contextMenu);
        super.populateMenu(contextMenu);
    }

    /** The view's actions at the top of the menu. */
    protected void contributeActions(MenuBuilder binder) {
        addToolbarItems(binder);
    }

    /**
     * Empty by default. A subclass overrides it to add its view's actions, and it is reached
     * through contributeActions.
     */
    protected void addToolbarItems(MenuBuilder titleToolbar) {
    }
}
