package app.layout.grouping;

import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;
import app.base.Provider;
import app.graph.LayoutGraph;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The group hierarchy of a graph, read from its node data when it is made: each node's id
 * ({@link LayoutKeys#NODE_ID_KEY}), the id of the group node that holds it
 * ({@link LayoutKeys#PARENT_ID_KEY}; none, or an unknown id, puts it at the top) and whether it is
 * a group node ({@link LayoutKeys#GROUP_KEY}). The root, above the top nodes, is null.
 */
public class ConflictIndex {
    protected final LayoutGraph graph;
    private final Map<Node2, Node2> parents = new HashMap<>();
    private final Map<Node2, NodeList2> children = new HashMap<>();
    private final Set<Node2> groups = new HashSet<>();

    public ConflictIndex(LayoutGraph graph) {
        this.graph = graph;
        Provider ids = graph.getDataProvider(LayoutKeys.NODE_ID_KEY);
        Provider parentIds = graph.getDataProvider(LayoutKeys.PARENT_ID_KEY);
        Provider groupFlags = graph.getDataProvider(LayoutKeys.GROUP_KEY);
        Map<Object, Node2> byId = new HashMap<>();
        // Without node ids no parent can be found, so every node lands at the top. Of two nodes
        // with one id, the later one wins.
        if (ids != null) for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) byId.put(ids.get(nc.node()), nc.node());
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node2 v = nc.node();
            Object parentId = parentIds == null ? null : parentIds.get(v);
            // A missing parent id, or one that no node has, puts the node at the top.
            Node2 parent = parentId == null ? null : byId.get(parentId);
            // A node that names itself as parent goes to the top instead, so it is never its own
            // child.
            if (parent == v) parent = null;
            parents.put(v, parent);
            // Top nodes are kept under the null key, which HashMap allows, so getChildren(null)
            // answers for the root.
            children.computeIfAbsent(parent, k -> new NodeList2()).add(v);
            if (groupFlags != null && groupFlags.getBool(v)) groups.add(v);
        }
    }

    /** True when the graph has the data of a group hierarchy. */
    public static boolean isApplicable(LayoutGraph graph) {
        // All three keys must have data, though the constructor copes with any of them missing.
        return graph.getDataProvider(LayoutKeys.NODE_ID_KEY) != null && graph.getDataProvider(LayoutKeys.PARENT_ID_KEY) != null
                && graph.getDataProvider(LayoutKeys.GROUP_KEY) != null;
    }

    public static boolean isGrouped(LayoutGraph graph) { return isApplicable(graph); }

    public Node2 getRoot() { return null; }

    /** The group node that holds the node, null for a top node. */
    public Node2 getParent(Node2 node) { return parents.get(node); }

    /** The nodes directly in the group (the top nodes for the root), in a new list. */
    public NodeList2 getChildren(Node2 group) {
        NodeList2 c = children.get(group);
        // A copy, so callers may change it without changing the index.
        return c == null ? new NodeList2() : new NodeList2(c.nodes());
    }

    /** The nodes in the group at any depth, those of each level before the next. */
    public NodeList2 getDescendants(Node2 group) {
        NodeList2 result = new NodeList2();
        // The queue starts as a copy, so taking from it leaves the index as it was.
        NodeList2 queue = getChildren(group);
        while (!queue.isEmpty()) {
            Node2 v = queue.pop();
            result.add(v);
            queue.addAll(getChildren(v).nodes());
        }
        return result;
    }

    public boolean isGroupNode(Node2 node) { return groups.contains(node); }

    public boolean isGroup(Node2 node) { return isGroupNode(node); }

    /** A group node is taken by its members: edges may cross it. */
    public boolean isOccupied(Node2 node) { return isGroupNode(node); }

    /** A group node is no obstacle whose crossing counts. */
    public boolean isExcluded(Node2 node) { return isGroupNode(node); }

    /** A group node: its box holds its members, so the label placers take it for no obstacle. */
    public boolean isConflicting(Node2 node) { return isGroupNode(node); }

    /** Drops what was read; the hierarchy is empty after. */
    public void dispose() {
        // After this, every node reads as a top node that is no group and has no children.
        parents.clear();
        children.clear();
        groups.clear();
    }
}
