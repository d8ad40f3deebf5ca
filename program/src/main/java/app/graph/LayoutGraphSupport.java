package app.graph;

import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.util.GraphSupport;

import java.util.Map;

/** Copying between layout graphs. */
public final class LayoutGraphSupport {

    /**
     * Only static members; not meant to be instantiated.
     */
    private LayoutGraphSupport() {
    }

    /**
     * Copies nodes and edges together with their layouts: a node keeps its box, an edge its bends
     * and end offsets. Plain graphs on either side get the structure alone.
     */
    public static class Factory implements GraphSupport.Factory {

        /**
         * Creates the node in the target graph first, then fills its box from the source node's
         * box.
         */
        public Node2 copyNode(Digraph target, Node2 node) {
            Node2 copy = target.createNode();
            // Size and location are copied as numbers, so moving either node later leaves the
            // other one in place.
            if (target instanceof LayoutGraph && node.graph() instanceof LayoutGraph) {
                NodeBounds2 from = ((LayoutGraph) node.graph()).getNodeLayout(node);
                NodeBounds2 to = ((LayoutGraph) target).getNodeLayout(copy);
                to.setSize(from.getWidth(), from.getHeight());
                to.setLocation(from.getX(), from.getY());
            }
            return copy;
        }

        public Edge copyEdge(Digraph target, Node2 source, Node2 targetNode, Edge edge) {
            Edge copy = target.createEdge(source, targetNode);
            // Otherwise the new edge keeps whatever layout the target graph gives it.
            if (target instanceof LayoutGraph && edge.graph() instanceof LayoutGraph) {
                LabelPath from = ((LayoutGraph) edge.graph()).getEdgeLayout(edge);
                LabelPath to = ((LayoutGraph) target).getEdgeLayout(copy);
                // Drops any points the new edge's path starts with, so the copy holds exactly the
                // source's bends, in the same order.
                to.clearPoints();
                for (int i = 0; i < from.pointCount(); i++) to.addPoint(from.getPoint(i).x, from.getPoint(i).y);
                to.setSourcePoint(from.getSourcePoint());
                to.setTargetPoint(from.getTargetPoint());
            }
            return copy;
        }

        /** A copier that needs a new graph gets a layout graph that keeps labels. */
        public Digraph createGraph() { return new LabelLayoutGraph(); }

        /**
         * Nothing has to be prepared or finished around a copy.
         */
        public void preCopy(Digraph source, Digraph target) {
        }

        public void postCopy(Digraph source, Digraph target, Map nodeMap, Map edgeMap) {
        }
    }
}
