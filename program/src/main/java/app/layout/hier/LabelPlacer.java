/*
 * Places the labels of layout nodes by writing label segments into each node's LayoutContext, and
 * keeps per-cluster label slots and positions for a band between two layers. placeLabels picks
 * nodes by their settings mode and hands each one to placeNodeLabels, which works on node bounds
 * moved to the origin. There it writes fixed candidates from the graph's CANDIDATES provider
 * first, then border labels collected by BorderLabels, sorted along the side and stacked beside
 * the node border. The band maps and sinks are filled with put and moved together by shift.
 */
package app.layout.hier;

import app.base.Node2;
import app.base.NodeCursor;
import app.base.Provider;
import app.geom.BendSink;
import app.geom.Box;
import app.geom.Point2D2;
import app.geom.Segment;
import app.graph.LabelLayoutKey;
import app.graph.LabelPlacementInfo;
import app.graph.LayoutGraph;
import app.graph.NodeBounds;
import app.graph.NodeBounds2;
import app.util.DoubleCompare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class LabelPlacer {
   private static final double DEFAULT_MIN_DISTANCE = 1.0D;
   /**
    * Least gap between a border label and the node border; an entry's own minimum is used when it
    * is larger.
    */
   private double minDistance = DEFAULT_MIN_DISTANCE;
   /**
    * The group labels of the band between two layers: per cluster the slot its label takes across
    * the band and the label's position, above a lower sink and below an upper one.
    */
   private final BendSink upperSink = new BendSink(), lowerSink = new BendSink();
   private final Map slots = new HashMap(), positions = new HashMap();

   public LabelPlacer() {
   }

   BendSink getUpperSink() {
      return this.upperSink;
   }

   BendSink getLowerSink() {
      return this.lowerSink;
   }

   boolean contains(ClusterData cluster) {
      return this.slots.containsKey(cluster);
   }

   double getPosition(ClusterData cluster) {
      // Unboxes the stored value, so the cluster must have been added with put; contains checks
      // this first.
      return (Double) this.positions.get(cluster);
   }

   Slot getSlot(ClusterData cluster) {
      return (Slot) this.slots.get(cluster);
   }

   /** Adds the label of a cluster over the slot from start to end at the given position. */
   void put(ClusterData cluster, double start, double end, double position) {
      this.slots.put(cluster, new Slot(start, end));
      this.positions.put(cluster, position);
   }

   /** Moves the labels and the lower sink down by the distance. */
   void shift(double distance) {
      // Only the stored label positions and the third value of each lower-sink minimum move; the
      // slots and the upper sink keep their values.
      for (Object cluster : this.positions.keySet()) {
         this.positions.put(cluster, (Double) this.positions.get(cluster) + distance);
      }
      for (double[] minimum : this.lowerSink.minima) {
         minimum[2] += distance;
      }
   }

   public double getMinDistance() {
      return this.minDistance;
   }

   public void setMinDistance(double minDistance) {
      this.minDistance = minDistance;
   }

   public void placeLabels(LayoutGraph graph, GraphMapper mapper, byte mode, boolean includeUnset) {
      int flag = Constants.FLAG;
      NodeCursor cursor = graph.getNodeCursor();

      while(cursor.valid()) {
         Node2 node = cursor.current();
         LayoutSettings settings = mapper.getNodeInfo(node).getSettings();
         // A node is taken when its settings carry the requested mode, or when it has no settings
         // and includeUnset is set.
         if (settings != null && settings.getMode() == mode || settings == null && includeUnset) {
            this.placeNodeLabels(graph, node, mapper);
         }

         cursor.next();
         if (flag != 0) {
            break;
         }
      }

   }

   public void placeNodeLabels(LayoutGraph graph, Node2 node, GraphMapper mapper) {
      int flag = Constants.FLAG;
      LayoutContext context = mapper.getNodeInfo(node);
      // Only nodes whose layout flags are 0 get labels placed here.
      if (context.getFlags() == 0) {
         NodeBounds2 bounds = graph.getBounds(node);
         double x = bounds.getX();
         double y = bounds.getY();
         double width = bounds.getWidth();
         double halfWidth = width * 0.5D;
         double height = bounds.getHeight();
         double halfHeight = height * 0.5D;
         // The bounds are moved to the origin so label segments come out relative to the node; the
         // location saved in x and y is put back at the end.
         bounds.setLocation(0.0D, 0.0D);
         LabelPlacementInfo[] candidates = this.getLabelCandidates(graph, node);
         if (candidates != null && candidates.length > 0) {
            for(int i = 0; i < candidates.length; ++i) {
               LabelPlacementInfo candidate = candidates[i];
               // Candidate offsets are added to the node's half extents, and each candidate is
               // written with the bounds-based segments.
               this.placeLabelBox(context, bounds, halfHeight + candidate.getOffsetX(), halfWidth + candidate.getOffsetY(), candidate.getWidth(), candidate.getHeight(), true);
               if (flag != 0) {
                  return;
               }
            }
         }

         ArrayList entries = BorderLabels.collect(node, graph);
         if (entries != null && !entries.isEmpty()) {
            // Entries are ordered by the coordinate of their side, so a change of coordinate marks
            // the end of the previous entry's run.
            Collections.sort(entries, new ByPositionComparator());
            LabelEntry previous = null;
            Iterator iterator = entries.iterator();

            while(true) {
               if (iterator.hasNext()) {
                  LabelEntry entry = (LabelEntry)iterator.next();
                  LabelEntry.Side side = entry.getSide();
                  if (flag == 0) {
                     // On a change of side coordinate, the previous entry's border segment is
                     // closed at its coordinate and stored y, both shifted by the half extents.
                     if (previous != null && previous.getSide().getCoordinate() != side.getCoordinate()) {
                        Segment border = previous.getSide().isLeft() ? context.getLabelWith(0, bounds) : context.getLabelWith(2, bounds);
                        double borderY = previous.getY() + halfWidth;
                        double borderX = previous.getSide().getCoordinate() + halfHeight;
                        if (previous.getSide().isLeft()) {
                           border.setHorizontal(borderX, borderX, borderY);
                           if (flag != 0) {
                              border.setVertical(borderX, borderX, borderY);
                           }
                        } else {
                           border.setVertical(borderX, borderX, borderY);
                        }
                     }

                     double length = entry.getSpan().getLength();
                     double sideX = side.getCoordinate() + halfHeight;
                     // A positive lead gap starts the label that far before the side coordinate;
                     // otherwise it ends the trail gap after it. Coordinate 40 and half height 10
                     // give 50, so lead gap 5 starts at 45, and with no lead gap, trail gap 3 and
                     // length 20 start at 33.
                     double start = entry.getLeadGap() > 0.0D ? sideX - entry.getLeadGap() : sideX + entry.getTrailGap() - length;
                     // True only for a length of 0 or less, so empty spans are skipped.
                     if (start >= start + length) {
                        continue;
                     }

                     Box box = entry.getSpan().getPoint();
                     double center = start + length / 2.0D;
                     box.setLocation(center, 0.0D);
                     boolean left = side.isLeft();
                     NodeBounds margins = NodeBounds.create(graph, node);
                     // The limit lies outside the node on the entry's side: above the top margin
                     // on the left, beyond the width plus bottom margin otherwise, each by half
                     // the entry's thickness.
                     double limit = left ? -margins.top - entry.getThickness() * 0.5D : width + margins.bottom + entry.getThickness() * 0.5D;
                     Segment leftBorder = context.getLabelWith(0, bounds);
                     Segment rightBorder = context.getLabelWith(2, bounds);
                     Segment nearBorder = left ? leftBorder : rightBorder;
                     // The offset starts as the required gap and is then turned into the box's
                     // position by computeLabelOffset against the border on the entry's side.
                     double offset = Math.max(this.minDistance, entry.getMinDistance());
                     offset = computeLabelOffset(box, nearBorder, offset, limit, left);
                     box.setLocation(center, offset);
                     // The stored y is made relative to the node centre again by removing the half
                     // width.
                     entry.setY(offset - halfWidth);
                     // The corners of the placed box become the new ends of the four border
                     // segments, so the next entry is measured against them.
                     leftBorder.setStart(Corners.firstCorner(box));
                     rightBorder.setEnd(Corners.fourthCorner(box));
                     context.getLabelWith(3, bounds).setStart(Corners.secondCorner(box));
                     context.getLabelWith(1, bounds).setEnd(Corners.thirdCorner(box));
                     previous = entry;
                     if (flag == 0) {
                        continue;
                     }
                  }
               }

               // After the last entry, its border is closed with a span of 2 around its
               // coordinate.
               if (previous != null) {
                  LabelEntry.Side lastSide = previous.getSide();
                  double lastX = halfHeight + lastSide.getCoordinate();
                  Segment lastBorder = lastSide.isLeft() ? context.getLabelWith(0, bounds) : context.getLabelWith(2, bounds);
                  double lastY = halfWidth + previous.getY();
                  if (lastSide.isLeft()) {
                     lastBorder.setHorizontal(lastX - 1.0D, lastX + 1.0D, lastY);
                     if (flag == 0) {
                        break;
                     }
                  }

                  lastBorder.setVertical(lastX - 1.0D, lastX + 1.0D, lastY);
               }
               break;
            }
         }

         // Restores the node's own location after the label work done at the origin.
         bounds.setLocation(x, y);
      }

   }

   // Computes the y position of a border label box, kept the given distance away from the border.
   private static double computeLabelOffset(Box box, Segment border, double distance, double limit, boolean left) {
      Point2D2 dimensions = box.getDimensions();
      if (left) {
         // On the left the box moves by its gap to the border less the distance and may not pass
         // the limit from above; on the right the mirror gap is used and the limit bounds it from
         // below.
         double gap = Corners.fourthCorner(box).coordinateOf(border) - distance;
         return Math.min(limit, dimensions.y + gap);
      } else {
         double gap = border.coordinateOf(Corners.firstCorner(box)) - distance;
         return Math.max(limit, dimensions.y - gap);
      }
   }

   protected LabelPlacementInfo[] getLabelCandidates(LayoutGraph graph, Node2 node) {
      // Returns null when no candidate provider is registered; being protected, it can be
      // overridden to supply candidates another way.
      Provider provider = graph.getProvider(LabelLayoutKey.CANDIDATES);
      return provider != null ? (LabelPlacementInfo[])provider.get(node) : null;
   }

   public void placeLabelBox(LayoutContext context, NodeBounds2 bounds, double x, double y, double width, double height, boolean useBounds) {
      // Each side 0 to 3 of the box goes to the matching label segment, taken with the node bounds
      // when useBounds is set and without them otherwise; a missing segment is skipped.
      Segment segment = useBounds ? context.getLabelWith(0, bounds) : context.getLabel(0);
      if (segment != null) {
         segment.setHorizontal(x, x + width, y);
      }

      segment = useBounds ? context.getLabelWith(1, bounds) : context.getLabel(1);
      if (segment != null) {
         segment.setVertical(y, y + height, x + width);
      }

      segment = useBounds ? context.getLabelWith(2, bounds) : context.getLabel(2);
      if (segment != null) {
         segment.setVertical(x, x + width, y + height);
      }

      segment = useBounds ? context.getLabelWith(3, bounds) : context.getLabel(3);
      if (segment != null) {
         segment.setHorizontal(y, y + height, x);
      }

   }

   /** The extent a group label takes across its band. */
   static final class Slot {
      final double start, end;

      Slot(double start, double end) {
         this.start = start;
         this.end = end;
      }
   }

   private static class ByPositionComparator implements Comparator {
      private ByPositionComparator() {
      }

      /**
       * Compares only side coordinates; since Collections.sort is stable, entries with equal
       * coordinates keep the order collect returned.
       */
      public int compare(Object first, Object second) {
         LabelEntry firstEntry = (LabelEntry)first;
         LabelEntry secondEntry = (LabelEntry)second;
         return DoubleCompare.compare(firstEntry.getSide().getCoordinate(), secondEntry.getSide().getCoordinate());
      }
   }
}
