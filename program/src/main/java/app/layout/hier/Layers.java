package app.layout.hier;

import app.base.Edge;
import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeList2;
import app.layout.model.NodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers of a layered layout over a graph's node data. A node added to a layer gets that
 * layer in its data (Constants.NodeInfo); inserting or removing layers renumbers the layers behind
 * them, so each node's layer index follows.
 */
public class Layers implements LayerGraph {
    private final GraphMapper mapper;
    private final List<Layer> layers = new ArrayList<>();

    public Layers(GraphMapper mapper) {
        this.mapper = mapper;
    }

    public int size() { return layers.size(); }

    public LayerNodeInfo getNode(int index) { return layers.get(index); }

    /**
     * Inserts a new empty layer at index, which may equal size to append. The layers from index on
     * move back by one.
     */
    public LayerNodeInfo getNodeOfKind(byte kind, int index) {
        Layer layer = new Layer(this, kind);
        layers.add(index, layer);
        // Nodes read their layer index from the Layer object, so renumbering the layers keeps
        // every node's index right.
        renumber(index);
        return layer;
    }

    /** The nodes of a removed layer lie in no layer afterwards. */
    public void removeAt(int index) {
        Layer layer = layers.remove(index);
        // Runs before owner is cleared, because clear reaches the node data through owner.mapper.
        layer.clear();
        layer.owner = null;
        renumber(index);
    }

    /**
     * The copy shares the mapper but starts with no layers.
     */
    public LayerGraph copy() { return new Layers(mapper); }

    private void renumber(int from) {
        for (int i = from; i < layers.size(); i++) {
            layers.get(i).index = i;
        }
    }

    /** One layer: its nodes in order, its kind and index, and the row of the partition grid it lies in. */
    static final class Layer implements LayerNodeInfo {
        Layers owner;
        int index;
        private final byte kind;
        private NodeList2 nodes = new NodeList2();
        private NodeInfo port;

        Layer(Layers owner, byte kind) {
            this.owner = owner;
            this.kind = kind;
        }

        private Constants.NodeInfo data(Object node) { return (Constants.NodeInfo) owner.mapper.getNodeInfo((Node2) node); }

        public void addNode(Node2 node) {
            Constants.NodeInfo data = data(node);
            nodes.add(node);
            data.setLayerInfo(this);
            // Positions count from 0 in list order.
            data.setPosition(nodes.size() - 1);
        }

        public void addEdge(Edge edge) {
            // A same-layer edge is recorded at both of its end nodes, not in the layer's node
            // list.
            data(edge.source()).addSameLayerEdge(edge);
            data(edge.target()).addSameLayerEdge(edge);
        }

        public NodeList2 getSegments() { return nodes; }

        public void removeNode(Node2 node) {
            if (nodes.remove(node)) {
                // The node may already stand in another layer; that layer's entry is left alone.
                if (data(node).getLayerInfo() == this) {
                    data(node).setLayerInfo(null);
                }
                // Renumbers the remaining nodes from 0 so their positions stay consecutive; this
                // takes time linear in the layer's size.
                int position = 0;
                for (ListCursor c = nodes.firstCell(); c != null; c = c.next()) {
                    data(c.value()).setPosition(position++);
                }
            }
        }

        public void clear() {
            for (ListCursor c = nodes.firstCell(); c != null; c = c.next()) {
                // As in removeNode, only nodes whose data still points at this layer are detached.
                if (data(c.value()).getLayerInfo() == this) {
                    data(c.value()).setLayerInfo(null);
                }
            }
            nodes.clear();
        }

        public NodeList2 getNodes() { return nodes; }

        public void setSegments(NodeList2 segments) {
            // The list is taken over as given, and its nodes get this layer and consecutive
            // positions.
            nodes = segments;
            int position = 0;
            for (ListCursor c = nodes.firstCell(); c != null; c = c.next()) {
                data(c.value()).setLayerInfo(this);
                data(c.value()).setPosition(position++);
            }
        }

        public byte getState() { return kind; }

        public int getLayer() { return index; }

        public NodeInfo getPort() { return port; }

        public void setPort(NodeInfo port) { this.port = port; }
    }
}
