package penalty;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Penalty that considers the crossings with edge labels.
 */
class EdgeLabelCrossingPenalty extends BasePenalty {

	/**
	 * Flag indicating the penalty state.
	 */
	private boolean enabled;
	/**
	 * The cost per crossing with a label of another edge.
	 */
	private double labelCost;


	/**
	 * Reads the label crossing weight.
	 */
	protected void prepare(NodeKey key) {
		super.prepare(key);

		// The weight comes from getEdgeState()'s config, not from key's.
		labelCost = getEdgeState().getPenaltyConfig().getPenaltySettings().getLabelWeight();
		enabled = labelCost > 0;
	}

	/**
	 * Fills the penalty values with the label crossing cost of the given lap.
	 */
	void computePenalty(SessionContext context, LapData lap,
					  TimingSample[] samples, Edge[] edge, double[] a, double[] e) {
		// When the penalty is disabled, or there are no crossings, the sum is 0: a stays unchanged
		// and 0 is recorded.
		double penalty = sumLabelCrossings(lap);

		record("punish edge label crossing", penalty, false);
		// add cost to endpoint
		if (penalty > 0) {
			Arrays.fill(a, penalty);
		}
	}
	
	/**
	 * Computes the weighted sum of the label crossings of the lap.
	 */
	private double sumLabelCrossings(LapData lap) {
		if (!enabled) {
			return 0;
		}

		List crossings = (List) lap.getValue(EdgeKeys.LABEL_CROSSINGS);

		if (crossings == null || crossings.size() == 0) {
			return 0;
		}

		double result = 0;

		for (Iterator it = crossings.iterator(); it.hasNext();) {
			Double crossing = (Double) it.next();

			// Each entry is a crossing value scaled by the weight. Example: entries 1.0 and 0.5
			// with weight 2 sum to 3.0.
			result += crossing.doubleValue() * labelCost;
		}

		return result;
	}
	
}
