package layout.organic;

/** An edge of a {@link Mesh}; its energy is how deep the padded boxes of its ends overlap. */
class MeshEdge {
  private Vertex source;
  private Vertex target;

  MeshEdge(Vertex source, Vertex target) {
    this.source = source;
    this.target = target;
  }

  public Vertex getSource() {
    return source;
  }

  public void setSource(Vertex source) {
    this.source = source;
  }

  public Vertex getTarget() {
    return target;
  }

  public void setTarget(Vertex target) {
    this.target = target;
  }

  /**
   * Found afresh on each call from the ends' current state.
   */
  public double getEnergy() {
    return Vertex.overlap(source, target);
  }
}
