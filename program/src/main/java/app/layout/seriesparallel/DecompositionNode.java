package app.layout.seriesparallel;

import app.base.Node2;

/** Lays out one part of the decomposition once the parts inside it are laid out. */
interface DecompositionNode {

  /** The drawing of the part of the given tree node, made of the drawings of its children. */
  SubgraphLayout layout(Node2 treeNode, LayoutState state);
}
