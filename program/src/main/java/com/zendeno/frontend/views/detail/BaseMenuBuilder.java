package com.zendeno.frontend.views.detail;

import com.welneria.framework.gui.menu.MenuBuilder;

import javax.swing.JPopupMenu;

/**
 * Builds a context menu: subclasses put its entries into a {@link MenuBuilder}, which orders them
 * by group; {@link #buildMenu()} makes the popup menu from them.
 */
public abstract class BaseMenuBuilder {
    /**
     * Null until the first build. Each build replaces it.
     */
    private JPopupMenu popupMenu;

    protected abstract void populateMenu(MenuBuilder contextMenu);

    /** Builds the menu anew from what {@link #populateMenu} adds. */
    public JPopupMenu buildMenu() {
        // A fresh builder on every build, so entries from an earlier build are not added twice.
        MenuBuilder builder = new MenuBuilder();
        populateMenu(builder);
        popupMenu = new JPopupMenu();
        builder.buildMenu(popupMenu);
        return popupMenu;
    }

    /** The menu, built on first use. */
    public JPopupMenu getPopupMenu() {
        return popupMenu == null ? buildMenu() : popupMenu;
    }
}
