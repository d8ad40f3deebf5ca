package app.layout.hier;

import app.base.Edge;
import app.base.Node2;
import app.graph.LabelSelection;

import java.util.Collection;

/**
 * Kind codes 0 to 7 as returned by getKind.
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

   Node2 getNode();

   Edge getEdge();

   LabelSelection getSourcePort();

   Collection getIncomingEdges();

   LabelSelection getTargetPort();

   Collection getOutgoingEdges();

   Object getData();

   Object getOwner();

   Object getUserObject();

   boolean isVisible();

   boolean isFixed();

   EdgeSettings getLayer();

   void setVisible(boolean visible);

   boolean isSelected();
}
