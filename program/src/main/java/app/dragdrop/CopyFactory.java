package app.dragdrop;

import app.algo.GraphCopier;
import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.dragdrop.hierarchy.HierarchyManager;

import java.util.Iterator;
import java.util.Map;

/** Copy factories for graph views. */
public final class CopyFactory {

    private CopyFactory() {
    }

    /**
     * Copies through a node mapper and, where both graphs have a group hierarchy, carries the
     * group structure over: copied groups and folders stay so, and a copied node whose parent
     * was copied too gets the parent's copy as its parent.
     */
    public static class Builder implements GraphCopier.CopyFactory {
        private final GraphCopier.NodeMapper mapper;
        private GraphCopier copier;

        public Builder(GraphCopier.NodeMapper mapper) {
            this.mapper = mapper;
        }

        /** The copier that uses this factory. */
        public GraphCopier getCopier() { return copier; }

        public void setCopier(GraphCopier copier) { this.copier = copier; }

        public Node2 copyNode(Digraph target, Node2 node) { return mapper.mapNode(target, node); }

        public Edge copyEdge(Digraph target, Node2 source, Node2 targetNode, Edge edge) {
            return mapper.mapEdge(target, source, targetNode, edge);
        }

        /**
         * The graph to copy into is the one that the mapper's getSource() gives.
         */
        public Digraph createGraph() { return mapper.getSource(); }

        public void preCopy(Digraph source, Digraph target) { mapper.onGraphCopy(source, target); }

        public void postCopy(Digraph source, Digraph target, Map nodeMap, Map edgeMap) {
            // Group structure is carried over only when both graphs have a hierarchy manager. The
            // mapper's onCopyMapped runs in either case, after the hierarchy is set.
            HierarchyManager from = HierarchyManager.of(source), to = HierarchyManager.of(target);
            if (from != null && to != null) {
                for (Iterator it = nodeMap.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) it.next();
                    Node2 node = (Node2) entry.getKey(), copy = (Node2) entry.getValue();
                    // markGroup's second argument is false for a group and true for a folder.
                    if (from.isGroupNode(node)) to.markGroup(copy, false);
                    if (from.isFolderNode(node)) to.markGroup(copy, true);
                    // A parent that was not copied maps to null, and the copy keeps whatever
                    // parent it has.
                    Node2 parent = (Node2) nodeMap.get(from.getParentNode(node));
                    if (parent != null) to.setParentNode(copy, parent);
                }
            }
            mapper.onCopyMapped(source, target, nodeMap, edgeMap);
        }
    }
}
