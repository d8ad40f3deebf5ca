/*
 * Maps a tree path from before a rebuild onto the nodes of the rebuilt model. resolvePath starts
 * at the model's root and, level by level, searches the current node's children for one that
 * matches the old node at that depth, using the expand-all action's merge state for merged
 * entries. It stops at the first level without a match, or after a match flagged done, and returns
 * the prefix resolved up to that point.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.TreeUtil;
import com.zendeno.core.data.filter.SplitMergeState;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.frontend.common.view.payload.PayloadGroupNode;

import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreePathResolver implements TreeUtil.PathResolver {
    private AbstractCallTreeView view;

    public TreePathResolver(AbstractCallTreeView view) {
        this.view = view;
    }

    @Override
    public TreePath resolvePath(TreePath oldPath, TreeModel model) {
        Object[] path = oldPath.getPath();

        List resolved = new LinkedList();
        int count = path.length;
        TreeNode currentNode = null;
        for (int i = 0; i < count; i++) {
            MatchResult match;
            if (i == 0) {
                // Level 0 always maps to the new root, whatever the old root was.
                match = new MatchResult((CallTreeNode)model.getRoot(), false);
            } else {
                match = findMatch((TreeNode)path[i], currentNode, i, view.getExpandAllAction().getMergeState());
            }
            currentNode = match.node;
            // Without a match the path ends at the deepest node resolved so far; e.g. an old path
            // root/A/B/C where only A is found gives root/A.
            if (currentNode == null)
                break;

            resolved.add(currentNode);
            // A done match is included as the last element, and deeper old nodes are not looked
            // up.
            if (match.done)
                break;
        }

        return new TreePath(resolved.toArray());
    }

    private MatchResult findMatch(TreeNode node, TreeNode searchRoot, int index,
                            SplitMergeState method) {
        int count = searchRoot.getChildCount();
        for (int i = 0; i < count; i++) {
            TreeNode child = searchRoot.getChildAt(i);
            // Only children of exactly the same class as the old node are compared.
            if (child.getClass() == node.getClass()) {
                if (child instanceof CallTreeNode && node instanceof CallTreeNode) {
                    CallTreeNode oldNode = (CallTreeNode)node;
                    CallTreeNode newNode = (CallTreeNode)child;

                    ProfileTreeData oldData = oldNode.getData();
                    ProfileTreeData newData = newNode.getData();
                    // Null data or a null id on either side prints a diagnostic and ends the
                    // search of this level, which gives no match.
                    if (newData == null) {
                        System.out.println("child entry null " + i);
                        break;
                    }
                    if (oldData == null) {
                        System.out.println("old entry null " + i);
                        break;
                    }
                    if (newData.getId() == null) {
                        System.out.println("child entry method id null " + i);
                        break;
                    }
                    if (oldData.getId() == null) {
                        System.out.println("old entry method id null " + i);
                        break;
                    }
                    // A matching key is an exact match, and resolution continues below it.
                    if (newData.hasSameKey(oldData)) {
                        return new MatchResult(child, false);
                    }

                    // Without a merge state, call nodes match only by an exact key.
                    if (method != null) {
                        // The same id with that method merged matches, but ends the path at this
                        // node.
                        if (oldData.getId().equals(newData.getId()) &&
                                method.isMethodMerged(newData.getId())) {
                            return new MatchResult(child, true);
                        }

                        // A reserved-line reference matches when the merge state holds the old
                        // reference id and variant and the new node has the same reference id and
                        // variant; this also ends the path.
                        if (oldNode.getReference() != null &&
                                newNode.getReference() != null &&
                                InvocationFilter.isReservedLine(oldNode.getReference().getId()) &&
                                method.containsEntry(oldNode.getReference().getId(),
                                        oldNode.getVariant()) &&
                                newNode.getReference().getId() ==
                                        oldNode.getReference().getId() &&
                                newNode.getVariant() ==
                                        oldNode.getVariant()) {
                            return new MatchResult(child, true);
                        }
                    }
                } else if (child instanceof PayloadGroupNode &&
                        node instanceof PayloadGroupNode) {
                    // Payload groups match on their type alone.
                    if (((PayloadGroupNode)node).getType() ==
                            ((PayloadGroupNode)child).getType()) {
                        return new MatchResult(child, false);
                    }
                } else if (child instanceof PayloadTreeNode && node instanceof PayloadTreeNode &&
                        ((PayloadTreeNode)node).getPayload().equals(((PayloadTreeNode)child).getPayload())) {
                    // Payload nodes match when their payloads are equal.
                    return new MatchResult(child, false);
                }
            }
        }
        // No child matched: the node is null and done is true.
        return new MatchResult(null, true);
    }

    /**
     * node is the matched child or null; done tells resolvePath to stop after this level.
     */
    private static class MatchResult {
        private TreeNode node;
        private boolean done;

        public MatchResult(TreeNode node, boolean done) {
            this.node = node;
            this.done = done;
        }
    }
}
