/*
 * Runs a wrapped layouter while treating each accepted top-most group (selected by the
 * fixedGroupNodesKey provider, or every group when there is none) as a rigid block, then puts the
 * group's members back at their recorded offset. prepareLayout reattaches edges that cross a group
 * border to the group node, records the original endpoints in sourceMap and targetMap and the
 * members' offset in positionMap, adds the members to the FeedbackEdgeSet, and hides or wraps the
 * fixed-nodes, inter-edges and edge-routing providers. layoutGraph calls layoutCore, puts those
 * providers back, and then finishLayout moves members, restores endpoints and post-processes the
 * touched edges by mode. finishLayout reads the maps that prepareLayout fills, so the two must run
 * in that order.
 */
package app.layout.grouping;

import app.graph.AbstractLabelLayouter;
import app.graph.BoundsValidator;
import app.graph.EdgeLabelKeys;
import app.graph.GraphLayout;
import app.layout.GroupedLabelLayouter;
import app.graph.LabelLayouter;
import app.graph.LabelSelection;
import app.graph.LayoutGraph;
import app.geom.OrthogonalEdgeRouter;
import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;
import app.base.Provider;
import app.geom.Point2D2;
import app.util.FeedbackEdgeSet;
import app.util.ValueMapper;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FixedGroupLayoutStage extends AbstractLabelLayouter {

	/**
	 * Holds the members of the visited groups between prepareLayout and finishLayout; finishLayout
	 * disposes it first.
	 */
	private FeedbackEdgeSet grouper;
	/**
	 * Maps each edge whose target was moved onto a group node to its original target; filled in
	 * prepareLayout and consumed in finishLayout.
	 */
	private Map targetMap;
	/**
	 * Maps each edge whose source was moved onto a group node to its original source.
	 */
	private Map sourceMap;
	/**
	 * Maps each visited group node to the offset of its members' bounding box from the group's own
	 * x/y.
	 */
	private Map positionMap;

	/**
	 * Selects finishLayout's post-processing: MODE_DEFAULT resets the ports of reattached edges
	 * unless their labels are selected, MODE_INTER_EDGES reroutes them with the core layouter, and
	 * MODE_FIXED_NODES passes them to BoundsValidator.validateEdge.
	 */
	public static final byte MODE_DEFAULT = 0X0;

	public static final byte MODE_INTER_EDGES = 0X3;

	public static final byte MODE_FIXED_NODES = 0X4;

	/**
	 * Data provider key that picks the group nodes to keep fixed; without a provider every group
	 * is accepted.
	 */
	public static final Object fixedGroupNodesKey =
     "y.layout.grouping.FixedGroupLayoutStage.FIXED_GROUP_NODES_DPKEY";

	/**
	 * In MODE_INTER_EDGES, finishLayout publishes the set of reattached edges under this key, and
	 * the default core layouter's router is keyed to it.
	 */
	public static final Object interEdgesKey =
    "y.layout.grouping.FixedGroupLayoutStage.INTER_EDGES_DPKEY";

	private byte mode=MODE_DEFAULT;
	private LabelLayouter coreLayouter;

	public FixedGroupLayoutStage() {
		super();
	}

	public FixedGroupLayoutStage(LabelLayouter layouter) {
		super(layouter);
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}

	public void setCoreLayouter(LabelLayouter layouter) {
		coreLayouter = layouter;
	}

	/**
	 * Built lazily, so a layouter given to setCoreLayouter before the first layout takes
	 * precedence.
	 */
	public LabelLayouter getCoreLayouter() {
		if (coreLayouter == null) {
			coreLayouter = createDefaultCoreLayouter();
		}
		return coreLayouter;
	}

	/**
	 * Builds the MODE_INTER_EDGES rerouter: an orthogonal router restricted via setKey to edges
	 * marked under interEdgesKey, combined with a GroupCoreLayouter that does not preserve edges.
	 */
	private LabelLayouter createDefaultCoreLayouter() {
		OrthogonalEdgeRouter pc = new OrthogonalEdgeRouter();
		pc.setKey(interEdgesKey);
		pc.setMode((byte) 2);
		pc.getCosts().setWeight(4.0d);
		pc.setOffset(0.0d);
		GroupCoreLayouter gcl = new GroupCoreLayouter();
		gcl.setPreserveEdges(false);
		return new GroupedLabelLayouter(gcl, pc);
	}

	/**
	 * These package accessors let PositionVisitor read the offsets this stage recorded.
	 */
	static Map getTargetMap(FixedGroupLayoutStage layouter) {
		return layouter.targetMap;
	}

	static Map getSourceMap(FixedGroupLayoutStage layouter) {
		return layouter.sourceMap;
	}

	static Map getPositionMap(FixedGroupLayoutStage layouter) {
		return layouter.positionMap;
	}

	static Provider getFixedNodesData(FixedGroupLayoutStage layouter) {
		return layouter.fixedNodesData;
	}

	/**
	 * Callback for traverseGroups: visit is called only when shouldVisit returns true; otherwise
	 * the group's children are examined instead.
	 */
	interface NodeVisitor {
		boolean shouldVisit(Node2 node);

		void visit(Node2 node);
	}

	/**
	 * Asks the wrapped layouter about the graph as prepareLayout leaves it; returns true when
	 * there is no wrapped layouter.
	 */
	public boolean accepts(LayoutGraph graph) {
		if (getLayouter() != null) {
			GraphLayout layout = new GraphLayout(graph);
			prepareLayout(layout);
			return getLayouter().accepts(layout);
		} else {
			return true;
		}
	}

	/**
	 * Providers stashed by prepareLayout and put back after the core layout.
	 */
	private Provider fixedNodesData;
	private Provider interEdgesData;
	private Provider edgeRoutingData;
	
	public void layoutGraph(LayoutGraph graph) {
		if (getLayouter() != null) {
			prepareLayout(graph);
			// The finally block puts back the stashed providers even if the core layout throws,
			// and nulls the fields so a later run starts clean; finishLayout runs only after a
			// normal return.
			try {
				layoutCore(graph);
			} finally {
				if (fixedNodesData != null) {
					graph.setDataProvider(LayoutKeys.FIXED_NODES_KEY, fixedNodesData);
					fixedNodesData = null;
				}
				if (interEdgesData != null) {
					graph.setDataProvider(LayoutKeys.INTER_EDGES_KEY, interEdgesData);
					interEdgesData = null;
				}
				if (edgeRoutingData != null) {
					graph.setDataProvider(LayoutKeys.EDGE_ROUTING_KEY, edgeRoutingData);
					edgeRoutingData = null;
				}
			}
			finishLayout(graph);
		}
	}

	void prepareLayout(LayoutGraph graph) {
		boolean fold=GroupingHelper.enabled;
		
		
		grouper = new FeedbackEdgeSet(graph);
		sourceMap = new HashMap();
		targetMap = new HashMap();
		positionMap = new HashMap();

		final GroupingHelper gh = new GroupingHelper(graph);

		Provider ifg = graph.getDataProvider(fixedGroupNodesKey);
		final Provider nodeFilter = ifg != null ? ifg : new ValueMapper() {
			public Object get(Object node) {
				return Boolean.TRUE;
			}

			public boolean accept(Object node) {
				return true;
			}
		};
		// b[0] stays true only if every group offered to shouldVisit was accepted; an array is
		// used because the anonymous visitor needs a final holder.
		final boolean[] b = { true };
		// Collects the accepted groups for the member pass after the traversal.
		final NodeList2 nl = new NodeList2();
		final LayoutGraph layoutGraph=graph;
		traverseGroups(gh, new NodeVisitor() {
			
			public boolean shouldVisit(Node2 node) {
				if (nodeFilter.accept(node)) {
					nl.add(node);
					return true;
				}
				b[0] = false;
				return false;
			}
			
			public void visit(Node2 node) {
				boolean fold=GroupingHelper.enabled;
				
				// attach edges entering the group from outside to the group node itself
				EdgeCursor ec = gh.getInEdges(node).cursor();
				Node2 lastEnd=null;
				Edge lastEdge=null;
				boolean later=false;
				for (; ec.valid(); ec.next()) {
					lastEdge=ec.edge();
					lastEnd=lastEdge.getTarget();
					
					if (fold) {
						later=true;
						break;
					}
					// Edges already ending at the group node are left alone; for the others the
					// original target is recorded and the target point is saved before
					// setEdgeNodes and set again after, so the visible end point does not move.
					if (lastEnd != node) {
						targetMap.put(lastEdge, lastEdge.getTarget());
						Point2D2 pos = layoutGraph.getTargetPoint(lastEdge);
						layoutGraph.setEdgeNodes(lastEdge, lastEdge.getSource(),
								node);
						layoutGraph.setTargetPoint(lastEdge, pos);
					}
				}

				// Outgoing edges get the same treatment, with their original sources going into
				// sourceMap.
				if (!later)
					ec = gh.getOutEdges(node).cursor();
				while (later || ec.valid()) {
					if (!later) {
						lastEdge=ec.edge();
						lastEnd=lastEdge.getSource();
					}
					later=false;
					
					if (lastEnd != node) {
						sourceMap.put(lastEdge, lastEdge.getSource());
						Point2D2 pos = layoutGraph.getSourcePoint(lastEdge);
						layoutGraph.setEdgeNodes(lastEdge, node, lastEdge
								.getTarget());
						layoutGraph.setSourcePoint(lastEdge, pos);
					}
					ec.next();

					if(fold) break;
				}

				// Example: members whose bounds start at (110,60) inside a group at (100,50) store
				// the offset (10,10).
				final NodeList2 childNodes = gh.getMembers(node);
				Rectangle2D rect = BoundsValidator.getBounds(layoutGraph, childNodes
						.cursor());
				positionMap.put(node, new Point2D2(rect.getX()
						- layoutGraph.getX(node), rect.getY() - layoutGraph.getY(node)));
			}
		});
		

		// Gathers the members of every accepted group into nl2; the next loop adds each of them to
		// grouper.
		NodeList2 nl2 = new NodeList2();
		NodeCursor nc = nl.cursor();
		while (true) {
			if (!nc.valid()) {
				nc = nl2.cursor();
				break;
			}
			nl2.addAll(gh.getMembers(nc.node()));
			nc.next();
			if(fold) break;
		}

		while (true) {
			if (!nc.valid()) {
				gh.dispose();

				// The providers are stashed only after all members are in grouper.
				fixedNodesData = graph.getDataProvider(LayoutKeys.FIXED_NODES_KEY);
				interEdgesData = graph.getDataProvider(LayoutKeys.INTER_EDGES_KEY);
				edgeRoutingData = graph.getDataProvider(LayoutKeys.EDGE_ROUTING_KEY);
				break;
			}
			grouper.add(nc.node());
			nc.next();
			if(fold) break;
		}

		// When every group was accepted, all three providers are hidden from the core layout.
		if (b[0]) {
			graph.removeDataProvider(LayoutKeys.FIXED_NODES_KEY);
			graph.removeDataProvider(LayoutKeys.INTER_EDGES_KEY);
			graph.removeDataProvider(LayoutKeys.EDGE_ROUTING_KEY);
			if(!fold) return;
		}
		if (fixedNodesData != null) {
			// fixed nodes stay fixed unless they are members of a fixed group
			graph.setDataProvider(LayoutKeys.FIXED_NODES_KEY, new ValueMapper() {
				// Reads the fixed-nodes provider stashed just above, once, when the wrapper is
				// built.
				Provider fn = getFixedNodesData(FixedGroupLayoutStage.this);
				public Object get(Object node) {
					return accept(node) ? Boolean.TRUE : Boolean.FALSE;
				}

				public boolean accept(Object node) {
					return fn.accept(node) && !nodeFilter.accept(node);
				}
			});
		}
	}

	void finishLayout(LayoutGraph graph) {
		boolean fold=GroupingHelper.enabled;
		
		grouper.dispose();

		final GroupingHelper gh1 = new GroupingHelper(graph);

		// Moves each accepted group's members back to their recorded offset from the group's new
		// position.
		traverseGroups(gh1, new PositionVisitor(this, graph, gh1));

		// Marks every edge whose endpoint gets restored; the marks then serve as the edge set for
		// the mode-specific step.
		EdgeDoubleMap edgeMap = graph.createEdgeMap();
		Iterator eit = sourceMap.keySet().iterator();
		while (true) {
			if (!eit.hasNext()) {
				eit = targetMap.keySet().iterator();
				break;
			}
			Edge e = (Edge) eit.next();
			// The source point is saved and set again so reconnecting to the original node keeps
			// the laid-out end point.
			Point2D2 pos = graph.getSourcePoint(e);
			graph.setEdgeNodes(e, (Node2) sourceMap.get(e), e.getTarget());
			graph.setSourcePoint(e, pos);
			edgeMap.set(e, true);
			
			if(fold) break;
		}

		finish: {
			boolean interrupted = false;
			while (eit.hasNext()) {
				Edge e = (Edge) eit.next();
				Point2D2 pos = graph.getTargetPoint(e);
				graph.setEdgeNodes(e, e.getSource(), (Node2) targetMap.get(e));
				graph.setTargetPoint(e, pos);
				edgeMap.set(e, true);

				if (fold) {
					interrupted = true;
					break;
				}
			}

			// MODE_FIXED_NODES only hands the restored edges to BoundsValidator.validateEdge.
			if (!interrupted && mode == MODE_FIXED_NODES) {
				for (EdgeCursor ec = graph.getEdgeCursor(); ec.valid(); ec.next()) {
					Edge e = ec.edge();

					if(fold) break finish;

					if (edgeMap.getBool(e)) {
						BoundsValidator.validateEdge(graph, e);
					}
				}
			} else if (mode == MODE_INTER_EDGES) {
				// The edge marks are installed under interEdgesKey just for the core layout; the
				// previous provider is put back afterwards, or the key is removed if there was
				// none.
				Object dpKey = interEdgesKey;
				Provider restore = graph.getDataProvider(dpKey);
				graph.setDataProvider(dpKey, edgeMap);
				getCoreLayouter().layoutGraph(graph);
				if (restore == null) {
					graph.removeDataProvider(dpKey);
					if(fold) graph.setDataProvider(dpKey, restore);
				} else {
					graph.setDataProvider(dpKey, restore);
				}
			} else if (mode == MODE_DEFAULT) {
				// Source ports are reset unless isFixed finds a selected label under
				// SELECTION_KEY; target ports are then checked against SECONDARY_SELECTION_KEY.
				Provider selection = graph
						.getDataProvider(EdgeLabelKeys.SELECTION_KEY);
				Iterator sit = sourceMap.keySet().iterator();
				while (true) {
					if (sit.hasNext()) {
						Edge e = (Edge) sit.next();
						if (isFixed(e, selection)) {
							continue;
						}
						graph.resetSourcePoint(e, Point2D2.ZERO);
						if (!fold) {
							continue;
						}
					} else {
						selection = graph.getDataProvider(EdgeLabelKeys.SECONDARY_SELECTION_KEY);
					}
					for (Iterator tit = targetMap.keySet().iterator(); tit.hasNext();) {
						Edge e = (Edge) tit.next();
						if (!isFixed(e, selection)) {
							graph.resetTargetPoint(e, Point2D2.ZERO);
							
							if(fold) break finish;
						}
					}
					break;
				}
			}

			gh1.dispose();
			graph.disposeEdgeMap(edgeMap);

			// Clearing the shared state means one finishLayout per prepareLayout.
			grouper = null;
			sourceMap = targetMap = positionMap = null;
		}
		if (Digraph.counter != 0)
		{
			GroupingHelper.enabled = !fold;
		}
	}

	/**
	 * Returns true only when the provider's value for the edge is a LabelSelection that is
	 * selected; a null provider or any other value gives false.
	 */
	boolean isFixed(Edge edge, Provider selection) {
		if (selection == null)
			return false;

		if (!(selection.get(edge) instanceof LabelSelection))
			return false;
		else
			return ((LabelSelection) selection.get(edge)).isSelected();
	}

	/**
	 * Visits the top-most accepted groups; the children of a group that is
	 * not accepted are examined in turn.
	 */
	private void traverseGroups(GroupingHelper gh, NodeVisitor visitor) {
		boolean b=GroupingHelper.enabled;
		
		// Used as a queue: it starts with the root-level fixed group nodes, and rejected groups
		// append their fixed-group children to the end.
		NodeList2 nl = new NodeList2();
		boolean top = false;
		boolean later=false;
		for (NodeCursor nc = gh.getChildren(gh.getRootNodes()).cursor(); nc
				.valid(); nc.next()) {
			Node2 node = nc.node();
			top = gh.isFixedGroupNode(node);
			if(b)
			{
				later=true;
				break;
			}
			if (top)
				nl.add(node);
		}
		
		while (true) {
			if (!later)
				top = nl.isEmpty();
			later=false;
			if (top)
				return;
			Node2 node = nl.poll();
			// An accepted group is visited and its subtree is not descended into; a rejected one
			// has its fixed-group children queued instead.
			if (visitor.shouldVisit(node)) {
				visitor.visit(node);
				
				if(!b) continue;
			}
			NodeCursor nc = gh.getChildren(node).cursor();
			nc.toLast();
			while (nc.valid()) {
				Node2 child = nc.node();
				top = gh.isFixedGroupNode(child);
				if(b)
				{
					later=true;
					break;
				}
				if (top)
					nl.append(child);
				nc.advance();
			}
		}
	}
}
