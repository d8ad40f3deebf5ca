/*
 * Wraps one edge label as a placement job run against a layout graph. When the job is marked
 * ready, execute lays the label out at its current parameter, or the model's default, and stores
 * that single box as the result. Otherwise the label's model supplies every candidate layer.
 */
package app.label.placement;

import app.base.BendList;
import app.base.Edge;
import app.geom.Point2;
import app.graph.LabelCandidate;
import app.graph.LabelModel;
import app.graph.LabelPath;
import app.graph.LabelSideConstraints;
import app.graph.LayoutGraph;
import app.graph.NodeBounds2;
import app.graph.PlacedLabel;

class LabelJob extends PlacementJob {
	LabelCandidate spec;

	public LabelJob(int priority, LabelCandidate spec) {
		super(priority);
		this.mode = MODE_SECOND;
		this.spec = spec;
	}

	public void execute(LayoutGraph g) {
		LabelModel model = spec.getModel();
		Object param = spec.getParameter();
		Edge e = g.edgeOf(spec);

		// With no model the job returns early, and results keep their previous value, which is
		// null on a new job.
		if (model == null) {
			return;
		}
		if (isReady()) {
			// The default applies to this layout only; the spec's own parameter is left unset.
			if (param == null) {
				param = model.createDefaultParameter();
			}

			LabelPath domain = g.labelPathOf(e);
			NodeBounds2 source = g.boundsOf(e.source());
			NodeBounds2 target = g.boundsOf(e.target());
			Point2 result = model.createLabelLayout(spec.getBox()
					.getLabelData(), domain, source, target, param);
			LabelSideConstraints sides = spec.getSideConstraints();
			PlacedLabel layer = new PlacedLabel(result, param, spec, sides
					.isCentered());
			this.results = new BendList();
			this.results.add(layer);
			return;

		}

		this.results = model.createLayers(spec, g.labelPathOf(e), g
				.nodeBoundsOf(e.source()), g.nodeBoundsOf(e.target()));
	}

	public void reset() {
		spec.setParameter(spec.getModel().createDefaultParameter());
	}

	public String toString() {
		return spec.toString();
	}
}
