package app.layout.model;

import app.base.BendList;
import app.base.NodeCursor;
import app.base.Provider;
import app.graph.LayoutGraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A grid of rows ({@link NodeInfo}s, the layers) and columns ({@link Bar}s) whose cells hold the
 * nodes of a graph. The graph gives its grid under {@link #layoutKey}, asked with the graph
 * itself, and each node's {@link Cell} under {@link #cellsKey}.
 */
public class Grid implements NodeOwner {
    /** Graph data key: the provider gives the grid for the graph. */
    public static final Object layoutKey = "Grid.layoutKey";
    /** Node data key: the cell of each node. */
    public static final Object cellsKey = "Grid.cellsKey";

    private final BendList infos = new BendList(), bars = new BendList();
    private boolean barOrderOptimized, infoOrderOptimized;

    public Grid(int rows, int columns) {
        // Rows and columns start with indexes equal to their places in the lists.
        for (int i = 0; i < rows; i++) infos.add(new NodeInfo(i, this));
        for (int i = 0; i < columns; i++) bars.add(new Bar(i));
    }

    /** The graph's grid; null when it has none. */
    public static Grid get(LayoutGraph graph) {
        Provider p = graph.getDataProvider(layoutKey);
        // The provider is asked with the graph itself as the key.
        return p == null ? null : (Grid) p.get(graph);
    }

    /** The rows in index order. */
    public BendList getInfos() { return infos; }

    /** The columns in index order. */
    public BendList getBars() { return bars; }

    public NodeInfo getInfo(int index) { return (NodeInfo) infos.get(index); }

    public Bar getBar(int index) { return (Bar) bars.get(index); }

    /**
     * A new cell on each call; cells over the same row and column are equal but not identical.
     */
    public Cell createCell(NodeInfo row, Bar column) { return new Cell(List.of(row), List.of(column)); }

    public Cell getCell(int row, int column) { return createCell(getInfo(row), getBar(column)); }

    /** A cell over every pair of the given rows and columns. */
    public Cell createSpanningCell(Collection rows, Collection columns) { return new Cell(rows, columns); }

    public boolean isBarOrderOptimized() { return barOrderOptimized; }

    public void setBarOrderOptimized(boolean optimized) { barOrderOptimized = optimized; }

    public boolean isInfoOrderOptimized() { return infoOrderOptimized; }

    public void setInfoOrderOptimized(boolean optimized) { infoOrderOptimized = optimized; }

    /** Orders the columns that are not fixed by the mean x of the centers of their nodes, empty columns last. */
    public void optimizeBarOrder(LayoutGraph graph) { optimize(graph, bars, true); }

    /** Orders the rows that are not fixed by the mean y of the centers of their nodes, empty rows last. */
    public void optimizeInfoOrder(LayoutGraph graph) { optimize(graph, infos, false); }

    private static void optimize(LayoutGraph graph, BendList list, boolean columns) {
        // Sums and counts are indexed by getIndex, so every index must lie in 0 to size - 1, as
        // the grid keeps it.
        Bar[] items = (Bar[]) list.toArray(new Bar[0]);
        double[] sum = new double[items.length];
        int[] count = new int[items.length];
        Provider cells = graph.getDataProvider(cellsKey);
        // Without a cells provider every count stays 0, and all free bars sort last in their old
        // order.
        for (NodeCursor nc = graph.nodes(); cells != null && nc.ok(); nc.next()) {
            Cell c = (Cell) cells.get(nc.node());
            // Nodes without a cell are not counted.
            if (c == null) continue;
            for (Iterator it = c.getEntries().iterator(); it.hasNext(); ) {
                Cell.Entry e = (Cell.Entry) it.next();
                Bar b = columns ? e.getBar() : e.getInfo();
                // A spanning cell adds the node's center to each row or column it covers.
                sum[b.getIndex()] += columns ? graph.getCenterX(nc.node()) : graph.getCenterY(nc.node());
                count[b.getIndex()]++;
            }
        }
        List<Bar> free = new ArrayList<>();
        for (Bar b : items) if (!b.isFixed()) free.add(b);
        // List.sort is stable, so bars with equal means, and empty ones, keep their old relative
        // order.
        free.sort((a, b) -> Double.compare(key(sum, count, a), key(sum, count, b)));
        Iterator<Bar> next = free.iterator();
        Bar[] order = new Bar[items.length];
        // Fixed bars stay in place and free ones fill the other places in sorted order. With fixed
        // B at 1 and free A and C with means 50 and 10, the result is C, B, A.
        for (int i = 0; i < items.length; i++) order[i] = items[i].isFixed() ? items[i] : next.next();
        list.clear();
        for (int i = 0; i < order.length; i++) {
            // Indexes are renumbered so they match the new places in the list.
            order[i].setIndex(i);
            list.add(order[i]);
        }
    }

    private static double key(double[] sum, int[] count, Bar b) {
        // Empty bars get MAX_VALUE and sort last; otherwise the mean, so centers 10 and 30 give
        // 20.
        return count[b.getIndex()] == 0 ? Double.MAX_VALUE : sum[b.getIndex()] / count[b.getIndex()];
    }
}
