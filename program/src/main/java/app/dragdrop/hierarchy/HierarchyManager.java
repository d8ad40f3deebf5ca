package app.dragdrop.hierarchy;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;
import app.dragdrop.GraphView;
import app.dragdrop.input.InputMode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The group hierarchy of a graph: which nodes are groups (open) or folders (closed groups), and
 * the parent group of each node (null for a node at the top). A manager is made for a graph and
 * stays bound to it until disposed; a graph view keeps its manager in its input mode slot. An
 * edge whose ends lie in different groups crosses a group border (an inter-edge); data can be
 * kept per edge.
 */
public class HierarchyManager implements InputMode, GraphLayout {
    private static final Map<Digraph, HierarchyManager> MANAGERS = new WeakHashMap<>();

    private final Digraph graph;
    private final Map<Node2, Node2> parents = new HashMap<>();
    /**
     * Marking a node never removes it from the other set, so a node can be in both.
     */
    private final Set<Node2> groups = new HashSet<>(), folders = new HashSet<>();
    private final Map<Edge, Map> edgeData = new HashMap<>();
    private Object rootState, nodeFactory = new TemplateNodeFactory();

    public HierarchyManager(Digraph graph) {
        this.graph = graph;
        // A later manager for the same graph replaces this one in the lookup and in the view's
        // input mode.
        MANAGERS.put(graph, this);
        // A view keeps the manager as its input mode, which is where its readers find the group
        // data.
        if (graph instanceof GraphView) ((GraphView) graph).setInputMode(this);
    }

    /** The manager of the graph; null if it has none. */
    public static HierarchyManager of(Digraph graph) { return graph == null ? null : MANAGERS.get(graph); }

    public static HierarchyManager forGraph(Digraph graph) { return of(graph); }

    public static HierarchyManager getInstance(Digraph graph) { return of(graph); }

    public Digraph getGraph() { return graph; }

    /** Unbinds the manager from its graph. */
    public void dispose() {
        // Unbinds only where this manager is still the bound one, so disposing a replaced manager
        // leaves the one that replaced it.
        if (MANAGERS.get(graph) == this) MANAGERS.remove(graph);
        if (graph instanceof GraphView && ((GraphView) graph).getInputMode() == this) ((GraphView) graph).setInputMode(null);
    }

    // ---- groups and folders

    public boolean isGroupNode(Node2 node) { return groups.contains(node); }

    public boolean isGroup(Node2 node) { return isGroupNode(node); }

    public boolean isFolderNode(Node2 node) { return folders.contains(node); }

    /** A new group node in the graph, its component a copy of the factory's group template. */
    public Node2 createGroupNode(Digraph g) {
        // The new node has no parent, so it sits at the top.
        Node2 n = create(g, false);
        groups.add(n);
        return n;
    }

    /** A new folder node in the graph, its component a copy of the factory's folder template. */
    public Node2 createFolderNode(Digraph g) {
        Node2 n = create(g, true);
        folders.add(n);
        return n;
    }

    private Node2 create(Digraph g, boolean folder) {
        // Only a view with a template factory gets a copy of a template; otherwise the graph's own
        // createNode makes the node.
        if (g instanceof GraphView && nodeFactory instanceof TemplateNodeFactory) {
            TemplateNodeFactory f = (TemplateNodeFactory) nodeFactory;
            return ((GraphView) g).createNodeWithRealizer(folder ? f.createFolderComponent() : f.createGroupComponent());
        }
        return g.createNode();
    }

    /** Makes an existing node a group, or a folder. */
    public void markGroup(Node2 node, boolean folder) { (folder ? folders : groups).add(node); }

    public Object getNodeFactory() { return nodeFactory; }

    /**
     * create uses only a TemplateNodeFactory; with any other object, new groups are plain nodes.
     */
    public void setNodeFactory(Object factory) { nodeFactory = factory; }

    public Object getRootState() { return rootState; }

    public void setRootState(Object state) { rootState = state; }

    // ---- parents and children

    public Node2 getParentNode(Node2 node) { return parents.get(node); }

    public Node2 parentOf(Node2 node) { return getParentNode(node); }

    public Node2 getParent(Node2 node) { return getParentNode(node); }

    /** The node that stands for the top of the graph's hierarchy: none (null), as parents at the top are null. */
    public Node2 rootOf(Digraph g) { return null; }

    /** Makes the group the node's parent; null puts the node at the top. A node can't be its own ancestor. */
    public void setParentNode(Node2 node, Node2 group) {
        // Walks up from the new parent and throws if it meets the node. This also covers putting a
        // node into itself. Example: with a inside b, making a the parent of b throws.
        for (Node2 a = group; a != null; a = getParentNode(a)) {
            if (a == node) throw new IllegalArgumentException("a node can't be put into itself");
        }
        // The check runs before any change, so a call that throws leaves the hierarchy as it was.
        if (group == null) parents.remove(node); else parents.put(node, group);
    }

    public void moveNode(Node2 node, Node2 group) { setParentNode(node, group); }

    /**
     * Scans every node of the manager's graph and returns a snapshot. With null it gives the nodes
     * at the top.
     */
    public NodeCursor getChildren(Node2 group) {
        NodeList2 children = new NodeList2();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            if (getParentNode(nc.node()) == group) children.add(nc.node());
        }
        return children.nodes();
    }

    // ---- edges

    /** True if the edge's ends lie in different groups. */
    public boolean isInterEdge(Edge edge) { return getParentNode(edge.source()) != getParentNode(edge.target()); }

    public Node2 getRealSource(Edge edge) { return edge.source(); }

    public Node2 getRealTarget(Edge edge) { return edge.target(); }

    public Object getSourceOf(Edge edge) { return getRealSource(edge); }

    public Object getTargetOf(Edge edge) { return getRealTarget(edge); }

    /** The data kept for the edge; a new empty map the first time. */
    public Map getEdgeData(Edge edge) { return edgeData.computeIfAbsent(edge, e -> new HashMap()); }

    public Map getInterEdgeData(Edge edge) { return getEdgeData(edge); }
}
