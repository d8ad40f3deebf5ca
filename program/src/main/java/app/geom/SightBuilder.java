package app.geom;

import app.base.BendList;
import app.base.Cursor2;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeList;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.Provider;
import app.base.ValueMap;
import app.graph.LayoutGraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Cuts the free space around the node boxes of a graph into sights: channels that run from a node
 * side, or the border of the area, to the next node or the border. A vertical sight spans an x
 * range (its min and max) and runs from its low y to its high y; a horizontal one spans a y range
 * and runs from its low x to its high x. Every free point lies in one vertical and one horizontal
 * sight. The area is the drawing (node boxes and the paths of the edges not listed) grown by ten
 * times the spacing, with its corners on the grid if one is set. With merge, neighbouring slabs
 * of the same extent between the same nodes form one sight. The builder gives, per sight, the
 * nodes at its ends (segment sides: top and bottom of a vertical sight, left and right of a
 * horizontal one), per node the sights at its four sides (node sides), per sight the sights that
 * cross it (crossings), and per sight the parallel sights next to it (before and after). The mode
 * is the caller's; the sights are the same in every mode.
 */
public class SightBuilder {
    private final LayoutGraph graph;
    private final EdgeList ignored;
    private double spacing = 1;
    private int grid;
    private boolean merge;
    private byte mode;

    private BendList horizontal;
    private BendList vertical;
    private ValueMap segmentSides;
    private ValueMap nodeSides;
    private ValueMap crossings;

    /** The edges listed are left out of the area. */
    public SightBuilder(LayoutGraph graph, EdgeList ignored) {
        this.graph = graph;
        this.ignored = ignored;
    }

    public void setSpacing(double spacing) { this.spacing = spacing; }

    public void setGrid(int grid) { this.grid = grid; }

    public void setMerge(boolean merge) { this.merge = merge; }

    public void setMode(byte mode) { this.mode = mode; }

    public byte getMode() { return mode; }

    public BendList getHorizontalSights() { return horizontal; }

    public BendList getVerticalSights() { return vertical; }

    /** Sight to the {@link SightSides} of the nodes at its ends. */
    public Provider getSegmentSides() { return segmentSides; }

    /** Node to the {@link SightSides} holding the sights at its sides. */
    public Provider getNodeSides() { return nodeSides; }

    /** Sight to the BendList of the sights that cross it. */
    public Provider getCrossings() { return crossings; }

    /**
     * Each call replaces all maps and both sight lists. Node sides must exist before the sights
     * are cut, because emit looks them up.
     */
    public void build() {
        segmentSides = new ValueMap();
        nodeSides = new ValueMap();
        crossings = new ValueMap();
        List<Node2> nodes = new ArrayList<>();
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            nodes.add(nc.node());
            nodeSides.set(nc.node(), new SightSides());
        }
        Rect area = area(nodes);
        vertical = sights(nodes, area, true);
        horizontal = sights(nodes, area, false);
        // Every horizontal sight gets its list before the vertical loop, which also appends to
        // those lists.
        for (Cursor2 h = horizontal.cursor(); h.ok(); h.next()) {
            crossings.set(h.current(), new BendList());
        }
        for (Cursor2 v = vertical.cursor(); v.ok(); v.next()) {
            SightSegment vs = (SightSegment) v.current();
            BendList list = new BendList();
            crossings.set(vs, list);
            for (Cursor2 h = horizontal.cursor(); h.ok(); h.next()) {
                SightSegment hs = (SightSegment) h.current();
                // a vertical sight spans x from start.x to end.x, a horizontal one y from start.y
                if (vs.start.x < hs.end.x && hs.start.x < vs.end.x && hs.start.y < vs.end.y && vs.start.y < hs.end.y) {
                    list.add(hs);
                    ((BendList) crossings.get(hs)).add(vs);
                }
            }
        }
        // Neighbours are linked only once both directions are complete.
        linkNeighbours(vertical);
        linkNeighbours(horizontal);
    }

    private Rect area(List<Node2> nodes) {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (Node2 n : nodes) {
            Rect r = graph.getBoundingBox(n);
            minX = Math.min(minX, r.x);
            minY = Math.min(minY, r.y);
            maxX = Math.max(maxX, r.x + r.width);
            maxY = Math.max(maxY, r.y + r.height);
        }
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            if (ignored != null && ignored.contains(e)) continue;
            for (Point2D2 p : graph.getPath(e).toArray()) {
                minX = Math.min(minX, p.x);
                minY = Math.min(minY, p.y);
                maxX = Math.max(maxX, p.x);
                maxY = Math.max(maxY, p.y);
            }
        }
        // With no nodes and no path points the bounds stay inverted, and an empty area is
        // returned.
        if (minX > maxX) return new Rect(0, 0, 0, 0);
        // A spacing below 1 counts as 1, so the margin is at least 10; a spacing of 5 gives 50.
        double margin = 10 * Math.max(1, spacing);
        minX -= margin;
        minY -= margin;
        maxX += margin;
        maxY += margin;
        // Corners move outward onto the grid. With grid 20, minX -57 becomes -60 and maxX 213
        // becomes 220.
        if (grid > 0) {
            minX = Math.floor(minX / grid) * grid;
            minY = Math.floor(minY / grid) * grid;
            maxX = Math.ceil(maxX / grid) * grid;
            maxY = Math.ceil(maxY / grid) * grid;
        }
        return new Rect(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * The sights of one direction: the area is cut into slabs at every node border across the
     * direction; in each slab the free stretches between the nodes covering it are sights.
     */
    private BendList sights(List<Node2> nodes, Rect area, boolean vert) {
        // The TreeSet sorts the borders and drops exact duplicates. Only node boxes make cuts;
        // edge paths do not.
        TreeSet<Double> cuts = new TreeSet<>();
        double lo = vert ? area.x : area.y, hi = vert ? area.x + area.width : area.y + area.height;
        double from = vert ? area.y : area.x, to = vert ? area.y + area.height : area.x + area.width;
        cuts.add(lo);
        cuts.add(hi);
        for (Node2 n : nodes) {
            Rect r = graph.getBoundingBox(n);
            cuts.add(vert ? r.x : r.y);
            cuts.add(vert ? r.x + r.width : r.y + r.height);
        }
        Double[] c = cuts.toArray(new Double[0]);
        BendList result = new BendList();
        List<Stretch> open = new ArrayList<>();
        // Each slab lies between two consecutive cuts. An area with fewer than two distinct cuts
        // has no slabs and so no sights.
        for (int i = 0; i + 1 < c.length; i++) {
            double a = c[i], b = c[i + 1];
            // the nodes covering this slab, by their start along the direction
            List<Node2> cover = new ArrayList<>();
            for (Node2 n : nodes) {
                Rect r = graph.getBoundingBox(n);
                double na = vert ? r.x : r.y, nb = vert ? r.x + r.width : r.y + r.height;
                // The test is strict, so a node that only touches the slab at a cut does not cover
                // it.
                if (na < b && nb > a) cover.add(n);
            }
            cover.sort((m, n) -> Double.compare(start(m, vert), start(n, vert)));
            List<Stretch> stretches = new ArrayList<>();
            double pos = from;
            Node2 before = null;
            for (Node2 n : cover) {
                double s = start(n, vert), e = end(n, vert);
                // A gap only opens when the next node starts past pos. Touching nodes (s == pos)
                // leave no sight between them.
                if (s > pos) stretches.add(new Stretch(a, b, pos, s, before, n));
                // pos only moves forward, so a node lying inside an earlier one does not reopen
                // space. The low end of the next stretch is the last node to reach pos.
                if (e >= pos) {
                    pos = e;
                    before = n;
                }
            }
            // The last free stretch runs to the area border and has no node at its high end.
            if (to > pos) stretches.add(new Stretch(a, b, pos, to, before, null));
            // continue an open stretch of the slab before where extent and nodes agree
            List<Stretch> next = new ArrayList<>();
            for (Stretch s : stretches) {
                Stretch joined = null;
                if (merge) {
                    for (Stretch o : open) {
                        // Extents are compared exactly and nodes by identity. Merging works
                        // because neighbouring slabs take their bounds from the same cut values.
                        if (o.b == a && o.from == s.from && o.to == s.to && o.low == s.low && o.high == s.high) {
                            joined = o;
                            break;
                        }
                    }
                }
                if (joined != null) {
                    joined.b = b;
                    // Removing the matched stretch means it is continued only once, and what is
                    // left in open ends at this slab.
                    open.remove(joined);
                    next.add(joined);
                } else {
                    next.add(s);
                }
            }
            // Open stretches not continued into this slab are closed now, and the stretches of
            // this slab become the open ones.
            for (Stretch o : open) emit(o, vert, result);
            open = next;
        }
        for (Stretch o : open) emit(o, vert, result);
        return result;
    }

    private void emit(Stretch s, boolean vert, BendList result) {
        // A vertical sight spans x from a to b and y from from to to; a horizontal one is the
        // other way round. In both, start is the upper left corner.
        SightSegment seg = vert
                ? new SightSegment(new Point2D2(s.a, s.from), new Point2D2(s.b, s.to), true)
                : new SightSegment(new Point2D2(s.from, s.a), new Point2D2(s.to, s.b), false);
        SightSides ends = new SightSides();
        // The low node lies before the sight, so the sight sits at that node's bottom side
        // (vertical) or right side (horizontal).
        if (s.low != null) {
            (vert ? ends.top : ends.left).add(s.low);
            SightSides ns = (SightSides) nodeSides.get(s.low);
            (vert ? ns.bottom : ns.right).add(seg);
        }
        if (s.high != null) {
            (vert ? ends.bottom : ends.right).add(s.high);
            SightSides ns = (SightSides) nodeSides.get(s.high);
            (vert ? ns.top : ns.left).add(seg);
        }
        segmentSides.set(seg, ends);
        result.add(seg);
    }

    /** Records for each sight the parallel sights that border it across its extent. */
    private static void linkNeighbours(BendList sights) {
        Object[] all = sights.toArray();
        for (Object o : all) {
            SightSegment s = (SightSegment) o;
            for (Object p : all) {
                SightSegment t = (SightSegment) p;
                // Sights must overlap strictly along their length. Across, they must meet exactly,
                // which holds because they share the slab cuts.
                if (t == s || !(t.getLow() < s.getHigh() && s.getLow() < t.getHigh())) continue;
                if (t.getMax() == s.getMin()) s.before.add(t);
                if (t.getMin() == s.getMax()) s.after.add(t);
            }
        }
    }

    private double start(Node2 n, boolean vert) {
        Rect r = graph.getBoundingBox(n);
        return vert ? r.y : r.x;
    }

    private double end(Node2 n, boolean vert) {
        Rect r = graph.getBoundingBox(n);
        return vert ? r.y + r.height : r.x + r.width;
    }

    /** A free stretch of a slab from a to b across, from..to along, between two nodes (or none). */
    private static final class Stretch {
        final double a;
        double b;
        final double from, to;
        final Node2 low, high;

        Stretch(double a, double b, double from, double to, Node2 low, Node2 high) {
            this.a = a;
            this.b = b;
            this.from = from;
            this.to = to;
            this.low = low;
            this.high = high;
        }
    }
}
