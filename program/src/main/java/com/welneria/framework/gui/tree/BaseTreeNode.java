package com.welneria.framework.gui.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * A node of a view's tree. A sortable node keeps its children in their natural order as they are
 * added; a "more items" node stays last.
 */
public class BaseTreeNode extends DefaultMutableTreeNode {
    private MutableTreeNode moreNode;

    /** Whether the children are kept sorted (they must then be comparable to each other). */
    protected boolean isSortable() {
        return false;
    }

    /** Whether a heap object stands behind the node. */
    public boolean isObjectBacked() {
        return false;
    }

    /** Adds the child: in its sorted place in a sortable node, else after the others (before a "more" node). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addChild(MutableTreeNode child) {
        // A "more" node that has been removed from this node no longer holds the last place.
        int end = getChildCount() - (moreNode != null && moreNode.getParent() == this ? 1 : 0);
        int index = end;
        if (isSortable() && child instanceof Comparable) {
            index = 0;
            // Equal children go after the existing ones, so they keep the order in which they were
            // added. A child that is not comparable goes at the end.
            while (index < end && ((Comparable) child).compareTo(getChildAt(index)) >= 0) {
                index++;
            }
        }
        insert(child, index);
    }

    /** Adds the node that stands for the children not shown; it stays the last child. */
    public void addMoreNode(MutableTreeNode node) {
        moreNode = node;
        // This appends with add, not addChild; later addChild calls keep the node last.
        add(node);
    }
}
