package com.zendeno.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree of references, such as the paths from an object to the GC roots: each node holds a
 * reference, how many references it stands for, and the references that lead on from it.
 */
public class ReferenceTree {
    private final Object info;
    /**
     * A node can stand for more than one reference, so the count can exceed 1.
     */
    private final int count;
    /**
     * The list is live and mutable; the tree is built by adding to getChildren.
     */
    private final List<ReferenceTree> children = new ArrayList<ReferenceTree>();

    public ReferenceTree(Object info, int count) {
        this.info = info;
        this.count = count;
    }

    public Object getInfo() {
        return info;
    }

    public int getCount() {
        return count;
    }

    public List<ReferenceTree> getChildren() {
        return children;
    }
}
