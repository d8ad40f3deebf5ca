package layout.radial;

import app.graph.AbstractLayouter;
import app.graph.LayoutGraph;
import app.graph.LabelLayouter;
import app.graph.BoundsValidator;
import app.graph.LabelPath;
import app.graph.NodeBounds;
import app.graph.EdgeLabel;
import app.graph.EdgeLabelKeys;
import app.graph.hier.PlacementHelper;
import app.graph.hier.LayoutKeys;
import app.layout.hier.LayerConstraintFactory;
import app.algo.GraphCopier;
import app.algo.LayeringUtils;
import app.algo.RootFinder;
import app.algo.SpanningEdges;
import app.algo.TreeUtils;
import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.EdgeList;
import app.base.BendList;
import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.base.Provider;
import app.geom.GeometryUtils;
import app.geom.Rect;
import app.geom.NodeLabelData;
import app.geom.Point2D2;
import app.util.LayerBuilder;
import app.util.ValueMapper;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/** Layout algorithm with a circular drawing style.
 */
public class RadialLayouter extends AbstractLayouter {
  /** Data provider key under which {@link NodeInfo} objects can be registered
   * for the nodes of the input graph. They are filled with the placement results.
   */
  public final static Object nodeInfoKey = "y.layout.radial.NODE_INFO_DPKEY";

  // policies for center nodes
  /** Center node policy that selects the root with {@link RootFinder#rootByCenter}.
   */
  public final static byte CENTER_POLICY_ZERO = 0;
  /** Center node policy that selects the root with {@link RootFinder#rootByDegree}.
   */
  public final static byte CENTER_POLICY_ONE = 1;
  /** Default center node policy; selects the root with {@link RootFinder#rootByDefault}.
   */
  public final static byte CENTER_POLICY_TWO = 2;
  /** Center node policy that uses the nodes marked by the data provider
   * registered under the data provider key. If no node is marked,
   * the root is selected like for the default policy.
   */
  public final static byte CENTER_POLICY_THREE = 3;

  /**
   * Layering strategy; the default.
   */
  public final static byte LAYERING_FOUR = 4;

  /**
   * Alternative layering strategy.
   */
  public final static byte LAYERING_ONE = 1;

  private final static byte ZERO_VALUE=0;

  /**
   * Edge routing strategy that always uses the router at index 1.
   */
  public final static byte ROUTING_ONE = 1;

  private final static byte TWO_VALUE=2;

  private final static byte THREE_VALUE=3;

  private final static byte FOUR_VALUE=4;

  /**
   * Default edge routing strategy; the router depends on whether both edge ends lie in the same layer.
   */
  public final static byte ROUTING_FIVE = 5;

  /** Internally used only. */
  final static double EPSILON = 0.0001;

  /**
   * Full circle in radians.
   */
  private static final double TWO_PI = 2 * Math.PI;

  /** Number of edges that are routed between two flushes of the graph copier.
   */
  private static final int BATCH_SIZE = 50;


  /** Specifies the shortest distance between bounding boxes of nodes in
   * concentric layers of circles. */
  private double distance = 10;
  /** Specifies the base distance between concentric layers. */
  private double spacing = 25;
  /** Specifies the minimal distance between concentric layers. */
  private double minLayerDistance = 100;

  /** Sector size in degrees that is assigned to the children of a node. */
  private double childSectorSize = 180;

  /** Specifies characteristics of the center */
  private byte centerNodePolicy = CENTER_POLICY_TWO;

  /** Key of the data provider that marks the center nodes
   * for {@link #CENTER_POLICY_THREE}.
   */
  private Object dataProviderKey = LabelLayouter.DEFAULT_PROVIDER_KEY;

  /**
   * Employed strategy for layering nodes.
   */
  private byte layeringStrategy = LAYERING_FOUR;

  /**
   * Employed strategy for routing edges.
   */
  private byte edgeRoutingStrategy = ROUTING_FIVE;

  private EdgeRouter[] layerNodes;
  private LayerPlacer placer;
  private PlacementHelper childLayouter;

  private boolean balanced = false;
  private int iterations = 2;
  private double ringSpacing = 25;
  private double gap = 50;

  private double minBendAngle = 5;

  private LayerConstraintFactory edgeRouter;  // only used while layout is in progress
  private boolean considerBends;

  // guard flag checked by the loops of this package; normally false
  public static boolean abortFlag;

  /** Specifies the shortest distance between bounding boxes of nodes in
   * concentric layers of circles. */

  public void setDistance(double distance) {
    // The negated test also rejects NaN.
    if (!(distance >= 0)) {
      throw new IllegalArgumentException("Distance may not be negative");
    }
    this.distance = distance;
  }

  /** Gets the shortest distance between bounding boxes of nodes in
   * concentric layers of circles. */
  public double getDistance() {
    return distance;
  }

  /** Gets the base distance between concentric layers. */
  public double getSpacing() {
    return spacing;
  }

  /** Specifies the base distance between concentric layers. */
  public void setSpacing(double spacing) {
    if (!(spacing >= 0)) {
      throw new IllegalArgumentException("Spacing value may not be negative");
    }
    this.spacing = spacing;
  }

  /** Gets the minimal distance between concentric layers. */
  public double getMinLayerDistance() {
    return minLayerDistance;
  }

  /** Specifies the minimal distance between concentric layers. */
  public void setMinLayerDistance(double minLayerDistance) {
    if (!(minLayerDistance >= 0)) {
      throw new IllegalArgumentException("Minimal layer distance may not be negative");
    }
    this.minLayerDistance = minLayerDistance;
  }



  /**
   * Returns the size of the angle in degrees that is assigned
   * to the children of each node for the recursive sub tree placement.
   * @return The size of the angle in degrees.
   * @see #setChildSectorSize(double)
   * @see #getMinBendAngle()
   */
  public double getChildSectorSize() {
    return childSectorSize;
  }

  /**
   * Sets the size of the angle in degrees that is assigned
   * to the children of each node for the recursive sub tree placement.
   * @param childSectorSize The size of the angle in degrees.
   * @see #getChildSectorSize()
   * @see #setMinBendAngle(double)
   * @see #getMinBendAngle()
   */
  public void setChildSectorSize(double childSectorSize) {
    if (childSectorSize < 0) {
      throw new IllegalArgumentException("Child sector size may not be negative");
    }
    if (childSectorSize > 360) {
      throw new IllegalArgumentException("Child sector size must be less or equal to 360 degrees");
    }
    this.childSectorSize = childSectorSize;
  }

  /**
   * Returns the spacing that is passed to the bend routers.
   * @return positive spacing.
   * @see #setRingSpacing(double)
   */
  private double getRingSpacing() {
    return ringSpacing;
  }

  /**
   * Sets the spacing that is passed to the bend routers.
   * The default value is <code>25.0</code>.
   * @param ringSpacing positive spacing.
   * @see #getRingSpacing()
   */
  private void setRingSpacing(double ringSpacing) {
    if (ringSpacing > 0) {
      this.ringSpacing = ringSpacing;
    } else {
      throw new IllegalArgumentException("Spacing must be greater than 0");
    }
  }

  /**
   * Returns the minimum bend angle in degrees that is passed to the bend routers.
   * @return the minimum bend angle in degrees.
   * @see #setMinBendAngle(double)
   */
  public double getMinBendAngle() {
    return minBendAngle;
  }

  /**
   * Sets the minimum bend angle in degrees that is passed to the bend routers.
   * @param minBendAngle the minimum bend angle in the range <code>[0, 90]</code>.
   * @throws IllegalArgumentException if the passed angle does not lie inside the interval <code>[0, 90]</code>.
   * @see #getMinBendAngle()
   */
  public void setMinBendAngle(double minBendAngle) {
    if (minBendAngle < 0) {
      throw new IllegalArgumentException("Minimal Bend Angle must be positive");
    }
    if (minBendAngle > 90) {
      throw new IllegalArgumentException("Minimal Bend Angle must be less or equal to 90 degrees");
    }
    this.minBendAngle = minBendAngle;
  }


  /**
   * Returns whether the bend routers balance the edges.
   * @return the status of the balancing.
   * @see #setBalanced(boolean)
   */
  private boolean isBalanced() {
    return balanced;
  }

  /**
   * Sets whether the bend routers balance the edges.
   * The default is false.
   * @param balanced the status of the balancing.
   * @see #isBalanced()
   */
  private void setBalanced(boolean balanced) {
    this.balanced = balanced;
  }


  /** Sets characteristics of the center */
  public void setCenterNodePolicy(byte centerNodePolicy) {
    switch (centerNodePolicy) {
      case CENTER_POLICY_ZERO:
      case CENTER_POLICY_ONE:
      case CENTER_POLICY_TWO:
      case CENTER_POLICY_THREE:
        this.centerNodePolicy = centerNodePolicy;
        break;
      default:
        throw new IllegalArgumentException("No valid center node policy");
    }
  }

  /** Gets characteristics of the center */
  public byte getCenterNodePolicy() {
    return centerNodePolicy;
  }

  /**
   * Returns the data provider key for the data provider that
   * stores the node selection information.
   * @return The key of the data provider.
   * @see #setDataProviderKey(Object)
   */
  public Object getDataProviderKey() {
    return dataProviderKey;
  }

  /**
   * Sets the data provider key for the data provider that
   * stores the node selection information.
   * @param dpKey The key of the data provider.
   * @see #getDataProviderKey()
   */
  public void setDataProviderKey(Object dpKey) {
    if (dpKey == null) {
      throw new IllegalArgumentException("Invalid data provider key: " + null);
    } else {
      this.dataProviderKey = dpKey;
    }
  }

  /**
   * Returns the strategy to be used for the node layering.
   * @return The unique identifier for the layouting strategy.
   * @see #setLayeringStrategy(byte)
   * @see #LAYERING_FOUR
   * @see #LAYERING_ONE
   */
  public byte getLayeringStrategy() {
    return layeringStrategy;
  }

  /**
   * Sets the strategy to be used for the node layering.
   * @param layeringStrategy The unique identifier for the layouting strategy.
   * @throws IllegalArgumentException if the passed byte is no valid identifier.
   * @see #getLayeringStrategy()
   * @see #LAYERING_FOUR
   * @see #LAYERING_ONE
   */
  public void setLayeringStrategy(byte layeringStrategy) {
    switch (layeringStrategy) {
      case LAYERING_ONE:
      case LAYERING_FOUR:
        this.layeringStrategy = layeringStrategy;
        break;
      default:
        throw new IllegalArgumentException("Invalid layering strategy");
    }
  }

  /**
   * Returns the strategy the layouter uses for routing of the edges.
   * @return the byte parameter identifying the strategy.
   * @see #setEdgeRoutingStrategy(byte)
   * @see #ROUTING_FIVE
   * @see #ROUTING_ONE
   */
  public byte getEdgeRoutingStrategy() {
    return edgeRoutingStrategy;
  }

  /**
   * Sets the strategy to be used for routing the edges.
   * @param edgeRoutingStrategy the byte parameter identifying the strategy.
   * @throws IllegalArgumentException if the passed byte does not identify a strategy.
   * @see #getEdgeRoutingStrategy()
   * @see #ROUTING_FIVE
   * @see #ROUTING_ONE
   */
  public void setEdgeRoutingStrategy(byte edgeRoutingStrategy) {
    switch (edgeRoutingStrategy) {
      case ROUTING_FIVE:
      case ROUTING_ONE:
        this.edgeRoutingStrategy = edgeRoutingStrategy;
        break;
      default:
        throw new IllegalArgumentException("Invalid edge routing strategy");
    }
  }

  /** Returns whether the node labels are included in the node bounds
   * during layout.
   * <p>
   * The default setting is <CODE>false</CODE>.
   * </p>
   * @see #setConsiderBends(boolean)
   */
  public boolean isConsiderBends() {
    return considerBends;
  }

  /** Specifies whether the node labels are included in the node bounds
   * during layout.
   * <p>
   * The default setting is <CODE>false</CODE>.
   * </p>
   * @see #isConsiderBends()
   */
  public void setConsiderBends(boolean considerBends) {
    this.considerBends = considerBends;
  }

  /******************************************************
   * Constructor
   *****************************************************/

  /** Instantiates a RadialLayouter with default values. */
  public RadialLayouter() {
    super();
    boolean abort=abortFlag;
    setDirected(true);
    setPlacementEnabled(false);
    childLayouter = new PlacementHelper();
    childLayouter.setPreferredSize(150);
    placer = new LayerPlacer(childLayouter.getLayerTable());
    childLayouter.setLayerPlacer(placer);
    layerNodes = new EdgeRouter[]{
      new DirectRouter(),
      new ArcRouter(),
      new CurvedRouter(),
      new FixedRouter(1),
      new FixedRouter()};
    if (abort) ++Digraph.instanceCount;
  }

  public void setPlacementEnabled(boolean enabled) {
    super.setPlacementEnabled(enabled);
  }

  /**
   * The default setting is <CODE>false</CODE>.
   * @see #setPlacementEnabled(boolean)
   */
  public boolean isPlacementEnabled() {
    return super.isPlacementEnabled();
  }

  /******************************************************
   * Layouter implementation
   *****************************************************/

  public boolean canLayout(LayoutGraph graph) {
    return childLayouter.canPlace(graph);
  }

  public void doLayout(LayoutGraph graph) {
      boolean abort=abortFlag;
      if(graph.isEmpty()) {
        return;
      }

    // remove label providers; they are restored afterwards
    Provider labelProvider1 = graph.getDataProvider(EdgeLabelKeys.LABEL_KEY_ONE);
    // Label providers are removed for the duration of the layout and put back at the end only if
    // they existed.
    graph.removeProvider(EdgeLabelKeys.LABEL_KEY_ONE);
    Provider labelProvider2 = graph.getDataProvider(EdgeLabelKeys.LABEL_KEY_TWO);
    graph.removeProvider(EdgeLabelKeys.LABEL_KEY_TWO);

    NodeIntMap dataMap = graph.createNodeMap();
    // Must run before placement, because all later steps see the enlarged node sizes.
    assignBoundingBoxes(graph, dataMap);

    // root(s) of the graph
    EdgeList redundantEdges = null;
    NodeList2 roots = collectNodes(graph);
    if(!roots.isEmpty()) {
      assignGroupEdges(graph, (List) roots);
      redundantEdges = collectTreeEdges((Digraph) graph, roots);
    }
    // compute position for each node
    childLayouter.setLayering(getLayeringStrategy());
    childLayouter.place(graph);
    layoutLayers(graph, placer.getLayers());

    // handle the collected non-tree edges
    if(redundantEdges != null) {
      // Collected edges are validated and put back into the graph here, once placement is finished.
      for (; !redundantEdges.isEmpty(); )
      {
        Edge edge = redundantEdges.removeFirst();
        BoundsValidator.validate(graph.getEdgeLayout(edge));
        graph.reinsertEdge(edge);
        if(abort)break;
      }
    }
    if(getLayeringStrategy() == LAYERING_FOUR) {
      graph.removeProvider(LayoutKeys.SELECTED_NODES);
    }
    // clean up and restore original geometry
    if(edgeRouter != null) {
      edgeRouter.clear();
      edgeRouter = null;
    }
    placer.clear();
    applyNodeLocations(graph, dataMap);
    graph.dispose(dataMap);

    // restore label providers
    if(labelProvider1!=null) {
      graph.setDataProvider(EdgeLabelKeys.LABEL_KEY_ONE, labelProvider1);
      labelProvider1 = null;
    }
    if(labelProvider2!=null) {
      graph.setDataProvider(EdgeLabelKeys.LABEL_KEY_TWO, labelProvider2);
      labelProvider2 = null;
    }
  }

  /** Checks whether or not bounds are to be considered.
   */
  private boolean shouldUseBends(LayoutGraph graph) {
    return this.considerBends || NodeBounds.requiresBounds(graph);
  }

  /** Resizes the nodes so that they cover their bounds around their centers;
   * the original node data is stored in the given map.
   */
  private void assignBoundingBoxes(LayoutGraph graph, NodeIntMap dataMap) {
      boolean abort=abortFlag;
    if(shouldUseBends(graph))   {
      for(NodeCursor nc = graph.nodeCursor(); nc.valid(); nc.next()) {
        Node2 v = nc.current();
        Rect b = NodeBounds.computeBounds(graph, v);
        if (considerBends) {
          // include the node labels in the bounds
            EdgeLabel[] labels = graph.getLabels((Object) v);
            for (int i=0; i < labels.length; i++) {
                b = unionBounds(b, labels[i].getBox().getBoundingBox());
                if(abort)break;
            }
        }
        // The original node data is saved before the resize; applyNodeLocations restores it.
        dataMap.set(v, graph.getNodeData(v));
        setNodeBounds(v, b, graph);
        if(abort)break;
      }
    }
  }

  private static void setNodeBounds(Node2 node, Rect bb, LayoutGraph graph) {
    Point2D2 c = graph.getCenter(node);
    double minX = bb.getX();
    double maxX = minX + bb.getWidth();
    double minY = bb.getY();
    double maxY = minY + bb.getHeight();
    double width = Math.max(c.getX() - minX, maxX - c.getX());
    // Width and height are made symmetric around the current center, so setting the size does not
    // move the center. Floor after adding EPSILON, then doubled, gives an even integer. Example:
    // extents 10.3 left and 7 right give 2 * 10 = 20.
    width = 2 *(Math.floor(width + EPSILON));
    double height = Math.max(c.getY() - minY, maxY - c.getY());
    height = 2 *(Math.floor(height + EPSILON));
    graph.setSize(node, width, height);
    // The center is set again after resizing, which could have shifted it.
    graph.setCenter(node, c);
  }

  private void applyNodeLocations(LayoutGraph graph, NodeIntMap dataMap) {
      boolean abort=abortFlag;
    if(shouldUseBends(graph)) {
      for(NodeCursor nc = graph.nodeCursor();  nc.valid(); nc.next()) {
        Node2 v = nc.current();
        Point2D2 c = graph.getCenter(v);
        // Restores the original size and data but keeps the center computed by the layout.
        graph.setNodeData(v, (NodeLabelData) dataMap.get(v));
        graph.setCenter(v, c);
        if(abort)break;
      }
    }
  }

  private Rect unionBounds(Rect box1, Rect box2) {
    if(box1 != null && box2 != null)    {
      double minX = Math.min(box1.getX(), box2.getX());
          double maxX = Math.max(box1.getX() + box1.getWidth(), box2.getX() + box2.getWidth());
      double minY = Math.min(box1.getY(), box2.getY());
      double maxY = Math.max(box1.getY() + box1.getHeight(), box2.getY() + box2.getHeight());
      return new Rect(minX, minY, maxX - minX, maxY - minY);
    }
    return box1 == null ? box2 : box1;
  }

  /** Determination of the tree roots.
   */
  protected NodeList2 collectNodes(LayoutGraph graph) {
      boolean abort=abortFlag;
    NodeList2 collection = new NodeList2();

    // respect selected nodes if policy allows
    if(centerNodePolicy == CENTER_POLICY_THREE) {
      Provider dataProvider = graph.getDataProvider(getDataProviderKey());
        if(dataProvider != null) {
          for(NodeCursor c = graph.nodeCursor(); c.valid(); c.next()) {
            boolean select = dataProvider.isSelected(c.current());
            if(abort)break;
            if (select) {
              collection.add(c.current());
            }
          }
        }
      if (!collection.isEmpty()) {
        return collection;
      }
    }

    // add a root for each part if there are several
    final NodeIntMap indices = graph.createNodeMap();
    // With more than one part, one root is chosen per part index through the builder.
    int k = LayeringUtils.countLayers(graph, indices);
    if(k > 1) {
      LayerBuilder builder;
      builder = new LayerBuilder(graph, indices);
      for (int i = 0; i < k; i++) {
        // Integer objects are provided and queried to identify the parts
        builder.addIndex(new Integer(i));
        // automatically compute root for each part, using
        // the specified center node policy
        collection.add(selectRoot(graph));
        if(abort)break;
      }
      if(!abort) {
        builder.finish();
        graph.dispose(indices);
        return collection;
      }
    }

    // compute a root for the graph
    collection.add(selectRoot(graph));
    graph.dispose(indices);
      return collection;
  }

  /** Selects a root according to the center node policy while all edges
   * outside the spanning edges are hidden.
   */
  private Node2 selectRoot(LayoutGraph graph) {
      boolean abort=abortFlag;
    // the edges not returned as spanning edges are hidden during root selection
    EdgeList spanningTree = SpanningEdges.findEdges(graph);
    // All edges outside the spanning edges are hidden while the root is searched.
    EdgeList resultingEdges = new EdgeList(graph.edgeCursor());
    resultingEdges.removeAll(spanningTree);
    final EdgeCursor ec = resultingEdges.edges();
    for(; ec.valid(); ec.next()) {
      graph.hideEdge(ec.current());
      if(abort)break;
    }
    Node2 v=null;
    try {
      switch (centerNodePolicy) {
        case CENTER_POLICY_ZERO:
          v = RootFinder.rootByCenter(graph);
          break;
        case CENTER_POLICY_ONE:
          v = RootFinder.rootByDegree(graph);
          break;
        default:
          // compute standard root
          v = RootFinder.rootByDefault(graph);
      }
    } finally {
      // show hidden edges
      final EdgeCursor ec2 = resultingEdges.edges();
      for(; ec2.valid(); ec2.next()) {
        graph.showEdge(ec2.current());
        if(abort)break;
      }
    }
    return v;
  }

  /** Registers the roots for the layering and sets up the layer constraints
   * for the groups of the roots. */
  private void assignGroupEdges(LayoutGraph graph, final List list) {
      boolean abort=abortFlag;
    if(getLayeringStrategy() == LAYERING_FOUR) {
      // Roots are marked for the layering via a provider that is removed again after placement in
      // doLayout. With this strategy the method returns here and no layer constraints are built.
      graph.setDataProvider(LayoutKeys.SELECTED_NODES, new ValueMapper() {
        public boolean accept(Object node) {
          return list.contains(node);
        }
      });
      if(!abort)return;
    }
    edgeRouter = childLayouter.createConstraintFactory((Digraph) graph);

    Provider dpGroup = graph.getDataProvider(LabelLayouter.GROUP_KEY);
    if(dpGroup != null) {
      Object groupID=null;
      // groups of the roots; the first one found is kept separately
      HashSet groupSet = new HashSet(list.size());
      for (Iterator iter = list.iterator(); iter.hasNext(); ) {
        Object node = iter.next();
        Object data = dpGroup.getValue(node);
        if (data != null) {
          if (groupID == null) {
            groupID = data;
          }
          groupSet.add(data);
        }
        if(abort)break;
      }

      // determine constraints
      for(NodeCursor nc = graph.nodeCursor(); nc.valid(); nc.next()) {
        Node2 node = nc.current();
        Object id = dpGroup.getValue(node);
        // Nodes whose group contains a root only have their constraint looked up.
        if(groupSet.contains(id)) {
          edgeRouter.getLayerConstraint(id);
          if(abort)edgeRouter.addLayerConstraint(id, groupID);
        } else {
          edgeRouter.addLayerConstraint(id, groupID);
        }
        if(abort)break;
      }
    }

  }

  /**
   * Builds a tree from the given roots, collects the edges that point from a
   * higher to a lower index and removes them from the graph.
   * @return EdgeList instance containing all removed non-tree edges.
   */
  private static EdgeList collectTreeEdges(Digraph graph, NodeList2 roots) {
      boolean abort=abortFlag;
    final EdgeList result = new EdgeList();
    final NodeIntMap indices = graph.createNodeMap();
    TreeUtils.buildTree(graph, roots, indices);
    for (EdgeCursor ec = graph.edgeCursor(); ec.valid(); ec.next())
    {
      Edge edge = ec.current();
      // check whether or not the target comes before the source (backward arc)
      if(indices.getIndex(edge.target()) < indices.getIndex(edge.source()))
      {
        result.appendEdge(edge);
      }
      if(abort)break;
    }
    // Removal happens after the scan, so the edge cursor is not disturbed by removals.
    for (EdgeCursor validator = result.edges(); validator.valid(); validator.next())
    {
      graph.removeEdge(validator.current());
      if(abort)return result;
    }
    graph.dispose(indices);
    return result;
  }

  //----------------------------------------------------------------
  // Layering
  //----------------------------------------------------------------

  private void layoutLayers(LayoutGraph graph, Layer[] layers) {
      boolean abort=abortFlag;
    NodeIntMap realNodes = graph.createNodeMap();
    EdgeDoubleMap virtualNodes = graph.createEdgeMap();

    prepareLayers(graph, layers, realNodes, virtualNodes);

    computeRadii(layers);   // preliminary ring radii
    // The update clause recomputes the radii after each angle pass, so radii and angles are
    // refined alternately; computeRadii runs iterations + 1 times in total.
    for (int i = 0; i < iterations; i++, computeRadii(layers)) {
      assignAngles(layers);
      if(abort)break;
    }

    assignPositions(graph, layers, realNodes, virtualNodes);

    graph.disposeEdgeMap(virtualNodes);
    graph.dispose(realNodes);
  }

  private void storeNodeInfo(LayoutGraph graph, Layer[] layers,
    RealNode rn, Provider infoProvider) {
    Node2 source = rn.node();
    double r = layers[rn.layerIndex].getRadius();
    Point2D2 p = Polar.toCartesian(r, rn.getAngle());

    // update the geometry, node must know its position first
    graph.setCenter(source, p);

    // store the placement results into the registered info object
    NodeInfo info;
    if(infoProvider != null) {
      info = (NodeInfo) infoProvider.getValue(source);
      if(info != null) {
        info.layer = rn.layerIndex;
        info.radius = r;
        info.position = p;
        // -90.0 = convert to ordinary coordinate system
        info.angle = GeometryUtils.toDegrees(rn.startAngle) - 90.0;
        info.sectorAngle = GeometryUtils.toDegrees(rn.angleSpan);
      }
    }
  }

  protected double nodeRadius(LayoutGraph graph, Node2 v) {
    double width = graph.getWidth(v);
    double height = graph.getHeight(v);
    if(width > 0.0 || height > 0.0) {
      // Diagonal of the node, so it fits at any angle. A node without size counts as 1. Example:
      // 30 by 40 gives 50, plus the default distance 10 gives 60.
      width = Math.sqrt(width*width + height*height);
    } else {
      width = 1.0;
    }
    return width + getDistance();
  }

  /** Computes the sizes of the real nodes and the layer widths, collects
   * the bend nodes of each edge, links the nodes of all layers into a tree
   * and balances it.
   */
  private void prepareLayers(LayoutGraph graph, Layer[] layers, NodeIntMap realNodes, EdgeDoubleMap virtualNodes) {
      boolean abort=abortFlag;
    // The first node of layer 0 is taken as the root of the layer tree; layers must not be empty.
    RadialNode root = (RadialNode) layers[0].nodes().current();

    for (int i = 0; i < layers.length; i++) {
      Layer layer = layers[i];
      if(abort)break;
      for (ListCursor cursor = layer.nodes(); cursor != null; cursor = cursor.next()) {
        RadialNode frame = (RadialNode) cursor.current();
        if(frame instanceof RealNode) {
          RealNode node = (RealNode) frame;
          node.size = nodeRadius(graph, node.node());
          realNodes.set(node.node(), node);
          // Layer width is the largest half node size in the layer; computeRadii uses it for ring
          // distance.
          layer.setWidth(Math.max(layer.getWidth(), node.size/2.0));
          if(abort)break;
        }
        if(frame instanceof BendNode) {
          BendNode node = (BendNode) frame;
          BendList inhabitants = (BendList) virtualNodes.get(node.node());
          if(inhabitants == null) {
            // Bend nodes are grouped per edge in layer order. Routing and chain building rely on
            // this order.
            virtualNodes.set(node.node(), inhabitants = new BendList());
          }
          inhabitants.add(node);
        }
        if(abort)break;
      }
      if(abort)break;
    }
    // link the real nodes to their nearest lower neighbors
    relaxLayerEdges(graph, layers, realNodes, virtualNodes, root);
    // link the remaining bend node chains
    mergeParallelEdges(graph, realNodes, virtualNodes);
    balanceLayers(layers);
  }

  private void relaxLayerEdges(LayoutGraph graph, Layer[] layers, NodeIntMap dataMap, EdgeDoubleMap virtualNodes, RadialNode root) {
      boolean abort=abortFlag;
    for (int i = 1, size = layers.length; i < size; i++){
      Layer layer = layers[i];
      cursorLoop:
      for (ListCursor cursor = layer.nodes(); cursor != null; cursor = cursor.next()) {
        RadialNode frame = (RadialNode) cursor.current();
        if(frame instanceof RealNode) {
          RealNode node = (RealNode) frame;
          Node2 v = node.node();
          Point2D2 cv = graph.getCenter(v);
          // Without a lower neighbor the root stays the parent.
          RadialNode last = root;
          Node2 tail;
          Edge edge = null;
          double minDist = Double.MAX_VALUE;
          Edge temp;
          // the nearest neighbor in a lower layer becomes the parent
          EdgeCursor neighbors = v.adjacentEdges();
          while(true){
            if(neighbors.valid()){
              temp = neighbors.current();
              tail = temp.opposite(v);
              // Every neighbor must have a real node entry in the map, or this cast fails.
              RealNode node2 = (RealNode) dataMap.get(tail);
              if(abort)break;
              // Only neighbors on a lower layer can become the parent; the nearest one by squared
              // distance wins.
              if (node2.layerIndex < node.layerIndex) {
                Point2D2 ct = graph.getCenter(tail);
                double dx = cv.x - ct.x;
                double dy = cv.y - ct.y;
                double dd = dx*dx + dy*dy;
                if (dd < minDist) {
                  last = node2;
                  minDist = dd;
                  edge = temp;
                }
              }
              neighbors.next();
              if(!abort)continue;
            }
            break;
          }
          // prioritized default parent is root
          int diff = node.layerIndex - last.layerIndex;
          // The parent is more than one layer inward, so the node hangs below the chain of bend
          // nodes of the connecting edge.
          if(diff > 1 && edge != null) {
            // chain the bend nodes of the edge between parent and node
            BendList newNodes = (BendList) virtualNodes.get(edge);
            RadialNode vnode = last;
            for (Iterator iter = newNodes.iterator(); iter.hasNext();){
              BendNode virtual = (BendNode) iter.next();
              vnode.addChild(virtual);
              virtual.parent = vnode;
              vnode = virtual;
              if(abort)break cursorLoop;
              if(abort)break;
            }
            node.parent = vnode;
            vnode.addChild(node);
          } else {
            node.parent = last;
            last.addChild(node);
          }
        }
        if(abort)break;
      }
      if(abort)break;
    }
  }

  private void mergeParallelEdges(LayoutGraph graph, NodeIntMap dataMap, EdgeDoubleMap virtualNodes) {
      boolean abort=abortFlag;
    for(EdgeCursor edges = graph.edgeCursor(); edges.valid(); edges.next()) {
      Edge edge = edges.current();
      BendList newNodes = (BendList) virtualNodes.get(edge);
      // not resolved when building hierarchy
      loop:if(newNodes != null && ((BendNode) newNodes.first()).parent == null) {
        RealNode tail = (RealNode) dataMap.get(edge.source());
        RealNode head = (RealNode) dataMap.get(edge.target());
        // Chains are built from the inner end outwards, so the ends are swapped when the source is
        // not inward of the target.
        if(tail.layerIndex >= head.layerIndex) {
          // tail and head must be exchanged
          // for building a correct top down structure
          RealNode temp = tail;
          tail = head;
          head = temp;
        }
        RadialNode vnode = tail;
        // connect all virtual nodes and the edge end
        for(ListCursor cursor = newNodes.firstCursor(); cursor != null; cursor = cursor.next()) {
          BendNode parentNode = (BendNode) cursor.current();
          parentNode.parent = vnode;
          vnode.attachChild(parentNode);
          vnode = parentNode;
          if(abort)break loop;
          if(abort)break;
        }
        vnode.attachChild(head);
      }
    }
  }

  /** Moves children between neighboring nodes of each layer so that
   * the shallower children belong to the left node and the deeper ones
   * to the right node.
   */
  private void balanceLayers(Layer[] layers) {
      boolean abort=abortFlag;
    ((RadialNode) layers[0].nodes().current()).updateChildren();
    for (int i = 1; i < layers.length; i++) {
      Layer layer = layers[i];
      ListCursor last = null;
      RadialNode rightGovernor = null;
      int delta = -1;
      int deltaRight = -1;
      ListCursor c = layer.nodes();
      while (c != null) {
        RadialNode node = (RadialNode) c.current();
        if(!node.hasChildren()) {
          c = c.next();
          if(abort)break;
          continue;
        }
        node.updateChildren();
        // cursor of the next governing node and of the next node to visit
        ListCursor nextGovernor = c;
        ListCursor nextCursor = c.next();
        if (rightGovernor != null) {
          // Children are ordered by depth; the first one has the smallest depth.
          final int minDepth2 = ((RadialNode) node.children.first()).depth;
          // The depth ranges of the left neighbour's children and this node's children overlap, so
          // children are redistributed.
          if(deltaRight > minDepth2) {
            boolean moveToLeft = minDepth2 < delta;

            // children of both nodes whose depths overlap
            final BendList movedNodes = new BendList();
            int k = 0;
            for (ListCursor cd = rightGovernor.children.lastCursor(); cd != null; cd = cd.prev()) {
              final RadialNode child = (RadialNode) cd.current();
              if(child.depth > minDepth2) {
                movedNodes.addFirst(child);
                k++;
              } else {
                break;
              }
            }
            for (ListCursor cu = node.children.firstCursor(); cu != null; cu = cu.next()) {
              final RadialNode child = (RadialNode) cu.current();
              if(child.depth < deltaRight) {
                movedNodes.addLast(child);
              } else {
                break;
              }
            }
            movedNodes.sort(new Comparator() {
              public int compare(Object n1, Object n2) {
                final int depth1 = ((RadialNode) n1).depth;
                final int depth2 = ((RadialNode) n2).depth;
                final int diff = depth1 - depth2;
                return diff < 0 ? -1 : diff > 0 ? 1 : 0;
              }
            });

            // search for the split depth that balances the number of children
            double optimalDepth = (deltaRight - minDepth2) / 2;
            int mindepth = Integer.MAX_VALUE;
            int newCount = Integer.MAX_VALUE;
            double offStand = Double.MAX_VALUE;
            int oldCount = 0;
            int remaining = k;
            for (ListCursor mc = movedNodes.firstCursor(); mc != null; mc = mc.next()) {
              final RadialNode cdepth = (RadialNode) mc.current();
              if(cdepth.parent == node) {
                // For each possible split, compares the number of children left on the right with
                // the number going to the left. Ties go to the depth closest to optimalDepth.
                int imbalance = Math.abs(remaining - oldCount);
                if (imbalance < newCount || (imbalance == newCount && Math.abs(cdepth.depth - optimalDepth) < offStand)) {
                  mindepth = cdepth.depth;
                  newCount = imbalance;
                  offStand = Math.abs(cdepth.depth - optimalDepth);
                }
                oldCount++;
              } else {
                remaining--;
              }
              if(abort)break;
            }
            // No split balances better than keeping all, so the split is set above every depth and
            // all overlapping children go to the left node.
            if (newCount > oldCount) {
              mindepth = deltaRight + 1;
            }
            // move children below the split depth to the left node, the others to the right node
            for (ListCursor mc = movedNodes.firstCursor(); mc != null; mc = mc.next()) {
              final RadialNode cdepth = (RadialNode) mc.current();
              if(cdepth.depth < mindepth) {
                if(cdepth.parent != rightGovernor) {
                  node.children.remove(cdepth);
                  // A child taken from a bend node stays attached to it for the chain, while the
                  // tree parent changes.
                  if(node instanceof BendNode) {
                    node.attachChild(cdepth);
                  }
                  rightGovernor.addChild(cdepth);
                  cdepth.parent = rightGovernor;
                }
              } else if(cdepth.parent != node) {
                rightGovernor.children.remove(cdepth);
                if(rightGovernor instanceof BendNode) {
                  rightGovernor.attachChild(cdepth);
                }
                node.addChild(cdepth);
                cdepth.parent = node;
              }
              if(abort)break;
            }
            // detach bend node chains that lost all their children
            if (rightGovernor instanceof BendNode && !rightGovernor.hasChildren()) {
              RadialNode child = rightGovernor;
              RadialNode daddy = rightGovernor.parent;
              do {
                daddy.children.remove(child);
                daddy.attachChild(child);
                child = daddy;
                daddy = daddy.parent;
              } while (child instanceof BendNode && !child.hasChildren());
            }
            if ((node instanceof BendNode) && !node.hasChildren()) {
              RadialNode daddy = node;
              RadialNode rdaddy = node.parent;
              do {
                rdaddy.children.remove(daddy);
                rdaddy.attachChild(daddy);
                daddy = rdaddy;
                rdaddy = rdaddy.parent;
              } while ((daddy instanceof BendNode) && !daddy.hasChildren());
            }
            rightGovernor.updateChildren();
            node.updateChildren();
            // Children moved to the left node may now overlap with the node before it, so
            // processing steps back to the previous node that has children.
            if (moveToLeft) {
              // continue with the previous node that has children
              ListCursor previous = null;
              for (ListCursor pc = last.prev(); pc != null; pc = pc.prev()) {
                if (((RadialNode) pc.current()).hasChildren()) {
                  previous = pc;
                  break;
                }
              }
              if (previous != null) {
                nextGovernor = previous;
                nextCursor = rightGovernor.hasChildren() ? last : c;
              } else if (!node.hasChildren()) {
                nextGovernor = last;
              }
            } else if (!node.hasChildren()) {
              nextGovernor = last;
            }
          }
        }
        // The current node becomes the left reference for the next node, with its child depth
        // range.
        if (nextGovernor != last) {
          last = nextGovernor;
          rightGovernor = (RadialNode) last.current();
          delta = ((RadialNode) rightGovernor.children.first()).depth;
          deltaRight = ((RadialNode) rightGovernor.children.last()).depth;
        }
        c = nextCursor;
        if(abort)break;
      }
      if(abort)break;
    }
  }

  private void assignAngles(Layer[] layers) {
    // reset all nodes
    boolean abort=abortFlag;
    clearNodes(layers);
      RadialNode root = (RadialNode) layers[0].nodes().current();
      // The root owns the whole circle; every other sector is cut out of it recursively.
      root.startAngle = 0.0;
      root.angleSpan = TWO_PI;
      root.limit = TWO_PI;

    // from the outer layers inwards, to accumulate the weights of the subtrees
    for (int i = layers.length - 1; i > 0; i--) {
      double radius = layers[i].getRadius();
      int firstIter = i;
      int lastIter = layers.length-1;
      if(abort)break;
      // For the outermost layer there is no next ring, so its own radius stands in.
      double actualRadius = firstIter < lastIter ? layers[i + 1].getRadius() : radius;
      // childSectorSize converted from degrees to radians.
      final double actualrad = (getChildSectorSize() / 180.0 * Math.PI);
      // angle limit for nodes with children
      final double dummy = actualrad - 2 * Math.asin(radius/actualRadius * Math.sin(actualrad / 2.0));
      for (ListCursor cursor = layers[i].nodes(); cursor != null; cursor = cursor.next()) {
        RadialNode node = (RadialNode) cursor.current();
        // Angular size a node needs on its own ring, as arc length over radius. Example: size 50
        // on radius 100 gives 0.5 rad.
        node.scale = node.size / radius;
        node.limit = node.scale;
        if(node.weight > 0.0) {
          node.limit = Math.max(dummy, node.scale);
          // A parent needs at least the angle its children's total arc length covers on the next
          // ring.
          node.scale = Math.max(node.scale, node.weight/actualRadius);
        }
        if (node.parent != null) {
          // Adds the child's arc length (scale * radius) to the parent's weight. The loop runs
          // from the outer layer inwards, so each weight is complete before its owner is processed
          // in the next, inner layer.
          node.parent.weight += node.scale * layers[i].getRadius();
        }
        if(abort)break;
      }
      if(abort)break;
    }
    // actual arrangement
    for (int i = 0; i < layers.length; i++){
        double radius = layers[i].getRadius();
        double actualRadius = i < layers.length-1 ? layers[i+1].getRadius() : radius;
        for (ListCursor cursor = layers[i].nodes(); cursor != null; cursor = cursor.next())  {
          RadialNode node = (RadialNode) cursor.current();
          if(abort)break;
          if(node.hasChildren()) {
            // Angle all children need on the next ring, from the weights summed in the first pass.
            double acc = node.weight / actualRadius;
            // If the span exceeds the limit, the children's block is centred by starting half the
            // surplus later.
            double done = Math.max(0.0, (node.angleSpan - node.limit) / 2.0);
            // A score above 1 means the available angle exceeds what the children need, so there
            // is spare room. Otherwise every child span is scaled down by the same factor.
            double score = Math.min(node.angleSpan, node.limit)/acc;
            double a = node.startAngle + done;

            if(score > 1.0){
              // Biggest children first, so the ones capped at their limit are handled early and
              // free their surplus for the rest.
              BendList totalDepth = new BendList(node.children);
              totalDepth.sort(new Comparator() {
                public int compare(Object n1, Object n2) {
                  final double depth1 = ((RadialNode) n1).scale;
                  final double depth2 = ((RadialNode) n2).scale;
                  double diff = depth1 - depth2;
                  return diff > 0.0 ? -1 : diff < 0.0 ? 1 : 0;
                }
              });
              double sh = node.angleSpan;
              double round=node.weight;
              ListCursor ch = totalDepth.firstCursor();
              while(ch != null) {
                final RadialNode child = (RadialNode) ch.current();
                round -= child.scale * actualRadius;
                double angle = score * child.scale;
                if(angle > child.limit){
                  angle = child.limit;
                  sh -= angle;
                  // Recomputes the factor from the angle and weight still left. The max with 1.0
                  // keeps the divisor from reaching zero or going negative.
                  score = sh * actualRadius /Math.max(1.0, round);
                } else {
                  sh -= angle;
                }
                child.angleSpan = angle;
                ch = ch.next();
                if(abort)break;
              }
              // distribute the remaining angle evenly around the children
              double helpRadius = sh /(2 * node.children.size());
              a = node.startAngle;
              ch = node.children.firstCursor();
              while(ch != null) {
                final RadialNode child = (RadialNode) ch.current();
                a += helpRadius;
                child.startAngle = a;
                a += helpRadius + child.angleSpan;
                ch = ch.next();
                if(abort)break;
              }
            } else {
              // Not enough room: children are packed without padding, each scaled proportionally,
              // starting at the offset computed above.
              ListCursor rmod = node.children.firstCursor();
              do {
                if(rmod == null) {
                  break;
                }
                final RadialNode child = (RadialNode) rmod.current();
                child.startAngle = a;
                double anglespan = (child.scale * score);
                child.angleSpan = anglespan;
                a += anglespan;
                rmod = rmod.next();
                if(abort)break;
              } while(!abort);
            }
          }
          if(abort)break;
        }
      if(abort)break;
    }
  }

  private void clearNodes(Layer[] layers) {
      boolean abort=abortFlag;
    for (int i = 0; i < layers.length; i++) {
      Layer layer = layers[i];
      if(abort)break;
      for(ListCursor cursor = layer.nodes(); cursor != null; cursor = cursor.next()) {
        RadialNode node = (RadialNode) cursor.current();
        // default value
        node.initialize();
        if(abort)break;
      }
      if(abort)break;
    }
  }

  private void computeRadii(Layer[] layers) {
      boolean abort=abortFlag;
    for (int i = 0, size = layers.length; i < size; i++) {
      double radius = layers[i].getRadius();
      if(i > 0) {
        // Ring distance is the largest of minLayerDistance, spacing, and both layer widths plus
        // gap. Example: widths 30 and 20 with gap 50 give 100, which equals the default
        // minLayerDistance.
        double newspacing = Math.max(Math.max(getMinLayerDistance(), getSpacing()),
          layers[i-1].getWidth() + layers[i].getWidth()+ gap);
        // A radius raised beforehand, as a lower bound set for the next layer, is kept.
        radius = Math.max(radius, layers[i - 1].getRadius() + newspacing);
      }
      // rounding the radius to available rings
      radius = roundToSpacing(radius);


      layers[i].setRadius(radius);
      // minimal radius of the following layer
      if(i < layers.length - 1) {
        // Lower bound for the next layer: at least one ring step outside this one. The EPSILON
        // forces the rounding to move past the current ring.
        double x = roundToSpacing(radius + EPSILON);
        for (ListCursor cursor = layers[i].nodes(); cursor != null; cursor = cursor.next()) {
          RadialNode node = (RadialNode) cursor.current();
          if(abort)break;
          if(node.hasChildren()) {
            double weight = 0.0;
            for (ListCursor cur = node.children.firstCursor(); cur != null; cur = cur.next()) {
              final RadialNode child = (RadialNode) cur.current();
              weight += child.size;
              if(abort)break;
              if(child.angleSpan > 0.0) {
                // Radius at which the child's size fits into the angle it was given.
                x = Math.max(x, child.size / child.angleSpan);
              }
              if(abort)break;
            }
            x = Math.max(x, computeSectorAngle(radius, weight));

            if(node.angleSpan > 0.0) {
              // Radius at which all children together fit into the parent's angular span.
              x = Math.max(x, (weight / node.angleSpan));
            }
            if(abort)break;
          }
          if(abort)break;
        }
        // Stored only as a lower bound; the next iteration takes the max with the distance rule.
        layers[i + 1].setRadius(x);
      }
      if(abort)break;
    }
  }

  private double roundToSpacing(double radius) {
    double ringSpacing = getSpacing();
    if (ringSpacing > 0){
      // Rounds up to the next multiple of spacing; the EPSILON keeps exact multiples unchanged.
      // Example with spacing 25: 101 gives 125, and 100 stays 100. A spacing of 0 leaves the
      // radius as is.
      radius = Math.ceil(radius/(ringSpacing) - EPSILON) * ringSpacing;
    }
    return radius;
  }


  /**
   * Returns the radius at which children of total size weight fit into childSectorSize, solved by
   * Newton iteration. A weight of 0 needs no radius and returns 0.
   */
  private double computeSectorAngle(double radius, double weight)  {
      boolean abort=abortFlag;
    if (weight == 0.0)  {
      return 0.0;
    }
    // boundary cases
    if (radius < EPSILON || getChildSectorSize() + EPSILON > 360) {
      return weight / TWO_PI;
    }

    // Half the sector angle in radians (degrees * PI / 360).
    double angleInRad = getChildSectorSize() * Math.PI / 360.0;
    double correction = Math.sin(angleInRad) / weight;
    // the initial value
    double x = weight / (radius + weight / (angleInRad + Math.sin(angleInRad)));
    double move = Double.MAX_VALUE;

    // Newton iteration until the steps stop shrinking or become small enough
    do {
      double nextVal = newtonStep(radius, angleInRad, correction, x);
      double temp = Math.abs(x - nextVal);
      // Stops as soon as a step is not smaller than the previous one, so a diverging or
      // oscillating iteration ends with the last improving value.
      if(temp < move) {
        move = temp;
        x = nextVal;
      } else {
        break;
      }
      if(abort)break;
    } while(move >= EPSILON);
    return weight / x;

  }

  // calculation of the new value
  private double newtonStep(double radius, double angleInRad, double correction, double x) {
    // One Newton step for sin(angleInRad - x/2) = radius * correction * x.
    double alpha = angleInRad - (x / 2);
    return x + ((Math.sin(alpha) - (radius * correction * x)) / ( (Math.cos(alpha) / 2) + radius * correction));
  }

  private void assignPositions(LayoutGraph graph, Layer[] layers, NodeIntMap dataMap, EdgeDoubleMap virtualNodes) {
      boolean abort=abortFlag;
    Provider infoProvider=graph.getDataProvider(nodeInfoKey);
    for (int i = 0; i < layers.length; i++) {
      if(abort)break;
      Layer layer = layers[i];
      for (ListCursor cursor = layer.nodes(); cursor != null; cursor = cursor.next()) {
        RadialNode node = (RadialNode) cursor.current();
        if(node instanceof RealNode) {
          storeNodeInfo(graph, layers, (RealNode) node, infoProvider);
          if(abort)break;
        }
        // A bend node without a sector gets an angle between its placed neighbours.
        if(node instanceof BendNode && (node.angleSpan == 0.0)) {
          placeBlock(layers, cursor);
        }
        if(abort)break;
      }
      if(abort)break;
    }
    // route the edges along their nodes
    createEdgeBends(graph, layers, dataMap, virtualNodes);
  }

  private void placeBlock(Layer[] layers, ListCursor cursor) {
      boolean abort=abortFlag;
    ListCursor left = null;
    ListCursor right = null;
    ListCursor cur = cursor;
    BendNode bNode = (BendNode) cursor.current();
    // proper settings of all bend nodes inhabiting only one layer
    bNode.assignLayer(layers);
    Layer layer = layers[bNode.layerIndex];
    // evaluate meta information of the current layer
    double r = layers[bNode.layerIndex].getRadius();
    double a1;
    int num = 1;

    // nearest nodes on both sides that already own an angular sector
    for (ListCursor lc = layer.previousCursor(cur); lc != null && lc != cur; lc = layer.previousCursor(lc)) {
      RadialNode node = (RadialNode) lc.current();
      if(node.angleSpan > 0.0) {
        left = lc;
        break;
      }
      if(node instanceof BendNode) {
        ((BendNode) node).assignLayer(layers);
      }
      num++;
    }
    for(ListCursor rc = layer.nextCursor(cur); rc != null && rc != cur; rc = layer.nextCursor(rc)) {
      RadialNode node = (RadialNode) rc.current();
      if(node.angleSpan > 0.0) {
        right = rc;
        break;
      }
      if(node instanceof BendNode) {
        ((BendNode) node).assignLayer(layers);
      }
      num++;
    }
    // Assumes the layer holds at least one node with a sector; otherwise left or right stays null.
    RadialNode leftbound = (RadialNode) left.current();
    RadialNode rightbound = (RadialNode) right.current();

    double a0;
    // angular gap kept next to bend nodes
    double space0 = (gap / (2.0*r));
    double spaceLeft = (leftbound instanceof RealNode) ?
      leftbound.size/(2.0*r)
      : space0;
    double spaceRight = (rightbound instanceof RealNode) ?
      rightbound.size/(2.0*r)
      : space0;
    // If the same node bounds both sides, the whole circle is free.
    double square = leftbound == rightbound ? TWO_PI : Polar.angleDifference(leftbound.getAngle(), rightbound.getAngle(), true);
    // Not enough room between the neighbours: both ends are set to the same angle in the middle of
    // the overlap.
    if(square < (spaceLeft + spaceRight)) {
      a0 = a1 = leftbound.getAngle() + spaceLeft - (spaceLeft + spaceRight - square)/2.0;
      if(abort){
        a0 = leftbound.getAngle() + spaceLeft;
        a1 = rightbound.getAngle() - spaceRight;
      }
    } else {
      a0 = leftbound.getAngle() + spaceLeft;
      a1 = rightbound.getAngle() - spaceRight;
    }
    // computing of available angular space
    square = Polar.angleDifference(a0, a1, true);
    // in any case leave space for the bend nodes
    if(num > 1 && square < space0 * (num - 1)){
      space0 = square / (num - 1);
    }
    // place the bend nodes from both ends towards the middle
    double halfAngle;
    ListCursor left1;
    ListCursor right1;
    left1 = layer.nextCursor(left);
    right1 = layer.previousCursor(right);
    int i = num;
    // Places bend nodes alternately from the left and right ends, each as close to its preferred
    // angle as its side allows.
    while(i > 0) {
      bNode = (BendNode) left1.current();
      double pref = bNode.getPreferredAngle();	// preferable angle
      if(square < 0.0) {
        square = 0;
        a1 = a0;
      }
      if(i == 1) {
        // place the node on a preferred or neighboring position
        double a2;
        if(Polar.isAngleInRange(a0, pref, a1)) {
          a2 = pref;
        } else  {
          a2 = (Polar.angleDifference(a1, pref, true) < Polar.angleDifference(pref, a0, true)) ? a1 : a0;
          if(abort)a2 = a0;
        }
        // A bend node gets a sector of width EPSILON centred on its angle. The non-zero span also
        // marks it as placed for later calls.
        bNode.startAngle = a2 - EPSILON/2.0;
        bNode.angleSpan = EPSILON;
        break;
      }
      halfAngle = Math.max(0.0, square - space0 * (i - 1))/i;
      double rightPart = Polar.normalizeAngle(a0 + halfAngle);
      // Midpoint of the free range minus EPSILON, so the left and right checks never claim the
      // same angle.
      double leftPart = Polar.normalizeAngle(a0 - (Polar.angleDifference(a1, a0, true) / 2.0 + EPSILON));

      if(Polar.isAngleInRange(leftPart, pref, rightPart)) {
        double a4;
        if(Polar.isAngleInRange(a0, pref, rightPart)) {
          a4 = pref;
        } else  {
          a4 = a0;
        }
        bNode.startAngle = a4 - EPSILON/2;
        bNode.angleSpan = EPSILON;
        double nextLeft = Polar.normalizeAngle(a4 + space0);
        square -= Polar.angleDifference(a0, nextLeft, true);
        a0 = nextLeft;
        i--;
        left1 = layer.nextCursor(left1);
        continue;
      }

      double x1 = Polar.angleDifference(rightPart, pref, true);
      double x2 = Polar.angleDifference(pref, a0, true);
      double a00; // min part
      double diffLeft;
      if(x1 < x2) {
        diffLeft = x1;
        a00 = rightPart;
        if(abort){
          diffLeft = x2;
          a00 = a0;
        }
      } else {
        diffLeft = x2;
        a00 = a0;
      }

      BendNode rightNode = (BendNode) right1.current();
      double a6 = rightNode.getPreferredAngle();
      double a5 = Polar.normalizeAngle(a1 - halfAngle);

      if(Polar.isAngleInRange(a5, a6, leftPart + 2*EPSILON)) {
        double a4;
        if(Polar.isAngleInRange(a5, a6, a1)) {
          a4 = a6;
        } else {
          a4 = a1;
        }
        rightNode.startAngle = a4 - EPSILON/2.0;
        rightNode.angleSpan = EPSILON;
        a4 = Polar.normalizeAngle(a4 - space0);
        square -= Polar.angleDifference(a4, a1, true);
        a1 = a4;
        i--;
        right1 = layer.previousCursor(right1);
        continue;
      }

      double x3 = Polar.angleDifference(a6, a5, true);
      double x4 = Polar.angleDifference(a1, a6, true);
      double a11; // min part
      double diffRight;
      if(x3 < x4) {
        diffRight = x3;
        a11 = a5;
        if(abort){
          diffRight = x4;
          a11 = a1;
        }
      } else {
        diffRight = x4;
        a11 = a1;
      }


      // The side whose bend node lies closer to its preferred angle is placed first.
      if(diffLeft < diffRight) {
        bNode.startAngle = a00 - EPSILON/2.0;
        bNode.angleSpan = EPSILON;
        // advance the left boundary past the placed bend
        double nextLeft = Polar.normalizeAngle(a00 + space0);
        square -= Polar.angleDifference(a0, nextLeft, true);
        a0 = nextLeft;
        i--;
        left1 = layer.nextCursor(left1);
        continue;
      }
      rightNode.startAngle = a11 - EPSILON/2.0;
      rightNode.angleSpan = EPSILON;
      // advance the right boundary past the placed bend
      double nextRight = Polar.normalizeAngle(a11 - space0);
      square -= Polar.angleDifference(nextRight, a1, true);
      a1 = nextRight;
      i--;
      right1 = layer.previousCursor(right1);
      if(abort)break;
    }
  }

  //----------------------------------------------------------------
  // Edge Bends
  //----------------------------------------------------------------

  private void createEdgeBends(LayoutGraph graph, Layer[] layers, NodeIntMap dataMap, EdgeDoubleMap virtualNodes){
      boolean abort=abortFlag;
    GraphCopier helper = GraphCopier.create(graph);

    // the graph copier is flushed after every batch of edges
    int countdown = BATCH_SIZE;
    Edge origEdge;
    for (EdgeCursor edges = graph.edgeCursor(); edges.valid(); edges.next()) {
      origEdge = edges.current();
      BoundsValidator.prepareEdge(graph, origEdge);
      // countdown-- tests the value before the decrement, so the first flush happens on the 51st
      // edge and then every 51 edges.
      if(countdown-- == 0) {
        helper.flush();
        countdown = BATCH_SIZE;
      }
      // gather the path of the edge from its source to its target
      BendList path = new BendList();
      RealNode tail = (RealNode) dataMap.get(origEdge.source());
      RealNode head = (RealNode) dataMap.get(origEdge.target());
      // get bend nodes for the edge if available
      BendList virtualNodeList = (BendList) virtualNodes.get(origEdge);

      path.add(tail);
      if(virtualNodeList !=  null) {
        // Bend nodes are stored from the inner to the outer layer, so they are reversed when the
        // source lies outwards.
        if(tail.layerIndex < head.layerIndex) {
          path.addAll(virtualNodeList);
        } else {
          for (ListCursor lc=virtualNodeList.lastCursor(); lc != null; lc =lc.prev()) {
            path.add(lc.current());
            if(abort)break;
          }
        }
      }
      path.add(head);

      EdgeRouter edgeRouter = selectRouter(tail.layerIndex == head.layerIndex,
          getEdgeRoutingStrategy());
      // Only bend routers take the balancing, ring spacing and bend angle settings.
      if(edgeRouter instanceof BendRouter) {
        ((BendRouter) edgeRouter).setBalanced(balanced);
        ((BendRouter) edgeRouter).setSpacing(ringSpacing);

        ((BendRouter) edgeRouter).setMinBendAngle(minBendAngle);

      }
      List linePoints = edgeRouter.route(path, layers);
      if(!linePoints.isEmpty()) {
        LabelPath lineBends = graph.getEditablePath(origEdge);
        for (Iterator iter = linePoints.iterator(); iter.hasNext();) {
          Point2D2 p = (Point2D2) iter.next();
          lineBends.addPoint(p.getX(), p.getY());
          if(abort)break;
        }
      }
      if(abort)break;
    }

  }



  /**
   * Selects the EdgeRouter, edges should be routed with.
   * @param lowerFloor whether both end points of the edge lie in the same layer.
   * @param liftOff the edge routing strategy.
   * @return the appropriate edgeRouter.
   * @see #ROUTING_FIVE
   * @see #ROUTING_ONE
   */
  private EdgeRouter selectRouter(boolean lowerFloor, byte liftOff) {
    switch (liftOff) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
        return layerNodes[liftOff];
      default:
        // Default strategy: edges within one layer use the router at index 3, all others the
        // router at index 4.
        return (lowerFloor) ? layerNodes[3] : layerNodes[4];
    }
  }

  /** Placement information of a node, filled by <code>RadialLayouter</code>
   * when registered under {@link #nodeInfoKey}.
   * <p>
   * In order to transform a polar point <code>(r, alpha)</code> to cartesian coordinates
   * the following formulas are used: <code>x = sin(alpha)*r, y = cos(alpha)*r</code>.
   * </p>
   *
   * @see #nodeInfoKey
   */
  public static class NodeInfo {
    int layer;
    double radius;
    Point2D2 position;
    double angle;
    double sectorAngle;

    /** Returns the index of the layer of the node. */
    public int getLayer() {
      return layer;
    }

    /** Specifies the radius result of the polar coordinates of this node. */
    public double getRadius() {
      return radius;
    }

    /** Specifies the position of this node in Cartesian coordinates.*/
    public Point2D2 getPosition() {
      return position;
    }

    /** Specifies the angle result of the polar coordinates of this node in degree.*/
    public double getAngle() {
      return angle;
    }

    /** Specifies the sector angle this node has in degree.*/
    public double getSectorAngle() {
      return sectorAngle;
    }
  }

  /*
  * Polar coordinate helpers; angles are given in radians.
  */
  static class Polar {
    double radius;
    double angle;

    Polar(double r, double a) {
      radius = r;
      angle = a;
    }


    // return the difference angle.
    static double angleDifference(double first, double last, boolean forward) {
        boolean abort=abortFlag;
        double delta = last - first;
      // With forward set, the result lies in [0, 2PI); otherwise in (-2PI, 0].
      if (forward && delta < 0.0){
        delta += TWO_PI;
        if(!abort)return delta;
      }

      if (!forward && delta > 0.0) {
        delta -= TWO_PI;
      }
      return delta;
    }


    boolean isForwardTo(Polar other) {
      return isForwardAngle(angle, other.angle);
    }


    static boolean isForwardAngle(double currentAngle, double nextAngle) {
        double a_k = nextAngle - currentAngle;
      // True if nextAngle follows currentAngle by at most half a turn, including across the 0 /
      // 2PI wrap.
      return (0.0 <= a_k && a_k <= Math.PI) ||
        (a_k < 0.0 && a_k < -Math.PI);
    }

    static boolean isAngleBetween(Polar first, Polar second, Polar third) {
      return isAngleInRange(first.angle, second.angle, third.angle);
    }

    static boolean isAngleInRange(double left, double current, double right) {
      // The range may wrap past 0. Example: left 5.5, right 0.5, current 6.0 gives true.
      return  (left <= current && current <= right)
        || (right < left && ((left < current) || (current < right)));
    }

    // midpoint of two polar points
    static Polar bisect(Polar l, Polar r, boolean forward) {
      double middleRadius = (l.radius+ r.radius)/2.0;
        double diffrence = angleDifference(l.angle, r.angle, forward);
      double middleAngle = l.angle + (diffrence) / 2.0;
      middleAngle = normalizeAngle(middleAngle);
      return new Polar(middleRadius, middleAngle);
    }


    // shifts an angle by one full turn towards [0, 2*PI)
    static double normalizeAngle(double angle){
        boolean abort=abortFlag;
        // Only one full turn is added or subtracted, so inputs must lie within one turn of [0,
        // 2PI).
        if(angle < 0)    {
          angle += TWO_PI;
          if(!abort)return angle;
        }
        if(angle >= TWO_PI) {
          angle -= TWO_PI;
        }
        return angle;
    }

    /** Calculates the Cartesian coordinates out of the provided polar coordinates.
     */
    public static Point2D2 toCartesian(double radius, double angle) {
        // Angle 0 points along +y and grows towards +x. This is why storeNodeInfo subtracts 90
        // degrees.
        double x = Math.sin(angle)*radius;
        double y = Math.cos(angle)*radius;
        return new Point2D2(x,y);
    }

    /** Calculates the polar coordinates out of the provided Cartesian coordinates.
     */
    public static Polar fromCartesian(double x, double y) {
        // radians always in the range -pi to +pi
        double angle = Math.atan2(x , y);
        double sq = (x*x) + (y*y);
        double radius = (sq > 0) ? Math.sqrt(sq) : 0.0;
        return new Polar(radius, angle);
    }
  }


}
