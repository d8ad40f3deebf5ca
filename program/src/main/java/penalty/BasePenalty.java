package penalty;

/**
 * A penalty of the route search. A run inits it with its context, prepares it for each edge (a
 * {@link NodeKey}), asks it for the costs of the steps from a context into a neighbouring cell and
 * releases it at the end. The costs it finds are recorded by name in a {@link ResultSink}.
 */
abstract class BasePenalty {
    private ChartContext context;
    private NodeKey key;
    private ResultSink sink;

    protected void init(ChartContext context) {
        this.context = context;
    }

    protected void prepare(NodeKey key) {
        this.key = key;
    }

    protected void release() {
        context = null;
        key = null;
    }

    /** The context of the run; it hands out the edges' port candidates. */
    protected ChartContext getRouter() { return context; }

    /** The request of the edge being routed. */
    protected NodeKey getEdgeState() { return key; }

    public void setSink(ResultSink sink) { this.sink = sink; }

    public ResultSink getSink() { return sink; }

    /**
     * Adds to appCost[i] the cost of the step from the context over the interval samples[i] into
     * the lap, found by evaluateStep with the limit stepCosts[i].
     */
    void computePenalty(SessionContext context, LapData lap, TimingSample[] samples, Edge[] edges,
            double[] appCost, double[] stepCosts) {
        for (int i = 0; i < samples.length; i++) {
            appCost[i] += evaluateStep(context, lap, samples[i], edges[i], stepCosts[i]);
        }
    }

    /** The cost of one step; none by default. */
    protected double evaluateStep(SessionContext context, LapData lap, TimingSample step, Edge edge,
            double stepCost) {
        return 0;
    }

    /** The cost of the step that led to the context; none by default. */
    protected double computeEdgeCost(SessionContext step) {
        return 0;
    }

    /** Carries the penalty's state over to a new context; costs nothing by default. */
    protected double propagateCost(SessionContext context) {
        return 0;
    }

    /** Forgets what the penalty kept on the contexts of the key's routes. */
    protected void clearEdgeState(NodeKey key) {
    }

    protected void record(String name, double cost, boolean fixed) {
        if (sink != null && (cost != 0 || fixed)) {
            sink.add(name, cost);
        }
    }

    protected void recordStepCost(String name, double cost, boolean fixed) {
        record(name, cost, fixed);
    }
}
