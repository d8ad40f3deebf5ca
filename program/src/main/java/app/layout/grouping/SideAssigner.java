package app.layout.grouping;

import app.graph.LabelSelection;
import app.graph.LayoutGraph;
import app.graph.PortOption;
import app.base.Digraph;
import app.base.Edge;
import app.base.Provider;
import app.geom.Point2D2;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A class that deals with common operations for port constraints and labels.
 */
final class SideAssigner
{
    /**
     * This class implements only static methods and shouldn't be instantiated.
     */
    private SideAssigner()
    {
    }
    
    /**
     * Returns a collection of <code>PortOption</code> objects for the given edge 
     * and the given (source or target) data provider.
     * @param digraph the digraph that contains the given edge
     * @param edge the edge that is asked for its side/position constraints
     * @param useSources perform the operation on the SOURCE_PORTS data provider
     * 	(instead of the TARGET_PORTS data provider)
     * @return the side/position cinfo data object. null for no data object found.
     * @see app.graph.PortOption
     */
    public static Collection getSideSet(
        final Digraph digraph, final Edge edge, final boolean useSources)
    {
        // Unlike copySideSet, no copy is made here; callers that modify the result modify whatever
        // the provider returned.
        final Provider sides = digraph.getProvider(
            useSources ? PortOption.SOURCE_PORTS : PortOption.TARGET_PORTS);
        Collection col = null;
        if (sides != null) {
            col = (Collection)sides.get(edge);
        }
        return col;
    }

    /**
     * Returns a copy of the collection of <code>PortOption</code> objects for the given edge 
     * and the given (source or target) data provider.
     * The resulting collection is a shallow copy of the given collection.
     * @param digraph the digraph that contains the given edge
     * @param edge the edge that is asked for its side/position constraints
     * @param useSources perform the operation on the SOURCE_PORTS data provider
     * 	(instead of the TARGET_PORTS data provider)
     * @return a shallow copy of the side/position cinfo data object. 
     * 	null for no data object found.
     * @see app.graph.PortOption
     */
    public static Collection copySideSet(
        final Digraph digraph, final Edge edge, final boolean useSources)
    {
        final Provider sides = digraph.getProvider(
            useSources ? PortOption.SOURCE_PORTS : PortOption.TARGET_PORTS);
        Collection col = null;
        if (sides != null) {
            col = (Collection)sides.get(edge);
            if (col != null) {
                // Shallow copy: the list is new but the PortOption elements are shared.
                col = new ArrayList(col);
            }
        }
        return col;
    }

    /**
     * Resolve given side collections to one source and one target side.
     * The first element of each collection is used. If both share a side,
     * the common sides are removed from the one with more allowed sides.
     * @param graph the graph that contains the given edge
     * @param edge the edge for which the side constraints should be resolved
     * @param source the set of allowed source constraints
     * @param target the set of allowed target constraints
     * @see app.graph.PortOption
     */
    public static void resolveSides(
        final LayoutGraph graph, final Edge edge, Collection source, Collection target)
    {
	    // Edges that are not portable keep their collections untouched.
	    if (!edge.isPortable()) {
	        return;
	    }

        if (source == null) {
            source = new ArrayList(1);
        }
        PortOption src = null;
        // An empty or missing collection is treated as the option ofSides(255).
        if (source.isEmpty()) {
            src = PortOption.ofSides(255);
        }
        else {
            src = (PortOption)source.iterator().next();
        }

        if (target == null) {
            target = new ArrayList(1);
        }
        PortOption tar = null;
        if (target.isEmpty()) {
            tar = PortOption.ofSides(255);
        }
        else {
            tar = (PortOption)target.iterator().next();
        }

        // find common side, if one of the sides must be modified.
        if (sharesSide(src, tar)) {
            boolean[] s = decodeSides(src.getSides());
            boolean[] t = decodeSides(tar.getSides());

            // If source has more allowed sides than the target, modify source sides.
            if (countSides(s) > countSides(t)) {
            
                // try to clean up source
                for (int i = 0; i < t.length && countSides(s) != 0; i++) {
                    if (s[i] && t[i]) {
                        s[i] = false;
                    }
                }
                
                // assign source first non target side
                if (countSides(s) == 0) {
                    for (int i = 0; i < t.length; i++) {
                        if (t[i]) {
                            // Takes the side before the target's first side in the cyclic index
                            // order 0..3 and moves it from target to source, so the two stay
                            // disjoint.
                            final int k = (i + t.length - 1) % t.length;
                            s[k] = true;
                            t[k] = false;
                            break;
                        }
                    }
                }
            }
            else {	// else modify target in complete similar manner
                for (int i = 0; i < s.length && countSides(t) != 0; i++) {
                    if (t[i] && s[i]) {
                        t[i] = false;
                    }
                }
                if (countSides(t) == 0) {
                    for (int i = 0; i < s.length; i++) {
                        if (s[i]) {
                            // Mirror of the source case, but picks the side after the source's
                            // first side.
                            final int k = (i + 1) % s.length;
                            t[k] = true;
                            s[k] = false;
                            break;
                        }
                    }
                }
            }
            src = withSides(src, encodeSides(s));
            tar = withSides(tar, encodeSides(t));
        }

        // Both collections end up holding exactly one option each; when null was passed in, the
        // new lists are local and the caller does not see them.
        source.clear();
        source.add(src);

        target.clear();
        target.add(tar);
    }

    /**
     * Encodes the given side flags as a bit combination of 1, 4, 2 and 8.
     */
    private static int encodeSides(final boolean[] sides)
    {
        // Index order 0..3 maps to bits 1, 4, 2, 8, so neighbouring indices are not neighbouring
        // bits; decodeSides must use the same order.
        int s = 0;
        if (sides[0]) s |= 1;
        if (sides[1]) s |= 4;
        if (sides[2]) s |= 2;
        if (sides[3]) s |= 8;
        return s;
    }    

    /**
     * Decodes the given bit combination into an array of 4 side flags.
     */
    private static boolean[] decodeSides(final int i)
    {
        final boolean[] sides = new boolean[4];
        if ((i & 1) != 0) sides[0] = true;
        if ((i & 4) != 0) sides[1] = true;
        if ((i & 2) != 0) sides[2] = true;
        if ((i & 8) != 0) sides[3] = true;
        return sides;
    }
        
    /**
     * Count the amount of allowed sides in the given array.
     */
    private static int countSides(final boolean[] s)
    {
        int count = 0;
        for (int i = 0; i < s.length; i++) {
            if (s[i]) ++count;
        }
        return count;
    }

    /**
     * Checks if two given side constraints contain any common side.
     */
    private static boolean sharesSide(final PortOption x, final PortOption y)
    {
        // Checks the same four bits that encodeSides and decodeSides use.
        return (x.hasSide(1) && y.hasSide(1)) ||
            (x.hasSide(2) && y.hasSide(2)) ||
            (x.hasSide(4) && y.hasSide(4)) ||
            (x.hasSide(8) && y.hasSide(8));
    }
	
	
    /**
     * Creates a new PortOption object which actually copies the 
     * properties of the given object, but allows to specify new side constraints.
     * @param portOption the port option to copy
     * @param sides a bit combination of sides
     * @return the derived port option from the given one plus the side constraints
     */
    private static PortOption withSides(
        final PortOption portOption, final int sides)
    {
        // Keeps fixed coordinates only when the original has them; the spread is always carried
        // over.
        if (portOption.hasCoordinates()) {
            return PortOption.create(
                portOption.getX(), portOption.getY(), sides, 
                portOption.getSpread());
        }
        return PortOption.create(sides, portOption.getSpread());
    }
	
	
    /**
     * Collects and adds position info about the edge label at the specified end  
     * to the given side set. The created side info has position and side constraints
     * derived from the actual position of the label retrieved from the edge labels and 
     * the current graph.  
     * @param graph the graph that contains the given edge
     * @param edge the edge that is asked for its side constraints
     * @param sides the collection that is extended so it will contain a new port option.
     * 	If sides is null a new collection will be created.
     * @param useSources use the source end of the edge
     * 	(instead of the target end)
     * @see app.graph.PortOption
     */
    public static Collection addSide(
        final LayoutGraph graph, final Edge edge, Collection sides, 
        final boolean useSources)
    {
        LabelSelection selection;
        if (useSources) {
            selection = LabelSelection.selectAtSource(graph, edge);
            graph.getEdgeLayout(edge).getSourcePoint();
        }
        else {
            selection = LabelSelection.selectAtTarget(graph, edge);
            graph.getEdgeLayout(edge).getTargetPoint();
        }

        // No option is added when no label is selected at that end, so sides may still be null on
        // return.
        if (selection != null) {
            PortOption option = PortOption.fromLabel(selection);
            // For centered labels the option is replaced by one at the label's end position,
            // keeping only its sides.
            if (selection.isCentered()) {
                final Point2D2 pos = useSources
                    ? graph.getEdgeLayout(edge).getSourcePoint()
                    : graph.getEdgeLayout(edge).getTargetPoint();
                option = PortOption.create(pos.x, pos.y, option.getSides());
            }

            if (sides == null) {
                sides = new ArrayList(1);
            }
            sides.add(option);
        }
        return sides;
    }

}
