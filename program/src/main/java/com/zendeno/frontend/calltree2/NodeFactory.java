package com.zendeno.frontend.calltree2;

import com.zendeno.frontend.ui.base.tree.NodeFactoryBase;

/** The node factory of a call tree view, whose nodes the view makes ({@link AbstractCallTreeView#createNode}). */
public class NodeFactory extends NodeFactoryBase {

    /**
     * Only hands the view to NodeFactoryBase.
     */
    public NodeFactory(AbstractCallTreeView view) {
        super(view);
    }
}
