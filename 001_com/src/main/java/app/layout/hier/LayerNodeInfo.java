package app.layout.hier;

import app.base.Edge;
import app.base.Node2;
import app.base.NodeList2;
import app.layout.model.NodeInfo;

/**
 * STATE_0 to STATE_3 are the values getState may return.
 */
public interface LayerNodeInfo {
   byte STATE_0 = 0;
   byte STATE_1 = 1;
   byte STATE_2 = 2;
   byte STATE_3 = 3;

   void addNode(Node2 node);

   void addEdge(Edge edge);

   NodeList2 getSegments();

   void removeNode(Node2 node);

   void clear();

   NodeList2 getNodes();

   void setSegments(NodeList2 segments);

   byte getState();

   int getLayer();

   NodeInfo getPort();

   void setPort(NodeInfo port);
}
