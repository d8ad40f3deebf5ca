package app.io.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The names under which GraphML writes an edge label's model type, model position and preferred
 * placement (the codes, as Bytes, to their names). LabelConstants reads them back.
 */
public final class EdgeLabelTables {
    /**
     * A code is its position in the array: two_pos is 0 and side_slider is 6. Inserting a name
     * renumbers the names after it.
     */
    public static final Map modelNames = table(new String[] {
            "two_pos", "centered", "six_pos", "three_center", "free", "center_slider", "side_slider"});

    public static final Map modelPositions = table(new String[] {
            "center", "scentr", "tcentr", "shead", "thead", "stail", "ttail", "head", "tail", "anywhere"});

    /** The placement flags of app.graph.LabelSideConstraints: 0 anywhere, then one bit each. */
    public static final Map preferredPlacements;

    static {
        Map placements = new HashMap();
        String[] names = {"source", "target", "center", "on_edge", "left", "right"};
        // 0 is anywhere. After that, source 1, target 2, center 4, on_edge 8, left 16, right 32.
        placements.put(Byte.valueOf((byte) 0), "anywhere");
        for (int i = 0; i < names.length; i++) {
            placements.put(Byte.valueOf((byte) (1 << i)), names[i]);
        }
        // Wrapped as unmodifiable because the map is a shared public table.
        preferredPlacements = Collections.unmodifiableMap(placements);
    }

    private EdgeLabelTables() {
    }

    /** Each name under its index as a Byte. */
    static Map table(String[] names) {
        Map result = new HashMap();
        for (int i = 0; i < names.length; i++) {
            result.put(Byte.valueOf((byte) i), names[i]);
        }
        return Collections.unmodifiableMap(result);
    }

    /** The inverse of a table: each name to its code. */
    public static Map inverse(Map table) {
        Map result = new HashMap();
        for (Object entry : table.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            // A name that appears twice would keep only one of its codes. The names within each
            // table here are distinct.
            result.put(e.getValue(), e.getKey());
        }
        return Collections.unmodifiableMap(result);
    }
}
