package app.layout.hier;

import app.base.Edge;
import app.base.Node2;
import app.base.NodeList2;
import app.layout.model.NodeInfo;

/**
 * One layer of a layered layout: its nodes in order, its kind and its index. STATE_0 to STATE_3
 * are the values getState may return. The files call several members under more than one name;
 * the others stand below the declared ones.
 */
public interface LayerNodeInfo {
   byte STATE_0 = 0;
   byte STATE_1 = 1;
   byte STATE_2 = 2;
   byte STATE_3 = 3;

   /** Appends the node to the layer's nodes and makes this its layer. */
   void addNode(Node2 node);

   /** Registers a same-layer edge with both of its end nodes. */
   void addEdge(Edge edge);

   /** The layer's nodes in order, as getNodes. */
   NodeList2 getSegments();

   void removeNode(Node2 node);

   void clear();

   /** The layer's nodes in order; the list itself, so changes to it change the layer. */
   NodeList2 getNodes();

   /** Makes the given list the layer's nodes in that order. */
   void setSegments(NodeList2 segments);

   /** The layer's kind. */
   byte getState();

   /** The layer's index among the layers. */
   int getLayer();

   NodeInfo getPort();

   void setPort(NodeInfo port);

   default void add(Node2 node) { addNode(node); }

   default NodeList2 nodes() { return getNodes(); }

   default void setNodes(NodeList2 nodes) { setSegments(nodes); }

   default byte getType() { return getState(); }

   default byte type() { return getState(); }

   default int getIndex() { return getLayer(); }

   default int index() { return getLayer(); }
}
