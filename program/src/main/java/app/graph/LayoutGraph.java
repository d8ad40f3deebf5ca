package app.graph;

import app.algo.GraphCopier;
import app.base.BendList;
import app.base.Cursor2;
import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.Provider;
import app.geom.NodeLabelData;
import app.geom.Path;
import app.geom.Point2D2;
import app.geom.Rect;
import app.graph.base.ObjectDeque;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A graph whose nodes and edges have a geometry. Each node has a {@link NodeBounds2} (the upper
 * left corner of its box and its size), each edge a {@link LabelPath}: its bends in absolute
 * coordinates, and its end points as offsets from the centers of its end nodes, so an edge's ends
 * follow its nodes when they move. Subclasses say where the layouts are kept, and where the labels
 * are: a node's labels are {@link EdgeLabel}s, an edge's {@link LabelCandidate}s.
 */
public abstract class LayoutGraph extends Digraph implements LabelDataProvider {

    /** Flags that some callers read to take other branches or stop loops early; they stay false. */
    public static boolean altFlow, DEBUG, skipLoops;

    protected LayoutGraph() {
    }

    /**
     * A copy of the nodes that the cursor gives, of the edges among them and of their layouts,
     * made through {@link #createFactory()}.
     */
    protected LayoutGraph(LayoutGraph graph, Cursor2 nodes) {
        // createFactory runs inside a constructor, so a subclass override sees its own fields
        // still unset.
        GraphCopier.CopyFactory factory = createFactory();
        // preCopy runs before any node exists in this graph; postCopy runs after all copies.
        factory.preCopy(graph, this);
        Map<Node2, Node2> nodeMap = new HashMap<>();
        Map<Edge, Edge> edgeMap = new HashMap<>();
        for (nodes.reset(); nodes.ok(); nodes.advance()) {
            Node2 v = (Node2) nodes.current();
            // A node the cursor gives twice is copied once; the map keeps the first copy.
            if (!nodeMap.containsKey(v)) nodeMap.put(v, factory.copyNode(this, v));
        }
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            Node2 s = nodeMap.get(e.source()), t = nodeMap.get(e.target());
            // Only edges with both ends among the copied nodes are copied; the others are dropped.
            if (s != null && t != null) edgeMap.put(e, factory.copyEdge(this, s, t, e));
        }
        // postCopy receives both maps from originals to copies.
        factory.postCopy(graph, this, nodeMap, edgeMap);
    }

    /** The factory that copies nodes and edges into this kind of graph, layouts included. */
    protected GraphCopier.CopyFactory createFactory() {
        return new LayoutGraphSupport.Factory();
    }

    /** The mapper of copies: it copies nodes and edges with their layouts, through {@link #createFactory()}. */
    public GraphCopier.NodeMapper defaultNodeMapper() {
        // One factory serves every call of the returned mapper.
        final GraphCopier.CopyFactory f = createFactory();
        return new GraphCopier.NodeMapper() {
            public Node2 mapNode(Digraph target, Node2 node) { return f.copyNode(target, node); }

            public Edge mapEdge(Digraph target, Node2 source, Node2 targetNode, Edge edge) {
                return f.copyEdge(target, source, targetNode, edge);
            }

            public Digraph getSource() { return f.createGraph(); }

            public void onGraphCopy(Digraph source, Digraph target) { f.preCopy(source, target); }

            public void onCopyMapped(Digraph source, Digraph target, Map nodeMap, Map edgeMap) {
                f.postCopy(source, target, nodeMap, edgeMap);
            }
        };
    }

    // ---- where the layouts are kept

    /** The layout of the node; changing it moves or resizes the node. */
    public abstract NodeBounds2 getNodeLayout(Node2 node);

    /** The layout of the edge; changing it changes the edge's points. */
    public abstract LabelPath getEdgeLayout(Edge edge);

    /**
     * These aliases forward to getNodeLayout and return the node's layout itself, so changing it
     * moves or resizes the node.
     */
    public NodeBounds2 getBounds(Node2 node) { return getNodeLayout(node); }

    public NodeBounds2 boundsOf(Node2 node) { return getNodeLayout(node); }

    public NodeBounds2 nodeBoundsOf(Node2 node) { return getNodeLayout(node); }

    /** The data provider under the key, null if none. */
    public app.base.Provider getData(Object key) { return getDataProvider(key); }

    public NodeBounds2 getNodeBounds(Node2 node) { return getNodeLayout(node); }

    public NodeBounds2 nodeBounds(Node2 node) { return getNodeLayout(node); }

    public NodeBounds2 nodeLayout(Node2 node) { return getNodeLayout(node); }

    public NodeBounds2 getLayout(Node2 node) { return getNodeLayout(node); }

    public LabelPath getEdgePath(Edge edge) { return getEdgeLayout(edge); }

    public LabelPath labelPathOf(Edge edge) { return getEdgeLayout(edge); }

    public LabelPath getLabelPath(Edge edge) { return getEdgeLayout(edge); }

    public LabelPath getEditablePath(Edge edge) { return getEdgeLayout(edge); }

    /**
     * getLabelModel returns the edge's LabelPath, not a LabelModel.
     */
    public LabelPath getLabelModel(Edge edge) { return getEdgeLayout(edge); }

    // ---- structure under the names some callers use

    public Node2 addNode() { return createNode(); }

    public Edge addEdge(Node2 source, Node2 target) { return createEdge(source, target); }

    public EdgeCursor getEdges() { return edges(); }

    /**
     * Counts nodes only.
     */
    public int count() { return nodeCount(); }

    public void putMapper(Object key, Provider provider) { addDataProvider(key, provider); }

    public void removeMapper(Object key) { removeDataProvider(key); }

    /** True while the edge is in this graph, false once it has been hidden. */
    public boolean isAttached(Edge edge) { return edge.graph() == this; }

    /** Hides the edge; attach puts it back. */
    public void detach(Edge edge) { hideEdge(edge); }

    public void attach(Edge edge) { unhideEdge(edge); }

    // ---- node geometry

    public double getX(Node2 node) { return getNodeLayout(node).getX(); }

    public double getY(Node2 node) { return getNodeLayout(node).getY(); }

    public double nodeX(Node2 node) { return getX(node); }

    public double nodeY(Node2 node) { return getY(node); }

    public double getNodeX(Node2 node) { return getX(node); }

    public double getNodeY(Node2 node) { return getY(node); }

    public double getWidth(Node2 node) { return getNodeLayout(node).getWidth(); }

    public double getHeight(Node2 node) { return getNodeLayout(node).getHeight(); }

    public double nodeWidth(Node2 node) { return getWidth(node); }

    public double nodeHeight(Node2 node) { return getHeight(node); }

    /**
     * A box at (10, 20) of size 40 × 30 has its center at (30, 35).
     */
    public double getCenterX(Node2 node) {
        NodeBounds2 b = getNodeLayout(node);
        return b.getX() + b.getWidth() / 2;
    }

    public double getCenterY(Node2 node) {
        NodeBounds2 b = getNodeLayout(node);
        return b.getY() + b.getHeight() / 2;
    }

    public double centerX(Node2 node) { return getCenterX(node); }

    public double centerY(Node2 node) { return getCenterY(node); }

    public Point2D2 getCenter(Node2 node) { return new Point2D2(getCenterX(node), getCenterY(node)); }

    public Point2D2 centerOf(Node2 node) { return getCenter(node); }

    /**
     * locationOf gives the center, unlike getLocation, which gives the upper left corner.
     */
    public Point2D2 locationOf(Node2 node) { return getCenter(node); }

    /** The upper left corner of the node's box. */
    public Point2D2 getLocation(Node2 node) { return new Point2D2(getX(node), getY(node)); }

    public NodeLabelData getSize(Node2 node) { return new NodeLabelData(getWidth(node), getHeight(node)); }

    public NodeLabelData getNodeSize(Node2 node) { return getSize(node); }

    public NodeLabelData getNodeData(Node2 node) { return getSize(node); }

    public Rect getBoundingBox(Node2 node) {
        NodeBounds2 b = getNodeLayout(node);
        return new Rect(b.getX(), b.getY(), b.getWidth(), b.getHeight());
    }

    public Rect getBox(Node2 node) { return getBoundingBox(node); }

    public Rect getNodeBox(Node2 node) { return getBoundingBox(node); }

    public Rect getRect(Node2 node) { return getBoundingBox(node); }

    /** The graph as the set of its edges. */
    public LayoutGraph getEdgeSet() { return this; }

    public Rect nodeRect(Node2 node) { return getBoundingBox(node); }

    /** Moves the node so that its upper left corner lies at (x, y). */
    public void setLocation(Node2 node, double x, double y) { getNodeLayout(node).setLocation(x, y); }

    public void setLocation(Node2 node, Point2D2 p) { setLocation(node, p.x, p.y); }

    /** Moves the node so that its center lies at (x, y); its size stays. */
    public void setCenter(Node2 node, double x, double y) {
        NodeBounds2 b = getNodeLayout(node);
        // Center (30, 35) with size 40 × 30 puts the corner at (10, 20).
        b.setLocation(x - b.getWidth() / 2, y - b.getHeight() / 2);
    }

    public void setCenter(Node2 node, Point2D2 p) { setCenter(node, p.x, p.y); }

    /** Resizes the node; its upper left corner stays. */
    public void setSize(Node2 node, double width, double height) { getNodeLayout(node).setSize(width, height); }

    public void setSize(Node2 node, NodeLabelData size) { setSize(node, size.width, size.height); }

    public void setNodeSize(Node2 node, NodeLabelData size) { setSize(node, size); }

    public void setNodeData(Node2 node, NodeLabelData size) { setSize(node, size); }

    public void setDimensions(Node2 node, double width, double height) { setSize(node, width, height); }

    /** Resizes the node around its center. */
    public void resizeNode(Node2 node, double width, double height) {
        // The center is read first because setSize keeps the corner: growing a 40 × 30 box at (10,
        // 20) to 60 wide would shift its center right by 10; setCenter moves the corner to (0, 20)
        // instead.
        Point2D2 c = getCenter(node);
        setSize(node, width, height);
        setCenter(node, c);
    }

    // ---- edge end points: offsets from the end nodes' centers, or absolute

    public Point2D2 getSourcePoint(Edge edge) { return getEdgeLayout(edge).getSourcePoint(); }

    public Point2D2 getTargetPoint(Edge edge) { return getEdgeLayout(edge).getTargetPoint(); }

    public Point2D2 sourcePoint(Edge edge) { return getSourcePoint(edge); }

    public Point2D2 targetPoint(Edge edge) { return getTargetPoint(edge); }

    public Point2D2 getSourcePointRel(Edge edge) { return getSourcePoint(edge); }

    public Point2D2 getTargetPointRel(Edge edge) { return getTargetPoint(edge); }

    public void setSourcePoint(Edge edge, Point2D2 offset) { getEdgeLayout(edge).setSourcePoint(offset); }

    public void setTargetPoint(Edge edge, Point2D2 offset) { getEdgeLayout(edge).setTargetPoint(offset); }

    public void setSourcePointRel(Edge edge, Point2D2 offset) { setSourcePoint(edge, offset); }

    public void setTargetPointRel(Edge edge, Point2D2 offset) { setTargetPoint(edge, offset); }

    public void setSourceOffset(Edge edge, Point2D2 offset) { setSourcePoint(edge, offset); }

    public void setTargetOffset(Edge edge, Point2D2 offset) { setTargetPoint(edge, offset); }

    public void setSourceAnchor(Edge edge, Point2D2 offset) { setSourcePoint(edge, offset); }

    public void setTargetAnchor(Edge edge, Point2D2 offset) { setTargetPoint(edge, offset); }

    public void resetSourcePoint(Edge edge, Point2D2 offset) { setSourcePoint(edge, offset); }

    public void resetTargetPoint(Edge edge, Point2D2 offset) { setTargetPoint(edge, offset); }

    /**
     * The stored point is an offset: center (30, 35) with offset (20, 0) gives (50, 35), the
     * middle of the right side.
     */
    public Point2D2 getSourcePointAbs(Edge edge) { return plus(getCenter(edge.source()), getSourcePoint(edge)); }

    public Point2D2 getTargetPointAbs(Edge edge) { return plus(getCenter(edge.target()), getTargetPoint(edge)); }

    public void setSourcePointAbs(Edge edge, Point2D2 p) {
        // The inverse of getSourcePointAbs, taken against the node's center at this moment; moving
        // the node later carries the end along.
        setSourcePoint(edge, new Point2D2(p.x - getCenterX(edge.source()), p.y - getCenterY(edge.source())));
    }

    public void setTargetPointAbs(Edge edge, Point2D2 p) {
        setTargetPoint(edge, new Point2D2(p.x - getCenterX(edge.target()), p.y - getCenterY(edge.target())));
    }

    private static Point2D2 plus(Point2D2 a, Point2D2 b) { return new Point2D2(a.x + b.x, a.y + b.y); }

    /** Takes the edge's bends away and puts its ends at the centers of its nodes. */
    public void resetEdgeLayout(Edge edge) {
        LabelPath l = getEdgeLayout(edge);
        l.clearPoints();
        // A zero offset puts each end at its node's center.
        l.setSourcePoint(Point2D2.ORIGIN);
        l.setTargetPoint(Point2D2.ORIGIN);
    }

    // ---- edge points

    /** The edge's points: its absolute source point, its bends and its absolute target point. */
    public Path getPath(Edge edge) {
        LabelPath l = getEdgeLayout(edge);
        // Two slots more than bends: the source end at 0, the target end last.
        Point2D2[] p = new Point2D2[l.pointCount() + 2];
        p[0] = getSourcePointAbs(edge);
        for (int i = 0; i < l.pointCount(); i++) p[i + 1] = l.getPoint(i);
        p[p.length - 1] = getTargetPointAbs(edge);
        return new Path(p);
    }

    public Path edgePath(Edge edge) { return getPath(edge); }

    public Path pathOf(Edge edge) { return getPath(edge); }

    /** The points of {@link #getPath}, in a new list that the caller may change. */
    public ObjectDeque getPathList(Edge edge) {
        ObjectDeque list = new ObjectDeque();
        list.add(getSourcePointAbs(edge));
        // getBends builds a fresh list, so adding to or removing from the returned deque does not
        // change the layout.
        list.addAll(getBends(edge));
        list.add(getTargetPointAbs(edge));
        return list;
    }

    public BendList getPoints(Edge edge) { return getPathList(edge); }

    public BendList getPointList(Edge edge) { return getPathList(edge); }

    /**
     * Gives the edge these points: the first becomes its source point, the last its target point
     * and those in between its bends. A list of fewer than two points leaves the ends as they are
     * and only sets the bends.
     */
    public void setPoints(Edge edge, BendList points) {
        Object[] p = points.toArray();
        // With one point it becomes the only bend; with none the bends are cleared.
        if (p.length < 2) {
            setBends(edge, points);
            return;
        }
        // The ends are converted against the nodes' centers now, so nodes must be placed before
        // their edges' points are set.
        setSourcePointAbs(edge, (Point2D2) p[0]);
        setTargetPointAbs(edge, (Point2D2) p[p.length - 1]);
        LabelPath l = getEdgeLayout(edge);
        l.clearPoints();
        // Skips the first and last points, which are now the ends.
        for (int i = 1; i < p.length - 1; i++) l.addPoint(((Point2D2) p[i]).x, ((Point2D2) p[i]).y);
    }

    public void setPath(Edge edge, BendList points) { setPoints(edge, points); }

    public void setPath(Edge edge, Path path) { setPoints(edge, new BendList(java.util.Arrays.asList(path.toArray()))); }

    /** The edge's bends, in a new list that the caller may change. */
    public BendList getBends(Edge edge) {
        LabelPath l = getEdgeLayout(edge);
        BendList list = new BendList();
        for (int i = 0; i < l.pointCount(); i++) list.add(l.getPoint(i));
        return list;
    }

    public BendList getEdgeBends(Edge edge) { return getBends(edge); }

    /** The edge's bends in order from its source. */
    public BendList getSourceBends(Edge edge) { return getBends(edge); }

    /** The edge's bends in order from its target. */
    public BendList getTargetBends(Edge edge) {
        BendList list = getBends(edge);
        // Reverses the fresh copy only; the layout's order stays.
        list.reverse();
        return list;
    }

    public BendList getBendPoints(Edge edge) { return getBends(edge); }

    /** Replaces the edge's bends; its end points stay. */
    public void setBends(Edge edge, BendList bends) {
        LabelPath l = getEdgeLayout(edge);
        // Cleared first, so the bends replace the old ones rather than adding to them.
        l.clearPoints();
        for (Iterator it = bends.iterator(); it.hasNext(); ) {
            Point2D2 p = (Point2D2) it.next();
            l.addPoint(p.x, p.y);
        }
    }

    // ---- the whole drawing

    /**
     * The smallest integer rectangle that holds every node box and bend; an empty graph gives
     * the empty rectangle (0, 0, -1, -1).
     */
    public Rectangle getBounds() {
        if (isEmpty()) return new Rectangle(0, 0, -1, -1);
        // Starts at the extremes so the first box replaces them; -MAX_VALUE, not MIN_VALUE, which
        // is the smallest positive double.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
            NodeBounds2 b = getNodeLayout(nc.node());
            minX = Math.min(minX, b.getX());
            minY = Math.min(minY, b.getY());
            maxX = Math.max(maxX, b.getX() + b.getWidth());
            maxY = Math.max(maxY, b.getY() + b.getHeight());
        }
        // Edge points count too: bends and end points may lie outside every node box.
        for (EdgeCursor ec = edges(); ec.ok(); ec.next()) {
            for (Iterator it = getPathList(ec.edge()).iterator(); it.hasNext(); ) {
                Point2D2 p = (Point2D2) it.next();
                minX = Math.min(minX, p.x);
                minY = Math.min(minY, p.y);
                maxX = Math.max(maxX, p.x);
                maxY = Math.max(maxY, p.y);
            }
        }
        // Floor and ceiling make the rectangle cover fractional coordinates: minX 2.5 and maxX
        // 10.2 give x 2 and width 9.
        int x = (int) Math.floor(minX), y = (int) Math.floor(minY);
        return new Rectangle(x, y, (int) Math.ceil(maxX) - x, (int) Math.ceil(maxY) - y);
    }

    public Rectangle getBoundingBox() { return getBounds(); }

    // ---- labels; a graph that keeps none has none

    /** The node's labels; subclasses that keep labels answer here or in getNodeLabelLayouts. */
    public EdgeLabel[] getNodeLabels(Node2 node) { return getNodeLabelLayouts(node); }

    /**
     * No labels by default; a new empty array on each call.
     */
    public EdgeLabel[] getNodeLabelLayouts(Node2 node) { return new EdgeLabel[0]; }

    /** The edge's labels; subclasses that keep labels answer here or in getEdgeLabelLayouts. */
    public LabelCandidate[] getEdgeLabels(Edge edge) { return getEdgeLabelLayouts(edge); }

    public LabelCandidate[] getEdgeLabelLayouts(Edge edge) { return new LabelCandidate[0]; }

    /** The node that has the label, null if none here has it. */
    public Node2 getNodeOfLabel(EdgeLabel label) { return getNodeLabelOwner(label); }

    /**
     * By default no label belongs to this graph's nodes.
     */
    public Node2 getNodeLabelOwner(EdgeLabel label) { return null; }

    public Node2 nodeOf(EdgeLabel label) { return getNodeOfLabel(label); }

    /** The edge that has the label, null if none here has it. */
    public Edge getEdgeOfLabel(LabelCandidate label) { return getEdgeLabelOwner(label); }

    public Edge getEdgeLabelOwner(LabelCandidate label) { return null; }

    public Edge edgeOf(LabelCandidate label) { return getEdgeOfLabel(label); }

    // ---- the same as a LabelDataProvider: its nodes and edges are the keys

    public NodeBounds2 getNodeBounds(Object node) { return getNodeLayout((Node2) node); }

    /**
     * These take the key as Object and cast it; a key of another type throws ClassCastException.
     */
    public LabelPath getLabelModel(Object edge) { return getEdgeLayout((Edge) edge); }

    public EdgeLabel[] getLabels(Object node) { return getNodeLabels((Node2) node); }

    /**
     * A call with a Node2 argument picks the Node2 overload; only Object-typed arguments land here
     * and are cast.
     */
    public EdgeLabel[] getNodeLabels(Object node) { return getNodeLabels((Node2) node); }

    public LabelCandidate[] getEdgeLabelModels(Object edge) { return getEdgeLabels((Edge) edge); }

    public LabelCandidate[] getEdgeLabels(Object edge) { return getEdgeLabels((Edge) edge); }

    /** A label factory that adds labels through the setters of its subclass. */
    public abstract static class LayoutHelper implements LabelLayoutContext {

        public abstract void setNodeLabel(Node2 node, EdgeLabel label);

        public abstract void setEdgeLabelLayout(Edge edge, LabelCandidate label);

        /**
         * addNodeLabel and addEdgeLabel forward to the setters the subclass supplies.
         */
        public void addNodeLabel(Node2 node, EdgeLabel label) { setNodeLabel(node, label); }

        public void addEdgeLabel(Edge edge, LabelCandidate label) { setEdgeLabelLayout(edge, label); }
    }

    /** A label factory of a graph that its subclass names. */
    public abstract static class AbstractLabelEditor implements LabelLayoutContext {

        public abstract LayoutGraph getGraph();

        public LayoutGraph getLayoutGraph() { return getGraph(); }
    }
}
