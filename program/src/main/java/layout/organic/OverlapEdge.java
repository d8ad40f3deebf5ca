package layout.organic;

/**
 * An edge of an {@link OverlapGraph} between two nodes near each other. Its length is the
 * distance at which the padded boxes of its ends part when they move apart along the line through
 * their centers (plus {@link OrganicOverlapRemover#OVERLAP_MARGIN}), or their distance as it was
 * when they did not overlap; its weight is one over the length squared, so near neighbours count
 * more. It records the overlap it was last found to have.
 */
class OverlapEdge {
  private final OverlapNode source;
  private final OverlapNode target;
  private final double length;
  private final double weight;
  private double overlap;

  OverlapEdge(OverlapNode source, OverlapNode target) {
    this.source = source;
    this.target = target;
    Vertex s = source.getVertex();
    Vertex t = target.getVertex();
    // With dx or dy zero the ratio for that axis is infinite and the other wins: boxes 40 wide
    // each, dx 20, dy 0 give f = 2, length 40 plus the margin.
    double dx = Math.abs(s.getX() - t.getX());
    double dy = Math.abs(s.getY() - t.getY());
    double d = Math.sqrt(dx * dx + dy * dy);
    // the factor by which the distance has to grow until the boxes part in x or in y
    double f = Math.min((s.getWidth() + t.getWidth()) / 2 / dx,
                        (s.getHeight() + t.getHeight()) / 2 / dy);
    // with coinciding centers the boxes part soonest when moved apart along x or along y
    length = d == 0
        ? Math.min(s.getWidth() + t.getWidth(), s.getHeight() + t.getHeight()) / 2
            + OrganicOverlapRemover.OVERLAP_MARGIN
        : f > 1 ? d * f + OrganicOverlapRemover.OVERLAP_MARGIN : d;
    // Near neighbours weigh more: length 10 gives 0.01, length 20 gives 0.0025.
    weight = 1 / (length * length);
    // The overlap at creation is the first one recorded.
    overlap = Vertex.overlap(s, t);
  }

  public OverlapNode source() {
    return source;
  }

  public OverlapNode target() {
    return target;
  }

  public OverlapNode opposite(OverlapNode node) {
    // Any node other than the source gets the source's opposite, the target, back.
    return node == source ? target : source;
  }

  public double getLength() {
    return length;
  }

  public double getWeight() {
    return weight;
  }

  /** The overlap recorded last, from which a change is counted. */
  public double getDesiredOverlap() {
    return overlap;
  }

  /** Finds and records the overlap of the ends' padded boxes now. */
  public double computeOverlap() {
    // Replaces the recorded overlap, so getDesiredOverlap returns this value from now on.
    overlap = Vertex.overlap(source.getVertex(), target.getVertex());
    return overlap;
  }
}
