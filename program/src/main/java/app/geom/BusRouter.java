package app.geom;

import app.algo.Bfs;
import app.graph2.SpanningTrees2;
import app.base.BendList;
import app.base.Cursor2;
import app.base.Digraph;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.EdgeList;
import app.base.IntValueMap;
import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.base.Provider;
import app.base.ValueSetter;
import app.geom.Bounded;
import app.geom.GeometryUtils;
import app.geom.NodeLabelData;
import app.geom.PairSorter;
import app.geom.Path;
import app.geom.Point2D2;
import app.geom.Rect;
import app.geom.Segment;
import app.graph.LabelLayoutGraph;
import app.graph.LayoutGraph;
import app.util.DoubleCompare;
import app.util.EdgeMaps;
import app.util.FeedbackEdgeSet;
import app.util.GraphUtils;
import app.util.ValueMapper;
import app.util.queue.NodePriorityQueue;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creates bus visualizations for given edges.
 */
public class BusRouter {
  
  private BusRouter() {}
 
  /**
   * Per-edge end ids are copied to new edges only when both keys have writable data providers.
   */
  public static final Object SOURCE_ID_DPKEY = 
      "y.layout.router.BusRepresentations.SOURCE_ID_DPKEY";
  public static final Object TARGET_ID_DPKEY =
      "y.layout.router.BusRepresentations.TARGET_ID_DPKEY";
  
  
  /**
   * Returns one list per edge between two non-dummy nodes, then one list per connected group of
   * dummy nodes in node order. A group list holds the edges from its dummies to non-dummy nodes
   * plus the dummy-to-dummy edges the traversal follows. A dummy with no edges gives no list.
   */
  public static EdgeList[] findBusSegments(Digraph g, Provider isDummy) {
    List result = new BendList();
    NodeIntMap map = g.createNodeMap();
    
    // wrap real edges in a list
    EdgeCursor ec = g.edges();
    while (ec.ok()) {
      Edge e = ec.edge();
      if ( !isDummy.getBool(e.source()) && !isDummy.getBool(e.target()) ) {
        EdgeList path = new EdgeList();
        path.add(e);
        result.add(path);
      } 
      ec.next();
    }
    
    // process connected components
    NodeCursor nc = g.nodes();
    while (nc.ok()) {
      
      // process dummy node that was just found
      if ( isDummy.getBool(nc.node()) && !map.getBool(nc.node()) ) {
      
        EdgeList path = new EdgeList();
        
        // perform DFS limited to dummy nodes starting from the dummy node
        NodeList2 stack = new NodeList2();
        stack.add(nc.node());
        while (!stack.isEmpty()) {
          Node2 node = stack.popNode();
          
          // A node can be pushed more than once before it is popped; the mark skips repeats.
          if ( !map.getBool(node) ) {
            map.setBool(node, true);
            
            EdgeCursor e = node.edges();
            while (e.ok()) {
              Node2 opposite = e.edge().opposite(node);
              
              // put node into list
              if (!isDummy.getBool(opposite)) {
                path.add(e.edge());
              }
              
              // if opposite node is dummy node push it onto stack
              if (isDummy.getBool(opposite) && !map.getBool(opposite)) {
                // The edge is added only while the dummy is unmarked, so a dummy-to-dummy edge is
                // listed from the side processed first.
                stack.push(opposite);
                path.add(e.edge());
              }
              
              e.next();
            }
          }
          
        }
        if (!path.isEmpty()) {
          result.add(path);
        }
        
      }
      
      nc.next();
    }
    
    g.disposeNodeMap(map);
    return (EdgeList[])result.toArray(new EdgeList[result.size()]);
  }
  
  /**
   * Segments come from findBusSegments with the same dummy marking, and no edge is treated as
   * inverse.
   */
  public static EdgeList route(LayoutGraph graph, Provider virtualEdges, ValueSetter transferredEdges) {
    return route(graph, findBusSegments(graph, virtualEdges), virtualEdges, GraphUtils.constantProvider(Boolean.FALSE), transferredEdges);
  }
  
  
  /**
   * Generates bus visualizations for the given <code>segments</code> and returns a list containing the newly 
   * created real edges.
   * 
   * Note that the instance <code>gr</code> is modified.
   */
  public static EdgeList route(LayoutGraph gr, EdgeList[] segments, Provider provider, Provider inverse, ValueSetter transferedEdgesStorage) {
    
    if(segments.length == 0) {
      return new EdgeList();
    }

    // endChanges sits in finally so the change batch closes even when routing throws.
    gr.beginChanges();
    
    try {
      return routeGroups(gr, segments, provider, inverse, transferedEdgesStorage);
    } finally {
      gr.endChanges();
    }
  }
  
  private static EdgeList routeGroups(LayoutGraph gr, EdgeList[] segments, Provider provider, Provider inverse, ValueSetter transferedEdgesStorage) {
    Provider sourceIdDp = gr.getDataProvider(SOURCE_ID_DPKEY);
    Provider targetIdDp = gr.getDataProvider(TARGET_ID_DPKEY);
    ValueSetter sourceIdDpSetter;
    ValueSetter targetIdDpSetter;
    // Ids are copied to bus edges only when both providers can also be written. Otherwise both
    // setters stay null and the copy is skipped.
    if(sourceIdDp instanceof ValueSetter && targetIdDp instanceof ValueSetter) {
      sourceIdDpSetter = (ValueSetter)sourceIdDp;
      targetIdDpSetter = (ValueSetter)targetIdDp;
    } else {
      sourceIdDpSetter = null;
      targetIdDpSetter = null;
    }
    
    // stores the original edge at the source side of a bus edge
    EdgeDoubleMap sourceNode = gr.createEdgeMap();
    
    // stores the original edge at the target side of a bus edge
    EdgeDoubleMap targetNode = gr.createEdgeMap();
    
    // hides all edges so that each group can be processed on its own
    FeedbackEdgeSet feedback = new FeedbackEdgeSet(gr);
    // With everything hidden, each group's edges are shown on their own. Node degrees and the
    // template graph then reflect only the current group.
    feedback.hideAll();
    
    // storage for group edges
    EdgeList transfered = new EdgeList();
    
    // storage for group nodes (for clean up) 
    NodeList2 groupNodes = new NodeList2();
    
    for (int groupIndex = 0; groupIndex < segments.length; groupIndex++) {
      EdgeList edges = segments[groupIndex];
      Integer group = new Integer(groupIndex);
      
      // show only the edges of the current group
      feedback.unhide(edges);
      
      if(edges.isEmpty()) { 
        continue;
      }
      
      // lists of nodes
      NodeList2 vertices = new NodeList2();
      NodeList2 threads = new NodeList2();
      
      // Degree 0 means no visible edge, so the node is not part of this group. Non-dummy nodes are
      // the thread ends.
      for (NodeCursor c = gr.nodes(); c.ok(); c.next()) {
        Node2 n = c.node();
        int degree = n.degree();
        if(degree == 0) {
          continue;
        }
        if(provider.getBool(n)) {
          vertices.add(n);
        } else {
          threads.add(n);
        }
      }
      // Dummy nodes are recorded before the validity check, so they are removed at the end even
      // for skipped groups.
      groupNodes.addAll(vertices);
      if(threads.size() < 2) {
        // group has fewer than two real endpoints and is thus invalid
        feedback.hide(vertices.nodes());
        continue;
      }
      // A single edge is passed through unchanged with both segment ids 0 and hidden again.
      if(edges.size() == 1) {
        Edge edge = edges.firstEdge();
        transfered.add(edge);
        transferedEdgesStorage.set(edge, new ControlFlags(group, inverse.getBool(edge), new Integer(0), new Integer(0)));
        feedback.hide(edge);
        continue;
      }
      
      Node2 threadArray[] = threads.toNodeArray();
      EdgeList threadEdges[] = new EdgeList[threadArray.length];
      for(int i = 0; i < threadArray.length; i++) {
        threadEdges[i] = new EdgeList(threadArray[i].edges());
      }
      EdgeList busEdges = new EdgeList();
      // One bus edge per unordered thread pair and per pair of their edges. Example: threads with
      // 2 and 3 edges give 6 bus edges; aSegmentId and bSegmentId number the edges on each thread.
      // The inverse flag is set only when both original edges are inverse.
      for(int t1i = 0; t1i < threadArray.length; t1i++) {
        Node2 t1 = threadArray[t1i];
        int aSegmentId = 0; // segment id for a-edges
        EdgeList t1Edges = threadEdges[t1i];
        
        // check segment in thread 1
        for(EdgeCursor t1Edge = t1Edges.edges(); t1Edge.ok(); t1Edge.next()) {
          boolean t1SourceOnSide = t1.equals(t1Edge.edge().source());
          Point2D2 t1End = t1SourceOnSide ? gr.getSourcePointAbs(t1Edge.edge()) : gr.getTargetPointAbs(t1Edge.edge());
          
          // check segments in thread 2
          for(int t2i = t1i + 1; t2i < threadArray.length; t2i++) {
            Node2 t2 = threadArray[t2i];
            int bSegmentId =  0; // segment id for b-edges
            EdgeList t2Edges = threadEdges[t2i];
            
            for(EdgeCursor t2Edge = t2Edges.edges(); t2Edge.ok(); t2Edge.next()) {
              boolean t2SourceOnSide = t2.equals(t2Edge.edge().source());
              Point2D2 t2End = t2SourceOnSide ? gr.getSourcePointAbs(t2Edge.edge()) : gr.getTargetPointAbs(t2Edge.edge());
              
              // The bus edge runs between the original edges' points on the thread side.
              Edge busEdge = gr.createEdge(t1, t2);
              gr.setSourcePointAbs(busEdge, t1End);
              gr.setTargetPointAbs(busEdge, t2End);
              transferedEdgesStorage.set(busEdge, new ControlFlags(group, inverse.getBool(t1Edge.edge()) && inverse.getBool(t2Edge.edge()), new Integer(aSegmentId), new Integer(bSegmentId)));
              sourceNode.set(busEdge, t1Edge.edge());
              targetNode.set(busEdge, t2Edge.edge());
              
              busEdges.add(busEdge);
              if(sourceIdDpSetter != null) {
                Object n1 = (t1SourceOnSide) ? sourceIdDp.get(t1Edge.edge()) : targetIdDp.get(t1Edge.edge());
                Object n2 = (t2SourceOnSide) ? sourceIdDp.get(t2Edge.edge()) : targetIdDp.get(t2Edge.edge());
                sourceIdDpSetter.set(busEdge, n1);
                targetIdDpSetter.set(busEdge, n2);
              }
              bSegmentId++;
            }
          }
          aSegmentId++;
        }
      }
      transfered.addAll(busEdges);
      // Bus edges are hidden while the template is built, so it holds only the group's original
      // edges. The loop below then maps sourceNode and targetNode to the template edge at each
      // original edge's dummy end.
      feedback.hide(busEdges);
      
      EdgeDoubleMap a2bb = gr.createEdgeMap();
      LayoutGraph templateGraph = buildTemplateGraph(gr, provider, a2bb);
      feedback.unhide(busEdges);
      for(EdgeCursor t = busEdges.edges(); t.ok(); t.next()) {
        Edge e = t.edge();
        sourceNode.set(e, a2bb.get(sourceNode.get(e)));
        targetNode.set(e, a2bb.get(targetNode.get(e)));
      }
      gr.disposeEdgeMap(a2bb);
      SpanningBuilder templateBuilder = new SpanningBuilder();
      templateBuilder.setEnabled(false);
      templateBuilder.build(busEdges.edges(), templateGraph, sourceNode, targetNode);
      
      // Hiding everything lets the next group start from an empty visible graph.
      feedback.hide(vertices.nodes());
      feedback.hideAll();
    }
    // Everything is shown again before the dummy nodes are removed.
    feedback.unhideAll();
    
    // remove all nodes that were used for routing
    for(final NodeCursor n = groupNodes.nodes(); n.ok(); n.next()) {
      gr.removeNode(n.node());
    }
    
    gr.disposeEdgeMap(sourceNode);
    gr.disposeEdgeMap(targetNode);
    
    return transfered;
  }
  
  /**
   * Replaces the bus edges returned by <code>edges</code> with bus paths and 
   * alters the edge layout accordingly.
   * @param gr layout graph containing all required information
   * @param edges group edges to process
   * @param transferedEdgesStorage receives the id of the bus for each newly created edge, may be <code>null</code>.
   */
  public static void routeInPlace(LayoutGraph gr, EdgeCursor edges, Provider virtualEdgeVMap, ValueSetter transferedEdgesStorage) {
    gr.beginChanges();
    
    try {
      routeInPlaceImpl(gr, edges, virtualEdgeVMap, transferedEdgesStorage);
    } finally {
      gr.endChanges();
    }
  }
  
  private static void routeInPlaceImpl(LayoutGraph gr, EdgeCursor edgeCursor, Provider virtualEdges, ValueSetter transferedEdgesStorage) {
    // retrieve thread information
    Provider sourceIdDp = gr.getDataProvider(SOURCE_ID_DPKEY);
    Provider targetIdDp = gr.getDataProvider(TARGET_ID_DPKEY);
    Map nodeIdMap;
    // Ids are keyed by normalized end points. They are collected only when both providers can be
    // written.
    if(sourceIdDp instanceof ValueSetter && targetIdDp instanceof ValueSetter) {
      nodeIdMap = new HashMap();
    } else {
      nodeIdMap = null;
    }
    
    // retrieve buses
    RouterSupport.Bus[] buses = RouterSupport.findBuses(gr, edgeCursor, virtualEdges);
    
    // save all path information for rollback caused by IllegalStateException
    Map busToPath = new HashMap();
    
    // mark all existing nodes, so that new nodes can be removed on rollback
    NodeIntMap isolatedNodes = gr.createNodeMap();
    // Nodes present now are marked; unmarked nodes on rollback were created during routing.
    for(NodeCursor c = gr.nodes(); c.ok(); c.next()) {
      isolatedNodes.setBool(c.node(), true);
    }
    
    // process each given bus
    FeedbackEdgeSet cleanup = new FeedbackEdgeSet(gr);
    try {
      try {
        for (int bi = 0; bi < buses.length; bi++) {
          RouterSupport.Bus bus = buses[bi];
          // Keys are snapped points, so lookups in threadEnds must use snapped points.
          Map threadEnds = mapEdgeEnds(gr, bus.edges());
          
          // determine threads
          SweepState state = new SweepState();
          for(EdgeCursor busEdge = bus.edges(); busEdge.ok(); busEdge.next()) {
            Edge edge = busEdge.edge();
            Point2D2[] points = RouterSupport.normalize(gr.getPath(edge).points());
            
            state.addPath(points);
            // Path ends are fixed points, so the sweep keeps them as nodes.
            state.addFixedPoint( points[0] );
            state.addFixedPoint( points[points.length - 1] );
            
            if(nodeIdMap != null) {
              nodeIdMap.put(points[0], sourceIdDp.get(edge));
              nodeIdMap.put(points[points.length - 1], targetIdDp.get(edge));
            }
          }
          
          // hide edges
          cleanup.hide(bus.edges());
          state.build();
          
          // build path from bus edges using the thread segmentation
          PathBuilder builder = new PathBuilder();
          EdgeList path = builder.build(gr, state.getGraph(), threadEnds, nodeIdMap);
          // Each finished path is recorded so a later failure can remove it.
          busToPath.put(bus.id(), path);
          
          // store information
          if(transferedEdgesStorage != null) {
            for(EdgeCursor busEdgeCursor = path.edges(); busEdgeCursor.ok(); busEdgeCursor.next()) {
              transferedEdgesStorage.set(busEdgeCursor.edge(), bus.id());
            }
          }
        }
        // Originals are removed only after every bus has been routed.
        cleanup.unhideAll();
        
        // remove the original bus edges
        for (int bi = 0; bi < buses.length; bi++) {
          for(EdgeCursor busEdge = buses[bi].edges(); busEdge.ok(); busEdge.next()) {
            gr.removeEdge(busEdge.edge());
          }
        }
      } catch(IllegalStateException ise) {
        // reset graph to old state
        for(Iterator it = busToPath.values().iterator(); it.hasNext(); ) {
          // Only IllegalStateException triggers this rollback. Finished paths and new nodes are
          // removed, hidden edges are shown again, and the exception is rethrown.
          for(EdgeCursor pathCursor = ((EdgeList)it.next()).edges(); pathCursor.ok(); pathCursor.next()) {
            gr.removeEdge(pathCursor.edge());
          }
        }
        for(NodeCursor c = gr.nodes(); c.ok(); c.next()) {
          Node2 node = c.node();
          if(!isolatedNodes.getBool(node)) {
            gr.removeNode(node);
          }
        }
        cleanup.unhideAll();
        throw ise;
      }
    } finally {
      // The node map is disposed on every exit.
      gr.disposeNodeMap(isolatedNodes);
    }
  }
  
  
  
  /**
   * Offline algorithm.
   */
  static EdgeList sweepEdges(RouterSupport.Bus bus, EdgeList threadEdges, Collection extraSegments) {
    // Extra segments are added as fixed. Thread edge paths form the segments, and connection edge
    // ends become fixed points.
    LayoutGraph gr = bus.graph();
    
    // build thread segmentation
    SweepState state = new SweepState();
    
    // use extra segments
    if(extraSegments != null) {
      for(Iterator it = extraSegments.iterator(); it.hasNext(); ) {
        Segment s = (Segment)it.next();
        state.addSegment(s.start(), s.end(), true);
      }
    }
    
    // use thread information
    for(EdgeCursor c = threadEdges.edges(); c.ok(); c.next()) {
      Point2D2[] points = RouterSupport.normalize(gr.getPath(c.edge()).points());
      state.addPath(points);
    }
    
    // use bus edges
    for(EdgeCursor c = bus.connectionEdges(); c.ok(); c.next()) {
      Edge edge = c.edge();
      state.addFixedPoint(bus.sourceEnd(edge).point());
      state.addFixedPoint(bus.targetEnd(edge).point());
    }
    
    // perform sweep
    state.build();
    
    // create adjacent threads
    EdgeDoubleMap sourceNode = gr.createEdgeMap();
    EdgeDoubleMap targetNode = gr.createEdgeMap();
    EdgeList failed = new EdgeList();
    EdgeList threadReplacements = new EdgeList();
    for(EdgeCursor c = bus.connectionEdges(); c.ok(); c.next()) {
      Edge edge = c.edge();
      Node2 threadId = (Node2)state.pointNodes.get(bus.sourceEnd(edge).point());
      Node2 threadId2 = (Node2)state.pointNodes.get(bus.targetEnd(edge).point());
      // An end fails when the sweep has no node at its point or that node has no incoming edge.
      // After walkTree only the root lacks one. Failed edges go back to the caller.
      if(threadId == null || threadId.firstInEdge() == null || threadId2 == null || threadId2.firstInEdge() == null) {
        failed.add(edge);
      } else {
        threadReplacements.add(edge);
        sourceNode.set(edge, threadId.firstInEdge());
        targetNode.set(edge, threadId2.firstInEdge());
      }
    }
    
    // create new template graph and build segmentation for final fall back
    SpanningBuilder replaceTemplate = new SpanningBuilder();
    // Leftover template edges are merged only when the bus has no extra edges.
    replaceTemplate.setEnabled(bus.extraEdges().size() == 0);
    replaceTemplate.build(threadReplacements.edges(), state.getGraph(), sourceNode, targetNode);
    gr.disposeEdgeMap(sourceNode);
    gr.disposeEdgeMap(targetNode);
    // return edges that could not be replaced
    return failed;
  }
  
  /**
   * The cursor is rewound first. A later end at the same snapped point overwrites an earlier one.
   */
  private static Map mapEdgeEnds(LayoutGraph g, EdgeCursor ec) {
    Map result = new HashMap();
    for(ec.toFirst(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      result.put(RouterSupport.snap(g.getSourcePointAbs(edge)), edge.source());
      result.put(RouterSupport.snap(g.getTargetPointAbs(edge)), edge.target());
    }
    return result;
  }
  
  
  /**
   * Creates a template graph that represents the current group.
   */
  private static LayoutGraph buildTemplateGraph(LayoutGraph g, Provider isOriginal, ValueSetter idStorage) {
    LayoutGraph result = new LabelLayoutGraph();
    NodeIntMap mapper = g.createNodeMap();
    
    NodeLabelData labelData = new NodeLabelData(10.0, 10.0);
    
    // map all selected nodes to new nodes in the template
    for(NodeCursor c = g.nodes(); c.ok(); c.next()) {
      Node2 host = c.node();
      if(!isOriginal.getBool(host)) {
        // template does not need host
        continue;
      }
      // Original nodes are copied with size and location.
      Node2 node = result.createNode();
      result.setSize(node, g.getSize(host));
      result.setLocation(node, g.getLocation(host));
      mapper.set(host, node);
    }
    
    // create edges for all original edges and insert new nodes for new bends
    for(EdgeCursor c = g.edges(); c.ok(); c.next()) {
      Edge host = c.edge();
      
      // update / add source node
      Node2 source;
      if(isOriginal.getBool(host.source())) {
        source = (Node2)mapper.get(host.source());
      } else {
        // create virtual node for template
        source = result.createNode();
        result.setSize(source, labelData);
        result.setCenter(source, RouterSupport.snap(g.getSourcePointAbs(host)));
      }
      
      // update / add target node
      Node2 target;
      if(isOriginal.getBool(host.target())) {
        target = (Node2)mapper.get(host.target());
      } else {
        target = result.createNode();
        result.setSize(target, labelData);
        result.setCenter(target, RouterSupport.snap(g.getTargetPointAbs(host)));
      }
      
      // create path in template graph for original edge
      Point2D2[] points = g.getPath(host).toArray();
      EdgeList path = new EdgeList();
      Node2 last = source;
      // Each bend becomes a node, so an edge with k bends becomes k + 1 template edges. Example:
      // four path points give two bend nodes and three edges.
      for(int i = 1; i < points.length - 1; i++) {
        Node2 current = result.createNode();
        result.setSize(current, labelData);
        result.setCenter(current, RouterSupport.snap(points[i]));
        path.add(result.createEdge(last, current));
        last = current;
      }
      path.add(result.createEdge(last, target));
      
      // The stored template edge always has the non-original end as its target, so the first edge
      // is reversed. If both ends are non-original, only the source side is stored; if neither is,
      // nothing is stored.
      if(!isOriginal.getBool(host.source())) {
        // the first path edge is reversed and stored for the original edge
        Edge first = path.firstEdge();
        result.reverseEdge(first);
        idStorage.set(host, first);
      } else if(!isOriginal.getBool(host.target())) {
        idStorage.set(host, path.lastEdge());
      }
    }
    g.disposeNodeMap(mapper);
    
    return result;
  }
  
  /**
   * Equal coordinates put o2 first.
   */
  private static Point2D2[] orderedEnds(Point2D2 o1, Point2D2 o2, boolean horizontal) {
    return (RouterSupport.coordinate(o1, horizontal) < RouterSupport.coordinate(o2, horizontal)) ? new Point2D2[] {o1, o2} : new Point2D2[] {o2, o1};
  }
  
  
  /**
   * Event types used for sweep states.
   * Order of event types reveals the sort order within a single bend.
   */
  private static class SweepEvent implements Comparable {
    /* START has type 0 to give higher priority within the same coordinate */
    private static final int START = 0x00;
    private static final int POINT = 0x01;
    private static final int END = 0x02;
    
    private final int type;
    
    private final Point2D2 point;
    private final Point2D2 other;
    private final boolean horizontal;
    private final boolean fixed;
    
    /**
     * Creates a point event.
     * @param point coordinate
     * @param horizontal
     */
    private SweepEvent(Point2D2 point, boolean horizontal) {
      this(point, null, POINT, horizontal, false);
    }
    
    private SweepEvent(Point2D2 start, Point2D2 end, int type, boolean horizontal, boolean fixed) {
      this.other = end;
      this.type = type;
      this.point = start;
      this.horizontal = horizontal;
      this.fixed = fixed;
    }
    
    private int type() {
      return type;
    }
    
    private double sortKey() {
      // translate point coordinate (x or y) into sort key
      return RouterSupport.coordinate(point, horizontal);
    }
    
    private Point2D2 point() {
      return point;
    }
    
    private boolean horizontal() {
      return horizontal;
    }
    
    public boolean fixed() {
      return fixed;
    }
    
    /**
     * At the same coordinate START sorts before POINT before END, which keeps touching segments in
     * one run.
     */
    public int compareTo(Object obj) {
      // sweep events are sorted first by coordinate sort key and then by type
      SweepEvent edge = (SweepEvent)obj;
      int cmpValue = RouterSupport.compare(sortKey(), edge.sortKey());
      if(cmpValue == 0) {
        cmpValue = DoubleCompare.compare(type(), edge.type());
      }
      return cmpValue;
    }
    
    public String toString() {
      return "SweepEvent [" + typeName(type) + ", horizontal=" + horizontal + ", fixed=" + fixed + ", " + point + ']';
    }
    
    private static String typeName(int type) {
      switch(type) {
        case START: return "START";
        case POINT: return "POINT";
        case END: return "END";
      }
      return "NONE"; 
    }
  }
  
  private static class SweepSegment implements Bounded {
    private final Segment box;
    private final Rect rect;
    private final Edge edge;
    private final Set points;
    
    SweepSegment(Edge edge) {
      LayoutGraph g = (LayoutGraph)edge.graph();
      Point2D2[] coords = RouterSupport.normalize(g.getPath(edge).points());
      // Exactly two normalized points are required. The ends are sorted so box and rect run from
      // the smaller to the larger end.
      if(coords.length != 2) {
        throw new IllegalArgumentException("Edge path length must be equal to 2.");
      }
      Arrays.sort(coords);
      this.edge = edge;
      this.box = new Segment(coords[0].x, coords[0].y, coords[1].x, coords[1].y);
      this.rect = new Rect(coords[0].x, coords[0].y, coords[1].x - coords[0].x, coords[1].y - coords[0].y);
      this.points = new HashSet();
    }
    
    public Rect bounds() {
      return rect;
    }
    
    Segment getBox() {
      return this.box;
    }
    
    Edge getEdge() {
      return edge;
    }
    
    void addPoint(Point2D2 p) {
      points.add(p);
    }
    
    BendList getInteriorPoints() {
      BendList points2 = new BendList(points);
      Point2D2[] coords = RouterSupport.normalize(((LayoutGraph)edge.graph()).getPath(edge).points());
      // Returns the crossing points plus both ends, sorted; ends are added only if not already
      // present. More than two points therefore means a crossing.
      if( !points.contains(coords[0])) {
        points2.add(coords[0]);
      }
      int last = coords.length - 1;
      if( !points.contains(coords[last])) {
        points2.add(coords[last]);
      }
      Collections.sort(points2);
      return points2;
    }
    
  }
  
  /**
   * The thread sweep is responsible for finding all intersections and for identifying all bends.
   */
  static class SweepState {
    
    private final LayoutGraph graph;
    private final Map pointNodes;
    private final Map horizontalEvents;
    private final Map verticalEvents;
    
    private final EdgeDoubleMap fixedEdges;
    private final Set fixedPoints;
    
    SweepState() {
      this.graph = new LabelLayoutGraph();
      this.horizontalEvents = new HashMap();
      this.verticalEvents = new HashMap();
      this.pointNodes = new HashMap();
      this.fixedEdges = EdgeMaps.createEdgeMap();
      this.fixedPoints = new HashSet();
    }
    
    void sweepAll() {
      Iterator e = horizontalEvents.values().iterator();
      while(e.hasNext()) {
        processEvents((List)e.next());
      }
      e = verticalEvents.values().iterator();
      while(e.hasNext()) {
        processEvents((List)e.next());
      }
      
      // resolve x-y intersections
      splitCrossings();
      
      // resolve non x-y intersections
      // - since this transformation will only merge degree 2 nodes
      //   it will not change the crossing order of the actual segments
      mergeDegreeTwo();
    }
    
    /**
     * Order matters. sweepAll builds the segment graph and markTreeEdges reduces it to a tree.
     * removeDeadEnds drops the nodes this leaves isolated, and ensureEdgeNode supplies an inner
     * node. pruneLeaves strips non-fixed leaves, and walkTree orients every edge away from the
     * root. findRootNode needs a non-fixed node of degree above one.
     */
    void build() {
      sweepAll();
      markTreeEdges();
      removeDeadEnds();
      ensureEdgeNode();
      pruneLeaves();
      walkTree(1, null);
    }
    
    LayoutGraph getGraph() {
      return graph;
    }
    
    void addFixedPoint(Point2D2 point) {
      fixedPoints.add(point);
    }
    
    /**
     * Adds a segment for each pair of consecutive coordinates.
     * @param coords
     */
    void addPath(Point2D2[] coords) {
      if(coords.length < 1) {
        return;
      }
      
      // add all edges
      Point2D2 last = coords[0];
      for (int i = 1; i < coords.length; i++) {
        addSegment(last, coords[i]);
        last = coords[i];
      }
    }
    
    void addSegment(Point2D2 x, Point2D2 y) {
      addSegment(x, y, false);
    }
    
    void addSegment(Point2D2 x, Point2D2 y, boolean fixed) {
      
      // create sweep events for segment
      boolean horizontal = RouterSupport.equal(x.getY(), y.getY());
      boolean vertical = RouterSupport.equal(x.getX(), y.getX());
      
      // The RouterSupport.equal tests let near-equal coordinates count as equal. Zero-length segments
      // are dropped; non-orthogonal ones throw.
      if(horizontal && vertical) {
        // no segment
        return;
      }
      if( !horizontal && !vertical) {
        // non-orthogonal segment encountered
        throw new IllegalStateException("Segment is not orthogonal: " + x + " " + y);
      }
      
      // order endpoints for segment
      Point2D2[] coords = orderedEnds( x, y, horizontal );
      // Point events are filed with the opposite orientation, so each segment end can become a
      // vertex on the perpendicular line through it.
      addEvent(new SweepEvent(coords[0], !horizontal));
      addEvent(new SweepEvent(coords[1], !horizontal));
      addEvent(new SweepEvent(coords[0], coords[1], SweepEvent.START, horizontal, fixed));
      addEvent(new SweepEvent(coords[1], coords[0], SweepEvent.END, horizontal, fixed));
    }
    
    
    private void addEvent(SweepEvent event) {
      // Queues are keyed by the exact coordinate as a Double, y for horizontal and x for vertical
      // events, so only bitwise-equal coordinates share a queue.
      Double key = new Double( (event.horizontal()) ? event.point().getY() : event.point().getX());
      
      // build actual event queue
      List q;
      if(event.horizontal()) {
        if(horizontalEvents.containsKey(key)) {
          q = (List)horizontalEvents.get(key);
        } else {
          q = new BendList();
          horizontalEvents.put(key, q);
        }
        q.add(event);
      } else {
        if(verticalEvents.containsKey(key)) {
          q = (List)verticalEvents.get(key);
        } else {
          q = new BendList();
          verticalEvents.put(key, q);
        }
        q.add(event);
      }
    }
    
    /**
     * @return the lines of both directions.
     */
    private List allEvents() {
      List result = new BendList();
      result.addAll(segmentsFor(true));
      result.addAll(segmentsFor(false));
      return result;
    }
    
    List segmentsFor(boolean profitabilityMode) {
      List intermediate = new BendList();
      for(NodeCursor c = graph.nodes(); c.ok(); c.next()) {
        intermediate.add(graph.getCenter(c.node()));
      }
      Collections.sort(intermediate);
      
      // collect the lines through the sorted coordinates
      List result = new BendList();
      NodeIntMap visited = graph.createNodeMap();
      // Visits node centers in sorted order and collects each line once. Nodes of a collected line
      // are skipped, and lines without edges are dropped.
      for(Iterator it = intermediate.iterator(); it.hasNext(); ) {
        Point2D2 p = (Point2D2)it.next();
        Node2 n = nodeFor(p);
        if(visited.getBool(n)) {
          continue;
        }
        RouterSupport.Line line = RouterSupport.Line.collect(graph, n, profitabilityMode);
        if(line.getEdges().isEmpty()) {
          continue;
        }
        result.add(line);
        for(EdgeCursor ec = line.getEdges().edges(); ec.ok(); ec.next()) {
          visited.setBool(ec.edge().source(), true);
          visited.setBool(ec.edge().target(), true);
        }
      }
      graph.disposeNodeMap(visited);
      return result;
    }
    
    /**
     * Creates edges for the given coordinate path and returns these edges.
     */
    private Edge[] buildEdges(List path) {
      // Fewer than two points give no edges. Consecutive points on the same node are collapsed, so
      // no self-loops arise.
      if(path.size() < 2) {
        return new Edge[0];
      }
      
      Node2 lastNode = null;
      List edges = new BendList();
      for(Iterator it = path.iterator(); it.hasNext(); ) {
        Point2D2 current = (Point2D2)it.next();
        Node2 currentNode = nodeFor(current);
        if(lastNode != null && !currentNode.equals(lastNode)) {
          Edge newEdge = graph.createEdge(lastNode, currentNode);
          edges.add(newEdge);
        }
        if(lastNode == null || !currentNode.equals(lastNode)) {
          lastNode = currentNode;
        }
      }
      return (Edge[])edges.toArray(new Edge[edges.size()]);
    }
    
    /**
     * Returns the node that represents the given coordinate.
     * Creates it, if it does not exist yet.
     */
    private Node2 nodeFor(Point2D2 point) {
      // One node per exact point. Because of this, a crossing point shared by two segments becomes
      // a single node that joins them.
      if(pointNodes.containsKey(point)) {
        return (Node2)pointNodes.get(point);
      }
      Node2 node = graph.createNode();
      graph.setSize(node, 10.0, 10.0);
      graph.setCenter(node, point.getX(), point.getY());
      pointNodes.put(point, node);
      return node;
    }
    
    /**
     * Handles the events of one line, sorted by position and then type. active counts open
     * segments; when it drops to 0 the collected coordinates become one chain, so touching or
     * overlapping collinear segments merge. Example: segments 0–5 and 5–9 on one line: at 5 the
     * START sorts before the END, active stays 1, and one chain 0,5,9 is built. fixed counts open
     * fixed segments, and flags[i] marks the edge starting at coords[i]. Unbalanced START or END
     * events throw IllegalStateException, which routeInPlaceImpl catches for rollback.
     */
    private void processEvents(List events) {
      Collections.sort(events);
      int active = 0;
      int fixed = 0;
      BendList coords = new BendList();
      BendList flags = new BendList();
      for(Iterator it = events.iterator(); it.hasNext(); ) {
        SweepEvent ev = (SweepEvent)it.next();
        // process coordinates
        int type = ev.type();
        
        switch(type) {
          case SweepEvent.START: {
            
            // fixed edge was encountered, count it as a fixed event
            if(ev.fixed()) {
              fixed++;
            }
            
            if(coords.isEmpty() || !ev.point().equals(coords.last())) {
          
              // collect endpoints
              coords.add(ev.point());
              
              // if we are inside a fixed span we have to add an edge flag
              flags.add((fixed > 0) ? Boolean.TRUE : Boolean.FALSE );
            } else {
              
              // if we are crossing a fixed event we have to add this flag on 
              // the side of the event
              Boolean b = (Boolean)flags.last();
              // A START at the last collected coordinate adds no point; its fixed state is ORed
              // into the existing flag.
              flags.lastCell().setInfo((b.booleanValue() || fixed > 0) ? Boolean.TRUE : Boolean.FALSE);
            }
            
            // increment active threads
            active++;
          } break;
          
          case SweepEvent.POINT: {
            // points are only added to a path that has already been started
            if(!coords.isEmpty() && !ev.point().equals(coords.last())) {
              coords.add(ev.point());
              flags.add((fixed > 0) ? Boolean.TRUE : Boolean.FALSE);
            }
          } break;
          
          case SweepEvent.END: {
            
            if(coords.isEmpty() || !ev.point().equals(coords.last())) {
              coords.add(ev.point());
            
              // if we are inside a fixed span we have to add an edge flag
              flags.add((fixed > 0) ? Boolean.TRUE : Boolean.FALSE);
            }

            active--;
            
            // if no thread remains create path
            if(active == 0) {
              Edge[] edges = buildEdges(coords);
              int e = 0;
              // buildEdges collapses repeated nodes, so there can be fewer edges than flags; the
              // loop stops at the shorter one.
              for(Cursor2 fs = flags.cursor(); fs.ok() && e < edges.length; fs.next(), e++) {
                /* color fixed edges */
                Boolean b = (Boolean)fs.current();
                fixedEdges.setBool(edges[e], b.booleanValue());
              }
              coords.clear();
              flags.clear();
            } else if(active < 0) {
              throw new IllegalStateException("Event list contains too many end events.");
            }
            
            // a fixed edge was encountered, count it as a fixed event
            // but save this step last
            if(ev.fixed()) {
              fixed--;
            }
          } break;
        }
      
      }
      
      
      if(active > 0) {
        throw new IllegalStateException("Event list contains too many start events.");
      }
    }
    
    private void splitCrossings() {
      BendList segments = new BendList();
      for(EdgeCursor c = graph.edges(); c.ok(); c.next()) {
        SweepSegment s = new SweepSegment(c.edge());
        segments.add(s);
      }
      PairSorter.sort(segments, new PairSorter.PairListener() {
        public void onPair(Object o, Object p) {
          SweepSegment s1 = (SweepSegment)o;
          SweepSegment s2 = (SweepSegment)p;
          // The crossing is added to both segments so both are split at the same node.
          Point2D crossing = RouterSupport.intersection(s1.getBox(), s2.getBox(), true);
          if(crossing != null) {
            Point2D2 newPoint = new Point2D2(crossing.getX(), crossing.getY());
            s1.addPoint(newPoint);
            s2.addPoint(newPoint);
          }
        }
      });
      // split edges
      for(Cursor2 c = segments.cursor(); c.ok(); c.next()) {
        SweepSegment segment = (SweepSegment)c.current();
        BendList interiorPoints = segment.getInteriorPoints();
        
        // create edges
        if(interiorPoints.size() > 2) {
          Edge[] edges = buildEdges(interiorPoints);
          
          // color all fixed edges
          if(fixedEdges.getBool(segment.getEdge())) {
            for(int i = 0; i < edges.length; i++) {
              fixedEdges.setBool(edges[i], true);
            }
          }
          
          graph.changeEdge(segment.getEdge(), edges[0].source(), edges[0].target());
          graph.removeEdge(edges[0]);
        }
      }
    }
    
    private void mergeDegreeTwo() {
      // Works on a copy because nodes are removed in the loop. A non-fixed node with two edges,
      // collinear with its neighbors, is spliced out: one edge is stretched to the far neighbor
      // and the other removed. Fixed points stay as nodes.
      NodeCursor nodes = new NodeList2(graph.nodes()).nodes();
      while(nodes.ok()) {
        Node2 n = nodes.node();
        if(n.degree() == 2 && !fixedPoints.contains(graph.getCenter(n))) {
          EdgeList incident = new EdgeList(n.edges());
          Edge in = incident.firstEdge();
          Edge out = incident.lastEdge();
          if(GeometryUtils.collinear(graph.getCenter(in.opposite(n)), graph.getCenter(out.opposite(n)), graph.getCenter(n))) {
            if(in.source().equals(n)) {
              graph.changeEdge(in, incident.lastEdge().opposite(n), in.target());
            } else {
              graph.changeEdge(in, in.source(), incident.lastEdge().opposite(n));
            }
            
            graph.removeEdge(out);
            graph.removeNode(n);
            // Drops the point entry so nodeFor does not hand out the removed node.
            pointNodes.remove(RouterSupport.snap(graph.getCenter(n)));
          }
        }
        nodes.next();
      }
    }
    
    /**
     * Removes all nodes without edges.
     */
    private void removeDeadEnds() {
      NodeList2 deadEnds = new NodeList2();
      for(NodeCursor c = new NodeList2(graph.nodes()).nodes(); c.ok(); c.next()) {
        if(c.node().degree() == 0) {
          deadEnds.add(c.node());
        }
      }
      
      for(NodeCursor c = deadEnds.nodes(); c.ok(); c.next()) {
        graph.removeNode(c.node());
      }
    }
    
    /**
     * Splits a single remaining edge at its midpoint.
     */
    private void ensureEdgeNode() {
      // A single edge has no inner node, so it is replaced by two edges from a new midpoint node
      // of degree two.
      if(graph.edgeCount() > 1) {
        return;
      }
      
      Edge e = graph.firstEdge();
      graph.removeEdge(e);
      
      Node2 middle = graph.createNode();
      graph.setCenter(middle, Point2D2.midpoint(graph.getCenter(e.source()), graph.getCenter(e.target())));
      graph.createEdge(middle, e.source());
      graph.createEdge(middle, e.target());
    }
    
    private void pruneLeaves() {
      // map nodes to their degree
      NodePriorityQueue degrees = new NodePriorityQueue(graph);
      for(NodeCursor c = graph.nodes(); c.ok(); c.next()) {
        Node2 node = c.node();
        // never remove fixed nodes
        if(!fixedPoints.contains(RouterSupport.snap(graph.getCenter(node)))) {
          degrees.add(node, node.degree());
        }
      }
      
      // find all leaves
      NodeList2 leaves = new NodeList2();
      // Repeatedly takes non-fixed nodes of degree at most one. Nodes stay in the graph until the
      // end, so neighbor priorities are lowered by hand. A branch is cut back to a fixed node or
      // to a node that still has two or more edges. Fixed nodes are never queued and never
      // removed.
      while( !degrees.isEmpty() && degrees.minPriority() <= 1) {
        Node2 node = degrees.removeMin();
        NodeCursor e = node.neighbors();
        while(e.ok()) {
          Node2 n = e.node();
          // Neighbors already taken are no longer queued and are skipped.
          boolean contains = degrees.contains(n);
          if(contains) {
            degrees.changePriority(n, degrees.priority(n) - 1);
          }
          e.next();
        }
        leaves.add(node);
      }
      
      for(NodeCursor e = leaves.nodes(); e.ok(); e.next()) {
        graph.removeNode(e.node());
      }
    }
    
    private PenaltyValueMap buildCostMap(final boolean profitabilityMode) {
      PenaltyValueMap map = new PenaltyValueMap(graph.createEdgeMap(), 1.0);
      List events = allEvents();
      // build cost map
      for(Iterator e = events.iterator(); e.hasNext(); ) {
        RouterSupport.Line line = (RouterSupport.Line)e.next();
        for(EdgeCursor e2 = line.getEdges().edges(); e2.ok(); e2.next()) {
          // Here fixed edges are stored as NaN, which PenaltyValueMap reads as weight 0, so the
          // spanning tree favors them. Other edges take the cost of their line. allEvents lists
          // the lines of both modes, so an edge in both keeps the later value.
          if(profitabilityMode && fixedEdges.getBool(e2.edge())) {
            // fixed edges get no regular cost
            map.setDouble(e2.edge(), Double.NaN);
          } else {
            map.setDouble(e2.edge(), line.cost());
          }
        }
      }
      return map;
    }
    
    /**
     * Removes all edges that are not part of a minimum spanning tree together with
     * the dead ends that arise from this removal.
     */
    private void markTreeEdges() {
      // build cost map
      PenaltyValueMap costs = buildCostMap(true);
      
      // determine spanning tree
      EdgeList tree = SpanningTrees2.shortestTree(graph, costs);
      EdgeDoubleMap treeEdges = graph.createEdgeMap();
      
      RouterSupport.markEdges(treeEdges, tree);
      
      // build list of non-tree edges
      EdgeList nonTree = new EdgeList();
      for(EdgeCursor e = graph.edges(); e.ok(); e.next()) {
        if(!treeEdges.getBool(e.edge())) {
          nonTree.add(e.edge());
        }
      }
      
      // iteratively remove non-tree edges and the dead ends they leave behind
      while(!nonTree.isEmpty()) {
        // Removing a non-tree edge can leave an end with one edge. Unless that end is a fixed
        // point, its last edge is queued too, cutting dangling branches back to the tree. Stripped
        // nodes stay with degree 0 until removeDeadEnds.
        Edge e = nonTree.popEdge();
        graph.removeEdge(e);
      
        Node2[] ends = new Node2[] {e.source(), e.target()};
        Node2 removable = null;
        for(int i = 0; i < ends.length; i++) {
          removable = ends[i];
          if(removable.degree() == 1) {
            if(!fixedPoints.contains(graph.getCenter(removable))) {
              nonTree.push( (removable.firstInEdge() != null) ? removable.firstInEdge() : removable.firstOutEdge());
            }
          }
        }
      }
      
      graph.disposeEdgeMap((EdgeDoubleMap)costs.getDelegate());
    }
    
    private void assignTreeCosts() {
      
      // build cost map
      PenaltyValueMap costs = buildCostMap(true);
      
      // compute tree edges
      EdgeList tree = SpanningTrees2.shortestTree(graph, costs);
      EdgeDoubleMap treeEdges = graph.createEdgeMap();
      RouterSupport.markEdges(treeEdges, tree);
      
      // count the tree degree of all nodes
      NodeIntMap degree = graph.createNodeMap();
      for(EdgeCursor e = tree.edges(); e.ok(); e.next()) {
        Edge te = e.edge();
        degree.setInt(te.source(), degree.getInt(te.source()) + 1);
        degree.setInt(te.target(), degree.getInt(te.target()) + 1);
      }
      
      // create intermediate leaf list
      NodeList2 leaves = new NodeList2();
      for(NodeCursor c = graph.nodes(); c.ok(); c.next()) {
        Node2 node = c.node();
        int deg = degree.getInt(node);
        // filter out non-intersection nodes
        if(deg == 1 && node.degree() > 1) {
          leaves.add(node);
        }
      }
      
      // convert tree to path by continuously removing leafs
      while (!leaves.isEmpty()) {
        Node2 l = leaves.popNode();
        Edge treeEdge = null;
        for(EdgeCursor e = l.edges(); e.ok(); e.next()) {
          treeEdge = e.edge();
          if(treeEdges.getBool(treeEdge)) {
            break;
          }
        }
        if(treeEdge == null) {
          throw new IllegalStateException("Node without MST edge found: " + treeEdge);
        }
        
        // remove tree edge from tree
        treeEdges.setBool(treeEdge, false);
        
        // decrement degree of opposite node
        Node2 opposite = treeEdge.opposite(l);
        int deg = degree.getInt(opposite);
        degree.setInt(opposite, deg - 1);
        
        // new degree is one => intersection is also leaf
        if(degree.getInt(opposite) == 1) {
          leaves.push(opposite);
        }
      }
      
      // convert debug information
      IntValueMap debugInformation = (IntValueMap)graph.getDataProvider("y.layout.router.BusRouter.DEBUG_INFO_DPKEY");
      for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        String msg = (debugInformation.get(edge) == null) ? "" : debugInformation.get(edge) + " ";
        
        if(treeEdges.getBool(edge)) {
          msg += "tree ";
        }
        
        debugInformation.set(edge, msg + "cost=" + costs.getDouble(edge));
      }
      
      // clean up and restore all changes
      graph.disposeNodeMap(degree);
      graph.disposeEdgeMap((EdgeDoubleMap)costs.getDelegate());
      graph.disposeEdgeMap(treeEdges);
    }
    
    
    /**
     * Orients all edges away from the root.
     * @param level
     * @param incoming
     */
    private void walkTree(int level, Edge incoming) {
      // The root comes from findRootNode, which returns null when every node is a leaf or fixed.
      // Recursion depth equals tree depth. On a tree, afterwards every node but the root has
      // exactly one incoming edge; sweepEdges relies on this.
      Node2 current = (incoming == null) ? findRootNode() : incoming.target();
      
      // reverse all incoming edges except the one from the parent
      for(EdgeCursor ec = new EdgeList(current.inEdges()).edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        if(!edge.equals(incoming)) {
          graph.reverseEdge(ec.edge());
        }
      }
      
      for(EdgeCursor nested = current.outEdges(); nested.ok(); nested.next()) {
        walkTree(level + 1, nested.edge());
      }
    }
    
    /**
     * Returns the root node of the tree.
     */
    private Node2 findRootNode() {
      Node2 root = null;
      for(NodeCursor c = graph.nodes(); c.ok(); c.next()) {
        Node2 n = c.node();
        // use the last internal node that is not fixed
        if(n.degree() > 1 && !fixedPoints.contains(graph.getCenter(n))) {
          root = n;
        }
      }
      return root;
    }
    
  }
  
  /**
   * Set of objects kept in insertion order.
   * Removal is delegated to the stored list cells.
   */
  private static class CursorMap {
    final Map map = new HashMap();
    final BendList list = new BendList();
    
    void clear() {
      map.clear();
      list.clear();
    }
    
    void add(Object key) {
      if( !map.containsKey(key)) {
        // New keys go to the front, so iterator() yields the most recently added key first.
        // Duplicate keys are ignored. The cell is kept so remove needs no search.
        ListCursor c = list.addFirst(key);
        map.put(key, c);
      }
    }
    
    void remove(Object key) {
      if(map.containsKey(key)) {
        ListCursor c = (ListCursor)map.remove(key);
        list.removeCell(c);
      }
    }
    
    Iterator iterator() {
      return list.iterator();
    }
    
    boolean isEmpty() {
      return map.isEmpty();
    }
  }
  
  private static class PenaltyValueMap implements IntValueMap {
    private double maxValue;
    private final IntValueMap delegate;
    private final double offset;
    
    private PenaltyValueMap(IntValueMap delegate, double offset) {
      this.delegate = delegate;
      this.offset = offset;
      this.maxValue = -Double.MAX_VALUE;
    }
    
    public IntValueMap getDelegate() {
      return delegate;
    }
    
    /**
     * Non-Double values are ignored.
     */
    public void set(Object obj, Object val) {
      if(val instanceof Double) {
        setDouble(obj, ((Double)val).doubleValue());
      }
    }
    
    public void setDouble(Object obj, double val) {
      delegate.setDouble(obj, val);
      // NaN and infinity are stored but never raise the maximum.
      if( !(Double.isInfinite(val) || Double.isNaN(val))) {
        if(val > maxValue) {
          maxValue = val;
        }
      }
    }
    
    public Object get(Object obj) {
      return new Double(getDouble(obj));
    }
    
    /**
     * Weights are inverted against the largest finite value set so far, plus offset. Example:
     * costs 3, 5 and 8 with offset 1 read as 6, 4 and 1. NaN or infinite costs read as 0, below
     * every finite weight. maxValue only grows, so reads are stable only once all values are set.
     */
    public double getDouble(Object obj) {
      double costs = delegate.getDouble(obj);
      if(Double.isNaN(costs) || Double.isInfinite(costs)) {
        return 0;
      }
      double penalty = Math.max(maxValue - costs, 0);
      return offset + penalty;
    }
    
    public Object getOriginal(Object arg0) {
      return delegate.get(arg0);
    }
    
    public double getOriginalDouble(Object arg0) {
      return delegate.getDouble(arg0);
    }
    
    /**
     * Only object and double access is supported; int and boolean access throws.
     */
    public void setInt(Object key, int value) {
      throw new UnsupportedOperationException();
    }
    
    public void setBool(Object ds, boolean value) {
      throw new UnsupportedOperationException();
    }
    
    public int getInt(Object child) {
      throw new UnsupportedOperationException();
    }
    
    public boolean getBool(Object obj) {
      throw new UnsupportedOperationException();
    }
  }
  
  static class SpanningBuilder {
    
    private LayoutGraph graph;
    /**
     * Template graph for all paths.
     */
    private LayoutGraph parent;
    
    /**
     * Returns true for nodes of degree one.
     */
    private Provider levelOneMapper;
    /**
     * Stores level information for all nodes.
     * Root has level 1, unvisited nodes have level 0.
     */
    private NodeIntMap levels;
    /**
     * Stores parent edge for all nodes.
     */
    private NodeIntMap parentEdges;
    /**
     * Maps points to the edge whose path passes through them.
     */
    private Map pointEdges;
    /**
     * Stores the point to node mapping.
     */
    private Map pointNodes;
    
    /**
     * Template edges that are not processed yet.
     */
    private CursorMap cursors;
    
    /**
     * Stores edges that failed to span the intersection nodes.
     */
    private EdgeList failedEdges;
    
    /**
     * Flag for switching the spanning tree builder on / off.
     */
    private boolean enabled = true;
    
    /**
     * Map each edge to its template edge on the source and target side.
     */
    private Provider sourceProvider;
    private Provider targetProvider;
    
    boolean isEnabled() {
      return enabled;
    }
    
    void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }
    
    EdgeList getFailedEdges() {
      return failedEdges;
    }
    
    /**
     * An empty cursor does nothing. The graph comes from the first edge, so all edges must belong
     * to that LayoutGraph. Order matters: levels first, then all template edges are queued,
     * routing consumes the ones it uses, and only the rest is merged.
     */
    void build(EdgeCursor ec, LayoutGraph template, Provider sources, Provider targets) {
      if(ec.size() == 0) {
        return;
      }
      
      ec.toFirst();
      if(!(ec.edge().graph() instanceof LayoutGraph)) {
        throw new IllegalStateException("Edges must be part of a LayoutGraph.");
      }
      this.graph = (LayoutGraph)ec.edge().graph();
      
      this.parent = template;
      sourceProvider = sources;
      targetProvider = targets;
      
      init();
      
      // compute levels of the template graph
      computeLevels();
      
      // collect all template edges that remain to be processed
      for(EdgeCursor ec2 = template.edges(); ec2.ok(); ec2.next()) {
        cursors.add(ec2.edge());
      }
      ec.toFirst();
      while(ec.ok()) {
        routeEdge(ec.edge());
        ec.next();
      }
      Provider mapProvider = buildParentLookup(template, pointEdges);
      // When disabled, leftover template edges are simply left out.
      while(enabled && !cursors.isEmpty()) {
        mergeEdge((Edge)cursors.iterator().next(), pointEdges, mapProvider);
      }
      
      // replace old graph structure
      dispose();
    }
    
    private Provider buildParentLookup(LayoutGraph g, Map pointEdges) {
      final EdgeDoubleMap lookup = EdgeMaps.createEdgeMap();
      final NodeIntMap nodeLevels = EdgeMaps.createNodeMap();
      // The root is the first template node lying on a routed point. Without one the lookup stays
      // empty and all leftover edges are dropped. Layers start at 1 because the root in layer 0
      // has no parent. Nodes not reached from the root get no entry.
      Node2 root = findRoot(g, pointEdges);
      if(root == null) {
        return lookup;
      }
      NodeList2[] components = Bfs.getLayers(g, new NodeList2(root), false, nodeLevels);
      for(int cmp = 1; cmp < components.length; cmp++) {
        NodeList2 component = components[cmp];
        for(NodeCursor nc = component.nodes(); nc.ok(); nc.next()) {
          Node2 n = nc.node();
          Edge parent = parentEdge(n, nodeLevels);
          if(parent == null) {
            continue;
          }
          EdgeList children = childEdges(n, nodeLevels);
          for(EdgeCursor ec = children.edges(); ec.ok(); ec.next()) {
            lookup.set(ec.edge(), parent);
          }
        }
      }
      return lookup;
    }
    
    private static Node2 findRoot(LayoutGraph gr, Map pointEdges) {
      for(NodeCursor nc = gr.nodes(); nc.ok(); nc.next()) {
        Node2 node = nc.node();
        Point2D2 point = gr.getCenter(node);
        if(pointEdges.containsKey(point)) {
          return node;
        }
      }
      return null;
    }
    
    /**
     * Returns the first incident edge to a node with a smaller level, or null. Edges to a node of
     * the same level are neither parent nor child edges.
     */
    private static Edge parentEdge(Node2 node, Provider levels) {
      int lvl = levels.getInt(node);
      for(EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
        Edge ie = ec.edge();
        Node2 in = ie.opposite(node);
        int nlvl = levels.getInt(in);
        if(nlvl < lvl) {
          return ie;
        }
      }
      return null;
    }
    
    private static EdgeList childEdges(Node2 node, Provider levels) {
      EdgeList result = new EdgeList();
      int lvl = levels.getInt(node);
      for(EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node2 in = e.opposite(node);
        int nlvl = levels.getInt(in);
        if(nlvl > lvl) {
          result.add(e);
        }
      }
      return result;
    }
    
    private void init() {
      this.parentEdges = parent.createNodeMap();
      this.levels = parent.createNodeMap();
      pointNodes = new HashMap();
      pointEdges = new HashMap();
      cursors = new CursorMap();
      failedEdges = new EdgeList();
      levelOneMapper = new ValueMapper() {
        public Object get(Object obj) {
          return getBool(obj) ? Boolean.TRUE : Boolean.FALSE;
        }
        public boolean getBool(Object obj) {
          return obj instanceof Node2 && ((Node2)obj).degree() == 1;
        }
      };
    }
    
    /**
     * failedEdges is kept so getFailedEdges still works after build.
     */
    private void dispose() {
      parent.disposeNodeMap(levels);
      parent.disposeNodeMap(parentEdges);
      cursors = null;
      pointEdges = null;
      
      sourceProvider = null;
      targetProvider = null;
      
      parent = null;
    }
    
    private void routeEdge(Edge original) {
      try {
        // Both lookups give template edges whose target is the node at the dummy end (see
        // buildTemplateGraph), so the route runs between those nodes.
        Node2 source = ((Edge)sourceProvider.get(original)).target();
        Node2 target = ((Edge)targetProvider.get(original)).target();
        BendList path;
        if(source.equals(target)) {
          path = loopPath(source);
        } else {
          path = treePath(source, target);
        }
        graph.setPoints(original, path);
        for(Cursor2 c = path.cursor(); c.ok(); c.next()) {
          Point2D2 p = (Point2D2)c.current();
          // Every routed point maps to its edge; mergeEdge and findRoot attach leftover template
          // edges through these points. A later edge overwrites a shared point.
          pointEdges.put(p, original);
        }
        
      } catch (IllegalStateException ise) {
        // setPoints has not run yet, so a failed edge keeps its old points.
        failedEdges.add(original);
      }
    }
    
    private void mergeEdge(Edge e, Map pointEdges, Provider lookup) {
      
      if(pointEdges.containsKey(parent.getCenter(e.source())) || pointEdges.containsKey(parent.getCenter(e.target()))) {
        
        // the already merged end is the start
        final Point2D2 start;
        final Point2D2 end;
        if(pointEdges.containsKey(parent.getCenter(e.source()))) {
          start = parent.getCenter(e.source());
          end = parent.getCenter(e.target());
        } else {
          start = parent.getCenter(e.target());
          end = parent.getCenter(e.source());
        }
        
        // get graph edge that will be modified
        Edge g = (Edge)pointEdges.get(start);
        // The end point now belongs to g, so later leftover edges can attach there and chain
        // outward.
        pointEdges.put(end, g);
        
        cursors.remove(e);
        
        // look up original path
        Point2D2[] path = RouterSupport.normalize(graph.getPath(g).points());
        Point2D2[] newPoints = new Point2D2[path.length + 2];
        
        // search bend for start and insert first point
        int i;
        // The snapped start must occur among the normalized path points, or this search runs past
        // the end of the array. Points before it are copied unchanged.
        for(i = 0; !path[i].equals(RouterSupport.snap(start)); i++) {
          newPoints[i] = path[i];
        }
        newPoints[i] = RouterSupport.snap(start);
        
        // insert second point
        newPoints[i + 1] = end;
        
        // insert all remaining points
        while(i < path.length) {
          newPoints[i + 2] = path[i];
          i++;
        }
        graph.setPath(g, new Path(newPoints));
        return;
      } else {
        // Neither end is routed yet. The edge towards the root from lookup is merged first, then
        // this edge is retried. Without a lookup entry the edge is dropped, so every call ends
        // with e removed from cursors.
        Edge original = (Edge)lookup.get(e);
        if(original != null) {
          mergeEdge(original, pointEdges, lookup);
          
          // recall
          mergeEdge(e, pointEdges, lookup);
          return;
        } else {
          this.cursors.remove(e);
          return;
        }
      }
    }
    
    
    
    /*
     * Returns a path that leaves the node and comes back to it.
     */
    
    private BendList loopPath(Node2 node) {
      // Goes to the source of the first incoming template edge and back, with the far point listed
      // twice. The node must have an incoming edge. That edge is consumed.
      BendList result = new BendList();
      
      result.add( parent.getCenter(node) );
      result.add( parent.getCenter(node.firstInEdge().source()) );
      result.add( parent.getCenter(node.firstInEdge().source()));
      result.add( parent.getCenter(node) );
      
      cursors.remove(node.firstInEdge());
      
      return result;
    }
    
    /*
     * Returns the points of the tree path between the two nodes.
     */
    
    private BendList treePath(Node2 source, Node2 target) {
      // Climbs parent edges from the deeper node until both levels match, then from both nodes at
      // once until they meet. Example: levels 4 and 2 take two single steps on the source side,
      // then paired steps. Each parent edge used is removed from cursors, so it is not merged
      // again. Level 0 means no leaf reached the node; the IllegalStateException puts the edge
      // into failedEdges.
      final int sourceLvl = levels.getInt(source);
      final int targetLvl = levels.getInt(target);
      
      // first check for invalid level (must not be zero)
      if(sourceLvl == 0 || targetLvl == 0) {
        throw new IllegalStateException("Reached level '0' which is not used in the template graph.");
      } else if(targetLvl < sourceLvl) {
        Edge parentEdge = (Edge)parentEdges.get(source);
        cursors.remove(parentEdge);
        
        // target is nearer to the root than source
        Node2 newSource = parentEdge.opposite(source);
        BendList path = treePath(newSource, target);
        path.addFirst( parent.getCenter(source) );
        return path;
      } else if(sourceLvl < targetLvl) {
        Edge parentEdge = (Edge)parentEdges.get(target);
        cursors.remove(parentEdge);
        
        Node2 newTarget = parentEdge.opposite(target);
        BendList path = treePath(source, newTarget);
        path.addLast( parent.getCenter(target) );
        return path;
      } else if(source.equals(target)) {
        BendList result = new BendList();
        result.add( parent.getCenter(source) );
        return result;
      } else {
        Edge parentEdge = (Edge)parentEdges.get(source);
        cursors.remove(parentEdge);
        Edge targetEdge = (Edge)parentEdges.get(target);
        cursors.remove(targetEdge);
        
        Node2 newSource = parentEdge.opposite(source);
        Node2 newTarget = targetEdge.opposite(target);
        BendList path = treePath(newSource, newTarget);
        
        path.addFirst( parent.getCenter(source) );
        path.addLast( parent.getCenter(target) );
        
        return path;
      }
    }
    
    private void computeLevels() {
      NodeList2 worklist = new NodeList2();
      for(NodeCursor nc = parent.nodes(); nc.ok(); nc.next()) {
        Node2 n = nc.node();
        
        // operate on level 1 nodes
        if(levels.getInt(n) <= 0 && levelOneMapper.getBool(n)) {
          levels.setInt(n, 1);
          pointNodes.put( parent.getCenter(n), n );
          
          worklist.push(n);
          
          // determine level for all successor nodes
          while(!worklist.isEmpty()) {
            Node2 current = worklist.popNode();
            
            int modifiedLevel = levels.getInt(current) + 1;
        
            for(EdgeCursor ec = current.edges(); ec.ok(); ec.next()) {
              Edge e = ec.edge();
              Node2 m = e.opposite(current);
              
              // already modified by a different predecessor
              if(levels.getInt(m) != 0) {
                continue;
              }
              parentEdges.set(m, e);
              levels.setInt(m, modifiedLevel);
              pointNodes.put( parent.getCenter(m), m );
              // Reached leaves are path ends and are not expanded further.
              if( !levelOneMapper.getBool(m)) {
                worklist.push(m);
              }
            }
          }
        }
      }
    }
    
  }
  
  /**
   * Copies the edges of a path graph into a target graph and
   * connects them to the given end nodes.
   */
  private static class PathBuilder {
    
    private final Map created = new HashMap();
    
    private NodeIntMap nodeMap;
    private Map sourcePoints;
    
    /**
     * Stores the added edges.
     */
    private EdgeList result;
    
    private LayoutGraph graph;
    private LayoutGraph target;
    
    private IntValueMap valueMap;
    
    private PathBuilder() {
    }
    
    private void init(LayoutGraph target, LayoutGraph graph, Map sourcePoints) {
      this.graph = graph;
      this.target = target;
      this.sourcePoints = sourcePoints;
      
      this.result = new EdgeList();
      this.nodeMap = target.createNodeMap();
      this.valueMap = null;
    }
    
    private void reset() {
      // clean up
      created.clear();
      target.disposeNodeMap(nodeMap);
      
      valueMap = null;
      graph = null;
      target = null;
      sourcePoints = null;
    }
    
    EdgeList build(LayoutGraph target, LayoutGraph path, Map sourcePoints, Map transferIds) {
      init(target, path, sourcePoints);
      final ValueSetter sourceIdDpSetter;
      final ValueSetter targetIdDpSetter;
      if(this.target.getDataProvider(BusRouter.SOURCE_ID_DPKEY) instanceof ValueSetter &&
         this.target.getDataProvider(BusRouter.TARGET_ID_DPKEY) instanceof ValueSetter) {
        sourceIdDpSetter = (ValueSetter)this.target.getDataProvider(BusRouter.SOURCE_ID_DPKEY);
        targetIdDpSetter = (ValueSetter)this.target.getDataProvider(BusRouter.TARGET_ID_DPKEY);
      } else {
        sourceIdDpSetter = null;
        targetIdDpSetter = null;
      }
      
      for(EdgeCursor e = path.edges(); e.ok(); e.next()) {
        Edge edge = e.edge();
        Node2 s = mapNode(edge.source());
        Node2 t = mapNode(edge.target());
        Edge newEdge = target.createEdge(s, t);
        result.add(newEdge);
        
        // set the end points of edges that end at existing end nodes
        if(nodeMap.getBool(s)) {
          Point2D2 p = path.getCenter(edge.source());
          target.setSourcePointAbs(newEdge, p);
          
          // transfer ids if required from node to edge
          if(transferIds != null && sourceIdDpSetter != null) {
            sourceIdDpSetter.set(newEdge, transferIds.get(p));
          }
        }
        if(nodeMap.getBool(t)) {
          Point2D2 p = path.getCenter(edge.target());
          target.setTargetPointAbs(newEdge, p);
          
          // transfer ids if required from node to edge
          if(transferIds != null && targetIdDpSetter != null) {
            targetIdDpSetter.set(newEdge, transferIds.get(p));
          }
          
        }
      }
      
      reset();
      return result;
    }
    
    private Node2 mapNode(Node2 node) {
      Point2D2 p = graph.getCenter(node);
      if(sourcePoints == null || !sourcePoints.containsKey(p)) {
        return newNode(node);
      } else {
        // A leaf at a thread end connects straight to the original end node. An inner node there
        // gets a new node plus an extra edge to the original end, so the end stays attached when
        // the bus runs through it. created ensures this happens once per point.
        if(node.degree() == 1) {
          Node2 result = (Node2)sourcePoints.get(p);
          nodeMap.setBool(result, true);
          return result;
        } else if(created.containsKey(p)) {
          return (Node2)created.get(p);
        } else {
          Node2 result = newNode(node);
          Node2 otherEnd = (Node2)sourcePoints.get(p);
          Edge edge = target.createEdge(result, otherEnd);
          target.setTargetPointAbs(edge, p);
          this.result.add(edge);
          return result;
        }
      }
    }
    
    private Node2 newNode(Node2 node) {
      Point2D2 p = graph.getCenter(node);
      if(created.containsKey(p)) {
        return (Node2)created.get(p);
      } else {
        Node2 result = target.createNode();
        target.setCenter(result, p);
        created.put(p, result);
        return result;
      }
    }
  }
  
}
