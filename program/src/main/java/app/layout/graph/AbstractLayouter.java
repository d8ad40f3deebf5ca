package app.layout.graph;

import app.geom.Point2D2;
import app.graph.LayoutGraph;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.base.Provider;
import app.util.EdgeMaps;

/**
 * Base for level-based layouts. Node positions along a level are held in positions only between
 * initPositions and reset inside doLayout.
 */
public abstract class AbstractLayouter implements Layouter
{
    // space between node boundaries
    protected double nodeSpacing = 20;

    // vertical space between levels
    protected double levelSpacing = 60;

    // edge spacing
    protected double edgeSpacing = 5;

    // offset
    protected double offset = 0;
    
    // nodes with an entry in this map get no margins
    protected NodeIntMap nodeSizes;

    // key of the edge data provider that can enlarge the gap below a level
    protected  Object rootNode;

    // used to layout input graph
    protected LayoutGraph graph;
    
    /**
     * Static, so one request stops every instance. It is only read here, never cleared, and an
     * abort returns with the graph partly updated.
     */
    public static boolean abortRequested;


    /**
     * Sets the edge spacing.
     * @param space the edge spacing.
     */
    public void setEdgeSpacing(double space)
    {
        edgeSpacing = space;
    }    

    /**
     * Sets the offset.
     * @param space the offset.
     */
    public void setOffset(double space)
    {
        offset = space;
    }
        

    /**
     * Returns the edge spacing.
     * @return the edge spacing.
     */
    public double getEdgeSpacing()
    {
        return edgeSpacing;
    }    

    /**
     * Returns the offset.
     * @return the offset.
     */
    public double getOffset()
    {
        return offset;
    }    

    /**
     * Sets the space between nodes.
     * @param space the space between nodes.
     */
    public void setNodeSpacing(double space)
    {
        nodeSpacing = space;
    }
    

    /**
     * Set the vertical space between levels.
     * @param space the vertical space between levels.
     */
    public void setLevelSpacing(double space)
    {
        levelSpacing = space;
    }
    

    /**
     * Sets the node map; nodes with an entry get no margins.
     */
    public void setNodeSizes(NodeIntMap nodeSizes)
    {
        this.nodeSizes = nodeSizes;
    }

    /**
     * Returns the space between nodes.
     * @return the space between nodes.
     */
    public double getNodeSpacing()
    {
        return nodeSpacing;
    }
    

    /**
     * Returns the vertical space between levels.
     * @return the vertical space between levels.
     */
    public double getLevelSpacing()
    {
        return levelSpacing;
    }


    public void setRootNode(Object key)
    {
        rootNode = key;
    }

    /**
     * Do the actual level layout.
     * Set y-Coordinate of each level's nodes.
     * @param graph the graph to be layed out.
     * @param list cursors over the nodes of each level.
     */
    public void layoutLevels(LayoutGraph graph, NodeCursor[] list)
    {
        // Levels are stacked top-down from y 0. Each level is as tall as its tallest node, and the
        // gap below it is levelSpacing or the largest value the rootNode provider gives for any
        // edge at that level's nodes.
        int i;
        double levelOffset = 0; // current level's y-offset

        // Level Layout - Compute y-coordinate of each level
        final double[] sizyLevel = new double[list.length]; // height of each level
        
        for (i=0; i < list.length; i++) {  // levels
            double maxHeight = 0; 
            NodeCursor cursor = list[i];
            
            cursor.toFirst();
            while (cursor.valid()) { // level's components
                maxHeight = Math.max(maxHeight, graph.getHeight(cursor.current()));
                cursor.next();
                if (abortRequested) {
                	return;
                }
            }
            sizyLevel[i] = maxHeight;
            
			// center each node vertically within its level
            
			cursor.toFirst();
        	while (cursor.valid()) { // level's components
            	// Centers the node within its level's band and keeps its x. Example: level height
            	// 40 and node height 20 give dy 10.
            	final double dy = (sizyLevel[i] - graph.getHeight(cursor.current())) / 2;
            	graph.setLocation( cursor.current(), new Point2D2(graph.getX(cursor.current()), levelOffset + dy));
                cursor.next();
                if (abortRequested) {
                	return;
                }
        	}

			double vOffset = getLevelSpacing();
        
	        
			if (rootNode != null) {
			    final Provider slopes = graph.getProvider(rootNode);
			    if (slopes != null) {
			        for (cursor.toFirst(); cursor.valid(); cursor.next()) {
			            for (EdgeCursor ec = cursor.current().getEdgeCursor(); ec.valid(); ec.next()) {
			                // Edge values can only widen the gap, never shrink it below
			                // levelSpacing.
			                vOffset = Math.max(vOffset, slopes.getDouble(ec.current()));
			                if (abortRequested) {
								return;
			                }
			            }
			            if (abortRequested) {
							return;
			            }
			        }
			    }
			}
			// Example: level height 40 and spacing 60 place the next level 100 below this one.
			levelOffset += sizyLevel[i] + vOffset;
			// Rewinds the cursor so callers can iterate the level again.
			cursor.toFirst();
            if (abortRequested) {
            	return;
            }
        }
    }
    

    /**
     * Computes the y-coordinates of the nodes of every level.
     */
    public void layoutNodes(LayoutGraph graph, NodeList2[] nodes)
    {
        final NodeCursor[] cursors = new NodeCursor[nodes.length];
        for (int i = 0; i < nodes.length; ++i) {
            cursors[i] = nodes[i].cursor();
            if (abortRequested) {
				return;
            }
        }
        layoutLevels(graph, cursors);
    }

    
    public void doLayout(LayoutGraph graph, NodeList2[] nodelists, Provider node2pos)
    {
        // Order matters: graph must be set before initPositions reads it, and configure is the
        // only step that sees positions, since reset clears them.
        this.graph = graph;
        this.initPositions(nodelists);
        this.configure(nodelists, node2pos);
        this.reset();
    }
    
    protected abstract void configure(NodeList2[] nodelists, Provider node2pos);
    
    public double getLeftBound(Node2 node)
    {
        return graph.getX(node) - getLeftMargin(node);
    }
    
    public double getRightBound(Node2 node)
    {
        return graph.getX(node) + graph.getWidth(node) + getRightMargin(node);
    }
    
    public double getTopBound(Node2 node)
    {
        return graph.getY(node) - getTopMargin(node);
    }
    
    public double getBottomBound(Node2 node)
    {
        return graph.getY(node) + graph.getHeight(node) + getBottomMargin(node);
    }

    public double getTotalWidth(Node2 node)
    {
        return graph.getWidth(node) + getLeftMargin(node) + getRightMargin(node) ;
    }
    
    public double getTotalHeight(Node2 node)
    {
        return graph.getHeight(node) + getTopMargin(node) + getBottomMargin(node);
    }
 
    public double getLeftMargin(Node2 node)
    {
        // Nodes with an entry in nodeSizes get zero margin on every side; nodeSizes must be set
        // before any margin getter is called.
        if (nodeSizes.get(node) != null) {
            return 0;
        }
        final Provider p = graph.getProvider(LEFT_MARGIN);
        return p != null ? p.getDouble(node) : 0.0d;
    }
    
    public double getRightMargin(Node2 node)
    {
        if (nodeSizes.get(node) != null) {
            return 0;
        }
        final Provider p = graph.getProvider(RIGHT_MARGIN);
        return p != null ? p.getDouble(node) : 0.0d;
    }
    
    public double getTopMargin(Node2 node)
    {
        if (nodeSizes.get(node) != null) {
            return 0;
        }
        final Provider p = graph.getProvider(TOP_MARGIN);
        return p != null ? p.getDouble(node) : 0.0d;
    }
    
    public double getBottomMargin(Node2 node)
    {
        if (nodeSizes.get(node) != null) {
            return 0;
        }
        final Provider p = graph.getProvider(BOTTOM_MARGIN);
        return p != null ? p.getDouble(node) : 0.0d;
    }
    
    public double getCenterX(Node2 node)
    {
        // Distance from the left bound to the node's center. Example: width 30 and left margin 5
        // give 20.
        return graph.getWidth(node) / 2 + getLeftMargin(node);
    }
    
    public double getCenterXFromRight(Node2 node)
    {
        return graph.getWidth(node) / 2 + getRightMargin(node);
    }
    
    public double getCenterY(Node2 node)
    {
        return graph.getHeight(node) / 2 + getTopMargin(node);
    }
    
    public double getCenterYFromBottom(Node2 node)
    {
        return graph.getHeight(node) / 2 + getBottomMargin(node);
    }
       
    /**
     * Valid only while positions is set, that is during configure.
     */
    protected double getAssignedValue(Node2 node)
    {
        return positions.getDouble(node);
    }

    protected NodeIntMap positions;
    
    protected void initPositions(NodeList2[] nodelists)
    {
    	final Provider rmp = graph.getProvider(RIGHT_MARGIN);
    	final Provider lmp = graph.getProvider(LEFT_MARGIN);
        final Provider posP = graph.getProvider(POSITION_KEY);
        
        // One slot per node, filled either by a HierLayouter run or from the POSITION_KEY
        // provider.
        positions = EdgeMaps.create(new double[graph.getNodeCount()]);
        // retrieve initial layout if omitted
        if (posP == null) {
            final HierLayouter hl1 = new HierLayouter();
            hl1.setEdgeSpacing(getEdgeSpacing());
            hl1.setNodeSpacing(getNodeSpacing());
            hl1.layout(graph, nodelists, nodeSizes, positions);
            if (abortRequested) {
                return;
            }
        }
        else {
            final NodeCursor cursor = graph.getNodeCursor();
            while (cursor.valid()) {
                final Node2 node = cursor.current();
                positions.set(node, posP.getDouble(node));
                cursor.next();
                if (abortRequested) {
                    return;
                }
            }
        }
    	
		// Within each level, every node except the last has its own right margin and the next
		// node's left margin added to its position. Example: position 100, right margin 5 and next
		// left margin 3 give 108. The last node of a level keeps its value.
		for (int i = 0; i < nodelists.length; ++i) {
		    final NodeCursor cursor = nodelists[i].cursor();
		    if (cursor.valid()) {
		        Node2 source = cursor.current();
		        cursor.next();
		        while (cursor.valid()) {
			        final Node2 target = cursor.current();
			        double offset = positions.getDouble(source);
			        if (abortRequested) {
			            return;
			        }
			        if (rmp != null) offset += rmp.getDouble(source);
			        if (lmp != null) offset += lmp.getDouble(target);
			        positions.set(source, offset);
			        source = target;
			        cursor.next();
			        if (abortRequested) {
			            return;
			        }
		        }
		    }
		    if (abortRequested) {
	            return;
		    }
        }
    }

    protected void reset()
    {
        positions = null;
    }
}
