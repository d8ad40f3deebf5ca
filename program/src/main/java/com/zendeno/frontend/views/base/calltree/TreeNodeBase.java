package com.zendeno.frontend.views.base.calltree;

import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree2.CallTreeNode;

/**
 * A call tree node of a timed analysis (the plain node its analyses make where the node is not a hot
 * spot). A node of CPU data can be expanded like a node of the call tree; a node of other data (a
 * probe's, {@link #isCpuNode()} false) has no CPU call tree to expand it from.
 */
public class TreeNodeBase extends CallTreeNode {

    public TreeNodeBase(ProfileTreeData data, CallTreeModel model) {
        super(data, model);
    }

    /** Whether the node's data is CPU data. */
    protected boolean isCpuNode() {
        return true;
    }

    @Override
    public boolean isExpandable() {
        // Only CPU nodes expand; when isCpuNode is false, the superclass is never asked.
        return isCpuNode() && super.isExpandable();
    }
}
