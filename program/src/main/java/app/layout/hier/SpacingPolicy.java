/*
 * Computes the minimum horizontal gap between two neighbouring nodes in a layer for the hierarchic
 * layout. computeSeparation first asks PortSpacing whether the pair needs edge separation, and if
 * so uses edgeSeparation. Otherwise it maps each node's LayoutContext type code to a small
 * category (s1 for the left node, s2 for the right), gathering associated edges, minimum edge
 * distances and bound extents along the way. The combination of the two categories then selects
 * one spacing rule. The configurable gaps are plain fields; prepare and finish do no work.
 */
package app.layout.hier;

import app.base.Edge;
import app.base.Node2;
import app.base.Provider;
import app.geom.EdgeLabelData;
import app.geom.NodeLabelData;
import app.graph.LayoutGraph;
import app.graph.NodeBounds;
import app.layout.grouping.LayoutKeys;

/**
 * This class controls the distance between two successive nodes on a layer.
 * 
 */
public class SpacingPolicy implements LayoutStage {

  /**
   * Used for pairs whose categories are equal and fall in the default branch, for group insets
   * next to category 2 or 0, and as the label-pair fallback when no edge label data exists.
   */
  private double longEdgeSpacing = 30;

  /**
   * Base gap in edgeSeparation unless both types are 1; also the floor for mixed categories, and
   * the result when a category-6 node meets a category-0 node.
   */
  private double nodeSpacing = 15;

  /**
   * Floor for two category-1 nodes, the base gap in edgeSeparation when both types are 1, and the
   * result for a category-6 pair where neither side is category 0.
   */
  private double smallSpacing = 10;

  private double portSpacing = 15;

  /**
   * Tells whether orthogonal routing is on.
   */
  private boolean orthogonalRouting;

  /**
   * Returns the separation of two nodes that is used when
   * <code>PortSpacing</code> requests edge separation.
   */
  private double edgeSeparation(Node2 n1, Node2 n2, LayoutGraph g,
      GraphMapper context) {
    // The horizontal order of the centers decides which side of each node PortSpacing measures its
    // port offset for.
    boolean leftToRight = g.getCenterX(n1) < g.getCenterX(n2);
    double ds = PortSpacing.getPortOffset(n1, g, !leftToRight, context, false);
    double dt = PortSpacing.getPortOffset(n2, g, leftToRight, context, true);

    NodeBounds lb = NodeBounds.create(g, n1);
    NodeBounds rb = NodeBounds.create(g, n2);

    // type code 1 on both sides selects the small spacing
    double nodeDistance = ((context.getNodeData(n1).getType() == 1 && context
        .getNodeData(n2).getType() == 1) ? smallSpacing
        : nodeSpacing)
        + Math.max(lb.right - g.getWidth(n2) / 2 - dt, rb.left - g.getWidth(n1) / 2 + ds);

    // Example: nodeSpacing 15, lb.right 5, width(n2) 20, dt 0 gives -5; rb.left 8, width(n1) 10,
    // ds 2 gives 5; the larger term is 5, so the result is 20.
    return nodeDistance;
  }

  /**
   * Returns the minimal distance between the nodes <code>left</code>
   * and <code>right</code>.
   *
   * @param left the node to the left
   * @param right the node to the right
   */
  public double computeSeparation(LayoutGraph graph, LayerNodeInfo layerInfo,
      GraphMapper context, Node2 left, Node2 right) {
    // Check arguments.
    if (left == null && right == null) {
      // With no neighbour on either side there is nothing to separate.
      return 0;
    } else if (left == null) {
      return NodeBounds.create(graph, right).left;
    } else if (right == null) {
      return NodeBounds.create(graph, left).right;
    }

    // When edge separation is required, all the type-based rules below are skipped.
    if (PortSpacing.requiresEdgeSeparation(graph, context, left, right,
        orthogonalRouting)) {
      return edgeSeparation(left, right, graph, context);
    } else {
      LayoutContext lm = context.getNodeData(left);
      LayoutContext rm = context.getNodeData(right);
      byte ld = lm.getType();
      byte rd = rm.getType();

      // Categories: 0 is a plain node whose bound extent feeds lp or rp, 1 is an edge-carrying
      // type, 2 and 3 are don't-care, 4 is a label type, 5 is a group side that uses its
      // representative's bounds, and 6 is type 15.
      int s1 = 0;
      int s2 = 0;
      double minSpace = 0;
      double lp = 0;
      double rp = 0;
      // em is the left node's associated edge and edgeCounter the right node's; only their minimum
      // distances are read later.
      Edge em = null;
      Edge edgeCounter = null;

      // the cases are the type codes reported by LayoutContext.getType()
      switch (ld) {
      case 1:
      case 8:
      case 9:
      case 10:
        em = lm.getAssociatedEdge();
        s1 = 1;
        break;
      case 2:
        em = lm.getAssociatedEdge();
        // minSpace is taken only when this node's associated node is the right neighbour. The XOR
        // picks the source distance when exactly one of "degree zero" and "reversed" holds, and
        // the target distance otherwise.
        if (lm.getAssociatedNode() == right) {
          EdgeLayoutData lmem = context.getEdgeData(em)
              .getMinDistances();
          if (lmem != null) {
            if (left.degree() == 0
                ^ context.getEdgeData(em).isReversed()) {
              minSpace = lmem.getSourceDistance();
            } else {
              minSpace = lmem.getTargetDistance();
            }
          }
        }
        s1 = 1;
        break;
      case 3: {
        Edge de = lm.getAssociatedEdge();
        EdgeLayoutData lmem = context.getEdgeData(de)
            .getMinDistances();
        if (lmem != null && lm.getAssociatedNode() == right) {
          // Like case 2, but the XOR tests whether the edge's source is the right neighbour rather
          // than whether the degree is zero.
          if (de.source() == right
              ^ context.getEdgeData(de).isReversed()) {
            minSpace = lmem.getSourceDistance();
          } else {
            minSpace = lmem.getTargetDistance();
          }
        }
        em = lm.getAssociatedEdge();
        s1 = 1;
        break;
      }
      case 4:
        // Don't care.
        s1 = 2;
        break;
      case 6:
      case 7:
        s1 = 1;
        break;
      case 11:
        // Don't care.
        s1 = 3;
        break;
      case 12:
        s1 = 4;
        break;
      case 13:
        s1 = 5;
        // lp becomes the right extent of the representative's bounds, so the gap is measured from
        // the group's own box.
        lp = NodeBounds.create(graph, lm.getRepresentative()).right;
        break;
      case 15:
        s1 = 6;
        break;
      default:
        s1 = 0;
        lp = NodeBounds.create(graph, left).right;
      }
      // The right side mirrors the left, except that types 12 and 13 swap categories, so type 12
      // here reads the representative's left extent into rp.
      switch (rd) {
      case 1:
      case 8:
      case 9:
      case 10:
        edgeCounter = rm.getAssociatedEdge();
        s2 = 1;
        break;
      case 2:
        edgeCounter = rm.getAssociatedEdge();
        // If both sides set minSpace, this assignment overwrites the left side's value.
        if (rm.getAssociatedNode() == left) {
          EdgeLayoutData rmem = context.getEdgeData(edgeCounter)
              .getMinDistances();
          if (rmem != null) {
            if (right.degree() == 0
                ^ context.getEdgeData(edgeCounter).isReversed()) {
              minSpace = rmem.getSourceDistance();
            } else {
              minSpace = rmem.getTargetDistance();
            }
          }
        }
        s2 = 1;
        break;
      case 3: {
        Edge de = rm.getAssociatedEdge();
        EdgeLayoutData rmem = context.getEdgeData(de)
            .getMinDistances();
        if (rmem != null && rm.getAssociatedNode() == left) {
          if (de.source() == left
              ^ context.getEdgeData(de).isReversed()) {
            minSpace = rmem.getSourceDistance();
          } else {
            minSpace = rmem.getTargetDistance();
          }
        }
        edgeCounter = rm.getAssociatedEdge();
        s2 = 1;
        break;
      }
      case 4:
        // Don't care.
        s2 = 2;
        break;
      case 6:
      case 7:
        s2 = 1;
        break;
      case 11:
        // Don't care.
        s2 = 3;
        break;
      case 12:
        s2 = 5;
        rp = NodeBounds.create(graph, rm.getRepresentative()).left;
        break;
      case 13:
        s2 = 4;
        break;
      case 15:
        s2 = 6;
        break;
      default:
        s2 = 0;
        rp = NodeBounds.create(graph, right).left;
      }

      // Both sides are labels: the gap is the larger of the node label width and the edge label's
      // total extent. For example, width 40 against left 12 plus right 18 gives 40.
      if (s1 == 4 && s2 == 4) {
        // retrieve labels
        Provider nodeLabels = graph
            .getDataProvider(LayoutKeys.NODE_LABEL_KEY);
        Provider edgeLabels = graph
            .getDataProvider(LayoutKeys.EDGE_LABEL_KEY);
        NodeLabelData ld1 = null;
        if (nodeLabels != null) {
          ld1 = (NodeLabelData) nodeLabels.get(lm
              .getRepresentative());
        }
        EdgeLabelData ld2 = null;
        if (edgeLabels != null) {
          ld2 = EdgeLabelData.valueOf(edgeLabels.get(lm
              .getRepresentative()));
        }
        return Math
            .max(
                ld1 != null ? ld1.width : 0,
                ld2 != null ? ld2.right
                    + ld2.left : this.longEdgeSpacing);

      }
      // Exactly one label side: the gap is the other side's offset plus the label's facing extent.
      // If there is no edge label provider, the code falls through to the later rules.
      if (s1 == 4
          || s2 == 4) {
        Provider e_labels = graph
            .getDataProvider(LayoutKeys.EDGE_LABEL_KEY);
        if (e_labels != null) {
          if (s1 == 4) {
            EdgeLabelData edgeLabelData = EdgeLabelData
                .valueOf(e_labels.get(lm
                    .getRepresentative()));
            double dh = edgeLabelData == null ? 0
                : edgeLabelData.right;
            return rp + dh;
          } else if (s2 == 4) {
            EdgeLabelData edgeLabelData = EdgeLabelData
                .valueOf(e_labels.get(rm
                    .getRepresentative()));
            double dh = edgeLabelData == null ? 0
                : edgeLabelData.left;
            return lp + dh;
          }
        }
      }
      // use the group insets as offset
      if (s1 == 5
          || s2 == 5) {
        GroupSettings settings = null;
        if (s1 == 5) {
          settings = context.getNodeData(lm.getRepresentative())
              .getGroupSettings();
        } else {
          settings = context.getNodeData(rm.getRepresentative())
              .getGroupSettings();
        }
        double insets = settings != null ? settings
            .getInsets() : 0.0d;
        if (s2 == 1
            || s1 == 1) {
          return lp
              + rp
              + Math.max(this.nodeSpacing,
                  insets);
        } else if (s2 == 2
            || s1 == 2
            || s2 == 0
            || s1 == 0) {
          return lp + rp
              + Math.max(this.longEdgeSpacing, insets);
        }
      }
      if (s1 != 6 && s2 != 6) {
        // Equal categories: category 1 uses the edge minimum distances, 2 and 3 return 0, and 0, 4
        // or 5 add longEdgeSpacing. For example, two plain nodes with lp 10, rp 12 and
        // longEdgeSpacing 30 give 52.
        if (s1 == s2) {
          switch (s1) {
          case 1: {
            double actual_e_minDist = smallSpacing;

            if (em != null) {
              LayoutEntity em_m = context.getEdgeData(em);
              if (em_m != null) {
                EdgeLayoutData em_minDist = em_m
                    .getMinDistances();
                if (em_minDist != null) {
                  actual_e_minDist = Math.max(actual_e_minDist, em_minDist.getMinDistance());
                }
              }
            }

            if (edgeCounter != null) {
              LayoutEntity edgeCounter_m = context.getEdgeData(edgeCounter);
              if (edgeCounter_m != null) {
                EdgeLayoutData edgeCounter_minDist = edgeCounter_m
                    .getMinDistances();

                if (edgeCounter_minDist != null) {
                  actual_e_minDist = Math.max(
                      actual_e_minDist, edgeCounter_minDist
                          .getMinDistance());
                }
              }
            }
            // minSpace can exceed every edge minimum distance when an associated-node match
            // supplied a source or target distance.
            return Math.max(minSpace, actual_e_minDist);
          }
          case 2:
          case 3: {
            return 0;
          }
          default: {
            return lp + rp + longEdgeSpacing;
          }
          }
        }
        if (s1 == 3 && s2 == 3) {
          return this.portSpacing;
        }
        // Mixed categories with no don't-care side. Example: lp 20, rp 0, minSpace 0, nodeSpacing
        // 15 and an edge minimum distance of 25 give 20 + 25 = 45.
        if (s1 != 2 && s2 != 2) {
          double minDistEdge = nodeSpacing;
          if (em != null) {
            LayoutEntity nm = context.getEdgeData(em);
            if (nm != null) {
              EdgeLayoutData emd = nm.getMinDistances();
              if (emd != null) {
                minDistEdge = Math.max(minDistEdge, emd.getMinDistance());
              }
            }
          }

          if (edgeCounter != null) {
            LayoutEntity nm = context.getEdgeData(edgeCounter);
            if (nm != null) {
              EdgeLayoutData emd = nm.getMinDistances();
              if (emd != null) {
                minDistEdge = Math.max(minDistEdge, emd.getMinDistance());
              }
            }
          }

          return lp + rp + Math.max(minSpace, minDistEdge);
        }
        // A don't-care node paired with a different category needs no gap.
        return 0;
      }
      // Reached only when either side is category 6.
      if (s1 != 0 && s2 != 0) {
        return smallSpacing;
      }
      return nodeSpacing;
    }
  }

  /**
   * Return whether orthogonal routing is on.
   */
  public boolean isOrthogonalRouting() {
    // This flag is passed to PortSpacing.requiresEdgeSeparation and so decides whether
    // edgeSeparation can be chosen.
    return orthogonalRouting;
  }

  /**
   * Set orthogonal routing on or off.
   */
  public void setOrthogonalRouting(boolean newValue) {
    orthogonalRouting = newValue;
  }

  public double getLongEdgeSpacing() {
    return longEdgeSpacing;
  }

  public void setLongEdgeSpacing(double newValue) {
    longEdgeSpacing = newValue;
  }

  public double getNodeSpacing() {
    return nodeSpacing;
  }

  public void setNodeSpacing(double newValue) {
    nodeSpacing = newValue;
  }

  public double getSmallSpacing() {
    return smallSpacing;
  }

  public void setSmallSpacing(double newValue) {
    smallSpacing = newValue;
  }

  /**
   * All state lives in the spacing fields, so nothing is set up before layering or cleared after
   * it.
   */
  public void prepare(LayoutGraph graph, LayerGraph layering, GraphMapper map) {
  }

  public void finish(LayoutGraph graph, LayerGraph layering, GraphMapper map) {
  }

  public double getPortSpacing() {
    return portSpacing;
  }

  /**
   * @see #getPortSpacing()
   */
  public void setPortSpacing(double portSpacing) {
    this.portSpacing = portSpacing;
  }
}
