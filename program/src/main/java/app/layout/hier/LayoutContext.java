package app.layout.hier;

import app.geom.Rect2D;
import app.base.Edge;
import app.base.ListCursor;
import app.base.Node2;
import app.graph.NodeBounds2;

/**
 * What the layered layout keeps for each node (its node data). CODE_0 to CODE_15 are the possible
 * values of the byte codes. The files call several members under more than one name; the others
 * stand below the declared ones.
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

   /**
    * The group node whose cluster holds this node; null at the top level. getGroupNode and
    * parentNode are other names of it.
    */
   Node2 getRootNode();

   /**
    * The border line of one side (0 to 3) of the node's label area, relative to the node; null
    * when none was made yet.
    */
   Rect2D getLabel(int index);

   /**
    * The border line of one side, made from the node's bounds the first time it is asked for.
    */
   Rect2D getLabelWith(int index, NodeBounds2 bounds);

   /**
    * The first cell of the node's same-layer edges; null when it has none.
    */
   ListCursor getGraph();

   /**
    * How many groups enclose the node.
    */
   int getDepth();

   /**
    * A byte code; compare it against the CODE_* constants.
    */
   byte getFlags();

   /**
    * The graph element the node stands for: the node itself for a node of the graph.
    */
   Object getData();

   /**
    * The node that a dummy node belongs to (the associated node).
    */
   Node2 getSourceNode();

   /**
    * The edge that a dummy node belongs to (the associated edge).
    */
   Edge getEdge();

   /**
    * The index of the node's layer; -1 while it lies in none.
    */
   int getIndex();

   /**
    * The number of the node's same-layer edges.
    */
   int getCount();

   /**
    * The node that a dummy node stands for in its layer, such as the group node of a border node
    * (the related node, also the representative).
    */
   Node2 getTargetNode();

   /**
    * The layers that the node's layer belongs to; null while it lies in none.
    */
   LayerGraph getLayout();

   /**
    * Statistics kept for this context.
    */
   Constants.Stats getStats();

   LayoutSettings getSettings();

   LayoutItem getOrder();

   /** The node's layer, null while it lies in none. */
   LayerNodeInfo getLayerInfo();

   /** The node's place in its layer, from 0. */
   int getPosition();

   /** The spacing settings of a group node; null for other nodes. */
   GroupSettings getGroupSettings();

   default byte getType() { return getFlags(); }

   default byte type() { return getFlags(); }

   default int getLayer() { return getIndex(); }

   default int layer() { return getIndex(); }

   default Node2 getGroupNode() { return getRootNode(); }

   default Node2 parentNode() { return getRootNode(); }

   default Node2 getRelatedNode() { return getTargetNode(); }

   default Node2 relatedNode() { return getTargetNode(); }

   default Node2 getRepresentative() { return getTargetNode(); }

   default Edge getAssociatedEdge() { return getEdge(); }

   default Edge edge() { return getEdge(); }

   default Node2 getAssociatedNode() { return getSourceNode(); }

   default LayoutItem getLayoutItem() { return getOrder(); }

   default LayoutItem bound() { return getOrder(); }

   default int sameLayerEdgeCount() { return getCount(); }

   default ListCursor firstSameLayerEdge() { return getGraph(); }
}
