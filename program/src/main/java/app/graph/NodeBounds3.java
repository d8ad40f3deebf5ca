package app.graph;

import app.geom.NodeLabelData;
import app.geom.Point2D2;

/**
 * A NodeBounds2 implementation for top-left anchored boxes.
 */
public class NodeBounds3 implements NodeBounds2 {

	/**
	 * The bounds of this box.
	 */
	protected double x, y, width, height;
	
	/**
	 * Creates a NodeBounds2 with default values.
	 */
	public NodeBounds3() {}
	
	/**
	 * Creates a <code>NodeBounds2</code> copied from <code>b</code>.
	 */
	public NodeBounds3(NodeBounds2 b) {
		this(b.getX(), b.getY(), b.getWidth(), b.getHeight());
	}
	
	/**
	 * Creates a new bounds with the specified attributes.
	 */
	public NodeBounds3(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Creates a new instance with the given location and
	 * dimensions.
	 */
	public NodeBounds3(Point2D2 center, NodeLabelData data) {
		// Centers the box on the point: center (50, 40) with size 20 by 10 gives corner (40, 35).
		this(center.x - (data.width/2), center.y - (data.height/2), data.width, data.height);
	}
	
	/* (non-Javadoc)
	 * @see NodeBounds2#setLocation(double, double)
	 */
	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	/* (non-Javadoc)
	 * @see NodeBounds2#setCenter(double, double)
	 */
	public void setCenter(double centerX, double centerY) {
		// Uses the current size, so set the size first; a later setSize keeps the corner, not the
		// center.
		x = centerX - (width/2);
		y = centerY - (height/2);
	}

	
	/* (non-Javadoc)
	 * @see NodeBounds2#setSize(double, double)
	 */
	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	/* (non-Javadoc)
	 * @see NodeBounds2#getWidth()
	 */
	public double getWidth() {
		return width;
	}
	
	/* (non-Javadoc)
	 * @see NodeBounds2#getHeight()
	 */
	public double getHeight() {
		return height;
	}
	/* (non-Javadoc)
	 * @see NodeBounds2#getX()
	 */
	public double getX() {
		return x;
	}
	
	/* (non-Javadoc)
	 * @see NodeBounds2#getY()
	 */
	public double getY() {
		return y;
	}
}
