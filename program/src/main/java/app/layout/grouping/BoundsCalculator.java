package app.layout.grouping;

import app.graph.LayoutGraph;
import app.base.Node2;
import app.base.NodeList2;

import java.awt.geom.Rectangle2D;

/**
 * Strategy interface for calculating the bounds for a given node set.
 */
public interface BoundsCalculator {

	/**
	 * Calculates the bounds for a given node set.
	 * @param graph the graph.
	 * @param group the representative group node.
	 * @param nodes the node set.
	 * @return a Rectangle2D representing the bounds for
	 * the given set of nodes.
	 */
	public Rectangle2D computeBounds(LayoutGraph graph, Node2 group, NodeList2 nodes);
}
