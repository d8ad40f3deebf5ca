package app.graph;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeDoubleMap;
import app.base.EdgeList;
import app.base.BendList;
import app.base.Node2;
import app.base.Provider;
import app.geom.Point2D2;
import app.util.EdgeMaps;

/**
 * Restores the original end points of edges with marked source or target
 * labels after the delegate layout ran, either by adding bends at the
 * original points or by resetting the end points.
 */
public class EndpointLabelPlacer extends AbstractLabelLayouter {
  /**
   * When true, original end points come back as extra bends; when false, the end points are reset
   * directly.
   */
  private boolean enabled = true; 
  
  /**
   * Creates new instance
   */
  public EndpointLabelPlacer() {
  }
  
  public EndpointLabelPlacer(final LabelLayouter core) {
    super(core);
  }

  public boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  

  public boolean accepts( final LayoutGraph graph ) {
    return acceptsCore(graph);
  }

  public void layoutGraph( final LayoutGraph graph ) {
    if( getDelegate() == null ) {
      return;
    }
    // look up the mark providers; if they are not present,
    // only the delegate layout is applied
    
    Provider sourceSel = graph.getDataProvider(
      EdgeLabelKeys.SOURCE_SELECTION_KEY);
    Provider targetSel = graph.getDataProvider(
      EdgeLabelKeys.TARGET_SELECTION_KEY);
    
    if(sourceSel == null && targetSel == null) {
      applyDelegateLayout(graph);
      return;
    }
    
    // store original end points
    EdgeDoubleMap src = EdgeMaps.createEdgeDoubleMap();
    EdgeDoubleMap tgt = EdgeMaps.createEdgeDoubleMap();
    EdgeList modifiedEdges = new EdgeList();
    
    for (EdgeCursor edges = graph.getEdges(); edges.valid();edges.next()) {
      Edge e = edges.current();
      
      // An edge without a provider or without a LabelSelection entry counts as unmarked.
      boolean sourceLabels = hasMarkedLabel(e, sourceSel);
      if (sourceLabels) {
        src.set(e, graph.getSourcePoint( e ));
        modifiedEdges.add(e);
      }

      if (hasMarkedLabel(e,targetSel)) {
        tgt.set(e, graph.getTargetPoint( e ));
        // don't add same edge twice
        if (src.get(e) == null) {
          modifiedEdges.add(e);
        }
      }
    }
   
    // End points must be captured before the delegate runs, because it may move them.
    applyDelegateLayout( graph );
   
    // restore the end points of marked edges
    for (EdgeCursor edges = modifiedEdges.edgeCursor(); edges.valid(); edges.next()) {
      Edge e = edges.current();
      Point2D2 p;
      BendList bends = null;

      p = (Point2D2) src.get(e);
      // Nothing changes when the delegate left the end point where it was.
      if (p != null && !graph.getSourcePoint(e).equals(p)) {
        if (enabled) {
          bends = graph.getBends(e);
          // Stored points are relative to the node's center, so they are turned into absolute bend
          // coordinates through offsetPoint.
          bends.addFirst(offsetPoint(p, e.source(), graph));
        } else {
          graph.setSourcePoint( e, p );
        }
      }
      p = (Point2D2) tgt.get(e);
      if (p != null && !graph.getTargetPoint(e).equals(p)) {
        if (enabled) {
          // Reuses the list from the source step so both bends land on the same list before
          // setBends.
          bends = (bends == null) ? graph.getBends(e) : bends;
          bends.addLast(offsetPoint(p, e.target(), graph));
          
          if(LayoutGraph.DEBUG) {
            graph.setTargetPoint( e, p );
          }
        } else {
          graph.setTargetPoint( e, p ); 
        }
      }
      if(bends != null){
        graph.setBends(e, bends);
      }
    }
  }

  private static Point2D2 offsetPoint(final Point2D2 p, final Node2 node, final LayoutGraph layout) {
    Point2D2 p2 = new Point2D2(layout.getCenterX(node)+p.getX(), layout.getCenterY(node)+p.getY());
    return p2;
  }

  private static boolean hasMarkedLabel(final Edge e, final Provider p) {
    return p != null && p.get(e) != null && ((LabelSelection)p.get(e)).isSelected();
  }
}
