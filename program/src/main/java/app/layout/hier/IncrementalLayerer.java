package app.layout.hier;

import app.algo.Balancer;
import app.algo.Connectivity;
import app.algo.GraphCopier;
import app.algo.LayeringUtils;
import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.EdgeList;
import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.Provider;
import app.util.DoubleCompare;
import app.util.EdgeMaps;
import app.util.FeedbackEdgeSet;
import app.util.LayerBuilder;
import app.graph.LayoutGraph;
import app.algo.SourceFinder;
import app.layout.LayerSorter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IncrementalLayerer implements LayerProcessor {
  void applyConfiguration(Map config) {
    // Only values of the expected type replace the current strategies. Anything else, including
    // null, is ignored.
    Object obj = config.get("IncrementalLayerer.separateComponentsLayerer");
    if(obj instanceof LayerProcessor) {
      setComponentLayerer((LayerProcessor) obj);
    }
    obj = config.get("IncrementalLayerer.layeredComponentsMerger");
    if(obj instanceof RoutingApplier) {
      setMergeLayerer((RoutingApplier) obj);
    }
  }
  
  /**
   * Constructs an incremental layerer.
   */
  public IncrementalLayerer() {
    setComponentLayerer(new LongestPathLayerer(new LayerSorter()));
    setMergeLayerer(new PortAlignment());
  }

  /**
   * @see #getComponentLayerer()
   */
  private LayerProcessor componentLayerer;

  public LayerProcessor getComponentLayerer() {
    return componentLayerer;
  }

  /**
   * Specifies the algorithm used for layering disconnected
   * parts of the graph. The default value is an instance
   * of <code>LongestPathLayerer</code>.
   * @param layerer the layering algorithm
   * @throws NullPointerException if <code>layerer == null</code>
   * @see #getComponentLayerer()
   */
  public void setComponentLayerer(LayerProcessor layerer) {
    if(layerer == null) {
      throw new NullPointerException();
    }
    componentLayerer = layerer;
  }
  
  /**
   * @see #setMergeLayerer(RoutingApplier)
   */
  private RoutingApplier mergeLayerer;

  /**
   * Returns the algorithm used for merging the layering of
   * disconnected graphs.
   * @see #setMergeLayerer(RoutingApplier)
   */
  public RoutingApplier getMergeLayerer() {
    return mergeLayerer;
  }
  
  /**
   * Specifies the algorithm used for merging the layering of
   * disconnected graphs. The default implementation is an
   * instance of <code>PortAlignment</code>.
   * @param layerer the new merge algorithm
   * @throws NullPointerException if <code>layerer == null</code>
   * @see #getMergeLayerer()
   * @see #setComponentLayerer(LayerProcessor)
   */
  public void setMergeLayerer(RoutingApplier layerer) {
    if(layerer == null) {
      throw new NullPointerException();
    }
    mergeLayerer = layerer;
  }
  
  /**
   * An epsilon value that is used to identify 
   * 'negative' edges.
   */
  private static final double epsilon = 0.001;
  

  public void processLayers(LayoutGraph graph, LayerGraph layers, GraphMapper rl) {
    // Without the provider marking new nodes the layering is left unchanged.
    Provider nodeToLayer = graph.getDataProvider(LayeringKeys.INCREMENTAL_NODES_KEY);
    if(nodeToLayer == null) {
      // this layering method requires a provider
      // that marks the new nodes
      return;
    }
    
    // find nodes not present in layer graph
    ArrayList newNodes = new ArrayList(64);
    NodeCursor nc = graph.nodes();
    while(nc.ok()) {
      Node2 n = nc.node();
      if(nodeToLayer.getBool(n)) {
        newNodes.add(n);
      }
      nc.next();
    }
    
    // build directed copy of graph
    Digraph dc = new Digraph();
    GraphCopier.copy(graph, dc);

    // save node to layer mapping
    NodeIntMap nodeToLayerIndex = graph.createNodeMap();

    // build old = new layer mapping
    int[] layerCorr = new int[LayeringUtils.computeLayering(graph, nodeToLayerIndex)];
    for(int i=0;i<layerCorr.length;++i) {
      layerCorr[i] = i;
    }

    // build old node -> new node mapping (representatives)
    Node2[] srcNode = new Node2[graph.nodeCount()];
    
    // edge weights for disconnected components
    EdgeDoubleMap weights  = dc.createEdgeMap();
    EdgeDoubleMap minLen   = dc.createEdgeMap();
    NodeIntMap hier = dc.createNodeMap();
    
    // build connected components
    Node2[] layerNodes = new Node2[layers.size()];
    // Every layer node is remapped to the old index of the first node in layer 0, so all nodes
    // already placed share one index. That index then marks nodes to be placed here. When there
    // are no layers it is -1.
    int emptyLayerIndex = layers.size() > 0
        ? nodeToLayerIndex.getInt(layers.getLayer(0).getNodes().first()) : -1;
    EdgeList connected = new EdgeList();
    // Each existing layer becomes one representative node, chained in order by edges of minimum
    // length 1. The edge weight is the total degree of the layer's nodes.
    for(int i=0;i<layerNodes.length;++i) {
      Node2 n  = dc.createNode();
      int   w = 0;
      layerNodes[i] = n;
      ListCursor cell = layers.getLayer(i).getNodes().firstCell();
      while(cell != null) {
        Node2 cn = (Node2) cell.getInfo();
        w += cn.degree();
        srcNode[cn.index()] = n;
        // Marking this old layer index as merged means only layers with no placed nodes later
        // reach the component layerer.
        layerCorr[nodeToLayerIndex.getInt(cn)] = emptyLayerIndex;
        cell = cell.succ();
      }
      if(i > 0) {
        Edge e = dc.createEdge(layerNodes[i-1], n);
        connected.add(e);
        minLen.setInt(e, 1);
        weights.setInt(e, w);
      }
    }

    // clean up node to layer mapping
    nc = graph.nodes();
    while(nc.ok()) {
      Node2 n = nc.node();
      if(layerCorr[nodeToLayerIndex.getInt(n)]==emptyLayerIndex) {
        nodeToLayerIndex.setInt(n,emptyLayerIndex);
      }
      nc.next();
    }
    
    // connect new nodes
    List newEdges = new ArrayList(newNodes.size()+32);
    Iterator it = newNodes.iterator();
    while(it.hasNext()) {
      Node2 n = (Node2) it.next();
      if(nodeToLayerIndex.getInt(n) != emptyLayerIndex) {
        continue;
      }
      Node2 n2 = dc.createNode();
      srcNode[n.index()] = n2;
      
      // Parallel edges between the same representatives are merged into one edge whose weight
      // counts them. Self-loops are skipped, and so are neighbours without a representative (not
      // yet created or in unplaced components).
      Edge oe = n.firstInEdge();
      while(oe != null) {
        if(!oe.isSelfLoop()) {
          Node2 m = srcNode[oe.source().index()];
          if(m != null) {
            Edge e = m.getEdgeTo(n2);
            if(e==null) {
              e = dc.createEdge(m, n2);
              newEdges.add(e);
              weights.setInt(e,1);
              minLen.setInt(e,1);
            } else
              weights.setInt(e,weights.getInt(e)+1);
          }
        }
        oe = oe.nextInEdge();
      }  

      oe = n.firstOutEdge();
      while(oe != null) {
        if(!oe.isSelfLoop()) {
          Node2 m = srcNode[oe.target().index()];
          if(m != null) {
            Edge e = n2.getEdgeTo(m);
            if(e==null) {
              e = dc.createEdge(n2, m);
              newEdges.add(e);
              weights.setInt(e,1);
              minLen.setInt(e,1);
            } else
              weights.setInt(e,weights.getInt(e)+1);
          }
        }
        oe = oe.nextOutEdge();
      } 
    }

    // create layered graph

    // 1. Set of negative edges

    EdgeDoubleMap isNeg = EdgeMaps.createEdgeMap();
    // Layer chain edges get a weight above the count of all edges, so the cycle breaker prefers to
    // reverse new-node edges over them. With 10 edges each chain edge gets 11 and each new edge
    // gets 1.
    int bigValue = dc.edgeCount() + 1;

    EdgeCursor connectedEdges = connected.edges();
    while(connectedEdges.ok()) {
      isNeg.setInt(connectedEdges.edge(), bigValue);
      connectedEdges.next();
    }

    // 2. Weights of the new edges

    for(int i=0;i<newEdges.size();++i) {
      Edge e = (Edge) newEdges.get(i);
      isNeg.setInt(e, 1);
    }
    EdgeDoubleMap dfsColor = EdgeMaps.createEdgeMap();

    // 3. Run cycle breaker, build list of negative edges
    compactLayers(dc, dfsColor, isNeg);

    EdgeList negEdges = new EdgeList();
    it = newEdges.iterator();
    while(it.hasNext()) {
      Edge temp = (Edge) it.next();
      // Edges the cycle breaker marked are reversed before balancing and restored afterwards. This
      // keeps the balancer's input acyclic without changing the graph for callers.
      if(!dfsColor.getBool(temp)) continue;
      dc.reverseEdge(temp);
      negEdges.add(temp);
    }
    
    // 4. Now calculate longest layering of digraph
    Balancer.balance(dc, hier, weights, minLen);

    EdgeCursor ec = negEdges.edges();
    while(ec.ok()) {
      Edge e = ec.edge();
      dc.reverseEdge(e);
      ec.next();
    }

    // 5. Calculate offset for layers
    int offset = Integer.MAX_VALUE;
    NodeCursor nc2 = dc.nodes();
    while(nc2.ok()) {
      Node2 n = nc2.node();
      offset = Math.min(offset, hier.getInt(n));
      nc2.next();
    }
    int relLayer;
    int layerIndex = 0;
    for(int i=0;i<layerNodes.length;++i) {
      relLayer = hier.getInt(layerNodes[i])-offset;
      // Empty layers are inserted in front of each old layer until its rank matches the balancer's
      // rank, so the order of old layers is kept and gaps hold new nodes.
      while(relLayer > layerIndex) {
        layers.insertLayer((byte)0, layerIndex);
        ++layerIndex;
      }
      ++layerIndex;
    }
    it = newNodes.iterator();    
    while(it.hasNext()) {
      Node2 n = (Node2) it.next();
      if(nodeToLayerIndex.getInt(n) != emptyLayerIndex) {
        continue;
      }
      Node2 n2 = srcNode[n.index()];
      // A new node with no representative goes into layer 0, creating that layer if the graph has
      // no layers.
      if(n2==null) {
        if(layers.size()==0) {
          layers.insertLayer((byte)0, 0);
        }
        layers.getLayer(0).add(n);
        continue;
      }
      relLayer = hier.getInt(n2)-offset;
      // Layers are appended as needed so the node's rank is always a valid layer index.
      while(relLayer >= layers.size()) {
        layers.insertLayer((byte)0, layers.size());
      }
      layers.getLayer(relLayer).add(n);
    }

    // 6. Now call component layerer
    LayerBuilder lb = new LayerBuilder(graph,nodeToLayerIndex);
    // Each remaining old layer index is a separate partition. It is layered on its own by
    // componentLayerer and then merged into the main layering by mergeLayerer.
    for(int i=0;i<layerCorr.length;++i) {
      int old = layerCorr[i];
      if(old == emptyLayerIndex) {
        continue;
      }
      lb.selectPartition(new Integer(old));
      LayerGraph copy = layers.createLayers();
      componentLayerer.processLayers(graph, copy, rl);
      mergeLayerer.applyRouting(graph, rl, copy, layers);
    }    
    lb.unhideAll();
    graph.disposeNodeMap(nodeToLayerIndex);
  }

  /**
   * Edges left marked true in white are the ones to reverse to make the graph acyclic. Self-loops
   * are always marked. Edges on an already acyclic graph are left untouched, so the caller must
   * start with an unmarked map.
   */
  private static void compactLayers(Digraph graph, EdgeDoubleMap white, Provider offset) {
    if(Connectivity.isAcyclic(graph)) {
      return;
    }
    
    FeedbackEdgeSet feedback = new FeedbackEdgeSet(graph);

    EdgeDoubleMap oldWeight = EdgeMaps.createEdgeMap();
    
    EdgeCursor ec = graph.edges();
    while(ec.ok()) {
      Edge e = ec.edge();
      oldWeight.setDouble(e, offset.getDouble(e));
      white.setBool(e, false);
      if (e.isSelfLoop()) {
        feedback.hide(e);
        white.setBool(e, true);
      }
      ec.next();
    }

    // store all edges that where shortened into 
    // a list for later reversal
    EdgeList shortened = new EdgeList();
    
    // Each round lowers the weights of edges leaving sources by the smallest such weight. Edges
    // that reach zero (below epsilon) are hidden, which removes at least one edge per round, so
    // the loop ends once no source edges remain.
    while(true) {
      EdgeList L = SourceFinder.sourceEdges(graph,true);
      if(L.isEmpty()) {
        break;
      }

      // determine smallest weight of all edges originating
      // from sources
      double currentMax = Double.MAX_VALUE;
      ec = L.edges();
      while(ec.ok()) {
        double v = oldWeight.getDouble(ec.edge());
        if(v < currentMax) {
          currentMax = v;
        }
        ec.next();
      }

      ec = L.edges();
      while(ec.ok()) {
        Edge e = ec.edge();
        double val = oldWeight.getDouble(e) - currentMax;
        
        oldWeight.setDouble(e, val);

        if(val < epsilon) {
          feedback.hide(e);
          shortened.add(e);
        }
        ec.next();
      }
    }
      
    // Shortened edges are retried heaviest first by their original offset weight, so costly edges
    // are the first put back and the most likely to stay forward.
    shortened.sort(new Comparator() {
      // for sorting the edges ...
      private final Provider weights;
    
      {
        weights = offset;
      }

      public int compare(Object o1, Object o2) {
        return DoubleCompare.compare(-weights.getDouble(o1),-weights.getDouble(o2));
      }
    });
 
    ec = shortened.edges();
    while(ec.ok()) {
      Edge e = ec.edge();
      feedback.unhide(e);
      // An edge whose restoration closes a cycle stays hidden and is marked for reversal. The
      // others are restored for good.
      if(!Connectivity.isAcyclic(graph)) {
        feedback.hide(e);
        white.setBool(e, true);
      }
      ec.next();
    }
    feedback.unhideAll();
  }
}
