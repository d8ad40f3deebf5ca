/*
 * Runs a label layouter delegate on the graph. When ConflictIndex reports the graph applicable,
 * each node whose partner value matches another node's ID is first joined to that node by a
 * temporary edge. Both methods follow the same path: map IDs to nodes, create one edge per
 * resolvable partner, call the delegate, then remove every edge they created. Otherwise the
 * delegate runs on the graph as given. Without a delegate, accepts returns true and layoutGraph
 * does nothing.
 */
package app.layout.grouping;

import app.graph.AbstractLabelLayouter;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;
import app.base.Edge;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.Provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A layouter that temporarily connects each node to its partner node
 * with an edge, runs the delegate and removes these edges again.
 */
public class PairedLayouter extends AbstractLabelLayouter
{
    /**
     * Returns true when no delegate is set; otherwise it returns the delegate's answer, which in
     * the applicable case is computed while the partner edges exist.
     */
    public boolean accepts(final LayoutGraph graph)
    {
        boolean done = true;
        if (ConflictIndex.isApplicable(graph)) {
            final LabelLayouter delegate = getDelegate();
            if (delegate == null) {
                return done;
            }

            final Provider ids = graph.getProvider(LayoutKeys.ID_KEY);
            final Provider partners = graph.getProvider(LayoutKeys.PARTNER_KEY);

            // compute ID to node mapping
            final Map mapping = new HashMap();
            NodeCursor nc = graph.getNodeCursor();
            while (nc.valid()) {
                // If two nodes share an ID, the later one in cursor order overwrites the entry, so
                // that ID resolves to the last such node.
                mapping.put(ids.get(nc.current()), nc.current());
                nc.next();
            }

            // connect nodes to their partners
            final ArrayList pesudoEdges = new ArrayList(graph.getNodeCount());
            nc = graph.getNodeCursor();
            while (nc.valid()) {
                final Node2 node = nc.current();
                final Object partnerID = partners.get(node);
                // Nodes with no partner value, or whose partner ID maps to no node, get no edge.
                // Mutual partners A and B yield two edges, A to B and B to A. A node whose partner
                // ID equals its own ID gets a self-loop.
                if (partnerID != null) {
                    final Node2 partnerNode = (Node2) mapping.get(partnerID);
                    if (partnerNode != null) {
                        pesudoEdges.add(graph.createEdge(node, partnerNode));
                    }
                }
                nc.next();
            }
            
            
            // run the delegate with the pseudo edges
            done &= delegate.accepts(graph);

            // clean up
            for (int i = 0; i < pesudoEdges.size(); i++) {
                // Removing the created edges restores the graph's original edge set, so callers
                // after the delegate never see the temporary edges.
                graph.removeEdge((Edge)pesudoEdges.get(i));
            }
            return done;
        }
        
        // run the delegate directly
        final LabelLayouter delegate = getDelegate();
        if (delegate != null) {
            done &= delegate.accepts(graph);
        }
        return done;
    }
    
    /**
     * Builds and removes the temporary partner edges in the same way as accepts, but around the
     * delegate's layout run.
     */
    public void layoutGraph(final LayoutGraph graph)
    {
        if (ConflictIndex.isApplicable(graph)) {
            final LabelLayouter delegate = getDelegate();
            if (delegate == null) {
                return;
            }

            final Provider ids = graph.getProvider(LayoutKeys.ID_KEY);
            final Provider partners = graph.getProvider(LayoutKeys.PARTNER_KEY);

            // compute ID to node mapping
            final Map mapping = new HashMap();
            NodeCursor nc = graph.getNodeCursor();
            while (nc.valid()) {
                mapping.put(ids.get(nc.current()), nc.current());
                nc.next();
            }

            // connect nodes to their partners
            final ArrayList pesudoEdges = new ArrayList(graph.getNodeCount());
            nc = graph.getNodeCursor();
            while (nc.valid()) {
                final Node2 node = nc.current();
                final Object partnerID = partners.get(node);
                if (partnerID != null) {
                    final Node2 partnerNode = (Node2) mapping.get(partnerID);
                    if (partnerNode != null) {
                        pesudoEdges.add(graph.createEdge(node, partnerNode));
                    }
                }
                nc.next();
            }
            
            
            // run the delegate with the pseudo edges
            delegate.layoutGraph(graph);

            // clean up
            for (int i = 0; i < pesudoEdges.size(); i++) {
                graph.removeEdge((Edge)pesudoEdges.get(i));
            }
            // Returning here keeps the direct delegate call below from running the layout a second
            // time.
            return;
        }
        
        // run the delegate directly
        final LabelLayouter delegate = getDelegate();
        if (delegate != null) {
	        delegate.layoutGraph(graph);
        }
    }
}
