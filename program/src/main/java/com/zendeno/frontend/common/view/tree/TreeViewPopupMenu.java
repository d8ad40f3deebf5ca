package com.zendeno.frontend.common.view.tree;

import com.welneria.framework.gui.menu.MenuBuilder;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * The popup menu of a tree view. Its entries are built when it is made and again each time it is
 * shown, so they follow the view's current state; subclasses add them in {@link #buildMenu(MenuBuilder)}.
 */
public class TreeViewPopupMenu extends JPopupMenu {
    private final AbstractTreeView view;

    public TreeViewPopupMenu(AbstractTreeView view) {
        this(view, true);
    }

    /**
     * @param contextMenu whether the menu is the tree's context menu or the menu of a button; both
     *                    are built alike
     */
    protected TreeViewPopupMenu(AbstractTreeView view, boolean contextMenu) {
        this.view = view;
        // This runs before a subclass's constructor body, so buildMenu must cope with the
        // subclass's fields still unset; show builds the menu again.
        fill();
    }

    public AbstractTreeView getView() {
        return view;
    }

    /** Adds the menu's entries; the base has none. */
    protected void buildMenu(MenuBuilder builder) {
    }

    @Override
    public void show(Component invoker, int x, int y) {
        // The menu is rebuilt on every show, so its entries follow the view's state at that
        // moment.
        fill();
        super.show(invoker, x, y);
    }

    private void fill() {
        // Clears the old entries first, so a rebuild replaces them instead of adding them again.
        removeAll();
        MenuBuilder builder = new MenuBuilder();
        buildMenu(builder);
        builder.buildMenu(this);
    }
}
