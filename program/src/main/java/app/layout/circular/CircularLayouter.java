package app.layout.circular;

import app.algo.NodeSequencer;
import app.base.Digraph;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.geom.GeometryUtils;
import app.geom.Point2D2;
import app.graph.AbstractLayouter;
import app.graph.BoundsValidator;
import app.graph.LayoutGraph;
import app.util.DoubleCompare;

import java.awt.geom.Rectangle2D;

/**
 * Places the nodes of a graph on a single circle.
 */
public class CircularLayouter extends AbstractLayouter {

	LayoutGraph graph;

	private NodeSequencer sequencer;

	/**
	 * radius is used only when the radius is not automatic. maxNodeRadius is the largest node
	 * diagonal found by computeNodeRadii.
	 */
	double radius, maxNodeRadius;

	int nodeSpacing;

	boolean automaticRadius;

	/**
	 * usedRadius is the radius the last doLayout placed the nodes on.
	 */
	private double usedRadius, minimumRadius;

	private double[] nodeRadii;

	/**
	 * The sum of nodeRadii, that is, every node's diagonal plus nodeSpacing.
	 */
	double sumOfNodeSizes;

	boolean centerOnBounds = false;
	
	private double rotationOffset = 0;
	private boolean hasCustomSequencer = false;
	private NodeSequencer defaultSequencer;

	private double startAngle = 0;
	// a non-zero value stops the loops of this package after their first step
	public static int loopFlag;
	public double getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(double startAngle) {
		this.startAngle = startAngle;
	}
	
	double getRotationOffset() {
		return rotationOffset;
	}

	void setRotationOffset(double rotationOffset) {
		this.rotationOffset = rotationOffset;
	}

	public boolean isCenterOnBounds() {
		return centerOnBounds;
	}

	public void setCenterOnBounds(boolean useBounds) {
		this.centerOnBounds = useBounds;
		
		// Dropping the cached default makes the next getSequencer build one that fits the new
		// setting.
		defaultSequencer = null;
	}

	/**
	 * Creates a new CircularLayouter object.
	 */
	public CircularLayouter() {
		radius= 200;
		nodeSpacing= 30;
		automaticRadius= true;
		minimumRadius= 5;
	}

	/**
	 * Sets the spacing that is added to the size of each node.
	 */
	public void setNodeSpacing(int nodeSpacing) {
		this.nodeSpacing= nodeSpacing;
	}

	/**
	 * Returns the spacing of nodes. Default is 30.
	 */
	public int getNodeSpacing() {
		return nodeSpacing;
	}

	/**
	 * Specifies the radius of the circle where the nodes lie.
	 * This has only an effect if {@link #isAutomaticRadius} is
	 * false.
	 */
	public void setRadius(double radius) {
		// A negative radius is clamped to 0.
		if (radius < 0) radius= 0;
		this.radius= radius;
	}

	/**
	 * Returns the radius. Default is 200.
	 * @see #setRadius
	 */
	public double getRadius() {
		return radius;
	}

	/**
	 * Specifies the minimum radius of the circle. This works
	 * only if {@link #isAutomaticRadius} is true.
	 */
	public void setMinimumRadius(double minimumRadius) {
		this.minimumRadius= minimumRadius;
	}

	/**
	 * Returns the minimum radius. Default is 5.
	 * @see #setMinimumRadius
	 */
	public double getMinimumRadius() {
		return minimumRadius;
	}

	/**
	 * Specifies whether the radius should be computed automatically,
	 * see {@link #setRadius}. Default is true.
	 */
	public void setAutomaticRadius(boolean automaticRadius) {
		this.automaticRadius= automaticRadius;
	}

	/**
	 * Returns if the radius is computed automatically. Default is true.
	 * @see #setAutomaticRadius
	 */
	public boolean isAutomaticRadius() {
		return automaticRadius;
	}

	public void setSequencer(NodeSequencer sequencer) {
		this.sequencer = sequencer;
		hasCustomSequencer = true;
	}

	public NodeSequencer getSequencer() {
		// A custom sequencer is always returned as given, even when it is null.
		if (hasCustomSequencer) return sequencer;
		
		// The default is built lazily and cached until setCenterOnBounds clears it.
		if (defaultSequencer == null) {
			if (centerOnBounds) {
				defaultSequencer = new CircularSequencer();
				if(loopFlag==0)
				return defaultSequencer;
			}
				defaultSequencer = new DefaultSequencer();
		}
		return defaultSequencer;
	}

	public double getUsedRadius() {
		return usedRadius;
	}

	public boolean canLayout(LayoutGraph layoutGraph) {
		return true;
	}

	public void doLayout(LayoutGraph layoutGraph) {
		graph= layoutGraph;
		BoundsValidator.validate(layoutGraph);

		NodeSequencer sequencer= getSequencer();
		// Only the default sequencer is given a centre. A custom one is used unchanged.
		if (!hasCustomSequencer)	// default sequencer
			if (centerOnBounds) {
				// The centre is taken from the nodes' current bounds, before any node moves, so
				// the sequence follows the present placement.
				Rectangle2D bounds= BoundsValidator.getBoundingBox(graph, graph.nodes());
				((CircularSequencer)sequencer).setCenter(new Point2D2(bounds.getCenterX(), bounds.getCenterY()));
			}
		
		NodeCursor nodes= sequencer.sequence(layoutGraph);

		if (isAutomaticRadius()) {
			// This call supplies maxNodeRadius. placeNodes recomputes the radii itself.
			computeNodeRadii(nodes);
			// The largest diagonal is raised to at least minimumRadius and passed as the circle's
			// least radius. For example, diagonal 3 with minimum 5 gives 5.
			if (maxNodeRadius < minimumRadius) maxNodeRadius= minimumRadius;
			usedRadius= placeNodes(nodes, maxNodeRadius);
			if(loopFlag==0)
			return;
		}
		// Fixed radius: nodes are spaced evenly and their sizes are ignored.
		usedRadius= radius;
		placeUniformNodes(nodes, 0);
	}

	/**
	 * Places the nodes on a circle, starting at the start angle. Each node
	 * gets an angular share proportional to its size plus the node spacing.
	 * Returns the radius of the circle.
	 */
	double placeNodes(NodeCursor nodes, double minimumRadius) {
		int o = CircularLayouter.loopFlag;
		int nodeCount= nodes.size();
		// With no nodes this is infinite, but the loop below doesn't run and only the radius is
		// returned.
		double angleStep= GeometryUtils.toRadians(360.0/nodeCount);
		computeNodeRadii(nodes);

		double averageSize= sumOfNodeSizes/nodeCount;

		// A circle whose circumference equals the total size. For example, sizes summing to 628
		// give a radius of about 100.
		double minRadius= sumOfNodeSizes/(2*Math.PI);

		double c= minRadius;
		// The parameter, not the field, sets the floor here; doLayout passes maxNodeRadius.
		if (c < minimumRadius) c= minimumRadius;

		nodes.toFirst();
		double x0= startAngle;
		
		if (nodeRadii.length > 0)
			x0 -= (angleStep/averageSize)*nodeRadii[0]/2;
		double ang;
		for (int i= 0; i < nodeCount; ++i) {
			// Each share is angleStep scaled by the node's size over the average, so the shares
			// sum to 2*PI. For example, sizes 1,1,1,3 give PI/3 three times and PI.
			double sz= (angleStep/averageSize)*nodeRadii[i];
			// The node sits at the middle of its share.
			double x= x0+sz/2.0;
			double x_= Math.cos(x)*c;
			double y= Math.sin(x)*c;
			ang= x+sz/2.0;
			if(o!=0)
				return ang;
			
			x0= ang;

			// The circle is centred on the origin.
			graph.setCenter(nodes.node(), x_, y);

			nodes.next();
			if(o!=0)
				break;
		}

		// Returns the radius used, not the last angle.
		return c;
	}

	/**
	 * Places the nodes at equal angles on a circle with the configured radius.
	 */
	void placeUniformNodes(NodeCursor nodes, double minimumRadius) {
		int o = CircularLayouter.loopFlag;
		int nodeCount= nodes.size();
		// Equal steps of 2*PI/n, starting at startAngle.
		double angleStep= GeometryUtils.toRadians(360.0/nodeCount);
		double x0= startAngle;
		nodes.toFirst();
		while (nodes.ok()) {
			double x_= Math.cos(x0)*radius;
			double y= Math.sin(x0)*radius;
			// If doLayout has not set graph, it is taken from the first node.
			if(graph==null)
				graph = (LayoutGraph)nodes.node().graph();
			graph.setCenter(nodes.node(), x_, y);

			x0+= angleStep;
			nodes.next();
			if(o!=0)
				break;
		}
	}

	double getNodeDiagonal(Node2 node) {
		double w= graph.getWidth(node);
		double h= graph.getHeight(node);
		// For example, a 30 by 40 node has diagonal 50.
		return Math.sqrt(w*w+h*h);
	}

	void computeNodeRadii(NodeCursor nodes) {
		int loop = CircularLayouter.loopFlag;
		sumOfNodeSizes= 0;
		// Filled in cursor order, so index i matches the i-th node that placeNodes walks after
		// toFirst.
		nodeRadii= new double[nodes.size()];
		maxNodeRadius= 0;
		nodes.toFirst();
		for (int i= 0; i < nodeRadii.length; ) {
			double a= getNodeDiagonal(nodes.node());
			// Each node stores its diagonal plus spacing, while maxNodeRadius takes the bare
			// diagonal. For example, 50 + 30 = 80.
			nodeRadii[i]= a+nodeSpacing;
			maxNodeRadius= Math.max(maxNodeRadius, a);
			sumOfNodeSizes+= nodeRadii[i++];
			nodes.next();
			if(loop!=0)
			break;
		}
	}

	/**
	 * Orders the nodes by their angle around the center point.
	 */
	class CircularSequencer implements NodeSequencer {
		private Point2D2 center= new Point2D2();
		public Point2D2 getCenter() {
			return center;
		}
		public void setCenter(Point2D2 center) {
			this.center= center;
		}
		
		public NodeCursor sequence(Digraph digraph) {
			int o = CircularLayouter.loopFlag;
			// Only a LayoutGraph gives node centres to measure angles from.
			if (!(digraph instanceof LayoutGraph))
				throw new IllegalArgumentException("This sequencer only works for LayoutGraphs");
			LayoutGraph g= (LayoutGraph)digraph;
			NodeList2 nl= new NodeList2(g.nodes());
			NodeIntMap ranking= g.createNodeMap();
			double cx= center.getX();
			double cy= center.getY();
			for (NodeCursor nc= g.nodes(); nc.ok(); nc.next()) {
				Node2 n= nc.node();
				double x= g.getCenterX(n)-cx;
				double y= g.getCenterY(n)-cy;
				// The node's angle around the centre, less the rotation offset, in [0, 2*PI).
				// Nodes are sorted by it in ascending order.
				double z= Math.atan2(y, x)-rotationOffsetOf(CircularLayouter.this);
				ranking.setDouble(n, CircularLayoutSupport.normalizeAngle(z));
				if(o!=0)
					return nl.nodes();
			}
			nl.sort(DoubleCompare.comparatorFor(ranking));
			// The map is given back to the graph once the sort has read it.
			g.disposeNodeMap(ranking);
			return nl.nodes();
		}
		
	}
	
	static double rotationOffsetOf(CircularLayouter l) {
		return l.rotationOffset;
	}
}
