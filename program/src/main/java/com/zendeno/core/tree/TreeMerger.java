/*
 * Folds recursion out of an invocation tree and rebuilds it as CallNodes. When a method reappears
 * below its own earlier call on the current path, the inner call's values and children are merged
 * into the outer node instead of nesting deeper. A map of the methods open on the path detects
 * these repeats. An identity set stops a depth-ignoring sibling from being counted twice while it
 * is still being merged. A counter reports how many such merges happened.
 */
package com.zendeno.core.tree;

import com.zendeno.agent.util.Counter;
import com.zendeno.api.platform.structures.Tree;
import com.zendeno.core.model.CallNode;
import com.zendeno.core.model.CallNode.CallNodeInfo;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.core.model.NodeBase;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public class TreeMerger {

    private TreeMerger() {}

    static public MergeResult merge(InvocationFilter tree, Long currentThreadId, 
            short threadStatus, boolean sort, boolean onlySystemStart) {
        // merge works on the tree returned by TreeUtils.copyTree. It passes sort &&
        // !onlySystemStart as averages and !onlySystemStart as sort, which mergeChildren receives
        // as keepTimestamps.
        InvocationFilter newTree = TreeUtils.copyTree(tree, onlySystemStart);
        resetSample(newTree, currentThreadId, TreeUtils.mapThreadStatus(threadStatus));
        return mergeAll(newTree, sort && !onlySystemStart, !onlySystemStart, true);
    }
    
    static MergeResult mergeAll(InvocationFilter tree, boolean averages, boolean sort,
            boolean ignoreDepth) {
        // The root is built depth-ignoring: node type 0 and no values copied.
        CallNode newRoot = createNode(tree, null, true);
        Map<Long,CallNode> openMethods = new HashMap<Long,CallNode>();
        Set<CallNode> ignoreInners = Collections.newSetFromMap(
                new IdentityHashMap<CallNode, Boolean>());
        Counter mergerCount = new Counter();
        mergeChildren(newRoot, tree, openMethods, ignoreInners, mergerCount,
                averages, sort, ignoreDepth);
        
        return new MergeResult(newRoot, mergerCount.value);
    }
    
    private static void resetSample(InvocationFilter node, Long currentThreadId,
            short threadStatus) {
        // Only the given root node is checked; if it has the current thread with the mapped
        // status, its method id is set to 0.
        if (currentThreadId != null && node.hasThread(currentThreadId, threadStatus)) {
            if (node.getInfo() != null) {
                node.getInfo().setMethodId(0L);
            }
        }
    }

    private static void mergeChildren(CallNode newNode, InvocationFilter oldNode, 
            Map<Long,CallNode> openMethods, Set<CallNode> ignoreInners, Counter mergerCount, 
            boolean averages, boolean keepTimestamps, boolean ignoreDepth) {
        
        CallNodeInfo newInfo = newNode.getCallInfo();
        if (newInfo.getMethodId() != null) {
            // newNode counts as open while its children are processed and is unregistered at the
            // end, so the map holds the method ids of nodes on the current path.
            openMethods.put(newInfo.getMethodId(), newNode);
        }
        
        for (Tree __child : oldNode) {
            InvocationFilter child = (InvocationFilter)__child;
            // A hit means the child's method is already an ancestor in the new tree, so the child
            // is a recursive call.
            CallNode newChild = openMethods.get(child.getInfo().getMethodId());
            if (newChild == null) {
                newChild = findOrCreateChild(newNode, child, false);
                mergeChildren(newChild, child, openMethods, ignoreInners, mergerCount, averages,
                        keepTimestamps, ignoreDepth);
            } else {
                mergerCount.value++;
                CallNode cursor = newNode;
                ProfileTreeData source = child.getInfo();
                Map<Long,CallNode> savedMap = openMethods;
                // The map is copied so that ids removed on the way up affect only the merge below
                // the ancestor; the finally block restores the original.
                openMethods = new HashMap<Long,CallNode>(openMethods);
                
                // For A → B → A, merging the inner A walks from B's node up to A's node. It
                // adjusts B by the inner call's time and/or count and drops B from the copied map,
                // then merges the inner values into A. Reaching the root without meeting the
                // ancestor throws.
                try {
                    // sum up values on the path to the method
                    while (cursor != newChild) {
                        ProfileTreeData target = cursor.getCallInfo();
                        if (keepTimestamps) {
                            target.adjustTime(source.getTime());
                        }
                        if (averages) {
                            target.adjustCount(source.getCount());
                        }
                        openMethods.remove(target.getMethodId());
                        CallNode pCursor = cursor.getParentNode();
                        if (pCursor == null) {
                            throw new RuntimeException("no parent");
                        }
                        cursor = pCursor;
                    }
                
                    CallNodeInfo target = newChild.getCallInfo();
                    target.markMerged();

                    // Whatever was not applied along the path is applied to the ancestor itself:
                    // count when averages is off, time when keepTimestamps is off.
                    if (!averages) {
                        target.adjustCount(source.getCount());
                    }
                    if (!keepTimestamps) {
                        target.adjustTime(source.getTime());
                    }
                    
                    target.mergeValues(source);
                    
                    boolean added = false;
                    CallNode astChild = null;
                    // The depth-ignoring sibling under the current node also records the recursive
                    // call. If it is already in ignoreInners, because a merge of it is in progress
                    // higher up, count is added only when averages is off and time only when
                    // keepTimestamps is off.
                    if (ignoreDepth) {
                        astChild = findOrCreateChild(newNode, child, true);
                        added = ignoreInners.add(astChild);
                        
                        if (!averages || added) {
                            astChild.getCallInfo().addCount(child.getInfo().getCount()); 
                        }
                        if (!keepTimestamps || added) {
                            astChild.getCallInfo().addValue(child.getInfo().getTime()); 
                        }
                    }
                    // The inner call's children are merged under the ancestor, not under the
                    // current node.
                    mergeChildren(newChild, child, openMethods, ignoreInners, mergerCount, averages, keepTimestamps, ignoreDepth);
                    if (added) {
                        ignoreInners.remove(astChild);
                    }

                } finally {
                    openMethods = savedMap;
                }
            }
        }
        
        if (newInfo.getMethodId() != null) {
            openMethods.remove(newInfo.getMethodId());
        }
    }
    
    /**
     * Reuses a sibling that matches under the given depth rule, otherwise appends a new node. With
     * depth respected, the child's values are added to the matched sibling.
     */
    private static CallNode findOrCreateChild(CallNode parentNode, InvocationFilter child, boolean ignoreDepth) {
        // Siblings are scanned in order and the first match wins; with depth respected the child's
        // info is passed to copyValues on that sibling.
        for (Tree __sibling : parentNode) {
            CallNode sibling = (CallNode)__sibling;
            CallNodeInfo siblingInfo = sibling.getCallInfo();
            
            if (TreeUtils.matchesNode(child.getInfo(), siblingInfo, ignoreDepth)) {
                if (!ignoreDepth) {
                    siblingInfo.copyValues(child.getInfo());
                }
                return sibling;
            }
        }
        
        CallNode result = createNode(child, parentNode, ignoreDepth);
        parentNode.addChild(result);
        return result;
    }
    
    private static CallNode createNode(InvocationFilter chain, CallNode parent, 
            boolean ignoreDepth) {
        // A chain without info yields a node with empty info. When depth is ignored, type is 0 and
        // values arrive later through addCount and addValue.
        CallNode newNode = new CallNode(parent);
        ProfileTreeData source = chain.getInfo();
        CallNodeInfo info = new CallNodeInfo(newNode);
        if (source != null) {
            info.setMethodId(source.getMethodId());
            info.setNodeType(ignoreDepth ? 0 : source.getNodeType());
            if (!ignoreDepth) {
                info.copyValues(source);
            }
        }
        newNode.setInfo(info);
        return newNode;
    }
    
    /**
     * Wraps the merged root together with the number of recursive merges performed.
     */
    static public class MergeResult extends TreeWrapper {
        
        private int count;
        
        public MergeResult(NodeBase root, int count) {
            super(root);
            this.count = count;
        }
        
        public int getCount() {
            return count;
        }
    }
}
