/*
 * Wraps another LayerProcessor so that a graph with several connected components is layered one
 * component at a time, and the resulting layer stacks are packed side by side toward a target
 * aspect ratio. Each component becomes a Chain that holds its own copy of the layers, which the
 * delegate fills. Chains are sorted largest first, and PositionCalculator shifts each one to the
 * layer offset whose combined drawing size comes closest to aspectRatio. When a grouping layouter
 * is active, the packing is redone per group: a Cluster is built for each group node, takes the
 * chains whose nodes all have that group as parent, and fits them into the group's layer span,
 * after which the layer indices are renumbered and written into the incoming LayerGraph. The graph
 * field is set at the start of processLayers and is read by the size helpers and by all inner
 * classes.
 */
package app.layout.hier;

import app.algo.LayeringUtils;
import app.base.BendList;
import app.base.Cursor2;
import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.base.Provider;
import app.geom.EdgeLabelData;
import app.geom.NodeLabelData;
import app.graph.LayoutGraph;
import app.layout.grouping.ConflictIndex;
import app.layout.grouping.LayoutKeys;
import app.util.DoubleCompare;
import app.util.EdgeMaps;
import app.util.LayerBuilder;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Layers are placed along one axis and the nodes of a layer along the other. Throughout, a node's
 * height adds to its layer's thickness and its width adds to the layer's row length.
 */
public class AspectRatioLayerer implements LayerProcessor
 {

  private static final int ZERO_LEVEL = 0;
  private static final int ONE_LEVEL = 1;
  /**
   * PositionCalculator and Cluster add this between neighbouring nodes in a row, and Cluster also
   * adds it between its layers.
   */
  private static final double LABEL_GAP = 30;
  /**
   * Gap between neighbouring layers in Chain.extent and PositionCalculator, and between nodes or
   * stacked blocks that share a row in Chain.computeExtents and Cluster.
   */
  private static final double ROW_GAP = 30;
  /**
   * insetsOf returns this when a node has no group insets, so callers can add all four sides
   * without null checks.
   */
  private static final EdgeLabelData EMPTY_INSETS = new EdgeLabelData(0, 0, 0, 0);
  /**
   * Target for the measured ratio in both placement passes; isCloserAspect compares it as a
   * factor, so 2 and 0.5 count as equally far from 1.
   */
  private double aspectRatio = 1;
  /**
   * When false, widthOf and heightOf report 1, so every node is measured as a unit square.
   */
  private boolean enabled = true;
  private LayerProcessor delegate;
  /**
   * Assigned first thing in processLayers, because insetsOf, widthOf, heightOf and the inner
   * classes all read it.
   */
  private LayoutGraph graph;

  public AspectRatioLayerer(LayerProcessor delegate)
   {
    this.delegate = delegate;
   }

  public LayerProcessor getDelegate()
   {
    return delegate;
   }

  /**
   * Unlike the constructor, this setter rejects null with a NullPointerException.
   */
  public void setDelegate(LayerProcessor delegate)
   {
    if (delegate == null)
     {
      throw new NullPointerException();
    }
    this.delegate = delegate;
  }

  public boolean getEnabled()
   {
    return enabled;
  }

  public void setEnabled(boolean enabled)
   {
    this.enabled = enabled;
  }

  public double getAspectRatio()
   {
    return aspectRatio;
  }

  public void setAspectRatio(double aspectRatio)
   {
    this.aspectRatio = aspectRatio;
  }

  /**
   * True only when the graph offers a provider under this key and that provider yields a
   * GraphLayouter that reports itself active.
   */
  private boolean hasGroupingSupport(LayoutGraph graph)
   {
    Provider provider = graph.getDataProvider("AspectRatioComponentLayerer.GROUPING_SUPPORT");
    if (provider == null)
     {
      return false;
    }
    GraphLayouter layouter = (GraphLayouter) provider.get(graph);
    return layouter != null && layouter.isActive();
  }

  public void processLayers(LayoutGraph graph, LayerGraph layers,
    GraphMapper mapper)
   {
    this.graph = graph;
    boolean hasGroupingSupport = hasGroupingSupport(graph);
    LayerProcessor delegate = getDelegate();
    // Receives each node's connected component index; despite the variable name, the returned
    // count is the number of components.
    NodeIntMap layerMap = graph.createNodeMap();
    // each connected component is layered on its own by the delegate
    int layerCount = LayeringUtils.connectedComponents(graph, layerMap);
    // With a single component there is nothing to pack, so the delegate layers the whole graph
    // directly into layers.
    if (layerCount == ONE_LEVEL)
     {
      delegate.processLayers(graph, layers, mapper);
      graph.disposeNodeMap(layerMap);
      return;
    }
    // The chains array is indexed by component number. The first node seen in a component creates
    // its Chain, and later nodes are appended to it.
    Chain[] chains = new Chain[layerCount];
    NodeCursor nc = graph.nodes();
    while (nc.ok())
     {
      Node2 node = nc.node();
      int layerIndex = layerMap.getInt(node);
      if (chains[layerIndex] == null)
       {
        chains[layerIndex] = new Chain(node, layerIndex);
      }
      else
       {
        chains[layerIndex].addNode(node);
      }
      nc.next();
    }
    LayerBuilder builder = new LayerBuilder(graph, layerMap);
    for (int i = 0; i < layerCount; ++i)
     {
      Chain chain = chains[i];
      // The builder selects the component matching the chain key. The chain gets a fresh copy of
      // the incoming layers, so each delegate run writes into its own LayerGraph.
      builder.select(chain.getKey());
      chain.setEdges(layers.copy());
      delegate.processLayers(graph, chain.getEdges(), mapper);
    }
    builder.restore();
    // ChainComparator orders by descending extent, so the largest components are placed first and
    // smaller ones fill in around them.
    Arrays.sort(chains, new ChainComparator());
    PositionCalculator calculator = new PositionCalculator();
    // With grouping, the chains are packed into a scratch copy. layers itself is rebuilt further
    // down from the cluster arrangement.
    LayerGraph targetLayers = hasGroupingSupport ? layers.copy() : layers;
    for (int i = 0; i < layerCount; ++i)
     {
      calculator.placeChain(chains[i], targetLayers);
    }
    if (hasGroupingSupport)
     {
      // Maps each node to its layer index in targetLayers; Cluster.arrange later overwrites the
      // entries of the nodes it moves.
      NodeIntMap layerNodes = EdgeMaps.createNodeMap();
      NodeList2 layerOrder;
      for (int i = 0; i < targetLayers.size(); ++i)
       {
        NodeList2 nodes = targetLayers.getNode(i).getNodes();
        NodeCursor j = nodes.nodes();
        while (j.ok())
         {
          layerNodes.setInt(j.node(), i);
          j.next();
        }
      }

      layerOrder = new NodeList2(graph.nodes());
      GraphLayouter layouter = (GraphLayouter) graph
        .getDataProvider("AspectRatioComponentLayerer.GROUPING_SUPPORT").get(graph);
      // finishLayout is called before the ConflictIndex is built and startLayout after it is
      // disposed, so the two calls stay paired around this block.
      layouter.finishLayout();
      ConflictIndex conflictIndex = new ConflictIndex(graph);
      NodeList2 modified = collectNodes(conflictIndex);
      NodeIntMap clusterMap = EdgeMaps.createNodeMap();
      NodeCursor nc0 = modified.nodes();
      while (nc0.ok())
       {
        Node2 node = nc0.node();
        // One Cluster per group node, stored in clusterMap so that parent clusters can look up
        // their children while arranging.
        clusterMap.set(node, new Cluster(node, conflictIndex));
        nc0.next();
      }

      // The root cluster is not stored in clusterMap; distributeChains and the final arrange call
      // handle it separately.
      Cluster rootCluster = new Cluster(conflictIndex.getRoot(),
        conflictIndex);
      distributeChains(chains, conflictIndex, rootCluster,
        clusterMap);
      // arrange reads each child cluster's span, extents and height, so clusters are arranged in
      // the order collectNodes produced.
      NodeCursor nc1 = modified.nodes();
      while (nc1.ok())
       {
        Cluster cluster = (Cluster) clusterMap.get(nc1.node());
        cluster.arrange(layerNodes, clusterMap);
        nc1.next();
      }

      rootCluster.arrange(layerNodes, clusterMap);
      // Orders every node by its layer index so that the renumbering below can walk the layers in
      // ascending order.
      layerOrder.sort(new Comparator()
       {

        private final NodeIntMap indexOf = layerNodes;

        public int compare(Object o1, Object o2)
         {
          int index1 = indexOf.getInt(o1);
          int index2 = indexOf.getInt(o2);
          return DoubleCompare.compare(index1, index2);
        }
      });
      // renumber the used layer indices so that they are consecutive
      int level = ZERO_LEVEL, lastLevel = layerNodes
        .getInt(layerOrder.firstNode());
      nc = layerOrder.nodes();
      while (nc.ok())
       {
        Node2 node = nc.node();
        int currentLevel = layerNodes.getInt(node);
        if (currentLevel != lastLevel)
         {
          ++level;
          lastLevel = currentLevel;
        }
        layerNodes.setInt(node, level);
        nc.next();
      }

      // Creates level + 1 layers, copying each state from the scratch layer with the same index,
      // or using state 0 past its end.
      for (int i = 0; i <= level; ++i)
       {
        byte state = i < targetLayers.size() ? targetLayers.getNode(
          i).getState() : (byte) 0;
        layers.getNodeOfKind(state, i);
      }
      // Appends each node to its renumbered layer, keeping the sorted order.
      nc = layerOrder.nodes();
      while (nc.ok())
       {
        Node2 node = nc.node();
        int l = layerNodes.getInt(node);
        layers.getNode(l).addNode(node);
        nc.next();
      }

      conflictIndex.dispose();
      layouter.startLayout();
    }
    graph.disposeNodeMap(layerMap);
  }

  /**
   * Returns EMPTY_INSETS for a null node, a missing provider or a null value, so the result is
   * never null.
   */
  private EdgeLabelData insetsOf(Node2 node)
   {
    if (node == null)
     {
      return EMPTY_INSETS;
    }
    Provider provider = graph.getDataProvider(LayoutKeys.GROUP_INSETS_KEY);
    EdgeLabelData insets = provider == null ? null : EdgeLabelData.valueOf(
      provider.get(node));
    if (insets == null)
     {
      return EMPTY_INSETS;
    }
    return insets;
  }

  // group nodes below the root, in reverse order of the descendant list
  private NodeList2 collectNodes(ConflictIndex index)
   {
    NodeList2 clusterNodes = new NodeList2();
    NodeList2 nodes = index.getDescendants(index.getRoot());
    nodes.reverse();
    NodeCursor nc = nodes.nodes();
    while (nc.ok())
     {
      Node2 node = nc.node();
      if (index.isGroupNode(node))
       {
        clusterNodes.add(node);
      }
      nc.next();
    }
    return clusterNodes;
  }

  // a chain is assigned to a cluster only if all its nodes share the same parent
  private void distributeChains(Chain[] chains, ConflictIndex index,
    Cluster rootCluster, NodeIntMap clusterMap)
   {
    for (int i = 0; i < chains.length; ++i)
     {
      Chain chain = chains[i];
      NodeList2 nodes = chain.getNodes();
      // The parent of the first node picks the candidate group. Chains whose nodes have mixed
      // parents join no cluster and keep the layers PositionCalculator gave them.
      Node2 cluster = index.getParent(nodes.firstNode());
      boolean sameCluster = true;
      NodeCursor nc = nodes.nodes();
      while (nc.ok())
       {
        Node2 c = index.getParent(nc.node());
        if (cluster == null && c != null || cluster != null
          && !cluster.equals(c))
         {
          sameCluster = false;
          break;
        }
        nc.next();
      }

      if (sameCluster)
       {
        // The root is checked by identity because its Cluster lives outside clusterMap.
        if (cluster != index.getRoot())
         {
          ((Cluster) clusterMap.get(cluster)).addChain(chain);
        }
        else
         {
          rootCluster.addChain(chain);
        }

      }
    }

  }

  private double widthOf(Node2 node)
   {
    if (!enabled)
     {
      return 1;
    }
    return graph.getWidth(node);
  }

  private double heightOf(Node2 node)
   {
    if (!enabled)
     {
      return 1;
    }
    return graph.getHeight(node);
  }

  /**
   * Measures how far each aspect lies from aspectRatio as a factor of at least 1. With a target of
   * 1, 2 gives 2 and 0.25 gives 4, so 2 counts as closer.
   */
  private boolean isCloserAspect(double currentAspect,
    double compareAspect)
   {
    double a0 = currentAspect > aspectRatio ? currentAspect
      / aspectRatio : aspectRatio / currentAspect;
    double a1 = compareAspect > aspectRatio ? compareAspect
      / aspectRatio : aspectRatio / compareAspect;
    return a0 < a1;
  }

  /**
   * One connected component: its nodes, its component index as key, and the layering the delegate
   * produced for it.
   */
  private class Chain
   {

    private NodeList2 nodes;
    private Object key;
    private LayerGraph edges;
    private double[][] extents;
    /**
     * Set by setEdges, so the first computeExtents call after new layers are assigned recomputes
     * the cached table.
     */
    private boolean dirty = true;

    public Chain(Node2 node, int layerIndex)
     {
      nodes = new NodeList2(node);
      key = new Integer(layerIndex);
    }

    public Object getKey()
     {
      return key;
    }

    public void setEdges(LayerGraph layers)
     {
      edges = layers;
      dirty = true;
    }

    public void addNode(Node2 node)
     {
      nodes.add(node);
    }

    public LayerGraph getEdges()
     {
      return edges;
    }

    public NodeList2 getNodes()
     {
      return nodes;
    }

    /**
     * Sums layer thicknesses with ROW_GAP between layers and takes the longest row, then returns
     * the squared diagonal. For example, rows {20,100} and {30,50} give w = 80 and h = 100, so the
     * result is 16400.
     */
    public double extent()
     {
      double w = 0, h = 0;
      computeExtents();
      if (extents != null)
       {
        for (int i = 0; i < edges.size(); ++i)
         {
          if (i > 0)
           {
            w += ROW_GAP;
          }
          w += extents[i][0];
          h = Math.max(h, extents[i][1]);
        }
      }
      return w * w + h * h;
    }

    /**
     * Returns null before setEdges. Otherwise returns a cached per-layer table of thickness (the
     * largest node height) and row length (the widths summed).
     */
    public double[][] computeExtents()
     {
      if (edges == null)
       {
        return null;
      }
      if (!dirty)
       {
        return extents;
      }
      extents = new double[edges.size()][ONE_LEVEL + ONE_LEVEL];
      for (int i = 0; i < edges.size(); ++i)
       {
        LayerNodeInfo info = edges.getNode(i);
        double w = 0, h = 0;
        ListCursor ni = info.getNodes().firstCell();
        while (ni != null)
         {
          Node2 node = (Node2) ni.getValue();
          w = Math.max(w, heightOf(node));
          h += widthOf(node);
          ni = ni.next();
        }
        extents[i][0] = w;
        // Row length adds ROW_GAP between neighbouring nodes; for example, widths 40 and 60 give
        // 40 + 60 + 30 = 130.
        extents[i][ONE_LEVEL] = h + (info.getNodes().size() - ONE_LEVEL)
          * ROW_GAP;
      }
      dirty = false;
      return extents;
    }
  }

  /**
   * Packing state for one group: per-layer extents relative to minLayer, the total width across
   * layers and height along rows, plus the chains assigned to the group.
   */
  private class Cluster
   {

    /**
     * Row index is the layer minus minLayer; column 0 holds thickness and column 1 holds row
     * length, as in Chain.
     */
    private double[][] extents;
    private Node2 key;
    private BendList chains;
    private double width, height;
    private int minLayer, maxLayer;
    private ConflictIndex index;
    private int size;

    public Cluster(Node2 key, ConflictIndex index)
     {
      this.key = key;
      this.index = index;
      size = index.getDescendants(key).size();
      chains = new BendList();
    }

    public void addChain(Chain chain)
     {
      chains.add(chain);
    }

    /**
     * Takes the smallest and largest layer over the direct children, using a child cluster's own
     * span for group nodes. With no children, minLayer stays above maxLayer.
     */
    private void computeSpan(NodeIntMap layers, NodeIntMap clusters)
     {
      minLayer = Integer.MAX_VALUE;
      maxLayer = ZERO_LEVEL;
      NodeCursor nc = index.getChildren(key).nodes();
      while (nc.ok())
       {
        Node2 node = nc.node();
        if (index.isGroupNode(node))
         {
          Cluster child = (Cluster) clusters.get(node);
          minLayer = Math.min(minLayer, child.minLayer);
          maxLayer = Math.max(maxLayer, child.maxLayer);
        }
        else
         {
          int layer = layers.getInt(node);
          minLayer = Math.min(minLayer, layer);
          maxLayer = Math.max(maxLayer, layer);
        }
        nc.next();
      }
    }

    private void fillExtents(final NodeIntMap layers,
      final NodeIntMap chains, final NodeIntMap clusters)
     {
      // Sized one row larger than the node count so that tryOffset can test a chain starting just
      // past the current span.
      extents = new double[graph.nodeCount() + 1][ONE_LEVEL
        + ONE_LEVEL];
      NodeCursor nc = index.getChildren(key).nodes();
      while (nc.ok())
       {
        Node2 node = nc.node();
        // Nodes of assigned chains are skipped here because placeChain adds them after their
        // offset is chosen.
        if (!chains.getBool(node))
         {
          if (index.isGroupNode(node))
           {
            Cluster cluster = (Cluster) clusters.get(node);
            // Shifts the child cluster's rows into this cluster's frame; for example, a child
            // spanning layers 3 to 4 inside a parent starting at 2 writes rows 1 and 2.
            int offset = cluster.minLayer - minLayer;
            for (int i = 0; i < cluster.maxLayer + ONE_LEVEL
              - cluster.minLayer; ++i)
             {
              int layer = i + offset;
              extents[layer][0] = Math.max(extents[layer][0],
                cluster.extents[i][0]);
              extents[layer][ONE_LEVEL] += cluster.height
                + (extents[layer][ONE_LEVEL] != 0 ? ROW_GAP
                  : 0);
            }

          }
          else
           {
            int layer = layers.getInt(node) - minLayer;
            extents[layer][0] = Math.max(extents[layer][0],
              heightOf(node));
            extents[layer][ONE_LEVEL] += widthOf(node)
              + (extents[layer][ONE_LEVEL] != 0 ? LABEL_GAP
                : 0);
          }
        }
        nc.next();
      }

      // Width sums the thickness of every layer in the span with LABEL_GAP between layers, and
      // height is the longest row.
      for (int i = 0; i < maxLayer + ONE_LEVEL - minLayer; ++i)
       {
        height = Math.max(height, extents[i][ONE_LEVEL]);
        width += extents[i][0] + (i > 0 ? LABEL_GAP : 0);
      }

    }

    private void markChains(NodeIntMap chainMap)
     {
      Cursor2 chainC = chains.cursor();
      while (chainC.ok())
       {
        Chain chain = (Chain) chainC.current();
        NodeCursor nc = chain.getNodes().nodes();
        while (nc.ok())
         {
          Node2 node = nc.node();
          chainMap.setBool(node, true);
          nc.next();
        }
        chainC.next();
      }
    }

    /**
     * Order matters: chain nodes are marked before the extents are filled, and the span is
     * recomputed after chains are placed because placeChain writes their new layers.
     */
    public void arrange(NodeIntMap layers, NodeIntMap clusters)
     {
      NodeIntMap chainMap = EdgeMaps.createNodeMap();
      markChains(chainMap);
      computeSpan(layers, clusters);
      fillExtents(layers, chainMap, clusters);
      if (!chains.isEmpty())
       {
        Cursor2 chainC = chains.cursor();
        while (chainC.ok())
         {
          Chain chain = (Chain) chainC.current();
          int selected = 0;
          double ratio = 0;
          // Tries every start inside the span plus one start just past it.
          int count = maxLayer + ONE_LEVEL + ONE_LEVEL
            - minLayer;
          for (int i = 0; i < count; ++i)
           {
            NodeLabelData labels = tryOffset(chain, i);
            if (labels == null)
             {
              break;
            }
            // If the chain fits without growing the cluster in either direction, that offset is
            // taken at once; otherwise the offset whose aspect is closest wins, starting from
            // offset 0.
            if (labels.width <= height && labels.height <= width)
             {
              selected = i;
              break;
            }
            double aspect = labels.width / labels.height;
            if (i == 0 || isCloserAspect(aspect, ratio))
             {
              selected = i;
              ratio = aspect;
            }
          }
          placeChain(chain, selected, layers);
          chainC.next();
        }
        computeSpan(layers, clusters);
      }
      // Left and right insets lengthen the rows, while top and bottom insets thicken the first and
      // last layer.
      EdgeLabelData insets = insetsOf(key);
      height += insets.left + insets.right;
      width += insets.top + insets.bottom;
      // An empty span has no rows to thicken.
      if (minLayer <= maxLayer)
       {
        extents[0][0] += insets.top;
        extents[maxLayer - minLayer][0] += insets.bottom;
      }
    }

    // size of the cluster if the chain started at the given layer offset, or null if it does not fit
    private NodeLabelData tryOffset(Chain chain, int offset)
     {
      int relativeLayers = maxLayer - minLayer;
      double totalWidth = width, totalHeight = height;
      double[][] chainExtents = chain.computeExtents();
      for (int i = 0; i < chainExtents.length; ++i)
       {
        int layer = i + offset;
        // The chain would run past the extents table, so arrange stops trying larger offsets.
        if (layer >= extents.length)
         {
          return null;
        }
        totalHeight = Math.max(totalHeight,
          extents[layer][ONE_LEVEL]
            + chainExtents[i][ONE_LEVEL]
            + (extents[layer][ONE_LEVEL] != 0 ? ROW_GAP
              : 0));
        double delta = chainExtents[i][0] - extents[layer][0];
        if (delta > 0)
         {
          totalWidth += delta;
        }
        // Each layer beyond the current span adds LABEL_GAP; with a span of 0 to 1, a two-layer
        // chain at offset 1 adds one gap.
        if (layer > relativeLayers)
         {
          ++relativeLayers;
          totalWidth += LABEL_GAP;
        }
      }

      return new NodeLabelData(totalHeight, totalWidth);
    }

    /**
     * Mirrors tryOffset but commits the result into extents, width, height and maxLayer.
     */
    private void placeChain(Chain chain, int offset,
      NodeIntMap layers)
     {
      int relativeLayers = maxLayer - minLayer;
      double[][] chainExtents = chain.computeExtents();
      for (int i = 0; i < chainExtents.length; ++i)
       {
        int layer = i + offset;
        extents[layer][ONE_LEVEL] += chainExtents[i][ONE_LEVEL]
          + (extents[layer][ONE_LEVEL] != 0 ? ROW_GAP : 0);
        height = Math.max(height, extents[layer][ONE_LEVEL]);
        double delta = chainExtents[i][0] - extents[layer][0];
        if (delta > 0)
         {
          width += delta;
          extents[layer][0] += delta;
        }
        if (layer > relativeLayers)
         {
          width += LABEL_GAP;
          ++maxLayer;
          ++relativeLayers;
        }
      }

      LayerGraph edges = chain.getEdges();
      for (int i = 0; i < edges.size(); ++i)
       {
        NodeCursor nc = edges.getNode(i).getNodes().nodes();
        while (nc.ok())
         {
          Node2 node = nc.node();
          // Chain layer i lands on absolute layer minLayer + offset + i in the shared layer map.
          layers.setInt(node, minLayer + offset + i);
          nc.next();
        }

      }
    }
  }

  private class ChainComparator implements Comparator
   {

    /**
     * Arguments are swapped so that larger extents sort first.
     */
    public int compare(Object o1, Object o2)
     {
      Chain chain1 = (Chain) o1;
      Chain chain2 = (Chain) o2;
      return DoubleCompare.compare(chain2.extent(),
        chain1.extent());
    }
  }

  /**
   * Packs whole chains into one target LayerGraph, tracking per-layer thickness in leading and row
   * length in trailing.
   */
  private class PositionCalculator
   {

    /**
     * totalWidth sums layer thicknesses with ROW_GAP between layers, and maxHeight is the longest
     * row.
     */
    private double totalWidth, maxHeight;
    private double[] leading, trailing;
    private int placed;

    public PositionCalculator()
     {
      trailing = new double[graph.nodeCount()];
      leading = new double[graph.nodeCount()];
    }

    public NodeLabelData getSize()
     {
      return new NodeLabelData(maxHeight, totalWidth);
    }

    public void placeChain(Chain chain, LayerGraph layers)
     {
      LayerGraph edges = chain.getEdges();
      if (edges.size() == 0)
       {
        return;
      }
      // An empty target has nothing to compare against, so the chain starts at layer 0.
      if (layers.size() == 0)
       {
        placeNodes(edges, layers, 0);
        return;
      }
      double[][] extents = chain.computeExtents();
      double aspectRatio = 0;
      int offset = 0;
      // Tries each existing layer as a start, plus one start just after the last layer.
      for (int i = 0; i <= layers.size(); ++i)
       {
        NodeLabelData labels = measureRow(extents, layers, i);
        // The chain adds no size at this offset, so nothing can do better.
        if (labels.width == maxHeight && labels.height == totalWidth)
         {
          offset = i;
          break;
        }
        double currentRatio = labels.width / labels.height;
        if (i == 0 || isCloserAspect(currentRatio, aspectRatio))
         {
          offset = i;
          aspectRatio = currentRatio;
        }
      }

      placeNodes(edges, layers, offset);
    }

    // size of the drawing if the chain were placed starting at the given layer offset
    private NodeLabelData measureRow(double[][] extents,
      LayerGraph layers, int offset)
     {
      // Example: one layer with trailing 100 and leading 40, plus a chain layer {20,50}. Offset 0
      // gives (180, 40), while offset 1 gives (100, 90); with target 1, offset 1 is closer.
      double rowTop = maxHeight;
      double rowWidth = totalWidth;
      int endLayer = layers.size();
      for (int i = 0; i < extents.length; ++i)
       {
        int layer = i + offset;
        // Counts the layers the chain would create past the end, adding ROW_GAP for each one
        // except a very first layer.
        while (endLayer <= layer)
         {
          if (endLayer > 0)
           {
            rowWidth += ROW_GAP;
          }
          ++endLayer;
        }
        // LABEL_GAP separates the chain from nodes already in the row, and is skipped for an empty
        // layer.
        rowTop = Math.max(rowTop, trailing[layer] + extents[i][1]
          + (leading[layer] == 0 && trailing[layer] == 0 ? 0
            : LABEL_GAP));
        double delta = extents[i][0] - leading[layer];
        if (delta > 0)
         {
          rowWidth += delta;
        }
      }

      return new NodeLabelData(rowTop, rowWidth);
    }

    /**
     * Appends each source layer's nodes to target layer i + offset and updates the running sizes
     * that measureRow reads.
     */
    private void placeNodes(LayerGraph source, LayerGraph target,
      int offset)
     {
      for (int i = 0; i < source.size(); ++i)
       {
        LayerNodeInfo sourceLayer = source.getNode(i);
        int layer = i + offset;
        // Missing target layers are created with the source layer's state.
        while (target.size() <= layer)
         {
          target.getNodeOfKind(sourceLayer.getState(),
            target.size());
          if (placed > 0)
           {
            totalWidth += ROW_GAP;
          }
          ++placed;
        }
        double rowHeight = 0;
        LayerNodeInfo targetLayer = target.getNode(layer);
        ListCursor ni = sourceLayer.getNodes().firstCell();
        while (ni != null)
         {
          Node2 node = (Node2) ni.getValue();
          rowHeight = Math.max(rowHeight, heightOf(node));
          if (!targetLayer.getNodes().isEmpty())
           {
            trailing[layer] += LABEL_GAP;
          }
          trailing[layer] += widthOf(node);
          targetLayer.addNode(node);
          ni = ni.next();
        }
        // Only the thickness gained beyond the layer's current thickness widens the drawing.
        double delta = rowHeight - leading[layer];
        if (delta > 0)
         {
          leading[layer] += delta;
          totalWidth += delta;
        }
        maxHeight = Math.max(maxHeight, trailing[layer]);
      }

    }
  }

}
