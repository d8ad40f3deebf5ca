package app.graph;

/**
 * Edge data keys: the {@link LabelSelection} (port constraint) of an edge's source end and of its
 * target end, under the names their readers use, and the groups of ends that share a port.
 */
public final class EdgeLabelKeys {
    public static final Object SOURCE_KEY = "EdgeLabelKeys.SOURCE_KEY", TARGET_KEY = "EdgeLabelKeys.TARGET_KEY";
    /**
     * All these aliases share the two values above, so data stored under one is found under every
     * alias of the same end.
     */
    public static final Object SOURCE_SELECTION_KEY = SOURCE_KEY, TARGET_SELECTION_KEY = TARGET_KEY;
    public static final Object SELECTION_KEY = SOURCE_KEY, SECONDARY_SELECTION_KEY = TARGET_KEY;
    public static final Object SOURCE_CONSTRAINT = SOURCE_KEY, TARGET_CONSTRAINT = TARGET_KEY;
    public static final Object LABEL_KEY_ONE = SOURCE_KEY, LABEL_KEY_TWO = TARGET_KEY;
    /**
     * These values are distinct from the constraint keys.
     */
    public static final Object SOURCE_GROUP = "EdgeLabelKeys.SOURCE_GROUP", TARGET_GROUP = "EdgeLabelKeys.TARGET_GROUP";

    private EdgeLabelKeys() {
    }
}
