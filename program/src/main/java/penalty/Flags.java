package penalty;

import app.base.Digraph;
import app.base.Edge;
import app.base.Provider;
import app.geom.Path;
import app.geom.Segment;
import app.geom.SegmentIterator;
import app.graph.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a routing run: which edges it routes (mode 0 all, otherwise those that the edge
 * data under the key marks), the options, the least distance between edges, the padding kept
 * around nodes and the blockers. The static flags that the files read to stop loops early stay
 * at their neutral value 0.
 */
public class Flags {
    public static int mode = 0;
    public static int bits = 0;

    /** The options of a run. */
    public static class Options {
        private boolean labelCrossingsEnabled;
        private boolean ignoreLabelsInsideNodes = true;
        private double minimumEdgeDistance = 5;

        public boolean isLabelCrossingsEnabled() { return labelCrossingsEnabled; }

        public void setLabelCrossingsEnabled(boolean enabled) { this.labelCrossingsEnabled = enabled; }

        public boolean isIgnoreLabelsInsideNodes() { return ignoreLabelsInsideNodes; }

        public void setIgnoreLabelsInsideNodes(boolean ignore) { this.ignoreLabelsInsideNodes = ignore; }

        public double getMinimumEdgeDistance() { return minimumEdgeDistance; }

        public void setMinimumEdgeDistance(double distance) { this.minimumEdgeDistance = distance; }
    }

    /** How an edge is drawn: its width. */
    public static class EdgeStyle {
        private final double width;

        public EdgeStyle(double width) { this.width = width; }

        public double getWidth() { return width; }
    }

    private final Options options = new Options();
    private Object key;
    private byte scope;
    private double padding;
    private double edgeWidth = 1;
    private List blockers;

    public Options getOptions() { return options; }

    /** The key of the edge data that marks the edges to route. */
    public Object getKey() { return key; }

    public void setKey(Object key) { this.key = key; }

    /** 0 routes every edge, any other value the edges marked under the key. */
    public byte getMode() { return scope; }

    public void setMode(byte scope) { this.scope = scope; }

    public double getPadding() { return padding; }

    public void setPadding(double padding) { this.padding = padding; }

    /** The rectangles (app.geom.Rect) that edges keep away from, or null. */
    public List getBlockers() { return blockers; }

    public void setBlockers(List blockers) { this.blockers = blockers; }

    public void setEdgeWidth(double edgeWidth) { this.edgeWidth = edgeWidth; }

    public EdgeStyle getEdgeStyle(Edge edge) { return new EdgeStyle(edgeWidth); }

    /** Whether the run routes the edge anew, so its present path counts for nothing. */
    public boolean isExcluded(Edge edge, Digraph graph) {
        if (scope == 0) return true;
        Provider marks = key == null ? null : graph.getProvider(key);
        return marks != null && marks.getBool(edge);
    }

    /** Whether every segment of the edge's path is usable. */
    public static boolean hasPath(Edge edge, LayoutGraph graph) {
        Path path = graph.pathOf(edge);
        if (path.length() == 0) return false;
        for (SegmentIterator it = path.segments(); it.ok(); it.next()) {
            if (!isUsable(it.segment())) return false;
        }
        return true;
    }

    /** The segments of the edge's path. */
    public static Segment[] pathOf(Edge edge, LayoutGraph graph) {
        List l = new ArrayList();
        for (SegmentIterator it = graph.pathOf(edge).segments(); it.ok(); it.next()) l.add(it.segment());
        return (Segment[]) l.toArray(new Segment[l.size()]);
    }

    /** A segment of length above 0 that runs horizontally or vertically. */
    public static boolean isUsable(Segment segment) {
        return segment.getLength() > 0 && (segment.isHorizontal() || segment.isVertical());
    }
}
