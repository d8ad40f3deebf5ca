/*
 * Records ordering constraints between arbitrary objects as a directed graph in a separate
 * Digraph. Each object gets one node, made on first use through a HashMap lookup, and each
 * constraint becomes an edge. A boolean node map holds a mark per object, set by addItem and
 * removeItem. Both maps are published as data providers on that Digraph, which is itself published
 * on the given graph under MEMENTO_KEY. After reset every public method throws
 * IllegalStateException.
 */
package app.layout.hier;

import app.base.Digraph;
import app.base.Node2;
import app.base.NodeIntMap;
import app.util.GraphUtils;

import java.util.HashMap;

class NodeOrderFactory extends SequenceKeys implements SequenceConstraints {

	private Digraph theGraph;
	private Digraph theData;

	private final HashMap theId2Node;
	private final NodeIntMap theHeadTails;

	NodeOrderFactory(final Digraph theGraph) {
		this.theGraph = theGraph;
		this.theData = new Digraph();
		theId2Node = new HashMap();
		theHeadTails = theData.createNodeMap();
		theData.addDataProvider(id2NodeKey, GraphUtils
			.toProvider(theId2Node));
		theData.addDataProvider(headTailKey, theHeadTails);

		if (null != theGraph) {
			theGraph.addDataProvider(MEMENTO_KEY, GraphUtils.toProvider(theData));
		}
	}

	public Object getState() {
		return theData;
	}

	public void reset() {

		if (null != theGraph) {
			theGraph.removeDataProvider(MEMENTO_KEY);
			theGraph = null;
		}
		// Providers are removed before the node map is disposed, and nulling theData is what makes
		// ensureAlive fail from then on.
		theData.removeDataProvider(headTailKey);
		theData.removeDataProvider(id2NodeKey);
		theData.disposeNodeMap(theHeadTails);
		theData = null;
	}

	private void ensureAlive() {
		if (null == theData) {
			throw new IllegalStateException(
				"method called after disposal of factory");
		}
	}

	/**
	 * The first argument becomes the edge target and the second the source; adding the same pair
	 * twice creates a second parallel edge, since no existing edge is looked up.
	 */
	public void addConstraint(final Object theConstraintAfter, final Object sequenceItem) {
		ensureAlive();
		if (null == theConstraintAfter) {
			throw new IllegalArgumentException("reference == null");
		}
		if (null == sequenceItem) {
			throw new IllegalArgumentException("before == null");
		}

		// the edge points from the earlier item to the later one
		theData.createEdge(getNode(sequenceItem), getNode(theConstraintAfter));

	}

	/**
	 * Creates an edge from theNode's node to theOnlyBefore's node, both made on demand by getNode;
	 * no edge is deleted here.
	 */
	public void removeConstraint(final Object theNode, final Object theOnlyBefore) {
		ensureAlive();
		if (null == theNode) {
			throw new IllegalArgumentException("reference == null");
		}
		if (null == theOnlyBefore) {
			throw new IllegalArgumentException("after == null");
		}
		theData
			.createEdge(getNode(theNode), getNode(theOnlyBefore));

	}

	public void addItem(final Object theItemToAdd) {
		ensureAlive();
		if (null == theItemToAdd) {
			throw new IllegalArgumentException("null");
		}
		setMark(getNode(theItemToAdd), true);
	}

	/**
	 * Stores false for the object's node rather than deleting it, so the object keeps its node.
	 */
	public void removeItem(final Object theItemToRemove) {
		ensureAlive();
		if (null == theItemToRemove) {
			throw new IllegalArgumentException("null");
		}
		setMark(getNode(theItemToRemove), false);
	}

	/**
	 * Keys match by equals and hashCode, so equal objects share one node; this class never removes
	 * a node once created.
	 */
	private Node2 getNode(final Object sequenceComponent) {
		Node2 n = (Node2) theId2Node.get(sequenceComponent);
		if (null == n) {
			n = theData.createNode();
			theId2Node.put(sequenceComponent, n);
		}
		return n;
	}

	private void setMark(final Node2 n, final boolean lDirection) {
		theHeadTails.setBool(n, lDirection);
	}
}
