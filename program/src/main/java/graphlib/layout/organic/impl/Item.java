package graphlib.layout.organic.impl;

import java.util.List;

/** An object held by a {@link RestrictionContext} that takes part in each run of the engine. */
public interface Item {

    /** After each step, with the node states of the run and the step's temperature (the longest move allowed). */
    void step(List<NodeState> nodes, double temperature);

    /** Once when the run ends, before the positions go out. */
    void finish(List<NodeState> nodes);
}
