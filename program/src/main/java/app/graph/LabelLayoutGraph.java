package app.graph;

import app.base.Cursor2;
import app.base.Edge;
import app.base.EdgeDoubleMap;
import app.base.Node2;
import app.base.NodeIntMap;
import app.util.GraphSupport;

import java.util.HashMap;
import java.util.Map;

/**
 * A LayoutGraph implementation, capable of storing additional label data.
 */
public class LabelLayoutGraph extends LayoutGraph {
	/**
	 * Keep these without an initializer. They may be created during the superclass constructor,
	 * and an initializer, even = null, would run after it and wipe them. Hence the null checks in
	 * the getters and the constructor.
	 */
	private NodeIntMap nodeLayouts;
	private EdgeDoubleMap edgeBends;
	
	protected NodeIntMap nodeLabelLayouts;
	
	protected EdgeDoubleMap edgeLabelLayouts;
	
	/**
	 * These map each label back to its owner. A label can have only one owner, since the editor
	 * throws when the label is already a key here.
	 */
	protected Map nodeLabelOwners = new HashMap();
	protected Map edgeLabelOwners = new HashMap();	
	
	//////////////////////////////////////////////////////////////////
	// START Creating an instance
	//////////////////////////////////////////////////////////////////	
	
	/**
	 * Creates a new LabelLayoutGraph.
	 */
	public LabelLayoutGraph() {
		nodeLayouts = createNodeMap();
		nodeLabelLayouts = createNodeMap();
		
		edgeBends = createEdgeMap();
		edgeLabelLayouts = createEdgeMap();
	}

	/**
	 * Creates a copy of <code>g</code>.
	 */
	public LabelLayoutGraph(LayoutGraph g) {
		this(g, g.nodes());
	}
	
	/**
	 * Creates a copy of <code>g</code> using the given cursor.
	 */
	public LabelLayoutGraph(LayoutGraph g, Cursor2 settings) {
		super(g,settings);
		
		// The copy above has already filled these maps with the copied layouts.
		if (nodeLayouts == null) nodeLayouts = createNodeMap();
		if (edgeBends == null) edgeBends = createEdgeMap();
		
		// The label stores are made new after the copy, so the copy starts with no label arrays.
		nodeLabelLayouts = createNodeMap();
		edgeLabelLayouts = createEdgeMap();
	}
	
	/**
	 * Creates the factory of this graph.
	 */
	protected GraphSupport.Factory createFactory() {
		return new LayoutGraphSupport.Factory();
	}
	
	/**
	 * Creates a copy of <code>g</code> using the given cursor.
	 */
	public LabelLayoutGraph(LabelLayoutGraph g, Cursor2 settings) {
		// The cast picks the LayoutGraph constructor. Without it, this call would name this same
		// constructor.
		this((LayoutGraph)g, settings);
	}
	//////////////////////////////////////////////////////////////////
	// END Creating an instance
	//////////////////////////////////////////////////////////////////	
	
	
	/**
	 * Returns the layout associated with the given node.
	 */
	public NodeBounds2 getNodeLayout(Node2 n) {
		// A missing layout is made and stored, so each node keeps one layout object and changes to
		// it last.
		if (nodeLayouts == null) nodeLayouts = createNodeMap();
		NodeBounds2 bounds = (NodeBounds2)nodeLayouts.get(n);
		if (bounds == null) {
			bounds = newNodeLayout();
			nodeLayouts.set(n,bounds);
		}
		return bounds;
	}
	
	/**
	 * Associates the given layout with the given node.
	 */
	public void setNodeLayout(Node2 n, NodeBounds2 newLayout) {
		nodeLayouts.set(n, newLayout);
	}
	
	/**
	 * Associates the given <code>LabelPath</code> with the given edge.
	 */
	public void setEdgeBends(Edge e, LabelPath newPath) {
		edgeBends.set(e, newPath);
	}
	
	/**
	 * Returns the <code>LabelPath</code> associated with the given edge.
	 */
	public LabelPath getEdgeLayout(Edge e) {
		if (edgeBends == null) edgeBends = createEdgeMap();
		LabelPath path = (LabelPath)edgeBends.get(e);
		// As for nodes, the path made here is stored, so later calls give the same object.
		if (path == null) {
			path = newEdgeBends();
			edgeBends.set(e,path);
		}
		return path;
	}
	
	/**
	 * Returns the label models associated with a node.
	 */
	public EdgeLabel[] getNodeLabelLayouts(Node2 n) {
		EdgeLabel[] labels = (EdgeLabel[])nodeLabelLayouts.get(n);
		if (labels == null) {
			// A node without labels gets an empty array stored, so the result is never null.
			labels = new EdgeLabel[0];
			nodeLabelLayouts.set(n, labels);
		}
		return labels;
	}
	
	/**
	 * Makes the given label the only label of a node.
	 * @see #setNodeLabelLayouts
	 */
	public void addNodeLabel(Node2 n, EdgeLabel label) {
		// Replaces the node's earlier labels instead of adding to them.
		setNodeLabelLayouts(n, new EdgeLabel[] { label });
	}
	
	/**
	 * Associates the given <code>labels</code> with a node.
	 */
	public void setNodeLabelLayouts(Node2 n, EdgeLabel[] labels) {
		boolean localAssert = LayoutGraph.skipLoops;
		
		Object obj = nodeLabelLayouts.get(n);
		replace: {
			if (obj instanceof EdgeLabel[]) {
				EdgeLabel[] oldLabels = (EdgeLabel[])obj;
				
				for (int i = 0; i < oldLabels.length; i++) {
					EdgeLabel model = oldLabels[i];
					nodeLabelOwners.remove(model);
					
					if (localAssert)
						break replace;
				}
			}
			nodeLabelLayouts.set(n, labels);
		}
		
		for (int i = 0; i < labels.length; i++) {
			EdgeLabel model = labels[i];
			
			nodeLabelOwners.put(model, n);
			
			if (localAssert)
				break;
		}
	}
	
	/**
	 * Assigns new label candidates to an edge.
	 */
	public void setEdgeLabelLayouts(Edge e, LabelCandidate[] labels) {
		boolean localAssert = LayoutGraph.skipLoops;
		
		Object obj = edgeLabelLayouts.get(e);
		replace: {
			if (obj instanceof LabelCandidate[]) {
				LabelCandidate[] oldLabels = (LabelCandidate[])obj;
				
				for (int i = 0; i < oldLabels.length; i++) {
					LabelCandidate model = oldLabels[i];
					edgeLabelOwners.remove(model);
					
					if (localAssert)
						break replace;
				}
			}
			edgeLabelLayouts.set(e, labels);
		}
		
		for (int i = 0; i < labels.length; i++) {
			LabelCandidate model = labels[i];
			
			edgeLabelOwners.put(model, e);
			
			if (localAssert)
				break;
		}
	}
	
	/**
	 * Returns the label candidates for an edge.
	 */
	public LabelCandidate[] getEdgeLabelLayouts(Edge e) {
		LabelCandidate[] labels = (LabelCandidate[])edgeLabelLayouts.get(e);
		if (labels == null) {
			// As for nodes, an empty array is stored, so the result is never null.
			labels = new LabelCandidate[0];
			edgeLabelLayouts.set(e, labels);
		}
		return labels;
	}
	
	/**
	 * Returns the node that owns the given label.
	 */
	public Node2 getNodeLabelOwner(EdgeLabel model) {
		// Null for a label that no node of this graph owns.
		return (Node2)nodeLabelOwners.get(model);
	}
	
	/**
	 * Returns the edge that owns the given label candidate.
	 */
	public Edge getEdgeLabelOwner(LabelCandidate model) {
		return (Edge)edgeLabelOwners.get(model);
	}
	
	//////////////////////////////////////////////////////////////////
	// START Factory methods
	//////////////////////////////////////////////////////////////////

	protected LabelPath newEdgeBends() {
		// The getters call these factories for a missing entry. A subclass can override them to
		// supply other layout types.
		return new EdgeLayout();
	}

	protected NodeBounds2 newNodeLayout() {
		return new NodeBounds3();
	}
	
	//////////////////////////////////////////////////////////////////
	// END Factory methods
	//////////////////////////////////////////////////////////////////
	
	protected LabelLayoutContext createLabelEditor() {
		return new LabelEditor();
	}
	
	private class LabelEditor extends LayoutGraph.AbstractLabelEditor {
		private final LabelLayoutGraph owner;
		
		/**
		 * Creates a new LabelEditor object.
		 */
		private LabelEditor() {
			// Always the enclosing graph, so getGraph and the casts in the helpers below hold.
			owner = LabelLayoutGraph.this;
		}
		
		public LayoutGraph getGraph() {
			return (LayoutGraph)owner;
		}
		
		public void addNodeLabel(Node2 n, EdgeLabel model) {
			LayoutGraph g = getGraph();
			// A label can belong to only one node. One already held anywhere in this graph throws,
			// even when it is the same node.
			if (hasNodeLabel(g, model))
				throw new IllegalArgumentException(
						"NodeLabelLayout already added!");
			// This is the editor's own getter, which can give null, unlike the graph's. Hence the
			// check.
			EdgeLabel[] labels = getNodeLabelLayouts(g, n);
			if (labels == null)
				labels = new EdgeLabel[0];

			EdgeLabel[] newLabels = new EdgeLabel[labels.length + 1];
			// The editor's own setter stores the array only, so the owner entry is added
			// separately below. The old labels keep their order and the new one goes last.
			setNodeLabelLayouts(g, n, newLabels);
			System.arraycopy(labels, 0, newLabels, 0, labels.length);
			newLabels[labels.length] = model;
			putNodeLabelOwner(g, n, model);
		}
		
		public void addEdgeLabel(Edge e, LabelCandidate model) {
			LayoutGraph g = getGraph();
			// The same rule holds for edges: a label already held by any edge throws.
			if (hasEdgeLabel(g, model))
				throw new IllegalArgumentException(
						"EdgeLabelLayout already added!");
			LabelCandidate[] labels = getEdgeLabelLayouts(g, e);
			if (labels == null)
				labels = new LabelCandidate[0];

			LabelCandidate[] newLabels = new LabelCandidate[labels.length + 1];
			// As for nodes, this stores the array only, and the owner entry follows.
			setEdgeLabelLayouts(g, e, newLabels);
			System.arraycopy(labels, 0, newLabels, 0, labels.length);
			newLabels[labels.length] = model;
			putEdgeLabelOwner(g, e, model);
		}
		
		private void putNodeLabelOwner(LayoutGraph g, Node2 owner, EdgeLabel c) {
			((LabelLayoutGraph) g).nodeLabelOwners.put(c, owner);
		}

		private boolean hasNodeLabel(LayoutGraph g, EdgeLabel c) {
			return ((LabelLayoutGraph) g).nodeLabelOwners.containsKey(c);
		}

		private void putEdgeLabelOwner(LayoutGraph g, Edge owner, LabelCandidate c) {
			((LabelLayoutGraph) g).edgeLabelOwners.put(c, owner);
		}

		private boolean hasEdgeLabel(LayoutGraph g, LabelCandidate c) {
			return ((LabelLayoutGraph) g).edgeLabelOwners.containsKey(c);
		}

		void setNodeLabelLayouts(LayoutGraph g, Node2 n, EdgeLabel[] labels) {
			((LabelLayoutGraph) g).nodeLabelLayouts.set(n, labels);
		}

		EdgeLabel[] getNodeLabelLayouts(LayoutGraph g, Node2 n) {
			return (EdgeLabel[]) ((LabelLayoutGraph) g).nodeLabelLayouts
					.get(n);
		}

		void removeNodeLabelOwner(LayoutGraph g, EdgeLabel l) {
			((LabelLayoutGraph) g).nodeLabelOwners.remove(l);
		}

		void setEdgeLabelLayouts(LayoutGraph g, Edge e, LabelCandidate[] labels) {
			((LabelLayoutGraph) g).edgeLabelLayouts.set(e, labels);
		}

		LabelCandidate[] getEdgeLabelLayouts(LayoutGraph g, Edge e) {
			return (LabelCandidate[]) ((LabelLayoutGraph) g).edgeLabelLayouts
					.get(e);
		}

		void removeEdgeLabelOwner(LayoutGraph g, LabelCandidate l) {
			((LabelLayoutGraph) g).edgeLabelOwners.remove(l);
		}
	}
}
