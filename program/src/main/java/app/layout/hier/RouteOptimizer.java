/*
 * Chooses port options, each a side and possibly a fixed point, for the ends of each node's edges,
 * and writes them as constraints and points into the layout graph and the LayeringStrategy.
 * optimize first runs a min-cost flow per node (assignNode), which records the options it picks in
 * the assignments map and sets constraints for some edge ends right away. optimizeNode handles one
 * node with given in- and out-edge comparators and does one of three things: it spreads the
 * recorded options over the sorted edges by direction quadrant, applies the single candidate each
 * edge has, or hands the node to refineRoute. refineRoute builds an option-to-edge network, starts
 * from the cheapest arc per edge, and improves that choice by simulated annealing and pairwise
 * swaps scored by evaluateCost before writing it through applyRoute and applyCell. optimize must
 * run before optimizeNode for the flow results to be reused, and beginOptimization stamps the
 * start time that the deadline check measures against.
 */
package app.layout.hier;

import app.algo.MinCostFlow;
import app.geom.Point2D2;
import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.EdgeList;
import app.base.BendList;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.base.Provider;
import app.graph.LabelSelection;
import app.graph.LayoutGraph;
import app.graph.PortOption;
import app.graph.PortStyleSource;
import app.util.DoubleCompare;
import app.util.EdgeMaps;
import app.util.RandomSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Side and coordinate lookups call getOrientation and getMirrorMask, inherited through
 * ControlFlags, on every use, so results follow whatever those return at that moment.
 */
public class RouteOptimizer extends ControlFlags {

   /**
    * Same value as the overflow-arc cost written as a literal in assignNode; flow found on an arc
    * costing at least this marks the node infeasible.
    */
   private static final double HUGE_COST = 100000.0;
   /**
    * Same cap that assignNode applies with Math.min to every real arc cost, which keeps any
    * genuine choice far cheaper than the 100000 overflow arc.
    */
   private static final double MAX_COST = 1000.0;
   private static final double WEIGHT_FACTOR = 5.0;
   /**
    * Same tolerance as the literal 0.01 in matchesFlag's coordinate test.
    */
   private static final double EPSILON = 0.01;

   /**
    * Eight shared LabelSelection instances, one for each side value 2, 1, 8 and 4, each with false
    * or true; flagForSide hands out exactly these objects, and isCommonFlag recognises a
    * constraint only by identity with one of them.
    */
   private static final LabelSelection DIR2_PLAIN =
      new LabelSelection((byte) 2, false);
   private static final LabelSelection DIR1_PLAIN =
      new LabelSelection((byte) 1, false);
   private static final LabelSelection DIR8_PLAIN =
      new LabelSelection((byte) 8, false);
   private static final LabelSelection DIR4_PLAIN =
      new LabelSelection((byte) 4, false);
   private static final LabelSelection DIR2_FLIPPED =
      new LabelSelection((byte) 2, true);
   private static final LabelSelection DIR1_FLIPPED =
      new LabelSelection((byte) 1, true);
   private static final LabelSelection DIR8_FLIPPED =
      new LabelSelection((byte) 8, true);
   private static final LabelSelection DIR4_FLIPPED =
      new LabelSelection((byte) 4, true);

   private static final boolean DEBUG = false;

   /**
    * Added once per crossing that evaluateCost counts between two edge ends; at the default of 10,
    * three crossings add 30.
    */
   private double penalty = 10.0;
   /**
    * Scales the 6.0 term that computeCost adds when an option lacks the side mask for its end; at
    * 1.0 that term is 6, and at 0 it vanishes.
    */
   private double balance = 1.0;
   /**
    * Charged per unit of usage above an option node's capacity in evaluateCost; at the default,
    * usage 3 on capacity 2 adds 100.
    */
   private double overlapCost = 100.0;
   /**
    * Number of cooling passes the first annealRound in refineRoute may run; the time-limited
    * fallback round uses 1 instead.
    */
   private int maxPasses = 20;
   /**
    * Multiplier on the random steps per pass in annealRound: steps equal this times the number of
    * non-edge nodes in the network.
    */
   private int restarts = 5;
   /**
    * A budget in milliseconds counted from startTime, not an absolute clock value; Long.MAX_VALUE
    * switches the deadline check off.
    */
   private long deadline = Long.MAX_VALUE;
   /**
    * Set by beginOptimization from System.currentTimeMillis; isWithinDeadline subtracts it from
    * the current time to get the elapsed time.
    */
   private long startTime;
   /**
    * Latches to false once isWithinDeadline finds the budget spent, and only beginOptimization
    * sets it true again; while it is false and a deadline is set, every later check on a network
    * of 10 or more arcs fails at once.
    */
   private boolean timed;
   /**
    * Per-node result of assignNode: the options the flow chose, in the node's edge order, or null
    * when the node was infeasible. optimize creates a fresh map on each call, and optimizeNode
    * reads it.
    */
   private NodeIntMap assignments;
   /**
    * When true, annealRound seeds its RandomSource with 4242, so repeated runs on the same input
    * make the same moves.
    */
   private boolean deterministic = true;

   long getDeadline() {
      return deadline;
   }

   /**
    * Takes a duration in milliseconds from the last beginOptimization, which isWithinDeadline
    * compares against the elapsed time.
    */
   void setDeadline(long deadline) {
      this.deadline = deadline;
   }

   public boolean isDeterministic() {
      return deterministic;
   }

   public void setDeterministic(boolean deterministic) {
      this.deterministic = deterministic;
   }

   public double getBalance() {
      return balance;
   }

   public void setBalance(double balance) {
      this.balance = balance;
   }

   public double getPenalty() {
      return penalty;
   }

   public void setPenalty(double penalty) {
      this.penalty = penalty;
   }

   public double getOverlapCost() {
      return overlapCost;
   }

   public void setOverlapCost(double overlapCost) {
      this.overlapCost = overlapCost;
   }

   int getMaxPasses() {
      return maxPasses;
   }

   void setMaxPasses(int maxPasses) {
      this.maxPasses = maxPasses;
   }

   int getRestarts() {
      return restarts;
   }

   /**
    * Values of 0 or less give annealRound no random steps, so each pass then only cools the
    * temperature and checks the deadline.
    */
   void setRestarts(int restarts) {
      this.restarts = restarts;
   }

   /**
    * True when both ends lie in the same layer according to the mapper's node data; assignNode
    * uses this to select the same-layer branch of computeCost and to apply the side-preference
    * test.
    */
   private static boolean endpointsMatch(Edge edge, GraphMapper mapper) {
      return mapper.getNodeData(edge.source()).getLayer() == mapper.getNodeData(edge.target()).getLayer();
   }

   /**
    * For orientations 0 and 2, an option counts when it matches side 1 or 2; for 1 and 3, when it
    * matches 8 or 4; any other orientation gives false. In assignNode, a same-layer edge whose
    * option passes this test always gets a constraint written.
    */
   private boolean isSidePreferred(PortOption option) {
      byte orientation = getOrientation();
      return (orientation == 2 || orientation == 0) && (option.matchesSide(1) || option.matchesSide(2))
         || (orientation == 1 || orientation == 3) && (option.matchesSide(8) || option.matchesSide(4));
   }

   /**
    * The end flag is inverted: a source end is checked against sideMask(false) and a target end
    * against sideMask(true). The result is true when option.matchesSide rejects that mask.
    */
   private boolean lacksSide(boolean source, PortOption option) {
      return !option.matchesSide(sideMask(!source));
   }

   /**
    * A table of one side value per orientation and end: source ends get 4, 1, 8 or 2, and target
    * ends get 8, 2, 4 or 1, for orientation 1, 2, 3 or any other. For orientation 2, a source end
    * maps to 1 and a target end to 2.
    */
   private static int mapDirection(byte orientation, boolean source) {
      if(!source) {
         switch(orientation) {
         case 1:
            return 8;
         case 2:
            return 2;
         case 3:
            return 4;
         default:
            return 1;
         }
      }
      switch(orientation) {
      case 1:
         return 4;
      case 2:
         return 1;
      case 3:
         return 8;
      default:
         return 2;
      }
   }

   /**
    * Tests the option against the single side that mapDirection gives for the current orientation;
    * for same-layer edges, computeCost passes !forward or forward in place of the end flag.
    */
   private boolean hasDirection(boolean source, PortOption option) {
      return option.matchesSide(mapDirection(getOrientation(), source));
   }

   /**
    * Called with a flow-network edge node, whose out-arcs lead to the sink and to option nodes;
    * targets without an option in the map are skipped. Returns false as soon as two found options
    * differ in getSide, and true otherwise, including when no option is found.
    */
   private static boolean allSameType(Node2 node, Provider options) {
      int flag = Constants.ZERO;
      PortOption previous = null;
      EdgeCursor cursor = node.outEdges();

      while(cursor.ok()) {
         PortOption option = (PortOption) options.get(cursor.edge().target());
         if(option != null) {
            if(previous != null && previous.getSide() != option.getSide()) {
               return false;
            }

            previous = option;
         }

         cursor.next();
         if(flag != 0) {
            break;
         }
      }

      return true;
   }

   /**
    * Collects distinct options (by HashSet equality) among the edge node's out-arc targets whose
    * oriented side shares a bit with mask, and returns true once a second one appears. assignNode
    * pins a fixed point only when this finds at most one.
    */
   private boolean hasMultipleMatches(Node2 node, Provider options, int mask) {
      int flag = Constants.ZERO;
      Set matches = new HashSet<>(8);
      EdgeCursor cursor = node.outEdges();

      while(cursor.ok()) {
         PortOption option = (PortOption) options.get(cursor.edge().target());
         if(option != null) {
            if((mask & option.getSideFor(getOrientation())) != 0) {
               matches.add(option);
            }

            if(matches.size() > 1) {
               return true;
            }
         }

         cursor.next();
         if(flag != 0) {
            break;
         }
      }

      return false;
   }

   /**
    * True only for raw getSide values 4, 8, 1 and 2, without orientation. In assignNode, a
    * single-sided option on an edge node that offers options of only one side gets a constraint
    * even when its side mask matches; in optimizeNode, other options go to the unconstrained
    * stack.
    */
   private static boolean isSingleSided(PortOption option) {
      int side = option.getSide();
      return side == 4 || side == 8 || side == 1 || side == 2;
   }

   /**
    * Cost of routing an edge end to an option; callers cap it at 1000. A fixed option starts at
    * 0.5. Same-layer edges add 2 when the option has the direction for !forward, otherwise 4 when
    * it has the direction for forward, otherwise nothing. Other edges add (reversed ? 3 : 5) plus
    * 6 times balance when lacksSide holds, nothing when the option has its own end's direction,
    * and 1 otherwise. Example: a non-fixed option lacking the side on a non-reversed edge, with
    * balance 1, costs 0 + 5 + 6 = 11.
    */
   private double computeCost(PortOption option, boolean source,
                              boolean reversed, boolean sameLayer, boolean forward) {
      double cost = option.isFixed() ? 0.5 : 0.0;
      if(sameLayer) {
         if(this.hasDirection(!forward, option)) {
            return cost + 2.0;
         }
         if(this.hasDirection(forward, option)) {
            return cost + 4.0;
         }

         return cost;
      } else if(this.lacksSide(source, option)) {
         return cost + (reversed ? 3 : 5) + 6.0 * this.getBalance();
      } else if(this.hasDirection(source, option)) {
         return cost;
      } else {
         return cost + 1.0;
      }
   }

   /**
    * The side check comes first: unless the constraint allows any side, the option's side for the
    * current orientation must equal the constraint's side. A fixed constraint then also needs each
    * signed difference, option coordinate minus point coordinate, to be below 0.01.
    */
   private boolean matchesFlag(PortOption option, LabelSelection constraint, Point2D2 point) {
      byte orientation = getOrientation();
      if(!constraint.isAnySide() && option.getSideFor(orientation) != constraint.getSide()) {
         return false;
      }

      if(constraint.isFixed()) {
         int mirror = getMirrorMask();
         return option.getX(orientation, mirror) - point.getX() < 0.01
            && option.getY(orientation, mirror) - point.getY() < 0.01;
      }

      return true;
   }

   /**
    * Walks the entries of a node's shared PortStyleSource and keeps, in entry order, the options
    * that pass fitsFlag; when nothing fits, the result is an empty list, never null.
    */
   private Collection filterCandidates(PortStyleSource source,
                                       LabelSelection constraint, Point2D2 point) {
      int flag = Constants.ZERO;
      ArrayList result = new ArrayList<>();
      Iterator iterator = source.entries();
      ArrayList list;

      while(iterator.hasNext()) {
         PortOption option = ((PortStyleSource.PortStyleEntry) iterator.next()).getOption();
         if(!this.fitsFlag(option, constraint, point)) {
            continue;
         }

         list = result;
         if(flag != 0) {
            return list;
         }

         list.add(option);
         if(flag != 0) {
            break;
         }
      }

      list = result;
      return list;
   }

   /**
    * Reads the current source or target point from the edge's layout; fitsFlag compares fixed
    * options against this point exactly.
    */
   private static Point2D2 pickPoint(Edge edge, boolean source,
                                     LayoutGraph layoutGraph) {
      return source ? layoutGraph.getEdgeLayout(edge).getSourcePoint()
         : layoutGraph.getEdgeLayout(edge).getTargetPoint();
   }

   /**
    * Requires exact equality: under a fixed constraint, the option must itself be fixed and its
    * mirrored x and y must equal the point's fields. Non-fixed options get 0.0 coordinates here,
    * but a fixed constraint rejects them anyway. The side test is skipped only when the constraint
    * allows any side.
    */
   private boolean fitsFlag(PortOption option,
                            LabelSelection constraint, Point2D2 point) {
      byte orientation = getOrientation();
      int mirror = getMirrorMask();
      int side = option.getSideFor(orientation);
      double x = option.isFixed() ? option.getX(orientation, mirror) : 0.0;
      double y = option.isFixed() ? option.getY(orientation, mirror) : 0.0;
      return (!constraint.isFixed() || option.isFixed() && x == point.x && y == point.y) &&
         (constraint.isAnySide() || side == constraint.getSide());
   }

   /**
    * The same filter as filterCandidates, applied to an edge's explicit candidate collection; it
    * keeps the input order and returns an empty list when nothing fits.
    */
   private Collection filterByFlag(Collection candidates, LabelSelection constraint,
                                   Point2D2 point) {
      int flag = Constants.ZERO;
      ArrayList result = new ArrayList<>();
      ArrayList list;

      for(PortOption option : (Collection<PortOption>) candidates) {
         if(!this.fitsFlag(option, constraint, point)) {
            continue;
         }

         list = result;
         if(flag != 0) {
            return list;
         }

         list.add(option);
         if(flag != 0) {
            break;
         }
      }

      list = result;
      return list;
   }

   /**
    * Resolves the option list for one end of an edge. With no constraint, the explicit list comes
    * back as is, possibly null, and the node's shared source is ignored. With a constraint, the
    * explicit list is filtered if present, otherwise the shared source is filtered, and null comes
    * back when neither exists. Every caller treats null and empty alike.
    */
   private Collection candidatesFor(Edge edge, boolean source,
                                    GraphMapper mapper, LayoutGraph layoutGraph) {
      LayoutEntity data = mapper.getEdgeData(edge);
      LabelSelection constraint = source ? data.getSourceConstraint() : data.getTargetConstraint();
      Point2D2 point = pickPoint(edge, source, layoutGraph);
      Collection explicit = source ? data.getSourceCandidates() : data.getTargetCandidates();
      // Looked up on every call, but only read when there is a constraint and no explicit list.
      PortStyleSource shared = lookupCandidates(source ? edge.source() : edge.target(), layoutGraph);
      if(constraint == null) {
         return explicit;
      } else if(explicit != null) {
         return this.filterByFlag(explicit, constraint, point);
      } else {
         return shared != null ? this.filterCandidates(shared, constraint, point) : null;
      }
   }

   /**
    * Null when the layout graph has no provider under PortStyleSource.KEY or the provider has
    * nothing for the node.
    */
   private static PortStyleSource lookupCandidates(Node2 node,
                                                   LayoutGraph layoutGraph) {
      Provider provider = layoutGraph.getDataProvider(PortStyleSource.KEY);
      return provider == null ? null : (PortStyleSource) provider.get(node);
   }

   // Assigns the edges of a node to port candidates by a min-cost flow:
   // source -> one node per edge -> candidate nodes -> sink.
   private void assignNode(Node2 node, LayoutGraph layoutGraph,
                           GraphMapper mapper, LayeringStrategy strategy) {
      // Network per node: each shared entry becomes a node with an arc to the sink sized by the
      // entry's capacity. Each edge with candidate data gets an edge node fed one unit from the
      // source, plus an overflow arc to the sink. The outcome goes only into assignments, along
      // with constraints and points written for some ends.
      int flag = Constants.ZERO;
      Digraph network = new Digraph();
      Node2 source = network.createNode();
      Node2 sink = network.createNode();
      EdgeDoubleMap capacities = EdgeMaps.edgeMap();
      EdgeDoubleMap costs = EdgeMaps.edgeMap();
      NodeIntMap options = EdgeMaps.nodeMap();
      NodeList2 sharedNodes = new NodeList2();
      // Shared entries are built before any edge is handled, so every edge node can link to the
      // same capacity-limited entry nodes.
      PortStyleSource candidates = lookupCandidates(node, layoutGraph);
      boolean added;
      shared: {
         if(candidates != null) {
            Iterator iterator = candidates.entries();
            do {
               if(!iterator.hasNext()) {
                  break;
               }

               PortStyleSource.PortStyleEntry entry = (PortStyleSource.PortStyleEntry) iterator.next();
               Node2 entryNode = network.createNode();
               options.set(entryNode, entry.getOption());
               added = sharedNodes.add(entryNode);
               if(flag != 0) {
                  break shared;
               }

               // The entry-to-sink arc limits how many edges may pick this entry to its capacity;
               // its cost is 6 times (1 + option cost), capped at 1000, so option cost 2 gives 18.
               Edge arc = network.createEdge(entryNode, sink);
               capacities.setInt(arc, entry.getCapacity());
               costs.setDouble(arc, Math.min(1000.0, 6.0 * (1.0 + entry.getOption().getCost())));
            } while(flag == 0);
         }

         // added is true after the block, so feasible starts true and is only ever cleared later.
         added = true;
      }

      boolean feasible = added;
      EdgeDoubleMap edgeNodes = EdgeMaps.edgeMap();
      EdgeCursor edgeCursor = node.edges();

      outer:
      while(true) {
         // The edge loop visits each edge of the node, incoming or outgoing, once, and reaches the
         // flow solve when the cursor is exhausted.
         boolean more = edgeCursor.ok();
         edges:
         while(more) {
            Edge edge = edgeCursor.edge();
            LayoutEntity data = mapper.getEdgeData(edge);
            boolean reversed = data.isReversed();
            // atSource is decided by whether this node is the edge's source, so the candidates
            // used are always those of this node's end.
            Node2 current = edge.source();

            retry:
            while(true) {
               boolean atSource = current.equals(node);
               boolean sameLayer = endpointsMatch(edge, mapper);
               boolean forward = data.isForward();
               Collection explicit = atSource ? data.getSourceCandidates() : data.getTargetCandidates();
               build: {
                  // An edge is skipped entirely, with no edge node, when the node has no shared
                  // entries and this end has no explicit candidates; such edges contribute nothing
                  // to the result list.
                  if(!sharedNodes.isEmpty() || explicit != null && !explicit.isEmpty()) {
                     Collection filtered = candidatesFor(edge, atSource, mapper, layoutGraph);
                     boolean hasCandidates = filtered != null && !filtered.isEmpty();
                     boolean constrained = atSource ? data.getSourceConstraint() != null :
                        data.getTargetConstraint() != null;
                     // A constraint that filters away every candidate makes the whole node
                     // infeasible: its assignments entry becomes null after the solve, although
                     // the flow still runs for the other edges.
                     if(constrained && !hasCandidates) {
                        feasible = false;
                        if(flag == 0) {
                           break build;
                        }
                     }

                     Node2 edgeNode = network.createNode();
                     edgeNodes.set(edge, edgeNode);
                     // One unit of supply per edge: the source arc has capacity 1 and cost 0, so
                     // each edge node routes at most one unit, either to a real option or to the
                     // overflow arc.
                     Edge arc = network.createEdge(source, edgeNode);
                     capacities.setInt(arc, 1);
                     costs.setDouble(arc, 0.0);
                     // The overflow arc keeps the flow able to route every unit when options run
                     // out; any unit found on it later is read as failure because of its 100000
                     // cost.
                     Edge overflow = network.createEdge(edgeNode, sink);
                     capacities.setInt(overflow, 1);
                     costs.setDouble(overflow, 100000.0);
                     // Keyed by option identity through CellKey and rebuilt for each edge, so the
                     // option nodes created here are private to this edge; a candidate listed
                     // twice gets one node and two parallel choice arcs.
                     Map optionNodes = new HashMap<>();
                     if(hasCandidates) {
                        Iterator iterator = filtered.iterator();

                        do {
                           if(!iterator.hasNext()) {
                              break;
                           }

                           PortOption option = (PortOption) iterator.next();
                           Node2 optionNode = (Node2) optionNodes.get(CellKey.of(option));
                           current = optionNode;
                           if(flag != 0) {
                              continue retry;
                           }

                           // New per-edge option nodes drain to the sink with unlimited capacity,
                           // so only shared entries limit how many edges can share an option.
                           if(current == null) {
                              optionNode = network.createNode();
                              optionNodes.put(CellKey.of(option), optionNode);
                              options.set(optionNode, option);
                              Edge toSink = network.createEdge(optionNode, sink);
                              capacities.setInt(toSink, Integer.MAX_VALUE);
                              costs.setDouble(toSink, Math.min(1000.0, 6.0 * (1.0 + option.getCost())));
                           }

                           // Choice arcs carry one unit at the computeCost price, capped at 1000
                           // so they stay far below the overflow arc.
                           Edge choice = network.createEdge(edgeNode, optionNode);
                           capacities.setInt(choice, 1);
                           costs.setDouble(choice,
                              Math.min(1000.0, this.computeCost(option, atSource, reversed, sameLayer, forward)));
                        } while(flag == 0);
                     }

                     // Links the edge to shared entries. If the edge had candidates, only entries
                     // whose option object is among them are linked, and the edge's own node for
                     // that option is deleted, so the unit must pass through the capacity-limited
                     // entry. With no candidates, every shared entry is offered.
                     if(!sharedNodes.isEmpty()) {
                        NodeCursor sharedCursor = sharedNodes.nodes();

                        do {
                           if(!sharedCursor.ok()) {
                              break;
                           }

                           Node2 sharedNode = sharedCursor.node();
                           PortOption option = (PortOption) options.get(sharedNode);
                           Node2 match = (Node2) optionNodes.get(CellKey.of(option));
                           // more is overwritten here, but the outer loop recomputes it from the
                           // cursor before testing it again.
                           more = hasCandidates;
                           if(flag != 0) {
                              continue edges;
                           }

                           if(!more || match != null) {
                              Edge choice = network.createEdge(edgeNode, sharedNode);
                              capacities.setInt(choice, 1);
                              costs.setDouble(choice,
                                 Math.min(1000.0, this.computeCost(option, atSource, reversed, sameLayer, forward)));
                              // The contains check avoids removing a node twice; removing the node
                              // also drops its choice arc and its sink arc.
                              if(match != null && network.contains(match)) {
                                 network.removeNode(match);
                              }
                           }

                           sharedCursor.next();
                        } while(flag == 0);
                     }
                  }
               }

               // After one edge, the cursor advances and the outer loop restarts, re-reading more
               // from the cursor.
               edgeCursor.next();
               if(flag != 0) {
                  break;
               }

               continue outer;
            }

            break;
         }

         EdgeDoubleMap flow = EdgeMaps.edgeMap();
         // Solved once, after every edge node exists, so all edges compete for the shared entry
         // capacities together.
         MinCostFlow.solve(network, source, sink, capacities, costs, flow, null);
         byte orientation = getOrientation();
         int mirror = getMirrorMask();
         Collection assigned = new ArrayList<>();
         // A second pass over the node's edges reads the flow off each edge node's out-arcs; edges
         // without an edge node add nothing.
         EdgeCursor cursor = node.edges();

         while(true) {
            int state = cursor.ok() ? 1 : 0;

            scan:
            while(true) {
               if(state != 0) {
                  Edge edge = cursor.edge();
                  Node2 edgeNode = (Node2) edgeNodes.get(edge);
                  if(flag != 0) {
                     this.assignments.set(node, assigned);
                     return;
                  }

                  if(edgeNode != null) {
                     boolean atSource = edge.source().equals(node);
                     EdgeCursor arcCursor = edgeNode.outEdges();

                     do {
                        if(!arcCursor.ok()) {
                           break;
                        }

                        state = flow.getInt(arcCursor.edge());
                        if(flag != 0) {
                           continue scan;
                        }

                        // Each edge node carries at most one unit, so the first arc with flow is
                        // the edge's choice and the loop stops there.
                        if(state > 0) {
                           // Flow on a real choice arc: the option is appended to assigned, in
                           // edge order.
                           if(costs.getDouble(arcCursor.edge()) < 100000.0) {
                              PortOption option = (PortOption) options.get(arcCursor.edge().target());
                              assigned.add(option);
                              // The constraint is skipped only when the option matches its end's
                              // mask, it is not a single-sided option among options of one side,
                              // and the edge is not a same-layer edge with a preferred side. In
                              // every other case, the side goes to the strategy, with a fixed
                              // point as well when that applies.
                              if(!this.lacksSide(atSource, option)
                                    && (!isSingleSided(option) || !allSameType(edgeNode, options))
                                    && (!endpointsMatch(edge, mapper) || !this.isSidePreferred(option))) {
                                 break;
                              }

                              // A fixed option pins its coordinates only if no other distinct
                              // option with the same oriented side is reachable from this edge
                              // node; otherwise the constraint is written without a point.
                              boolean fixed = option.isFixed()
                                 && !this.hasMultipleMatches(edgeNode, options, option.getSideFor(orientation));
                              place: {
                                 if(fixed) {
                                    double x = option.getX(orientation, mirror);
                                    double y = option.getY(orientation, mirror);
                                    if(atSource) {
                                       // The mirrored option coordinates replace the source or
                                       // target point, whichever belongs to this node's end.
                                       layoutGraph.setSourcePoint(edge, new Point2D2(x, y));
                                       if(flag == 0) {
                                          break place;
                                       }
                                    }

                                    layoutGraph.setTargetPoint(edge, new Point2D2(x, y));
                                 }
                              }

                              // flagForSide returns one of the shared constants, so isCommonFlag
                              // recognises this constraint later in refineRoute.
                              strategy.setConstraint(edge, atSource, flagForSide(option, atSource, fixed));
                              if(flag == 0) {
                                 break;
                              }
                           }

                           // Reached only when the unit went over the overflow arc, which costs
                           // 100000, so the node is marked infeasible.
                           feasible = false;
                           if(flag == 0) {
                              break;
                           }
                        }

                        arcCursor.next();
                     } while(flag == 0);
                  }

                  cursor.next();
                  if(flag == 0) {
                     break;
                  }
               }

               // Any failure discards the whole list: assignments gets null for the node, which
               // makes optimizeNode skip its reuse branch.
               if(!feasible) {
                  this.assignments.set(node, null);
                  if(flag == 0) {
                     return;
                  }
               }

               this.assignments.set(node, assigned);
               return;
            }
         }
      }
   }

   /**
    * Entry point for the flow stage: it replaces assignments with an empty map and runs assignNode
    * on every node of the layout graph; layerGraph is not read here.
    */
   public void optimize(LayoutGraph layoutGraph,
                        LayerGraph layerGraph,
                        GraphMapper mapper, LayeringStrategy strategy) {
      int flag = Constants.ZERO;
      // A new map on each call, so results from an earlier graph never carry over to this one.
      this.assignments = EdgeMaps.nodeMap();
      NodeCursor cursor = layoutGraph.nodes();

      while(cursor.ok()) {
         this.assignNode(cursor.node(), layoutGraph, mapper, strategy);
         cursor.next();
         if(flag != 0) {
            break;
         }
      }

   }

   /**
    * Identity test against the eight shared constants, so only constraints produced by
    * flagForSide, or other references to those instances, count; null never does.
    */
   private static boolean isCommonFlag(LabelSelection constraint) {
      return constraint != null &&
         (constraint == DIR1_FLIPPED || constraint == DIR1_PLAIN || constraint == DIR2_FLIPPED
            || constraint == DIR2_PLAIN || constraint == DIR8_FLIPPED || constraint == DIR8_PLAIN
            || constraint == DIR4_FLIPPED || constraint == DIR4_PLAIN);
   }

   /**
    * Overridable lookup that refineRoute uses for the node's shared entries and entry factory; the
    * flow stage goes through lookupCandidates instead.
    */
   protected Provider getCandidateMap(LayoutGraph g) {
      return g.getDataProvider(PortStyleSource.KEY);
   }

   /**
    * Null when there is no provider, no source for the node, or the source returns no factory.
    */
   private static PortStyleSource.EntryFactory findCandidateGroup(Provider provider, Node2 node) {
      if(provider == null) {
         return null;
      }
      PortStyleSource source = (PortStyleSource) provider.get(node);
      return source == null ? null : source.getEntryFactory();
   }

   /**
    * Arms the deadline by recording the start time and resetting the timed latch before the
    * superclass does its own work.
    */
   public void beginOptimization(LayoutGraph g, LayerGraph lg,
                                 GraphMapper mapper, LayeringStrategy strategy) {
      this.startTime = System.currentTimeMillis();
      this.timed = true;
      super.beginOptimization(g, lg, mapper, strategy);
   }

   /**
    * Per-node dispatch with three outcomes. It reuses the flow result when no end has direct
    * candidates and a complete assignment was stored; it applies each edge's single candidate when
    * every edge has exactly one; otherwise it runs refineRoute. Nodes without edges are left
    * untouched.
    */
   protected void optimizeNode(Node2 node, Comparator inComparator,
                               Comparator outComparator, LayoutGraph g,
                               GraphMapper mapper, LayeringStrategy strategy) {
      int flag = Constants.ZERO;
      if(node.degree() == 0) {
         return;
      }

      // total sums the candidate counts over this node's ends, and surplus sums each end's extra
      // candidates beyond one; sizes 1, 3 and 0 give total 4 and surplus 2.
      int total = 0;
      int surplus = 0;
      EdgeCursor cursor = node.edges();

      while(cursor.ok()) {
         Edge edge = cursor.edge();
         Collection candidates = this.candidatesFor(edge, edge.source().equals(node), mapper, g);
         if(candidates != null) {
            int size = candidates.size();
            total += size;
            if(size > 1) {
               surplus += size - 1;
            }
         }

         cursor.next();
         if(flag != 0) {
            break;
         }
      }

      // In-edges are sorted by inComparator, and out-edges by outComparator and then reversed;
      // every later branch fills ports in these array orders.
      Edge[] inEdges = new EdgeList(node.inEdges()).toEdgeArray();
      DoubleCompare.sort(inEdges, inComparator);
      EdgeList outList = new EdgeList(node.outEdges());
      outList.sort(outComparator);
      outList.reverse();
      Edge[] outEdges = outList.toEdgeArray();
      // total 0 means candidatesFor returned nothing for any end, for example when no end has a
      // constraint or an explicit list, even though the flow may have used the node's shared
      // entries.
      if(total == 0 && this.assignments != null && this.assignments.get(node) != null) {
         // reuse the options found by the flow, grouped by their side
         Collection assigned = (Collection) this.assignments.get(node);
         // Only a complete assignment, one option per edge, is reused; otherwise this branch gives
         // the node no constraints at all.
         if(assigned.size() != node.degree()) {
            return;
         }

         // Four buckets indexed by classifyDirection(1, 2, 1, 4, 8, 2, ...), which yields 0 to 3;
         // options that are not single-sided go to the unconstrained stack instead.
         ArrayList[] buckets = new ArrayList[4];
         int index = 0;
         while(index < 4) {
            buckets[index] = new ArrayList<>();
            index++;
            if(flag != 0) {
               break;
            }
         }

         BendList unconstrained = new BendList();
         Iterator iterator = assigned.iterator();
         int state;
         while(true) {
            if(iterator.hasNext()) {
               PortOption option = (PortOption) iterator.next();
               state = isSingleSided(option) ? 1 : 0;
               if(flag != 0) {
                  break;
               }

               if(state != 0) {
                  buckets[classifyDirection(1, 2, 1, 4, 8, 2, option)].add(option);
                  if(flag == 0) {
                     continue;
                  }
               }

               unconstrained.add(option);
               if(flag == 0) {
                  continue;
               }
            }

            // tailStart begins at the size of bucket 3 and moves down as in-edges borrow from that
            // bucket's end.
            state = buckets[3].size();
            break;
         }

         int tailStart = state;
         int headCount = buckets[1].size();
         // In-edges are filled by bucket 0 first. Each remaining in-edge takes an unconstrained
         // option if one is left; otherwise it borrows from bucket 3's tail or bucket 1's head,
         // whichever has more left, with bucket 1 winning a tie. Example: with 3 in-edges, bucket
         // 0 of size 1, and buckets 1 and 3 of size 2 each, the first borrow comes from bucket 1
         // (2 versus 2) and the second from bucket 3 (2 versus 1).
         int remaining = inEdges.length - buckets[0].size();
         boolean empty;
         while(true) {
            if(remaining > 0) {
               empty = unconstrained.isEmpty();
               if(flag != 0) {
                  break;
               }

               fill: {
                  if(!empty) {
                     buckets[0].add(unconstrained.pop());
                     if(flag == 0) {
                        break fill;
                     }
                  }

                  if(tailStart > headCount) {
                     tailStart--;
                     if(flag != 0) {
                        headCount--;
                     }
                  } else {
                     headCount--;
                  }
               }

               remaining--;
               if(flag == 0) {
                  continue;
               }
            }

            empty = unconstrained.isEmpty();
            break;
         }

         // Unconstrained options that no in-edge used join bucket 2, which feeds out-edges.
         if(!empty) {
            buckets[2].addAll(unconstrained);
         }

         // Each bucket is sorted by CellComparator with its own index as the direction: fixed
         // options first, ordered by ascending x, ascending y, descending x or descending y for
         // buckets 0 to 3.
         int slot = 0;
         while(true) {
            if(slot < buckets.length) {
               Collections.sort(buckets[slot], new CellComparator(slot));
               slot++;
               if(flag != 0) {
                  break;
               }

               if(flag == 0) {
                  continue;
               }
            }

            // slot is reset here and reused as the next in-edge index.
            slot = 0;
            break;
         }

         // In-edge order is the borrowed tail of bucket 3, then all of bucket 0, then the head of
         // bucket 1; in the example above, the in-edges get bucket3[1], bucket0[0] and bucket1[0].
         int pos = tailStart;
         while(true) {
            if(pos < buckets[3].size()) {
               this.applyCell(g, inEdges[slot++], (PortOption) buckets[3].get(pos), false, strategy);
               pos++;
               if(flag != 0) {
                  break;
               }

               if(flag == 0) {
                  continue;
               }
            }

            Iterator firstIterator = buckets[0].iterator();
            while(firstIterator.hasNext()) {
               this.applyCell(g, inEdges[slot++], (PortOption) firstIterator.next(), false, strategy);
               if(flag != 0) {
                  break;
               }
            }

            pos = 0;
            break;
         }

         while(slot < inEdges.length) {
            this.applyCell(g, inEdges[slot++], (PortOption) buckets[1].get(pos++), false, strategy);
            if(flag != 0) {
               break;
            }
         }

         // Out-edge order is the rest of bucket 1, then bucket 2, then bucket 3 from its start
         // until out-edges run out; in the example, the out-edges get bucket1[1] and bucket3[0].
         int outSlot = 0;
         int rest = pos;
         while(rest < buckets[1].size()) {
            this.applyCell(g, outEdges[outSlot++], (PortOption) buckets[1].get(rest), true, strategy);
            rest++;
            if(flag != 0) {
               break;
            }
         }

         Iterator outIterator = buckets[2].iterator();
         while(true) {
            if(outIterator.hasNext()) {
               this.applyCell(g, outEdges[outSlot++], (PortOption) outIterator.next(), true, strategy);
               if(flag != 0) {
                  break;
               }

               if(flag == 0) {
                  continue;
               }
            }

            outIterator = buckets[3].iterator();
            break;
         }

         // Bounded by outSlot because the tail of bucket 3 was already given to in-edges.
         while(outIterator.hasNext() && outSlot < outEdges.length) {
            this.applyCell(g, outEdges[outSlot++], (PortOption) outIterator.next(), true, strategy);
            if(flag != 0) {
               break;
            }
         }

         return;
      }

      // surplus 0 with total equal to the degree means each edge end has exactly one candidate.
      // That candidate is applied directly, with no search: in-edges at their target end first,
      // then out-edges at their source end.
      if(surplus <= 0 && total == node.degree()) {
         if(total > 0) {
            int pos = 0;
            Edge edge = null;
            Collection candidates = null;
            Collection found = null;
            int phase;
            while(true) {
               if(pos < inEdges.length) {
                  edge = inEdges[pos];
                  candidates = this.candidatesFor(edge, false, mapper, g);
                  found = candidates;
                  if(flag != 0) {
                     phase = 1;
                     break;
                  }

                  if(found != null && candidates.size() > 0) {
                     this.applyCell(g, edge, (PortOption) candidates.iterator().next(), false, strategy);
                  }

                  pos++;
                  if(flag == 0) {
                     continue;
                  }
               }

               pos = 0;
               phase = 0;
               break;
            }

            // phase 0 loads the next out-edge and its candidates; phase 1 applies the first
            // candidate and advances.
            while(true) {
               if(phase == 0) {
                  if(pos < outEdges.length) {
                     edge = outEdges[pos];
                     candidates = this.candidatesFor(edge, true, mapper, g);
                     found = candidates;
                     phase = 1;
                     continue;
                  }

                  return;
               }

               if(found != null && candidates.size() > 0) {
                  this.applyCell(g, edge, (PortOption) candidates.iterator().next(), true, strategy);
               }

               pos++;
               if(flag != 0) {
                  return;
               }

               phase = 0;
            }
         }

         return;
      }

      // Every other mix goes to the search, such as an end with several candidates, or an end with
      // none while other ends have some.
      this.refineRoute(node, inEdges, outEdges, g, mapper, strategy);
   }

   /**
    * Builds a two-level network in which option nodes have arcs into one edge node per edge, and
    * each arc costs the option's cost. assignment holds the chosen arc per edge, usage counts how
    * many edges pick each option node, and choices lists each edge's alternatives for the
    * annealing moves. The search result is applied even if the deadline cut it short.
    */
   private void refineRoute(Node2 node, Edge[] inEdges,
                            Edge[] outEdges, LayoutGraph g,
                            GraphMapper mapper, LayeringStrategy strategy) {
      int flag = Constants.ZERO;
      Digraph network = new Digraph();
      // Edges are indexed in-edges first, then out-edges, each in the order optimizeNode sorted
      // them; every per-edge array below uses this index.
      Edge[] edges = new Edge[inEdges.length + outEdges.length];
      System.arraycopy(inEdges, 0, edges, 0, inEdges.length);
      System.arraycopy(outEdges, 0, edges, inEdges.length, outEdges.length);
      // Default side masks per end: incoming edges use sourceMask and outgoing edges use
      // targetMask, unless a shared constraint names a side.
      int sourceMask = this.sideMask(true);
      int targetMask = this.sideMask(false);
      EdgeDoubleMap costs = network.createEdgeMap();
      Edge[] assignment = new Edge[edges.length];
      NodeIntMap options = network.createNodeMap();
      Map optionNodes = new HashMap<>();
      List entries = new ArrayList<>();
      List candidateNodes = new ArrayList<>();
      Provider provider = this.getCandidateMap(g);
      Provider groupProvider;
      Node2 groupNode;
      // Each entry of the node's shared source becomes an option node that stores the entry
      // itself, so its capacity is kept; an option object seen before is not added again.
      shared: {
         if(provider != null) {
            PortStyleSource source = (PortStyleSource) provider.get(node);
            if(source != null) {
               Iterator iterator = source.entries();
               while(iterator.hasNext()) {
                  PortStyleSource.PortStyleEntry entry = (PortStyleSource.PortStyleEntry) iterator.next();
                  if(optionNodes.get(CellKey.of(entry.getOption())) == null) {
                     Node2 optionNode = network.createNode();
                     optionNodes.put(CellKey.of(entry.getOption()), optionNode);
                     groupProvider = options;
                     groupNode = optionNode;
                     if(flag != 0) {
                        break shared;
                     }

                     ((NodeIntMap) groupProvider).set(groupNode, entry);
                     candidateNodes.add(optionNode);
                     entries.add(entry);
                     if(flag != 0) {
                        break;
                     }
                  }
               }
            }
         }

         groupProvider = provider;
         groupNode = node;
      }

      // groupProvider and groupNode end up as the candidate provider and this node, so this asks
      // the node's own source for an entry factory.
      PortStyleSource.EntryFactory factory = findCandidateGroup(groupProvider, groupNode);
      int target;
      // When a factory exists, each edge with candidates gets an extra entry made for its end and
      // chosen side. Edges are visited with shared constraints first, through ConstraintOrder, and
      // an entry whose option is already known is dropped.
      grouped: {
         if(factory != null) {
            EdgeList sorted = new EdgeList(edges);
            sorted.sort(new ConstraintOrder(node, mapper));
            EdgeCursor cursor = sorted.edges();

            do {
               if(!cursor.ok()) {
                  break;
               }

               Edge edge = cursor.edge();
               target = edge.target().equals(node) ? 1 : 0;
               if(flag != 0) {
                  break grouped;
               }

               int incoming = target;
               LayoutEntity data = mapper.getEdgeData(edge);
               Collection candidates = this.candidatesFor(edge, incoming == 0, mapper, g);
               if(candidates != null && !candidates.isEmpty()) {
                  int side;
                  pick: {
                     // The side for this end is the mirrored side of a shared constraint there if
                     // one exists, otherwise the default mask. The same rule is repeated in the
                     // next two loops, so a change here must be made there too.
                     if(incoming != 0 && isCommonFlag(data.getTargetConstraint())) {
                        side = this.mirrorFlag(data.getTargetConstraint().getSide());
                        if(flag == 0) {
                           break pick;
                        }
                     }

                     if(incoming == 0 && isCommonFlag(data.getSourceConstraint())) {
                        side = this.mirrorFlag(data.getSourceConstraint().getSide());
                        if(flag != 0) {
                           side = incoming != 0 ? sourceMask : targetMask;
                        }
                     } else {
                        side = incoming != 0 ? sourceMask : targetMask;
                     }
                  }

                  PortStyleSource.PortStyleEntry entry = factory.createEntry(edge, incoming == 0, side);
                  if(optionNodes.get(CellKey.of(entry.getOption())) == null) {
                     Node2 optionNode = network.createNode();
                     optionNodes.put(CellKey.of(entry.getOption()), optionNode);
                     options.set(optionNode, entry);
                     candidateNodes.add(optionNode);
                     entries.add(entry);
                  }
               }

               cursor.next();
            } while(flag == 0);
         }

         // target doubles as the start index of the next loop and is 0 at this point.
         target = 0;
      }

      // Registers the candidates each edge can use and ensures every edge has at least one option
      // node.
      int index = target;
      int nodeCount;
      while(true) {
         if(index < edges.length) {
            Edge edge = edges[index];
            int incoming = edge.target().equals(node) ? 1 : 0;
            LayoutEntity data = mapper.getEdgeData(edge);
            nodeCount = incoming;
            if(flag != 0) {
               break;
            }

            int side;
            pick: {
               if(incoming != 0 && isCommonFlag(data.getTargetConstraint())) {
                  side = this.mirrorFlag(data.getTargetConstraint().getSide());
                  if(flag == 0) {
                     break pick;
                  }
               }

               if(incoming == 0 && isCommonFlag(data.getSourceConstraint())) {
                  side = this.mirrorFlag(data.getSourceConstraint().getSide());
                  if(flag != 0) {
                     side = incoming != 0 ? sourceMask : targetMask;
                  }
               } else {
                  side = incoming != 0 ? sourceMask : targetMask;
               }
            }

            // Candidates are registered only when they match the end's side; matches counts how
            // many do.
            Collection candidates = this.candidatesFor(edge, incoming == 0, mapper, g);
            int matches = 0;
            if(candidates != null && candidates.size() > 0) {
               scan:
               for(Object item : candidates) {
                  PortOption option;
                  do {
                     option = (PortOption) item;
                     if(!option.matchesSide(side)) {
                        continue scan;
                     }

                     matches++;
                     // item is reused to hold the existing option node, so null below means the
                     // option is new.
                     item = optionNodes.get(CellKey.of(option));
                  } while(flag != 0);

                  if(item == null) {
                     Node2 optionNode = network.createNode();
                     optionNodes.put(CellKey.of(option), optionNode);
                     options.set(optionNode, option);
                     candidateNodes.add(optionNode);
                     if(flag != 0) {
                        break;
                     }
                  }
               }
            }

            if(matches == 0) {
               // no usable candidate: add a default option held by a self loop
               Node2 optionNode = network.createNode();
               // A default option built from the end's mask; its self-loop, with cost 0, sits in
               // assignment[index] until the next loop finds out whether a shared or factory entry
               // can serve the edge.
               PortOption option = PortOption.create(incoming != 0 ? sourceMask : targetMask);
               optionNodes.put(CellKey.of(option), optionNode);
               options.set(optionNode, option);
               candidateNodes.add(optionNode);
               Edge loop = network.createEdge(optionNode, optionNode);
               costs.setDouble(loop, 0.0);
               assignment[index] = loop;
            }

            index++;
            if(flag == 0) {
               continue;
            }
         }

         // Option nodes are sorted by direction quadrant and then by fixed coordinates; the
         // resulting rank becomes orderMap, which evaluateCost uses to detect crossings.
         Collections.sort(candidateNodes, new NodeOrder(options));
         nodeCount = candidateNodes.size();
         break;
      }

      Node2[] optionArray = new Node2[nodeCount];
      candidateNodes.toArray(optionArray);
      Node2[] edgeNodes = new Node2[edges.length];
      // Sized before any edge node exists, when the network holds only option nodes, and indexed
      // by option node index.
      int[] usage = new int[network.nodeCount()];
      // Sum of each edge's cheapest arc cost. annealRound stops once the total cost falls to this
      // value; evaluateCost adds only arc costs plus crossing and overlap terms, so with
      // non-negative penalty and overlapCost nothing can cost less.
      double baseCost = 0.0;
      Edge[][] choices = new Edge[edges.length][];
      int position = 0;
      int mapSize;
      while(true) {
         if(position < edges.length) {
            Edge edge = edges[position];
            int incoming = edge.target().equals(node) ? 1 : 0;
            LayoutEntity data = mapper.getEdgeData(edge);
            mapSize = incoming;
            if(flag != 0) {
               break;
            }

            int side;
            pick: {
               if(incoming != 0 && isCommonFlag(data.getTargetConstraint())) {
                  side = this.mirrorFlag(data.getTargetConstraint().getSide());
                  if(flag == 0) {
                     break pick;
                  }
               }

               if(incoming == 0 && isCommonFlag(data.getSourceConstraint())) {
                  side = this.mirrorFlag(data.getSourceConstraint().getSide());
                  if(flag != 0) {
                     side = incoming != 0 ? sourceMask : targetMask;
                  }
               } else {
                  side = incoming != 0 ? sourceMask : targetMask;
               }
            }

            // One edge node per edge; its in-arcs from option nodes are that edge's alternatives.
            Node2 edgeNode = network.createNode();
            edgeNodes[position] = edgeNode;
            // The cheapest matching candidate becomes the starting choice, ties keep the first one
            // found, and usage moves with each improvement.
            double bestCost = Double.MAX_VALUE;
            Collection candidates = this.candidatesFor(edge, incoming == 0, mapper, g);
            int found = 0;
            int order;
            direct: {
               if(candidates != null && candidates.size() > 0) {
                  for(PortOption option : (Collection<PortOption>) candidates) {
                     if(option.matchesSide(side)) {
                        found = 1;
                        Node2 optionNode = (Node2) optionNodes.get(CellKey.of(option));
                        Edge arc = network.createEdge(optionNode, edgeNode);
                        double cost = option.getCost();
                        costs.setDouble(arc, cost);
                        order = cost < bestCost ? -1 : cost == bestCost ? 0 : 1;
                        if(flag != 0) {
                           break direct;
                        }

                        // Only a strictly cheaper arc replaces the choice: with costs 3, 1 and 1,
                        // the second candidate wins, and the first one's usage is decremented
                        // again.
                        if(order < 0) {
                           if(assignment[position] != null) {
                              usage[assignment[position].source().index()]--;
                           }

                           assignment[position] = arc;
                           bestCost = cost;
                           usage[optionNode.index()]++;
                           if(flag != 0) {
                              break;
                           }
                        }
                     }
                  }
               }

               order = found;
            }

            // No direct candidate matched, so this falls back to the shared and factory entries
            // with a matching side, again picking the cheapest.
            if(order == 0) {
               int k = 0;
               int matched;
               while(true) {
                  if(k < entries.size()) {
                     PortOption option = ((PortStyleSource.PortStyleEntry) entries.get(k)).getOption();
                     matched = option.matchesSide(side) ? 1 : 0;
                     if(flag != 0) {
                        break;
                     }

                     if(matched != 0) {
                        found = 1;
                        Node2 optionNode = (Node2) optionNodes.get(CellKey.of(option));
                        Edge arc = network.createEdge(optionNode, edgeNode);
                        double cost = option.getCost();
                        costs.setDouble(arc, cost);
                        if(cost < bestCost) {
                           if(assignment[position] != null) {
                              usage[assignment[position].source().index()]--;
                           }

                           assignment[position] = arc;
                           bestCost = cost;
                           usage[optionNode.index()]++;
                        }
                     }

                     k++;
                     if(flag == 0) {
                        continue;
                     }
                  }

                  matched = found;
                  break;
               }

               if(matched == 0) {
                  // reroute the default self loop to this edge
                  Node2 optionNode = assignment[position].source();
                  Edge arc = assignment[position];
                  network.changeEdge(arc, optionNode, edgeNode);
                  costs.setDouble(arc, 0.0);
                  bestCost = 0.0;
                  usage[optionNode.index()] = 1;
               }
            }

            // All in-arcs of the edge node become its alternatives; an edge with only one
            // alternative is never moved by annealRound.
            choices[position] = new Edge[edgeNode.inDegree()];
            Edge arc = edgeNode.firstInEdge();
            int k = 0;
            while(true) {
               if(k < choices[position].length) {
                  choices[position][k] = arc;
                  k++;
                  arc = arc.nextInEdge();
                  if(flag != 0) {
                     break;
                  }

                  if(flag == 0) {
                     continue;
                  }
               }

               // baseCost accumulates bestCost; cheapest costs 1, 0 and 2 give 3.
               baseCost += bestCost;
               position++;
               break;
            }

            if(flag == 0) {
               continue;
            }
         }

         mapSize = network.nodeArraySize();
         break;
      }

      // Arrays are sized to the network's node array so that any node, edge nodes included, can be
      // used as an index.
      NodeIntMap optionMap = EdgeMaps.nodeMap(new Object[mapSize]);
      NodeIntMap capacityMap = EdgeMaps.nodeMap(new int[network.nodeArraySize()]);
      NodeIntMap orderMap = EdgeMaps.nodeMap(new int[network.nodeArraySize()]);
      int k = 0;
      int edgeMapSize;
      while(true) {
         if(k < optionArray.length) {
            Node2 optionNode = optionArray[k];
            Object value = options.get(optionNode);
            // Entries keep their own capacity; plain options, defaults included, get
            // Integer.MAX_VALUE, so they never incur an overlap cost.
            edgeMapSize = value instanceof PortStyleSource.PortStyleEntry ? 1 : 0;
            if(flag != 0) {
               break;
            }

            if(edgeMapSize != 0) {
               PortStyleSource.PortStyleEntry entry = (PortStyleSource.PortStyleEntry) value;
               optionMap.set(optionNode, entry.getOption());
               capacityMap.setInt(optionNode, entry.getCapacity());
               if(flag != 0) {
                  optionMap.set(optionNode, value);
                  capacityMap.setInt(optionNode, Integer.MAX_VALUE);
               }
            } else {
               optionMap.set(optionNode, value);
               capacityMap.setInt(optionNode, Integer.MAX_VALUE);
            }

            // The option's rank in the sorted order, which evaluateCost compares to count
            // crossings.
            orderMap.setInt(optionArray[k], k);
            k++;
            if(flag == 0) {
               continue;
            }
         }

         edgeMapSize = network.edgeCount();
         break;
      }

      // Copies costs into an array-backed map sized by arc count, which annealing reads on every
      // evaluation.
      EdgeDoubleMap arcCosts = EdgeMaps.edgeMap(new double[edgeMapSize]);
      EdgeCursor arcCursor = network.edges();
      while(true) {
         search: {
            if(arcCursor.ok()) {
               Edge arc = arcCursor.edge();
               arcCosts.setDouble(arc, costs.getDouble(arc));
               arcCursor.next();
               if(flag != 0) {
                  break search;
               }

               if(flag == 0) {
                  continue;
               }
            }

            // Within the time limit, a full annealRound with maxPasses and restarts runs, followed
            // by annealSwap unless that round used up the budget. When already out of time, only a
            // short annealRound with one pass and one round runs instead.
            if(this.isWithinDeadline(network)) {
               this.annealRound(node, network, edgeNodes, optionArray, edges, assignment, arcCosts, usage,
                  capacityMap, optionMap, orderMap, baseCost, choices, this.maxPasses, this.restarts);
               if(!this.isWithinDeadline(network)) {
                  break;
               }

               this.annealSwap(node, network, edgeNodes, optionArray, edges, assignment, arcCosts,
                  usage, capacityMap, optionMap, orderMap);
               if(flag == 0) {
                  break;
               }
            }
         }

         this.annealRound(node, network, edgeNodes, optionArray, edges, assignment, arcCosts, usage,
            capacityMap, optionMap, orderMap, baseCost, choices, 1, 1);
         break;
      }

      // Writes the final choice whatever the search achieved; if nothing improved, the starting
      // cheapest assignment is used.
      this.applyRoute(node, edges, assignment, options, g, strategy);
   }

   /**
    * Only networks with 10 or more arcs and a set deadline are timed; smaller ones always pass.
    * Example: deadline 500, start at 1000 and now at 1400 gives 500 > 400, so true; at 1600 the
    * result is false, and the latch keeps later calls false.
    */
   private boolean isWithinDeadline(Digraph network) {
      if(network.edgeCount() >= 10 && this.deadline != Long.MAX_VALUE) {
         if(!this.timed) {
            return false;
         }
         long now = System.currentTimeMillis();
         this.timed = this.deadline > now - this.startTime;
         return this.timed;
      }
      return true;
   }

   /**
    * A greedy pass over pairs of edges: two edges exchange chosen options when each option already
    * has an arc into the other's edge node, and the exchange is kept only if evaluateCost drops.
    * Both arcs stay in assignment and usage is untouched, so a swap leaves the arc-cost and
    * overlap terms unchanged and only the crossing penalties decide.
    */
   private void annealSwap(Node2 node, Digraph network,
                           Node2[] edgeNodes, Node2[] optionNodes,
                           Edge[] edges, Edge[] assignment,
                           Provider costs, int[] usage,
                           Provider capacities, Provider options,
                           Provider order) {
      int flag = Constants.ZERO;
      double best = this.evaluateCost(node, edgeNodes, optionNodes, edges, assignment, costs, usage,
         capacities, options, order);
      int first = 0;

      outer:
      while(first < edgeNodes.length) {
         Node2 firstNode = edgeNodes[first];
         Node2 firstOption = assignment[first].opposite(firstNode);

         while(true) {
            Node2 current = firstOption;
            // second starts at first; the pairing of an edge with itself is skipped by the option
            // inequality test.
            int second = first;

            while(true) {
               if(second < edgeNodes.length) {
                  Node2 secondNode = edgeNodes[second];
                  Node2 secondOption = assignment[second].opposite(secondNode);
                  firstOption = current;
                  if(flag != 0) {
                     break;
                  }

                  // Arcs run from option node to edge node, so these checks ask whether first's
                  // option can serve second and second's option can serve first.
                  if(firstOption != secondOption && network.containsEdge(current, secondNode)
                        && network.containsEdge(secondOption, firstNode)) {
                     Edge swap = assignment[first];
                     assignment[first] = assignment[second];
                     assignment[second] = swap;
                     double cost = this.evaluateCost(node, edgeNodes, optionNodes, edges, assignment, costs,
                        usage, capacities, options, order);
                     if(cost < best) {
                        best = cost;
                        // After a kept swap, the first edge holds secondOption, so later partners
                        // are tested against that option.
                        current = secondOption;
                        if(flag != 0) {
                           assignment[second] = assignment[first];
                           assignment[first] = swap;
                        }
                     } else {
                        // Not an improvement, so the two entries are swapped back.
                        assignment[second] = assignment[first];
                        assignment[first] = swap;
                     }
                  }

                  second++;
                  if(flag == 0) {
                     continue;
                  }
               }

               first++;
               if(flag != 0) {
                  return;
               }

               continue outer;
            }
         }
      }
   }

   /**
    * Maps a constraint's side value through the current orientation. Orientation 0 leaves it
    * unchanged; 2 swaps 1 and 2 and keeps 8 and 4; 1 sends 1, 2, 8 and 4 to 8, 4, 2 and 1; any
    * other orientation sends them to 4, 8, 1 and 2. For every orientation except 0, any other
    * value becomes 255.
    */
   private int mirrorFlag(int side) {
      byte orientation = this.getOrientation();
      if(orientation == 0) {
         return side;
      } else if(orientation == 2) {
         if(side == 1) {
            return 2;
         } else if(side == 2) {
            return 1;
         } else if(side == 8) {
            return 8;
         } else {
            return side == 4 ? 4 : 255;
         }
      } else if(orientation == 1) {
         if(side == 1) {
            return 8;
         } else if(side == 2) {
            return 4;
         } else if(side == 8) {
            return 2;
         } else {
            return side == 4 ? 1 : 255;
         }
      } else if(side == 1) {
         return 4;
      } else if(side == 2) {
         return 8;
      } else if(side == 8) {
         return 1;
      } else {
         return side == 4 ? 2 : 255;
      }
   }

   /**
    * Default mask for an end: one constant for each of orientations 1, 2 and 3 and one for all
    * others, with separate tables for source and target ends. Used for default options, in
    * lacksSide, and with isPlainOfType to spot options that add no constraint.
    */
   private int sideMask(boolean source) {
      if(source) {
         switch(this.getOrientation()) {
         case 1:
            return 235;
         case 2:
            return 238;
         case 3:
            return 231;
         default:
            return 237;
         }
      }
      switch(this.getOrientation()) {
      case 1:
         return 215;
      case 2:
         return 221;
      case 3:
         return 219;
      default:
         return 222;
      }
   }

   // Simulated annealing over the per-edge choices, keeping the best assignment found.
   private void annealRound(Node2 node, Digraph network,
                            Node2[] edgeNodes, Node2[] optionNodes,
                            Edge[] edges, Edge[] assignment,
                            Provider costs, int[] usage,
                            Provider capacities, Provider options,
                            Provider order, double baseCost,
                            Edge[][] choices, int passes, int rounds) {
      // Snapshots the starting cost, usage and assignment as the best state so far; the saved
      // arrays hold the state before each move so that a rejected move can be undone.
      int flag = Constants.ZERO;
      double current = this.evaluateCost(node, edgeNodes, optionNodes, edges, assignment, costs, usage,
         capacities, options, order);
      double best = current;
      int[] bestUsage = new int[usage.length];
      System.arraycopy(usage, 0, bestUsage, 0, usage.length);
      Edge[] bestAssignment = new Edge[assignment.length];
      System.arraycopy(assignment, 0, bestAssignment, 0, assignment.length);
      int[] savedUsage = new int[usage.length];
      Edge[] savedAssignment = new Edge[assignment.length];
      // Only edges with more than one alternative are movable; when there are none, the round
      // returns without changing anything.
      int[] candidates = new int[choices.length];
      int count = 0;
      int index = 0;
      int length;
      while(true) {
         if(index < choices.length) {
            length = choices[index].length;
            if(flag != 0) {
               break;
            }

            if(length > 1) {
               candidates[count++] = index;
            }

            index++;
            if(flag == 0) {
               continue;
            }
         }

         length = count;
         break;
      }

      if(length == 0) {
         return;
      }

      int[] movable = new int[count];
      int copy = 0;
      RandomSource random;
      while(true) {
         fill: {
            if(copy < movable.length) {
               movable[copy] = candidates[copy];
               copy++;
               if(flag != 0) {
                  break fill;
               }

               if(flag == 0) {
                  continue;
               }
            }

            // Seed 4242 when deterministic, otherwise an unseeded RandomSource.
            if(this.deterministic) {
               random = new RandomSource(4242L);
               break;
            }
         }

         random = new RandomSource();
         break;
      }

      RandomSource generator = random;
      // Temperature and step budget both scale with the nodeTotal count minus the edge nodes; 6
      // such nodes with rounds 5 give temperature 6 and 30 steps per pass.
      double temperature = network.nodeTotal() - edgeNodes.length;
      int steps = rounds * (network.nodeTotal() - edgeNodes.length);
      int pass = 0;
      int state;

      passes:
      while(true) {
         if(pass < passes) {
            // A pass starts only while current exceeds baseCost; at or below it, nothing cheaper
            // is reachable with non-negative penalty and overlapCost, so the round ends.
            state = current > baseCost ? 1 : current == baseCost ? 0 : -1;
            if(flag != 0) {
               break;
            }

            if(state > 0) {
               boolean changed = true;
               int step = steps;

               while(true) {
                  int progress;
                  if(step > 0) {
                     progress = current > baseCost ? 1 : current == baseCost ? 0 : -1;
                     if(flag == 0) {
                        if(progress > 0) {
                           double previous = current;
                           // The snapshot is refreshed only after a move that changed the state;
                           // after a move that changed nothing, the saved copy still equals the
                           // current state.
                           if(changed) {
                              System.arraycopy(usage, 0, savedUsage, 0, usage.length);
                              System.arraycopy(assignment, 0, savedAssignment, 0, assignment.length);
                           }

                           if(changed = perturbAssignment(movable, assignment, choices, usage, generator)) {
                              current = this.evaluateCost(node, edgeNodes, optionNodes, edges, assignment,
                                 costs, usage, capacities, options, order);
                              double delta = current - previous;
                              if(delta > 0.0) {
                                 // A worse move is undone with probability 1 - exp(-delta/T), so
                                 // it is kept with probability exp(-delta/T); delta 5 at
                                 // temperature 10 is undone about 39% of the time. Better or equal
                                 // moves are always kept.
                                 double reject = 1.0 - Math.exp(-delta / temperature);
                                 if(generator.nextDouble() < reject) {
                                    System.arraycopy(savedUsage, 0, usage, 0, usage.length);
                                    System.arraycopy(savedAssignment, 0, assignment, 0, assignment.length);
                                    current = previous;
                                 }
                              }

                              // Best is tracked after the accept decision, so it only records
                              // states that were actually kept.
                              if(current < best) {
                                 best = current;
                                 System.arraycopy(usage, 0, bestUsage, 0, usage.length);
                                 System.arraycopy(assignment, 0, bestAssignment, 0, assignment.length);
                              }
                           }

                           step--;
                           if(flag == 0) {
                              continue;
                           }
                        }

                        // Cools by 15% per pass and stops if the deadline has passed; a
                        // temperature of 10 falls to about 6.14 after three passes.
                        temperature *= 0.85;
                        progress = this.isWithinDeadline(network) ? 1 : 0;
                     }
                  } else {
                     temperature *= 0.85;
                     progress = this.isWithinDeadline(network) ? 1 : 0;
                  }

                  if(progress == 0) {
                     break;
                  }

                  pass++;
                  if(flag != 0) {
                     break;
                  }

                  continue passes;
               }
            }
         }

         // The round may end on a worse state than the best one seen; in that case usage and
         // assignment are restored from the best snapshot.
         state = current > best ? 1 : current == best ? 0 : -1;
         break;
      }

      if(state > 0) {
         double restored = best;
         System.arraycopy(bestUsage, 0, usage, 0, usage.length);
         System.arraycopy(bestAssignment, 0, assignment, 0, assignment.length);
      }
   }

   /**
    * Option nodes store either a PortStyleSource entry or a bare PortOption; this unwraps either
    * one and applies it at the end of the edge that touches node, using the source end when node
    * is the edge's source.
    */
   private void applyRoute(Node2 node, Edge[] edges, Edge[] assignment,
                           Provider options, LayoutGraph g,
                           LayeringStrategy strategy) {
      int flag = Constants.ZERO;
      int index = 0;

      while(index < edges.length) {
         Edge edge = edges[index];
         Object value = options.get(assignment[index].source());
         PortOption option;
         if(value instanceof PortStyleSource.PortStyleEntry) {
            option = ((PortStyleSource.PortStyleEntry) value).getOption();
            if(flag != 0) {
               option = (PortOption) value;
            }
         } else {
            option = (PortOption) value;
         }

         this.applyCell(g, edge, option, edge.source().equals(node), strategy);
         index++;
         if(flag != 0) {
            break;
         }
      }

   }

   /**
    * Writes nothing for a non-fixed option whose raw side equals sideMask(!source), nor for a
    * non-fixed option with side 255. Otherwise the strategy gets the constraint from flagFor, and
    * a fixed option also sets the edge's source or target point to its mirrored coordinates. The
    * defaults refineRoute creates use this same mask per end, so when they are not fixed they are
    * skipped here.
    */
   private void applyCell(LayoutGraph g, Edge edge,
                          PortOption option, boolean source,
                          LayeringStrategy strategy) {
      if(!isPlainOfType(option, this.sideMask(!source)) && (option.isFixed() || option.getSide() != 255)) {
         strategy.setConstraint(edge, source, this.flagFor(option, source));
         if(option.isFixed()) {
            Point2D2 point = new Point2D2(option.getX(this.getOrientation(), this.getMirrorMask()),
               option.getY(this.getOrientation(), this.getMirrorMask()));
            if(source) {
               g.setSourcePoint(edge, point);
               if(Constants.ZERO == 0) {
                  return;
               }
            }

            g.setTargetPoint(edge, point);
         }

         return;
      }
   }

   /**
    * Classifies the option into a quadrant, with end-specific mappings for sides 16, 32, 128, 64
    * and 255, then turns quadrants 1, 2, 3 and 0 back into sides 4, 2, 8 and 1, keeping the
    * option's fixed flag. Example: at a target end, an option whose oriented side is 32 maps to 2,
    * which is quadrant 2, so the constraint names side 2.
    */
   private LabelSelection flagFor(PortOption option, boolean source) {
      switch(source ? this.classifyDirection(1, 2, 1, 8, 4, 2, option)
         : this.classifyDirection(1, 1, 2, 8, 4, 1, option)) {
         case 1:
            return LabelSelection.create((byte) 4, option.isFixed());
         case 2:
            return LabelSelection.create((byte) 2, option.isFixed());
         case 3:
            return LabelSelection.create((byte) 8, option.isFixed());
         default:
            return LabelSelection.create((byte) 1, option.isFixed());
      }
   }

   /**
    * Uses the same classification as flagFor but returns the shared constants, choosing the true
    * variant when the given fixed flag is set; only these results are recognised by isCommonFlag.
    */
   private LabelSelection flagForSide(PortOption option, boolean source,
                                      boolean fixed) {
      switch(source ? this.classifyDirection(1, 2, 1, 8, 4, 2, option)
         : this.classifyDirection(1, 1, 2, 8, 4, 1, option)) {
         case 1:
            if(fixed) {
               return DIR4_FLIPPED;
            }
            return DIR4_PLAIN;
         case 2:
            if(fixed) {
               return DIR2_FLIPPED;
            }
            return DIR2_PLAIN;
         case 3:
            if(fixed) {
               return DIR8_FLIPPED;
            }
            return DIR8_PLAIN;
         default:
            if(fixed) {
               return DIR1_FLIPPED;
            }
            return DIR1_PLAIN;
      }
   }

   /**
    * One random move: pick a movable edge and one of its alternatives uniformly. If the pick
    * differs from the current arc, usage shifts from the old option node to the new one and true
    * is returned; otherwise nothing changes, and false tells annealRound to skip the evaluation.
    */
   private static boolean perturbAssignment(int[] movable, Edge[] assignment, Edge[][] choices,
                                            int[] usage, RandomSource random) {
      int index = movable[random.nextInt(movable.length)];
      int pick = random.nextInt(choices[index].length);
      Edge chosen = choices[index][pick];
      Edge previous = assignment[index];
      if(previous != chosen) {
         usage[previous.source().index()]--;
         assignment[index] = chosen;
         usage[chosen.source().index()]++;
         return true;
      } else {
         return false;
      }
   }

   // Cost of an assignment: arc costs, crossings between edges and over-used options.
   private double evaluateCost(Node2 node, Node2[] edgeNodes, Node2[] optionNodes,
                               Edge[] edges, Edge[] assignment,
                               Provider costs, int[] usage,
                               Provider capacities, Provider options,
                               Provider order) {
      // Crossings are counted once for each pair of edge indices i < j, using the option ranks in
      // order. An edge whose option is non-fixed with exactly the source mask is left out as the
      // first of a pair, and one with exactly the target mask is left out as the second.
      int flag = Constants.ZERO;
      int sourceMask = this.sideMask(true);
      int targetMask = this.sideMask(false);
      double total = 0.0;
      int index = 0;
      Node2 current = null;
      int phase;
      while(true) {
         if(index < edgeNodes.length) {
            Edge arc = assignment[index];
            total += costs.getDouble(arc);
            current = edges[index].target();
            if(flag != 0) {
               phase = 1;
               break;
            }

            Node2 center = node;
            crossings:
            while(true) {
               int incoming = current == center ? 1 : 0;
               PortOption option = (PortOption) options.get(arc.source());
               if(isPlainOfType(option, sourceMask)) {
                  break;
               }

               int count = 0;
               int other = index + 1;
               while(other < edgeNodes.length) {
                  current = edges[other].target();
                  center = node;
                  if(flag != 0) {
                     continue crossings;
                  }

                  int otherIncoming = current == center ? 1 : 0;
                  PortOption otherOption = (PortOption) options.get(assignment[other].source());
                  check: {
                     if(!isPlainOfType(otherOption, targetMask)) {
                        int cmp = DoubleCompare.compare(order.getInt(arc.source()),
                           order.getInt(assignment[other].source()));
                        // Two outgoing edges cross when the earlier edge's option ranks after the
                        // later one's; ranks 3 and 1 add one crossing, which is 10 at the default
                        // penalty.
                        if(incoming == 0 && otherIncoming == 0) {
                           if(cmp <= 0) {
                              break check;
                           }
                           count++;
                           if(flag == 0) {
                              break check;
                           }
                        }

                        // For an incoming first edge and an outgoing second one, the test flips on
                        // whether the first option matches side 8: without a match, a higher first
                        // rank counts; with a match, a lower first rank counts.
                        if(incoming != 0 && otherIncoming == 0) {
                           if(!option.matchesSide(8)) {
                              if(cmp <= 0) {
                                 break check;
                              }
                              count++;
                              if(flag == 0) {
                                 break check;
                              }
                           }

                           if(cmp >= 0) {
                              break check;
                           }
                           count++;
                           if(flag == 0) {
                              break check;
                           }
                        }

                        // For the remaining pairs, a lower first rank counts when exactly one of
                        // the two options matches side 8, and a higher first rank counts
                        // otherwise.
                        if(option.matchesSide(8) != otherOption.matchesSide(8)) {
                           if(cmp >= 0) {
                              break check;
                           }
                           count++;
                           if(flag == 0) {
                              break check;
                           }
                        }

                        if(cmp > 0) {
                           count++;
                        }
                     }
                  }

                  other++;
                  if(flag != 0) {
                     break;
                  }
               }

               total += penalty * count;
               break;
            }

            index++;
            if(flag == 0) {
               continue;
            }
         }

         index = 0;
         phase = 0;
         break;
      }

      // Overlap term: each option node whose usage exceeds its capacity adds the excess times
      // overlapCost; entries carry their own capacity, and plain options carry Integer.MAX_VALUE.
      while(true) {
         if(phase != 0) {
            Node2 optionNode = current;
            int excess = usage[optionNode.index()] - capacities.getInt(optionNode);
            if(excess > 0) {
               total += excess * overlapCost;
            }

            index++;
            if(flag == 0) {
               phase = 0;
               continue;
            }
         } else if(index < optionNodes.length) {
            current = optionNodes[index];
            phase = 1;
            continue;
         }

         return total;
      }
   }

   /**
    * True for a non-fixed option whose raw getSide value, not the oriented one, equals the given
    * mask exactly.
    */
   private static boolean isPlainOfType(PortOption option, int side) {
      return !option.isFixed() && option.getSide() == side;
   }

   // Number of quarter turns from the reference side to the option's side.
   final int classifyDirection(int reference, int mapped16, int mapped32,
                               int mapped128, int mapped64, int mappedAny,
                               PortOption option) {
      // First maps the option's oriented side: 16, 32, 64, 128 and 255 are replaced by the
      // matching argument, and other values pass through. The mapped value is then ranked 1→0,
      // 4→1, 2→2 and 8→3, with anything else ranked 0. The reference goes through the same two
      // steps, and the answer is the option rank minus the reference rank, modulo 4. Every caller
      // passes reference 1, whose rank is 0, so each gets the option's rank itself; side 32 with
      // mapped32 set to 2 gives 2.
      int flag = Constants.ZERO;
      int quadrant = 0;
      int side = option.getSideFor(this.getOrientation());
      mapped: {
         code64: {
            code128: {
               code16: {
                  switch(side) {
                  case 16:
                     break code16;
                  case 32:
                     break;
                  case 64:
                     break code64;
                  case 128:
                     break code128;
                  case 255:
                     side = mappedAny;
                     if(flag != 0) {
                        break;
                     }
                     break mapped;
                  default:
                     break mapped;
                  }

                  side = mapped32;
                  if(flag == 0) {
                     break mapped;
                  }
               }

               side = mapped16;
               if(flag == 0) {
                  break mapped;
               }
            }

            side = mapped128;
            if(flag == 0) {
               break mapped;
            }
         }

         side = mapped64;
      }

      ranked: {
         rank8: {
            rank2: {
               switch(side) {
               case 1:
                  quadrant = 0;
                  if(flag != 0) {
                     break;
                  }
                  break ranked;
               case 2:
                  break rank2;
               case 4:
                  break;
               case 8:
                  break rank8;
               default:
                  break ranked;
               }

               quadrant = 1;
               if(flag == 0) {
                  break ranked;
               }
            }

            quadrant = 2;
            if(flag == 0) {
               break ranked;
            }
         }

         quadrant = 3;
      }

      int referenceQuadrant = 0;
      int referenceSide = reference;
      referenceMapped: {
         referenceCode64: {
            referenceCode128: {
               referenceCode16: {
                  switch(referenceSide) {
                  case 16:
                     break referenceCode16;
                  case 32:
                     break;
                  case 64:
                     break referenceCode64;
                  case 128:
                     break referenceCode128;
                  case 255:
                     referenceSide = mappedAny;
                     if(flag != 0) {
                        break;
                     }
                     break referenceMapped;
                  default:
                     break referenceMapped;
                  }

                  referenceSide = mapped32;
                  if(flag == 0) {
                     break referenceMapped;
                  }
               }

               referenceSide = mapped16;
               if(flag == 0) {
                  break referenceMapped;
               }
            }

            referenceSide = mapped128;
            if(flag == 0) {
               break referenceMapped;
            }
         }

         referenceSide = mapped64;
      }

      referenceRanked: {
         referenceRank8: {
            referenceRank2: {
               switch(referenceSide) {
               case 1:
                  referenceQuadrant = 0;
                  if(flag != 0) {
                     break;
                  }
                  break referenceRanked;
               case 2:
                  break referenceRank2;
               case 4:
                  break;
               case 8:
                  break referenceRank8;
               default:
                  break referenceRanked;
               }

               referenceQuadrant = 1;
               if(flag == 0) {
                  break referenceRanked;
               }
            }

            referenceQuadrant = 2;
            if(flag == 0) {
               break referenceRanked;
            }
         }

         referenceQuadrant = 3;
      }

      if(quadrant < referenceQuadrant) {
         quadrant += 4;
      }

      return quadrant - referenceQuadrant;
   }

   /**
    * The same test as isCommonFlag; ConstraintOrder calls this.
    */
   static boolean isCommon(LabelSelection constraint) {
      return isCommonFlag(constraint);
   }

   /**
    * Sorts refineRoute's option nodes by the quadrant that classifyDirection(1, 2, 1, 4, 8, 2,
    * ...) gives their option, then, within a quadrant, by fixed coordinates in that quadrant's
    * direction. As an inner class it reads orientation and mirror from the enclosing optimizer.
    */
   class NodeOrder extends CellComparator {

      /**
       * Holds the node-to-option-or-entry map, not an ordering; cellOf unwraps entries from it.
       */
      private final Provider order;

      NodeOrder(Provider order) {
         super(0);
         this.order = order;
      }

      private PortOption cellOf(Node2 node) {
         Object value = this.order.get(node);
         if(value instanceof PortStyleSource.PortStyleEntry) {
            return ((PortStyleSource.PortStyleEntry) value).getOption();
         }
         return (PortOption) value;
      }

      /**
       * Identical options compare equal; otherwise the lower quadrant comes first.
       */
      public int compare(Object first, Object second) {
         PortOption firstOption = this.cellOf((Node2) first);
         PortOption secondOption = this.cellOf((Node2) second);
         if(firstOption == secondOption) {
            return 0;
         }
         int firstRank = classifyDirection(1, 2, 1, 4, 8, 2, firstOption);
         int secondRank = classifyDirection(1, 2, 1, 4, 8, 2, secondOption);
         if(firstRank != secondRank) {
            return DoubleCompare.compare(firstRank, secondRank);
         }
         return this.compareCells(firstOption, secondOption, firstRank);
      }
   }

   /**
    * Orders fixed options before non-fixed ones. Two fixed options compare by the mirrored
    * coordinate that direction selects: 0 ascending x, 1 ascending y, 3 descending y, any other
    * value descending x. Two non-fixed options compare equal, so the stable Collections.sort keeps
    * their input order.
    */
   class CellComparator implements Comparator {

      private final int direction;

      CellComparator(int direction) {
         this.direction = direction;
      }

      public int compare(Object first, Object second) {
         return this.compareCells((PortOption) first, (PortOption) second, this.direction);
      }

      int compareCells(PortOption first, PortOption second, int direction) {
         if(first == second) {
            return 0;
         }
         if(first.isFixed() && second.isFixed()) {
            byte orientation = getOrientation();
            int mirror = getMirrorMask();
            switch(direction) {
               case 0:
                  return DoubleCompare.compare(first.getX(orientation, mirror), second.getX(orientation, mirror));
               case 1:
                  return DoubleCompare.compare(first.getY(orientation, mirror), second.getY(orientation, mirror));
               case 3:
                  return DoubleCompare.compare(second.getY(orientation, mirror), first.getY(orientation, mirror));
               default:
                  return DoubleCompare.compare(second.getX(orientation, mirror), first.getX(orientation, mirror));
            }
         }
         if(first.isFixed()) {
            return -1;
         }
         if(second.isFixed()) {
            return 1;
         }
         return 0;
      }
   }

   /**
    * Puts first the edges whose constraint at the root's end is one of the shared constants; all
    * other pairs compare equal. An edge whose source is root is judged by its source constraint.
    */
   private static class ConstraintOrder implements Comparator {

      private final Node2 root;
      private final GraphMapper context;

      private ConstraintOrder(Node2 root, GraphMapper context) {
         this.root = root;
         this.context = context;
      }

      public int compare(Object first, Object second) {
         Edge edge = (Edge) first;
         LayoutEntity data = this.context.getEdgeData(edge);
         boolean firstCommon = RouteOptimizer.isCommon(
            edge.source().equals(this.root) ? data.getSourceConstraint() : data.getTargetConstraint());
         Edge otherEdge = (Edge) second;
         LayoutEntity otherData = this.context.getEdgeData(otherEdge);
         boolean secondCommon = RouteOptimizer.isCommon(
            otherEdge.source().equals(this.root) ? otherData.getSourceConstraint() : otherData.getTargetConstraint());
         if(firstCommon && !secondCommon) {
            return -1;
         }
         if(!firstCommon && secondCommon) {
            return 1;
         }
         return 0;
      }
   }

   /**
    * Map key that compares options by object identity while hashing with the option's own
    * hashCode, so two equal but distinct options get separate network nodes. The same object
    * always yields the same hash, which keeps equals and hashCode consistent.
    */
   static class CellKey {

      final PortOption cell;

      private CellKey(PortOption cell) {
         this.cell = cell;
      }

      public boolean equals(Object obj) {
         if(this == obj) {
            return true;
         } else if(obj != null && this.getClass() == obj.getClass()) {
            return this.cell == ((CellKey) obj).cell;
         } else {
            return false;
         }
      }

      public int hashCode() {
         return this.cell.hashCode();
      }

      static CellKey of(PortOption cell) {
         return new CellKey(cell);
      }

   }
}
