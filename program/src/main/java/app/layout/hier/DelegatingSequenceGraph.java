package app.layout.hier;

import app.geom.SlotRange;
import app.base.Edge;
import app.base.EdgeList;
import app.base.ListCursor;

/**
 * A SequenceGraph that delegates to another one.
 */
class DelegatingSequenceGraph implements SequenceGraph {
  
  /**
   * Set once in the constructor. Every query below is passed to it unchanged, so a null delegate
   * fails on the first call.
   */
  private final SequenceGraph theDelegate;
  /**
   * Owned by this wrapper, not by the delegate. It is created lazily on first use.
   */
  private SlotRange[] theSlotCache;
  
  /**
   * Wraps the given graph.
   * @param d the delegate to wrap
   */
  public DelegatingSequenceGraph(final SequenceGraph d) {
    theDelegate = d;
  }
  
  /**
   * Returns a cache of this wrapper.
   * @return an array with four slot-ranges, created on first use
   */
  public SlotRange[] getSlotCache() {
    // Created once with four null entries. Later calls return the same array, so entries written
    // by callers persist between calls.
    if (null == theSlotCache) {
      theSlotCache = new SlotRange[4];
    }
    return theSlotCache;
  }
  
  /**
   * Removes the specified edge from the delegate.
   * @param theEdge the specified edge
   */
  public void removeEdge(final Edge theEdge) {
    // Changes the delegate itself. This wrapper keeps no edge state of its own.
    theDelegate.removeEdge(theEdge);
  }

  /**
   * Returns the node list of the delegate.
   * @return the node list of the delegate
   */
  public ListCursor getNodeList() {
    return theDelegate.getNodeList();
  }
  
  /**
   * Returns the delegate's node at the given position.
   * @param thePosition the specified position of the node.
   * @return the node at the given position
   */
  public NodeGeometry getNodeAt(final int thePosition) {
    return theDelegate.getNodeAt(thePosition);
  }

  /**
   * Returns the delegate's minimum position at the given index.
   * @param thePosition the specified index
   * @return the minimum position at the given index
   */
  public double getMinPositionAt(final int thePosition) {
    return theDelegate.getMinPositionAt(thePosition);
  }

  /**
   * Returns the edge list of the delegate.
   * @return the edge list of the delegate
   */
  public EdgeList getBends() {
    return theDelegate.getBends();
  }

  /**
   * Returns the delegate's first node at the given index.
   * @param thePosition the specified index
   * @return the first node at the given index
   */
  public NodeGeometry getFirstAt(final int thePosition) {
    return theDelegate.getFirstAt(thePosition);
  }

  /**
   * Returns the delegate's position at the given index.
   * @param thePosition the specified index
   * @return the position at the given index
   */
  public double getPositionAt(final int thePosition) {
    return theDelegate.getPositionAt(thePosition);
  }

  /**
   * Returns the delegate's last node at the given index.
   * @param thePosition the specified index
   * @return the last node at the given index
   */
  public NodeGeometry getLastAt(final int thePosition) {
    return theDelegate.getLastAt(thePosition);
  }

  /**
   * Returns the delegate's size at the given index.
   * @param theNodeId the specified index
   * @return the size at the given index
   */
  public double getSizeAt(final int theNodeId) {
    return theDelegate.getSizeAt(theNodeId);
  }

  /**
   * Returns the delegate's rank at the given index.
   * @param theNodeId the specified index
   * @return the rank at the given index
   */
  public int getRankAt(final int theNodeId) {
    return theDelegate.getRankAt(theNodeId);
  }

}
