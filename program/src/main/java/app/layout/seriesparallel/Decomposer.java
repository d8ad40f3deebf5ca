package app.layout.seriesparallel;

/** Makes the object that lays out a part of the decomposition, by the part's kind. */
public interface Decomposer {

  /** The layout of a part of the kind (0 an edge, 1 parallel, 2 series). */
  DecompositionNode createNode(int type);
}
