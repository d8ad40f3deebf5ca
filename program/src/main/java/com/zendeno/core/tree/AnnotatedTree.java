/*
 * Pairs a merged NodeBase tree with the MergeResult that describes it, for result types that carry
 * both.
 */
package com.zendeno.core.tree;

import com.zendeno.core.model.NodeBase;
import com.zendeno.core.tree.TreeMerger.MergeResult;

public class AnnotatedTree extends TreeWrapper {
    private MergeResult meta;

    public AnnotatedTree(NodeBase tree, MergeResult meta) {
        super(tree);
        this.meta = meta;
    }

    public MergeResult getMeta() {
        return meta;
    }
}
