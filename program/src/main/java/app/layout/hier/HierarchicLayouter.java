package app.layout.hier;

import app.base.BendList;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.base.Provider;
import app.geom.Point2D2;
import app.graph.AbstractLayouter;
import app.graph.LayoutGraph;
import app.graph.PostLayoutStep;
import app.layout.graph.StageKeys;
import app.layout.grouping.LayoutKeys;
import app.util.ValueMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The layered (hierarchic) layouter. It joins the stages of this package: the self-loops are set
 * aside ({@link EdgeRouter}), the edges that close a cycle are reversed, a {@link LayerProcessor}
 * assigns the layers, {@link LongEdgeRouter} puts a node of each long edge into every layer it
 * crosses, the nodes of each layer are ordered so that few edges cross (or the layers and orders
 * of the drawing as it is are kept, with {@link IncrementalLayerer} and {@link ContourInterpolator}),
 * placed as near to their neighbours as the distances of a {@link LayoutStage} allow, and the edges
 * are routed through the layers and around their nodes. It works in a frame where the layers run
 * top to bottom and turns the result into its orientation. Run it on a working copy of a view's
 * graph ({@code app.graph.GraphLayout}), as it adds and removes nodes while it works.
 */
public class HierarchicLayouter extends AbstractLayouter {
    /** The orientations: the way from one layer to the next, which the edges follow. */
    public static final byte TOP_TO_BOTTOM = 0, LEFT_TO_RIGHT = 1, BOTTOM_TO_TOP = 2, RIGHT_TO_LEFT = 3;
    /** How often the orders and the places are improved at most. */
    private static final int ROUNDS = 24;

    private byte orientation = TOP_TO_BOTTOM;
    private double layerDistance = 40;
    private boolean fromSketch;
    /**
     * The default layers by longest paths; the outer LayerSorter is what puts the components side
     * by side.
     */
    private LayerProcessor layerer = new LayerSorter(new LongestPathLayerer(new app.layout.LayerSorter()));
    private LayoutStage distances = new IncrementalLayouter();
    private final LayoutSettings nodeSettings = new LayoutSettings();

    /** The connected components share the layers (LayerSorter merges them), so they are not placed apart. */
    public HierarchicLayouter() {
        setPlacementEnabled(false);
        appendStage(new PostLayoutStep());
    }

    public byte getOrientation() { return orientation; }

    /** One of TOP_TO_BOTTOM, LEFT_TO_RIGHT, BOTTOM_TO_TOP and RIGHT_TO_LEFT. */
    public void setOrientation(byte orientation) {
        // Only 0 to 3 are taken, because turn tells the sideways orientations apart by the low
        // bit.
        if (orientation < 0 || orientation > 3) {
            throw new IllegalArgumentException("orientation " + orientation);
        }
        this.orientation = orientation;
    }

    /** The room between two layers. */
    public double getLayerDistance() { return layerDistance; }

    public void setLayerDistance(double layerDistance) { this.layerDistance = layerDistance; }

    /**
     * Whether the layout keeps the drawing as it is: its layers (IncrementalLayerer puts the nodes
     * marked under LayeringKeys.INCREMENTAL_NODES_KEY into them) and the order of each layer.
     */
    public boolean isFromSketch() { return fromSketch; }

    public void setFromSketch(boolean fromSketch) { this.fromSketch = fromSketch; }

    /** The layerer, unless the layout is from the drawing (by default layers by longest paths, the components side by side). */
    public LayerProcessor getLayerer() { return layerer; }

    public void setLayerer(LayerProcessor layerer) { this.layerer = layerer; }

    /** The stage that gives the least distance of two neighbours in a layer (an IncrementalLayouter). */
    public LayoutStage getDistances() { return distances; }

    public void setDistances(LayoutStage distances) { this.distances = distances; }

    /** The settings every node of the graph gets; the threshold aligns a node in its layer (0 first, 1 last). */
    public LayoutSettings getNodeSettings() { return nodeSettings; }

    protected boolean canLayout(LayoutGraph graph) { return true; }

    protected void doLayout(LayoutGraph graph) {
        // An empty graph is left untouched, with no provider registered.
        if (graph.nodeCount() == 0) {
            return;
        }
        LayoutDataMap data = new LayoutDataMap();
        // The forward and backward maps live only for this run; the finally block removes and
        // disposes them even when a stage throws.
        NodeIntMap forward = graph.createNodeMap(), backward = graph.createNodeMap();
        graph.addDataProvider(RouteKeys.FORWARD, forward);
        graph.addDataProvider(RouteKeys.BACKWARD, backward);
        // A filter is added only when the caller gave none, and only the one added here is removed
        // later.
        boolean ownFilter = graph.getProvider(LayoutKeys.VIRTUAL_FILTER) == null;
        if (ownFilter) {
            graph.addDataProvider(LayoutKeys.VIRTUAL_FILTER, new ValueMapper() {
                public boolean getBool(Object node) {
                    // The group provider is looked up at every call, so one registered after this
                    // point is still seen.
                    Provider groups = graph.getProvider(LayoutKeys.GROUP);
                    return groups != null && groups.getBool(node);
                }
            });
        }
        // A one-slot array lets the provider create the helper lazily and lets the finally block
        // release it; it exists only when a stage asked for it.
        GraphLayouter[] helper = new GraphLayouter[1];
        graph.addDataProvider(Constants.LAYOUTER_KEY, new ValueMapper() {
            public Object get(Object key) {
                // The key argument is ignored; every request gets the same helper.
                if (helper[0] == null) {
                    helper[0] = new GraphLayouter(graph, data, graph.getProvider(StageKeys.partitionItemKey));
                }
                return helper[0];
            }
        });
        try {
            turn(graph, false);
            layout(graph, data);
            turn(graph, true);
        } finally {
            if (helper[0] != null) {
                helper[0].releaseState();
            }
            graph.removeDataProvider(Constants.LAYOUTER_KEY);
            if (ownFilter) {
                graph.removeDataProvider(LayoutKeys.VIRTUAL_FILTER);
            }
            graph.removeDataProvider(RouteKeys.FORWARD);
            graph.removeDataProvider(RouteKeys.BACKWARD);
            graph.disposeNodeMap(forward);
            graph.disposeNodeMap(backward);
        }
    }

    /** The layout in the frame where the layers run top to bottom. */
    private void layout(LayoutGraph graph, LayoutDataMap data) {
        Layers layers = new Layers(data);
        LayeringStrategy strategy = new LayeringStrategy(graph, data);
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            ((Constants.NodeInfo) data.getNodeInfo(nc.node())).setSettings(nodeSettings);
        }
        EdgeRouter loops = new EdgeRouter();
        // Self-loops are collected before cycles are broken; a self-loop still in the graph would
        // count as a back edge there, its target being on the stack.
        loops.collectEdges(graph);
        List<Edge> reversed = breakCycles(graph, data);
        // The edges are taken before layering so that any the layerer takes out of the graph are
        // put back below.
        Edge[] edges = graph.getEdgeArray();
        if (fromSketch) {
            layerAsDrawn(graph, layers);
            new IncrementalLayerer().processLayers(graph, layers, data);
        } else {
            layerer.processLayers(graph, layers, data);
        }
        for (Edge e : edges) {
            if (!graph.contains(e)) {
                graph.reinsertEdge(e);
            }
            // After layering, an edge whose source lies in a later layer is turned so that every
            // edge runs down; reverse toggles, so an edge turned twice drops off the list.
            if (data.getNodeInfo(e.source()).getLayer() > data.getNodeInfo(e.target()).getLayer()) {
                reverse(graph, data, e, reversed);
            }
        }
        loops.restoreEdges(graph);
        LongEdgeRouter chains = new LongEdgeRouter();
        chains.routeLongEdges(graph, layers, data, strategy);
        if (fromSketch) {
            new ContourInterpolator().place(graph, layers, data, strategy);
        } else {
            order(layers, data);
        }
        // Placement comes before routing, since routing reads the centers and the band ends
        // computed here.
        double[][] band = place(graph, layers, data);
        route(graph, data, band);
        loops.routeEdges(graph, data);
        loops.routeAll(graph, layers, data);
        loops.shiftBends(graph, layers, data);
        chains.straightenEdgeChains(graph, data);
        // Passing null data leaves the reversed marks and the list alone, which is needed because
        // this loop iterates over that list.
        for (Edge e : reversed) {
            reverse(graph, null, e, null);
        }
    }

    /**
     * Puts the nodes that are not marked new (under LayeringKeys.INCREMENTAL_NODES_KEY) into layers
     * as they stand in the drawing: a node that overlaps the layer before it along the flow joins it.
     */
    private static void layerAsDrawn(LayoutGraph graph, Layers layers) {
        Provider isNew = graph.getProvider(LayeringKeys.INCREMENTAL_NODES_KEY);
        List<Node2> nodes = new ArrayList<>();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            if (isNew == null || !isNew.getBool(nc.node())) {
                nodes.add(nc.node());
            }
        }
        // Nodes are taken by their center y; a node whose top is at or below the current layer's
        // bottom opens a new layer.
        nodes.sort(Comparator.comparingDouble(graph::getCenterY));
        LayerNodeInfo layer = null;
        double bottom = 0;
        for (Node2 v : nodes) {
            if (layer == null || graph.getY(v) >= bottom) {
                layer = layers.insert((byte) 0, layers.size());
            }
            // Tops 0, 20, 50 and bottoms 30, 50, 60: the first two share a layer with bottom 50,
            // and the third (top 50) opens the next.
            bottom = layer.getNodes().isEmpty() ? graph.getY(v) + graph.getHeight(v) : Math.max(bottom, graph.getY(v) + graph.getHeight(v));
            layer.addNode(v);
        }
    }

    /** Reverses the edges along which a depth-first search, from the nodes without in-edges first, comes back to a node it is in. */
    private static List<Edge> breakCycles(LayoutGraph graph, LayoutDataMap data) {
        List<Edge> back = new ArrayList<>();
        List<Node2> starts = new ArrayList<>(), rest = new ArrayList<>();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            (nc.node().inDegree() == 0 ? starts : rest).add(nc.node());
        }
        // Nodes without in-edges go first so that the search roots lie at sources and fewer edges
        // count as back edges.
        starts.addAll(rest);
        java.util.Map<Node2, Integer> state = new java.util.IdentityHashMap<>();
        for (Node2 start : starts) {
            if (state.containsKey(start)) {
                continue;
            }
            // An explicit stack avoids recursion depth on long paths; each entry holds the node
            // and its live out-edge cursor.
            List<Object[]> stack = new ArrayList<>();
            stack.add(new Object[] {start, start.outEdges()});
            // State 1 means on the stack and 2 means finished; only an edge into a state-1 node
            // closes a cycle.
            state.put(start, 1);
            while (!stack.isEmpty()) {
                Object[] top = stack.get(stack.size() - 1);
                EdgeCursor out = (EdgeCursor) top[1];
                if (!out.ok()) {
                    state.put((Node2) top[0], 2);
                    stack.remove(stack.size() - 1);
                    continue;
                }
                Edge e = out.edge();
                out.next();
                Integer seen = state.get(e.target());
                if (seen == null) {
                    state.put(e.target(), 1);
                    stack.add(new Object[] {e.target(), e.target().outEdges()});
                } else if (seen == 1) {
                    back.add(e);
                }
            }
        }
        // Edges are reversed only after the walk, as reversing while the cursors walk the out-edge
        // lists would change those lists.
        List<Edge> reversed = new ArrayList<>();
        for (Edge e : back) {
            reverse(graph, data, e, reversed);
        }
        return reversed;
    }

    /** Turns the edge and its points round; with data, marks it reversed and lists it (or strikes it off when it was). */
    private static void reverse(LayoutGraph graph, LayoutDataMap data, Edge e, List<Edge> reversed) {
        // The points are taken before the edge is turned and set back reversed, so the path still
        // runs from the new source to the new target.
        BendList points = graph.getPathList(e);
        points.reverse();
        graph.reverseEdge(e);
        graph.setPoints(e, points);
        if (data != null) {
            Constants.PlainEdgeData info = (Constants.PlainEdgeData) data.getEdgeInfo(e);
            // The mark toggles, and the list keeps exactly the edges currently turned an odd
            // number of times.
            info.setReversed(!info.isReversed());
            if (!reversed.remove(e)) {
                reversed.add(e);
            }
        }
    }

    /** Orders the layers by the mean place of each node's neighbours, down and up in turn, and keeps the orders with the fewest crossings. */
    private static void order(Layers layers, GraphMapper data) {
        List<NodeList2> best = snapshot(layers);
        int least = crossings(layers, data);
        // The search stops after ROUNDS rounds, at zero crossings, or after 4 rounds without a
        // better count; the best orders seen are restored at the end.
        for (int round = 0, last = 0; round < ROUNDS && least > 0 && round - last < 4; round++) {
            // The downward sweep sorts by neighbours in the layer above (side -1), the upward
            // sweep by those below (side 1).
            for (int i = 1; i < layers.size(); i++) {
                sortLayer(layers.getNode(i), data, -1);
            }
            for (int i = layers.size() - 2; i >= 0; i--) {
                sortLayer(layers.getNode(i), data, 1);
            }
            int count = crossings(layers, data);
            if (count < least) {
                least = count;
                last = round;
                best = snapshot(layers);
            }
        }
        for (int i = 0; i < layers.size(); i++) {
            layers.getNode(i).setSegments(best.get(i));
        }
    }

    private static List<NodeList2> snapshot(Layers layers) {
        List<NodeList2> orders = new ArrayList<>();
        for (int i = 0; i < layers.size(); i++) {
            orders.add(new NodeList2(layers.getNode(i).getNodes().toCollection()));
        }
        return orders;
    }

    /** Sorts the layer by the mean place of each node's neighbours in the layer at the given side; a node without any keeps its place. */
    private static void sortLayer(LayerNodeInfo layer, GraphMapper data, int side) {
        List<Object> nodes = new ArrayList<>(layer.getNodes().toCollection());
        java.util.Map<Object, Double> keys = new java.util.IdentityHashMap<>();
        for (Object o : nodes) {
            Node2 v = (Node2) o;
            double sum = 0;
            int count = 0;
            for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
                LayoutContext other = data.getNodeInfo(ec.edge().opposite(v));
                if (other.getLayer() == layer.getLayer() + side) {
                    sum += other.getPosition();
                    count++;
                }
            }
            // A node without neighbours there keeps its current position as its key; List.sort is
            // stable, so ties keep their order.
            keys.put(v, count > 0 ? sum / count : data.getNodeInfo(v).getPosition());
        }
        nodes.sort(Comparator.comparingDouble(keys::get));
        layer.setSegments(new NodeList2(nodes));
    }

    /** The number of pairs of edges between neighbouring layers that cross. */
    private static int crossings(Layers layers, GraphMapper data) {
        int count = 0;
        // Counts only edges from layer i into layer i + 1, so the layer numbers in the node infos
        // must equal the indices in layers.
        for (int i = 0; i + 1 < layers.size(); i++) {
            List<int[]> ends = new ArrayList<>();
            for (Object o : layers.getNode(i).getNodes()) {
                for (EdgeCursor ec = ((Node2) o).outEdges(); ec.ok(); ec.next()) {
                    LayoutContext target = data.getNodeInfo(ec.edge().target());
                    if (target.getLayer() == i + 1) {
                        ends.add(new int[] {data.getNodeInfo((Node2) o).getPosition(), target.getPosition()});
                    }
                }
            }
            for (int a = 0; a < ends.size(); a++) {
                for (int b = a + 1; b < ends.size(); b++) {
                    // Ends (0, 1) and (1, 0) give signs -1 and 1 and count as a crossing; edges
                    // that share an end give a sign 0 and never count.
                    long s = Integer.signum(ends.get(a)[0] - ends.get(b)[0]), t = Integer.signum(ends.get(a)[1] - ends.get(b)[1]);
                    if (s * t < 0) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Places the nodes: each layer in a band below the one before, a node aligned in its band by
     * the threshold of its settings; along the layer as near to its neighbours as the distances
     * allow. Returns the upper and lower end of each band.
     */
    private double[][] place(LayoutGraph graph, Layers layers, GraphMapper data) {
        int count = layers.size();
        double[][] gaps = new double[count][];
        distances.prepare(graph, layers, data);
        for (int i = 0; i < count; i++) {
            LayerNodeInfo layer = layers.getNode(i);
            Object[] nodes = layer.getNodes().toArray();
            gaps[i] = new double[Math.max(0, nodes.length - 1)];
            double x = 0;
            for (int j = 0; j < nodes.length; j++) {
                Node2 v = (Node2) nodes[j];
                if (j > 0) {
                    Node2 u = (Node2) nodes[j - 1];
                    // Each layer starts packed from x = 0: widths 20 and 40 with separation 10 put
                    // the centers 40 apart.
                    gaps[i][j - 1] = (graph.getWidth(u) + graph.getWidth(v)) / 2 + distances.computeSeparation(graph, layer, data, u, v);
                    x += gaps[i][j - 1];
                }
                graph.setCenter(v, x, 0);
            }
        }
        distances.finish(graph, layers, data);
        // Sweeps go down and up in turn, at most 2 * ROUNDS times, and stop once no node moved by
        // 0.01 or more.
        for (int round = 0; round < 2 * ROUNDS; round++) {
            double moved = 0;
            for (int i = 0; i < count; i++) {
                moved = Math.max(moved, balance(graph, data, layers.getNode(i), gaps[i]));
            }
            for (int i = count - 1; i >= 0; i--) {
                moved = Math.max(moved, balance(graph, data, layers.getNode(i), gaps[i]));
            }
            if (moved < 0.01) {
                break;
            }
        }
        double[][] band = new double[2][count];
        double top = 0;
        for (int i = 0; i < count; i++) {
            double height = 0;
            for (Object o : layers.getNode(i).getNodes()) {
                height = Math.max(height, graph.getHeight((Node2) o));
            }
            for (Object o : layers.getNode(i).getNodes()) {
                Node2 v = (Node2) o;
                LayoutSettings settings = data.getNodeInfo(v).getSettings();
                // A node without settings is centered in its band.
                double h = graph.getHeight(v), align = settings != null ? settings.getThreshold() : 0.5;
                // Band 40 high, node 20, threshold 0.5: the center sits at top + 10 + 10 = top +
                // 20.
                graph.setCenter(v, graph.getCenterX(v), top + align * (height - h) + h / 2);
            }
            band[0][i] = top;
            band[1][i] = top + height;
            // Each band starts below the tallest node of the one before, plus the layer distance.
            top += height + layerDistance;
        }
        return band;
    }

    /**
     * Moves the nodes of the layer, in their order and no nearer to each other than the gaps, to
     * where the weighted squares of their distances to their neighbours in the layers beside it are
     * least (pooling neighbours that would overlap). Returns the farthest move.
     */
    private static double balance(LayoutGraph graph, GraphMapper data, LayerNodeInfo layer, double[] gaps) {
        Object[] nodes = layer.getNodes().toArray();
        int n = nodes.length;
        double[] mean = new double[n], mass = new double[n];
        int[] start = new int[n];
        int blocks = 0;
        double offset = 0;
        for (int i = 0; i < n; i++) {
            Node2 v = (Node2) nodes[i];
            double sum = 0, weight = 0;
            for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
                Node2 u = ec.edge().opposite(v);
                if (Math.abs(data.getNodeInfo(u).getLayer() - layer.getLayer()) == 1) {
                    int dummies = (isDummy(data, u) ? 1 : 0) + (isDummy(data, v) ? 1 : 0);
                    // Edges between two long-edge nodes weigh 8 and those with one weigh 2,
                    // pulling the chains of long edges straight.
                    double w = dummies == 2 ? 8 : dummies == 1 ? 2 : 1;
                    sum += w * graph.getCenterX(u);
                    weight += w;
                }
            }
            // Subtracting the summed gaps turns the rule that each node keeps its gap from the one
            // before into a nondecreasing order of values.
            offset += i > 0 ? gaps[i - 1] : 0;
            mean[blocks] = (weight > 0 ? sum / weight : graph.getCenterX(v)) - offset;
            // A node without neighbours in the next layers gets a tiny weight, so it follows any
            // block it joins.
            mass[blocks] = weight > 0 ? weight : 1e-3;
            start[blocks++] = i;
            // Blocks out of order are pooled at their weighted mean: gap 30, wished centers 10 and
            // 20 give values 10 and -10, pooled to 0, so the centers become 0 and 30.
            while (blocks > 1 && mean[blocks - 2] > mean[blocks - 1]) {
                double m = mass[blocks - 2] + mass[blocks - 1];
                mean[blocks - 2] = (mean[blocks - 2] * mass[blocks - 2] + mean[blocks - 1] * mass[blocks - 1]) / m;
                mass[blocks - 2] = m;
                blocks--;
            }
        }
        double moved = 0;
        offset = 0;
        for (int b = 0, i = 0; b < blocks; b++) {
            for (int end = b + 1 < blocks ? start[b + 1] : n; i < end; i++) {
                Node2 v = (Node2) nodes[i];
                offset += i > 0 ? gaps[i - 1] : 0;
                moved = Math.max(moved, Math.abs(mean[b] + offset - graph.getCenterX(v)));
                graph.setCenter(v, mean[b] + offset, graph.getCenterY(v));
            }
        }
        return moved;
    }

    private static boolean isDummy(GraphMapper data, Node2 node) {
        return data.getNodeInfo(node).getType() == LayeringStrategy.LONG_EDGE_NODE;
    }

    /**
     * Routes each edge between two layers from the lower side of its source to the upper side of
     * its target (a node of a long edge is passed straight through its band), and each edge within
     * a layer between the sides that face each other.
     */
    private static void route(LayoutGraph graph, GraphMapper data, double[][] band) {
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            Node2 s = e.source(), t = e.target();
            int ls = data.getNodeInfo(s).getLayer(), lt = data.getNodeInfo(t).getLayer();
            if (e.isSelfLoop()) {
                continue;
            }
            BendList points = new BendList();
            if (ls == lt) {
                // toward is 0 when both centers are equal, and then both points sit at the
                // centers.
                double toward = Math.signum(graph.getCenterX(t) - graph.getCenterX(s));
                points.add(new Point2D2(graph.getCenterX(s) + toward * graph.getWidth(s) / 2, graph.getCenterY(s)));
                points.add(new Point2D2(graph.getCenterX(t) - toward * graph.getWidth(t) / 2, graph.getCenterY(t)));
            } else {
                // Expects the source in an earlier layer than the target, as the reversal after
                // layering leaves it.
                points.add(end(graph, data, s, e, band[1][ls], true));
                points.add(end(graph, data, t, e, band[0][lt], false));
            }
            graph.setPoints(e, points);
        }
    }

    /** Where the edge ends at the node: spread over its lower (out) or upper side in the order of the other ends. */
    private static Point2D2 end(LayoutGraph graph, GraphMapper data, Node2 v, Edge e, double bandSide, boolean out) {
        if (isDummy(data, v)) {
            return new Point2D2(graph.getCenterX(v), bandSide);
        }
        List<Edge> side = new ArrayList<>();
        for (EdgeCursor ec = out ? v.outEdges() : v.inEdges(); ec.ok(); ec.next()) {
            if (data.getNodeInfo(ec.edge().opposite(v)).getLayer() != data.getNodeInfo(v).getLayer()) {
                side.add(ec.edge());
            }
        }
        side.sort(Comparator.comparingDouble(edge -> graph.getCenterX(edge.opposite(v))));
        // k edges on a side are spread evenly: k = 3 on a node 40 wide puts them at 10, 20 and 30
        // from its left.
        double w = graph.getWidth(v), x = graph.getX(v) + w * (side.indexOf(e) + 1) / (side.size() + 1);
        return new Point2D2(x, out ? graph.getY(v) + graph.getHeight(v) : graph.getY(v));
    }

    /**
     * Turns the drawing from its orientation into the frame where the layers run top to bottom, or
     * (back) from that frame into its orientation: the nodes' centers and sizes and the edges' points.
     */
    private void turn(LayoutGraph graph, boolean back) {
        if (orientation == TOP_TO_BOTTOM) {
            return;
        }
        Edge[] edges = graph.getEdgeArray();
        BendList[] paths = new BendList[edges.length];
        for (int i = 0; i < edges.length; i++) {
            paths[i] = new BendList();
            for (Object p : graph.getPathList(edges[i])) {
                paths[i].add(turn((Point2D2) p, back));
            }
        }
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node2 v = nc.node();
            Point2D2 center = turn(graph.getCenter(v), back);
            // Only the sideways orientations swap width and height; the swap undoes itself on the
            // way back.
            if ((orientation & 1) != 0) {
                graph.setSize(v, graph.getHeight(v), graph.getWidth(v));
            }
            graph.setCenter(v, center);
        }
        for (int i = 0; i < edges.length; i++) {
            graph.setPoints(edges[i], paths[i]);
        }
    }

    /** A point turned: (u, v) of the frame is (u, v), (v, u), (u, -v) or (-v, u) in the four orientations. */
    private Point2D2 turn(Point2D2 p, boolean back) {
        switch (orientation) {
            case LEFT_TO_RIGHT:
                return new Point2D2(p.y, p.x);
            case BOTTOM_TO_TOP:
                return new Point2D2(p.x, -p.y);
            case RIGHT_TO_LEFT:
                // Only this case differs between directions: (3, 5) goes to (5, -3), and back
                // again to (3, 5); the other cases undo themselves.
                return back ? new Point2D2(-p.y, p.x) : new Point2D2(p.y, -p.x);
            default:
                return p;
        }
    }
}
