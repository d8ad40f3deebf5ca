package com.zendeno.frontend.views.common;

import com.welneria.framework.gui.menu.MenuBuilder;

import javax.swing.JMenu;

/**
 * The "View" menu of a view: the subclass adds its actions in {@link #fillMenu}, and
 * {@link #initMenu()} builds the menu from them, again each time it is called.
 */
public abstract class ViewMenuBase extends JMenu {

    protected ViewMenuBase() {
        super("View");
    }

    /** Builds the menu's items from what {@link #fillMenu} adds, replacing the items there were. */
    public void initMenu() {
        // Clearing first makes a repeated call replace the items instead of appending a second
        // copy of every action.
        removeAll();
        MenuBuilder builder = new MenuBuilder();
        fillMenu(builder);
        builder.buildMenu(this);
    }

    /**
     * Called on every initMenu, so the subclass may add different actions each time.
     */
    protected abstract void fillMenu(MenuBuilder builder);
}
