package app.layout.hier;

/**
 * Provides the keys of the data stored in the memento graph of a
 * sequence constraint factory.
 */
class SequenceKeys {

    /**
     * String keys under which NodeOrderFactory registers the providers of its memento graph.
     */
    static final Object id2NodeKey =
            "y.layout.hierarchic.incremental.GraphBasedSequenceConstraintKeys.ID_2_NODE_DPKEY";

    static final Object headTailKey =
            "y.layout.hierarchic.incremental.GraphBasedSequenceConstraintKeys.HEAD_TAIL_DPKEY";

}
