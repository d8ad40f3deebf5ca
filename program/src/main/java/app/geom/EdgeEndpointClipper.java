/*
 * Walks every node and, for each edge touching it, clamps the edge's end at that node into the
 * node's bounding rectangle. An edge is met once from its source node and once from its target
 * node, and each visit handles only the end that belongs to the current node. A self-loop has both
 * ends checked in a single visit. clipToBounds clamps in place through the list cursor, and the
 * point list is then written back with setPoints.
 */
package app.geom;

import app.graph.AbstractLabelLayouter;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;
import app.graph.NodeBounds2;
import app.base.BendList;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.ListCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.geom.Point2D2;

/**
 * Moves the first and the last point of each edge into the bounds of the
 * edge's source and target node. Points that already lie inside the node
 * bounds are left unchanged.
 */
public class EdgeEndpointClipper extends AbstractLabelLayouter {
	

	/**
	 * With no core set, any graph is accepted; otherwise the answer is the core's.
	 */
	public boolean accepts( final LayoutGraph graph ) {
		final LabelLayouter layouter = getCore();
		return (layouter == null || layouter.accepts( graph ));
	}
	
	
	public void layoutGraph( final LayoutGraph graph ) {	
		for (final NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			final Node2 source = nc.node();
		
			for (final EdgeCursor ec = source.edges(); ec.ok(); ec.next()) {
				final Edge edge = ec.edge();
				final BendList bendList = graph.getPoints( edge );
				if (edge.source() == source) {
					// Requires the point list to hold at least one point, and each value read here
					// must be a Point2D2.
					final ListCursor lc = bendList.cellAt( 0 );
					final Point2D2 point = (Point2D2)lc.getValue();
					
					final NodeBounds2 bounds = graph.getBounds(source);
					// Bounds are inclusive, so a point lying exactly on the rectangle's border
					// counts as inside and is not moved.
					if (!(point.getY() >= bounds.getY() && point.getY() <= (bounds.getY() + bounds.getHeight()) &&
						  point.getX() >= bounds.getX() && point.getX() <= (bounds.getX() + bounds.getWidth())))
					{
						clipToBounds(bounds, lc);
					}
				}
				if (edge.target() == source) {
					final ListCursor lc = bendList.cellAt( bendList.size() - 1 );
					final Point2D2 point = (Point2D2)lc.getValue();
								
					final NodeBounds2 bounds = graph.getBounds(source);
					if (!(point.getY() >= bounds.getY() && point.getY() <= (bounds.getY() + bounds.getHeight()) &&
						  point.getX() >= bounds.getX() && point.getX() <= (bounds.getX() + bounds.getWidth())))
					{
						clipToBounds(bounds, lc);
					}
				}
				
				graph.setPoints( edge, bendList );
			}
		}
	}
	
	/**
	 * Clamps x and y independently, so a point lying diagonally outside ends on the nearest
	 * corner. With bounds at (10, 10) and size 20 by 20, point (5, 40) becomes (10, 30).
	 */
	private void clipToBounds(NodeBounds2 bounds, final ListCursor lc) {
		Point2D2 source = (Point2D2)lc.getValue();
		if (source.getY() < bounds.getY()) {
			source = new Point2D2(source.x, bounds.getY());
			lc.setValue(source);	
		}
		if(source.getX() < bounds.getX()) {
			source = new Point2D2(bounds.getX(), source.y);
			lc.setValue(source);
		}
		if(source.getY() > bounds.getY() + bounds.getHeight()) {
			source = new Point2D2(source.x, bounds.getY() + bounds.getHeight());
			lc.setValue(source);
		}
		if(source.getX() > bounds.getX() + bounds.getWidth()) {
			source = new Point2D2(bounds.getX() + bounds.getWidth(), source.y);
			lc.setValue(source);
		}
	}
}
