/*
 * Holds a list of edges taken out of the graph (self-loops from collectEdges, any edge handed to
 * addEdge or restore) and later reattaches and routes them around their node. routeEdges places
 * each listed edge in slots of its source node's DelegatingSequenceGraph, chosen from the edge's
 * resolved source and target sides. routeAll then walks the layers, sets port points, calls
 * EdgeSide.route with the node moved to the origin, and records each routed segment and label area
 * into four side rectangles. shiftBends finally adds the source node's position to the bends. The
 * per-node states exist only between prepare and finish, which both clear them.
 */
package app.layout.hier;

import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeList;
import app.base.ListCursor;
import app.base.Node2;
import app.geom.Path;
import app.geom.Point2D2;
import app.geom.Rect2D;
import app.geom.Segment;
import app.graph.LabelPath;
import app.graph.LabelPlacementInfo;
import app.graph.LabelSelection;
import app.graph.LabelSideConstraints;
import app.graph.LayoutGraph;
import app.graph.NodeBounds2;
import app.graph.PortOption;
import app.util.DoubleCompare;
import app.util.ValueMapper;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class EdgeRouter implements LayoutStage, EdgeRestorer {

  /**
   * Per-node routing state keyed by Node2, filled on demand by getNodeState and cleared by prepare
   * and finish.
   */
  private Map nodeStates = new HashMap();
  /**
   * Passed to PortOption.xFor, yFor and sideFor when selectCandidate picks a port, so anchors and
   * sides depend on it.
   */
  private byte direction;
  /**
   * Room per loop in loopRoom and the fallback in the spacing mappers when an edge or node has no
   * settings.
   */
  private double gap = 15.0;
  /**
   * Base room added once in loopRoom when a node has any loops, and the fallback for the side
   * margin mapper.
   */
  private double margin = 10.0;
  /**
   * Listed edges stay here after restoreEdges reattaches them, so routeEdges, routeAll and
   * shiftBends can still reach them.
   */
  private EdgeList edges = new EdgeList();
  public EdgeRouter(byte direction) {
    this.direction = direction;
  }

  /** A router for the layouts in direction 0, as a spacing stage. */
  public EdgeRouter() {
    this((byte) 0);
  }

  /**
   * Only the node states are dropped here; the listed edges survive into the next run.
   */
  public void prepare(LayoutGraph graph, LayerGraph layers, GraphMapper mapper) {
    nodeStates.clear();
  }

  /**
   * Room for the self-loops of the two nodes, those in the graph and those this router set aside:
   * a margin and one gap per loop on each of the two facing sides.
   */
  public double computeSeparation(LayoutGraph graph, LayerNodeInfo layer, GraphMapper mapper, Node2 left, Node2 right) {
    // A null node contributes 0, so a missing neighbour on either side adds no room.
    return loopRoom(graph, left) + loopRoom(graph, right);
  }

  /**
   * Counts attached outgoing self-loops, then listed edges with this node as source that are
   * currently detached. Example: two attached loops and one detached listed edge, with gap 15 and
   * margin 10, give 10 + 3 * 15 = 55. With no loops the result is 0, not the margin.
   */
  private double loopRoom(LayoutGraph graph, Node2 node) {
    int loops = 0;
    // A null node gives no cursor, so neither loop body runs.
    for (EdgeCursor ec = node == null ? null : node.outEdges(); ec != null && ec.ok(); ec.next()) {
      if (ec.edge().isSelfLoop()) loops++;
    }
    for (ListCursor c = edges.firstCell(); node != null && c != null; c = c.next()) {
      // Listed edges are counted here whether or not they are self-loops; only the source and the
      // detached state are checked.
      if (((Edge) c.value()).source() == node && !graph.isAttached((Edge) c.value())) loops++;
    }
    return loops == 0 ? 0 : margin + loops * gap;
  }

  public void finish(LayoutGraph graph, LayerGraph layers, GraphMapper mapper) {
    nodeStates.clear();
  }
  /**
   * Every self-loop goes through addEdge, which detaches it, so the stages that follow see the
   * graph without it.
   */
  public void collectEdges(LayoutGraph graph) {
    EdgeCursor edge = graph.edgeCursor();

    while(edge.valid()) {
      final Edge currentEdge = edge.edge();

      if(currentEdge.isSelfLoop()) {
        addEdge(graph, currentEdge);
      }

      edge.advance();
    }
  }

  public void addEdge(LayoutGraph graph, Edge currentEdge) {
    // The attach check keeps detach from being called on an edge that is already out of the graph.
    if(graph.isAttached(currentEdge)) {
      graph.detach(currentEdge);
    }

    edges.add(currentEdge);
  }

  /** A side edge turned into a loop is routed with the other loops. */
  public void restore(LayoutGraph graph, Edge edge) {
    addEdge(graph, edge);
  }

  /**
   * Attach runs only for a detached edge, so calling this on an attached edge changes nothing.
   */
  public void restoreEdge(LayoutGraph graph, Edge currentEdge) {
    if(!graph.isAttached(currentEdge)) {
      graph.attach(currentEdge);
    }
  }

  /**
   * Reattaches each listed edge but keeps the list, which shiftBends still walks afterwards.
   */
  public void restoreEdges(LayoutGraph graph) {
    for(ListCursor edge = edges.firstCell(); edge != null; edge = edge.next()) {
      restoreEdge(graph, (Edge)edge.value());
    }
  }

  /**
   * Creates the state on first request, wrapping a NodeRouter for the node, and caches it. Later
   * calls for the same node return the same object until the map is cleared.
   */
  public DelegatingSequenceGraph getNodeState(LayoutGraph graph, Node2 node) {
    DelegatingSequenceGraph state = (DelegatingSequenceGraph)nodeStates.get(node);

    if(state == null) {
      state = new DelegatingSequenceGraph(new NodeRouter(node, graph,
                                                         RouteHelper.forGraph(graph)));
      nodeStates.put(node, state);
    }

    return state;
  }

  /**
   * Unlike getNodeState this never creates a state, so routeAll skips nodes that no listed edge
   * was assigned to.
   */
  public boolean hasNodeState(Node2 node) {
    return nodeStates.containsKey(node);
  }

  /**
   * For each listed edge, resolves its sides while it is temporarily attached and adds it to slots
   * of its source node's state. Each edge is returned to the attached or detached state it had on
   * entry.
   */
  public void routeEdges(LayoutGraph graph, GraphMapper gtm) {
    for(ListCursor edge = edges.firstCell(); edge != null; edge = edge.next()) {
      Edge currentEdge = (Edge)edge.value();

      boolean isAttached = graph.isAttached(currentEdge);

      if(!isAttached) {
        graph.attach(currentEdge);
      }

      DelegatingSequenceGraph seq = getNodeState(graph, currentEdge.getSource());

      seq.removeEdge(currentEdge);

      LabelSelection srcSide = resolvePrimarySide(graph, gtm, currentEdge);
      LabelSelection trgSide = resolveSecondarySide(graph, gtm, currentEdge);
      boolean isDegenerated = false;
      boolean isIdentical = false;

      // An unflagged source side means the source end gets a slot below; the target is tested the
      // same way.
      if(!srcSide.isFlagged()) {
        isDegenerated = true;
      }

      if(!trgSide.isFlagged()) {
        isIdentical = true;
      }

      // Both sides are rotated into one frame, and side is their difference modulo 4; the added 4
      // and the mask keep it in 0..3 even when the difference is negative. Example: rotated source
      // 1 and target 3 give (4 + 3 - 1) & 3 = 2.
      int rotatedSourceSide = BitMath.rotate(srcSide.side(), 2);
      int rotatedTargetSide = BitMath.rotate(trgSide.side(), 0);
      int side = (4 + rotatedTargetSide - rotatedSourceSide) & 3;

      if(isDegenerated || isIdentical) {
        if(isDegenerated) {
          // For the source end, side 0 uses the node slot of the rotated source side, sides 1 and
          // 2 the last slot and side 3 the first slot.
          switch(side) {
          case 0:
            seq.getNodeAt(rotatedSourceSide).addEdge(currentEdge);
            break;
          case 1:
          case 2:
            seq.getLastAt(rotatedSourceSide).addEdge(currentEdge);
            break;
          case 3:
            seq.getFirstAt(rotatedSourceSide).addEdge(currentEdge);
            break;
          }
        }

        if(isIdentical) {
          // The target end uses the same cases with first and last swapped: sides 1 and 2 take the
          // first slot and side 3 the last.
          switch(side) {
          case 0:
            seq.getNodeAt(rotatedTargetSide).addEdge(currentEdge);
            break;
          case 1:
          case 2:
            seq.getFirstAt(rotatedTargetSide).addEdge(currentEdge);
            break;
          case 3:
            seq.getLastAt(rotatedTargetSide).addEdge(currentEdge);
            break;
          }
        }
      }

      if(!isAttached) {
        graph.detach(currentEdge);
      }
    }
  }

  /**
   * Installs six temporary mappers under EdgeSide's keys, routes every node with a state in layer
   * order, and removes the mappers in the finally block even when routing throws.
   */
  public void routeAll(LayoutGraph graph, LayerGraph layers, GraphMapper gtm) {
    // smap and tmap resolve sides per edge on demand for router.route; each call can also set
    // anchors through selectCandidate.
    ValueMapper smap = new ValueMapper() {
        public Object map(Object edge) {
          return resolvePrimarySide(graph, gtm, (Edge)edge);
        }
      };
    ValueMapper tmap = new ValueMapper() {
        public Object map(Object edge) {
          return resolveSecondarySide(graph, gtm, (Edge)edge);
        }
      };
    // The edge spacing mappers read the edge's layer settings; spacing falls back to gap, the side
    // margin to margin and label spacing to 0.
    ValueMapper spacingMapper = new ValueMapper() {
        public double mapDouble(Object object) {
          Edge edge = (Edge)object;
          EdgeSettings settings = gtm.getEdgeInfo(edge).getLayer();

          if (settings != null) {
            return settings.getNodeSpacing();
          }

          return gap;
        }
      };
    ValueMapper layerSpacingMapper = new ValueMapper() {
        public double mapDouble(Object object) {
          Edge edge = (Edge)object;
          EdgeSettings settings = gtm.getEdgeInfo(edge).getLayer();

          if (settings != null) {
            return settings.getLayerSpacing();
          }

          return gap;
        }
      };
    ValueMapper sideMarginMapper = new ValueMapper() {
        public double mapDouble(Object object) {
          Edge edge = (Edge)object;
          EdgeSettings settings = gtm.getEdgeInfo(edge).getLayer();

          if (settings != null) {
            return settings.getSideMargin();
          }

          return margin;
        }
      };

    // This mapper takes nodes, not edges, and reads the node's own settings; it is stored under
    // NODE_SPACING while spacingMapper goes under SPACING.
    ValueMapper boundsSpacingMapper = new ValueMapper() {
        public double mapDouble(Object object) {
          Node2 node = (Node2)object;
          LayoutSettings settings = gtm.getNodeInfo(node).getSettings();

          if (settings != null) {
            return settings.getSpacing();
          }

          return gap;
        }
      };

    // True only when the edge has layer settings whose port mode is not 0.
    ValueMapper pmode = new ValueMapper() {
        public boolean mapBoolean(Object edge) {
          EdgeSettings settings = gtm.getEdgeInfo((Edge)edge).getLayer();

          if((settings == null) || (settings.getPortSettings().getMode() == 0)) {
            return false;
          } else {
            return true;
          }
        }
      };
    ValueMapper labelSpacingMapper = new ValueMapper() {
        public double mapDouble(Object object) {
          Edge edge = (Edge)object;
          EdgeSettings settings = gtm.getEdgeInfo(edge).getLayer();

          if (settings == null) {
            return 0.0;
          }

          return settings.getLabelSpacing();
        }
      };

    graph.putMapper(EdgeSide.SIDE_MARGIN, sideMarginMapper);
    graph.putMapper(EdgeSide.LAYER_SPACING, layerSpacingMapper);
    graph.putMapper(EdgeSide.NODE_SPACING, boundsSpacingMapper);
    graph.putMapper(EdgeSide.SPACING, spacingMapper);
    graph.putMapper(EdgeSide.PORT_MODE, pmode);
    graph.putMapper(EdgeSide.LABEL_SPACING, labelSpacingMapper);

    try {
      // One rectangle per side index 0 to 3, reused for every node; null entries are skipped by
      // the emit helpers.
      Rect2D[] reservedAreas = new Rect2D[4];
      EdgeSide router = new EdgeSide(gap, margin);
      PortComparator comparator = new PortComparator(graph, gtm);
      Node2 node;
      NodeBounds2 bounds;
      DelegatingSequenceGraph seq;

      for(int i = 0; i < layers.size(); i++) {
        ListCursor nodes = layers.getNode(i).getNodes().firstCell();

        while(nodes != null) {
          node = (Node2)nodes.value();
          bounds = graph.getBounds(node);

          if(hasNodeState(node)) {
            seq = getNodeState(graph, node);

            // The bends list is sorted by PortComparator before any port points are set.
            seq.getBends().sort(comparator);

            // A state with an empty bends list is skipped, leaving the node's bounds untouched.
            if(seq.getBends().size() >= 1) {
              double ox = bounds.getX();
              double oy = bounds.getY();

              // Routing runs with the node at the origin, so all points computed below are
              // relative to it; the old location is put back after the node's edges are done.
              // shiftBends later adds the source position to the bends.
              bounds.setLocation(0, 0);

              LayoutContext info = gtm.getNodeInfo(node);

              // With no flags set, each side's rectangle comes from the node info for the
              // zero-based bounds; otherwise all four are null and nothing is recorded for this
              // node.
              if(info.getFlags() == 0) {
                for(int j = 0; j < 4; j++) {
                  reservedAreas[j] = info.getLabelWith(j, bounds);
                }
              } else {
                for(int j = 0; j < 4; j++) {
                  reservedAreas[j] = null;
                }
              }

              // This local list shadows the field of the same name inside the block.
              ListCursor edges = seq.getNodeList();

              while(edges != null) {
                Edge edge = (Edge)edges.value();

                // As in routeEdges, a detached edge is attached only while its port points are
                // set.
                boolean isAttached = graph.isAttached(edge);

                if(!isAttached) {
                  graph.attach(edge);
                }

                LabelSelection srcSide = resolvePrimarySide(graph, gtm, edge);
                LabelSelection trgSide = resolveSecondarySide(graph, gtm, edge);
                int rotatedSourceSide = BitMath.rotate(srcSide.side(), 2);
                int rotatedTargetSide = BitMath.rotate(trgSide.side(), 0);
                Point2D2 sourcePos = null;
                Point2D2 targetPos = null;
                NodeGeometry geom;
                int side = (4 + rotatedTargetSide - rotatedSourceSide) & 3;

                // The source point is chosen by the same slot rule routeEdges used, taking the
                // slot's x at offset 0.
                if(!srcSide.isFlagged()) {
                  switch(side) {
                  case 0:
                    geom = seq.getNodeAt(rotatedSourceSide);
                    sourcePos = geom.pointAt(geom.getX(), 0);
                    break;
                  case 1:
                  case 2:
                    geom = seq.getLastAt(rotatedSourceSide);
                    sourcePos = geom.pointAt(geom.getX(), 0);
                    break;
                  case 3:
                    geom = seq.getFirstAt(rotatedSourceSide);
                    sourcePos = geom.pointAt(geom.getX(), 0);
                    break;
                  }

                  graph.setSourcePoint(edge, sourcePos);
                }

                // The target point mirrors the source case with first and last swapped, matching
                // the target placement in routeEdges.
                if(!trgSide.isFlagged()) {
                  switch(side) {
                  case 0:
                    geom = seq.getNodeAt(rotatedTargetSide);
                    targetPos = geom.pointAt(geom.getX(), 0);
                    break;
                  case 1:
                  case 2:
                    geom = seq.getFirstAt(rotatedTargetSide);
                    targetPos = geom.pointAt(geom.getX(), 0);
                    break;
                  case 3:
                    geom = seq.getLastAt(rotatedTargetSide);
                    targetPos = geom.pointAt(geom.getX(), 0);
                    break;
                  }

                  graph.setTargetPoint(edge, targetPos);
                }

                if(!isAttached) {
                  graph.detach(edge);
                }

                edges = edges.next();
              }

              // All of this node's edges are routed in one call, with sides from smap and tmap and
              // the reserved rectangles.
              router.route(graph, node, seq.getNodeList(), smap, tmap, reservedAreas);

              edges = seq.getNodeList();

              // Walks each routed path from the source point through its bends to the target
              // point, recording every segment and then the edge's label areas.
              while(edges != null) {
                Edge edge = (Edge)edges.value();
                LabelPath bends = graph.getEdgeLayout(edge);
                Point2D2 last = graph.getSourcePoint(edge);
                Point2D2 next;

                for(int j = 0; j < bends.size(); j++) {
                  next = bends.get (j);

                  emitSegment(reservedAreas, last, next);

                  last = next;
                }

                emitSegment(reservedAreas, last, graph.getTargetPoint(edge));
                emitPortSegments(reservedAreas, graph, edge, gtm);

                edges = edges.next();
              }

              bounds.setLocation(ox, oy);
            }
          }

          nodes = nodes.next();
        }
      }
    } finally {
      graph.removeMapper(EdgeSide.SIDE_MARGIN);
      graph.removeMapper(EdgeSide.LAYER_SPACING);
      graph.removeMapper(EdgeSide.NODE_SPACING);
      graph.removeMapper(EdgeSide.SPACING);
      graph.removeMapper(EdgeSide.PORT_MODE);
      graph.removeMapper(EdgeSide.LABEL_SPACING);
    }
  }

  private static void emitSegment(Rect2D[] rs, Point2D2 first, Point2D2 second) {

    /* try to add horizontal AND vertical segments to the sinks
     * whenever there's a diagonal */
    if( (first.x == second.x) || (first.y == second.y)) {
      // An axis-parallel segment counts as horizontal when its x span exceeds its y span. Then
      // rs[0] gets its x range at the low y and rs[2] at the high y; otherwise rs[3] gets its y
      // range at the low x and rs[1] at the high x. Example: (0,5) to (20,5) gives span 20 against
      // 0, so rs[0] and rs[2] each get 0..20 at 5.
      double src = Math.min(first.x, second.x);
      double trg = Math.max(first.x, second.x);
      double sc = Math.min(first.y, second.y);
      double trgc = Math.max(first.y, second.y);

      if((trg - src) > (trgc - sc)) {
        if(rs[0] != null) {
          rs[0].addHorizontal(src, trg, sc);
        }
        if(rs[2] != null) {
          rs[2].addVertical(src, trg, trgc);
        }
      } else {
        if(rs[3] != null) {
          rs[3].addHorizontal(sc, trgc, src);
        }
        if(rs[1] != null) {
          rs[1].addVertical(sc, trgc, trg);
        }
      }

      return;
    } else {
      // A diagonal is stored as two boxes. The first is ordered by x and holds the y of its left
      // and right points; the second is ordered by y and holds the x of its upper and lower
      // points. Example: (10,0) to (0,8) gives boxes (0,10,8,0) and (0,8,10,0).
      boolean ltr = (first.x < second.x);
      double tx = ltr ? first.x : second.x;
      double tx_ = ltr ? second.x : first.x;
      double tsc = ltr ? first.y : second.y;
      double ttrgc = ltr ? second.y : first.y;
      Rect2D temp = new Rect2D(tx, tx_, tsc, ttrgc);

      if(rs[0] != null) {
        rs[0].addSpanForward(temp);
      }
      if(rs[2] != null) {
        rs[2].addSpanBackward(temp);
      }

      boolean ttb = (first.y < second.y);
      tx = ttb ? first.y : second.y;
      tx_ = ttb ? second.y : first.y;
      tsc = ttb ? first.x : second.x;
      ttrgc = ttb ? second.x : first.x;
      temp = new Rect2D(tx, tx_, tsc, ttrgc);

      if(rs[3] != null) {
        rs[3].addSpanForward(temp);
      }
      if(rs[1] != null) {
        rs[1].addSpanBackward(temp);
      }

      return;
    }
  }

  /**
   * For each label of the edge, finds a path segment among indices 1 to size minus 2 that is
   * horizontal when the edge is reversed and vertical when it is not. The label's area is recorded
   * there. If no segment matches, nothing is recorded for that label.
   */
  private static void emitPortSegments(Rect2D[] rs, LayoutGraph graph, Edge edge,
                                       GraphMapper gtm) {
    Path p = graph.getPath(edge);
    Routing routing = Routing.of((Digraph)graph);
    LabelPlacementInfo[] labelInfo = routing.getLabelInfos(graph, edge);

    if(labelInfo != null) {
      for(int i = 0; i < labelInfo.length; i++) {
        LabelPlacementInfo lpi = labelInfo[i];
        LabelSideConstraints constraints = lpi.getSideConstraints();
        Segment s = null;

        boolean reversed = routing.isReversed(edge, p, gtm);

        // only the first matching segment receives the label area
        if(constraints.isTopEnabled() || constraints.isBottomEnabled()) {
          for(int j = 1; j < (p.size() - 1); j++) {
            s = p.segmentAt(j);

            if((s.isHorizontal() && reversed) || (s.isVertical() && !reversed)) {
              emitLabelSegments(rs, lpi, constraints, s);

              break;
            }
          }
        } else {
          // Labels without top or bottom constraints search from the end of the path instead.
          for(int j = p.size() - 2; j > 0; j--) {
            s = p.segmentAt(j);

            if((s.isHorizontal() && reversed) || (s.isVertical() && !reversed)) {
              emitLabelSegments(rs, lpi, constraints, s);

              break;
            }
          }
        }
      }
    }
  }

  /**
   * With vertical constraints the label is centred across the segment, using half its height or
   * width. Otherwise it lies wholly on one side, with the offset added to its thickness; the side
   * depends on isHorizontal and the segment's direction. Example: horizontal constraint, segment
   * (0,10) to (40,10), height 6 and offset 4 give h = 10 and a rectangle at (0,0) of 40 by 10.
   */
  private static void emitLabelSegments(Rect2D[] sinks, LabelPlacementInfo pp,
                                        LabelSideConstraints cons,
                                        Segment s) {
    if(s == null) {
      return;
    }

    // A negative offset counts as 0, so it never shrinks the label area.
    double margin = Math.max(0.0, cons.getOffset());
    double span;
    Point2D2 start = s.getStart();
    Point2D2 end = s.getEnd();
    boolean positive = start.getX() < end.getX();
    boolean ascending = start.getY() < end.getY();

    if(cons.isVertical()) {
      if(s.isHorizontal()) {
        double h = pp.getHeight();
        span = Math.abs(s.getDeltaX());

        if(positive) {
          emitRect(sinks, start.getX(), start.getY() - (h * 0.5), span, h);
        } else {
          emitRect(sinks, end.getX(), end.getY() - (h * 0.5), span, h);
        }

        return;
      }

      double w = pp.getWidth();
      span = Math.abs(s.getDeltaY());

      if(ascending) {
        emitRect(sinks, start.getX() - (w * 0.5), start.getY(), w, span);
      } else {
        emitRect(sinks, end.getX() - (w * 0.5), end.getY(), w, span);
      }

      return;
    }

    if(s.isHorizontal()) {
      double h = pp.getHeight() + margin;
      span = Math.abs(s.getDeltaX());

      if(cons.isHorizontal()) {
        if(positive) {
          emitRect(sinks, start.getX(), start.getY() - h, span, h);
        } else {
          emitRect(sinks, end.getX(), end.getY(), span, h);
        }

        return;
      }

      if(positive) {
        emitRect(sinks, start.getX(), start.getY(), span, h);
      } else {
        emitRect(sinks, end.getX(), end.getY() - h, span, h);
      }

      return;
    }

    span = Math.abs(s.getDeltaY());

    double w = pp.getWidth() + margin;

    if(cons.isHorizontal()) {
      if(ascending) {
        emitRect(sinks, start.getX(), start.getY(), w, span);
      } else {
        emitRect(sinks, end.getX() - w, end.getY(), w, span);
      }

      return;
    }

    // A vertical segment with neither vertical nor horizontal constraints records an area only
    // when isFlush is set.
    if(!cons.isFlush()) {
      return;
    }

    if(ascending) {
      emitRect(sinks, start.getX() - w, start.getY(), w, span);
    } else {
      emitRect(sinks, end.getX(), end.getY(), w, span);
    }
  }

  /**
   * Gives each sink one side of the rectangle: sink 0 the x range at the top y, sink 1 the y range
   * at the right x, sink 2 the x range at the bottom y, sink 3 the y range at the left x. Example:
   * x 5, y 2, w 10, h 4 give 5..15 at 2, 2..6 at 15, 5..15 at 6 and 2..6 at 5.
   */
  private static void emitRect(Rect2D[] sinks, double x, double y, double w,
                               double h) {

    if(sinks[0] != null) {
      sinks[0].addHorizontal(x, x + w, y);
    }

    if(sinks[1] != null) {
      sinks[1].addVertical(y, y + h, x + w);
    }

    if(sinks[2] != null) {
      sinks[2].addVertical(x, x + w, y + h);
    }

    if(sinks[3] != null) {
      sinks[3].addHorizontal(y, y + h, x);
    }
  }

  /**
   * Adds the source node's current x and y to every bend of each attached listed edge, moving the
   * node-relative bends from routeAll into graph coordinates. Detached edges are skipped, so they
   * move only if restoreEdges ran first, and a second call shifts the bends again.
   */
  public void shiftBends(LayoutGraph graph, LayerGraph layers, GraphMapper gtm) {
    for(ListCursor edge = this.edges.firstCell(); edge != null; edge = edge.next()) {
      Edge intedge = (Edge)edge.value();

      if(!graph.isAttached(intedge)) {
        continue;
      }

      LabelPath p = graph.getEdgeLayout(intedge);

      NodeBounds2 srcBounds = graph.getBounds(intedge.getSource());
      double dx = srcBounds.getX();
      double dy = srcBounds.getY();

      for(int i = 0; i < p.size(); i++) {
        Point2D2 pz = p.get(i);

        p.set(i, pz.x + dx, pz.y + dy);
      }
    }
  }

  /**
   * Uses the edge's explicit source port, or else the best candidate. If that is missing or unset,
   * the side comes from the target: north and south give 8, west and east give 2, and no usable
   * target also gives 8. An unset source keeps its flagged bit; a missing one counts as unflagged.
   */
  final LabelSelection resolvePrimarySide(LayoutGraph graph, GraphMapper gtm,
                                     Edge edge) {
    LayoutEntity entity = gtm.getEdgeInfo(edge);

    LabelSelection srcSide = (entity.getSourcePort() != null)
      ? entity.getSourcePort()
      : selectCandidate(edge, entity, graph, true);

    if((srcSide == null) || srcSide.isUnset()) {
      boolean flagged = srcSide != null ? srcSide.isFlagged() : false;
      LabelSelection trgSide = (entity.getTargetPort() != null) ? entity.getTargetPort() : selectCandidate(edge, entity, graph, false);

      if((trgSide == null) || trgSide.isUnset()) {
        return LabelSelection.of((byte)8, flagged);
      } else {
        if(trgSide.isNorth()) {
          return LabelSelection.of((byte)8, flagged);
        } else if(trgSide.isWest()) {
          return LabelSelection.of((byte)2, flagged);
        } else if(trgSide.isSouth()) {
          return LabelSelection.of((byte)8, flagged);
        } else if(trgSide.isEast()) {
          return LabelSelection.of((byte)2, flagged);
        }
      }
    }

    return srcSide;
  }

  /**
   * For the source end (outgoing true) options come from getIncomingEdges, for the target end from
   * getOutgoingEdges; with no options the result is null.
   */
  LabelSelection selectCandidate(Edge edge, LayoutEntity entity,
                                 LayoutGraph graph, boolean outgoing) {
    Collection options = outgoing ? entity.getIncomingEdges() : entity.getOutgoingEdges();

    if((options == null) || options.isEmpty()) {
      return null;
    }

    PortOption best = null;

    // lowest priority wins; on equal priority a fixed option beats a free one
    for(Iterator iter = options.iterator();
        iter.hasNext();) {
      PortOption current = (PortOption)iter.next();

      // Ties are otherwise kept by the earlier option. Example: best at priority 2 and free,
      // current at 2 and fixed, so current replaces it; two fixed options at 2 keep the first.
      if((best != null) && !(current.getPriority() < best.getPriority()) &&
          ((current.getPriority() != best.getPriority()) || !current.isFixed() ||
           best.isFixed())) {
        continue;
      }

      best = current;
    }

    // A fixed winner also writes the anchor for that end as a side effect, so each side resolution
    // can change the graph.
    if(best.isFixed()) {
      double x = best.xFor(direction);
      double y = best.yFor(direction);

      if(outgoing) {
        graph.setSourceAnchor(edge, new Point2D2(x, y));
      } else {
        graph.setTargetAnchor(edge, new Point2D2(x, y));
      }
    }

    return LabelSelection.of((byte)best.sideFor(direction), best.isFixed());
  }

  /**
   * Mirrors resolvePrimarySide for the target end: a missing or unset target is derived from the
   * source. North and south give 4, west and east give 1, and no usable source gives 1.
   */
  final LabelSelection resolveSecondarySide(LayoutGraph graph, GraphMapper gtm,
                                       Edge edge) {
    LayoutEntity entity = gtm.getEdgeInfo(edge);

    LabelSelection trgSide = (entity.getTargetPort() != null)
      ? entity.getTargetPort()
      : selectCandidate(edge, entity, graph, false);

    if((trgSide == null) || trgSide.isUnset()) {
      boolean flagged = trgSide != null ? trgSide.isFlagged() : false;
      LabelSelection srcSide = (entity.getSourcePort() != null) ? entity.getSourcePort() : selectCandidate(edge, entity, graph, true);

      if((srcSide == null) || srcSide.isUnset()) {
        return LabelSelection.of((byte)1, flagged);
      } else {
        if(srcSide.isNorth()) {
          return LabelSelection.of((byte)4, flagged);
        } else if(srcSide.isWest()) {
          return LabelSelection.of((byte)1, flagged);
        } else if(srcSide.isSouth()) {
          return LabelSelection.of((byte)4, flagged);
        } else if(srcSide.isEast()) {
          return LabelSelection.of((byte)1, flagged);
        }
      }
    }

    return trgSide;
  }

  public void setGap(double gap) {
    this.gap = gap;
  }

  public double getMargin() {
    return margin;
  }

  public void setMargin(double margin) {
    this.margin = margin;
  }

  /**
   * For each listed edge, writes side 2 for a missing or unset source port and side 1 for a
   * missing or unset target port; ports already set are not overwritten.
   */
  void applyDefaults(GraphMapper gtm, Route.RouteSink sink) {
    LabelSelection srcSide = LabelSelection.of((byte)2);
    LabelSelection trgSide = LabelSelection.of((byte)1);

    for(EdgeCursor edge = edges.cursor(); edge.valid(); edge.advance()) {
      Edge intEdge = edge.edge();
      LayoutEntity entity = gtm.getEdgeInfo(intEdge);

      if((entity.getSourcePort() == null) || entity.getSourcePort().isUnset()) {
        sink.put(intEdge, true, srcSide);
      }

      if((entity.getTargetPort() == null) || entity.getTargetPort().isUnset()) {
        sink.put(intEdge, false, trgSide);
      }
    }
  }

  /**
   * Orders edges by the rotated difference between target and source sides. When both differences
   * are 2, the edge with the larger smaller rotated side comes first. Otherwise sideOrder ranks
   * them, then the rotated source side, ascending. Example: both at 2, with minima 1 for e and 0
   * for f, so e sorts before f.
   */
  final class PortComparator implements Comparator {
    LayoutGraph graph;
    GraphMapper styles;
    final int[] sideOrder;
    PortComparator(LayoutGraph graph, GraphMapper styles) {
      sideOrder = new int[] { 0, 0, 1, 0 }; // direction 2 sorts after the others

      this.graph = graph;
      this.styles = styles;
    }
    //Overwrites the abstract method in Comparator
    public int compare(Object e, Object f) {

      LabelSelection source1 = resolvePrimarySide(graph, styles, (Edge)e);
      LabelSelection source2 = resolvePrimarySide(graph, styles, (Edge)f);
      LabelSelection target1 = resolveSecondarySide(graph, styles, (Edge)e);
      LabelSelection target2 = resolveSecondarySide(graph, styles, (Edge)f);

      int sideE1 = BitMath.rotate(source1.side(), 2);
      int sideE2 = BitMath.rotate(source2.side(), 2);
      int sideF1 = BitMath.rotate(target1.side(), 0);
      int sideF2 = BitMath.rotate(target2.side(), 0);

      int dirE = (4 + sideF1 - sideE1) & 3;
      int dirF = (4 + sideF2 - sideE2) & 3;

      if((dirE == 2) && (dirF == 2)) {
        return DoubleCompare.compare(Math.min(sideE2, sideF2),
                                     Math.min(sideE1, sideF1)); //Minimum
      }

      int orderE = sideOrder[dirE];
      int orderF = sideOrder[dirF];

      return (orderE == orderF)
        ? DoubleCompare.compare(sideE1, sideE2)
        : DoubleCompare.compare(orderE, orderF);
    }
  }
}
