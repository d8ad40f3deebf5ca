package penalty;

import app.base.BendList;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.ValueMap;
import app.geom.Point2D2;
import app.geom.Rect;
import app.graph.LabelLayoutGraph;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The plane around placed nodes cut into cells (CellPartition behind a LayerHost): the cells tile
 * the area, each node's box is a cell that knows its node, the path of an edge that is not being
 * routed reaches every cell it runs through (SegmentEmitter), and a step of a route into a cell
 * costs the least-distance penalty only where it comes too near that path.
 */
class CellPartitionTest {

    @Test
    void cellsTileTheAreaAndCarryTheRunsOfKeptEdges() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        // Each node is 40 by 40 around its centre, so the boxes span x and y from -20 to 20 for
        // n1, x 180 to 220 and y -20 to 20 for n2, and x and y 80 to 120 for n3.
        Node2 n1 = node(g, 0, 0), n2 = node(g, 200, 0), n3 = node(g, 100, 100);
        app.base.Edge routed = g.createEdge(n1, n3);
        app.base.Edge kept = g.createEdge(n1, n2);
        BendList path = new BendList();
        // The kept path runs along y = 0 from n1's east side (x = 20) to n2's west side (x = 180).
        path.add(new Point2D2(20, 0));
        path.add(new Point2D2(180, 0));
        g.setPoints(kept, path);
        ValueMap marks = new ValueMap();
        // Only the routed edge is marked under the key that the flags name, so the kept edge
        // counts as not being routed and its path goes into the cells.
        marks.setBool(routed, true);
        g.addDataProvider("routed", marks);
        Flags flags = new Flags();
        flags.setMode((byte) 2);
        flags.setKey("routed");
        ChartContext ctx = new ChartContext(g, flags);
        CellPartition partition = new CellPartition();
        LayerHost host = new LayerHost(partition);
        host.addListener(new SegmentEmitter());
        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) host.addEntry(g.getBoundingBox(nc.node()), nc.node());
        host.attach(ctx);

        List cells = host.findInBounds(host.getBounds());
        assertTrue(partition.isValid());
        double area = 0;
        for (Object o : cells) {
            LapData cell = (LapData) o;
            area += cell.width() * cell.height();
            List nodes = host.findNodeObjects(cell);
            for (Node2 n : new Node2[] {n1, n2, n3}) {
                // A cell holds a node exactly when its rectangle equals that node's bounding box.
                assertEquals(g.getBoundingBox(n).equals(cell.getRect()), nodes.contains(n), cell + " and " + n);
            }
            Rect r = cell.getRect();
            // The borders are included, so a cell that only touches y = 0, or touches x = 20 or x
            // = 180, must also carry the path.
            boolean through = r.y <= 0 && 0 <= r.y + r.height && r.x <= 180 && 20 <= r.x + r.width;
            assertEquals(through, !cell.paintEvent().getEdges().isEmpty(), "the kept path in " + cell);
        }
        Rect bounds = host.getBounds();
        // Together with isValid, the areas adding up to the bounds' area means the cells leave no
        // gaps and do not overlap.
        assertEquals(bounds.width * bounds.height, area, 1e-6);

        // a route from above into n1's cell, stepping on east into the cell the kept path crosses
        LapData above = cellAt(cells, 0, -50), start = cellAt(cells, 0, 0), next = cellAt(cells, 50, 0);
        PenaltyConfig config = new PenaltyConfig();
        // A step that comes within 10 of the kept path costs a penalty.
        config.getPenaltySettings().setMinDistance(10);
        MinEdgeDistancePenalty penalty = new MinEdgeDistancePenalty();
        penalty.init(ctx);
        penalty.prepare(new NodeKey(routed, ctx, config, host));
        TimingSample top = new TimingSample(0, 0, -20, false);
        SessionContext root = new SessionContext(null, above, new TimingSample(0, 0, -60, false), null);
        SessionContext here = new SessionContext(root, start, top, new Edge(above, root.getSample(), top, Edge.STRAIGHT));
        // Near, at (2, 2), is 2 from the path at y = 0. Far, at (15, 15), is 15 from it, beyond
        // the minimum of 10, so far costs nothing.
        TimingSample near = new TimingSample(2, 2, 20, true), far = new TimingSample(15, 15, 20, true);
        double[] costs = new double[2];
        penalty.computePenalty(here, next, new TimingSample[] {near, far},
                new Edge[] {new Edge(start, top, near, Edge.BEND), new Edge(start, top, far, Edge.BEND)}, costs,
                new double[] {Double.MAX_VALUE, Double.MAX_VALUE});
        assertEquals(20, costs[0], 1e-9, "2 away from the kept path in both cells");
        assertEquals(0, costs[1], 1e-9);
    }

    /**
     * The test is strict, so a point on a cell's border matches no cell and throws.
     */
    private static LapData cellAt(List cells, double x, double y) {
        for (Object o : cells) {
            Rect r = ((LapData) o).getRect();
            if (r.x < x && x < r.x + r.width && r.y < y && y < r.y + r.height) return (LapData) o;
        }
        throw new AssertionError("no cell at " + x + ", " + y);
    }

    private static Node2 node(LabelLayoutGraph g, double cx, double cy) {
        Node2 v = g.createNode();
        g.setSize(v, 40, 40);
        g.setCenter(v, cx, cy);
        return v;
    }
}
