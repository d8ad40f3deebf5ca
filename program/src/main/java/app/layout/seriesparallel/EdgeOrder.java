package app.layout.seriesparallel;

/**
 * The room an edge asks for along the flow: left, right and centre gaps. The series-parallel
 * layouter keeps at least the largest of them, and its layer gap, between the ends of an edge.
 */
public class EdgeOrder {
  /**
   * Gaps start at 0; the setters take any value unchecked.
   */
  private double leftGap, rightGap, centerGap;

  public double getLeftGap() {
    return leftGap;
  }

  public void setLeftGap(double leftGap) {
    this.leftGap = leftGap;
  }

  public double getRightGap() {
    return rightGap;
  }

  public void setRightGap(double rightGap) {
    this.rightGap = rightGap;
  }

  public double getCenterGap() {
    return centerGap;
  }

  public void setCenterGap(double centerGap) {
    this.centerGap = centerGap;
  }
}
