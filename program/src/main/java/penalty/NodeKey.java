package penalty;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeList;
import app.base.Node2;
import app.geom.Rect;
import app.graph.LayoutGraph;
import app.layout.grouping.ConflictIndex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The routing request of one edge: the edge, the penalty configuration, the groups its ends lie in
 * (A at the source, B at the target) with their areas, the partition it is routed in (scope) and
 * the routes found so far (buckets, per edge).
 */
public class NodeKey {
    private final Edge edge;
    private final ChartContext context;
    private final PenaltyConfig config;
    private final LayerHost scope;
    private final Node2 groupA;
    private final Node2 groupB;
    private final Map<Object, EdgeBucket> buckets = new HashMap<>();

    public NodeKey(Edge edge, ChartContext context, PenaltyConfig config, LayerHost scope) {
        this.edge = edge;
        this.context = context;
        this.config = config;
        this.scope = scope;
        ConflictIndex index = context.getConflictIndex();
        this.groupA = index.getParent(edge.source());
        this.groupB = index.getParent(edge.target());
    }

    public Edge getEdge() { return edge; }

    public PenaltyConfig getPenaltyConfig() { return config; }

    public PenaltySettings getSettings() { return config.getPenaltySettings(); }

    public LayerHost getScope() { return scope; }

    /** The groups of the edge's ends; the key keeps them itself. */
    public NodeKey getGroups() { return this; }

    public NodeKey getCurrentGroup() { return this; }

    /** The group of the source, or null. */
    public Node2 getGroupA() { return groupA; }

    /** The group of the target, or null. */
    public Node2 getGroupB() { return groupB; }

    public Node2 getGroupNode() { return groupA; }

    /** The area of the source's group, or the source's box where it lies in none. */
    public LapData getRectA() { return area(groupA != null ? groupA : edge.source()); }

    public LapData getRectB() { return area(groupB != null ? groupB : edge.target()); }

    private LapData area(Node2 node) {
        return new LapData(context.getGraph().getBoundingBox(node), this);
    }

    /** Whether the cell lies wholly in the box of the source's group. */
    public boolean isInsideGroup(LapData lap) {
        return groupA != null && context.getGraph().getBoundingBox(groupA).contains(lap.getRect());
    }

    /** Whether the cell lies wholly outside the box of the source's group. */
    public boolean isOutsideGroup(LapData lap) {
        if (groupA == null) return true;
        Rect g = context.getGraph().getBoundingBox(groupA);
        return !Rect.overlaps(g, lap.getRect());
    }

    /** The edges whose routes this key keeps. */
    public EdgeCursor getEdges() {
        EdgeList l = new EdgeList();
        l.add(edge);
        return l.edges();
    }

    public Map<Object, EdgeBucket> getBuckets() { return buckets; }
}
