/*
 * Holds mutable layout settings: four indexed weights, a threshold kept within 0 to 1, a mode kept
 * within 0 to 3, and an offset, spacing, style point and kind stored as given. The threshold and
 * mode setters throw IllegalArgumentException on out-of-range input and leave the old value in
 * place.
 */
package app.layout.hier;

import app.geom.Point2D2;

public class LayoutSettings {
   public static final byte ROUTE_NONE = 0;
   public static final byte ROUTE_LEFT = 1;
   public static final byte ROUTE_RIGHT = 2;
   /**
    * Indexed 0 to 3; setWeight or getWeight with any other index throws
    * ArrayIndexOutOfBoundsException.
    */
   private double[] weights = new double[]{0.5D, 0.5D, 0.5D, 0.5D};
   private double threshold = 0.5D;
   private double offset = 0.0D;
   /**
    * Defaults to 2, one of the four values setMode accepts.
    */
   private byte mode = 2;
   private double spacing = 5.0D;
   private Point2D2 style = Point2D2.DEFAULT;
   private byte kind = 0;
   public static final byte ALIGN_TOP = 0;
   public static final byte ALIGN_BOTTOM = 1;
   public static final byte ALIGN_CENTER = 2;
   public static final byte ALIGN_JUSTIFY = 3;

   public void setWeight(int index, double weight) {
      this.weights[index] = weight;
   }

   /**
    * Writes the same value into weights 0 to 3 through setWeight.
    */
   public void setAllWeights(double weight) {
      int flag = Constants.FLAG;
      int index = 0;

      while(index < 4) {
         this.setWeight(index, weight);
         ++index;
         if (flag != 0) {
            return;
         }
      }

   }

   public double getWeight(int index) {
      return this.weights[index];
   }

   public void setThreshold(double threshold) {
      // Written as negated comparisons, so NaN passes both tests and is stored. For example, 0 and
      // 1 are accepted, while 1.01 and -0.1 throw.
      if (!(threshold < 0.0D) && !(threshold > 1.0D)) {
         this.threshold = threshold;
      } else {
         throw new IllegalArgumentException();
      }
   }

   public double getThreshold() {
      return this.threshold;
   }

   public void setMode(byte mode) {
      // For example, 3 is stored, while 4 or -1 throws.
      if (mode >= 0 && mode <= 3) {
         this.mode = mode;
      } else {
         throw new IllegalArgumentException();
      }
   }

   public byte getMode() {
      return this.mode;
   }

   public void setOffset(double offset) {
      // Unlike threshold, no range is checked, so negative offsets are stored too.
      this.offset = offset;
   }

   public double getOffset() {
      return this.offset;
   }

   public void setSpacing(double spacing) {
      // Stored without checks, so zero or negative spacing is accepted.
      this.spacing = spacing;
   }

   public double getSpacing() {
      return this.spacing;
   }

   public Point2D2 getStyle() {
      return this.style;
   }

   public void setStyle(Point2D2 style) {
      this.style = style;
   }

   public byte getKind() {
      return this.kind;
   }

   public void setKind(byte kind) {
      this.kind = kind;
   }
}
