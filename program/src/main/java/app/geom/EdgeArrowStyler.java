/*
 * Runs the wrapped core layouter and then rewrites the end offsets of edges so that arrows attach
 * at the middle of a chosen side of their end nodes. layoutGraph first picks the edges to change
 * through createFilter. That choice depends on the mode and on a data provider looked up under the
 * source or target arrow key. For each matching edge it reads a LabelSelection per end from the
 * EdgeLabelKeys providers and turns it into an offset with arrowOffset, and ends without a
 * selection are reset to offset zero.
 */
package app.geom;

import app.graph.AbstractLabelLayouter;
import app.graph.BoundsValidator;
import app.graph.EdgeLabelKeys;
import app.graph.LabelLayouter;
import app.graph.LabelSelection;
import app.graph.LayoutGraph;
import app.graph.NodeBounds2;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Provider;
import app.geom.Point2D2;
import app.util.EdgeFilter;

public class EdgeArrowStyler extends AbstractLabelLayouter {

	// Modes
	public static final byte NONE_MODE   = 0;
	/**
	 * The mode values are 0, 2 and 4, and setMode accepts only these three.
	 */
	public static final byte SOURCE_MODE = 2;
	public static final byte TARGET_MODE = 4;
	
	// Attributes
	private byte mode = NONE_MODE;
	/**
	 * These are the data keys createFilter looks up: sourceArrow in SOURCE_MODE and targetArrow in
	 * TARGET_MODE. Both start as selection keys of LabelLayouter, and the setters keep them from
	 * ever becoming null.
	 */
	private Object sourceArrow = LabelLayouter.EDGE_SELECTION_KEY;
	private Object targetArrow = LabelLayouter.NODE_SELECTION_KEY;
	

	public EdgeArrowStyler(LabelLayouter core) {
		super(core);
	}
	
	public EdgeArrowStyler() {
		this(null);
	}
	
	
	public byte getMode() {
		return mode;
	}

	/**
	 * Any byte other than the three mode constants throws and leaves the current mode unchanged.
	 */
	public void setMode(byte value) {
		switch (value) {
			case NONE_MODE:
			case SOURCE_MODE:
			case TARGET_MODE:
				mode = value;
				break;
				
			default:
				throw new IllegalArgumentException
					("Argument '" + value + "' not allowed.");
		}
	}
	

	public Object getTargetArrow() {
		return targetArrow;
	}

	/**
	 * Null is rejected, so createFilter always has a key to pass to getDataProvider in
	 * TARGET_MODE.
	 */
	public void setTargetArrow(Object targetArrow) {
		if(targetArrow == null) {
			throw new IllegalArgumentException("null");
		}
		this.targetArrow = targetArrow;
	}

	
	public Object getSourceArrow() {
		return sourceArrow;
	}

	public void setSourceArrow(Object sourceArrow) {
		if(sourceArrow == null) {
			throw new IllegalArgumentException("null");
		}
		this.sourceArrow = sourceArrow;
	}

	
	public boolean accepts(LayoutGraph graph) {
		return coreAccepts( graph );
	}

	/**
	 * The core layout always runs first, even when the graph has no edges or no filter can be
	 * built; offsets are only rewritten afterwards.
	 */
	public void layoutGraph(LayoutGraph graph) {
		doLayoutCore( graph );
		
		if (graph.edgeCount() > 0) {
			final EdgeFilter filter = createFilter(graph);
			
			// A missing provider for the mode's key yields no filter, and then no edge offset
			// changes at all.
			if (filter == null) {
				return;
			}
			
			final Point2D2 zero = Point2D2.ORIGIN;
			final Provider     sourceSelectionProvider = graph.getDataProvider( EdgeLabelKeys.SOURCE_KEY );
			final Provider     targetSelectionProvider = graph.getDataProvider( EdgeLabelKeys.TARGET_KEY );
			
			for (final EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
				final Edge edge = ec.edge();
				
				if (filter.matches(edge)) {
					// Each matching edge has its path reset before either end offset is set.
					BoundsValidator.resetPath(graph, edge, false);
					
					// A missing provider is handled like a missing value: the end falls to the
					// else branch and gets offset zero.
					final Object sourceValue =
						(sourceSelectionProvider == null ? null : 
									sourceSelectionProvider.get( edge ));
			
					if (sourceValue instanceof LabelSelection) {
						final LabelSelection sourceArrowLocation = (LabelSelection) sourceValue;
						// strong selections keep their current offset
						if (!sourceArrowLocation.isStrong()) {
							graph.setSourceOffset( edge,
									arrowOffset(
									sourceArrowLocation, graph.getBounds(edge.source())));
						}
					} else {
						// Any value that is not a LabelSelection, null included, gives the source
						// end offset zero, which arrowOffset measures from the node center.
						graph.setSourceOffset( edge, zero );
					}
					
					final Object targetValue =
						(targetSelectionProvider == null ? null : 
									targetSelectionProvider.get( edge ));
					
					if (targetValue instanceof LabelSelection) {
						final LabelSelection targetArrowLocation = (LabelSelection) targetValue;
						if (!targetArrowLocation.isStrong()) {
							graph.setTargetOffset(edge,
									arrowOffset(
									targetArrowLocation, graph.getBounds(edge.target())));
						}
					} else {
						graph.setTargetOffset( edge, zero );
					}
				}
			}
		}
	}
	
	/**
	 * Returns null when the mode needs a provider and the graph has none for that key; layoutGraph
	 * treats null as nothing to do.
	 */
	private EdgeFilter createFilter(final LayoutGraph graph) {
		EdgeFilter filter = null;
		
		switch (getMode()) {
			case NONE_MODE:
				filter = new AcceptAllFilter();
				break;
				
			case SOURCE_MODE:
			{
				final Provider provider = graph
								.getDataProvider(getSourceArrow());
					
				if (provider == null) {
					return null;
				}
					
				// In SOURCE_MODE the provider is asked for a boolean with the edge itself as the
				// key.
				filter = new SourceEndFilter(provider);
			}
				break;
						
			case TARGET_MODE:
			{
				final Provider provider = graph
								.getDataProvider(getTargetArrow());
					
				if (provider == null) {
					return null;
				}
					
				// In TARGET_MODE the provider is asked with the edge's two end nodes, so an edge
				// matches if either node is marked.
				filter = new EitherEndFilter(provider);
			}
				break;
						
			// Falls back to accepting every edge, the same as NONE_MODE.
			default:
				filter = new AcceptAllFilter();
		}
		return filter;
	}

	/**
	 * Offset from the node center to the middle of the node side given by the selection.
	 */
	private static Point2D2 arrowOffset(
							final LabelSelection selection,
							final NodeBounds2 bounds)
	{
		// Half sizes give the distance from the center to a side. For a node 40 wide and 20 high,
		// side 4 yields (20, 0) and side 1 yields (0, -10).
		final double w2 = bounds.getWidth() * 0.5d;
		final double h2 = bounds.getHeight() * 0.5d;
		
		switch (selection.getSide()) {
			case 1:
				return new Point2D2(0.0d, -h2);
				
			case 2:
				return new Point2D2(0.0d,  h2);
				
			case 4:
				return new Point2D2( w2, 0.0d);
				
			case 8:
				return new Point2D2(-w2, 0.0d);
		}
		// Any side value other than 1, 2, 4 or 8 gives offset zero.
		return Point2D2.ORIGIN;
	}
	
	private static class AcceptAllFilter implements EdgeFilter {
		public boolean matches(Object item) {
			return true;
		}
	}
	
	private static class SourceEndFilter implements EdgeFilter {
		private final Provider lookup;
		
		SourceEndFilter(Provider lookup) {
			this.lookup = lookup;	
		}
		
		public boolean matches(Object item) {
			return lookup.getBool(item);
		}
	}
	
	private static class EitherEndFilter implements EdgeFilter {
		private final Provider lookup;
		
		EitherEndFilter(Provider lookup) {
			this.lookup = lookup;	
		}
		
		public boolean matches(Object item) {
			// The item must be an Edge; the cast throws for anything else.
			final Edge edge = (Edge) item;
			return lookup.getBool(edge.source())
				   || lookup.getBool(edge.target());
		}
	}
}
