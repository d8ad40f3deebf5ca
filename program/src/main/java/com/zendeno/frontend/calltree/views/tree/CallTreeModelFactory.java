package com.zendeno.frontend.calltree.views.tree;

import com.zendeno.frontend.calltree.cumulated.AnalysisBase;
import com.zendeno.frontend.calltree2.NodeFactory;

/** The node factory of the analyses of a call tree (backtraces, cumulated outgoing calls, collapsed recursions). */
public class CallTreeModelFactory extends NodeFactory {

    /**
     * An AnalysisBase is passed as the AbstractCallTreeView that NodeFactory takes. No behaviour
     * is added here.
     */
    public CallTreeModelFactory(AnalysisBase<?, ?> view) {
        super(view);
    }
}
