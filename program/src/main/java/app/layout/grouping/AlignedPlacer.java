package app.layout.grouping;

import app.geom.NodeLabelData;
import app.graph.LayoutGraph;
import app.base.Node2;
import app.base.NodeList2;
import app.base.Provider;

import java.awt.geom.Rectangle2D;

/**
 * A BoundsComputer implementation that extends the given node bounds
 * to a given or data provided dimension.
 */
public class AlignedPlacer extends BoundsComputer
{
    /**
     * When non-null, the provider under this key supplies per-group dimensions that replace
     * minWidth and minHeight.
     */
    private Object dataKey;
    private double minWidth;
    private double minHeight;
    /**
     * Fraction of the extra width placed left of the original bounds; 0.5 keeps the content
     * centered.
     */
    private double xAlignment = 0.5;
    private double yAlignment = 0.5;
    

    /**
     * Creates a new instance of AlignedPlacer.
     */
    public AlignedPlacer()
    {
        this(LayoutKeys.MINIMUM_SIZE);
    }

    /**
     * Creates a new instance of AlignedPlacer which is able to
     * access a dimension for a given node from the given data key
     * and extend the given node bounds.
     */
    public AlignedPlacer(final Object dataKey)
    {
        this.dataKey = dataKey;
    }

    /**
     * Grows the members' bounding box to at least the target size and never shrinks it. Example:
     * content width 40, target 100 and xAlignment 0.5 move x left by 30 and set width 100; with 0
     * the x stays and the box grows only to the right.
     */
    public Rectangle2D computeBounds(
        final LayoutGraph graph,
        final Node2 group,
        final NodeList2 members)
    {
        // retrieve minimum dimensions 
        double width = minWidth;
        double height = minHeight;
        if (dataKey != null) {
            final Provider groups = graph.getProvider(dataKey);
            if (groups != null) {
                final NodeLabelData nld =
                    (NodeLabelData) groups.get(group);
                if (nld != null) {
                    // Provider values replace the minimum sizes outright, even when they are
                    // smaller.
                    width = nld.width;
                    height = nld.height;
                }            
            }
        }
        
        // compute bounding box
        final Rectangle2D bounds = super.computeBounds(
            graph, group, members);
            
        // compute shift and extensions
        double x = bounds.getX();
        double y = bounds.getY();
        double w = bounds.getWidth();
        double h = bounds.getHeight();
        if (w < width) {
            x -= xAlignment * (width - w);
            w = width;
        }
        if (h < height) {
            y -= yAlignment * (height - h);
            h = height;
        }
        
        // The rectangle from the superclass is updated in place and returned.
        bounds.setFrame(x, y, w, h);
        return bounds;
    }

    /**
     * Set the alignment for the x coordinate of the computed groups
     * to the provided value.
     * @param a float number between 0 (left aligned) and 1 (right aligned)
     */
    public void setXAlignment(final double a)
    {
        // Written as a negated range test so that NaN is rejected as well.
        if (!(a >= 0 && a <= 1)) {
            throw new IllegalArgumentException(
                "xAlignment must be between 0 and 1. Given alignment is: " + a);
        }
        xAlignment = a;
    }

    /**
     * Returns the alignment for the x coordinate of the computed groups.
     */
    public double getXAlignment()
    {
        return xAlignment;
    }

    /**
     * Set the alignment for the y coordinate of the computed groups
     * to the provided value.
     * @param a float number between 0 (top aligned) and 1 (bottom aligned)
     */
    public void setYAlignment(final double a)
    {
        if (!(a >= 0 && a <= 1)) {
            throw new IllegalArgumentException(
                "yAlignment must be between 0 and 1. Given alignment is: " + a);
        }
        yAlignment = a;
    }

    /**
     * Returns the alignment for the y coordinate of the computed groups.
     */
    public double getYAlignment()
    {
        return yAlignment;
    }
    
    /**
     * Returns the data key for a NodeLabelData object.
     * @return the data key, null if only the minimum size is used
     * @see #setDataKey(Object)
     */
    public Object getDataKey()
    {
        return dataKey;
    }

    /**
     * Sets the data key for a NodeLabelData object.
     * @param dataKey the key used to access a NodeLabelData object
     */
    public void setDataKey(final Object dataKey)
    {
        this.dataKey = dataKey; 
    }
    
    /**
     * Set the minimum size of the computed group boundaing box,
     * only used if dataKey is null or doesn't provide a oroper
     * label data object.
     * @param size the minumum size
     */
    public void setMinimumSize(final NodeLabelData size)
    {
        // Copies the fields, so later changes to size do not affect this placer; a null size
        // throws NullPointerException.
        minWidth = size.width;
        minHeight = size.height;
    }

    /**
     * Returns the minumum size of the computed group boundaing box,
     * only used if dataKey is null or doesn't provide a oroper
     * label data object.
     * @return the minimum size of the computed group boundaing box,
     *  only used if dataKey is null or doesn't provide a oroper
     *  label data object. 
     */
    public NodeLabelData getMinimumSize()
    {
        // A fresh object on each call, so callers cannot alter the stored minimum through it.
        return new NodeLabelData(minWidth, minHeight);
    }
}
