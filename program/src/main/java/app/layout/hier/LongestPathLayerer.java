/*
 * Builds the layers of a layer graph from a layer assignment that a delegate supplies. The
 * delegate fills a node-to-layer map and a list of edges and returns the layer count. One kind 0
 * layer is requested per index, every node is added to its mapped layer, and each listed edge is
 * then removed from the graph before the map is released.
 */
package app.layout.hier;

import app.base.Edge;
import app.base.EdgeList;
import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.graph.LayoutGraph;
import app.graph.layout.LayerSeparator;

public class LongestPathLayerer
    implements LayerProcessor
{
    /**
     * Never null: both the constructor and the setter reject null with a NullPointerException.
     */
    private LayerSeparator delegate;


    public LongestPathLayerer(LayerSeparator delegate)
    {
        if (delegate == null)
        {
            throw new NullPointerException();
        }
        this.delegate = delegate;
    }


    public void processLayers(LayoutGraph graph, LayerGraph target, GraphMapper map)
    {
        boolean abort = Constants.FLAG != 0;
        int numLayers;
        int l = 0;

        EdgeList edges = new EdgeList();
        NodeIntMap index = graph.newNodeIntMap();

        // Must run first: the count it returns bounds the layer loop, and index must give a layer
        // for every node added below.
        numLayers = delegate.separate(graph, index, edges);

        for (; l < numLayers; ++ l)
        {
            target.getNodeOfKind((byte) 0, l);
            if (abort)
            {
                break;
            }
        }
        for (NodeCursor nodes = graph.nodeCursor();
            nodes.valid(); nodes.advance())
        {
            Node2 node = nodes.node();

            LayerNodeInfo source = target.getNode(index.getLayerIndex(node));
            source.addNode(node);
            if (abort)
            {
                break;
            }
        }
        for (ListCursor cursor = edges.headCursor();
            cursor != null; cursor = cursor.next())
        {
            graph.removeEdge((Edge) cursor.current());
            if (abort)
            {
                return;
            }
        }
        graph.releaseNodeMap(index);
    }


    public LayerSeparator getDelegate()
    {
        return delegate;
    }


    public void setDelegate(LayerSeparator delegate)
    {
        if (delegate == null)
        {
            throw new NullPointerException();
        }
        this.delegate = delegate;
    }


}
