package app.layout.hier;

import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.graph.LayoutGraph;
import app.util.DoubleCompare;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Helps out in ordering nodes inside sequences of the layout.
 */
class SequenceOrdering {

  /**
   * Flag whether sequences were built at all.
   *
   * @see #theSequences
   */
  private boolean hasSequences;

  /**
   * The unique positions if we need sequence ordering.
   */
  private LayoutItem[] theSequences;

  /**
   * Creates a new instance.
   */
  public SequenceOrdering() {
    // Stays false until buildSequences finds at least one order item.
    hasSequences = false;
    theSequences = null;
  }

  // //////////////////////////////////////////////////////////////////////////
  // // SEQUENCE STUFF

  /**
   * Sorts the nodes of each layer by their sequence index if the layer is
   * not in sequence order yet.
   *
   * @param theGraph         The instance of the graph to be layouted.
   * @param theInputLayering The input structure instance representing all layers of this graph.
   * @param theOrderingData  The graph-to-layout mapping.
   */
  public final void sortSequenceNodes(final LayoutGraph theGraph,
                                      final LayerGraph theInputLayering,
                                      final GraphMapper theOrderingData) {
    // we can skip all that stuff if we do not have
    // any sequences at all:
    //
    // otherwise we need to sort the nodes:

    if (false == this.hasSequences) {
      // Nothing to sort unless buildSequences ran and found order items.
      return;
    }

    // Indexed by Node.index(), so node indices must lie in 0..nodeCount-1. -1 marks a node without
    // an order item.
    final int[] sequencePositions = new int[theGraph.nodeCount()];

    final class ThePositionComparator implements Comparator {
      private final int[] ranks;

      ThePositionComparator(final int[] theRanks) {
        this.ranks = theRanks;
      }

      public int compare(Object a, Object b) {
        // The int ranks are compared through DoubleCompare.
        return (DoubleCompare.compare(this.ranks[((Node2) a).index()],
                this.ranks[((Node2) b).index()]));
      }
    }

    for (final NodeCursor nc = theGraph.nodes(); nc.ok(); nc.next()) {
      final Node2 n = nc.node();
      final LayoutItem position = theOrderingData
              .getNodeInfo(n).getOrder();
      sequencePositions[n.index()] = position == null ? -1 : position
              .getIndex();
    }

    Node2[] nodes = null;
    for (int i = 0; i < theInputLayering.size(); i++) {
      final LayerNodeInfo slot = theInputLayering.getNode(i);
      boolean noSort = true;
      // A layer is sorted only if a sequenced node has a smaller index than the last sequenced
      // node before it. Nodes with -1 neither trigger sorting nor reset lastSequence. Example: 0,
      // -1, 2, 1 triggers a sort because 1 < 2.
      int lastSequence = -1;
      for (ListCursor lc = slot.getNodes().firstCell(); null != lc; lc = lc
              .next()) {
        int sequenceInt = sequencePositions[((Node2) lc
                .value()).index()];
        if (sequenceInt >= 0
                && sequencePositions[((Node2) lc.value()).index()] < lastSequence) {
          noSort = false;
          break;
        }
        // remember the last valid sequence index
        lastSequence = sequencePositions[((Node2) lc.value()).index()] >= 0 ? sequencePositions[((Node2) lc
                .value()).index()]
                : lastSequence;
      }

      if (!noSort) {
        // we have some objects that are positioned in the wrong sequence,
        // try to find the "real" one:
        int maxDummySequence = -1;
        // The buffer is reused across layers and grows only for a larger layer.
        if (nodes == null || nodes.length < slot.getNodes().size()) {
          nodes = new Node2[slot.getNodes().size()];
        }
        int newIndex = 0;

        for (ListCursor lc = slot.getNodes().firstCell(); null != lc; lc = lc
                .next(), newIndex++) {
          final Node2 n = (Node2) lc.value();
          final int sequence = sequencePositions[n.index()];
          final LayoutContext nodeInfo = theOrderingData
                  .getNodeInfo(n);

          // A node without a sequence takes the largest index seen so far in this layer, or -1 at
          // the start, so it sorts next to its predecessor.
          if (sequence < 0) {
            // nodes without a sequence get the last seen one
            sequencePositions[n.index()] = maxDummySequence;
          } else if (nodeInfo.getFlags() == 12) {
            maxDummySequence = sequence;
          } else {
            maxDummySequence = Math.max(maxDummySequence, sequence);
          }
          nodes[newIndex] = n;
        }

        DoubleCompare.sort(nodes, 0, newIndex, new ThePositionComparator(
            sequencePositions));

        newIndex = 0;
        for (ListCursor lc = slot.getNodes().firstCell(); null != lc; lc = lc
                .next(), newIndex++) {
          // The sorted nodes are written back into the existing list cells, and the segments are
          // then rebuilt from that list.
          lc.setValue(nodes[newIndex]);
        }
        slot.setSegments(slot.getNodes());
      }
    }
  }

  /**
   * Builds up a special mapping for sequential access to all positions.
   *
   * @param theGraph           The instance of the graph to be layouted.
   * @param inputSlotStructure The input structure
   *                           instance representing all layers of this graph.
   * @param theOrderingData    The ordering mode data.
   */
  public final void buildSequences(final LayoutGraph theGraph,
                                   final LayerGraph inputSlotStructure,
                                   final GraphMapper theOrderingData) {
    // Collects the order item of every node in every layer, duplicates included.
    final List theUniqueList = new ArrayList();
    for (int i = 0; i < inputSlotStructure.size(); i++) {
      final LayerNodeInfo slot = inputSlotStructure.getNode(i);
      for (ListCursor lc = slot.getNodes().firstCell(); null != lc; lc = lc
              .next()) {
        final Node2 n = (Node2) lc.value();
        final LayoutItem layoutNode = theOrderingData
                .getNodeInfo(n).getOrder();
        if (null != layoutNode) {
          theUniqueList.add(layoutNode);
        }
      }
    }

    if (theUniqueList.size() > 0) {
      final LayoutItem[] dummies = new LayoutItem[theUniqueList
              .size()];
      this.hasSequences = true;
      // A null comparator sorts by the items' natural order.
      DoubleCompare.sort(theUniqueList, null);
      int nextPosition = 0;
      LayoutItem last = (LayoutItem) theUniqueList.get(0);
      dummies[nextPosition] = last;
      last.setIndex(nextPosition);
      for (int i = 1; i < theUniqueList.size(); i++) {
        final LayoutItem next = (LayoutItem) theUniqueList.get(i);
        // Items that compare equal share an index, and a strictly greater item starts the next
        // one. Example: A, A, B, C, C get 0, 0, 1, 2, 2, and theSequences holds 3 entries.
        if (next.compareTo(last) > 0) {
          // start a new sequence
          nextPosition++;
          dummies[nextPosition] = next;
        }
        next.setIndex(nextPosition);

        last = next;
      }

      // Trimmed to the number of distinct indices.
      this.theSequences = new LayoutItem[nextPosition + 1];
      System.arraycopy(dummies, 0, this.theSequences, 0,
        this.theSequences.length);
    }
  }

  /**
   * Returns the sequence for the given position.
   *
   * @param theSequenceId The positions id.
   * @return The determined position for the given id.
   */
  LayoutItem getSequenceAt(final int theSequenceId) {
    // Returns null before buildSequences has found items, or for an id out of range.
    if (null != this.theSequences && theSequenceId >= 0
            && theSequenceId < this.theSequences.length) {
      return this.theSequences[theSequenceId];
    }
    return null;
  }
}
