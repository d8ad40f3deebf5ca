package layout.radial;

import app.base.Node2;

/** The ring entry of a node of the graph. */
class RealNode extends RadialNode {
  private final Node2 node;

  /**
   * LayerPlacer makes at most one of these per graph node.
   */
  RealNode(Node2 node, int layerIndex) {
    super(layerIndex);
    this.node = node;
  }

  Node2 node() {
    return node;
  }
}
