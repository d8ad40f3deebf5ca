package app.layout.seriesparallel;

/**
 * Lays out series parts one below the other and parallel parts side by side; with mode 0 every part
 * is laid out as a bare edge.
 */
class DefaultDecomposer implements Decomposer {
  private final byte mode;

  DefaultDecomposer(byte mode) {
    this.mode = mode;
  }

  public DecompositionNode createNode(int type) {
    // Any nonzero mode uses the series and parallel layouts.
    if (mode != 0 && type == DecompositionInfo.SERIES) {
      return new SeriesNode();
    }
    if (mode != 0 && type == DecompositionInfo.PARALLEL) {
      return new ParallelNode();
    }
    // Edge parts, and every part under mode 0, get a GenericNode.
    return new GenericNode();
  }
}
