/*
 * Places edge labels in two passes over a GraphLayout view. In the first pass, each label whose
 * placement info does not allow the right side gets a CandidateLabelLayout model, a default
 * parameter and initial bounds. The core layouter then chooses among the candidates using
 * CandidateScoring. In the second pass, each such label's layout is rebuilt from the parameter
 * held on its candidate and stored in the placement info. CandidateLabelLayout wraps a
 * SideLabelModel, drops the candidates its side constraints exclude and adds the label's current
 * position as one more candidate.
 */
package app.graph;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.BendList;
import app.base.ListCursor;
import app.base.Provider;
import app.geom.NodeLabelData;
import app.geom.Point2;
import app.geom.Point2D2;
import app.graph.labeling.CoreLabelLayouter;
import app.graph.labeling.DefaultCoreLabelLayouter;

/**
 * A layouter that places edge labels by creating candidates from the
 * registered label layout data and letting a <code>CoreLabelLayouter</code>
 * choose among them.
 */
public class CandidateLabelLayouter extends AbstractLabelLayouter {
  
  /**
   * The constructor's snap and prefer settings go only to this default instance; an instance
   * passed to setLayouter is used as given.
   */
  private CoreLabelLayouter layouter = new DefaultCoreLabelLayouter();
  
  /**
   * Creates a new instance of <code>CandidateLabelLayouter</code>.
   */ 
  public CandidateLabelLayouter() {
    layouter.setSnapToEdges(true);
    layouter.setPreferCandidates(true);
  }

  /**
   * Sets the <code>CoreLabelLayouter</code>.
   */
  public void setLayouter(CoreLabelLayouter layouter) {
    this.layouter = layouter;
  }

  /**
   * The core <code>LabelLayouter</code> that is used for candidate
   * selection.
   */
  public CoreLabelLayouter getLayouter() {
    return layouter;
  }

  public boolean accepts( final LayoutGraph graph ) {
    return true;
  }

  public void layoutGraph( final LayoutGraph graph ) {
    // The delegate runs first, so candidate placement starts from the geometry the delegate
    // produced.
    LabelLayouter delegate = getDelegate();
    if (delegate != null) {
      delegate.layoutGraph(graph);
    }

    placeLabelsWithCandidates(graph);
  }
  
  private void placeLabelsWithCandidates(final LayoutGraph graph)  {
    GraphLayout gl = new GraphLayout( graph );
    BendList lpList = new BendList();
    
    // this will hold the constraints that influence the choice of candidates
    Provider labelLayoutData = 
      graph.getDataProvider( LabelLayoutKey.KEY ); 
    
    // Fails before any label is changed when the graph holds no placement infos.
    if( labelLayoutData == null ){
      throw new IllegalStateException( "No LabelLayoutData registered with graph!");
    }
    
    for( EdgeCursor ec = gl.getEdges(); ec.valid(); ec.next() ){
      Edge e = ec.current();
      Edge original = (Edge) gl.getEdgeObject( e );
      
      LabelCandidate[] labels = gl.getEdgeLabels( e );
      // The array is read by label index, so it must hold at least as many entries as the edge has
      // labels, in the same order; a shorter array throws ArrayIndexOutOfBoundsException.
      LabelPlacementInfo[] placements = (LabelPlacementInfo[]) labelLayoutData.get( original );
      LabelPath edgeModel = gl.getLabelModel( e );
      NodeBounds2 sourceBounds = gl.getNodeLayout( e.source());
      NodeBounds2 targetBounds = gl.getNodeLayout( e.target());
      
      for( int i = 0; i < labels.length; i++ ){
        LabelPlacementInfo info = placements[i];
        // Labels whose constraints allow the right side keep their model and are neither placed
        // nor written back; the second pass applies the same test, so both passes cover the same
        // labels.
        if( info.getSideConstraints().isRightAllowed() ){
          continue;
        }
        // Every label that reaches this line must be a MutableLabelCandidate, or the cast throws.
        MutableLabelCandidate modelInfo = (MutableLabelCandidate) labels[i];
        modelInfo.setModel( new CandidateLabelLayout(info, e));        
        // createDefaultParameter reads the edge's owner graph, so the parameter comes from the
        // label's current geometry there; createLabelLayout then turns it into bounds on the
        // layout view's path and node bounds.
        Object param = modelInfo.getModel().createDefaultParameter();
        Point2 lp = modelInfo.getModel().createLabelLayout( info.getLabel().getLabelData(),
            edgeModel, sourceBounds, targetBounds, param );
        
        modelInfo.setParameter( param );
        modelInfo.setLayoutBounds( lp );
        modelInfo.setSideConstraints( info.getSideConstraints() );
        
        lpList.add( modelInfo  );
      }
    }
    
    // nothing to place
    if( lpList.isEmpty() ){
      return;
    }
    
    // A new CandidateScoring replaces whatever scoring the core layouter had, on every call.
    layouter.setScoring( new CandidateScoring() );
    // The empty list passes no node labels, so only the collected edge label candidates are laid
    // out.
    layouter.layoutLabels( gl, new BendList(), lpList );
    
    
    for( EdgeCursor ec = gl.getEdges(); ec.valid(); ec.next() ){
      Edge e = ec.current();
      Edge original = (Edge) gl.getEdgeObject( e );
      
      LabelCandidate[] labels = gl.getEdgeLabels( e );      
      for( int i = 0; i < labels.length; i++ ){
        LabelPlacementInfo info = ((LabelPlacementInfo[])labelLayoutData.get( original ))[i];
        if( info.getSideConstraints().isRightAllowed() ){
          continue;
        }
        
        LabelCandidate modelInfo = labels[i];
        // Uses the parameter stored on the candidate once layoutLabels has returned, together with
        // fresh path and node bounds from the layout view.
        Point2 labelPl = modelInfo.getModel().createLabelLayout( info.getLabel().getLabelData(), 
            gl.getLabelModel( e ), gl.getNodeLayout( e.source()), 
            gl.getNodeLayout( e.target()), modelInfo.getParameter());
        
        info.setPlacement(labelPl);
      }
    }
    
  }
  
  /**
   * Inner class that implements <code>PlacementCostFunction</code> and scores
   * candidates by their ratio and the side constraints of their label.
   */
  static class CandidateScoring implements PlacementCostFunction  {
    /**
     * Scores a candidate.
     */
    public double costOf( final PlacementContext context ) {
      
      // Owners that are not label candidates have no side constraints to read and get a flat cost
      // of 1.
      if( !(context.getOwner() instanceof LabelCandidate) ){
        return 1;
      }
      
      LabelSideConstraints lsc = 
        ((LabelCandidate)context.getOwner()).getSideConstraints();
      
      // Kept unchanged when the candidate data is not a SideLabelParameter.
      double spread = 0.9;
      Object data = context.getData();
      if( data instanceof SideLabelModel.SideLabelParameter ){
        SideLabelModel.SideLabelParameter slp = (SideLabelModel.SideLabelParameter) data;
        
        // Example with ratio 0.2: left only gives 0.8, top only gives 0.2, and any other mix gives
        // 0.5 + 0.3 = 0.8. At ratio 0.5, all three give 0.5.
        if(lsc.isLeftAllowed() && 
            !lsc.isRightAllowed() &&
            !lsc.isTopAllowed()){
          spread = 1.0d - slp.getRatio();
        } else if( lsc.isTopAllowed() && 
            !lsc.isLeftAllowed() && 
            !lsc.isRightAllowed()) {
          spread = slp.getRatio();
        } else {
          // This mixed case is symmetric around ratio 0.5, where it equals 0.5.
          spread = .5 + Math.abs( .5 - slp.getRatio() );
        } 
      }
      
      return spread;
    }
  }
  
  /**
   * Inner class that implements <code>LabelModel</code> by wrapping a
   * <code>SideLabelModel</code> and filtering its candidates by the side
   * constraints of a label placement.
   */
  private static class CandidateLabelLayout implements LabelModel{
    SideLabelModel model;
    LabelPlacementInfo label;
    
    // needed to retrieve the label path on which the label is placed
    Edge edge;
    
    /**
     * When isModelFlexible is true, the model is built with 1 and the constructor returns. With
     * LayoutGraph.DEBUG set, it falls through instead, and the 0 model, which every other case
     * gets, replaces it.
     */
    CandidateLabelLayout( final LabelPlacementInfo label, Edge edge){
      this.edge = edge;
      this.label = label;
      if(isModelFlexible()){
        model = new SideLabelModel( (byte) 1 );    
        if (!LayoutGraph.DEBUG) {
          return;
        }
      }
      
      model = new SideLabelModel( (byte) 0 );    
    }
    
    boolean isModelFlexible(){
      // Returns the negation of the constraints' isFlexible.
      return !label.getSideConstraints().isFlexible();
    }
    

    public Object computeParameter(final Point2 labelBounds, final LabelPath path, final NodeBounds2 sourceBounds, 
            final NodeBounds2 targetBounds) {
      // Always throws, so parameters for this model come only from createDefaultParameter or
      // createCandidateLayers.
      throw new UnsupportedOperationException();
    }

    public Object createDefaultParameter() {
      // The edge's owner must be a LayoutGraph or the cast throws; the path and node bounds come
      // from that graph, not from the layout view.
      LayoutGraph sgraph = (LayoutGraph) this.edge.getOwner();
      LabelPath path = sgraph.getLabelPath( this.edge );
      NodeBounds2 sourceBounds = sgraph.getNodeBounds( this.edge.source() );
      NodeBounds2 targetBounds = sgraph.getNodeBounds( this.edge.target() );
      return model.computeParameter( this.label.getLabel(), path, sourceBounds, targetBounds );
    }

    public BendList createCandidateLayers(LabelCandidate candidate, final LabelPath path, final NodeBounds2 sourceBounds,
                                           final NodeBounds2 targetBounds) {
      // Reference parameter computed from the label's current geometry; candidates are filtered by
      // comparing their ratio with it.
      SideLabelModel.SideLabelParameter param = (SideLabelModel.SideLabelParameter) model.computeParameter( this.label.getLabel(), path, sourceBounds, targetBounds );
      LabelSideConstraints lsc = this.label.getSideConstraints();
      byte pos = lsc.getSide();
      
      BendList candidates = model.createCandidateLayers( candidate, path, sourceBounds, targetBounds);
      
      // remove the candidates that are not allowed by the side constraints
      for( ListCursor lc = candidates.firstCell(); lc != null; lc = lc.next() ){
        PlacedLabel cl = (PlacedLabel) lc.current();
        SideLabelModel.SideLabelParameter clp = (SideLabelModel.SideLabelParameter) cl.getData();
        // Example with reference ratio 0.4 and side 1: candidates at 0.3 stay, while those at 0.4
        // or 0.7 are removed; side 2 keeps only ratios above 0.4. The later checks drop candidates
        // at position 3 unless bottom is allowed, and at position 4 unless corners are allowed.
        if( pos == 1 &&
            clp.getRatio() >= param.getRatio() ){
          candidates.remove( lc );
        } else if( pos == 2 &&
            clp.getRatio() <= param.getRatio() ){
          candidates.remove( lc );
        } else if( !lsc.isBottomAllowed() && 
            clp.getPosition() == 3 ){
          candidates.remove( lc );
        } else if( !lsc.isCornerAllowed() && 
            clp.getPosition() == 4 ){
          candidates.remove( lc );
        }
      }
      
      // The label's current position is added after filtering, so it remains a choice even when
      // every model candidate was removed; its last flag is the constraints' isFlexible.
      PlacedLabel cl = new PlacedLabel( new Point2D2( this.label.getX(), this.label.getY()),
          new NodeLabelData( this.label.getWidth(), this.label.getHeight()),param, candidate, !this.isModelFlexible());

      candidates.add( cl );
      
      return candidates;
    }

    public Point2 createLabelLayout(NodeLabelData labelSize, final LabelPath path, final NodeBounds2 sourceBounds,
                                    final NodeBounds2 targetBounds, final Object parameter) {
      // Layout is delegated unchanged to the wrapped SideLabelModel.
      return model.createLabelLayout( labelSize, path, sourceBounds, targetBounds, parameter );
    }
    
  }
}
