package app.layout.hier;

import app.geom.Segment;
import app.base.Edge;
import app.base.ListCursor;
import app.base.Node2;
import app.graph.NodeBounds2;

/**
 * CODE_0 to CODE_15 are the possible values of the byte codes.
 */
public interface LayoutContext {
   byte CODE_0 = 0;
   byte CODE_1 = 1;
   byte CODE_2 = 2;
   byte CODE_3 = 3;
   byte CODE_4 = 4;
   byte CODE_5 = 5;
   byte CODE_6 = 6;
   byte CODE_7 = 7;
   byte CODE_8 = 8;
   byte CODE_9 = 9;
   byte CODE_10 = 10;
   byte CODE_11 = 11;
   byte CODE_12 = 12;
   byte CODE_13 = 13;
   byte CODE_14 = 14;
   byte CODE_15 = 15;

   Node2 getRootNode();

   Segment getLabel(int index);

   Segment getLabelWith(int index, NodeBounds2 bounds);

   ListCursor getGraph();

   int getDepth();

   /**
    * A byte code; compare it against the CODE_* constants.
    */
   byte getFlags();

   Object getData();

   Node2 getSourceNode();

   Edge getEdge();

   int getIndex();

   int getCount();

   Node2 getTargetNode();

   LayerGraph getLayout();

   /**
    * Statistics kept for this context.
    */
   Constants.Stats getStats();

   LayoutSettings getSettings();

   LayoutItem getOrder();
}
