package com.welneria.framework.gui.tree;

import javax.swing.tree.TreeModel;

import com.welneria.framework.gui.components.BaseTree;

/** The tree of a view: a framework tree that a quick search can take over. */
public class TreeComponent extends BaseTree {
    public TreeComponent() {
    }

    public TreeComponent(TreeModel model) {
        super(model);
    }
}
