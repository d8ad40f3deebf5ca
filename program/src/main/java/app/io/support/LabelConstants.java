package app.io.support;

import app.io.common.EdgeLabelTables;

import java.util.Map;

/** The codes of the edge label names that GraphML holds: the inverse of EdgeLabelTables' names. */
public final class LabelConstants {
    /**
     * These tables are built when the class loads, from EdgeLabelTables' finished maps.
     */
    public static final Map modelNames = EdgeLabelTables.inverse(EdgeLabelTables.modelNames);

    public static final Map modelPositions = EdgeLabelTables.inverse(EdgeLabelTables.modelPositions);

    /**
     * Placement names map back to their bit flags, with anywhere mapping to 0.
     */
    public static final Map preferredPlacements = EdgeLabelTables.inverse(EdgeLabelTables.preferredPlacements);

    private LabelConstants() {
    }
}
