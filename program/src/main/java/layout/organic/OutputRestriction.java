/*
 * Describes an optional cage for the organic layout's output and applies it to a
 * RestrictionContext in two steps. apply writes the shape or aspect ratio into the context's first
 * Cage item, creating one if none exists. onAttach and onDetach add and remove Restriction objects
 * used for layout and for detection. The private constructor limits instances to NONE and the
 * factory methods' anonymous subclasses. The rectangular, circular and elliptical variants build
 * their Restriction objects once in the instance initializer and reuse them on each attach, while
 * aspectRatio and NONE only change the cage.
 */
package layout.organic;

import app.graph.LayoutGraph;
import graphlib.layout.organic.impl.Cage;
import graphlib.layout.organic.impl.Item;
import graphlib.layout.organic.impl.RectangleRestriction;
import graphlib.layout.organic.impl.Restriction;
import graphlib.layout.organic.impl.RestrictionContext;
import graphlib.layout.organic.impl.EllipseRestriction;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * The <code>OutputRestriction</code> class supports restricting the layout output of the organic layouter to certain cages
 * such as a rectangle or a circle.
 */
public abstract class OutputRestriction {
  /**
   * Resets the cage on apply and registers no restriction objects.
   */
  public static final OutputRestriction NONE = new OutputRestriction() {
    @Override
    void apply(RestrictionContext context) {
      findOrCreateState(context).reset();
    }
    
    public String toString() {
      return "OutputRestriction.NONE";
    }
  };
  
  /**
   * The layouter calls this with its engine each time a graph is bound, just before onAttach.
   */
  abstract void apply(RestrictionContext context);
  
  /**
   * Empty hooks by default; only the shape restrictions override them.
   */
  void onAttach(RestrictionContext context, LayoutGraph graph) {
    
  }
  
  void onDetach(RestrictionContext context, LayoutGraph graph) {
    
  }
  
  /**
   * Returns the first Cage among the context's items and adds a new one when none exists, so
   * repeated apply calls update one cage instead of adding more.
   */
  Cage findOrCreateState(RestrictionContext context) {
    Cage state = null;
    for (Iterator items = context.getItems().iterator(); items.hasNext();) {
      Item item = (Item) items.next();
      if (item instanceof Cage) {
        state = (Cage) item;
        break;
      }
    }
    if (state == null) {
      state = new Cage();
      context.addItem(state);
    }
    return state;
  }
  
  /**
   * Private, so only subclasses nested in this class can exist.
   */
  private OutputRestriction() {
  }
  
  /**
   * Restricts the output to the given rectangle.
   */
  public static OutputRestriction rectangular(double left, double top, double width, double height) {
    return new OutputRestriction() {
      private final double x, y, w, h;
      
      private Restriction restriction;
      {
        this.x = left;
        this.y = top;
        this.w = width;
        this.h = height;
        
        // The same rectangle serves as both the layout restriction and the detection restriction.
        restriction = new RectangleRestriction(new Rectangle2D.Double(x, y, w, h));
      }
      
      @Override
      void apply(RestrictionContext context) {
        findOrCreateState(context).setRectangle(x, y, w, h);
      }
      
      @Override
      void onAttach(RestrictionContext context, LayoutGraph graph) {
        context.addRestriction(this.restriction);
        context.addDetectionRestriction(this.restriction);
      }
      
      @Override
      void onDetach(RestrictionContext context, LayoutGraph graph) {
        context.removeRestriction(this.restriction);
        context.removeDetectionRestriction(this.restriction);
      }
      
      public String toString() {
        return "Rectangular Cage OutputRestriction x:" + this.x + " y:" + y + " w:" + this.w + " h:" + this.h;
      }
    };
  }  
  
  /**
   * Restricts the output to a circle defined by its center and its radius.
   */
  public static OutputRestriction circular(double centerX, double centerY, double radius) {
    return new OutputRestriction() {
      private final double x, y, r;
      
      private Restriction restriction, detectionRestriction;
      {
        this.x = centerX;
        this.r = radius;
        this.y = centerY;
        
        // Layout is bounded by the circle's square; center (10, 20) with radius 5 gives x 5, y 15
        // and width and height 10. Detection uses the exact circle as an ellipse with equal radii.
        this.restriction = new RectangleRestriction(new Rectangle2D.Double(this.x - this.r, 
            this.y - this.r,
            this.r * 2.0, this.r * 2.0));
        this.detectionRestriction = new EllipseRestriction(this.x, this.y, this.r, this.r);
      }
      
      @Override
      void apply(RestrictionContext context) {
        findOrCreateState(context).setCircle(x, y, r);
      }
      
      @Override
      void onAttach(RestrictionContext context, LayoutGraph graph) {
        context.addRestriction(this.restriction);
        context.addDetectionRestriction(this.detectionRestriction);
      }
      
      @Override
      void onDetach(RestrictionContext context, LayoutGraph graph) {
        context.removeRestriction(this.restriction);
        context.removeDetectionRestriction(this.detectionRestriction);
      }
      
      public String toString() {
        return "Circular Cage OutputRestriction center x:" + x + " center y:" + y + " radius:" + this.r; 
      }
    };
  }

  /**
   * Restricts the output to an elliptical shape that is circumscribed by the given rectangle.
   */
  public static OutputRestriction elliptical(double left, double top, double width, double height) {
    return new OutputRestriction() {
      private final double x, y, w, h;
      
      private Restriction restriction, detectionRestriction;
      {
        this.x = left;
        this.y = top;
        this.w = width;
        this.h = height;
        
        // Layout is bounded by the full rectangle.
        this.restriction = new RectangleRestriction(new Rectangle2D.Double(this.x, this.y, this.w, this.h));
        // Detection uses the inscribed ellipse, centred on the rectangle's midpoint with half the
        // width and height as radii; left 0, top 0, width 40 and height 20 give center (20, 10)
        // and radii 20 and 10.
        this.detectionRestriction = new EllipseRestriction(this.x + this.w * 0.5, this.y + this.h
            * 0.5, this.w * 0.5, this.h * 0.5);
      }
      
      @Override
      void apply(RestrictionContext context) {
        findOrCreateState(context).setEllipse(x, y, w, h);
      }
      
      @Override
      void onAttach(RestrictionContext context, LayoutGraph graph) {
        context.addRestriction(this.restriction);
        context.addDetectionRestriction(this.detectionRestriction);
      }
      
      @Override
      void onDetach(RestrictionContext context, LayoutGraph graph) {
        context.removeRestriction(this.restriction);
        context.removeDetectionRestriction(this.detectionRestriction);
      }
      
      public String toString() {
        return "Elliptical Cage OutputRestriction x:" + x + " y:" + y + " width:" + w + " height:" + h;
      }
    };
  }

  /**
   * Restricts the layout output to match a given <code>aspectRatio</code> of <code>width</code> to <code>height</code>.
   */
  public static OutputRestriction aspectRatio(double aspectRatio) {
    // Only sets the cage's aspect ratio; no restriction objects are attached or removed.
    return new OutputRestriction() {
      private final double ratio;
      
      {
        ratio = aspectRatio;
      }
      
      @Override
      void apply(RestrictionContext context) {
        findOrCreateState(context).setAspectRatio(ratio);
      }
      
      public String toString() {
        return "Aspect Ratio OutputRestriction " + ratio;
      }
    };
  }
}
