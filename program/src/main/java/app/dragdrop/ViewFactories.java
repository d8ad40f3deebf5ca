package app.dragdrop;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.graph.LayoutGraphSupport;
import app.util.GraphFactories;

import java.util.Map;

/** The factories of graph views. */
public final class ViewFactories {

    /**
     * Holds only nested types and is never made.
     */
    private ViewFactories() {
    }

    /**
     * Copies nodes and edges between graph views with copies of their components (box, look,
     * labels, bends); to or from another kind of graph, as layout graphs copy.
     */
    public static class Factory implements GraphFactories.Factory {
        /**
         * Copies any node or edge where either graph is not a view, so no component is copied.
         */
        private final LayoutGraphSupport.Factory plain = new LayoutGraphSupport.Factory();

        public Node2 copyNode(Digraph target, Node2 node) {
            // Both graphs must be views: only then does the source have a component to copy and
            // the target a place for it.
            if (target instanceof GraphView && node.graph() instanceof GraphView) {
                // Each node gets its own copy, so changing one node's look leaves the other.
                return ((GraphView) target).createNodeWithRealizer(((GraphView) node.graph()).getNodeRealizer(node).createCopy());
            }
            return plain.copyNode(target, node);
        }

        public Edge copyEdge(Digraph target, Node2 source, Node2 targetNode, Edge edge) {
            if (target instanceof GraphView && edge.graph() instanceof GraphView) {
                return ((GraphView) target).createEdgeWithRealizer(source, targetNode,
                        ((GraphView) edge.graph()).getEdgeRealizer(edge).createCopy());
            }
            return plain.copyEdge(target, source, targetNode, edge);
        }

        public Digraph createGraph() { return new GraphView(); }

        /**
         * Nothing is needed around a copy, as each node and edge brings its component along.
         */
        public void preCopy(Digraph source, Digraph target) {
        }

        public void postCopy(Digraph source, Digraph target, Map nodeMap, Map edgeMap) {
        }
    }

    /** Gives the component of a new node. */
    public interface NodeRealizerFactory {
        NodeComponent createDefaultRealizer();
    }

    /** Gives the component of a new edge. */
    public interface EdgeRealizerFactory {
        EdgeComponent createDefaultRealizer();
    }
}
