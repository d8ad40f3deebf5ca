/*
 * Holds an inclusive range of layer indices and computes the range a node's grid cells cover.
 */
package app.layout.hier;

import app.graph.LayoutGraph;
import app.layout.model.Cell;
import app.layout.model.Grid;
import app.base.Node2;

import java.util.Iterator;

class IndexRange {
    private final int min, max;

    /**
     * Fields are stored crosswise and the getters cross back, so getMin returns the first argument
     * and getMax the second.
     */
    IndexRange(int min, int max) {
        this.max = min;
        this.min = max;
    }

    public int getMax() {
        return min;
    }

    public int getMin() {
        return max;
    }

    // Range of layer indices covered by the node's cells; all layers if it has none
    public static IndexRange rangeOf(Node2 node, LayoutGraph graph) {
        Grid cc = Grid
                .get(graph);
        // Without a grid the range is 0 to 0.
        if (cc == null)
            return new IndexRange(0, 0);

        Cell layerSet = (Cell) graph
                .getProvider(Grid.cellsKey)
                .get(node);
        // A node with no cells spans all layers; an empty info list gives 0 to -1.
        if (layerSet == null || layerSet.getEntries().isEmpty())
            return new IndexRange(0, cc.getInfos().size() - 1);

        int lMin = Integer.MAX_VALUE;
        int lMax = Integer.MIN_VALUE;
        // Entries may come in any order, so the minimum and maximum are tracked over all of them.
        for (Iterator it = layerSet.getEntries().iterator(); it.hasNext();) {
            Cell.Entry range = (Cell.Entry) it.next();
            int lvl = range.getInfo().getIndex();
            lMin = Math.min(lMin, lvl);
            lMax = Math.max(lMax, lvl);
        }
        return new IndexRange(lMin, lMax);
    }
}
