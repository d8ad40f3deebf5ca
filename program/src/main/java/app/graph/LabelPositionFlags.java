package app.graph;

/**
 * Label position flags defined for predefined positions.
 */
public interface LabelPositionFlags {
  /**
   * Position flag for the left side.
   */
  byte POS_LEFT = 1;
  /**
   * Position flag for the right side.
   */
  byte POS_RIGHT = 2;
  /**
   * Position flag for the top side.
   */
  byte POS_TOP = 4;
  /**
   * Mask combining POS_LEFT, POS_RIGHT and POS_TOP.
   */
  byte SIDE_MASK = 7;
  /**
   * Position flag for the bottom side.
   */
  byte POS_BOTTOM = 8;
  /**
   * Position flag for the center.
   */
  byte POS_CENTER = 16;
  /**
   * Position flag for the corners.
   */
  byte POS_CORNER = 32;
  
  /**
   * Mask combining POS_BOTTOM, POS_CENTER and POS_CORNER.
   */
  byte MIDDLE_MASK = (byte) (POS_BOTTOM | POS_CENTER | POS_CORNER);

  /**
   * Position flag with no position flag set.
   */
  byte POS_NONE = 0;
}
