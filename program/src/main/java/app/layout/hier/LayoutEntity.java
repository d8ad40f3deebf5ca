package app.layout.hier;

import app.base.Edge;
import app.base.Node2;
import app.graph.LabelSelection;

import java.util.Collection;

/**
 * What the layered layout keeps for each edge (its edge data). Kind codes 0 to 7 as returned by
 * getKind. The files call several members under more than one name; the others stand below the
 * declared ones.
 */
public interface LayoutEntity {
   byte KIND_NODE = 0;
   byte KIND_EDGE = 1;
   byte KIND_PORT = 2;
   byte KIND_LABEL = 3;
   byte KIND_BEND = 4;
   byte KIND_GROUP = 5;
   byte KIND_DUMMY = 6;
   byte KIND_OTHER = 7;

   byte getKind();

   /** The source node of the edge that the data was made for. */
   Node2 getNode();

   /** The edge that a dummy edge stands for; null for an edge of the graph. */
   Edge getEdge();

   /** The port constraint at the source end, or null. */
   LabelSelection getSourcePort();

   /** The port candidates (PortOptions) at the source end, or null. */
   Collection getIncomingEdges();

   LabelSelection getTargetPort();

   /** The port candidates at the target end, or null. */
   Collection getOutgoingEdges();

   /** The source node of the edge that the data was made for. */
   Object getData();

   /** The target node of the edge that the data was made for. */
   Object getOwner();

   Object getUserObject();

   boolean isVisible();

   boolean isFixed();

   EdgeSettings getLayer();

   void setVisible(boolean visible);

   boolean isSelected();

   /** Whether the edge points against the layering (it was reversed to make the graph acyclic). */
   boolean isReversed();

   /** The least distances the edge keeps, or null. */
   EdgeLayoutData getMinDistances();

   /** The group the source end belongs to (edges of one group share their port), or null. */
   Object getSourceGroupId();

   Object getTargetGroupId();

   default byte getType() { return getKind(); }

   default LabelSelection getSourceConstraint() { return getSourcePort(); }

   default LabelSelection getTargetConstraint() { return getTargetPort(); }

   default Collection getSourceCandidates() { return getIncomingEdges(); }

   default Collection getTargetCandidates() { return getOutgoingEdges(); }

   default boolean isForward() { return !isReversed(); }

   default boolean isUpward() { return isReversed(); }

   default EdgeLayoutData getLayoutData() { return getMinDistances(); }
}
