package app.graph.layout;

import app.base.EdgeList;
import app.base.NodeIntMap;
import app.graph.LayoutGraph;

/** Assigns the nodes of a graph to layers. */
public interface LayerSeparator {

    /**
     * Writes each node's layer, 0 to count - 1, into layers, and adds to removed the edges that
     * cannot run from a lower to a higher layer and are to be taken out of the graph.
     *
     * @return the number of layers
     */
    int separate(LayoutGraph graph, NodeIntMap layers, EdgeList removed);
}
