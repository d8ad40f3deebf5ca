/*
 * Turns one edge label into a placement job whose execute fills the inherited results with
 * candidate layouts for the label at its node in the given graph. When the job is ready, there is
 * a single candidate built from the label's model parameter. Otherwise the model supplies its full
 * candidate set.
 */
package app.label.placement;

import app.base.BendList;
import app.base.Node2;
import app.geom.NodeLabelData;
import app.graph.EdgeLabel;
import app.graph.EdgeLabelLayout;
import app.graph.EdgeLabelModel;
import app.graph.LayoutGraph;
import app.util.Debug;

class FixedLabel extends PlacementJob
{
	EdgeLabel label;

	public FixedLabel(int priority, EdgeLabel label)
	{
		super(priority);
		mode = 0;
		this.label = label;
	}

	public void execute(LayoutGraph g)
	{
		EdgeLabelModel model = label.getModel();
		Object param = label.getModelParameter();
		Node2 node = g.nodeOf(label);

		if(isReady())
		{
			if(model != null)
			{
				if(param == null)
				{
					// The default only replaces the local variable, so the label's stored
					// parameter stays null.
					param = model.createDefaultParameter();
				}

				NodeLabelData data = label.getBox().getLabelData();
				results = new BendList();
				results.add(new EdgeLabelLayout(model.createLabelLayout(data, g.nodeLayout(node), param), param, label, false));
				return;
			}

			Debug.trace((Object)"Label Model null !");
			return;
		}

		results = model.createLayers(label, g.nodeLayout(node));
	}

	public void reset()
	{
		label.setParameter(label.getModel().createDefaultParameter());
	}

	public String toString()
	{
		return label.toString();
	}
}
