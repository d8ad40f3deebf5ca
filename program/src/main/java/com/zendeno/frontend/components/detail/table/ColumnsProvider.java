package com.zendeno.frontend.components.detail.table;

import com.welneria.framework.gui.menu.MenuBuilder;

/**
 * The entries a tree view puts in the tool bar section of one of its trees (the tree's actions);
 * the subclass adds them to the section's builder in {@link #addColumns(MenuBuilder)}.
 */
public abstract class ColumnsProvider {

    /**
     * Adds this tree's entries to the builder of its tool bar section.
     */
    protected abstract void addColumns(MenuBuilder builder);
}
