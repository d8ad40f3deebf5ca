/*
 * Builds a merged tree from a profiling call tree for nodes whose id matches a key. Every match
 * adds into the single child of a fresh root, and its chain of callers is hung below it, nearest
 * caller first, merging callers that share a key. buildByKey merges the occurrences of a key.
 * buildByDescription first inserts marker-key children under nodes whose annotations match a type
 * and description, then merges on the marker key. Unless noBaseline is set, each match counts its
 * own totals minus those of the matches nested directly inside it.
 */
package com.zendeno.core.tree;

import com.zendeno.agent.util.Counter;
import com.zendeno.agent.util.collection.support.keys.KeyMatcher;
import com.zendeno.api.platform.structures.Tree;
import com.zendeno.core.model.CallNode;
import com.zendeno.core.model.CallNode.CallNodeInfo;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.NodeBase;
import com.zendeno.core.model.NodeBase.PayloadNode;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.core.model.TypedPayload;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.core.tree.TreeMerger.MergeResult;
import com.zendeno.core.util.TreeVisitor;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class MergedTreeBuilder {
    // key of the synthetic nodes that collect matching annotations
    public static final Long markerKey = Long.reverseBytes(3L) + 3;

    private MergedTreeBuilder() {
    }

    /**
     * When compact finds no reserved lines it returns the input itself, so the marker nodes are
     * then added to the caller's tree. The result uses baselines with times added and is its own
     * parent.
     */
    public static AnnotatedResult buildByDescription(InvocationFilter data, ThreadStatus threadMode, String description, int type) {
        InvocationFilter compacted = TreeUtils.compact(data, false);
        annotateCalls(compacted, threadMode, description, type);
        AnnotatedResult result = buildMerged(compacted, markerKey, false, true, description);
        result.setParent(result);
        return result;
    }

    /**
     * The result subtracts nested-match baselines, while its parent is built with noBaseline and
     * so holds each match's exclusive value and count.
     */
    public static AnnotatedResult buildByKey(InvocationFilter data, Long key, boolean addTimes) {
        InvocationFilter compacted = TreeUtils.compact(data, false);
        AnnotatedResult result = buildMerged(compacted, key, false, addTimes, null);
        result.setParent(buildMerged(compacted, key, true, addTimes, null));
        return result;
    }

    /**
     * The tree and the match count come from merging data directly; the MergeResult holds the tree
     * and call total from a second merge run over the tree returned by TreeMerger.mergeAll.
     */
    private static AnnotatedResult buildMerged(InvocationFilter data, Long key, boolean noBaseline, boolean addTimes, String description) {
        TreeSummary summary = mergeTree(data, key, noBaseline, addTimes);
        TreeSummary withoutLines = mergeTree(TreeMerger.mergeAll(data, addTimes, true, false).getTree(), key, noBaseline, addTimes);
        TreeMerger.MergeResult result = new TreeMerger.MergeResult(withoutLines.getTree(), withoutLines.getTotal());
        return new AnnotatedResult(summary.getTree(), summary.getVisited(), result, description);
    }

    private static TreeSummary mergeTree(InvocationFilter data, final Long key,
                                         final boolean noBaseline, final boolean showCalls) {
        // With noBaseline the map is empty and unused, since values then come from exclusiveValue
        // and exclusiveCount.
        final Map<ProfileTreeData, NodeCounts> baselines =
                noBaseline ? Collections.<ProfileTreeData, NodeCounts>emptyMap() : collectBaselines(data, key, showCalls);

        // The root type follows the input, so a CallNode input gives a CallNode root and merged
        // call data keeps a matching type.
        final NodeBase mergedRoot = data instanceof CallNode ? new CallNode(null) : new NodeBase();

        // Counters let the anonymous visitor change totals it can only hold as final locals;
        // matches counts matching nodes, calls sums call counts.
        final Counter matches = new Counter();
        final Counter calls = new Counter();

        data.accept(new TreeVisitor<ProfileTreeData>() {

            // seen compares by identity, so an ancestor's call count enters calls only once even
            // when it lies above several matches: an ancestor with 5 calls above two matches adds
            // 5, not 10.
            private Set<ProfileTreeData> seen = Collections.newSetFromMap(new IdentityHashMap<ProfileTreeData, Boolean>());
            private Stack<ProfileTreeData> stack = new Stack<ProfileTreeData>();

            @Override
            public boolean preVisit(ProfileTreeData data) {
                return visitNode(data);
            }

            public boolean visitNode(ProfileTreeData node) {
                if (KeyMatcher.matches(node.getId(), key)) {
                    matches.value++;
                    long value = noBaseline ? TreeUtils.exclusiveValue(node) : deltaValue(node, baselines);
                    int count = node.getInvocationCount();
                    // With showCalls the raw invocation count gives way to the exclusive count or
                    // the baseline-reduced count; otherwise the node's raw count is kept.
                    if (showCalls) count = noBaseline ? TreeUtils.exclusiveCount(node) : deltaCount(node, baselines);

                    // Every match folds into the one child of mergedRoot, so their values and
                    // counts add up there.
                    NodeBase parent = getOrCreateNode(node, value, count);
                    if (node instanceof CallNodeInfo) {
                        calls.value += ((CallNodeInfo) node).getCallCount();
                    }

                    // add the ancestors below the merged node, nearest first
                    for (int i = stack.size() - 1; i > 0; i--) {
                        // The loop stops above index 0, the first node visited, so the tree's root
                        // is left out; with stack [root, A, B] at match M the chain becomes M,
                        // then B, then A. Each caller receives the match's value and count, not
                        // its own.
                        ProfileTreeData next = stack.get(i);
                        if (next instanceof CallNodeInfo) {
                            int c = ((CallNodeInfo) next).getCallCount();
                            if (c > 0 && seen.add(next)) {
                                calls.value += c;
                            }
                        }
                        parent = findOrAddChild(parent, next, value, count);
                    }
                }
                // Every node is pushed whether it matches or not, so the stack mirrors the current
                // path, and postVisit pops it again.
                stack.push(node);
                return true;
            }

            private NodeBase getOrCreateNode(ProfileTreeData node, long value, int count) {
                NodeBase parent;
                if (mergedRoot.getChildCount() == 0) {
                    parent = createNode(node, (short) 0, value, count);
                    mergedRoot.addChild(parent);
                } else {
                    parent = (NodeBase) mergedRoot.getChild(0);
                    PayloadNode payload = parent.getNode();
                    payload.addTotals(value, count);
                }
                return parent;
            }

            public void leaveNode(ProfileTreeData node) {
                stack.pop();
            }

            @Override
            public void postVisit(ProfileTreeData data) {
                leaveNode(data);
            }
        });

        // a single merged root gets an extra child for the shared empty data
        if (mergedRoot.getChildCount() == 1) {
            // getOrCreateNode never adds a second child, so this branch runs exactly when at least
            // one node matched; with no match the root stays empty.
            InvocationFilter annotationRoot = mergedRoot.getChild(0);
            annotationRoot.addChildFor(InvocationFilter.EMPTY_DATA, true);
        }

        return new TreeSummary(mergedRoot, matches.value, calls.value);
    }

    /**
     * Records, for each matching node, the summed totals of the matches nested directly inside it.
     * For outer O=100 containing I=30 containing J=10, O's baseline is 30 and I's is 10, giving
     * deltas 70, 20 and 10.
     */
    private static IdentityHashMap<ProfileTreeData, NodeCounts> collectBaselines(InvocationFilter data, final Long key, final boolean showCalls) {
        final IdentityHashMap<ProfileTreeData, NodeCounts> baselines = new IdentityHashMap<ProfileTreeData, NodeCounts>();
        data.accept(new TreeVisitor<ProfileTreeData>() {
            private Stack<NodeStackEntry> stack = new Stack<NodeStackEntry>();

            @Override
            public boolean preVisit(ProfileTreeData data) {
                return visitNode(data);
            }

            @Override
            public void postVisit(ProfileTreeData data) {
                leaveNode(data);
            }

            public boolean visitNode(ProfileTreeData treeNode) {
                if (KeyMatcher.matches(treeNode.getId(), key)) {
                    if (!stack.isEmpty()) {
                        stack.peek().counts.accumulate(treeNode);
                    }
                    stack.push(new NodeStackEntry(treeNode));
                }
                return true;
            }

            public void leaveNode(ProfileTreeData treeNode) {
                if (KeyMatcher.matches(treeNode.getId(), key)) {
                    NodeStackEntry current = stack.pop();
                    // The entry is stored on leaving, once every nested match has been added in;
                    // the identity map keys it by the node object itself.
                    baselines.put(current.node, current.counts);
                }
            }
        });
        return baselines;
    }

    private static long deltaValue(ProfileTreeData data, Map<ProfileTreeData, NodeCounts> baselines) {
        NodeCounts baseCount = baselines.get(data);
        // A node with no baseline entry keeps its full value; the same holds for the count in
        // deltaCount.
        return (baseCount == null) ? data.getValue() : data.getValue() - baseCount.value;
    }

    private static int deltaCount(ProfileTreeData data, Map<ProfileTreeData, NodeCounts> baselines) {
        NodeCounts baseCount = baselines.get(data);
        return (baseCount == null) ? data.getInvocationCount() : data.getInvocationCount() - baseCount.count;
    }

    private static NodeBase findOrAddChild(NodeBase parent, ProfileTreeData data, long totalValue, int totalCount) {
        for (Tree childTree : parent) {
            NodeBase childNode = (NodeBase) childTree;
            PayloadNode nodeInfo = childNode.getNode();
            if (nodeInfo.hasSameKey(data)) {
                nodeInfo.addTotals(totalValue, totalCount);
                return childNode;
            }
        }
        NodeBase childNode = createNode(data, data.getLine(), totalValue, totalCount);
        parent.addChild(childNode);
        return childNode;
    }

    /**
     * A CallNodeInfo source gives a CallNode whose call data is copied first, after which id,
     * line, value and count are set over it.
     */
    public static NodeBase createNode(ProfileTreeData data, short line, long value, int count) {
        NodeBase n;
        PayloadNode ni;
        if (data instanceof CallNodeInfo) {
            n = new CallNode(null);
            ni = new CallNodeInfo(n);
            CallNodeInfo callData = (CallNodeInfo) data;
            ((CallNodeInfo) ni).copyFrom(callData);
        } else {
            n = new NodeBase();
            ni = new PayloadNode(n);
        }
        ni.setId(data.getId());
        ni.setLine(line);
        ni.setValue(value);
        ni.setCount(count);
        n.setData(ni);
        return n;
    }

    private static void annotateCalls(InvocationFilter data, ThreadStatus threadMode,
                                      final String description, final int type) {
        // Only NodeBase trees are annotated. After each node's subtree is visited, every
        // annotation with the wanted type and description adds its time for the thread mode's
        // timer index, and its count, into a marker-key child of that node. Several matching
        // annotations on one node fold into one marker child through getOrCreateChild.
        if (data instanceof NodeBase) {
            final int timerIndex = threadMode.getTimeKey();
            data.accept(new TreeVisitor<ProfileTreeData>() {
                @Override
                public void postVisit(ProfileTreeData data) {
                    annotate(data);
                }

                public void annotate(ProfileTreeData data) {
                    List<TypedPayload> annotations = data.getAnnotations();
                    if (annotations != null) {
                        for (TypedPayload annotation : annotations) {
                            if (annotation.getType() == type && description.equals(annotation.getDescription())) {
                                data.getParent().getOrCreateChild(new InvocationNode(markerKey, (short) 0)
                                ).getData().addTotals(
                                        annotation.getTime(timerIndex),
                                        annotation.getCount()
                                );
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * nodeCount is the number of matching nodes visited and description is null for results built
     * by key. The parent can only be set inside the builder, to the result itself or to the
     * variant without baselines.
     */
    public static class AnnotatedResult extends AnnotatedTree {
        private int nodeCount;
        private AnnotatedResult parent;
        private String description;

        public AnnotatedResult(NodeBase tree, int nodeCount, MergeResult meta, String description) {
            super(tree, meta);
            this.nodeCount = nodeCount;
            this.description = description;
        }

        public AnnotatedResult getParent() {
            return parent;
        }

        private void setParent(AnnotatedResult parent) {
            this.parent = parent;
        }

        public int getNodeCount() {
            return nodeCount;
        }

        public String getDescription() {
            return description;
        }
    }

    private static class TreeSummary {
        private NodeBase tree;
        private int visited;
        private int total;

        public TreeSummary(NodeBase tree, int visited, int total) {
            this.tree = tree;
            this.visited = visited;
            this.total = total;
        }

        public NodeBase getTree() {
            return tree;
        }

        public int getVisited() {
            return visited;
        }

        public int getTotal() {
            return total;
        }
    }

    /**
     * Totals of the matches nested directly inside one match; NodeStackEntry ties them to that
     * match while the traversal is inside it.
     */
    private static final class NodeCounts {
        long value;
        int count;

        public void accumulate(ProfileTreeData data) {
            value += data.getValue();
            count += data.getInvocationCount();
        }
    }

    private static final class NodeStackEntry {
        private final ProfileTreeData node;
        private final NodeCounts counts = new NodeCounts();

        public NodeStackEntry(ProfileTreeData node) {
            this.node = node;
        }
    }
}
