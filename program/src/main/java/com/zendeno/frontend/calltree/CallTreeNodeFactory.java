package com.zendeno.frontend.calltree;

import com.zendeno.frontend.calltree2.NodeFactory;

/** The node factory of the CPU call tree views. */
public class CallTreeNodeFactory extends NodeFactory {

    /**
     * All node building comes from NodeFactory; this only passes the view.
     */
    public CallTreeNodeFactory(CallTreeBase view) {
        super(view);
    }
}
