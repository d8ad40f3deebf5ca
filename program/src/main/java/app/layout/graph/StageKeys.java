package app.layout.graph;

/** Data keys that layout stages share. */
public final class StageKeys {
    /** Node data key of the partition item (the grid cell) a node belongs to. */
    public static final Object partitionItemKey = "StageKeys.partitionItemKey";

    /**
     * Holds constants only; the private constructor keeps it from being made.
     */
    private StageKeys() {
    }
}
