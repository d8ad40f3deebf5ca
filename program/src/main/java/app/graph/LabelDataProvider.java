package app.graph;

import java.awt.Rectangle;

/**
 * Encapsulates access of label positioning related information. 
 */
public interface LabelDataProvider {
  
  /**
   * Returns the bounds for the given node.
   */
  NodeBounds2 getNodeBounds( Object node );
  
  /**
   * Returns the label path for the specified edge
   */
  LabelPath getLabelModel( Object edge );
  
  /**
   * Entries are indexed like the results of getEdgeLabelModels for the same edge.
   */
  EdgeLabel[] getLabels(Object edge);
  
  LabelCandidate[] getEdgeLabelModels(Object edge);
  
  /**
   * Returns the bounds of the drawing area.
   */
  Rectangle getBounds();
}
