package app.graph;

import app.base.Node2;
import app.geom.Point2;
import app.geom.NodeLabelData;

/**
 * A label layout that belongs to a node.
 */
public class LabelItem implements EdgeLabel {
	
	/**
	 * getParameter and setParameter are not overridden, so this label keeps no model parameter,
	 * and getParameter and getUserData give null.
	 */
	private EdgeLabelModel model;
	/**
	 * Only stored and returned here. Placing the label uses the box and the model.
	 */
	private Object value;
	
	private Point2 box;
	private Node2 node;
	
	/**
	 * Creates a new item for labeling with dimensions
	 * <code>size</code>.
	 * @param model the model by which the label is positioned.
	 * @param value the value to be placed in the label.
	 * @param size the dimensions of the label
	 * @param node the node the label belongs to
	 */
	public LabelItem
		(EdgeLabelModel model, Object value, NodeLabelData size, Node2 node) {
		this.model = model;
		this.value = value;
		
		this.node = node;
		
		this.box = new Point2(size);
	}
	
	
	
	/**
	 * Creates a new item for labeling with box
	 * <code>b</code>.
	 */
	public LabelItem
		(EdgeLabelModel model, Object value, Point2 b, Node2 node) {
		this.model = model;
		this.value = value;
		
		// The given box is kept itself, so changing it afterwards moves this label.
		this.box = b;
		this.node = node;
	}
	
	/* (non-Javadoc)
	 * @see EdgeLabel#getPosition()
	 */
	public NodeLabelData getPosition() {
		return box.getSize();
	}
	

	/* (non-Javadoc)
	 * @see EdgeLabel#getBox()
	 */
	public Point2 getBox() {
		return box;
	}
	
	/* (non-Javadoc)
	 * @see EdgeLabel#getModel()
	 */
	public EdgeLabelModel getModel() {
		return model;
	}
	
	/* (non-Javadoc)
	 * @see EdgeLabel#setValue(Object)
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/* (non-Javadoc)
	 * @see EdgeLabel#getValue()
	 */
	public Object getValue() {
		return value;
	}

	/* (non-Javadoc)
	 * @see EdgeLabel#getNode()
	 */
	public Node2 getNode() {
		return node;
	}
}
