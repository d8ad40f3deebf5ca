package app.layout.grouping;

import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.ValueMap;
import app.graph.LabelLayoutGraph;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

/** A fixed group's content keeps its place in the group while the core lays out the rest. */
class FixedGroupLayoutStageTest {

    @Test
    void membersFollowTheirGroupAndGetTheirEdgesBack() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2 group = node(g, 0, 0, 100, 60), m1 = node(g, 10, 10, 20, 20), m2 = node(g, 60, 30, 20, 20), x = node(g, 300, 0, 20, 20);
        Edge in = g.createEdge(x, m1);
        NodeIntMap ids = g.createNodeMap(), parents = g.createNodeMap(), groups = g.createNodeMap();
        for (Node2 v : new Node2[] {group, m1, m2, x}) ids.set(v, "id" + v.index());
        parents.set(m1, "id" + group.index());
        parents.set(m2, "id" + group.index());
        groups.setBool(group, true);
        g.addDataProvider(LayoutKeys.NODE_ID_KEY, ids);
        g.addDataProvider(LayoutKeys.PARENT_ID_KEY, parents);
        g.addDataProvider(LayoutKeys.GROUP_KEY, groups);
        List<Node2> seen = new ArrayList<>();
        // the core moves every node it sees 200 to the right and 50 down
        LabelLayouter core = new LabelLayouter() {
            public boolean accepts(LayoutGraph graph) { return true; }

            public void layoutGraph(LayoutGraph graph) {
                for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                    seen.add(nc.node());
                    graph.setLocation(nc.node(), graph.getX(nc.node()) + 200, graph.getY(nc.node()) + 50);
                }
                assertSame(group, in.target(), "the edge into the group ends at the group node meanwhile");
            }
        };

        new FixedGroupLayoutStage(core).layoutGraph(g);

        assertEquals(List.of(group, x), seen);
        assertEquals(210, g.getX(m1));
        assertEquals(60, g.getY(m1));
        assertEquals(260, g.getX(m2));
        assertEquals(80, g.getY(m2));
        assertSame(m1, in.target());
    }

    @Test
    void theShortPathOfTheCoreLayouterHidesTheFixedNodeFromTheCore() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2 fixed = node(g, 0, 0, 20, 20), x = node(g, 100, 0, 20, 20);
        ValueMap fixedNodes = new ValueMap(), routing = new ValueMap(), inter = new ValueMap();
        fixedNodes.setBool(fixed, true);
        routing.set(fixed, "r");
        inter.set(fixed, "r");
        g.addDataProvider(LayoutKeys.FIXED_NODES_KEY, fixedNodes);
        g.addDataProvider(LayoutKeys.EDGE_ROUTING_KEY, routing);
        g.addDataProvider(LayoutKeys.INTER_EDGES_KEY, inter);
        List<Node2> seen = new ArrayList<>();
        GroupCoreLayouter layouter = new GroupCoreLayouter(new LabelLayouter() {
            public boolean accepts(LayoutGraph graph) { return true; }

            public void layoutGraph(LayoutGraph graph) {
                for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) seen.add(nc.node());
            }
        });
        layouter.setPreserveEdges(false);
        GroupingHelper.enabled = true;
        try {
            layouter.layoutGraph(g);
        } finally {
            GroupingHelper.enabled = false;
        }

        assertEquals(List.of(x), seen);
        assertEquals(2, g.nodeCount());
    }

    private static Node2 node(LabelLayoutGraph g, double x, double y, double w, double h) {
        Node2 v = g.createNode();
        g.setSize(v, w, h);
        g.setLocation(v, x, y);
        return v;
    }
}
