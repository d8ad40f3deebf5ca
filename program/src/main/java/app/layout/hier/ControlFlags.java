package app.layout.hier;

import app.base.Edge;
import app.base.ListCursor;
import app.base.Node2;
import app.graph.LayoutGraph;

import java.util.Comparator;

/**
 * The base of the optimizers that choose the ports of edge ends once the nodes of each layer are
 * in order: the layout's orientation and mirror mask, in which ports are read (as PortOption reads
 * them), and a pass over the nodes, layer by layer, that hands each node its in-edges and
 * out-edges ordered by where their other ends stand.
 */
abstract class ControlFlags {
    private byte orientation;
    private int mirrorMask;

    public byte getOrientation() { return orientation; }

    public void setOrientation(byte orientation) { this.orientation = orientation; }

    public int getMirrorMask() { return mirrorMask; }

    public void setMirrorMask(int mirrorMask) { this.mirrorMask = mirrorMask; }

    /** Chooses the ports of one node's edge ends; the comparators order in-edges by their sources and out-edges by their targets. */
    protected abstract void optimizeNode(Node2 node, Comparator inComparator, Comparator outComparator, LayoutGraph graph,
            GraphMapper mapper, LayeringStrategy strategy);

    public void beginOptimization(LayoutGraph graph, LayerGraph layers, GraphMapper mapper, LayeringStrategy strategy) {
        // Edges are ordered by the current position of their other end, read at each comparison,
        // so the order of the layers must be final before this pass runs.
        Comparator in = (a, b) -> Integer.compare(place(mapper, ((Edge) a).source()), place(mapper, ((Edge) b).source()));
        Comparator out = (a, b) -> Integer.compare(place(mapper, ((Edge) a).target()), place(mapper, ((Edge) b).target()));
        // Layers are visited by index and each layer's nodes in list order, so a node sees the
        // results for all nodes before it.
        for (int i = 0; i < layers.size(); i++) {
            for (ListCursor c = layers.getNode(i).getNodes().firstCell(); c != null; c = c.next()) {
                optimizeNode((Node2) c.value(), in, out, graph, mapper, strategy);
            }
        }
    }

    /**
     * The position within its layer, as kept in the node's info.
     */
    private static int place(GraphMapper mapper, Node2 node) { return mapper.getNodeInfo(node).getPosition(); }
}
