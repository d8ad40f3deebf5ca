package app.graph;

import app.base.Edge;
import app.base.Node2;
import app.geom.Point2;

/**
 * Manages the node and edge labels of a layout graph.
 */
public interface LabelFactory {
  /**
   * Returns the graph whose labels are managed.
   */
  LayoutGraph getGraph();

  /**
   * Node labels use EdgeLabel and EdgeLabelModel types; edge labels use LabelCandidate.
   */
  void addLabel(Node2 node, EdgeLabel label);

  void removeLabel(Node2 node, EdgeLabel label);

  EdgeLabel createLabel(Node2 node, Point2 bounds);

  EdgeLabel createLabel(Node2 node, Point2 bounds, EdgeLabelModel model);

  void addLabel(Edge edge, LabelCandidate label);

  void removeLabel(Edge edge, LabelCandidate label);

  LabelCandidate createLabel(Edge edge, Point2 bounds);

  /**
   * Only this overload takes side constraints for an edge label.
   */
  LabelCandidate createLabel(Edge edge, Point2 bounds, LabelModel model, LabelSideConstraints constraints);
}
