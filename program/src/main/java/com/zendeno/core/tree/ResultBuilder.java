/*
 * Builds a forward summary tree for a key. collectMatching finds the outermost nodes whose id
 * matches and stops descending at each, so nested matches are not collected on their own. addPath
 * merges each matched subtree into one result tree, folding nodes that match an existing child and
 * adding their data. The match count comes from the compacted tree and the raw count from the
 * input when compaction produced a new tree. TreeMerger.mergeAll over the result supplies the
 * meta.
 */
package com.zendeno.core.tree;

import com.zendeno.agent.util.collection.support.keys.KeyMatcher;
import com.zendeno.api.platform.structures.Tree;
import com.zendeno.core.model.CallNode;
import com.zendeno.core.model.NodeBase;
import com.zendeno.core.model.NodeBase.PayloadNode;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.core.tree.TreeMerger.MergeResult;
import com.zendeno.core.util.TreeVisitor;

import java.util.ArrayList;
import java.util.List;

public class ResultBuilder {
    private ResultBuilder() {}

    public static MergeSummary buildSummary(InvocationFilter data, Long key, boolean showCalls, boolean compact) {
        InvocationFilter original = data;
        // With compact true, pruneChildren runs on the input itself before any copy is made, so
        // the caller's tree is left holding exclusive totals.
        data = TreeUtils.compact(data, compact);
        List<InvocationFilter> hits = collectMatching(data, key);
        NodeBase tree = new NodeBase();
        for (InvocationFilter hit : hits) {
            addPath(tree, true, hit);
        }
        int total = hits.size();
        // compact returns a new tree only when reserved lines were found, so identity tells
        // whether the raw count must be taken again from the input.
        if  (original != data) {
            total = collectMatching(original, key).size();
        }

        return new MergeSummary(tree, hits.size(), total,
                TreeMerger.mergeAll(tree, !compact && showCalls, !compact, true));
    }

    private static List<InvocationFilter> collectMatching(InvocationFilter data, final Long key) {
        final List<InvocationFilter> result = new ArrayList<InvocationFilter>();
        data.accept(new TreeVisitor<ProfileTreeData>() {
            @Override
            public boolean preVisit(ProfileTreeData data) {
                return visitNode(data);
            }

            public boolean visitNode(ProfileTreeData node) {
                if (KeyMatcher.matches(node.getId(), key)) {
                    // The tree node holding the matching data is collected, and returning false
                    // skips its subtree.
                    result.add(node.getParent());
                    return false;
                }
                return true;
            }
        });
        return result;
    }

    private static void addPath(NodeBase result, boolean skipCalls, InvocationFilter hit) {
        NodeBase currentTreeNode = findOrCreate(result, hit, skipCalls);
        for (Tree child : hit) {
            addPath(currentTreeNode, false, (InvocationFilter) child);
        }
    }

    private static NodeBase findOrCreate(NodeBase result, InvocationFilter current, boolean skipCalls) {
        for (Tree child : result) {
            NodeBase childNode = (NodeBase) child;
            PayloadNode nodeInfo = childNode.getNode();
            if (TreeUtils.matchesNode(current.getData(), nodeInfo, skipCalls)) {
                nodeInfo.accumulateFrom(current.getData());
                return childNode;
            }
        }
        NodeBase treeNode = createLeaf(current, skipCalls);
        result.addChild(treeNode);
        return treeNode;
    }

    private static NodeBase createLeaf(InvocationFilter current, boolean skipCalls) {
        NodeBase treeNode = new NodeBase();
        ProfileTreeData data = current.getData();
        PayloadNode nodeInfo = new PayloadNode(treeNode);
        nodeInfo.setId(data.getId());
        nodeInfo.setLine(skipCalls ? (short) 0 : data.getLine());
        nodeInfo.accumulateFrom(data);
        treeNode.setData(nodeInfo);
        return treeNode;
    }

    /**
     * isTrivial holds when at most one raw match exists and the meta tree does not show exactly
     * one child with a non-zero call count. That check casts the meta tree's first child to
     * CallNode.
     */
    public static class MergeSummary extends AnnotatedTree {
        private int matchCount;
        private int rawCount;

        public MergeSummary(NodeBase tree, int matchCount, int rawCount, MergeResult meta) {
            super(tree, meta);
            this.matchCount = matchCount;
            this.rawCount = rawCount;
        }

        public int getMatchCount() {
            return matchCount;
        }

        public boolean isTrivial() {
            if (rawCount <= 1) {
                MergeResult meta = getMeta();
                return (meta == null ||
                        meta.getTree() == null ||
                        meta.getTree().getChildCount() != 1 ||
                        ((CallNode) meta.getTree().children().next()).getCallInfo().getCallCount() == 0);
            }
            return false;
        }
    }
}
