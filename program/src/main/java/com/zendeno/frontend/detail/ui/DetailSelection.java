package com.zendeno.frontend.detail.ui;

import com.welneria.framework.gui.BaseAction;

/**
 * The action of a link in a node's label that shows a detail of the node (such as the frame of a
 * GC root); a click on the link runs it.
 */
public abstract class DetailSelection extends BaseAction {

    /**
     * The name is handed unchanged to the BaseAction constructor.
     */
    protected DetailSelection(String name) {
        super(name);
    }
}
