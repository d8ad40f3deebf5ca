package app.graph;

import app.geom.Point2D2;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A straight-forward layout data holder, which uses maps to store
 * the layout data.
 */
public class LayoutMap implements LabelDataProvider {
	/**
	 * Keys are the nodes and edges as given; lookups use their equals and hashCode, and every
	 * getter returns null for an object never set.
	 */
	Map bounds = new HashMap();
	Map labels = new HashMap();
	Map paths = new HashMap();

	/**
	 * Sets the bounds.
	 * @param node the node, which bounds to set.
	 * @param b the new bounds for the node.
	 */
	public void setBounds(Object node, NodeBounds2 b) {
		bounds.put(node, b);
	}
	
	/**
	 * Sets the <code>LabelPath</code> for an object.
	 * @param node the object, which path to set.
	 * @param p the new path for the object.
	 */
	public void setPath(Object node, LabelPath p) {
		paths.put(node, p);
	}
	
	/**
	 * Returns the <code>LabelPath</code> for the specified object.
	 * @see #setPath
	 */
	public LabelPath getLabelModel(Object node) {
		return (LabelPath)paths.get(node);
	}
	
	/**
	 * Returns the bounds for the specified node.
	 * @see #setBounds
	 */
	public NodeBounds2 getNodeBounds(Object node) {
		return (NodeBounds2)bounds.get(node);
	}

	/**
	 * Set labels for an object.
	 */
	public void setLabels(Object owner, EdgeLabel[] labels) {
		// Labels and label candidates share one map, so an object holds one array or the other; a
		// later call of either setter replaces the earlier entry, and reading it back with the
		// other getter throws ClassCastException.
		this.labels.put(owner,labels);
	}
	
	/**
	 * Returns the labels for an object.
	 */
	public EdgeLabel[] getLabels(Object owner) {
		return (EdgeLabel[]) labels.get(owner);
	}
	
	/**
	 * Sets the label candidates for an edge.
	 */
	public void setEdgeLabels(Object edge, LabelCandidate[] labels) {
		this.labels.put(edge, labels);
	}
	
	/**
	 * Returns the label candidates for an edge.
	 */
	public LabelCandidate[] getEdgeLabelModels(Object edge) {
		return (LabelCandidate[]) labels.get(edge);
	}

	/**
	 * Calculates and returns the bounding rectangle of the layout.
	 */
	public Rectangle getBounds() {
		boolean localAssert = LayoutGraph.skipLoops;
		
		// Extremes start at the opposite ends of the double range, so the first box or point
		// replaces them.
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		
		NodeBounds2 b;
		for (Iterator iter = bounds.values().iterator(); iter.hasNext();) {
			b = (NodeBounds2)iter.next();
			
			double x = b.getX();
			double y = b.getY();
			double w = b.getWidth();
			double h = b.getHeight();
			
			minX = Math.min(x, minX);
			minY = Math.min(y, minY);
			maxX = Math.max(x+w, maxX);
			maxY = Math.max(y+h, maxY);
			
			if (localAssert)
				break;
			else if (!localAssert)
				continue;
		}
		
		LabelPath p;
		Point2D2 point;
		// Only the bend points of each path count here; a path's end points are left out.
		for (Iterator iter = paths.values().iterator(); iter.hasNext();) {
			p = (LabelPath)iter.next();
			
			for (int i = 0; i < p.pointCount(); i++) {
				point = p.getPoint(i);
				
				minX = Math.min(point.getX(), minX);
				minY = Math.min(point.getY(), minY);
				maxX = Math.max(point.getX(), maxX);
				maxY = Math.max(point.getY(), maxY);
				
				if (localAssert)
					return new Rectangle(
						(int)minX,
						(int)minY,
						(int)(maxX - minX),
						(int)(maxY - minY));
				else if (localAssert)
					break;
			}
		}	
		
		// Still at Double.MAX_VALUE only when no box and no bend point was seen.
		if ((minX != Double.MAX_VALUE) || (minY != Double.MAX_VALUE)) {
			// Rounds outwards so the integer rectangle covers every box; a box at (1.5, 2.2) of
			// size 10 by 5 gives (1, 2, 11, 6).
			minX = Math.floor(minX);
			minY = Math.floor(minY);
			maxX = Math.ceil(maxX);
			maxY = Math.ceil(maxY);
		} else
			return new Rectangle(0, 0, -1, -1);
		
		return new Rectangle(
			(int)minX,
			(int)minY,
			(int)(maxX - minX),
			(int)(maxY - minY));
	}
}
