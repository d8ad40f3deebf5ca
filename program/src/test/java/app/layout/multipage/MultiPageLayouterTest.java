package app.layout.multipage;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.Provider;
import app.base.ValueMap;
import app.geom.Point2;
import app.geom.Rect;
import app.geom.NodeLabelData;
import app.graph.EdgeLabel;
import app.graph.LabelLayoutGraph;
import app.graph.LayoutGraph;
import app.graph.MutableEdgeLabel;
import app.graph.OffsetLabelModel;
import app.layout.hier.HierarchicLayouter;
import org.junit.jupiter.api.Test;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A graph too large for one page is split into pages of the page size, its edges kept on a page or as connector pairs. */
class MultiPageLayouterTest {

    /**
     * Fifteen 40x30 nodes under a hierarchic layout are expected not to fit one 250x250 page. The
     * test then checks that every node lands on exactly one page, and that every edge becomes
     * either one normal copy or two connector halves on different pages.
     */
    @Test
    void aLargeGraphIsSplitIntoPagesWithConnectorPairs() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        NodeIntMap nodeIds = g.createNodeMap();
        EdgeDoubleMap edgeIds = g.createEdgeMap();
        // The id providers sit on the input graph, and each page's copies must carry the same ids
        // as their owners.
        g.addDataProvider(MultiPageLayouter.NODE_ID_DPKEY, nodeIds);
        g.addDataProvider(MultiPageLayouter.EDGE_ID_DPKEY, edgeIds);
        Node2[] v = new Node2[15];
        for (int i = 0; i < v.length; i++) {
            v[i] = g.createNode();
            g.setSize(v[i], 40, 30);
            nodeIds.set(v[i], "n" + i);
        }
        // A binary tree with two cross edges.
        for (int i = 1; i < v.length; i++) edgeIds.set(g.createEdge(v[(i - 1) / 2], v[i]), "e" + i);
        // Fourteen tree edges plus these two cross edges give the 16 edges checked at the end.
        edgeIds.set(g.createEdge(v[3], v[12]), "x1");
        edgeIds.set(g.createEdge(v[14], v[0]), "x2");

        MultiPageLayouter layouter = new MultiPageLayouter(new HierarchicLayouter());
        layouter.setMaximalPageSize(new NodeLabelData(250, 250));
        LayoutContextList pages = layouter.calcLayout(g);

        assertTrue(pages.size() > 1);
        Map<Object, Integer> pageOfNode = new HashMap<>();
        Map<Edge, List<Edge>> halves = new HashMap<>();
        Map<Edge, Integer> pageOfHalf = new HashMap<>();
        for (int p = 0; p < pages.size(); p++) {
            LayoutGraph page = pages.getGraph(p);
            Rectangle bounds = page.getBounds();
            // Each page must fit inside the maximal page size set above.
            assertTrue(bounds.width <= 250 && bounds.height <= 250, "page " + p + " is " + bounds);
            Provider ids = page.getDataProvider(MultiPageLayouter.NODE_ID_DPKEY);
            for (NodeCursor nc = page.nodes(); nc.ok(); nc.next()) {
                ElementInfo info = pages.getNodeData(nc.node());
                // getIndex is the page a copy sits on, so it must equal the page being walked.
                assertEquals(p, info.getIndex());
                // Connector nodes (KIND_GROUP) also name an owner node, so only KIND_NODE copies
                // count toward the one-page-per-node rule.
                if (info.getKind() == ElementInfo.KIND_NODE) {
                    assertEquals(nodeIds.get(info.getOwnerNode()), ids.get(nc.node()));
                    assertEquals(null, pageOfNode.put(info.getOwnerNode(), p), "a node on two pages");
                }
            }
            for (EdgeCursor ec = page.edges(); ec.ok(); ec.next()) {
                EdgeData data = pages.getEdgeData(ec.edge());
                assertEquals(edgeIds.get(data.getOwnerEdge()), data.getKey());
                // Grouping copies by owner edge lets the second pass tell a kept edge (one copy)
                // from a connector pair (two copies).
                halves.computeIfAbsent(data.getOwnerEdge(), k -> new ArrayList<>()).add(ec.edge());
                pageOfHalf.put(ec.edge(), p);
            }
        }
        assertEquals(v.length, pageOfNode.size());
        // Every input edge has at least one copy on some page, so no edge is dropped.
        assertEquals(g.edgeCount(), halves.size());
        int connected = 0;
        for (EdgeCursor ec = g.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            List<Edge> copies = halves.get(e);
            int ps = pageOfNode.get(e.source()), pt = pageOfNode.get(e.target());
            if (ps == pt) {
                // On the page of both its nodes, between their copies.
                assertEquals(1, copies.size());
                Edge c = copies.get(0);
                assertEquals(EdgeData.KIND_NORMAL, pages.getEdgeData(c).getKind());
                assertSame(e.source(), pages.getNodeData(c.source()).getOwnerNode());
                assertSame(e.target(), pages.getNodeData(c.target()).getOwnerNode());
                continue;
            }
            // A connector pair: from the source's copy to a connector for the target on the source's
            // page, and from a connector for the source to the target's copy on the target's page.
            connected++;
            assertEquals(2, copies.size());
            for (Edge c : copies) {
                assertEquals(EdgeData.KIND_CONNECTOR, pages.getEdgeData(c).getKind());
                ElementInfo s = pages.getNodeData(c.source()), t = pages.getNodeData(c.target());
                assertSame(e.source(), s.getOwnerNode());
                assertSame(e.target(), t.getOwnerNode());
                int page = pageOfHalf.get(c);
                // On the source's page the target end is the connector; on the target's page the
                // source end is.
                assertEquals(ElementInfo.KIND_GROUP, page == ps ? t.getKind() : s.getKind());
                assertEquals(ElementInfo.KIND_NODE, page == ps ? s.getKind() : t.getKind());
            }
            assertNotEquals(pageOfHalf.get(copies.get(0)), pageOfHalf.get(copies.get(1)));
        }
        // This fails if the split kept every edge on one page, which would leave the connector
        // branch untested.
        assertTrue(connected > 0);
        // The input graph is left as it was.
        assertEquals(15, g.nodeCount());
        assertEquals(16, g.edgeCount());
    }

    /**
     * Two 100x100 nodes cannot share a 150x150 page, so the two pages hold one node each and the
     * edge is split. Both b's copy and the connector for b must carry a copy of b's label.
     */
    @Test
    void labelsAreCopiedOntoPagesAndConnectors() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        // One map serves as both the node-id and the node-label-id provider, so it keys the nodes
        // and b's label alike.
        ValueMap.Nodes ids = new ValueMap.Nodes(null);
        g.addDataProvider(MultiPageLayouter.NODE_ID_DPKEY, ids);
        g.addDataProvider(MultiPageLayouter.NODE_LABEL_ID_DPKEY, ids);
        g.addDataProvider(MultiPageLayouter.EDGE_ID_DPKEY, new ValueMap.Edges(null));
        Node2 a = g.createNode(), b = g.createNode();
        ids.set(a, "a");
        ids.set(b, "b");
        g.setSize(a, 100, 100);
        g.setSize(b, 100, 100);
        // A centre at x=250 and a width of 100 put b's box at x 200..300.
        g.setCenter(b, 250, 50);
        g.createEdge(a, b);
        MutableEdgeLabel label = new MutableEdgeLabel();
        label.setModel(new OffsetLabelModel());
        label.setBox(new Point2(new Rect(200, -20, 70, 15)));
        // The parameter is derived from this box and b's layout, so the offset model reproduces
        // the box on b.
        label.setParameter(label.getModel().computeParameter(label.getBox(), g.getNodeLayout(b)));
        g.setNodeLabelLayouts(b, new EdgeLabel[] {label});
        ids.set(label, "label of b");
        Rect before = label.getSize();

        MultiPageLayouter layouter = new MultiPageLayouter(null);
        layouter.setMaximalPageSize(new NodeLabelData(150, 150));
        LayoutContextList pages = layouter.calcLayout(g);

        assertEquals(2, pages.size());
        for (int p = 0; p < 2; p++) {
            for (NodeCursor nc = pages.getGraph(p).nodes(); nc.ok(); nc.next()) {
                ElementInfo info = pages.getNodeData(nc.node());
                if (info.getOwnerNode() != b) continue;
                // b's copy and a's connector for b each get a copy of b's label; the connector grows to hold it, centred.
                EdgeLabel[] copies = pages.getGraph(p).getNodeLabels(nc.node());
                assertEquals(1, copies.length);
                assertNotSame(label, copies[0]);
                assertEquals("label of b", pages.getLabelData(copies[0]).getKey());
                if (info.getKind() == ElementInfo.KIND_GROUP) {
                    // The connector is 80 wide, enough for the 70-wide label, and the label's
                    // centre matches the connector's.
                    assertEquals(80, pages.getGraph(p).getWidth(nc.node()), 1e-9);
                    assertEquals(pages.getGraph(p).getCenterX(nc.node()), copies[0].getBox().getCenter().x, 1e-9);
                }
            }
        }
        // The input label keeps its size, because the pages got copies rather than this label.
        assertEquals(before, label.getSize());
        // Taking a label off a node tells whether it was there.
        LayoutContext context = new LayoutContext(g, layouter);
        assertFalse(context.removeNodeLabel(label, a));
        assertTrue(context.removeNodeLabel(label, b));
        // After the removal b has no labels left.
        assertEquals(0, g.getNodeLabels(b).length);
    }
}
