package app.layout.hier;

import app.base.Edge;
import app.base.Node2;
import app.base.ValueMap;
import app.graph.LabelLayoutGraph;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/** Layers of the layered layout: longest-path layering, components merged, layers inserted and removed. */
class LayeringTest {

    /**
     * A copy of layer i's nodes in their order.
     */
    private static List<Object> nodes(LayerGraph layers, int i) { return new ArrayList<Object>(layers.getNode(i).getNodes()); }

    @Test
    void longestPathLayererPutsEachNodeIntoItsLayerAndDropsTheEdgeClosingACycle() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2 a = g.createNode(), b = g.createNode(), c = g.createNode(), d = g.createNode();
        g.createEdge(a, b);
        g.createEdge(b, c);
        g.createEdge(a, c);
        g.createEdge(d, b);
        // c -> a closes the cycle a -> b -> c -> a and is dropped from the graph.
        Edge back = g.createEdge(c, a);
        LayoutDataMap data = new LayoutDataMap();
        Layers layers = new Layers(data);

        new LongestPathLayerer(new app.layout.LayerSorter()).processLayers(g, layers, data);

        // c is two layers down by the path a -> b -> c; the shorter edge a -> c does not lift it.
        assertEquals(3, layers.size());
        assertEquals(List.of(a, d), nodes(layers, 0));
        assertEquals(List.of(b), nodes(layers, 1));
        assertEquals(List.of(c), nodes(layers, 2));
        assertEquals(2, data.getNodeInfo(c).getLayer());
        assertSame(layers.getNode(1), data.getNodeInfo(b).getLayerInfo());
        // The position is the index within the layer: d stands after a.
        assertEquals(1, data.getNodeInfo(d).getPosition());
        assertFalse(g.contains(back));
        assertEquals(4, g.edgeCount());
    }

    @Test
    void insertingAndRemovingLayersKeepsEveryNodesLayerIndex() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2 a = g.createNode(), b = g.createNode(), c = g.createNode();
        g.createEdge(a, b);
        g.createEdge(b, c);
        LayoutDataMap data = new LayoutDataMap();
        Layers layers = new Layers(data);
        new LongestPathLayerer(new app.layout.LayerSorter()).processLayers(g, layers, data);

        // A layer of type 2 at index 1: the layers of b and c move down by one.
        LayerNodeInfo inserted = layers.insert((byte) 2, 1);
        assertEquals(4, layers.size());
        assertEquals(1, inserted.getIndex());
        assertEquals(2, inserted.getType());
        assertEquals(0, data.getNodeInfo(a).getLayer());
        assertEquals(2, data.getNodeInfo(b).getLayer());
        assertEquals(3, data.getNodeInfo(c).getLayer());

        inserted.addNode(b);
        layers.getNode(2).removeNode(b);
        // Layer 2 held only b and is now empty; removing it moves c back up.
        layers.remove(2);
        assertEquals(List.of(b), nodes(layers, 1));
        assertEquals(1, data.getNodeInfo(b).getLayer());
        assertEquals(2, data.getNodeInfo(c).getLayer());

        layers.remove(0);
        // a is left without a layer: index -1 and no layer info.
        assertEquals(-1, data.getNodeInfo(a).getLayer());
        assertNull(data.getNodeInfo(a).getLayerInfo());
        assertEquals(0, data.getNodeInfo(b).getLayer());
        assertEquals(1, data.getNodeInfo(c).getLayer());
    }

    @Test
    void componentsAreLayeredApartAndMergedAtTheTop() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2 a = g.createNode(), b = g.createNode(), c = g.createNode(), x = g.createNode(), y = g.createNode();
        g.createEdge(a, b);
        g.createEdge(b, c);
        g.createEdge(x, y);
        LayoutDataMap data = new LayoutDataMap();
        Layers layers = new Layers(data);

        // Each component is layered apart; both start at the top layer, so the shorter one ends a
        // layer early.
        new LayerSorter(new LongestPathLayerer(new app.layout.LayerSorter())).processLayers(g, layers, data);

        assertEquals(3, layers.size());
        assertEquals(List.of(a, x), nodes(layers, 0));
        assertEquals(List.of(b, y), nodes(layers, 1));
        assertEquals(List.of(c), nodes(layers, 2));
        assertEquals(1, data.getNodeInfo(y).getLayer());
        assertEquals(5, g.nodeCount());
    }

    @Test
    void incrementalLayererPutsNewNodesIntoLayersAfterTheirPredecessors() {
        LabelLayoutGraph g = new LabelLayoutGraph();
        Node2 a = g.createNode(), b = g.createNode(), c = g.createNode();
        g.createEdge(a, b);
        g.createEdge(b, c);
        LayoutDataMap data = new LayoutDataMap();
        Layers layers = new Layers(data);
        // a and b are layered by hand; only c is new.
        layers.insert((byte) 0, 0).addNode(a);
        layers.insert((byte) 0, 1).addNode(b);
        ValueMap isNew = new ValueMap();
        isNew.setBool(c, true);
        g.addDataProvider(LayeringKeys.INCREMENTAL_NODES_KEY, isNew);

        // c goes into a new layer after its predecessor b.
        new IncrementalLayerer().processLayers(g, layers, data);

        assertEquals(3, layers.size());
        assertEquals(List.of(c), nodes(layers, 2));
        assertEquals(2, data.getNodeInfo(c).getLayer());
        assertEquals(0, data.getNodeInfo(a).getLayer());
    }
}
