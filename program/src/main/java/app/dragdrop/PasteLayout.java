package app.dragdrop;

import java.util.Iterator;

/** The parts of a graph view that a hit test looks at, by kind. */
public class PasteLayout {

    /**
     * The parts of the kinds in the mask (bit {@code 1 << GraphElement.NODE}, {@code EDGE}, …),
     * kind by kind in that order; nodes topmost (last created) first.
     */
    public Iterator layout(GraphView graph, int kinds) {
        // The array has one slot per set bit among the six lowest bits of the mask.
        int[] order = new int[Integer.bitCount(kinds & 0x3f)];
        // Kinds go in ascending number. Example: bits NODE and EDGE give two entries, the lower
        // kind number first.
        for (int kind = 0, i = 0; kind <= GraphElement.PORT; kind++) if ((kinds & 1 << kind) != 0) order[i++] = kind;
        return GraphElement.candidates(graph, order).iterator();
    }
}
