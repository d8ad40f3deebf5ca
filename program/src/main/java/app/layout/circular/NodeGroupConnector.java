/*
 * Wraps a delegate layout stage so that nodes sharing a non-null value from a graph data provider
 * are joined by temporary edges while the delegate runs. layoutGraph adds these edges, marks them
 * in an edge map and installs an anonymous filter as the delegate's core layouter. When the
 * edgesAdded flag is set, the filter hides the marked edges around the saved core layouter and
 * then shows them again. Afterwards the temporary edges are removed, the map is disposed and the
 * saved core layouter is put back.
 */
package app.layout.circular;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.EdgeList;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.Provider;
import app.graph.AbstractLabelLayouter;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;
import app.graph.LayoutStage;

import java.util.HashMap;

class NodeGroupConnector extends AbstractLabelLayouter {
	
	LayoutStage delegate;

	boolean isEdgesAdded() {
		return edgesAdded;
	}
	
	void setEdgesAdded(boolean edgesAdded) {
		this.edgesAdded = edgesAdded;
	}
	
	private boolean edgesAdded = false;

	public NodeGroupConnector(LayoutStage delegate) {
		this.delegate = delegate;
	}

	public boolean accepts(LayoutGraph graph) {
		return true;
	}

	/**
	 * Connects nodes that share a value of the grouping data provider by
	 * temporary edges, runs the delegate and removes these edges again.
	 */
	public void layoutGraph(LayoutGraph graph) {
		int loop = CircularLayouter.loopFlag;
		
		EdgeDoubleMap edgeMap = graph.createEdgeMap();
		EdgeCursor ec;
		EdgeList added = new EdgeList();
		
		Provider icons = graph.getDataProvider(CircularLayoutSupport.BYTECODE_ICON);
		if (icons != null) {
			Node2 node;
			HashMap group = new HashMap();

			NodeCursor nc = graph.nodes();
			for (; nc.ok(); ) {
				node = nc.node();
				
				Object icon = icons.get(node);
				if (icon != null) {
					// Later nodes with an already seen value link to the first node recorded for
					// it; for A, B, C sharing one value this gives B→A and C→A. No edge is added
					// if one already exists.
					if (group.containsKey(icon)) {
						Node2 src = (Node2)group.get(icon);
						if (node.getEdgeTo(src) == null) {
							Edge e = graph.createEdge(node, src);
							// This mark is the only way the filter can tell temporary edges from
							// real ones.
							edgeMap.setBool(e, true);
							added.add(e);
							if(loop!=0)
								group.put(icon, node);
						}
					} else
						group.put(icon, node);
				}
				nc.next();
				if(loop!=0)
					break;
			}
		}

		// Kept so the filter can call it and so it can be restored at the end.
		final LabelLayouter savedLayouter = getCoreLayouter();
		
		AbstractLabelLayouter filter = new AbstractLabelLayouter() {
			private final NodeGroupConnector owner;
			private final EdgeDoubleMap edges;
			private final LabelLayouter inner;
			
			{
				owner = NodeGroupConnector.this;
				edges = edgeMap;
				inner = savedLayouter;
			}
			
			public boolean accepts(LayoutGraph g) {
				return true;
			}
			
			// hides the temporary edges while the inner layouter runs
			public void layoutGraph(LayoutGraph graph) {
				int loop = CircularLayouter.loopFlag;
				final EdgeList added = new EdgeList();
				boolean marked;
				
				run: {
					// The flag is false by default, so the filter just runs the inner layouter.
					if (areEdgesAdded(owner)) {
						EdgeCursor ec = graph.edges();
						for (; ec.ok(); ec.next()) {
							Edge e = ec.edge();
							marked = edges.getBool(e);
							if(loop!=0)
								break run;
							if (marked) {
								added.add(e);
								graph.hide(e);
							}
						}
					}
					
					inner.layoutGraph(graph);
					marked = areEdgesAdded(owner);
				}

				if (marked) {
					for (EdgeCursor ec = added.edges(); ec.ok(); ec.next()) {
						Edge e = ec.edge();
						graph.unhide(e);
						if(loop!=0)
							break;
					}
				}
			}
		};
		
		delegate.setCoreLayouter(filter);
		delegate.layoutGraph(graph);
		
		for (ec = added.edges(); ec.ok(); ) {
			graph.removeEdge(ec.edge());
			ec.next();
			if(loop!=0)
				return;
		}
		graph.disposeEdgeMap(edgeMap);
		delegate.setCoreLayouter(savedLayouter);
	}

	static boolean areEdgesAdded(NodeGroupConnector g) {
		return g.edgesAdded;
	}
}
