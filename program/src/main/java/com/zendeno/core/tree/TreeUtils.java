/*
 * Helpers over InvocationFilter trees walked with TreeVisitor, whose data argument can be null for
 * a root without data. compact rebuilds a tree through addChildFor when it holds a reserved line
 * and otherwise returns the input. pruneChildren turns totals that include children into a node's
 * own totals in place, while exclusiveCount and exclusiveValue work the same figures out without
 * changing the tree. invertTree builds leaf-to-root paths, and sumTotals adds every node's totals.
 */
package com.zendeno.core.tree;

import com.zendeno.agent.util.collections.Stack2;
import com.zendeno.agent.util.collection.support.keys.KeyMatcher;
import com.zendeno.api.platform.structures.Tree;
import com.zendeno.core.model.CallNode;
import com.zendeno.core.model.NodeBase.PayloadNode;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.core.util.TreeVisitor;

public class TreeUtils {
    /**
     * With onlyNodesWithTime the input is pruned in place first. The rebuilt root shares the input
     * root's data object instead of copying it. Each visited node is added to the current copy
     * through addChildFor, with a stack restoring the parent copy on leaving.
     */
    public static InvocationFilter compact(InvocationFilter node, boolean onlyNodesWithTime) {
        if (onlyNodesWithTime) {
            pruneChildren(node);
        }

        if (containsMarker(node)) {
            final InvocationFilter compacted = node.createNode(null);
            compacted.setData(node.getData());

            node.accept(new TreeVisitor<ProfileTreeData>() {
                private Stack2<InvocationFilter> stack = new Stack2<InvocationFilter>();

                private InvocationFilter current = compacted;
                private boolean first = true;

                @Override
                public boolean preVisit(ProfileTreeData data) {
                    return visitNode(data);
                }

                @Override
                public void postVisit(ProfileTreeData data) {
                    leaveNode(data);
                }

                public boolean visitNode(ProfileTreeData data) {
                    // The first visited node is the input root, whose data compacted already
                    // holds, so it is only pushed to keep pushes and pops paired.
                    if (first) {
                        stack.push(current);
                        first = false;
                        return true;
                    }
                    stack.push(current);
                    current = current.addChildFor(data, true);
                    return true;
                }

                public void leaveNode(ProfileTreeData data) {
                    current = stack.pop();
                }
            });
            return compacted;
        }
        return node;
    }

    /**
     * A copy of the tree with copies of its data. With exclusive set, the copy holds each node's
     * own totals, without its children's (as {@link #compact} makes them).
     */
    public static InvocationFilter copyTree(InvocationFilter node, boolean exclusive) {
        InvocationFilter copy = copyNodes(node, null);
        if (exclusive) {
            pruneChildren(copy);
        }
        return copy;
    }

    private static InvocationFilter copyNodes(InvocationFilter node, InvocationFilter parent) {
        InvocationFilter copy = node.copyWithParent(parent).withoutChildren();
        for (int i = 0; i < node.getChildCount(); i++) {
            copy.addChild(copyNodes(node.getChild(i), copy));
        }
        return copy;
    }

    /**
     * The node type (line) of the thread nodes of a call tree for a thread status id.
     */
    public static short mapThreadStatus(short threadStatus) {
        // Status 0 gives -100 and each further id one lower, e.g. status 2 gives -102.
        return (short) (THREAD_NODE_TYPE - threadStatus);
    }

    /** The node type of thread nodes in the status with id 0; each further status is one lower. */
    private static final short THREAD_NODE_TYPE = -100;

    /**
     * Collapses the reserved node types so that leaves of one method line up by key; a tree without
     * reserved types comes back as it is.
     */
    public static InvocationFilter prepareLeaves(InvocationFilter tree) {
        return compact(tree, false);
    }

    public static short clampCode(short line) {
        // Any reserved line becomes -5 and every other line is returned unchanged.
        return InvocationFilter.isReservedLine(line) ? (short) -5 : line;
    }

    /**
     * isDone ends the walk at the first reserved line, and returning false also skips that
     * subtree; the one-element array lets the visitor set the result it can only hold as a final
     * local.
     */
    private static boolean containsMarker(InvocationFilter node) {
        final boolean[] found = {false}; 
        node.accept(new TreeVisitor<ProfileTreeData>() {
            @Override
            public boolean isDone() {
                return found[0];
            }

            @Override
            public boolean preVisit(ProfileTreeData data) {
                return visitNode(data);
            }

            public boolean visitNode(ProfileTreeData data) {
                if (data != null && InvocationFilter.isReservedLine(data.getLine())) {
                    found[0] = true;
                    return false;
                }
                return true;
            }
        });
        return found[0];
    }

    /**
     * For a synthetic root only the ids are compared through KeyMatcher, ignoring the line;
     * otherwise hasSameKey decides.
     */
    public static boolean matchesNode(ProfileTreeData data, PayloadNode nodeInfo, boolean isSyntheticRoot) {
        if (isSyntheticRoot) {
            return KeyMatcher.matches(data.getId(), nodeInfo.getId());
        } else {
            return nodeInfo.hasSameKey(data);
        }
    }

    /**
     * Changes the tree in place. Because the walk is pre-order, each node subtracts its children's
     * data while that still includes their own children: a parent of 100 with children of 30 and
     * 50 becomes 20, and the children are pruned afterwards. Post-order would subtract already
     * reduced children and leave the parent too large.
     */
    public static void pruneChildren(InvocationFilter node) {
        node.accept(new TreeVisitor<ProfileTreeData>() {
            @Override
            public boolean preVisit(ProfileTreeData data) {
                return visitNode(data);
            }

            public boolean visitNode(ProfileTreeData data) {
                if (data != null) {
                    for (Tree child : data.getParent()) {
                        data.subtract(((InvocationFilter) child).getData());
                    }
                }
                return true;
            }
        });
    }

    /**
     * The tree node's children are reached through data.getParent(); 10 invocations with children
     * of 4 and 3 give 3, and the tree is not changed.
     */
    static int exclusiveCount(ProfileTreeData data) {
        int cnt = data.getInvocationCount();
        for (Tree child : data.getParent()) {
            cnt -= ((InvocationFilter) child).getData().getInvocationCount();
        }
        return cnt;
    }

    static long exclusiveValue(ProfileTreeData data) {
        long cnt = data.getValue();
        for (Tree child : data.getParent()) {
            cnt -= ((InvocationFilter) child).getValue();
        }
        return cnt;
    }

    public static long countOf(ProfileTreeData data, boolean exclusive) {
        return exclusive ? exclusiveCount(data) : data.getInvocationCount();
    }

    public static long sizeOf(ProfileTreeData data, boolean exclusive) {
        return exclusive ? exclusiveValue(data) : data.getValue();
    }

    /**
     * The stack holds the tree nodes of the current path, with root standing in for null data. At
     * each leaf the path is walked from leaf to root, skipping root, and a child is created or
     * reused by key at each level. The leaf's value and count are added at every level, so root,
     * A, leaf B with value 5 gives B(5) then A(5). Call data is copied when both nodes are
     * CallNodes.
     */
    public static InvocationFilter invertTree(InvocationFilter root) {
        final InvocationFilter inverted = root.createNode(null).ensureData();
        root.accept(new TreeVisitor<ProfileTreeData>() {
            private Stack2<InvocationFilter> stack = new Stack2<InvocationFilter>();

            @Override
            public boolean preVisit(ProfileTreeData data) {
                return visitNode(data);
            }

            @Override
            public void postVisit(ProfileTreeData data) {
                leaveNode(data);
            }

            public boolean visitNode(ProfileTreeData treeNode) {
                if (treeNode == null) {
                    stack.push(root);
                } else {
                    InvocationFilter parent = treeNode.getParent();
                    stack.push(parent);
                }

                return true;
            }

            public void leaveNode(ProfileTreeData treeNode) {
                InvocationFilter current;
                // Inner nodes only pop, so they contribute through their leaves alone, and a tree
                // node that has children is never a path start.
                if (treeNode == null || treeNode.getParent().getChildCount() > 0) {
                    stack.pop();
                    return;
                }

                current = inverted;
                int length = stack.size();
                for (int i = length - 1; i >= 0; i--) {
                    InvocationFilter item = stack.get(i);
                    if (item == root) {
                        continue;
                    }
                    current = current.getOrCreateChild(item.getKey());
                    if (item instanceof CallNode &&
                            current instanceof CallNode) {
                        ((CallNode.CallNodeInfo) current.getData()).copyFrom((CallNode.CallNodeInfo) item.getData());
                    }
                    current.getData().addTotals(treeNode.getValue(), treeNode.getInvocationCount());
                }
                stack.pop();
            }
        });
        return inverted;
    }

    /**
     * Adds every node's getInvocationCount and getValue; exclusiveCount treats these as including
     * children, so on an unpruned tree a path is counted once per level.
     */
    public static TreeTotals sumTotals(InvocationFilter root) {
        // A root without data is skipped, and the sums are longs so large trees do not overflow
        // int totals.
        final TreeTotals totals = new TreeTotals();
        root.accept(new TreeVisitor<ProfileTreeData>() {
            @Override
            public boolean preVisit(ProfileTreeData data) {
                return visitNode(data);
            }

            public boolean visitNode(ProfileTreeData treeNode) {
                if (treeNode != null) {
                    totals.totalCount += treeNode.getInvocationCount();
                    totals.totalValue += treeNode.getValue();
                }
                return true;
            }
        });
        return totals;
    }

    public static class TreeTotals {
        private long totalValue;
        private long totalCount;

        public long getTotalValue() {
            return totalValue;
        }

        public long getTotalCount() {
            return totalCount;
        }
    }
}
