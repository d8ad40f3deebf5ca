package penalty;

/** Keys of the values a cell (LapData) keeps for the penalties. */
public final class EdgeKeys {
    /** The nodes whose boxes the cell lies in (a List of Node2). */
    public static final Object NODES = "penalty.EdgeKeys.NODES";
    /** The group nodes whose boxes the cell lies in. */
    public static final Object GROUP_NODES = "penalty.EdgeKeys.GROUP_NODES";
    /** The nodes whose edges start in the cell. */
    public static final Object SOURCE_NODES = "penalty.EdgeKeys.SOURCE_NODES";
    /** The crossing values (Doubles) of edge labels with the cell. */
    public static final Object LABEL_CROSSINGS = "penalty.EdgeKeys.LABEL_CROSSINGS";
    /** The node labels that overlap the cell and their costs, index-aligned. */
    public static final Object LABELS = "penalty.EdgeKeys.LABELS";
    public static final Object LABEL_COSTS = "penalty.EdgeKeys.LABEL_COSTS";

    private EdgeKeys() {
    }
}
