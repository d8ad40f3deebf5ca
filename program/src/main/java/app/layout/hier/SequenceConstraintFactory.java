/*
 * Collects sequence-constraint records per target object in an int-value map that is published on
 * the given graph under MEMENTO_KEY. Every public builder checks that the factory is still alive,
 * creates a SequenceConstraint tagged with a byte code, an item and index or count values, appends
 * it to the target's list and returns it as an IndexHolder. The add methods use code 1, the remove
 * methods -1, find 0, get 2 and drop -2. restoreMemento empties one target's entry, and clear
 * detaches the map, after which every method throws IllegalStateException.
 */
package app.layout.hier;

import app.base.BendList;
import app.base.Digraph;
import app.base.IntValueMap;
import app.util.EdgeMaps;
import app.util.GraphUtils;

class SequenceConstraintFactory implements LayerConstraintFactory {

	private Digraph theGraph;

	private IntValueMap theData;

	public SequenceConstraintFactory(final Digraph theGraph) {
		this.theGraph = theGraph;
		theData = EdgeMaps
			.createMap();

		if (null != theGraph) {
			theGraph.addDataProvider(MEMENTO_KEY, GraphUtils
				.toProvider((Object) theData));

		}

	}

	public Object getMemento() {
		return theData;
	}

	/**
	 * Only the reference to the map is dropped; the stored lists are left as they are.
	 */
	public void clear() {

		if (null != theGraph) {
			theGraph.removeDataProvider(MEMENTO_KEY);
			theGraph = null;
		}
		theData = null;
	}

	private void ensureAlive() {
		if (null == theData) {
			throw new IllegalStateException(
				"method called after disposal of factory");
		}
	}

	/**
	 * The index defaults to 1 here, while addLayerConstraintAt passes the caller's index instead.
	 */
	public IndexHolder addLayerConstraint(final Object theLayerItem,
			final Object targetConstraint) {
		ensureAlive();
		SequenceConstraint constraint = new SequenceConstraint(
			(byte) 1, theLayerItem, 1);
		addConstraint(targetConstraint, constraint);
		return constraint;
	}

	public IndexHolder addLayerConstraintAt(final Object theLayerItem,
			final Object targetConstraint, final int index) {
		ensureAlive();
		SequenceConstraint constraint = new SequenceConstraint(
			(byte) 1, theLayerItem, index);
		addConstraint(targetConstraint, constraint);
		return constraint;
	}

	/**
	 * The range variants use the four-argument constructor, passing both a count and a position
	 * delta instead of a single index.
	 */
	public IndexHolder addLayerConstraintRange(final Object theFrom,
			final Object theFollowThis, final int theCount,
			final int thePositionDelta) {
		ensureAlive();
		SequenceConstraint constraint = new SequenceConstraint(
			(byte) 1, theFrom, theCount,
			thePositionDelta);
		addConstraint(theFollowThis, constraint);
		return constraint;
	}

	public IndexHolder removeLayerConstraint(final Object theId,
			final Object targetConstraint) {
		ensureAlive();
		SequenceConstraint constraint = new SequenceConstraint(
			(byte) -1, theId, 1);
		addConstraint(targetConstraint, constraint);
		return constraint;
	}

	public IndexHolder removeLayerConstraintAt(final Object theId,
			final Object targetConstraint, final int index) {
		ensureAlive();
		SequenceConstraint constraint = new SequenceConstraint(
			(byte) -1, theId, index);
		addConstraint(targetConstraint, constraint);
		return constraint;
	}

	public IndexHolder removeLayerConstraintRange(final Object theFrom,
			final Object theTo, final int theCount, final int thePositionDelta) {
		ensureAlive();
		SequenceConstraint constraint = new SequenceConstraint(
			(byte) -1, theFrom, theCount,
			thePositionDelta);
		addConstraint(theTo, constraint);
		return constraint;
	}

	/**
	 * Even this lookup appends a new record, code 0 with index 0, to the target's list rather than
	 * reading existing ones.
	 */
	public IndexHolder findLayerConstraint(final Object theLayerItem,
			final Object targetConstraint) {
		ensureAlive();
		SequenceConstraint constraint = new SequenceConstraint(
			(byte) 0, theLayerItem, 0);
		addConstraint(targetConstraint, constraint);
		return constraint;
	}

	/**
	 * The record carries no item (null) and index 0, as does the drop record below.
	 */
	public IndexHolder getLayerConstraint(final Object targetConstraint) {
		ensureAlive();
		SequenceConstraint constraint = new SequenceConstraint(
			(byte) 2, null, 0);
		addConstraint(targetConstraint, constraint);
		return constraint;
	}

	public IndexHolder dropLayerConstraints(final Object targetConstraint) {
		ensureAlive();
		SequenceConstraint constraint = new SequenceConstraint(
			(byte) -2, null, 0);
		addConstraint(targetConstraint, constraint);
		return constraint;
	}

	/**
	 * Setting the entry to null makes the next addConstraint for this object start a fresh list.
	 */
	public void restoreMemento(final Object constraintObj) {
		ensureAlive();
		theData.set(constraintObj, null);
	}

	/**
	 * Records accumulate in call order and duplicates are kept, since nothing is compared before
	 * the add.
	 */
	private void addConstraint(final Object targetConstraint,
			final SequenceConstraint constraint) {

		// constraints are collected in a list per target
		BendList lList = (BendList) theData.get(
			targetConstraint);
		if (null == lList) {
			lList = new BendList();
			theData.set(targetConstraint, lList);
		}
		lList.add(constraint);
	}

}
