package penalty;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects the costs that penalties record, by name, for a route's report. */
public class ResultSink {
    private final Map<String, Double> costs = new LinkedHashMap<>();

    /**
     * Repeated names add up: recording 2.0 and then 3.0 under one name gives 5.0.
     */
    public void add(String name, double cost) { costs.merge(name, cost, Double::sum); }

    /**
     * A name never recorded reads as 0.0.
     */
    public double get(String name) { return costs.getOrDefault(name, 0.0); }

    /**
     * The map itself is returned, so changes made through it change the sink.
     */
    public Map<String, Double> getCosts() { return costs; }
}
