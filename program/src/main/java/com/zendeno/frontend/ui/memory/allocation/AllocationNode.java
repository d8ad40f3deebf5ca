package com.zendeno.frontend.ui.memory.allocation;

import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree2.CallTreeNode;

/**
 * A node of the heap walker's allocation tree or allocation hot spots: a method in which the
 * objects of the current set were allocated. A marked node stands for the allocations made
 * directly in its parent's method. Nodes can be selected to make a new object set of the objects
 * allocated there; the entries for filtered call stacks cannot.
 */
public class AllocationNode extends CallTreeNode {

    private boolean topLevel;

    public AllocationNode(ProfileTreeData data, CallTreeModel model) {
        super(data, model);
    }

    /** Whether the node is a hot spot, a direct child of the root. */
    public boolean isTopLevel() {
        return topLevel;
    }

    public void setTopLevel(boolean topLevel) {
        this.topLevel = topLevel;
    }

    /** Whether a new object set can be made from the objects allocated at this node. */
    public boolean isSelectable() {
        // Nodes without data and root entries cannot make an object set, as for the filtered call
        // stacks.
        return getData() != null && !isRootEntry();
    }

    /**
     * The node of the method that allocated: the parent for a marked node, else the node itself;
     * null for the root, which stands for no method.
     */
    public AllocationNode getAllocationSite() {
        // A marked node whose parent is not an AllocationNode counts as its own site. A marked
        // node under the node of method m gives m's node.
        AllocationNode site = isMarked() && getParent() instanceof AllocationNode ? (AllocationNode) getParent() : this;
        // A site without data (the root) gives null, so a marked child of the root has no
        // allocation site.
        return site.getData() == null ? null : site;
    }
}
