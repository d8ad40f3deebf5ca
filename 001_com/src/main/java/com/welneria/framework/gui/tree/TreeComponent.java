package com.welneria.framework.gui.tree;

import javax.swing.tree.TreeModel;

import com.welneria.framework.gui.quicksearch.SearchableTree;

/** The tree of a view: a framework tree that a quick search can take over. */
public class TreeComponent extends SearchableTree {
    public TreeComponent() {
        this(null);
    }

    public TreeComponent(TreeModel model) {
        super(model);
    }
}
