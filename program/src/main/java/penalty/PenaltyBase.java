package penalty;

/**
 * A penalty written under the other names of {@link BasePenalty}'s steps: setup (init), initialize
 * (prepare), reset (release), getPenalty (computeEdgeCost) and applyPenalty (computePenalty); it
 * reaches the run's grouping (the key of the edge) and routing (the context).
 */
abstract class PenaltyBase extends BasePenalty {

    protected void init(ChartContext context) {
        super.init(context);
        setup(context);
    }

    protected void prepare(NodeKey key) {
        super.prepare(key);
        initialize(key);
    }

    protected void release() {
        reset();
        super.release();
    }

    protected void setup(ChartContext context) {
    }

    protected void initialize(NodeKey key) {
    }

    protected void reset() {
    }

    protected double computeEdgeCost(SessionContext step) {
        return getPenalty(step);
    }

    protected double getPenalty(SessionContext step) {
        return 0;
    }

    void computePenalty(SessionContext context, LapData lap, TimingSample[] samples, Edge[] edges,
            double[] appCost, double[] stepCosts) {
        applyPenalty(context, lap, samples, edges, appCost, stepCosts);
    }

    void applyPenalty(SessionContext context, LapData lap, TimingSample[] samples, Edge[] edges,
            double[] appCost, double[] stepCosts) {
        super.computePenalty(context, lap, samples, edges, appCost, stepCosts);
    }

    protected NodeKey getGrouping() { return getEdgeState(); }

    protected ChartContext getRouting() { return getRouter(); }
}
