/*
 * Removes filtered methods and filtered call paths from an invocation tree and corrects the totals
 * of what remains. First, a copying walk leaves out every node whose method id is in the filter
 * and subtracts its count and time from each kept ancestor. Next, each filter path is cut from the
 * copy with the same subtraction. Last, a pruning walk deletes nodes left with zero count and
 * time.
 */
package com.zendeno.core.tree;

import com.zendeno.agent.util.collections.Stack2;
import com.zendeno.core.model.filter.FilterSet;
import com.zendeno.core.model.CallNode.CallNodeInfo;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.util.TreeVisitor;
import com.zendeno.core.util.collections.sets.LongArraySet;
import com.zendeno.core.util.collections.sets.LongSet;

import java.util.List;

public class TreePruner {

    
    public static InvocationFilter applyFilter(InvocationFilter tree, FilterSet filter, 
            boolean applyCount, boolean applyTime) {
        // Returns the input itself when there is nothing to filter, and a new tree otherwise.
        if (tree == null || filter == null || filter.isEmpty()) {
            return tree;
        }
        InvocationFilter newTree = buildPrunedTree(tree, filter, applyCount, applyTime);
        List<InvocationNode> [] fps = filter.getPaths().toArray(
                new List[filter.getPaths().size()]);
        for (List<InvocationNode> fp : fps) {
            applyPath(newTree, fp, applyCount, applyTime);
        }
        accumulateTotals(newTree);
        return newTree;
    }

    /**
     * Applies the refinement of {@code fp} to {@code tree}, ie. deducts from the matching path
     * of {@code tree} all method invocations originating from {@code fp}.
     */
    private static void applyPath(InvocationFilter tree, List<InvocationNode> fp, 
            boolean applyCount, boolean applyTime) {
        // Walks the path from the root by findChild, pushing each parent; a missing step or an
        // empty path leaves the tree unchanged.
        Stack2<InvocationFilter> stack = new Stack2<InvocationFilter>();
        InvocationFilter current = tree;
        for (InvocationNode mn : fp) {
            stack.push(current);
            current = current.findChild(mn);
            if (current == null) {
                return;
            }
        }
        if (!stack.isEmpty()) {
            InvocationFilter fpInvocation = current;
            // The matched node is detached from its parent, and its count and time are subtracted
            // from every node on the stack, the root included, skipping nodes without info.
            stack.peek().removeChild(fpInvocation);
            ProfileTreeData info = fpInvocation.getInfo();
            if (info != null) {
                for (InvocationFilter ancestor : stack) {
                    ProfileTreeData ancestorInfo = ancestor.getInfo();
                    if (ancestorInfo == null) {
                        continue;
                    }
                    if (applyCount) {
                        ancestorInfo.adjustCount(-info.getCount());
                    }
                    if (applyTime) {
                        ancestorInfo.adjustTime(-info.getTime());
                    }
                }
            }
        }
    }
    
    private static InvocationFilter buildPrunedTree(InvocationFilter tree, final FilterSet filter, 
            final boolean applyCount, final boolean applyTime) {
        // Each kept node gets a Bucket collecting the count and time of filtered nodes directly
        // below it. On leave, a bucket passes its total to the parent bucket and subtracts it from
        // its own node, so every kept ancestor loses the full filtered amount. For A (count 10) →
        // B (count 6) → X (count 4, filtered), B ends at 2 and A at 6.
        final LongSet idSet = new LongArraySet(filter.getMethodIds().toArray(new Long[filter.getMethodIds().size()]));
                
        final InvocationFilter root = tree.copyWithParent((InvocationFilter)null).withoutChildren();
        tree.accept(new TreeVisitor() {
            
            Stack2<Bucket> stack = new Stack2<Bucket>();

            public boolean enter(ProfileTreeData node) {
                InvocationFilter target = null;
                // The first visited node is the root and maps onto the root copy.
                if (stack.isEmpty()) {
                    target = root;
                } else
                if (!(node == null || node.getMethodId() == null)) {
                    // A node whose method id is filtered is not copied, and neither is a node with
                    // a null method id.
                    if (!idSet.contains(node.getMethodId().longValue())) {
                        target = node.getNode().copyWithParent((InvocationFilter)null).withoutChildren();
                        target.getInfo().setMethodId(node.getMethodId());
                        target.getInfo().setNodeType(node.getNodeType());
                        stack.peek().node.appendChild(target);
                    }
                }
                if (target != null) {
                    if (node != null) {
                        // initFrom fills the new node's info from the source after its id and type
                        // are set.
                        target.getInfo().initFrom(node);
                    }
                    stack.push(new Bucket(target));
                    return true;
                } 
                // The skipped node's count and time, when applied, go to the nearest kept
                // ancestor's bucket, and no bucket is pushed for the node.
                if (!stack.isEmpty()) {
                    if (node != null) {
                        stack.peek().addSample(node, applyCount, applyTime);
                    }
                }
                return false;
            }

            public void leave(ProfileTreeData node) {
                stack.pop().mergeInto(stack.isEmpty() ? null : stack.peek());
            }

            @Override
            public void postVisit(Object obj) {
                leave((ProfileTreeData)obj);
            }

            @Override
            public boolean preVisit(Object obj) {
                return enter((ProfileTreeData) obj);
            }
        });

        return root;
    }

    private static void accumulateTotals(InvocationFilter tree) {
        // Deletes nodes whose count and time are both zero, and for a CallNodeInfo also zero
        // inherent count and time, as long as none of their children survived. The root is never
        // removed.
        tree.accept(new TreeVisitor() {
            Stack2<PruneState> stack = new Stack2<PruneState>();
            
            public boolean enter(ProfileTreeData node) {
                boolean remove = node == null ? false : node.getCount() == 0 && node.getTime() == 0;
                if (remove && node instanceof CallNodeInfo) {
                    CallNodeInfo ns = (CallNodeInfo)node;
                    remove = ns.getInherentCount() == 0 && ns.getInherentTime() == 0;
                }
                stack.push(new PruneState(remove, node == null ? tree : node.getNode()));
                return true;
            }

            public boolean leave(ProfileTreeData node) {
                boolean remove = stack.pop().removable;
                if (stack.isEmpty()) {
                    return false; 
                }
                if (node == null) {
                    return false;
                }
                PruneState state = stack.peek();
                // A removable child is deleted through postVisitShouldRemove and leaves its
                // parent's flag alone; a surviving child clears the parent's flag, so a zero node
                // with a kept child stays.
                if (remove) {
                    return true;
                }
                state.removable = false;
                return false;
            }

            @Override
            public boolean preVisit(Object obj) {
                return enter((ProfileTreeData)obj);
            }
            
            @Override
            public boolean postVisitShouldRemove(Object obj) {
                return leave((ProfileTreeData)obj);
            }
        });
    }

    /**
     * Accumulates filtered count and time for one kept node, including totals handed up from its
     * kept descendants.
     */
    static private class Bucket {
    
        private final InvocationFilter node;
        private long totalTime;
        private int totalCount;
        
        public Bucket(InvocationFilter node) {
            
            this.node = node;
        }
    
        public void addSample(ProfileTreeData sample, boolean applyCount, boolean applyTime) {
            if (applyCount) {
                totalCount += sample.getCount();
            }
            if (applyTime) {
                totalTime += sample.getTime();
            }
        }
    
        public void mergeInto(Bucket bucket) {
            // The root's bucket has no parent, so it only subtracts from its own node.
            if (bucket != null) {
                bucket.totalCount += totalCount;
                bucket.totalTime += totalTime;
            }
            if (node.getInfo() != null) {
                node.getInfo().addValues(-totalTime, -totalCount);
            }
        }
    }
    
    static private class PruneState {

        /**
         * Starts from the node's own zero values and is cleared once any child survives.
         */
        boolean removable;
        final InvocationFilter node;
    
        public PruneState(boolean remove, InvocationFilter treeNode) {
            this.removable = remove;
            node = treeNode; 
        }
    }
}
