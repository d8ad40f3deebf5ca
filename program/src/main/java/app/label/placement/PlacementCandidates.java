/*
 * Builds candidate layouts for an edge label placed around a node of the graph. buildCandidates
 * first resolves the label's current position through its own model, and returns just that
 * position when incremental. When a different model is supplied, candidates are generated in that
 * model and each one is mapped back into the label's own model; otherwise the label's own model is
 * used. Candidates come either from a model's createLayers or from a grid of positions ringing the
 * node's rectangle.
 */
package app.label.placement;

import app.base.BendList;
import app.base.Cursor2;
import app.base.Node2;
import app.geom.NodeLabelData;
import app.geom.Point2;
import app.geom.Point2D2;
import app.geom.Rect;
import app.graph.EdgeLabel;
import app.graph.EdgeLabelLayout;
import app.graph.EdgeLabelModel;
import app.graph.LayoutGraph;
import app.graph.NodeBounds2;
import app.graph.NodeBounds3;
import app.graph.OffsetLabelModel;
import app.graph.SimpleEdgeLabel;

class PlacementCandidates
{
	private static final NodeBounds2 defaultBounds = new NodeBounds3(0.0, 0.0, 30.0, 30.0);
	/**
	 * Sample boxes used only by isPlacementValid, each round-tripped through a model against the
	 * 30 by 30 defaultBounds.
	 */
	private static final Point2[] candidateOffsets = new Point2[] {
		new Point2(15.0, 5.0, 30.0, 10.0, 1.0, 0.0), new Point2(-15.0, - 15.0, 100.0, 30.0, 0.5, 0.5), new Point2(50.0, 90.0, 40.0, 15.0, 0.0, - 1.0)
	};

	private PlacementCandidates()
	{
	}

	static BendList buildCandidates(LayoutGraph g, Node2 label, EdgeLabel nodal, EdgeLabelModel model, boolean incremental)
	{
		BendList result = new BendList();
		NodeBounds2 bounds = g.nodeBounds(label);
		EdgeLabelModel nodalModel = nodal.getModel();
		// A missing parameter is replaced by the model default only when a model exists; without a
		// model the label's own box is taken as its position.
		Object nodalParam = nodal.getModelParameter() == null && nodalModel != null? nodalModel.createDefaultParameter(): nodal.getModelParameter();
		Point2 nodalPos = nodalModel == null? nodal.getBox(): nodalModel.createLabelLayout(nodal.getBox().getLabelData(), bounds, nodalParam);

		if(incremental)
		{
			result.add(new EdgeLabelLayout(nodalPos, nodalParam, nodal, false));
			return result;
		}

		// Passing the label's own model skips this conversion branch and falls through to the
		// direct case below.
		if(model != null && model != nodalModel)
		{
			Object modelParam = model.computeParameter(nodalPos, bounds);

			// A temporary label carrying the other model and its parameter lets that model
			// generate candidates; the cursor advances at the end of the loop body.
			for(Cursor2 c = buildModelCandidates(g, label, makeLabelSpec(nodal.getBox(), model, modelParam), model).cursor(); c.hasNext();)
			{
				EdgeLabelLayout cur = (EdgeLabelLayout)c.current();
				result.add(makeCandidate(cur, nodal, nodalModel, bounds));
				c.advance();
			}

			return result;
		}

		result.addAll(buildModelCandidates(g, label, nodal, nodalModel));

		return result;
	}

	private static BendList buildDefaultCandidates(LayoutGraph g, Node2 label, EdgeLabel element)
	{
		return buildGridCandidates(g, label, element, 4.0);
	}

	private static BendList buildModelCandidates(LayoutGraph g, Node2 label, EdgeLabel element, EdgeLabelModel model)
	{
		NodeBounds2 bounds = g.nodeBounds(label);

		// A null model, or one that passes the round-trip check, gets grid candidates; any other
		// model supplies its own through createLayers.
		if(model == null || isPlacementValid(model))
		{
			return buildDefaultCandidates(g, label, element);
		}
		else
		{
			return model.createLayers(element, bounds);
		}
	}

	/**
	 * Places a column of labels loffs left and right of the node rectangle and a row above and
	 * below it, giving 2*numdy + 2*numdx candidates, each turned into a parameter of the label's
	 * model.
	 */
	private static BendList buildGridCandidates(LayoutGraph g, Node2 label, EdgeLabel element, double loffs)
	{
		BendList result = new BendList();
		Point2 initialAnch = element.getBox();
		NodeLabelData lab = element.getLabelData();
		EdgeLabelModel model = element.getModel();
		NodeBounds2 bounds = g.nodeBounds(label);
		Rect r = g.nodeRect(label);
		int numdy = Math.min((int)Math.max(3.0, r.height / lab.height), maxCandidates(g));
		// Rows span the rectangle height: height 60 and label height 10 give 6 rows 10 apart, the
		// last flush with the bottom edge; numdy is at least 3, so the divisor is never zero.
		double disty = (r.height - lab.height) / (numdy - 1);

		double left = r.getX() - loffs - lab.width;
		double right = r.getX() + r.width + loffs;
		double y = r.getY();

		for(int i = 0; i < numdy; ++i)
		{
			Point2D2 labelPos = new Point2D2(left, y);
			Point2 labelAnch = new Point2(initialAnch);
			// The copy of the initial box keeps its size and is recentred on the slot's top-left
			// position plus half the label size.
			labelAnch.setCenter(labelPos.getX() + lab.getWidth() * 0.5, labelPos.getY() + lab.getHeight() * 0.5);
			Object modelParam = model.computeParameter(labelAnch, bounds);
			result.add(new EdgeLabelLayout(labelAnch, modelParam, element, false));
			labelPos = new Point2D2(right, y);
			labelAnch = new Point2(initialAnch);
			labelAnch.setCenter(labelPos.getX() + lab.getWidth() * 0.5, labelPos.getY() + lab.getHeight() * 0.5);
			modelParam = model.computeParameter(labelAnch, bounds);
			result.add(new EdgeLabelLayout(labelAnch, modelParam, element, false));
			y += disty;
		}

		int numdx = Math.min((int)Math.max(3.0, r.width / lab.width + 2.0), 15);
		// Columns run from one label width left of the rectangle to its right edge: width 40 and
		// label width 20 give 4 columns 20 apart, at offsets -20, 0, 20 and 40.
		double distx = (r.width + lab.width) / (numdx - 1);

		double top = r.getY() - loffs - lab.height;
		double bottom = r.getY() + r.height + loffs;
		double x = r.getX() - lab.width;

		for(int i = 0; i < numdx; ++i)
		{
			Point2D2 labelPos = new Point2D2(x, top);
			Point2 labelAnch = new Point2(initialAnch);
			labelAnch.setCenter(labelPos.getX() + lab.getWidth() * 0.5, labelPos.getY() + lab.getHeight() * 0.5);
			Object modelParam = model.computeParameter(labelAnch, bounds);
			result.add(new EdgeLabelLayout(labelAnch, modelParam, element, false));
			labelPos = new Point2D2(x, bottom);
			labelAnch = new Point2(initialAnch);
			labelAnch.setCenter(labelPos.getX() + lab.getWidth() * 0.5, labelPos.getY() + lab.getHeight() * 0.5);
			modelParam = model.computeParameter(labelAnch, bounds);
			result.add(new EdgeLabelLayout(labelAnch, modelParam, element, false));
			x += distx;
		}

		return result;
	}

	/**
	 * Re-expresses a candidate from the other model as a parameter of the label's own model, so
	 * each result carries that parameter and the original label.
	 */
	private static EdgeLabelLayout makeCandidate(EdgeLabelLayout layout, EdgeLabel nodal, EdgeLabelModel nodalModel, NodeBounds2 bounds)
	{
		Object param = nodalModel.computeParameter(layout.getBox(), bounds);
		Point2 position = nodalModel.createLabelLayout(layout.getBox().getLabelData(), bounds, param);
		return new EdgeLabelLayout(position, param, nodal, false);
	}

	private static EdgeLabel makeLabelSpec(Point2 pos, EdgeLabelModel model, Object param)
	{
		SimpleEdgeLabel spec = new SimpleEdgeLabel();
		spec.setModel(model);
		spec.setModelParameter(param);
		spec.setPosition(pos);
		return spec;
	}

	// True if the model reproduces each sample box within a tolerance of 1.0
	private static boolean isPlacementValid(EdgeLabelModel model)
	{
		if(model instanceof OffsetLabelModel)
		{
			return true;
		}
		else
		{
			for(int i = 0; i < candidateOffsets.length; ++i)
			{
				Object param = model.computeParameter(candidateOffsets[i], defaultBounds);
				Point2 pos = model.createLabelLayout(candidateOffsets[i].getLabelData(), defaultBounds, param);

				if(!Point2.isNear(candidateOffsets[i], pos, 1.0))
				{
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * Caps the rows per side at 15, or at 10 above 100 nodes and at 5 above 500 nodes.
	 */
	private static int maxCandidates(LayoutGraph g)
	{
		int result = 15;

		if(g.nodeCount() > 100)
		{
			result = 10;
		}

		if(g.nodeCount() > 500)
		{
			result = 5;
		}

		return result;
	}
}
