/*
 * Wraps a layouter so that nodes accepted by the fixed-nodes provider are gathered into a
 * FeedbackEdgeSet and the fixed-nodes, inter-edges and edge-routing providers are hidden while the
 * wrapped layouter runs. accepts and layoutGraph both follow one order: extractGroups,
 * stashDataKeys, the wrapped call, restoreDataKeys, disposeGrouper; applyGrouping and
 * removeGrouping expose the two halves and must be paired. After disposing the grouper,
 * innerLayouter lays out its graph, and the edge-preservation and bounds-calculator settings are
 * delegated to it.
 */
package app.layout.grouping;

import app.graph.AbstractLabelLayouter;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;
import app.base.Digraph;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.Provider;
import app.util.FeedbackEdgeSet;

import java.util.HashSet;

public class GroupCoreLayouter extends AbstractLabelLayouter {

	/**
	 * Non-null only between extractGroups and disposeGrouper.
	 */
	private FeedbackEdgeSet grouper;
	/**
	 * Providers removed by stashDataKeys and set back by restoreDataKeys.
	 */
	private Provider fixedNodesData;
	private Provider interEdgesData;
	private Provider edgeData;
	private InnerLayouter innerLayouter;

	public GroupCoreLayouter() {
		// Edges are preserved by default; the fixed-group stage's default core layouter turns this
		// off.
		innerLayouter = new InnerLayouter();
		innerLayouter.setPreserveEdges(true);
	}

	public GroupCoreLayouter(LabelLayouter layouter) {
		this();
		setLayouter(layouter);
	}

	public boolean isPreserveEdges() {
		return innerLayouter.isPreserveEdges();
	}

	public void setPreserveEdges(boolean preserveEdges) {
		innerLayouter.setPreserveEdges(preserveEdges);
	}

	public void applyGrouping(LayoutGraph graph) {
		extractGroups((Digraph)graph);
		stashDataKeys((Digraph)graph);
	}

	public void removeGrouping(LayoutGraph graph) {
		restoreDataKeys((Digraph)graph);
		disposeGrouper();
	}

	/**
	 * Does nothing without a fixed-nodes provider; with preserveEdges every accepted node joins
	 * the grouper, otherwise only those whose inter-edges value is among the edge-routing values
	 * collected from the nodes into fes.
	 */
	void extractGroups(Digraph graph) {
		boolean fast = GroupingHelper.enabled;
		Provider fn = graph.getDataProvider(LayoutKeys.FIXED_NODES_KEY);
		if (fn != null) {
			boolean preserveEdges = isPreserveEdges();
			HashSet fes = new HashSet();
			Provider ier = null;

			groups: {
				if (!preserveEdges) {
					ier = graph.getDataProvider(LayoutKeys.EDGE_ROUTING_KEY);
					for (NodeCursor nc = graph.getNodeCursor();
						nc.valid(); nc.next()) {
						Node2 v = nc.node();
						fes.add(ier.get(v));
						if (fast) {
							break;
						}
					}
				}
				grouper = new FeedbackEdgeSet(graph);

				ier = graph.getDataProvider(LayoutKeys.INTER_EDGES_KEY);
			}

			for (NodeCursor nc = graph.getNodeCursor(); nc.valid(); nc.next()) {
				Node2 v = nc.node();
				if (fn.accept(v)) {
					// Here ier is the inter-edges provider, reassigned after the edge-routing
					// values were read.
					if (preserveEdges || fes.contains(ier.get(v))) {
						grouper.add(v);
					}
				}
				if (fast)
					break;
			}
		}
	}

	/**
	 * A no-op without a grouper; otherwise innerLayouter runs on the grouper's graph once the
	 * grouper is disposed.
	 */
	void disposeGrouper() {
		if (grouper != null) {
			grouper.dispose();
			innerLayouter.layout((LayoutGraph)grouper.getGraph());
			grouper = null;
		}
	}

	public void setBoundsCalculator(BoundsCalculator boundsCalculator) {
		innerLayouter.setBoundsCalculator(boundsCalculator);
	}

	public BoundsCalculator getBoundsCalculator() {
		return innerLayouter.getBoundsCalculator();
	}

	/**
	 * Only providers that exist are removed, so restoreDataKeys sets back exactly those and then
	 * clears the fields.
	 */
	void stashDataKeys(Digraph graph) {
		fixedNodesData = graph.getDataProvider(LayoutKeys.FIXED_NODES_KEY);
		interEdgesData = graph.getDataProvider(LayoutKeys.INTER_EDGES_KEY);
		edgeData = graph.getDataProvider(LayoutKeys.EDGE_ROUTING_KEY);
		if (fixedNodesData != null) {
			graph.removeDataProvider(LayoutKeys.FIXED_NODES_KEY);
		}
		if (interEdgesData != null) {
			graph.removeDataProvider(LayoutKeys.INTER_EDGES_KEY);
		}
		if (edgeData != null) {
			graph.removeDataProvider(LayoutKeys.EDGE_ROUTING_KEY);
		}
	}

	void restoreDataKeys(Digraph graph) {
		if (fixedNodesData != null) {
			graph.setDataProvider(LayoutKeys.FIXED_NODES_KEY, fixedNodesData);
		}
		if (interEdgesData != null) {
			graph.setDataProvider(LayoutKeys.INTER_EDGES_KEY, interEdgesData);
		}
		if (edgeData != null) {
			graph.setDataProvider(LayoutKeys.EDGE_ROUTING_KEY, edgeData);
		}
		fixedNodesData = null;
		interEdgesData = null;
		edgeData = null;
	}

	/**
	 * Returns true when there is no wrapped layouter.
	 */
	public boolean accepts(LayoutGraph graph) {
		boolean modified = true;
		if (getLayouter() != null) {
			extractGroups((Digraph)graph);
			stashDataKeys((Digraph)graph);
			modified = getLayouter().accepts(graph);
			restoreDataKeys((Digraph)graph);
			disposeGrouper();
		}
		return modified;
	}
	
	public void layoutGraph(LayoutGraph graph) {
		if (getLayouter() == null) {
			return;
		}
		extractGroups((Digraph)graph);
		stashDataKeys((Digraph)graph);
		getLayouter().layoutGraph(graph);
		restoreDataKeys((Digraph)graph);
		disposeGrouper();
	}
}
