/*
 * Static helpers that read and adjust the port options stored per edge end under
 * PortOption.SOURCE_KEY and PortOption.TARGET_KEY. getPoints hands out the stored collection as
 * the provider returns it, and copyPoints hands out an ArrayList copy. addPoint appends an option
 * derived from the edge's LabelSelection. adjustPointPair cuts a self-loop's two ends to one
 * option each and, through a four-slot boolean form of the side bits, keeps the two ends from
 * sharing a side.
 */
package app.geom;

import app.graph.LabelSelection;
import app.graph.LayoutGraph;
import app.graph.PortOption;
import app.base.Digraph;
import app.base.Edge;
import app.base.Provider;
import app.geom.Point2D2;

import java.util.ArrayList;
import java.util.Collection;

final class EdgePointUtils {
	
	private EdgePointUtils() {
		// utility class
	}
	
	
	/**
	 * Returns null when the graph has no provider for the key or the provider has no value for the
	 * edge; otherwise it returns the provider's collection without copying it.
	 */
	public static Collection getPoints(
							final Digraph g,
							final Edge edge,
							final boolean source)
	{
		final Provider pointsProvider = g.getDataProvider(source ?
					PortOption.SOURCE_KEY :
					PortOption.TARGET_KEY);
		Collection values = null;
		if (pointsProvider != null) {
			values = (Collection) pointsProvider.get(edge);
		}
		return values;
	}
	
	public static Collection copyPoints(
							final Digraph g,
							final Edge edge,
							final boolean source)
	{
		final Provider pointsProvider =
								 g.getDataProvider(source ?
								PortOption.SOURCE_KEY :
								PortOption.TARGET_KEY);
		Collection values = null;
		if (pointsProvider != null) {
			values = (Collection) pointsProvider.get(edge);
			if (values != null) {
				// The copy lets callers add or remove options without altering the collection the
				// provider returned.
				values = new ArrayList(values);
			}
		}
		return values;
	}
	
	
	public static void adjustPointPair(
							final LayoutGraph g,
							final Edge edge,
							Collection sources,
							Collection targets)
	{
		// Only self-loops change; for any other edge both collections stay as they were given.
		if (!edge.isSelfLoop()) {
			return;	
		}
		
		if (sources == null) {
			sources = new ArrayList(1);
		}
		
		// Only the first option of each end is used, and an empty end starts from
		// PortOption.forSides(255).
		PortOption targetA = sources.isEmpty()
						?  PortOption.forSides(255)
						: ((PortOption)sources.iterator().next());
		
		if (targets == null) {
			targets = new ArrayList(1);
		}
		
		PortOption targetB = targets.isEmpty()
			 ?  PortOption.forSides(255)
			 : ((PortOption)targets.iterator().next());
		
		if (sharesSide(targetA, targetB)) {
			final boolean[] sidesA = decodeSides(targetA.getSides());
			final boolean[] sidesB = decodeSides(targetB.getSides());
			
			// Shared sides are removed from the end that has more sides;
			// if that end is left without a side, it takes a neighbouring one.
			if (countSides(sidesA) > countSides(sidesB)) {
				for (int i = 0; i < sidesB.length; i++) {
					if (sidesA[i] && sidesB[i]) {
						sidesA[i] = false;
					}
				}
				
				if (countSides(sidesA) == 0) {
					for (int i = 0; i < sidesB.length; i++) {
						if (sidesB[i]) {
							// The neighbour is the previous slot, wrapping from slot 0 to slot 3;
							// the else branch below uses the next slot instead.
							final int tmp = (i + sidesB.length - 1) % sidesB.length;
							sidesA[tmp] = true;
							sidesB[tmp] = false;
							break;
						}
					}
				}
			} else {
				// For example, if both ends hold only bit 1, the counts are equal so this branch
				// runs. B loses slot 0 and is left empty, then takes slot 1, the neighbour of A's
				// slot 0. A ends on bit 1 and B on bit 4.
				for (int i = 0; i < sidesA.length; i++) {
					if (sidesA[i] && sidesB[i]) {
						sidesB[i] = false;
					}
				}
				
				if (countSides(sidesB) == 0) {
					for (int i = 0; i < sidesA.length; i++) {
						if (sidesA[i]) {
							final int tmp = (i + 1) % sidesA.length;
							sidesB[tmp] = true;
							sidesA[tmp] = false;
							break;
						}
					}
				}
			}
			
			targetA = withSides(targetA, encodeSides(sidesA));
			targetB = withSides(targetB, encodeSides(sidesB));
		}
			
		// Each collection is cut to this single option even when no side was shared, so extra
		// options on a self-loop end are dropped.
		sources.clear();
		sources.add(targetA);
		
		targets.clear();
		targets.add(targetB);
	}
	
	/**
	 * The slot order is bits 1, 4, 2, 8, not ascending, so neighbouring slots in adjustPointPair
	 * follow the cycle 1, 4, 2, 8 and back to 1. decodeSides uses the same order, so a value
	 * survives decoding and re-encoding as far as these four bits go.
	 */
	private static int encodeSides(final boolean[] sides) {
		int result = 0;
		
		if (sides[0]) {
			result |= 1;
		}
		if (sides[1]) {
			result |= 4;
		}
		if (sides[2]) {
			result |= 2;
		}
		if (sides[3]) {
			result |= 8;
		}
		
		return result;
	}
	
	private static boolean[] decodeSides(final int encoded) {
		final boolean[] value = new boolean[4];
		
		if ((encoded & 1) != 0) {
			value[0] = true;	
		}
		if ((encoded & 4) != 0) {
			value[1] = true;	
		}
		if ((encoded & 2) != 0) {
			value[2] = true;	
		}
		if ((encoded & 8) != 0) {
			value[3] = true;	
		}
		
		return value;
	}
	
	private static int countSides(final boolean[] sides) {
		int result = 0;
		
		for (int i = 0; i < sides.length; i++) {
			if (sides[i]) {
				result++;
			}
		}
		
		return result;
	}
	
	private static boolean sharesSide(
								final PortOption a,
								final PortOption b) {
		return (a.hasSide(1) &&
			    b.hasSide(1))
			   || (a.hasSide(2) &&
			   	   b.hasSide(2))
			   || (a.hasSide(4) &&
			   	   b.hasSide(4))
			   || (a.hasSide(8) &&
			   	   b.hasSide(8));
	}
	
	/**
	 * A fixed option keeps its coordinates and cost and only gets new sides; a free option keeps
	 * only its cost.
	 */
	private static PortOption withSides(final PortOption val,
								 final int sides)
	{
		if (val.isFixed()) {
			return PortOption.create(val.getX(), val.getY(), sides, val.getCost());
		} else {
			return PortOption.create(sides, val.getCost());
		}
	}
	
	
	/**
	 * Callers must keep the return value, because when points is null and a selection exists a new
	 * list is created and returned. With no selection, points comes back unchanged, possibly still
	 * null.
	 */
	public static Collection addPoint(
							final LayoutGraph g,
							final Edge edge,
							Collection points,
							final boolean source)
	{
		final LabelSelection selection;
		if (source) {
			selection = LabelSelection.forSource(g, edge);
			g.getEdgeLayout(edge).getSourcePoint();
		} else {
			selection = LabelSelection.forTarget(g, edge);
			g.getEdgeLayout(edge).getTargetPoint();
		}
		
		if (selection != null) {
							PortOption target = PortOption.create(
								selection);
			// A strong selection pins the option at the edge's current absolute end point, while
			// the sides still come from the selection.
			if (selection.isStrong()) {
				final Point2D2 absPoint = source ? g.getEdgeLayout(edge)
								.getSourcePoint() : g.getEdgeLayout(edge).getTargetPoint();
				target = PortOption.create(absPoint.x, absPoint.y, target.getSides());
			}

			if (points == null) {
				points = new ArrayList(1);
			}
			points.add(target);
		}
		return points;
	}
}
