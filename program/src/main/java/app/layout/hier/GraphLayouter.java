/*
 * Runs the group-aware steps of a layered layout. A ClusterRegistry rooted at nodeContext keeps
 * one ClusterData per group node, and many methods first ask isActive, which is true only when
 * that registry reports groups; otherwise they do nothing or return null. Callers pass a
 * LayerGraph from step to step, and the methods assign nodes to groups, reorder rows so groups do
 * not interleave, sort each layer by group, replace group edge ends with port nodes, move
 * constrained or same-layer edges onto group border nodes, compute group bounds and reconnect
 * edges to group nodes with clipped paths. Moved edges are recorded in selectedEdges, pathList and
 * the two edge maps so that applyReroutes and restoreEdgeEnds can move them back. The constructor
 * installs a VIRTUAL_FILTER provider that answers isVirtual, and releaseState puts the previous
 * one back.
 */
package app.layout.hier;

import app.graph.LabelCandidate;
import app.graph.LabelSelection;
import app.graph.LayoutGraph;
import app.graph.NodeBounds;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.EdgeList;
import app.base.Cursor2;
import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeList2;
import app.base.NodeIntMap;
import app.graph.base.ObjectDeque;
import app.base.Provider;
import app.geom.BendSink;
import app.geom.EdgeLabelData;
import app.geom.Segment;
import app.geom.NodeLabelData;
import app.geom.Point2D2;
import app.geom.Polygon2;
import app.geom.Rect;
import app.layout.grouping.GroupCoreLayouter;
import app.layout.grouping.LayoutKeys;
import app.util.Comparators;
import app.util.EdgeMaps;
import app.util.FeedbackEdgeSet;
import app.util.ValueMapper;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

// Group-aware helper of the hierarchic layouter; keeps one ClusterData per group node.
public class GraphLayouter {

  /**
   * Tolerance for isDiagonal and for the polygon intersection in clipPoint.
   */
  private static final double EPSILON = 0.001;

  /**
   * Edges that collectSideEdges hides; restoreSideEdges reinserts them and records how each one
   * was moved.
   */
  final EdgeList selectedEdges;
  /**
   * For each edge whose source end redirectSameLayerEdges moved onto a border node, the node that
   * end left; restoreEdgeEnds reads it to move the end back.
   */
  private final EdgeDoubleMap forwardEdgeMap;
  /**
   * Same as forwardEdgeMap, but for target ends.
   */
  private final EdgeDoubleMap backwardEdgeMap;

  LayoutGraph graph;
  GraphMapper nodeInfos;
  /**
   * Optional lookup for layout items of leaves whose node data has none; null means detached,
   * which makes getFirstItem and getLastItem return null and turns off isBalancing and
   * compactLayers.
   */
  Provider auxData;
  /**
   * Used only when no groups are active: startLayout applies grouping through it and finishLayout
   * removes it, so in that case finishLayout needs an earlier startLayout.
   */
  GroupCoreLayouter router;
  /**
   * The graph's previous VIRTUAL_FILTER provider, kept so releaseState can reinstall it.
   */
  Provider savedListener;
  /**
   * Reroute records from restoreSideEdges, replayed in order by applyReroutes.
   */
  private ObjectDeque pathList;
  /**
   * FeedbackEdgeSet built by startLayout over the group nodes and released by finishLayout.
   */
  private FeedbackEdgeSet helper;
  /**
   * Root of the group tree; isActive reads it, so it has to stay set until releaseState.
   */
  private ClusterRegistry nodeContext;
  private double spacing;
  /**
   * Cache from a group node to a two-element array holding its lowest-index and highest-index
   * layout items; computeRange fills it, and it is also handed to ClusterRegistry.assignRanges.
   */
  private final Map rangeMap;
  /**
   * The fixed seed makes the random keys in assignPositions repeat from one run to the next.
   */
  private Random random;

  /**
   * Provider passed to every sortLayer call; it stays null until setPartition is called.
   */
  Provider partition;

  /**
   * nodeContext is set before the filter is installed, because the filter's answers come from
   * isVirtual, which reads it.
   */
  GraphLayouter(LayoutGraph graph1, GraphMapper nodeInfos1, Provider aux) {
    this.pathList = new ObjectDeque();
    this.spacing = 0.0D;
    this.random = new Random(0L);
    this.selectedEdges = new EdgeList();

    this.graph = graph1;
    this.nodeInfos = nodeInfos1;
    this.auxData = aux;
    this.nodeContext = new ClusterRegistry(this, graph1, nodeInfos1);
    this.rangeMap = new HashMap();
    this.forwardEdgeMap = EdgeMaps.create();
    this.backwardEdgeMap = EdgeMaps.create();
    // If the graph already has a VIRTUAL_FILTER provider, it is saved for releaseState and
    // replaced by one whose getBool answers isVirtual; if there is none, nothing is installed.
    this.savedListener = graph1.getProvider(LayoutKeys.VIRTUAL_FILTER);
    if (this.savedListener != null) {
      ValueMapper groupFilter = new ValueMapper() {
        public boolean getBool(Object node) {
          return GraphLayouter.this.isVirtual((Node2) node);
        }
      };
      graph1.addProvider(LayoutKeys.VIRTUAL_FILTER, groupFilter);
    }
  }

  /**
   * Attached means an aux lookup was given; the lane-based methods depend on it.
   */
  boolean isAttached() {
    return this.auxData != null;
  }

  /**
   * Without groups, grouping is applied through a new GroupCoreLayouter. With groups, a
   * FeedbackEdgeSet is built and given the group node of each cluster that still belongs to a
   * graph.
   */
  public void startLayout() {
    if (!this.isActive()) {
      this.router = new GroupCoreLayouter();
      this.router.applyGrouping(this.graph);
      return;
    }

    this.helper = new FeedbackEdgeSet(this.graph);
    for (int edge = 0; edge < this.nodeContext.clusters.size(); ++edge) {
      ClusterData c = (ClusterData) this.nodeContext.clusters.get(edge);
      if (c.groupNode != null && c.groupNode.getGraph() != null) {
        this.helper.addNode(c.groupNode);
      }
    }

  }

  /**
   * Counterpart of startLayout. describeLayers, describeLists and assignPorts call it before their
   * work and call startLayout afterwards, so the helper or the grouping is rebuilt against the
   * current graph.
   */
  public void finishLayout() {
    if (!this.isActive()) {
      this.router.removeGrouping(this.graph);
      return;
    }

    if (this.helper != null) {
      this.helper.release();
      this.helper = null;
    }

  }

  void routeEdges(LayerGraph layers) {
    // Passes no node marks; routeEdgesWith lets assignEdgeFlags pass a map in which border nodes
    // are flagged.
    this.routeEdgesWith(layers, (NodeIntMap) null);
  }

  void routeEdgesWith(LayerGraph layers, NodeIntMap nodes) {
    if (this.isActive()) {
      this.nodeContext.assignLayers(layers, nodes);
    }

  }

  /**
   * The layers argument is not used; the registry updates its layers from the node data alone.
   */
  void refreshLayers(LayerGraph layers) {
    if (this.isActive()) {
      this.nodeContext.updateLayers(this.nodeInfos);
    }

  }

  void placeNodes(LayerGraph layers) {
    if (this.isActive()) {
      this.nodeContext.placeNodes(layers, this.nodeInfos, this.nodeContext);
    }

  }

  void adjustNodes(LayerGraph layers) {
    if (this.isActive()) {
      this.nodeContext.adjustNodes(layers, this.nodeInfos);
    }

  }

  /**
   * Builds each group's bounding rectangle from the positions of its border nodes, then copies
   * those bounds onto the group node.
   */
  void computeNodeBounds(LayerGraph layers) {
    if (this.isActive()) {
      int ctx;
      for (ctx = 0; ctx < layers.size(); ++ctx) {
        LayerNodeInfo x = layers.get(ctx);
        if (x.getType() != 2 && x.getType() != 3) {
          ListCursor lc = x.getNodes().firstCell();

          while (lc != null) {
            Node2 node2 = (Node2) lc.getValue();
            LayoutContext ctx1 = this.nodeInfos.getNodeData(node2);
            // Only nodes of type 12 or 13 add points. A type-12 node adds its left x and a type-13
            // node its right x; for example, a type-13 node at x=100 with width 10 adds x=110.
            if (ctx1.getType() == 12 || ctx1.getType() == 13) {
              double node1 = this.graph.getX(node2);
              if (ctx1.getType() == 13) {
                node1 += this.graph.getWidth(node2);
              }

              ClusterData nodeData = this.clusterOf(ctx1.getGroupNode());
              // The first point starts a zero-size rectangle; later points grow it through
              // Rectangle2D.add.
              if (nodeData.bounds == null) {
                nodeData.bounds = new Rectangle2D.Double(node1, this.graph.getY(node2), 0.0D, 0.0D);
              } else {
                nodeData.bounds.add(node1, this.graph.getY(node2));
              }

              // In the group's header layer the type-12 node also raises the top by headerHeight,
              // and in its footer layer it lowers the bottom by footerHeight; placeLabels sets
              // both values.
              if (ctx1.getType() == 12 && nodeData.headerLayer == x) {
                nodeData.bounds.add(node1, this.graph.getY(node2) - nodeData.headerHeight);
              }

              if (ctx1.getType() == 12 && nodeData.footerLayer == x) {
                nodeData.bounds.add(node1, this.graph.getY(node2) + nodeData.footerHeight);
              }
            }

            lc = lc.succ();
          }
        }
      }

      // The root registry is itself in clusters but has no group node to size, so it is skipped;
      // every other cluster's group node takes that cluster's bounds.
      Iterator clusterIterator = this.nodeContext.clusters.iterator();

      while (clusterIterator.hasNext()) {
        ClusterData cluster = (ClusterData) clusterIterator.next();
        if (cluster != this.nodeContext) {
          this.graph.setDimensions(cluster.groupNode, cluster.bounds.getWidth(), cluster.bounds.getHeight());
          this.graph.setLocation(cluster.groupNode, cluster.bounds.getX(), cluster.bounds.getY());
        }
      }
    }

  }

  /**
   * Runs only with groups and an aux lookup. The visitor climbs from each leaf to its topmost
   * ancestor, so roots can repeat; the visited set makes sure each one is processed once.
   */
  void compactLayers(LayerGraph layers) {
    if (this.isActive() && this.isAttached()) {
      final NodeList2 roots = new NodeList2();
      this.visitNodeEdges(this.nodeContext, new EdgeVisitor() {
        public void accept(Node2 node, Node2 parent) {
          // walks up to the topmost ancestor and collects it
          if (parent == null) {
            roots.add(node);
          } else {
            this.accept(parent, GraphLayouter.this.getParent(parent));
          }

        }
      });
      HashSet visited = new HashSet();
      Iterator c = roots.iterator();

      Node2 node;
      while (c.hasNext()) {
        node = (Node2) c.next();
        if (!visited.contains(node)) {
          visited.add(node);
          // Only group roots are rearranged; assignRows recurses into nested groups on its own.
          if (this.isVirtual(node)) {
            this.assignRows(node, layers);
          }
        }
      }

      // Empty layers left behind by assignRows are removed from the back, so removing one does not
      // shift the indices still to be checked.
      for (int ctx = layers.size(); ctx-- > 0; ) {
        if (layers.get(ctx).getNodes().isEmpty()) {
          layers.remove(ctx);
        }
      }
    }

  }

  // Moves the rows of a group and of the groups it overlaps with so that they no longer interleave.
  private void assignRows(Node2 x, LayerGraph layers) {
    // Groups without a cluster are left untouched.
    ClusterData cluster = this.clusterOf(x);
    if (cluster == null) {
      return;
    }
    Node2 parent = this.getParent(x);
    LayoutItem p1 = this.getFirstItem(x);
    // p1i and p2i are the lane indices of the group's leftmost and rightmost leaves, or 0 when the
    // group has no lane.
    int p1i = p1 != null ? p1.getIndex() : 0;
    LayoutItem p2 = this.getLastItem(x);
    int p2i = p2 != null ? p2.getIndex() : 0;
    // first..last is the group's layer span, and assignedPerLayer gets one bucket per layer in it.
    int last = cluster.lastLayer.getIndex();
    int first = cluster.firstLayer.getIndex();
    ObjectDeque[] assignedPerLayer = new ObjectDeque[(last - first) + 1];
    // i and j start at the extreme values and only shrink or grow through the spans of outside
    // parent groups found below.
    int i = Integer.MAX_VALUE;
    int j = Integer.MIN_VALUE;
    NodeList2 p1p2 = new NodeList2();
    HashSet p1p2seen = new HashSet();
    NodeList2 affectedP1P2parents = new NodeList2();
    HashSet p1p2set = new HashSet();

    for (int e = first; e < last + 1; ++e) {
      assignedPerLayer[e - first] = new ObjectDeque();
      NodeCursor lc = layers.get(e).getNodes().nodes();

      while (lc.ok()) {
        Node2 leftO = lc.node();
        LayoutItem prefix1 = this.nodeInfos.getNodeData(leftO).getLayoutItem();
        // Descendants of the group are collected per layer; any other node that has a lane is
        // tested for interleaving by its lane index.
        if (this.isDescendant(leftO, x)) {
          assignedPerLayer[e - first].add(leftO);
        } else if (prefix1 != null) {
          int orderP1P2 = prefix1.getIndex();
          boolean andP = false;
          // A node interleaves when its lane lies strictly between the group's outer lanes, for
          // example p1i=2, p2i=6 and lane 4. On an outer lane (2 or 6), it counts only when its
          // own parent group reaches past that lane into the group's range. A group whose two
          // outer lanes are equal has no such boundary case.
          if (p1i < orderP1P2 && p2i > orderP1P2) {
            andP = true;
          } else if (p1i != p2i) {
            Node2 nodeP1 = this.getParent(leftO);
            if (nodeP1 != null) {
              if (p1i == orderP1P2) {
                LayoutItem nodeP1data = this.getLastItem(nodeP1);
                andP |= nodeP1data != null && nodeP1data.getIndex() > p1i;
              }

              if (p2i == orderP1P2) {
                LayoutItem nodeP11 = this.getFirstItem(nodeP1);
                andP |= nodeP11 != null && nodeP11.getIndex() < p2i;
              }
            }
          }

          // Each interleaving node is kept once. Its parent is recorded once, unless it is
          // top-level or the group's own parent, and i..j widen to cover that parent's layers.
          if (andP && !p1p2seen.contains(leftO)) {
            p1p2.add(leftO);
            p1p2seen.add(leftO);
            Node2 pp = this.getParent(leftO);
            if (pp != null && pp != parent && !p1p2set.contains(pp)) {
              affectedP1P2parents.add(pp);
              p1p2set.add(pp);
              ClusterData ctx0 = this.clusterOf(pp);
              if (ctx0 != null) {
                if (i > ctx0.firstLayer.getIndex()) {
                  i = ctx0.firstLayer.getIndex();
                }

                if (j < ctx0.lastLayer.getIndex()) {
                  j = ctx0.lastLayer.getIndex();
                }
              }
            }
          }
        }

        lc.next();
      }
    }

    // Everything in this block runs only when some outside node interleaves; the recursion into
    // child groups at the end runs either way.
    if (!p1p2.isEmpty()) {
      boolean foundBefore = false;
      boolean foundAfter = false;
      int beforeMax = Integer.MIN_VALUE;
      int afterMin = Integer.MAX_VALUE;
      HashSet plusP1P2min = new HashSet();

      // plusP1P2min becomes the set of all the group's nodes, which the edge counts below test
      // against.
      for (int layerList = 0; layerList < assignedPerLayer.length; ++layerList) {
        plusP1P2min.addAll(assignedPerLayer[layerList]);
      }

      Iterator nodeP1 = p1p2.iterator();

      // Interleaving nodes that are siblings of the group (same parent, or both top-level) vote on
      // where the group's rows go. A node whose in-edges from the group do not outnumber its
      // out-edges into it, counted as in hasFewerInThanOut, votes before and raises beforeMax; any
      // other node lowers afterMin.
      while (nodeP1.hasNext()) {
        Node2 candidate = (Node2) nodeP1.next();
        Node2 layerList1 = this.getParent(candidate);
        if (layerList1 == null || layerList1 == parent) {
          int order = this.nodeInfos.getNodeData(candidate).getLayer();
          if (this.hasFewerInThanOut(plusP1P2min, candidate)) {
            foundBefore = true;
            if (beforeMax < order) {
              beforeMax = order;
            }
          } else {
            foundAfter = true;
            if (afterMin > order) {
              afterMin = order;
            }
          }
        }
      }

      // nodesAlong and nodesBeyond hold one bucket per layer in i..j for the leaves of
      // interleaving parent groups.
      int rowCount = j - i + 1;
      ObjectDeque[] nodesAlong = new ObjectDeque[rowCount];
      ObjectDeque[] nodesBeyond = new ObjectDeque[rowCount];

      for (int row = 0; row < rowCount; ++row) {
        nodesAlong[row] = new ObjectDeque();
        nodesBeyond[row] = new ObjectDeque();
      }

      Iterator parents = affectedP1P2parents.iterator();

      // A parent nested inside another recorded parent is skipped, because moveChildren on the
      // outer one already moves its leaves. The others go to nodesAlong when their external
      // in-edges within first..last do not outnumber their out-edges, and to nodesBeyond
      // otherwise; moveChildren also takes those leaves out of their layers.
      while (parents.hasNext()) {
        Node2 other = (Node2) parents.next();
        if (this.hasAncestorIn(other, p1p2set)) {
          continue;
        }
        if (this.hasFewerExternalInThanOut(this.collectLeaves(other), first, last)) {
          this.moveChildren(other, layers, nodesAlong, i);
        } else {
          this.moveChildren(other, layers, nodesBeyond, i);
        }
      }

      // start is the first layer the group's rows will occupy. With voters on both sides it is the
      // rounded-up mean: beforeMax=3 and afterMin=6 give 9/2+1=5. Only before voters give
      // beforeMax+1, only after voters give afterMin, and no voters keep first.
      int start;
      if (foundBefore && foundAfter) {
        int sum = beforeMax + afterMin;
        start = sum % 2 == 0 ? sum / 2 : sum / 2 + 1;
      } else if (foundBefore) {
        start = beforeMax + 1;
      } else if (foundAfter) {
        start = afterMin;
      } else {
        start = first;
      }

      int next;
      LayerNodeInfo layerOPrev;
      Cursor2 cursor;
      // If any sibling voted, the group's nodes leave their layers and go into new layers inserted
      // from start, one per non-empty bucket in the original order, so empty buckets are dropped;
      // next then points just past them. Without votes the group's rows stay where they are and
      // next points past last.
      if (foundBefore || foundAfter) {
        for (int row = 0; row < assignedPerLayer.length; ++row) {
          if (!assignedPerLayer[row].isEmpty()) {
            layerOPrev = layers.get(first + row);
            cursor = assignedPerLayer[row].cursor();

            while (cursor.ok()) {
              layerOPrev.removeNode((Node2) cursor.current());
              cursor.next();
            }
          }
        }

        int added = 0;
        for (int row = 0; row < assignedPerLayer.length; ++row) {
          if (!assignedPerLayer[row].isEmpty()) {
            layerOPrev = layers.insert((byte) 0, start + added);
            cursor = assignedPerLayer[row].cursor();

            while (cursor.ok()) {
              layerOPrev.addNode((Node2) cursor.current());
              cursor.next();
            }

            ++added;
          }
        }

        next = added + start;
      } else {
        next = last + 1;
      }

      // The nodesBeyond layers go after the group's rows. The nodesAlong layers are then inserted
      // at start, which pushes the group's rows and the nodesBeyond layers down by rowCount, so
      // they end up before the group. Empty inserted layers are left for compactLayers to remove.
      for (int row = 0; row < rowCount; ++row) {
        layerOPrev = layers.insert((byte) 0, next + row);
        cursor = nodesBeyond[row].cursor();

        while (cursor.ok()) {
          layerOPrev.addNode((Node2) cursor.current());
          cursor.next();
        }
      }

      for (int row = 0; row < rowCount; ++row) {
        layerOPrev = layers.insert((byte) 0, start + row);
        cursor = nodesAlong[row].cursor();

        while (cursor.ok()) {
          layerOPrev.addNode((Node2) cursor.current());
          cursor.next();
        }
      }

      // The registry recomputes its layer data because the list of layers has changed.
      this.routeEdges(layers);
    }

    // Nested groups are handled after their parent, each against the layers as they now stand.
    NodeCursor c1 = this.getChildren(x).nodes();

    while (c1.ok()) {
      if (this.isVirtual(c1.node())) {
        this.assignRows(c1.node(), layers);
      }

      c1.next();
    }

  }

  /**
   * Counts in-edges from the set whose source layer index is not greater than the node's, and
   * out-edges into the set whose target layer index is not smaller. Returns true when the first
   * count is not larger, which includes the case of 0 and 0.
   */
  private boolean hasFewerInThanOut(Set nodes, Node2 node) {
    int prefixInitial = 0;
    int dataList = 0;
    int initial1 = this.nodeInfos.getNodeData(node).getLayer();
    EdgeCursor e = node.inEdges();

    while (e.ok()) {
      Node2 initial = e.edge().source();
      if (nodes.contains(initial) && this.nodeInfos.getNodeData(initial).getLayer() <= initial1) {
        ++prefixInitial;
      }

      e.next();
    }

    e = node.outEdges();

    while (e.ok()) {
      Node2 initial = e.edge().target();
      if (nodes.contains(initial) && this.nodeInfos.getNodeData(initial).getLayer() >= initial1) {
        ++dataList;
      }

      e.next();
    }

    return prefixInitial <= dataList;
  }

  /**
   * Same comparison for a whole node set, counting only edges to nodes outside the set: in-edges
   * whose source layer lies in from..the node's layer, and out-edges whose target layer lies in
   * the node's layer..to. For example, one outside source at layer from and two outside targets in
   * range give 1 <= 2, so true.
   */
  private boolean hasFewerExternalInThanOut(NodeList2 nodes, int from, int to) {
    int prefix = 0;
    int initialO = 0;
    HashSet dataList = new HashSet(nodes);
    NodeCursor e = nodes.nodes();

    boolean andO;
    while (e.ok()) {
      int initial = this.nodeInfos.getNodeData(e.node()).getLayer();
      EdgeCursor initial1 = e.node().inEdges();

      while (initial1.ok()) {
        Node2 prefix1 = initial1.edge().source();
        andO = dataList.contains(prefix1);
        if (!andO) {
          int initialInitial = this.nodeInfos.getNodeData(prefix1).getLayer();
          if (initialInitial >= from && initialInitial <= initial) {
            ++prefix;
          }
        }

        initial1.next();
      }

      initial1 = e.node().outEdges();

      while (initial1.ok()) {
        Node2 initial2 = initial1.edge().target();
        andO = dataList.contains(initial2);
        if (!andO) {
          int targetLayer = this.nodeInfos.getNodeData(initial2).getLayer();
          if (targetLayer <= to && targetLayer >= initial) {
            ++initialO;
          }
        }

        initial1.next();
      }

      e.next();
    }

    andO = prefix <= initialO;
    return andO;
  }

  /**
   * Flattens a group: each leaf, including those reached through nested groups, is removed from
   * its layer and put into bucket (layer minus first). Each leaf's layer must therefore lie within
   * the bucket range.
   */
  private void moveChildren(Node2 group, LayerGraph layers, ObjectDeque[] assignedPerLayer, int first) {
    NodeCursor prefix = this.getChildren(group).nodes();

    while (prefix.ok()) {
      Node2 dataList = prefix.node();
      if (this.isVirtual(dataList)) {
        this.moveChildren(dataList, layers, assignedPerLayer, first);
      } else {
        int initial = this.nodeInfos.getNodeData(dataList).getLayer();
        layers.get(initial).removeNode(dataList);
        assignedPerLayer[initial - first].add(dataList);
      }

      prefix.next();
    }

  }

  /**
   * Walks the parent chain from the node's parent to the top.
   */
  private boolean hasAncestorIn(Node2 node, Set nodes) {
    for (Node2 ancestor = this.getParent(node); ancestor != null; ancestor = this.getParent(ancestor)) {
      if (nodes.contains(ancestor)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the cached lowest-index item among the group's leaves and computes it on first use.
   * The result is null when no leaf has an item, and also when detached.
   */
  LayoutItem getFirstItem(Node2 node) {
    if (this.isAttached()) {
      this.computeRange(node);
      LayoutItem[] dataList = (LayoutItem[]) this.rangeMap.get(node);
      return dataList[0];
    } else {
      return null;
    }
  }

  /**
   * Counterpart of getFirstItem for the highest-index item.
   */
  LayoutItem getLastItem(Node2 node) {
    if (this.isAttached()) {
      this.computeRange(node);
      LayoutItem[] dataList = (LayoutItem[]) this.rangeMap.get(node);
      return dataList[1];
    } else {
      return null;
    }
  }

  /** Whether the nodes of long edges are kept within the lanes of their group: so when lanes are attached. */
  boolean isBalancing() {
    return this.isAttached();
  }

  /** The leftmost lane among the group's leaves, or null. */
  LayoutItem leftBound(Node2 group) {
    return this.getFirstItem(group);
  }

  /** The rightmost lane among the group's leaves, or null. */
  LayoutItem rightBound(Node2 group) {
    return this.getLastItem(group);
  }

  /**
   * Gathers every group node reachable from the top level and drops leaves. Each group found is
   * prepended, so the result lists groups in the reverse of the order they were taken off the
   * horizon.
   */
  private NodeList2 collectRoots() {
    NodeList2 a = this.getChildren((Node2) null);
    if (a == null) {
      return null;
    } else {
      NodeList2 r = new NodeList2();
      NodeList2 horizon = new NodeList2(a);

      while (!horizon.isEmpty()) {
        Node2 node = horizon.popNode();
        if (this.isVirtual(node)) {
          r.addFirst(node);
          horizon.addAll(this.getChildren(node));
        }
      }

      return r;
    }
  }

  /**
   * Node data wins. The aux lookup is used only when node data has no item, and a value there that
   * is not a LayoutItem counts as none.
   */
  private LayoutItem findBreakpoint(Node2 node) {
    LayoutItem b = this.nodeInfos.getNodeData(node).getLayoutItem();
    if (b == null) {
      Object a = this.auxData.get(node);
      if (a instanceof LayoutItem) {
        b = (LayoutItem) a;
      }
    }

    return b;
  }

  // Caches the lowest and highest layout item found among the leaves of a group.
  private void computeRange(Node2 node) {
    // Nested groups are resolved first and merged by index; leaf items are looked up as in
    // findBreakpoint. For example, leaves with lanes 4 and 2 plus a subgroup spanning 1..7 give
    // [1, 7].
    if (!this.rangeMap.containsKey(node)) {
      LayoutItem[] range = new LayoutItem[]{null, null};
      NodeCursor dataList = this.getChildren(node).nodes();

      while (dataList.ok()) {
        if (this.isVirtual(dataList.node())) {
          this.computeRange(dataList.node());
          LayoutItem[] initial = (LayoutItem[]) this.rangeMap.get(dataList.node());
          if (initial[0] != null && (range[0] == null || range[0].getIndex() > initial[0].getIndex())) {
            range[0] = initial[0];
          }

          if (initial[1] != null && (range[1] == null || range[1].getIndex() < initial[1].getIndex())) {
            range[1] = initial[1];
          }
        } else {
          LayoutItem prefix = this.nodeInfos.getNodeData(dataList.node()).getLayoutItem();
          if (prefix == null) {
            Object initial1 = this.auxData.get(dataList.node());
            if (initial1 instanceof LayoutItem) {
              prefix = (LayoutItem) initial1;
            }
          }

          if (prefix != null) {
            if (range[0] == null || range[0].getIndex() > prefix.getIndex()) {
              range[0] = prefix;
            }

            if (range[1] == null || range[1].getIndex() < prefix.getIndex()) {
              range[1] = prefix;
            }
          }
        }

        dataList.next();
      }

      this.rangeMap.put(node, range);
    }
  }

  /**
   * Uses each node's current slot in its layer as its sort key for sortLayer; assignRanges and
   * orderLayer then write the result back into the layer list, starting at its first cell.
   */
  void layoutRows(LayerGraph layers) {
    if (this.isActive()) {
      float[] ordered = new float[this.graph.nodeCount()];
      // Sequences of the clusters inside the whole layer range are cleared before sorting, even
      // when the early return below is taken.
      this.markInvalid(0, layers.size());
      if (this.nodeContext.firstLayer == null || this.nodeContext.lastLayer == null) {
        return;
      }

      int min = this.nodeContext.firstLayer.getIndex();
      int max = this.nodeContext.lastLayer.getIndex();

      // Only layers within the root's span are processed; resetNodes then clears the per-cluster
      // state.
      for (int i = min; i <= max; ++i) {
        NodeList2 layerList = layers.get(i).getNodes();
        int j = 0;

        for (ListCursor nodeData = layerList.firstCell(); nodeData != null; nodeData = nodeData.succ()) {
          Node2 node = (Node2) nodeData.getValue();
          ordered[node.index()] = (float) j;
          ++j;
        }

        this.nodeContext.sortLayer(i, ordered, this.getPartition(), this.nodeInfos, true);
        this.nodeContext.assignRanges(i, true, this.rangeMap);
        this.nodeContext.orderLayer(i, layerList.firstCell());
      }

      this.resetNodes();
    }

  }

  void setPartition(Provider provider) {
    this.partition = provider;
  }

  Provider getPartition() {
    return this.partition;
  }

  void clearLayer(int layer) {
    if (this.isActive()) {
      this.nodeContext.clearLayer(layer);
    }

  }

  /**
   * Sort keys come from indices when useIndices is set, and from the seeded random generator
   * otherwise. The key array is filled once, so later layers still sort by the original keys, even
   * though fillIndices overwrites indices with the new positions after each layer.
   */
  void assignPositions(ObjectDeque[] layerLists, int[] indices, boolean useIndices) {
    if (this.isActive()) {
      Provider partitionP = this.getPartition();
      float[] initial = new float[this.graph.nodeCount()];
      int initial1;
      int dataList;
      if (useIndices) {
        for (initial1 = 0; initial1 < initial.length; ++initial1) {
          initial[initial1] = (float) indices[initial1];
        }
      } else {
        for (initial1 = 0; initial1 < initial.length; ++initial1) {
          initial[initial1] = this.random.nextFloat();
        }
      }

      this.markInvalid(0, layerLists.length);
      // Requires the root cluster to have its first and last layers set.
      initial1 = this.nodeContext.firstLayer.getIndex();
      dataList = this.nodeContext.lastLayer.getIndex();

      for (int fill = initial1; fill <= dataList; ++fill) {
        ObjectDeque prefix = layerLists[fill];
        this.nodeContext.sortLayer(fill, initial, partitionP, this.nodeInfos, true);
        this.nodeContext.assignRanges(fill, true, this.rangeMap);
        this.nodeContext.orderLayer(fill, prefix.firstCell());
        this.fillIndices(prefix, indices);
      }

      this.resetNodes();
    }

  }

  /**
   * A cluster gets sequence -1 only when its whole span lies inside from..to; clusters without
   * layers are left alone.
   */
  void markInvalid(int from, int to) {
    if (this.isActive()) {
      ArrayList a = this.nodeContext.clusters;

      for (int i = a.size() - 1; i >= 0; --i) {
        ClusterData c = (ClusterData) a.get(i);
        if (c.firstLayer != null && c.lastLayer != null && c.firstLayer.getIndex() >= from && c.lastLayer.getIndex() <= to) {
          c.sequence = -1;
        }
      }
    }

  }

  /**
   * Writes each node's slot in the list into indices by node index; for example, the third node
   * gets 2.
   */
  private void fillIndices(ObjectDeque list, int[] indices) {
    if (this.isActive()) {
      int i = 0;

      for (ListCursor a = list.firstCell(); a != null; a = a.succ()) {
        indices[((Node2) a.getValue()).index()] = i++;
      }
    }

  }

  /**
   * Single-layer form of assignPositions with keys supplied by the caller; flag is passed on to
   * sortLayer and assignRanges.
   */
  void applyPlacement(ObjectDeque list, int layer, float[] order, int[] indices, boolean flag) {
    if (this.isActive()) {
      Provider p = this.getPartition();
      this.nodeContext.sortLayer(layer, order, p, this.nodeInfos, flag);
      this.nodeContext.assignRanges(layer, flag, this.rangeMap);
      this.nodeContext.orderLayer(layer, list.firstCell());
      this.fillIndices(list, indices);
    }

  }

  void flushLayout() {
    if (this.isActive()) {
      this.nodeContext.flush();
    }

  }

  /**
   * After this call, isActive and the methods that depend on it would read a null registry, so it
   * belongs after all other calls. The saved VIRTUAL_FILTER provider, if any, replaces the one the
   * constructor installed.
   */
  void releaseState() {
    this.nodeContext = null;
    if (this.savedListener != null) {
      this.graph.addProvider(LayoutKeys.VIRTUAL_FILTER, this.savedListener);
    }

  }

  /**
   * Detaches each node of type 12 or 13 by removing its edges from the front until both degrees
   * reach 0; the node itself stays in the graph.
   */
  void clearBreakpoints() {
    if (this.isActive()) {
      NodeCursor nodes = this.graph.nodes();

      while (nodes.ok()) {
        Node2 node = nodes.node();
        byte type = this.nodeInfos.getNodeData(node).getType();
        if (type == 12 || type == 13) {
          while (node.inDegree() > 0) {
            this.graph.removeEdge(node.firstInEdge());
          }

          while (node.outDegree() > 0) {
            this.graph.removeEdge(node.firstOutEdge());
          }
        }

        nodes.next();
      }

    }
  }

  /**
   * Walks the layers in order and remembers, per related node, the last type-12 node seen. Each
   * new one is connected to that predecessor unless an edge between them already exists. For
   * example, type-12 nodes of one group in layers 2, 3 and 4 give edges 2-3 and 3-4. Type-13 nodes
   * form their own chain the same way.
   */
  void connectBendPairs(LayerGraph layers, LayeringStrategy strat) {
    if (this.isActive()) {
      HashMap leftO = new HashMap();
      HashMap rightO = new HashMap();

      for (int dataList = 0; dataList < layers.size(); ++dataList) {
        for (ListCursor lc = layers.get(dataList).getNodes().firstCell(); lc != null; lc = lc.succ()) {
          Node2 node = (Node2) lc.getValue();
          LayoutContext ctx = this.nodeInfos.getNodeData(node);
          ctx.getType();
          if (ctx.getType() == 12) {
            Node2 leftNeighbour = ctx.getRelatedNode();
            Node2 left = (Node2) leftO.get(leftNeighbour);
            if (left != null && left.getEdgeTo(node) == null) {
              strat.connect(left, node);
            }

            leftO.put(leftNeighbour, node);
          }

          if (ctx.getType() == 13) {
            Node2 rightNeighbour = ctx.getRelatedNode();
            Node2 right = (Node2) rightO.get(rightNeighbour);
            if (right != null && right.getEdgeTo(node) == null) {
              strat.connect(right, node);
            }

            rightO.put(rightNeighbour, node);
          }
        }
      }
    }

  }

  void rebuildAndConnect(LayerGraph layers, LayeringStrategy strategy) {
    if (this.isActive()) {
      this.resetNodes();
      this.nodeContext.connect(layers, strategy);
    }

  }

  /**
   * Resets the root, then each cluster in the list.
   */
  void resetNodes() {
    this.nodeContext.reset();
    Iterator a = this.nodeContext.clusters.iterator();

    while (a.hasNext()) {
      ClusterData cluster = (ClusterData) a.next();
      cluster.reset();
    }

  }

  /**
   * Border nodes are removed from every layer list, then from the registry, then from the graph;
   * setNodes is called with the edited list so the layer sees the change.
   */
  void removeRedundant(LayerGraph layers) {
    if (this.isActive()) {
      for (int i = 0; i < layers.size(); ++i) {
        LayerNodeInfo a = layers.get(i);
        NodeList2 nodeList = a.getNodes();

        for (ListCursor bend = nodeList.firstCell(); bend != null; bend = bend.succ()) {
          Node2 nodeOrOpposite = (Node2) bend.getValue();
          byte prefix = this.nodeInfos.getNodeData(nodeOrOpposite).getType();
          if (prefix == 12 || prefix == 13) {
            nodeList.removeCell(bend);
          }
        }

        a.setNodes(nodeList);
      }

      this.nodeContext.removeBorderNodes(this.nodeInfos);
      NodeCursor nodes = this.graph.nodes();

      while (nodes.ok()) {
        Node2 node = nodes.node();
        byte type = this.nodeInfos.getNodeData(node).getType();
        if (type == 12 || type == 13) {
          this.graph.removeNode(node);
        }

        nodes.next();
      }

    }
  }

  void printPath(NodeList2 path) {
    NodeCursor lc = path.nodes();

    while (lc.ok()) {
      System.out.print(this.labelOf(lc.node()) + ' ');
      lc.next();
    }

    System.out.println();
  }

  /**
   * Debug text: "<null>" when there is no node, otherwise the label provider's value or, failing
   * that, the node's own string.
   */
  String labelOf(Node2 node) {
    Provider lp = this.graph.getProvider(LayoutKeys.LABEL_TEXT);
    return node == null ? "<null>" : (lp.get(node) != null ? lp.get(node).toString() : node.toString());
  }

  /**
   * Calls finishLayout before reading and startLayout after, so using it in the middle of a step
   * recreates the helper or the grouping.
   */
  String describeLayers(LayerGraph layers, String title) {
    this.finishLayout();
    StringBuffer s = new StringBuffer();
    s.append(title + "\n");

    for (int i = 0; i < layers.size(); ++i) {
      s.append(this.describeLayer(layers.get(i)));
      s.append('\n');
    }

    this.startLayout();
    return s.toString();
  }

  String describeLists(ObjectDeque[] lists, String title) {
    this.finishLayout();
    StringBuffer s = new StringBuffer();
    s.append(title + "\n");

    for (int i = 0; i < lists.length; ++i) {
      s.append(this.describeList(lists[i]));
      s.append('\n');
    }

    this.startLayout();
    return s.toString();
  }

  String describeList(ObjectDeque list) {
    StringBuffer s = new StringBuffer();

    for (Cursor2 lc = list.cursor(); lc.ok(); lc.next()) {
      Node2 node = (Node2) lc.current();
      LayoutContext ctx = this.nodeInfos.getNodeData(node);
      s.append(this.describeNodeEntry(node, ctx) + "  ");
    }

    return s.toString();
  }

  String describeLayer(LayerNodeInfo layer) {
    StringBuffer s = new StringBuffer();
    s.append("TYPE=" + layer.getType() + ": ");
    NodeCursor lc = layer.getNodes().nodes();

    while (lc.ok()) {
      Node2 node = lc.node();
      LayoutContext ctx = this.nodeInfos.getNodeData(node);
      s.append(this.describeNodeEntry(node, ctx) + "  ");
      lc.next();
    }

    return s.toString();
  }

  /**
   * Returns an empty string when there is no label provider. Type 0 prints N(label)[group label],
   * type 12 prints BEGIN and type 13 prints END with the related node's label, and any other type
   * prints ?(node)[group label], where the group label is "?" for a node outside any group.
   */
  String describeNodeEntry(Node2 node, LayoutContext ctx) {
    Constants.NodeInfo label;
    Provider prefix = this.graph.getProvider(LayoutKeys.LABEL_TEXT);
    if (prefix == null) {
      return "";
    }

    String dataList = "?(" + node.toString() + ")";
    ClusterData cluster = this.nodeContext.getCluster((Object) node);
    Object l = "?";
    if (cluster != null && cluster.groupNode != null) {
      l = prefix.get(cluster.groupNode);
    }

    dataList = dataList + "[" + l + "]";
    switch (ctx.getType()) {
      case 0:
        return "N(" + prefix.get(node) + ")[" + l + "]";
      case 12:
        label = (Constants.NodeInfo) ctx;
        return "BEGIN(" + prefix.get(label.getRelatedNode()) + ")";
      case 13:
        label = (Constants.NodeInfo) ctx;
        return "END(" + prefix.get(label.getRelatedNode()) + ")";
      default:
        return dataList;
    }
  }

  /**
   * The concatenation turns a missing label into the text null.
   */
  String nodeLabel(Node2 node) {
    Provider a = this.graph.getProvider(LayoutKeys.LABEL_TEXT);
    return "" + a.get(node);
  }

  /**
   * Null without groups; otherwise the NODE_SIZE value converted by EdgeLabelData.from, or all
   * zeros when there is no provider or the conversion yields null.
   */
  EdgeLabelData getNodeSize(Node2 node) {
    if (!this.isActive()) {
      return null;
    } else {
      EdgeLabelData prefix = null;
      Provider dataList = this.graph.getProvider(LayoutKeys.NODE_SIZE);
      if (dataList != null) {
        prefix = EdgeLabelData.from(dataList.get(node));
      }

      if (prefix == null) {
        prefix = new EdgeLabelData(0.0D, 0.0D, 0.0D, 0.0D);
      }

      return prefix;
    }
  }

  void adjustLabel(LabelPlacer labeler, LayerNodeInfo layer, boolean top, double offset) {
    if (this.isActive()) {
      this.nodeContext.adjustLabel(labeler, layer, top, offset);
    }

  }

  /**
   * Only type-12 nodes whose cluster the labeler holds are used. On the top pass in the group's
   * header layer, headerHeight becomes the node's y plus offset minus the labeler position (y=100,
   * offset=10, position=80 give 30). The bottom pass in the footer layer sets footerHeight and
   * footerOffset in the mirrored way.
   */
  void placeLabels(LabelPlacer labeler, LayerNodeInfo layer, boolean top, double offset) {
    if (this.isActive()) {
      BendSink sink = labeler.getUpperSink();

      for (ListCursor lc = layer.getNodes().firstCell(); lc != null; lc = lc.succ()) {
        Node2 clusterData = (Node2) lc.getValue();
        LayoutContext dataList = this.nodeInfos.getNodeData(clusterData);
        if (dataList.getType() == 12) {
          ClusterData e = this.clusterOf(dataList.getGroupNode());
          if (labeler.contains(e)) {
            double plusY = labeler.getPosition(e);
            EdgeLabelData prefix = this.getNodeSize(e.groupNode);
            NodeBounds initial = NodeBounds.of(this.graph, e.groupNode);
            if (top && e.headerLayer == layer) {
              e.headerHeight = this.graph.getY(clusterData) + offset - plusY;
              e.headerOffset = plusY;
              if (sink != null) {
                LabelPlacer.Slot slot = labeler.getSlot(e);
                // The minimum is the labeler position plus the top value from getNodeSize, applied
                // over the group's slot.
                sink.setMinimum(slot.start, slot.end, plusY + prefix.top);
              }
            }

            if (!top && e.footerLayer == layer) {
              e.footerOffset = plusY + offset;
              e.footerHeight = plusY - offset - this.graph.getY(clusterData);
              if (sink != null) {
                LabelPlacer.Slot slot = labeler.getSlot(e);
                // Here the bottom value of the group node's NodeBounds is added instead.
                sink.setMinimum(slot.start, slot.end, plusY + initial.bottom);
              }
            }
          }
        }
      }

    }
  }

  public double getSpacing() {
    return this.spacing;
  }

  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  void storeLayers(LayerGraph layers) {
    if (this.isActive()) {
      this.nodeContext.storeLayers(layers, this.nodeInfos);
    }
  }

  void restoreLayers(LayerGraph layers) {
    if (this.isActive()) {
      this.nodeContext.restoreLayers(layers, this.nodeInfos);
    }
  }

  /**
   * Flags every border node, lets the registry assign layers and place nodes with those flags,
   * then clears the flag on border nodes whose layer lies inside their group's span, so only the
   * ones outside it stay flagged.
   */
  void assignEdgeFlags(LayerGraph layers, NodeIntMap nodes) {
    if (!this.isActive()) {
      return;
    }

    NodeCursor lc;
    Node2 nodeInfo;
    LayoutContext a;
    for (lc = this.graph.nodes(); lc.ok(); lc.next()) {
      nodeInfo = lc.node();
      a = this.nodeInfos.getNodeData(nodeInfo);
      byte type = a.getType();
      if (type == 12 || a.getType() == 13) {
        nodes.setBool(nodeInfo, true);
      }
    }

    this.routeEdgesWith(layers, nodes);
    this.placeNodes(layers);

    for (lc = this.graph.nodes(); lc.ok(); lc.next()) {
      nodeInfo = lc.node();
      a = this.nodeInfos.getNodeData(nodeInfo);
      byte type = a.getType();
      if (type == 12 || a.getType() == 13) {
        ClusterData cluster = this.clusterOf(a.getGroupNode());
        if (cluster.firstLayer != null && cluster.lastLayer != null && cluster.firstLayer.getIndex() <= a.getLayer() && cluster.lastLayer.getIndex() >= a.getLayer()) {
          nodes.setBool(nodeInfo, false);
        }
      }
    }

  }

  public void sortNodes(LayerGraph layers) {
    if (this.isActive()) {
      this.nodeContext.sortNodes(layers);
    }
  }

  /**
   * Nodes of type 6 or 7 are taken out of their group and registered with the root cluster, then
   * layers and placement are recomputed for the new membership.
   */
  public void finalizeLayout(LayerGraph layers) {
    if (this.isActive()) {
      NodeCursor lc = this.graph.nodes();

      while (lc.ok()) {
        Node2 node = lc.node();
        LayoutContext ctx = this.nodeInfos.getNodeData(node);
        if (ctx.getType() == 6 || ctx.getType() == 7) {
          ((Constants.NodeInfo) ctx).setGroupNode((Node2) null);
          this.nodeContext.setCluster(node, this.nodeContext);
        }

        lc.next();
      }

      this.routeEdges(layers);
      this.placeNodes(layers);
    }

  }

  /**
   * A node counts as a group when the registry's cluster map has an entry for it; the answer is
   * false without groups.
   */
  public boolean isVirtual(Node2 node) {
    if (!this.isActive()) {
      return false;
    } else {
      Object v = this.nodeContext.clusterMap.get(node);
      return v != null;
    }
  }

  // Replaces the group end of every edge touching a group node by a port node inside a suitable layer.
  void assignPorts(LayerGraph layers, LayeringStrategy strategy) {
    if (!this.isActive()) {
      return;
    }

    // The helper or grouping is torn down while edges are rewired, and startLayout rebuilds it at
    // the end.
    this.finishLayout();
    Map assignedPorts = new HashMap();
    NodeList2 createdNodes = new NodeList2();
    EdgeCursor edges = this.graph.edges();

    while (edges.ok()) {
      Edge edge = edges.edge();
      LayoutEntity edgeData = this.nodeInfos.getEdgeData(edge);
      Node2 source = edge.source();
      Node2 target = edge.target();
      if (this.isVirtual(source)) {
        Node2 port = null;
        PairKey key = null;
        // Edges that share a group end and the same group id share one port, looked up by (group
        // node, id). Without an id, each edge gets its own port.
        if (edgeData.getSourceGroupId() != null) {
          key = new PairKey(source, edgeData.getSourceGroupId());
          if (key != null) {
            port = (Node2) assignedPorts.get(key);
          }
        }

        if (port == null) {
          Node2 group = source;
          Node2 opposite = target;
          ClusterData cluster = this.clusterOf(group);
          LayerNodeInfo firstLayer = cluster.firstLayer;
          LayerNodeInfo lastLayer = cluster.lastLayer;
          LayoutContext oppositeData = this.nodeInfos.getNodeData(opposite);
          if (oppositeData == null) {
            throw new IllegalStateException("nodeData == null for node " + opposite);
          }

          // Only a constraint tied to a side counts, and it is copied to the strategy for this
          // end.
          LabelSelection constraint = edgeData.getSourceConstraint() != null && !edgeData.getSourceConstraint().isAtAnySide() ? edgeData.getSourceConstraint() : null;
          if (constraint != null) {
            strategy.setConstraint(edge, true, LabelSelection.create(constraint.getSide()));
          }

          LayerNodeInfo layer;
          // A north constraint uses the group's first layer and a south constraint its last.
          // Otherwise, a plain opposite node before or after the span picks the nearer end layer;
          // one inside the group picks the last layer and gets fixed side values; one beside the
          // group shares its layer.
          if (constraint != null && constraint.isAtNorth()) {
            layer = firstLayer;
          } else if (constraint != null && constraint.isAtSouth()) {
            layer = lastLayer;
          } else if (!this.isVirtual(opposite)) {
            if (firstLayer.getIndex() > oppositeData.getLayer()) {
              layer = firstLayer;
            } else if (lastLayer.getIndex() < oppositeData.getLayer()) {
              layer = lastLayer;
            } else if (constraint == null && this.isDescendant(opposite, group)) {
              layer = lastLayer;
              strategy.setConstraint(edge, true, LabelSelection.create((byte) 2));
              if ((edgeData.getTargetConstraint() != null && !edgeData.getTargetConstraint().isAtAnySide() ? edgeData.getTargetConstraint() : null) == null) {
                strategy.setConstraint(edge, false, LabelSelection.create((byte) 1));
              }
            } else {
              layer = layers.get(oppositeData.getLayer());
            }
          } else {
            // For an opposite group node: nesting in either direction uses the last layer. A
            // self-edge uses the first layer unless the other end is south-constrained and this
            // end is east or west. Disjoint spans use the nearer end layer, and overlapping spans
            // use the middle of the overlap; spans 2..8 and 5..10 give (5+8)/2=6.
            ClusterData oppositeCluster = this.clusterOf(opposite);
            if (this.isDescendant(opposite, group) || this.isDescendant(group, oppositeCluster.groupNode)) {
              layer = lastLayer;
              if (constraint == null) {
                strategy.setConstraint(edge, true, LabelSelection.create((byte) 2));
              }
            } else if (group == oppositeCluster.groupNode) {
              LabelSelection otherConstraint = edgeData.getTargetConstraint() != null && !edgeData.getTargetConstraint().isAtAnySide() ? edgeData.getTargetConstraint() : null;
              if (constraint != null && otherConstraint != null && otherConstraint.isAtSouth() && (constraint.isAtEast() || constraint.isAtWest())) {
                layer = lastLayer;
              } else {
                layer = firstLayer;
              }

              if (constraint == null) {
                strategy.setConstraint(edge, true, LabelSelection.create((byte) 2));
              }
            } else if (firstLayer.getIndex() > oppositeCluster.lastLayer.getIndex()) {
              layer = firstLayer;
            } else if (lastLayer.getIndex() < oppositeCluster.firstLayer.getIndex()) {
              layer = lastLayer;
            } else {
              int max = Math.max(firstLayer.getIndex(), oppositeCluster.firstLayer.getIndex());
              int min = Math.min(lastLayer.getIndex(), oppositeCluster.lastLayer.getIndex());
              if (min < max) {
                throw new IllegalStateException("huh?");
              }

              layer = layers.get((max + min) / 2);
            }
          }

          // The strategy creates the port in the chosen layer, and the port is registered under
          // the group's cluster.
          port = strategy.createPortNode(group, cluster, layer, edge);
          if (key != null) {
            assignedPorts.put(key, port);
          }

          createdNodes.add(port);
          this.nodeContext.setCluster((Object) port, cluster);
        }

        // The port is centered on the edge's old source point, and the edge now starts at the
        // port's center, so the drawn start does not move.
        Point2D2 point = this.graph.getSourcePoint(edge);
        this.graph.changeEdge(edge, port, edge.target());
        this.graph.setCenter(port, point);
        this.graph.setSourcePointRel(edge, Point2D2.ORIGIN);
      }

      // Target ends mirror the source case, except that a nested opposite puts the port in the
      // first layer.
      if (this.isVirtual(target)) {
        Node2 port = null;
        PairKey key = null;
        if (edgeData.getTargetGroupId() != null) {
          key = new PairKey(target, edgeData.getTargetGroupId());
          if (key != null) {
            port = (Node2) assignedPorts.get(key);
          }
        }

        if (port == null) {
          Node2 group = target;
          Node2 opposite = source;
          ClusterData cluster = this.clusterOf(group);
          LayerNodeInfo firstLayer = cluster.firstLayer;
          LayerNodeInfo lastLayer = cluster.lastLayer;
          LayoutContext oppositeData = this.nodeInfos.getNodeData(opposite);
          if (oppositeData == null) {
            throw new IllegalStateException("nodeData == null for node " + opposite);
          }

          LabelSelection constraint = edgeData.getTargetConstraint() != null && !edgeData.getTargetConstraint().isAtAnySide() ? edgeData.getTargetConstraint() : null;
          if (constraint != null) {
            strategy.setConstraint(edge, false, LabelSelection.create(constraint.getSide()));
          }

          LayerNodeInfo layer;
          if (constraint != null && constraint.isAtNorth()) {
            layer = firstLayer;
          } else if (constraint != null && constraint.isAtSouth()) {
            layer = lastLayer;
          } else if (!this.isVirtual(opposite)) {
            if (firstLayer.getIndex() > oppositeData.getLayer()) {
              layer = firstLayer;
            } else if (lastLayer.getIndex() < oppositeData.getLayer()) {
              layer = lastLayer;
            } else if (constraint == null && this.isDescendant(opposite, group)) {
              layer = firstLayer;
              if ((edgeData.getSourceConstraint() != null && !edgeData.getSourceConstraint().isAtAnySide() ? edgeData.getSourceConstraint() : null) == null) {
                strategy.setConstraint(edge, true, LabelSelection.create((byte) 2));
              }

              strategy.setConstraint(edge, false, LabelSelection.create((byte) 1));
            } else {
              layer = layers.get(oppositeData.getLayer());
            }
          } else {
            ClusterData oppositeCluster = this.clusterOf(opposite);
            if (!this.isDescendant(opposite, group) && !this.isDescendant(group, oppositeCluster.groupNode)) {
              if (group == oppositeCluster.groupNode) {
                LabelSelection otherConstraint = edgeData.getSourceConstraint() != null && !edgeData.getSourceConstraint().isAtAnySide() ? edgeData.getSourceConstraint() : null;
                if (otherConstraint != null && constraint != null && otherConstraint.isAtSouth() && (constraint.isAtEast() || constraint.isAtWest())) {
                  layer = lastLayer;
                } else {
                  layer = firstLayer;
                }

                if (constraint == null) {
                  strategy.setConstraint(edge, false, LabelSelection.create((byte) 1));
                }
              } else if (firstLayer.getIndex() > oppositeCluster.lastLayer.getIndex()) {
                layer = firstLayer;
              } else if (lastLayer.getIndex() < oppositeCluster.firstLayer.getIndex()) {
                layer = lastLayer;
              } else {
                int max = Math.max(firstLayer.getIndex(), oppositeCluster.firstLayer.getIndex());
                int min = Math.min(lastLayer.getIndex(), oppositeCluster.lastLayer.getIndex());
                if (min < max) {
                  throw new IllegalStateException("huh?");
                }

                layer = layers.get((max + min) / 2);
              }
            } else {
              layer = firstLayer;
              if (constraint == null) {
                strategy.setConstraint(edge, false, LabelSelection.create((byte) 1));
              }
            }
          }

          port = strategy.createPortNode(group, cluster, layer, edge);
          if (key != null) {
            assignedPorts.put(key, port);
          }

          createdNodes.add(port);
          this.nodeContext.setCluster((Object) port, cluster);
        }

        Point2D2 point = this.graph.getTargetPoint(edge);
        this.graph.changeEdge(edge, edge.source(), port);
        this.graph.setCenter(port, point);
        this.graph.setTargetPointRel(edge, Point2D2.ORIGIN);
      }

      edges.next();
    }

    // Each new port then reserves half the label-spacing width in both the FORWARD and BACKWARD
    // maps; a width of 20 gives 10.
    this.startLayout();
    NodeLabelData labelSpacing = this.labelSpacingOf();
    if (labelSpacing != null) {
      double half = labelSpacing.width * 0.5;
      NodeIntMap forward = (NodeIntMap) this.graph.getProvider(RouteKeys.FORWARD);
      NodeIntMap backward = (NodeIntMap) this.graph.getProvider(RouteKeys.BACKWARD);
      NodeCursor nodes = createdNodes.nodes();

      while (nodes.ok()) {
        Node2 node = nodes.node();
        forward.setDouble(node, half);
        backward.setDouble(node, half);
        nodes.next();
      }
    }
  }

  /**
   * The LABEL_SPACING provider is keyed by the graph itself; the result is null when the provider
   * is absent.
   */
  private NodeLabelData labelSpacingOf() {
    Provider p = this.graph.getProvider(Constants.LABEL_SPACING);
    return p == null ? null : (NodeLabelData) p.get(this.graph);
  }

  private boolean hasWestConstraint(Node2 node, Edge edge, GraphMapper mapper) {
    return this.hasConstraintSide(node, edge, mapper, (byte) 8);
  }

  private boolean hasEastConstraint(Node2 node, Edge edge, GraphMapper mapper) {
    return this.hasConstraintSide(node, edge, mapper, (byte) 4);
  }

  /**
   * Reads the constraint on the end where node sits; side 8 is the value hasWestConstraint asks
   * for, and 4 the one hasEastConstraint asks for.
   */
  private boolean hasConstraintSide(Node2 node, Edge edge, GraphMapper mapper, byte side) {
    boolean atSource = node == edge.source();
    LayoutEntity data = mapper.getEdgeData(edge);
    LabelSelection constraint = atSource ? data.getSourceConstraint() : data.getTargetConstraint();
    return constraint != null && constraint.getSide() == side;
  }

  /**
   * Checks the row's first element, then scans for a type-12 node of this group; returns null if
   * there is none.
   */
  private Node2 findBeginNode(Node2 group, ObjectDeque list, GraphMapper mapper) {
    Node2 candidate = (Node2) list.first();
    if (mapper.getNodeData(candidate).getType() == 12) {
      return candidate;
    }
    return this.findBorderNode(group, list, mapper, (byte) 12);
  }

  private Node2 findEndNode(Node2 group, ObjectDeque list, GraphMapper mapper) {
    Node2 candidate = (Node2) list.last();
    if (mapper.getNodeData(candidate).getType() == 13) {
      return candidate;
    }
    return this.findBorderNode(group, list, mapper, (byte) 13);
  }

  /**
   * Rows can hold elements that are not nodes, and those are skipped.
   */
  private Node2 findBorderNode(Node2 group, ObjectDeque list, GraphMapper mapper, byte type) {
    for (ListCursor cell = list.firstCell(); cell != null; cell = cell.succ()) {
      if (cell.getValue() instanceof Node2) {
        Node2 node = (Node2) cell.getValue();
        LayoutContext data = mapper.getNodeData(node);
        if (data.getGroupNode() == group && data.getType() == type) {
          return node;
        }
      }
    }

    return null;
  }

  /**
   * Replays the reroutes recorded by restoreSideEdges, in the order they were recorded.
   */
  void applyReroutes() {
    if (!this.isActive()) {
      return;
    }

    Cursor2 cursor = this.pathList.cursor();
    while (cursor.ok()) {
      ((Reroute) cursor.current()).apply();
      cursor.next();
    }
  }

  // Hides edges between two same-group side nodes that share an east or west constraint.
  void collectSideEdges(LayoutGraph layoutGraph, GraphMapper mapper) {
    // The list is cleared first, so each call starts fresh. An edge is taken only when both ends
    // are type-15 nodes of the same group and both ends hold the very same constraint object, on
    // the east or west side.
    this.selectedEdges.clear();
    EdgeCursor cursor = layoutGraph.edges();

    while (cursor.ok()) {
      Edge edge = cursor.edge();
      LayoutEntity data = mapper.getEdgeData(edge);
      LayoutContext sourceData = mapper.getNodeData(edge.source());
      LayoutContext targetData = mapper.getNodeData(edge.target());
      LabelSelection constraint = data.getSourceConstraint();
      if (sourceData.getType() == 15 && targetData.getType() == sourceData.getType() && sourceData.getGroupNode() == targetData.getGroupNode() && constraint != null && constraint == data.getTargetConstraint()
          && (constraint.isAtEast() || constraint.isAtWest())) {
        this.selectedEdges.add(edge);
        layoutGraph.hideEdge(edge);
      }

      cursor.next();
    }
  }

  /**
   * Space reserved on a border node for a looped side edge: half the label-spacing width, plus the
   * minimum distance, plus the larger of the widest label and the larger end extent. Without
   * layout data, the extent defaults to 15 and the distance to 5. For example, extents 4 and 6, a
   * 30-wide label, distance 5 and spacing width 10 give 5+5+30=40.
   */
  private double edgeSpace(Edge edge) {
    EdgeLayoutData data = this.nodeInfos.getEdgeData(edge).getLayoutData();
    double width = data != null ? Math.max(data.getSourceExtent(), data.getTargetExtent()) : 15.0;
    double labelWidth = 0.0;
    LabelCandidate[] labels = this.graph.getEdgeLabels((Object) edge);
    if (labels != null) {
      for (int n = 0; n < labels.length; n++) {
        labelWidth = Math.max(labelWidth, labels[n].getBox().getWidth());
      }
    }

    double distance = data != null ? data.getMinDistance() : 5.0;
    NodeLabelData labelSpacing = this.labelSpacingOf();
    return (labelSpacing != null ? labelSpacing.width * 0.5 : 0.0) + distance + Math.max(labelWidth, width);
  }

  /**
   * Like edgeSpace, but it uses only the extent at node's end (swapping ends for reversed edges)
   * and ignores labels; with no layout data it is half the spacing width plus 5.
   */
  private double edgeSpaceAt(Edge edge, Node2 node) {
    double extent = 0.0;
    EdgeLayoutData data = this.nodeInfos.getEdgeData(edge).getLayoutData();
    if (data != null) {
      boolean reversed = this.nodeInfos.getEdgeData(edge).isReversed();
      if (edge.source() == node && !reversed || edge.target() == node && reversed) {
        extent = data.getSourceExtent();
      } else {
        extent = data.getTargetExtent();
      }
    }

    double distance = data != null ? data.getMinDistance() : 5.0;
    NodeLabelData labelSpacing = this.labelSpacingOf();
    return (labelSpacing != null ? labelSpacing.width * 0.5 : 0.0) + distance + extent;
  }

  void restoreSideEdges(LayerGraph layers, EdgeRestorer restorer) {
    if (!this.isActive()) {
      return;
    }

    // First pass: each hidden side edge is reinserted and turned into a loop on the begin node
    // (west) or the end node of its source's group row, with reroutes recorded for both ends. An
    // end node left isolated with no same-layer edges is hidden and removed from its layer and
    // from its group row.
    this.pathList.clear();
    NodeIntMap forward = (NodeIntMap) this.graph.getProvider(RouteKeys.FORWARD);
    NodeIntMap backward = (NodeIntMap) this.graph.getProvider(RouteKeys.BACKWARD);
    EdgeCursor cursor = this.selectedEdges.edges();

    while (cursor.ok()) {
      Edge edge = cursor.edge();
      this.graph.reinsertEdge(edge);
      Node2 source = edge.source();
      LayoutContext sourceData = this.nodeInfos.getNodeData(source);
      Node2 target = edge.target();
      LayoutContext targetData = this.nodeInfos.getNodeData(target);
      boolean west = this.hasWestConstraint(source, edge, this.nodeInfos);
      Node2 group = sourceData.getRelatedNode();
      LayerList row = this.clusterOf(group).getLayerList(sourceData.getLayer());
      Node2 border = west ? this.findBeginNode(group, row, this.nodeInfos) : this.findEndNode(group, row, this.nodeInfos);
      this.pathList.add(new Reroute(edge, source, border));
      this.pathList.add(new Reroute(edge, target, border));
      this.graph.changeEdge(edge, border, border);
      LayerNodeInfo sourceLayer = layers.get(sourceData.getLayer());
      if (source.degree() == 0 && sourceData.sameLayerEdgeCount() == 0) {
        this.graph.hideNode(source);
        sourceLayer.getNodes().remove(source);
        this.clusterOf(sourceData.getGroupNode()).getLayerList(sourceData.getLayer()).remove(source);
      }

      sourceLayer.setNodes(sourceLayer.getNodes());
      LayerNodeInfo targetLayer = layers.get(targetData.getLayer());
      if (target.degree() == 0 && targetData.sameLayerEdgeCount() == 0) {
        this.graph.hideNode(target);
        targetLayer.getNodes().remove(target);
        this.clusterOf(targetData.getGroupNode()).getLayerList(targetData.getLayer()).remove(target);
      }

      targetLayer.setNodes(targetLayer.getNodes());
      // The border node's FORWARD entry for west, or BACKWARD entry otherwise, keeps the largest
      // space needed by any edge moved onto it.
      if (west) {
        forward.setDouble(border, Math.max(forward.getDouble(border), this.edgeSpace(edge)));
      } else {
        backward.setDouble(border, Math.max(backward.getDouble(border), this.edgeSpace(edge)));
      }

      restorer.restore(this.graph, edge);
      cursor.next();
    }

    // Second pass: the remaining edges and same-layer edges of type-15 nodes that have an east or
    // west constraint move their end onto the matching border node, each with a reroute record and
    // a space reservation. A type-15 node left with nothing is hidden.
    for (int index = 0; index < layers.size(); index++) {
      LayerNodeInfo layer = layers.get(index);
      boolean changed = false;

      for (ListCursor cell = layer.getNodes().firstCell(); cell != null; cell = cell.succ()) {
        Node2 node = (Node2) cell.getValue();
        LayoutContext data = this.nodeInfos.getNodeData(node);
        if (data.getType() == 15) {
          Constants.NodeInfo info = (Constants.NodeInfo) data;
          EdgeCursor nodeEdges = node.edges();

          while (nodeEdges.ok()) {
            Edge edge = nodeEdges.edge();
            boolean west = this.hasWestConstraint(node, edge, this.nodeInfos);
            boolean east = this.hasEastConstraint(node, edge, this.nodeInfos);
            if (west || east) {
              Node2 group = info.getRelatedNode();
              LayerList row = this.clusterOf(group).getLayerList(info.getLayer());
              Node2 border = west ? this.findBeginNode(group, row, this.nodeInfos) : this.findEndNode(group, row, this.nodeInfos);
              this.pathList.add(new Reroute(edge, node, border));
              if (edge.source() == node) {
                this.graph.changeEdge(edge, border, edge.target());
              } else {
                this.graph.changeEdge(edge, edge.source(), border);
              }

              this.nodeInfos.getEdgeData(edge).getLayoutData();
              if (west) {
                forward.setDouble(border, Math.max(forward.getDouble(border), this.edgeSpaceAt(edge, node)));
              } else {
                backward.setDouble(border, Math.max(backward.getDouble(border), this.edgeSpaceAt(edge, node)));
              }

              if (node.degree() == 0 && data.sameLayerEdgeCount() == 0) {
                this.graph.hideNode(node);
                layer.getNodes().removeCell(cell);
                changed = true;
                this.clusterOf(info.getGroupNode()).getLayerList(info.getLayer()).remove(node);
              }
            }

            nodeEdges.next();
          }

          for (ListCursor sameLayer = data.firstSameLayerEdge(); sameLayer != null; sameLayer = sameLayer.succ()) {
            Edge edge = (Edge) sameLayer.getValue();
            boolean west = this.hasWestConstraint(node, edge, this.nodeInfos);
            boolean east = this.hasEastConstraint(node, edge, this.nodeInfos);
            if (west || east) {
              Node2 group = info.getRelatedNode();
              LayerList row = this.clusterOf(group).getLayerList(info.getLayer());
              Node2 border = west ? this.findBeginNode(group, row, this.nodeInfos) : this.findEndNode(group, row, this.nodeInfos);
              ((Constants.NodeInfo) this.nodeInfos.getNodeData(border)).addSameLayerEdge(edge);
              info.removeSameLayerEdge(sameLayer);
              this.pathList.add(new Reroute(edge, node, border));
              if (edge.source() == node) {
                this.graph.changeEdge(edge, border, edge.target());
              } else {
                this.graph.changeEdge(edge, edge.source(), border);
              }

              if (west) {
                forward.setDouble(border, Math.max(forward.getDouble(border), this.edgeSpaceAt(edge, node)));
              } else {
                backward.setDouble(border, Math.max(backward.getDouble(border), this.edgeSpaceAt(edge, node)));
              }

              if (node.degree() == 0 && data.sameLayerEdgeCount() == 0) {
                this.graph.hideNode(node);
                layer.getNodes().removeCell(cell);
                changed = true;
                this.clusterOf(info.getGroupNode()).getLayerList(info.getLayer()).remove(node);
              }
            }
          }
        }
      }

      // setNodes runs once for each layer that changed.
      if (changed) {
        layer.setNodes(layer.getNodes());
      }
    }
  }

  /**
   * Undoes redirectSameLayerEdges: each recorded node is reinserted if hidden, centered on the
   * border node it was moved to, and given its edge end back. The end point is read before the
   * change and written after it, so its absolute position stays the same.
   */
  void restoreEdgeEnds(LayoutGraph layoutGraph) {
    if (!this.isActive()) {
      return;
    }

    EdgeCursor cursor = layoutGraph.edges();
    while (cursor.ok()) {
      Edge edge = cursor.edge();
      Node2 originalSource = (Node2) this.forwardEdgeMap.get(edge);
      if (originalSource != null) {
        if (!layoutGraph.contains(originalSource)) {
          layoutGraph.reinsertNode(originalSource);
        }

        Point2D2 point = layoutGraph.getSourcePoint(edge);
        layoutGraph.setCenter(originalSource, layoutGraph.getCenter(edge.source()));
        layoutGraph.changeEdge(edge, originalSource, edge.target());
        layoutGraph.setSourcePoint(edge, point);
      }

      Node2 originalTarget = (Node2) this.backwardEdgeMap.get(edge);
      if (originalTarget != null) {
        if (!layoutGraph.contains(originalTarget)) {
          layoutGraph.reinsertNode(originalTarget);
        }

        Point2D2 point = layoutGraph.getTargetPoint(edge);
        layoutGraph.setCenter(originalTarget, layoutGraph.getCenter(edge.target()));
        layoutGraph.changeEdge(edge, edge.source(), originalTarget);
        layoutGraph.setTargetPoint(edge, point);
      }

      cursor.next();
    }
  }

  // Moves same-layer edges of side nodes onto the border nodes of their group row.
  void redirectSameLayerEdges(LayerGraph layers) {
    if (!this.isActive()) {
      return;
    }

    for (int index = 0; index < layers.size(); index++) {
      LayerNodeInfo layer = layers.get(index);
      ObjectDeque row = null;
      boolean removed = false;

      for (ListCursor cell = layer.getNodes().firstCell(); cell != null; cell = cell.succ()) {
        Node2 node = (Node2) cell.getValue();
        LayoutContext data = this.nodeInfos.getNodeData(node);
        if (data.getType() == 15) {
          ListCursor sameLayer = data.firstSameLayerEdge();
          if (sameLayer != null) {
            Constants.NodeInfo proxy = (Constants.NodeInfo) data;
            ClusterData cluster = this.clusterOf(proxy.getGroupNode());
            Edge firstEdge = (Edge) sameLayer.getValue();
            LayoutEntity edgeData = this.nodeInfos.getEdgeData(firstEdge);
            LabelSelection constraint = firstEdge.source() == node ? edgeData.getSourceConstraint() : edgeData.getTargetConstraint();
            Constants.NodeInfo oppositeInfo = (Constants.NodeInfo) this.nodeInfos.getNodeData(firstEdge.opposite(node));
            // Only the node's first same-layer edge decides for the whole node. Its other end must
            // lie outside the group and not be of type 8 or 9, and this end's constraint must not
            // be north or south. Unless the edge is of type 4, it must not be upward from the
            // group's first layer or non-upward from its last.
            if (oppositeInfo.getGroupNode() != cluster.groupNode && oppositeInfo.getType() != 8 && oppositeInfo.getType() != 9
                && (constraint == null || !constraint.isAtNorth() && !constraint.isAtSouth()) && (edgeData.getType() == 4
                || (cluster.firstLayer.getIndex() != proxy.getLayer() || !edgeData.isUpward()) && (cluster.lastLayer.getIndex() != proxy.getLayer() || edgeData.isUpward()))) {
              row = cluster.getLayerList(proxy.getLayer());
              Node2 begin = (Node2) row.first();
              Node2 end = (Node2) row.last();
              Constants.NodeInfo beginInfo = (Constants.NodeInfo) this.nodeInfos.getNodeData(begin);
              Constants.NodeInfo endInfo = (Constants.NodeInfo) this.nodeInfos.getNodeData(end);

              while (sameLayer != null) {
                Edge edge = (Edge) sameLayer.getValue();
                Node2 other = edge.opposite(node);
                Constants.NodeInfo otherInfo = (Constants.NodeInfo) this.nodeInfos.getNodeData(other);
                Node2 border;
                Constants.NodeInfo borderInfo;
                // An other end left of the row's begin node goes to begin, and one right of its
                // end node goes to end. Inside the row, a proxy to the right of the other end uses
                // end and otherwise begin; for example, begin 3, end 9, other 5 and proxy 7 give
                // end.
                if (otherInfo.getPosition() < beginInfo.getPosition()) {
                  border = begin;
                  borderInfo = beginInfo;
                } else if (otherInfo.getPosition() > endInfo.getPosition()) {
                  border = end;
                  borderInfo = endInfo;
                } else if (proxy.getPosition() > otherInfo.getPosition()) {
                  border = end;
                  borderInfo = endInfo;
                } else {
                  border = begin;
                  borderInfo = beginInfo;
                }

                borderInfo.addSameLayerEdge(edge);
                proxy.removeSameLayerEdge(sameLayer);
                // The node that held the end is recorded so that restoreEdgeEnds can move the end
                // back.
                if (edge.source() == node) {
                  this.graph.changeEdge(edge, border, edge.target());
                  this.forwardEdgeMap.set(edge, node);
                } else {
                  this.graph.changeEdge(edge, edge.source(), border);
                  this.backwardEdgeMap.set(edge, node);
                }

                sameLayer = sameLayer.succ();
              }

              if (node.degree() == 0 && proxy.sameLayerEdgeCount() == 0) {
                this.graph.hideNode(node);
                layer.getNodes().removeCell(cell);
                row.remove(node);
                removed = true;
              }
            }
          }
        }
      }

      // Cells whose nodes were hidden (no graph) are also dropped from the row; after all layers
      // are done, the layer order is rebuilt.
      if (removed) {
        layer.setNodes(layer.getNodes());
        for (ListCursor cell = row.firstCell(); cell != null; cell = cell.succ()) {
          if (cell.getValue() instanceof Node2 && ((Node2) cell.getValue()).getGraph() == null) {
            row.removeCell(cell);
          }
        }
      }
    }

    this.rebuildLayerOrder(layers);
  }

  /**
   * The registry rebuilds its rows from the layers; then each layer list is reordered from its
   * first cell and written back.
   */
  void rebuildLayerOrder(LayerGraph layers) {
    if (!this.isActive()) {
      return;
    }

    this.nodeContext.rebuildLayers(layers, this.nodeInfos);
    for (int index = 0; index < layers.size(); index++) {
      NodeList2 nodes = layers.get(index).getNodes();
      this.nodeContext.orderLayer(index, nodes.firstCell());
      layers.get(index).setNodes(nodes);
    }
  }

  // Reconnects the edges of side and border nodes to their group node and clips the paths at the group bounds.
  void reconnectToGroups() {
    if (!this.isActive()) {
      return;
    }

    boolean keepPaths = false;
    NodeCursor nodes = this.graph.nodes();

    while (nodes.ok()) {
      Node2 node = nodes.node();
      LayoutContext data = this.nodeInfos.getNodeData(node);
      if (data.getType() == 15) {
        // The edges are copied into a list first, because changeEdge moves them off this node
        // during the loop.
        EdgeCursor cursor = new EdgeList(node.inEdges()).edges();

        while (cursor.ok()) {
          Edge edge = cursor.edge();
          this.nodeInfos.getEdgeData(edge);
          ClusterData cluster = this.clusterOf(data.getGroupNode());
          Node2 group = cluster.groupNode;
          Rectangle2D y = cluster.bounds;
          ObjectDeque path = this.graph.getPathList(edge);
          // In-edges lose the path points inside the group bounds at their end and are then
          // retargeted to the group node; the path is taken before the change and set again after
          // it.
          if (!keepPaths) {
            this.clipPath(path, false, true, new Rect(y.getX(), y.getY(), y.getWidth(), y.getHeight()));
          }

          this.graph.changeEdge(edge, edge.source(), group);
          this.graph.setPath(edge, path);
          cursor.next();
        }

        cursor = new EdgeList(node.outEdges()).edges();

        while (cursor.ok()) {
          Edge edge = cursor.edge();
          this.nodeInfos.getEdgeData(edge);
          ClusterData cluster = this.clusterOf(data.getGroupNode());
          Node2 group = cluster.groupNode;
          ObjectDeque path = this.graph.getPathList(edge);
          Rectangle2D y = cluster.bounds;
          // Out-edges are moved to start at the group node, and their paths are clipped at the
          // start.
          this.graph.changeEdge(edge, group, edge.target());
          if (!keepPaths) {
            this.clipPath(path, true, false, new Rect(y.getX(), y.getY(), y.getWidth(), y.getHeight()));
          }

          this.graph.setPath(edge, path);
          cursor.next();
        }

        // The type-15 node is removed once all its edges point at the group node.
        this.graph.removeNode(node);
      } else if (data.getType() == 12 || data.getType() == 13) {
        EdgeCursor cursor = new EdgeList(node.edges()).edges();

        while (cursor.ok()) {
          Edge edge = cursor.edge();
          Node2 other = edge.opposite(node);
          this.nodeInfos.getNodeData(other);
          // Type-6 edges of border nodes stay where they are; other edges move to the group node
          // with the same clipping as above.
          if (this.nodeInfos.getEdgeData(edge).getType() != 6) {
            ClusterData cluster = this.clusterOf(data.getGroupNode());
            Node2 group = cluster.groupNode;
            if (edge.target() == node) {
              ObjectDeque path = this.graph.getPathList(edge);
              Rectangle2D y = cluster.bounds;
              if (!keepPaths) {
                this.clipPath(path, false, true, new Rect(y.getX(), y.getY(), y.getWidth(), y.getHeight()));
              }

              this.graph.changeEdge(edge, edge.source(), group);
              this.graph.setPath(edge, path);
            } else if (edge.source() == node) {
              ObjectDeque path = this.graph.getPathList(edge);
              Rectangle2D y = cluster.bounds;
              this.graph.changeEdge(edge, group, edge.target());
              if (!keepPaths) {
                this.clipPath(path, true, false, new Rect(y.getX(), y.getY(), y.getWidth(), y.getHeight()));
              }

              this.graph.setPath(edge, path);
            }
          }

          cursor.next();
        }
      }

      nodes.next();
    }
  }

  /**
   * With label spacing, each border node's height grows to at least one spacing height per edge
   * that is not of type 6; for example, 3 edges with spacing height 8 give 24 if the node is
   * shorter.
   */
  void measureLayers(LayerGraph layers) {
    if (!this.isActive()) {
      return;
    }

    for (int index = 0; index < layers.size(); index++) {
      this.nodeContext.measureLayer(layers.get(index), this.graph);
    }

    NodeLabelData labelSpacing = this.labelSpacingOf();
    if (labelSpacing != null) {
      NodeCursor nodes = this.graph.nodes();

      while (nodes.ok()) {
        Node2 node = nodes.node();
        byte type = this.nodeInfos.getNodeData(node).getType();
        if (type == 12 || type == 13) {
          int count = 0;
          EdgeCursor cursor = node.edges();

          while (cursor.ok()) {
            Edge edge = cursor.edge();
            if (this.nodeInfos.getEdgeData(edge).getType() != 6) {
              count++;
            }

            cursor.next();
          }

          double max = Math.max(count * labelSpacing.height, this.graph.getHeight(node));
          this.graph.setSize(node, new NodeLabelData(this.graph.getWidth(node), max));
        }

        nodes.next();
      }
    }
  }

  /**
   * A node's position is its slot in the layer; nodes without NodeInfo still take up a slot.
   */
  void updatePositions(LayerGraph layers) {
    if (!this.isActive()) {
      return;
    }

    for (int index = 0; index < layers.size(); index++) {
      LayerNodeInfo layer = layers.get(index);
      int position = 0;

      for (ListCursor cell = layer.getNodes().firstCell(); cell != null; cell = cell.succ()) {
        Node2 node = (Node2) cell.getValue();
        LayoutContext data = this.nodeInfos.getNodeData(node);
        if (data instanceof Constants.NodeInfo) {
          ((Constants.NodeInfo) data).setPosition(position);
        }

        position++;
      }
    }
  }

  // Drops path points inside the rectangle at the chosen ends and adds the crossing point instead.
  void clipPath(ObjectDeque path, boolean atStart, boolean atEnd, Rect rect) {
    if (path.size() < 2) {
      return;
    }

    // A copy is kept because a clip that leaves fewer than two points is undone.
    ObjectDeque original = new ObjectDeque(path.cursor());
    if (atStart) {
      Point2D2 inside = null;
      Point2D2 outside = null;

      // Points inside the rectangle are dropped from the front; the last dropped point and the
      // first kept one define the crossing. For example, (0,0),(5,0),(20,0) against x in 0..10
      // drops two points and prepends (10,0). When every point is inside, there is no outside
      // point, nothing is added, and the copy is restored.
      while (!path.isEmpty()) {
        if (rect.contains((Point2D2) path.first())) {
          inside = (Point2D2) path.popFirst();
          continue;
        }

        outside = (Point2D2) path.first();
        break;
      }

      if (inside != null) {
        Point2D2 clipped = this.clipPoint(inside, outside, rect);
        if (clipped != null) {
          path.addFirst(clipped);
        }
      }
    }

    // The end is clipped the same way, working from the last point backwards.
    if (atEnd) {
      Point2D2 inside = null;
      Point2D2 outside = null;

      while (!path.isEmpty()) {
        if (rect.contains((Point2D2) path.last())) {
          inside = (Point2D2) path.popLast();
          continue;
        }

        outside = (Point2D2) path.last();
        break;
      }

      if (inside != null) {
        Point2D2 clipped = this.clipPoint(inside, outside, rect);
        if (clipped != null) {
          path.addLast(clipped);
        }
      }
    }

    if (path.size() < 2) {
      path.clear();
      path.appendAll(original);
    }
  }

  /**
   * True when |dx| and |dy| match within EPSILON, which means a 45-degree segment; two equal
   * points also count.
   */
  private static boolean isDiagonal(Point2D2 first, Point2D2 second) {
    return Math.abs(Math.abs(first.x - second.x) - Math.abs(first.y - second.y)) < EPSILON;
  }

  /**
   * Diagonal segments are intersected with the rectangle outline. Others keep the inside point and
   * snap x or y to the side that the outside point lies beyond; inside (5,3) and outside (20,3)
   * with right side 10 give (10,3). Returns null when either point is missing.
   */
  private Point2D2 clipPoint(Point2D2 inside, Point2D2 outside, Rect rect) {
    if (inside != null && outside != null) {
      if (isDiagonal(inside, outside)) {
        return Polygon2.intersect(new Polygon2(rect), new Segment(inside, outside), EPSILON);
      }

      double x = inside.getX();
      double y = inside.getY();
      if (outside.x < rect.getX()) {
        x = rect.getX();
      } else if (outside.x > rect.getX() + rect.getWidth()) {
        x = rect.getX() + rect.getWidth();
      }

      if (outside.y < rect.getY()) {
        y = rect.getY();
      } else if (outside.y > rect.getY() + rect.getHeight()) {
        y = rect.getY() + rect.getHeight();
      }

      return new Point2D2(x, y);
    }

    return null;
  }

  /**
   * In layers of type 1, type-12 and type-13 nodes act as opening and closing markers on a stack
   * of clusters that starts at the root, and type 1 and type 4 nodes join the cluster currently
   * open. For example, a, BEGIN(g), b, END(g), c puts b in g and a and c in the root. adjustNodes
   * and updatePositions run only if such a layer exists.
   */
  public void assignNodesToGroups(LayerGraph layers, LayeringStrategy strategy) {
    if (!this.isActive()) {
      return;
    }

    boolean found = false;
    for (int index = 0; index < layers.size(); index++) {
      LayerNodeInfo layer = layers.get(index);
      if (layer.getType() == 1) {
        found = true;
        ClusterData current = this.nodeContext;
        ObjectDeque stack = new ObjectDeque();
        stack.add(current);

        for (ListCursor cell = layer.getNodes().firstCell(); cell != null; cell = cell.succ()) {
          Node2 node = (Node2) cell.getValue();
          Constants.NodeInfo info = (Constants.NodeInfo) this.nodeInfos.getNodeData(node);
          if (info.getType() == 1 || info.getType() == 4) {
            info.setGroupNode(current.groupNode);
            current.addNode(node);
            this.nodeContext.linkNode(current.groupNode, info);
          } else if (info.getType() == 12) {
            current = this.clusterOf(info.getGroupNode());
            stack.push(current);
          } else if (info.getType() == 13) {
            stack.popFirst();
            current = (ClusterData) stack.peek();
          }
        }
      }
    }

    if (found) {
      this.adjustNodes(layers);
      this.updatePositions(layers);
    }
  }

  boolean isBorderNode(Node2 node) {
    byte type = this.nodeInfos.getNodeData(node).getType();
    return type == 12 || type == 13;
  }

  /**
   * At each end that sits on a group node, the end's constraint is cleared, and for group edge
   * data the group id at that end is cleared as well.
   */
  void clearGroupConstraints() {
    EdgeCursor cursor = this.graph.edges();

    while (cursor.ok()) {
      Edge edge = cursor.edge();
      if (this.isVirtual(edge.source())) {
        LayoutEntity data = this.nodeInfos.getEdgeData(edge);
        if (data instanceof Constants.GroupEdgeData) {
          Constants.GroupEdgeData groupData = (Constants.GroupEdgeData) data;
          groupData.setConstraint(true, null);
          groupData.setSourceGroup(null);
        } else if (data instanceof Constants.PlainEdgeData) {
          ((Constants.PlainEdgeData) data).setEndConstraint(true, null);
        }
      }

      if (this.isVirtual(edge.target())) {
        LayoutEntity data = this.nodeInfos.getEdgeData(edge);
        if (data instanceof Constants.GroupEdgeData) {
          Constants.GroupEdgeData groupData = (Constants.GroupEdgeData) data;
          groupData.setConstraint(false, null);
          groupData.setTargetGroup(null);
        } else if (data instanceof Constants.PlainEdgeData) {
          ((Constants.PlainEdgeData) data).setEndConstraint(false, null);
        }
      }

      cursor.next();
    }
  }

  /**
   * When the upper and lower outlines are closer than minimum, the labeler is shifted by the
   * difference and that amount is added to total; minimum 10 and distance 6 give a shift of 4.
   * Returns total unchanged without groups.
   */
  double ensureDistance(LabelPlacer labeler, double minimum, double total) {
    if (this.isActive()) {
      double distance = labeler.getUpperSink().getOutline(false, false).distanceTo(labeler.getLowerSink().getOutline(false, false));
      if (distance < minimum) {
        double missing = minimum - distance;
        labeler.shift(missing);
        total += missing;
      }
    }

    return total;
  }

  /**
   * For each layer, renumbers node positions so that group boundaries get spare indices. Cluster
   * ranges are computed from the current positions, each row is then sorted and walked from the
   * root, and the layer's total shift is added to its entry in offsets.
   */
  void adjustGroupIndices(ObjectDeque[] layerLists, final int[] positions, int[] offsets) {
    final int[] mins = new int[this.nodeContext.clusters.size()];
    final int[] maxs = new int[this.nodeContext.clusters.size()];
    // orders nodes by position and clusters by their position range
    LayerComparator comparator = new LayerComparator() {
      public int compare(Object first, Object second) {
        int min1;
        int max1;
        boolean range1;
        if (first instanceof Node2) {
          min1 = max1 = positions[((Node2) first).index()];
          range1 = false;
        } else {
          ClusterData cluster = (ClusterData) first;
          min1 = mins[cluster.index];
          max1 = maxs[cluster.index];
          range1 = min1 != max1;
        }

        int min2;
        int max2;
        boolean range2;
        if (second instanceof Node2) {
          min2 = max2 = positions[((Node2) second).index()];
          range2 = false;
        } else {
          ClusterData cluster = (ClusterData) second;
          min2 = mins[cluster.index];
          max2 = maxs[cluster.index];
          range2 = min2 != max2;
        }

        // Two single positions compare by value, and disjoint ranges compare by position. Two
        // ranges that share one end are ordered by that end. A position at a range's end goes
        // after it when at its max and before it when at its min. Anything else overlaps and
        // compares as equal.
        if (!range1 && !range2) {
          return Comparators.compare(max1, max2);
        }
        if (max1 < min2) {
          return -1;
        }
        if (max2 < min1) {
          return 1;
        }
        if (range1 && range2) {
          if (max1 <= min2) {
            return -1;
          }
          if (max2 <= min1) {
            return 1;
          }
          return 0;
        }
        if (range1) {
          if (min2 >= max1) {
            return -1;
          }
          if (max2 <= min1) {
            return 1;
          }
          return 0;
        }
        if (min1 >= max2) {
          return 1;
        }
        if (max1 <= min2) {
          return -1;
        }
        return 0;
      }
    };

    // Each cluster gets its index in the list, so mins and maxs can be indexed by it.
    for (int index = 0; index < this.nodeContext.clusters.size(); index++) {
      ((ClusterData) this.nodeContext.clusters.get(index)).index = index;
    }

    ArrayList list = new ArrayList();
    for (int layer = 0; layer < layerLists.length; layer++) {
      ClusterRegistry root = this.nodeContext;
      this.computeIndexRange(root, positions, layer, mins, maxs);
      offsets[layer] += this.shiftIndices(root, layer, positions, mins, maxs, comparator, 0);
    }
  }

  /**
   * Adds the running shift to each node position in the row, recursing into child clusters in
   * sorted order; negative positions stay as they are. Before a child that spans several
   * positions, the shift grows by one when the preceding element meets its range; after it, the
   * shift grows when the following element starts at or before its max. For example, a child
   * spanning 3..6 followed by a node at 6 moves that node one further. Returns the shift for the
   * caller to continue with.
   */
  private int shiftIndices(ClusterData cluster, int layer, int[] positions, int[] mins, int[] maxs, Comparator comparator, int shift) {
    LayerList row = cluster.getLayerList(layer);
    ArrayList list = new ArrayList(row);
    Comparators.sort(list, comparator);

    for (int index = 0; index < list.size(); index++) {
      Object element = list.get(index);
      if (element instanceof ClusterData) {
        ClusterData child = (ClusterData) element;
        boolean spans = mins[child.index] != maxs[child.index];
        if (spans && index > 0) {
          Object previous = list.get(index - 1);
          if (previous instanceof Node2) {
            int gap = positions[((Node2) previous).index()] - shift;
            if (gap == -1 || gap == mins[child.index]) {
              shift++;
            }
          } else if (mins[((ClusterData) previous).index] == maxs[child.index]) {
            shift++;
          }
        }

        shift = this.shiftIndices(child, layer, positions, mins, maxs, comparator, shift);
        if (spans && index < list.size() - 1) {
          Object following = list.get(index + 1);
          if (following instanceof Node2) {
            if (positions[((Node2) following).index()] <= maxs[child.index]) {
              shift++;
            }
          } else if (mins[((ClusterData) following).index] <= maxs[child.index]) {
            shift++;
          }
        }
      } else {
        Node2 node = (Node2) element;
        int position = positions[node.index()];
        if (position >= 0) {
          positions[node.index()] = position + shift;
        }
      }
    }

    return shift;
  }

  /**
   * Computes, bottom-up, the min and max of non-negative positions in this layer, including nested
   * clusters; a cluster with none keeps MAX_VALUE and -1.
   */
  private void computeIndexRange(ClusterData cluster, int[] positions, int layer, int[] mins, int[] maxs) {
    mins[cluster.index] = Integer.MAX_VALUE;
    maxs[cluster.index] = -1;

    for (ListCursor cell = cluster.getLayerList(layer).firstCell(); cell != null; cell = cell.succ()) {
      if (cell.getValue() instanceof ClusterData) {
        ClusterData child = (ClusterData) cell.getValue();
        this.computeIndexRange(child, positions, layer, mins, maxs);
        int min = mins[child.index];
        if (min >= 0) {
          mins[cluster.index] = Math.min(mins[cluster.index], min);
        }

        int max = maxs[child.index];
        if (max >= 0) {
          maxs[cluster.index] = Math.max(maxs[cluster.index], max);
        }
      } else {
        int position = positions[((Node2) cell.getValue()).index()];
        if (position >= 0) {
          mins[cluster.index] = Math.min(mins[cluster.index], position);
          maxs[cluster.index] = Math.max(maxs[cluster.index], position);
        }
      }
    }
  }

  /**
   * Null without groups, or for a node that the cluster map does not hold.
   */
  ClusterData clusterOf(Node2 node) {
    if (!this.isActive()) {
      return null;
    }
    return (ClusterData) this.nodeContext.clusterMap.get(node);
  }

  public boolean isActive() {
    return this.nodeContext.hasGroups();
  }

  public void visitGroup(Node2 group, EdgeVisitor visitor) {
    if (!this.isActive()) {
      return;
    }
    this.visitNodeEdges(this.clusterOf(group), visitor);
  }

  /**
   * Goes depth first through a cluster's children: each leaf is reported with the cluster's group
   * node as its parent, and nested clusters are entered rather than reported.
   */
  private void visitNodeEdges(ClusterData cluster, EdgeVisitor visitor) {
    if (!this.isActive()) {
      return;
    }

    for (Object child : cluster.getChildren()) {
      if (child instanceof Node2) {
        visitor.accept((Node2) child, cluster.groupNode);
      } else if (child instanceof ClusterData) {
        this.visitNodeEdges((ClusterData) child, visitor);
      }
    }
  }

  /**
   * Collects every leaf under the group, at any depth, in visiting order.
   */
  public NodeList2 collectLeaves(Node2 group) {
    if (!this.isActive()) {
      return null;
    }

    final NodeList2 leaves = new NodeList2();
    this.visitNodeEdges(this.clusterOf(group), new EdgeVisitor() {
      public void accept(Node2 node, Node2 parent) {
        leaves.add(node);
      }
    });
    return leaves;
  }

  /**
   * Direct children only: leaves as they are, and nested clusters by their group node.
   */
  public NodeList2 getChildren(Node2 group) {
    if (!this.isActive()) {
      return null;
    }

    ClusterData cluster = this.clusterOf(group);
    NodeList2 children = new NodeList2();
    for (Object child : cluster.getChildren()) {
      if (child instanceof Node2) {
        children.add(child);
      } else {
        children.add(((ClusterData) child).groupNode);
      }
    }

    return children;
  }

  /**
   * The group node of the node's cluster; compactLayers treats a null result as top level.
   */
  public Node2 getParent(Node2 node) {
    if (!this.isActive()) {
      return null;
    }
    return this.nodeContext.getCluster((Object) node).groupNode;
  }

  /**
   * Climbs from the node's parent, so a node is not its own descendant. With a null ancestor, the
   * climb ends at the top and the answer is true.
   */
  public boolean isDescendant(Node2 node, Node2 ancestor) {
    Node2 current = this.getParent(node);
    while (ancestor != current && current != null) {
      current = this.getParent(current);
    }

    return current == ancestor;
  }

  /**
   * A null group holds every edge; otherwise both ends must lie below the group.
   */
  boolean containsEdge(Node2 group, Edge edge) {
    if (group == null) {
      return true;
    }

    Node2 source = edge.source();
    Node2 target = edge.target();
    return this.isDescendant(source, group) && this.isDescendant(target, group);
  }

  private interface LayerComparator extends Comparators.Ordering, Comparator {
  }

  /**
   * Record of one edge end moved from node to endpoint; apply moves it back, reinserting the node
   * and giving it the endpoint's size and center.
   */
  class Reroute {
    final Edge edge;
    final Node2 node;
    final Node2 endpoint;

    Reroute(Edge edge, Node2 node, Node2 endpoint) {
      this.edge = edge;
      this.node = node;
      this.endpoint = endpoint;
    }

    private void apply() {
      // Fails if the edge no longer ends at endpoint.
      if (this.edge.source() != this.endpoint && this.edge.target() != this.endpoint) {
        throw new RuntimeException("Edge should contain endpoint " + this.endpoint);
      }

      LayoutGraph layoutGraph = GraphLayouter.this.graph;
      if (!layoutGraph.contains(this.node)) {
        layoutGraph.reinsertNode(this.node);
      }

      layoutGraph.setSize(this.node, layoutGraph.getSize(this.endpoint));
      layoutGraph.setCenter(this.node, layoutGraph.getCenter(this.endpoint));
      if (this.edge.source() == this.endpoint) {
        layoutGraph.changeEdge(this.edge, this.node, this.edge.target());
        return;
      }

      layoutGraph.changeEdge(this.edge, this.edge.source(), this.node);
    }
  }

  /**
   * Value key for assignPorts' port map: two keys are equal when both parts are equal or both
   * null, and the hash is 31 times the first part's hash plus the second's.
   */
  class PairKey {
    final Object first;
    final Object second;

    PairKey(Object first, Object second) {
      this.first = first;
      this.second = second;
    }

    public boolean equals(Object other) {
      if (this == other) {
        return true;
      }

      if (other != null && getClass() == other.getClass()) {
        PairKey key = (PairKey) other;
        if (this.first != null ? !this.first.equals(key.first) : key.first != null) {
          return false;
        }

        return this.second != null ? this.second.equals(key.second) : key.second == null;
      }

      return false;
    }

    public int hashCode() {
      return 31 * (this.first != null ? this.first.hashCode() : 0) + (this.second != null ? this.second.hashCode() : 0);
    }
  }

  /**
   * Callback for visitNodeEdges, given each leaf and its parent group node.
   */
  public interface EdgeVisitor {
    void accept(Node2 node, Node2 parent);
  }
}
