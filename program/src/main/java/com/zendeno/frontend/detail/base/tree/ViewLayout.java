package com.zendeno.frontend.detail.base.tree;

import com.welneria.framework.gui.menu.MenuBuilder;

import javax.swing.JComponent;

/**
 * The items a tree view shows besides its tree, for one view: the subclass adds them to a
 * {@link MenuBuilder} ({@link #configureColumns}), from which they are built into a menu.
 */
public abstract class ViewLayout {

    private final JComponent view;

    protected ViewLayout(JComponent view) {
        this.view = view;
    }

    public JComponent getView() {
        return view;
    }

    /** Adds the view's items. */
    public abstract void configureColumns(MenuBuilder columns);

    /** Builds the view's items into the menu. */
    public void buildMenu(JComponent menu) {
        // A new builder on each call, so items do not pile up when buildMenu is called again.
        MenuBuilder columns = new MenuBuilder();
        configureColumns(columns);
        columns.buildMenu(menu);
    }
}
