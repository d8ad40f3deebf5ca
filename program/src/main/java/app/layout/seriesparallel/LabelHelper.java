package app.layout.seriesparallel;

import app.graph.AbstractLabelLayouter;
import app.graph.LabelLayouter;
import app.graph.LabelPlacementInfo;
import app.graph.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * The stage that the series-parallel layouter puts around itself for tight packing: after the
 * layout it runs the label layouter set here, if any. During the layout it collects the labels
 * that the layouter placed ({@link #placeLabel}), with the user data set here for the caller.
 */
class LabelHelper extends AbstractLabelLayouter {
  private LabelLayouter labelLayouter;
  private Object userData;
  private final List<LabelPlacementInfo> placed = new ArrayList<>();

  LabelLayouter getLabelLayouter() {
    return labelLayouter;
  }

  void setLabelLayouter(LabelLayouter labelLayouter) {
    this.labelLayouter = labelLayouter;
  }

  Object getUserData() {
    return userData;
  }

  void setUserData(Object userData) {
    this.userData = userData;
  }

  public boolean accepts(LayoutGraph graph) {
    return acceptsCore(graph);
  }

  public void layoutGraph(LayoutGraph graph) {
    // Cleared first so the list holds only the labels of this run.
    placed.clear();
    layoutCore(graph);
    // The label layouter runs after the core layout, so it sees the final places of the nodes.
    if (labelLayouter != null) {
      labelLayouter.layoutGraph(graph);
    }
  }

  /** Notes a label whose place the layout has made final. */
  void placeLabel(LayoutGraph graph, LabelPlacementInfo info) {
    // The graph is not used; labels are kept in the order they are noted.
    placed.add(info);
  }

  List<LabelPlacementInfo> getPlacedLabels() {
    // The live list itself; the next layoutGraph clears it.
    return placed;
  }
}
