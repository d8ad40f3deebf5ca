package com.welneria.framework.gui.links;

import java.util.EventObject;

import com.welneria.framework.gui.BaseAction;

/** A click on a link in the label of a tree node: the link's action and the node. */
public class LinkEvent extends EventObject {
    private final BaseAction action;
    /**
     * Untyped: whatever node object the tree holds.
     */
    private final Object node;

    public LinkEvent(Object source, BaseAction action, Object node) {
        super(source);
        this.action = action;
        this.node = node;
    }

    public BaseAction getAction() {
        return action;
    }

    public Object getNode() {
        return node;
    }
}
