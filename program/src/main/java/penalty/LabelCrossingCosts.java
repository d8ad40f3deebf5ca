/*
 * Turns the labels attached to each graph node into padded crossing regions and later hands them
 * back to the laps that touch them. When label crossings are enabled, attachTo computes each
 * label's placed box, widens it and registers it with the layer host together with its cost
 * factor. onRemoved reads the host's entries for a lap and stores the matching labels and costs on
 * that lap. The enabled flag set in attachTo gates both steps.
 */
package penalty;

import app.base.Node2;
import app.base.NodeCursor;
import app.base.Provider;
import app.geom.NodeLabelData;
import app.geom.Rect;
import app.graph.EdgeLabel;
import app.graph.LabelLayoutKey;
import app.graph.LayoutGraph;
import app.graph.NodeBounds2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class LabelCrossingCosts extends AbstractLayerListener {

  private static final double MARGIN = 3;
  /**
   * Set only by attachTo, so it stays false until then and onRemoved does nothing on an instance
   * that was never attached.
   */
  boolean enabled;

  public void attachTo(final ChartContext ctx, final LayerHost factory) {
    super.attachTo(ctx, factory);
    this.enabled = ctx.getOptions().isLabelCrossingsEnabled();
    if (!enabled) {
      return;
    }
    // Optional per-label cost factors; when the graph has no such provider, every label gets
    // factor 1.
    final Provider costFactors = ctx.getGraph().getDataProvider("y.layout.router.polyline.EdgeRouter.LABEL_CROSSING_COST_FACTOR_DPKEY");
    final boolean notCross = ctx.getOptions().isIgnoreLabelsInsideNodes();

    final LayoutGraph graph = ctx.getGraph();
    final Provider skipLabels = graph.getDataProvider(LabelLayoutKey.SKIP_LABEL_DPKEY);
    for (final NodeCursor nc = graph.nodes(); nc.hasCurrent(); nc.next()) {

      final Node2 node = nc.current();
      final NodeBounds2 bounds2Ds = graph.getNodeBounds(node);
      final EdgeLabel[] labels = graph.getLabels((Object) node);
      for (int i = 0; i < labels.length; i++) {
        final EdgeLabel label = labels[i];

        if (skipLabels != null && skipLabels.getBool(label)) {
          continue;
        }
        // Resolves the label's box from its own model and parameter, placed relative to the owning
        // node's bounds.
        final Rect bounds = getLabelBounds(label, bounds2Ds);
        // labels lying completely inside their node are skipped when requested
        if (notCross
                && bounds2Ds.getX() <= bounds.x
                && bounds2Ds.getX() + bounds2Ds.getWidth() >= bounds.getX() + bounds.getWidth()
                && bounds2Ds.getY() <= bounds.getY()
                && bounds2Ds.getY() + bounds2Ds.getHeight() >= bounds.getY() + bounds.getHeight()) {
          continue;
        }
        // Pads the box by 3 on every side, e.g. a label at (10,20) sized 30x8 becomes a region at
        // (7,17) sized 36x14.
        final Rect expandedRegion = expandBounds(bounds);
        final double cost = costFactors != null ? costFactors.getDouble(label) : 1;
        factory.addEntry(expandedRegion, new LabelCost(label, cost));
      }
    }
  }

  private static Rect expandBounds(final Rect bounds) {
    return new Rect(bounds.getX() - 3, bounds.getY() - 3, bounds.getWidth() + 6, bounds.getHeight() + 6);
  }

  private static Rect getLabelBounds(EdgeLabel label, final NodeBounds2 owner) {
    final NodeLabelData data = label.getLabelLayout().getLabelData();
    return label.getModel().getLabelPlacement(data, owner, label.getModelParameter()).toBoundingRect();
  }


  /**
   * Keeps, in the order the host reports them, every LabelCost entry for the lap and stores labels
   * and costs as two parallel lists, so index i of one matches index i of the other; entries of
   * other kinds are ignored.
   */
  public void onRemoved(final LapData lap) {
    if (enabled) {
      List labels = null;
      List costs = null;
      for (Iterator it = getHost().getEntries(lap).iterator(); it.hasNext(); ) {
        NodeEntry entry = (NodeEntry) it.next();
        if (!(entry.getValue() instanceof LabelCost)) {
          continue;
        }
        final LabelCost labelCost = (LabelCost) entry.getValue();
        // The lists are created lazily, so a lap with no label entries gets neither key written.
        if (labels == null) {
          labels = new ArrayList();
          costs = new ArrayList();
        }
        labels.add(LabelCost.getLabel(labelCost));
        costs.add(new Double(LabelCost.getCost(labelCost)));
      }
      if (labels != null && labels.size() > 0) {
        lap.put(EdgeKeys.LABELS, labels);
        lap.put(EdgeKeys.LABEL_COSTS, costs);
      }
    }
  }


  /**
   * Immutable pair linking a label to the cost factor it was registered with; the static getters
   * let the outer class read both values.
   */
  private static class LabelCost {

    private final EdgeLabel label;
    private final double cost;

    private LabelCost(EdgeLabel label, double cost) {
      this.label = label;
      this.cost = cost;
    }

    static EdgeLabel getLabel(LabelCost cost) {
      return cost.label;
    }

    static double getCost(LabelCost cost) {
      return cost.cost;
    }
  }
}
