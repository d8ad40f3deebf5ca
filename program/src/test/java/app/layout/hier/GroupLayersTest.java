package app.layout.hier;

import app.base.Node2;
import app.base.ValueMap;
import app.graph.LabelLayoutGraph;
import app.layout.grouping.LayoutKeys;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Groups in the layers: the members of a group stand together, framed by its begin and end nodes. */
class GroupLayersTest {

    @Test
    void membersOfAGroupStandTogetherBetweenItsBeginAndEndNodes() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        // x is created between a and b so that it stands between the group's members in the first
        // layer.
        Node2 a = g.createNode(), x = g.createNode(), b = g.createNode(), group = g.createNode(), c = g.createNode();
        g.createEdge(a, c);
        g.createEdge(x, c);
        g.createEdge(b, c);
        // Ids are node indices; a and b name the group node's index as parent.
        ValueMap ids = new ValueMap(), parents = new ValueMap(), groups = new ValueMap();
        for (Node2 n : new Node2[] {a, x, b, group, c}) ids.set(n, n.index());
        parents.set(a, group.index());
        parents.set(b, group.index());
        groups.setBool(group, true);
        g.addDataProvider(LayoutKeys.NODE_ID_KEY, ids);
        g.addDataProvider(LayoutKeys.PARENT_ID_KEY, parents);
        g.addDataProvider(LayoutKeys.GROUP_KEY, groups);
        LayoutDataMap data = new LayoutDataMap();
        Layers layers = new Layers(data);
        GraphLayouter groupsHelper = new GraphLayouter(g, data, null);
        assertTrue(groupsHelper.isActive());
        // The group node of each member is recorded already by the constructor.
        assertSame(group, data.getNodeInfo(a).getGroupNode());
        assertNull(data.getNodeInfo(x).getGroupNode());
        // The group node leaves the graph: 5 nodes down to 4.
        groupsHelper.startLayout();
        assertEquals(4, g.nodeCount());
        new LongestPathLayerer(new app.layout.LayerSorter()).processLayers(g, layers, data);
        assertEquals(List.of(a, x, b), new ArrayList<Object>(layers.getNode(0).getNodes()));

        // Adds a begin and an end node for the group and moves x out from between its members.
        groupsHelper.rebuildAndConnect(layers, new LayeringStrategy(g, data));

        List<Object> first = new ArrayList<Object>(layers.getNode(0).getNodes());
        assertEquals(5, first.size());
        // The begin node stands right before a.
        int begin = first.indexOf(a) - 1;
        assertEquals(12, data.getNodeInfo((Node2) first.get(begin)).getType());
        // Type 12 marks the node before a; b two places on shows a and b are now adjacent; type 13
        // follows b.
        assertEquals(b, first.get(begin + 2));
        assertEquals(13, data.getNodeInfo((Node2) first.get(begin + 3)).getType());
        assertEquals(List.of(c), new ArrayList<Object>(layers.getNode(1).getNodes()));
        // The recorded position of x follows its new index in the layer.
        assertEquals(first.indexOf(x), data.getNodeInfo(x).getPosition());
    }
}
