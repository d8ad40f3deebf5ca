/*
 * Base for tree actions that hold a TreeNavigator. actionPerformed replaces the navigator with its
 * getCurrent() before the inherited handling runs, so getNode() in subclasses sees the current
 * one. setNode must run first.
 */
package com.zendeno.frontend.calltree.actions;

import com.zendeno.frontend.detail.common.tree.actions.DetailAction;
import com.zendeno.frontend.views.cpu.calltree.TreeNavigator;

import java.awt.event.ActionEvent;

public abstract class BaseTreeAction extends DetailAction {
    private TreeNavigator node;

    public void setNode(TreeNavigator node) {
        this.node = node;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        setNode(node.getCurrent());
        super.actionPerformed(e);
    }

    protected TreeNavigator getNode() {
        return node;
    }
}
