package com.zendeno.frontend.base.view.mode;

import com.welneria.framework.gui.menu.MenuBuilder;

/**
 * The entries a tree view puts in the filter row above one of its trees (selectors, gaps); the
 * subclass adds them to the row's builder in {@link #configure(MenuBuilder)}.
 */
public abstract class NodeHandler {

    /**
     * Called with the builder of the row; the order entries are added in is the order they appear.
     */
    protected abstract void configure(MenuBuilder builder);
}
