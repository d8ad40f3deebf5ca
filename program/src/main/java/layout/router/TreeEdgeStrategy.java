/*
 * Offers predefined strategies that attach port and edge Attribute objects to the nodes of a tree
 * before a Layouter runs. Each constant is an anonymous subclass whose setup first calls
 * super.setup, which registers a node map and a ValueExtractor on the graph, and then puts
 * attributes on the root, its children or whole subtrees. run calls prepare, which stores graph
 * and layouter and calls setup unless the graph is empty, then runs the layouter. It then calls
 * cleanup, which removes the map and mapper keys again. Each constant keeps its graph, layouter
 * and node map in instance fields during a run.
 */
package layout.router;

import layout.algorithms.Trees;
import app.graph.LayoutGraph;
import layout.core.tree.Attribute;
import layout.core.tree.EdgeAttribute;
import layout.core.tree.Grouping;
import layout.core.tree.Layouter;
import layout.core.tree.Placement;
import layout.core.tree.PortAttribute;
import layout.core.tree.PortPosition;
import layout.core.tree.Sorting;
import layout.core.tree.Spacing;
import app.base.Digraph;
import app.base.Edge;
import app.base.Node2;
import app.base.NodeIntMap;
import app.base.Provider;
import app.util.ValueMapper;

/**
 * Implements an edge-to-port assignment strategy for tree-like graphs.
 */
abstract class TreeEdgeStrategy
{
  /**
   * Every node reached from the root gets the same INPUT-side Placement at level 1.
   */
  public static final TreeEdgeStrategy SIMPLE        = new TreeEdgeStrategy() { protected void setup() { super.setup(); Placement placement = new Placement(); placement.setSide(PortAttribute.Side.INPUT); placement.setLevel(1); attachSubtree(Trees.rootOf(graph),placement); } };
  /**
   * Like SIMPLE, but the Placement is built with FIRST, FIRST.
   */
  public static final TreeEdgeStrategy PAIRED        = new TreeEdgeStrategy() { protected void setup() { super.setup(); Placement placement = new Placement(PortAttribute.Location.FIRST,PortAttribute.Location.FIRST); placement.setSide(PortAttribute.Side.INPUT); placement.setLevel(1); attachSubtree(Trees.rootOf(graph),placement); } };
  /**
   * Attaches no node attributes; it only adds a Spacing of 20 to the layouter stored by prepare.
   */
  public static final TreeEdgeStrategy SPACED        = new TreeEdgeStrategy() { protected void setup() { super.setup(); Spacing spacing = new Spacing(); spacing.setSpacing(20d); layouter.add(spacing); } };
  public static final TreeEdgeStrategy BALANCED      = new TreeEdgeStrategy() { protected void setup()
  {
    super.setup();
    Node2 root = Trees.rootOf(graph);
    PortPosition leftPlacement = new PortPosition(PortAttribute.Location.MIDDLE);
    leftPlacement.setSide(PortAttribute.Side.INPUT);
    PortPosition rightPlacement = new PortPosition();
    rightPlacement.setSide(PortAttribute.Side.INPUT);
    Sorting sorting = new Sorting(PortAttribute.Location.NONE,leftPlacement,rightPlacement);
    attachToNode(root,sorting);
    int degree = root.degree();
    // Edges before the midpoint go left. With degree 5, mindex is 2, so edges 0 and 1 get the left
    // placement for their whole subtree and edges 2 to 4 get the right placement.
    int mindex = degree/2;
    // run later passes this.graph to layout and cleanup, so this reassignment also changes which
    // graph those calls use.
    graph = (LayoutGraph)root.getGraph(); //use the graph the root belongs to
    int i = 0;
    for (Edge e = root.firstEdge(); e != null; e = e.nextEdge(), ++i) {
      Node2 child = e.target();
      if (i < mindex) {
        attachSubtree(child,leftPlacement);
      } else {
        attachSubtree(child,rightPlacement); }}
  } };
  public static final TreeEdgeStrategy BINARY = new TreeEdgeStrategy() { protected void setup()
  {
    super.setup();
    Node2 root = Trees.rootOf(graph);
    PortPosition middlePlacement = new PortPosition(PortAttribute.Location.ALTERNATE);
    middlePlacement.setSide(PortAttribute.Side.OUTPUT);
    PortPosition firstPlacement = new PortPosition();
    firstPlacement.setSide(PortAttribute.Side.OUTPUT);
    Sorting rootSorting = new Sorting(PortAttribute.Location.NONE,middlePlacement,firstPlacement);
    // The root's Sorting is attached before the degree check, so on failure the entry still
    // exists; run's finally removes the map.
    attachToNode(root,rootSorting);
    // Needs a root of degree 2 and two first-level nodes of out-degree 2; otherwise
    // IllegalStateException.
    if (root.degree() != 2) {
      throw new IllegalStateException("May only be used with a binary tree."); }
    Node2 firstLevelLeft = root.firstEdge().target();
    Node2 firstLevelRight = root.firstEdge().nextEdge().target();
    PortPosition firstLevelPlacementLeft = new PortPosition(PortAttribute.Location.FIRST);
    firstLevelPlacementLeft.setSide(PortAttribute.Side.OUTPUT);
    PortPosition firstLevelPlacementRight = new PortPosition(PortAttribute.Location.LAST);
    firstLevelPlacementRight.setSide(PortAttribute.Side.OUTPUT);
    Sorting sortingSecondLevelLeft = new Sorting(PortAttribute.Location.MIDDLE,firstLevelPlacementLeft,firstLevelPlacementRight);
    attachToNode(firstLevelLeft,sortingSecondLevelLeft);
    // Both first-level nodes share one Sorting instance.
    attachToNode(firstLevelRight,sortingSecondLevelLeft);
    //constraint on second level: left-most port aligned at the beginning, second port aligned at the end
    Placement secondLevelPlacementLeft = new Placement(PortAttribute.Location.FIRST,PortAttribute.Location.FIRST);
    secondLevelPlacementLeft.setSide(PortAttribute.Side.OUTPUT);
    secondLevelPlacementLeft.setLevel(1);
    Placement secondLevelPlacementRight = new Placement(PortAttribute.Location.LAST,PortAttribute.Location.LAST);
    secondLevelPlacementRight.setSide(PortAttribute.Side.OUTPUT);
    secondLevelPlacementRight.setLevel(1);
    if (firstLevelLeft.outDegree() != 2) {
      throw new IllegalStateException("May only be used with a binary tree."); }
    if (firstLevelRight.outDegree() != 2) {
      throw new IllegalStateException("May only be used with a binary tree."); }
    Node2 secondLevelLeftLeft = firstLevelLeft.firstEdge().target();
    Node2 secondLevelLeftRight = firstLevelLeft.firstEdge().nextEdge().target();
    // The first-edge grandchild's subtree gets FIRST, FIRST and the second gets LAST, LAST; every
    // deeper node inherits its grandchild's Placement.
    attachSubtree(secondLevelLeftLeft,secondLevelPlacementLeft);
    attachSubtree(secondLevelLeftRight,secondLevelPlacementRight);
    Node2 secondLevelRightLeft  = firstLevelRight.firstEdge().target();
    Node2 secondLevelRightRight = firstLevelRight.firstEdge().nextEdge().target();
    attachSubtree(secondLevelRightLeft,secondLevelPlacementLeft);
    attachSubtree(secondLevelRightRight,secondLevelPlacementRight);
  } };
  public static final TreeEdgeStrategy BINARY_PAIRED = new TreeEdgeStrategy() { protected void setup()
  {
    super.setup();
    Node2 root = Trees.rootOf(graph);
    Placement left = new Placement(PortAttribute.Location.LAST,PortAttribute.Location.LAST);
    left.setSide(PortAttribute.Side.OUTPUT);
    left.setLevel(1);
    Placement right = new Placement(PortAttribute.Location.FIRST,PortAttribute.Location.FIRST);
    right.setSide(PortAttribute.Side.OUTPUT);
    right.setLevel(1);
    // The same two Placement objects serve both as the root's Sorting entries and as the
    // attributes of the two subtrees: LAST, LAST for the first-edge child and FIRST, FIRST for the
    // second.
    Sorting sorting = new Sorting(PortAttribute.Location.NONE,left,right);
    attachToNode(root,sorting);
    if (root.degree() != 2) {
      throw new IllegalStateException("May only be used with a binary tree."); }
    Node2 leftChild = root.firstEdge().target();
    Node2 rightChild = root.firstEdge().nextEdge().target();
    attachSubtree(leftChild,left);
    attachSubtree(rightChild,right);
  } };
  public static final TreeEdgeStrategy LEVELED = new TreeEdgeStrategy() { protected void setup()
  {
    super.setup();
    Node2 root = Trees.rootOf(graph);
    attachToNode(root,new Grouping());
    Spacing leftSpacing = new Spacing(PortAttribute.Location.MIDDLE);
    Spacing rightSpacing = new Spacing();
    PortPosition leftPlacement = new PortPosition(PortAttribute.Location.MIDDLE);
    leftPlacement.setSide(PortAttribute.Side.INPUT);
    PortPosition rightPlacement = new PortPosition();
    rightPlacement.setSide(PortAttribute.Side.INPUT);
    int degree = root.degree();
    // Split at degree/2 as in BALANCED. Each child gets a PortPosition, and only its descendants
    // get the Spacing, MIDDLE for the left half and default for the right.
    int mindex = degree/2;
    graph = (LayoutGraph)root.getGraph(); //use the graph the root belongs to
    int i = 0;
    for (Edge e = root.firstEdge(); e != null; e = e.nextEdge(), ++i) {
      Node2 child = e.target();
      if (i < mindex) {
        attachToNode(child,leftPlacement);
        attachChildren(child,leftSpacing);
      } else {
        attachToNode(child,rightPlacement);
        attachChildren(child,rightSpacing);
      }}
  } };

  protected LayoutGraph graph;
  protected Layouter layouter;
  /**
   * Created in setup; attachToNode needs it, so subclasses call super.setup before attaching
   * anything.
   */
  protected NodeIntMap nodeMap;

  protected TreeEdgeStrategy() { }

  protected void attachToNode(Node2 node, Attribute attribute)
  {
    nodeMap.put(node,attribute); }

  /**
   * Depth-first recursion whose depth grows with the subtree's depth; a cycle along these edges
   * would never end.
   */
  protected void attachSubtree(Node2 start, Attribute attribute)
  //recursively
  { attachToNode(start,attribute);
    attachChildren(start,attribute); }

  protected void attachChildren(Node2 start, Attribute attribute)
  { for (Edge e = start.firstEdge(); e != null; e = e.nextEdge()) {
      Node2 child = e.target();
      attachSubtree(child,attribute); } }

  /**
   * Cleanup runs even when setup or layout throws, so the node map and mapper keys never stay on the graph;
   * the fields are cleared only on success.
   */
  public final void run(Layouter layouter, LayoutGraph graph)
  {
    try {
      prepare(layouter,graph);
      // The layouter receives this.graph, not the parameter, so a setup that reassigns graph
      // changes what is laid out.
      layouter.layout(this.graph);
    } finally {
      cleanup(this.graph); }
    this.layouter = null;
    this.graph = null;
  }

  /* Registers the node map and the value mapper at the graph. */
  protected void setup()
  { nodeMap = graph.createNodeMap();
    graph.setAttribute(Layouter.NODE_MAP_KEY,nodeMap);
    graph.setAttribute(Layouter.VALUE_MAPPER_KEY,new ValueExtractor()); }

  public void prepare(Layouter layouter, LayoutGraph graph)
  { this.graph = graph;
    this.layouter = layouter;
    int nodeCount = graph.nodeCount();
    // For an empty graph setup is skipped, so no map or mapper is registered and Trees.rootOf is
    // never called.
    if (nodeCount == 0) return;
    setup(); }

  public static void cleanup(Digraph graph)
  { Provider obj = graph.getAttribute(Layouter.NODE_MAP_KEY);
    if (obj != null)
    { if (obj instanceof NodeIntMap)
      { graph.removeNodeMap((NodeIntMap)obj); }}
    graph.removeAttribute(Layouter.NODE_MAP_KEY);
    graph.removeAttribute(Layouter.VALUE_MAPPER_KEY); }

  /** Maps a node to the value of the attribute attached to it. */
  class ValueExtractor extends ValueMapper
  {
    private final TreeEdgeStrategy strategy = TreeEdgeStrategy.this;

    /**
     * Returns value() for PortAttribute and EdgeAttribute entries; any other entry, including
     * null, gives null.
     */
    public Object map(Object key)
    { Attribute a = (Attribute)strategy.nodeMap.get(key);
      if (a instanceof PortAttribute)
      { return ((PortAttribute)a).value(); }
      else if (a instanceof EdgeAttribute)
      { return ((EdgeAttribute)a).value(); }
      else return null; }
  }
}

/* vim:set et sts=2: */
