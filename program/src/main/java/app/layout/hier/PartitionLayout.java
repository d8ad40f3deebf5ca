/*
 * Runs a core layouter on a graph whose nodes are assigned to cells of a partition grid and writes
 * the resulting bar and info positions back into that grid. layoutGraph first marks group nodes to
 * exclude and swaps in a cell provider that hides them. buildOrientedLayout then builds a
 * transformed copy of the grid for the requested orientation, and assignBars turns its bars into
 * layout items for the core layouter. After the core layout, positionBars and positionNodes copy
 * positions back through the mirroredNodes and mirroredItems maps. The graph's data providers are
 * replaced during the run and restored at the end, so these steps must run in the order
 * layoutGraph calls them.
 */
package app.layout.hier;

import app.base.Cursor2;
import app.base.BendList;
import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.base.Provider;
import app.graph.AbstractLabelLayouter;
import app.graph.BoundsValidator;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;
import app.layout.PartitionOrientation;
import app.layout.graph.StageKeys;
import app.layout.grouping.ConflictIndex;
import app.layout.grouping.LayoutKeys;
import app.layout.model.Bar;
import app.layout.model.Cell;
import app.layout.model.Grid;
import app.layout.model.NodeInfo;
import app.util.DoubleCompare;
import app.util.EdgeMaps;
import app.util.FeedbackEdgeSet;
import app.util.GraphUtils;
import app.util.ValueMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Places the nodes of a graph into the cells of its partition grid. The grid
 * is transformed according to the partition orientation for the core layout,
 * and the resulting positions are transferred back to the original grid.
 */
public class PartitionLayout extends AbstractLabelLayouter {
    /**
     * Key under which assignBars installs the node-to-LayoutItem map for the core layouter;
     * positionBars removes it again and puts back the provider saved in savedValues.
     */
    private static final Object partitionKey = StageKeys.partitionItemKey;
    /**
     * String key of the provider that supplies the PartitionOrientation; findOrientation queries
     * that provider with the graph itself as the key.
     */
    private static final String orientationKeyName =
            "PARTITION_ORIENTATION_DPKEY";

    /**
     * Orientation code for the current run, set by buildOrientedLayout. Only the values 0 to 3 are
     * handled there and in positionNodes, and the two methods must agree on what each value means.
     */
    private byte orientation = 0;
    /**
     * Whether the orientation is mirrored. Together with orientation it decides which indices are
     * reversed when the grid is transformed, and which edge (start or start plus size) becomes a
     * position when results are copied back.
     */
    private boolean reversed = false;
    /**
     * Original Grid.layoutKey provider. It is saved before the transformed grid replaces it, read
     * by positionNodes to reach the original grid, and reinstalled at the end of layoutGraph.
     */
    private Provider savedLayoutKey;
    /**
     * Original Grid.cellsKey provider. The wrapper installed in layoutGraph reads it through this
     * field, and it is reinstalled when layoutGraph finishes.
     */
    private Provider savedBarsKey;
    /**
     * Provider that was registered under partitionKey before assignBars replaced it; positionBars
     * reinstalls it when it is not null.
     */
    private Provider savedValues;

    /**
     * Maps each transformed Bar that holds nodes to the LayoutItem created for it; bars without
     * nodes have no entry.
     */
    private HashMap barsByNode;
    /**
     * Maps each LayoutItem to the bars without nodes that directly precede its bar in sorted
     * order. The list may be empty.
     */
    private HashMap groupsByBar;

    /**
     * Bars without nodes that follow the last bar holding nodes, or null when there are none.
     * Reset on every assignBars call.
     */
    private BendList rootNodes;
    /**
     * Last bar that received a LayoutItem in assignBars; the trailing bars in rootNodes are packed
     * against its far end.
     */
    private Bar lastNode;

    /**
     * Maps each original NodeInfo to its counterpart in the transformed grid: a NodeInfo for
     * orientations 0 and 2, a Bar for 1 and 3.
     */
    private HashMap mirroredItems;
    /**
     * Maps each original Bar to its counterpart in the transformed grid: a Bar for orientations 0
     * and 2, a NodeInfo for 1 and 3.
     */
    private HashMap mirroredNodes;

    /**
     * Accepts every graph when no core layouter is set; otherwise the core layouter decides.
     */
    public boolean accepts(LayoutGraph graph) {
        LabelLayouter l = getCoreLayouter();
        return l == null || l.accepts(graph);
    }

    private static boolean allLinked(Node2 node, ConflictIndex conflict,
        Provider cls) {
        // true if node is a group whose children are all group nodes with spanning cells
        boolean ret = true;
        // A non-group node never qualifies. A group with no children does qualify, because the
        // loop never clears ret.
        if (!conflict.isGroupNode(node)) {
            return false;
        }
        NodeCursor succs = conflict.getChildren(node).nodes();
        for (; succs.ok(); succs.next()) {
            Node2 succ = succs.node();
            // Without a cells provider every child counts as having no cell, so any group with at
            // least one child fails the test.
            Cell bi = (cls == null) ? null : (Cell) cls.get(succ);
            if (!(conflict.isGroupNode(succ) && (bi != null) && bi.isSpanning())) {
                ret = false;

                break;
            }
        }

        return ret;
    }

    /**
     * Outline of the run: mark excluded nodes, wrap the cell provider, build the transformed grid,
     * hide spanning group nodes, and run the core layouter (or just stack the bars and infos when
     * no nodes remain). Then size the hidden nodes over their cells, copy positions back, and
     * restore every provider that was touched.
     */
    public void layoutGraph(final LayoutGraph graph) {
        // Without a partition grid there is nothing to map, so the core layouter works on the
        // graph directly and no provider is changed.
        Grid savedHslk = Grid.get(graph);
        if (savedHslk == null) {
            getCoreLayouter().layoutGraph(graph);

            return;
        }

        // Both providers are saved before buildOrientedLayout overwrites them, so the final lines
        // can put the caller's providers back.
        savedLayoutKey = graph.getDataProvider(Grid.layoutKey);
        savedBarsKey = graph.getDataProvider(Grid.cellsKey);

        // hasSpanning turns off the bar and info order optimization. noCells stays true only when
        // no counted node has a cell, and then every node falls back to cell (0, 0).
        boolean hasSpanning = false;
        boolean noCells = true;
        boolean isDone;

        Grid hslk = savedHslk;
        Provider cls = graph.getDataProvider(Grid.cellsKey);
        // The caller's exclusion provider is kept so it can be put back or removed once the
        // temporary map below is no longer needed.
        Provider savedExcluded = graph.getDataProvider(LayoutKeys.excludedKey);

        ConflictIndex conflict = new ConflictIndex(graph);
        NodeIntMap excluded = EdgeMaps.createNodeMap();

        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node2 node = nc.node();
            Cell bi = (cls == null) ? null : (Cell) cls.get(node);
            // isDone is reused here to hold whether the node is a group, and further down to hold
            // whether the graph is empty.
            isDone = conflict.isGroupNode(node);

            // A group is excluded when it has a spanning cell itself, or when it has a child that
            // is not a spanning group. Excluded nodes do not count toward hasSpanning or noCells.
            if ((isDone && (bi != null) && bi.isSpanning()) ||
                    (isDone && !allLinked(node, conflict, cls))) {
                excluded.setBool(node, true);
            } else if (bi != null) {
                if (bi.isSpanning()) {
                    hasSpanning = true;
                }

                noCells = false;
            }
        }

        conflict.dispose();
        // Installed before the order optimization and the wrapper below, so both already see this
        // run's exclusions; isExcluded reads it too.
        graph.addDataProvider(LayoutKeys.excludedKey, excluded);
        isDone = graph.isEmpty();

        if (!isDone) {
            // Both reorderings run only when no counted node spans several cells, and only when
            // the grid enables them.
            if (!hasSpanning && hslk.isBarOrderOptimized()) {
                hslk.optimizeBarOrder(graph);
            }

            if (!hasSpanning && hslk.isInfoOrderOptimized()) {
                hslk.optimizeInfoOrder(graph);
            }

            // without any assigned cell, all nodes go to the first cell
            final Cell defaultCell = noCells ? hslk.getCell(0, 0) : null;
            // Final copy of the map, so the anonymous provider below can capture it.
            final NodeIntMap excludedNodes = excluded;

            // For an excluded node this provider gives null, unless the node's original cell is
            // spanning; in that case the spanning cell is kept. That is how spanning group nodes
            // still get a transformed cell, which the bounds loop further down needs. A node with
            // no original cell gets defaultCell, which is null unless no node had a cell.
            ValueMapper newBarsP = new ValueMapper() {
                        public Object get(Object key) {
                            // savedBarsKey is read through the field each time get runs, not
                            // captured once.
                            if ((savedBarsKey != null)
                                    && (savedBarsKey.get(key) != null)) {
                                Cell ret = (Cell) savedBarsKey.get(key);

                                return excludedNodes.getBool(key) && !ret.isSpanning()
                                ? null : ret;
                            } else {
                                return excludedNodes.getBool(key) ? null
                                                            : defaultCell;
                            }
                        }
                    };

            // From here on every read of Grid.cellsKey, including the one in buildOrientedLayout,
            // goes through the wrapper. The provider is not installed for an empty graph.
            graph.addDataProvider(Grid.cellsKey, newBarsP);
        }

        // Also installs the transformed cells and grid under Grid.cellsKey and Grid.layoutKey, so
        // Grid.get(graph) returns the transformed grid from now on.
        Grid hslkRepl = buildOrientedLayout(graph, hslk);

        // Saved before collectSelected may overwrite it, so the caller's provider can be restored
        // at the end.
        Provider mirror = graph.getDataProvider(LayoutKeys.savedNodesKey);

        // Spanning group nodes. They are kept out of the core layout and later sized to cover
        // their cells.
        NodeList2 sel = collectSelected(graph);

        FeedbackEdgeSet edgeIgnore = new FeedbackEdgeSet(graph);
        // The selected nodes are hidden, so both the node count below and the core layouter see
        // the graph without them; they come back at restore().
        edgeIgnore.hide(sel);

        // When every remaining node was hidden, no layout items are built; the transformed bars
        // and infos are just stacked at their minimum sizes.
        if (graph.nodeCount() > 0) {
            assignBars(hslkRepl, graph);

            getCoreLayouter().layoutGraph(graph);
            // Must follow the core layout, because it reads the positions and widths the core
            // layouter gave the layout items.
            positionBars(graph);
        } else {
            assignOffsets(hslkRepl);
        }

        // The hidden nodes return before their bounds are set in the loop below.
        edgeIgnore.restore();

        // This is the transformed cells map installed by buildOrientedLayout, so the bars and
        // infos below are those of the transformed grid, now positioned.
        Provider cls2 = graph.getDataProvider(Grid.cellsKey);

        // the collected nodes span the union of their cells
        for (NodeCursor nc = sel.nodes(); nc.ok(); nc.next()) {
            Node2 n = nc.node();
            // Never null for a selected node. The wrapper kept the spanning cell of an excluded
            // spanning node, so buildOrientedLayout created a transformed cell for it.
            Cell bi = (Cell) cls2.get(n);
            // Bounds start inverted and grow to the union of all entries. Example: bars at 0 (size
            // 50) and 50 (size 40) with one info at 10 (size 30) give l=0, r=90, t=10, b=40, so
            // the node becomes 90 by 30 at (0, 10).
            double l = Double.MAX_VALUE;
            double t = Double.MAX_VALUE;
            double r = -Double.MAX_VALUE;
            double b = -Double.MAX_VALUE;

            for (Iterator it = bi.getEntries().iterator(); it.hasNext();) {
                Cell.Entry e = (Cell.Entry) it.next();
                Bar bar = e.getBar();
                l = Math.min(l, bar.getPosition());
                r = Math.max(r, bar.getPosition() + bar.getComputedSize());

                NodeInfo info = e.getInfo();
                t = Math.min(t, info.getPosition());
                b = Math.max(b, info.getPosition() + info.getComputedSize());
            }

            graph.setSize(n, r - l, b - t);
            graph.setLocation(n, l, t);
        }

        // Each edge of a node that was just resized and moved is passed to
        // BoundsValidator.validate.
        for (NodeCursor nc = sel.nodes(); nc.ok(); nc.next()) {
            Node2 n = nc.node();
            EdgeCursor ec1 = n.edges();

            for (; ec1.ok(); ec1.next()) {
                BoundsValidator.validate(graph, ec1.edge());
            }
        }

        // Copies the positions of the transformed grid onto the original grid, so it has to run
        // after all layout work on the transformed grid.
        positionNodes(graph);

        // Puts back the provider found before collectSelected. If there was none, the map
        // collectSelected may have added is removed.
        if (mirror != null) {
            graph.addDataProvider(LayoutKeys.savedNodesKey, mirror);
        } else if (graph.getDataProvider(LayoutKeys.savedNodesKey) != null) {
            graph.removeDataProvider(LayoutKeys.savedNodesKey);
        }

        if (savedExcluded != null) {
            graph.addDataProvider(LayoutKeys.excludedKey, savedExcluded);
        } else {
            graph.removeDataProvider(LayoutKeys.excludedKey);
        }

        // The caller's cell and layout providers are reinstalled last; until here they had been
        // replaced by the wrapper and the transformed grid.
        graph.addDataProvider(Grid.cellsKey, savedBarsKey);
        graph.addDataProvider(Grid.layoutKey, savedLayoutKey);
    }

    /**
     * Every original bar and info takes the computed size of its counterpart. Its position is
     * either the counterpart's position or the counterpart's position plus its size, chosen per
     * orientation and by reversed. Each branch must match how buildOrientedLayout mapped that
     * orientation.
     */
    private void positionNodes(LayoutGraph graph) {
        // Reads the original grid through the saved layout provider. At this point Grid.get(graph)
        // would still return the transformed grid.
        final Grid grid = (Grid) savedLayoutKey.get(graph);
        Cursor2 barsCur;
        Cursor2 infosCur;

        // Bars map to bars and infos to infos. A reversed bar takes the far edge of its
        // counterpart; infos always copy the position directly.
        if (orientation == 0) {
            // copy the positions of the transformed grid back to the original grid
            barsCur = grid.getBars().cursor();

            while (barsCur.ok()) {
                Bar bar = (Bar) barsCur.current();
                Bar barRemOG = (Bar) mirroredNodes.get(bar);
                boolean mir = reversed;

                if (mir) {
                    bar.setPosition(barRemOG.getPosition() + barRemOG.getComputedSize());
                } else {
                    bar.setPosition(barRemOG.getPosition());
                }

                bar.setComputedSize(barRemOG.getComputedSize());
                barsCur.next();
            }

            infosCur = grid.getInfos().cursor();

            while (infosCur.ok()) {
                NodeInfo info = (NodeInfo) infosCur.current();
                NodeInfo infoRemOG = (NodeInfo) mirroredItems.get(info);
                info.setPosition(infoRemOG.getPosition());
                info.setComputedSize(infoRemOG.getComputedSize());
                infosCur.next();
            }
        }

        // Orientation 1 swaps the two dimensions. Each original bar copies the position of its
        // counterpart info, and each original info takes a bar position, or that position plus its
        // size when not reversed.
        if (orientation == 1) {
            // transformed infos become original bars
            barsCur = grid.getBars().cursor();

            while (barsCur.ok()) {
                Bar bar = (Bar) barsCur.current();
                NodeInfo infoRepl = (NodeInfo) mirroredNodes.get(bar);
                bar.setPosition(infoRepl.getPosition());
                bar.setComputedSize(infoRepl.getComputedSize());
                barsCur.next();
            }

            infosCur = grid.getInfos().cursor();

            while (infosCur.ok()) {
                NodeInfo info = (NodeInfo) infosCur.current();
                Bar bar = (Bar) mirroredItems.get(info);
                boolean mir = this.reversed;

                // The reversed case takes the start of the counterpart bar, and the normal case
                // takes its far edge. This is the opposite choice from orientation 3.
                if (mir) {
                    info.setPosition(bar.getPosition());
                } else {
                    info.setPosition(bar.getPosition() + bar.getComputedSize());
                }

                info.setComputedSize(bar.getComputedSize());
                infosCur.next();
            }
        }

        // Like orientation 1, but each original bar takes the far edge of its counterpart info.
        // For infos, the reversed case takes the far edge of the bar.
        if (orientation == 3) {
            // transformed infos become original bars
            barsCur = grid.getBars().cursor();

            while (barsCur.ok()) {
                Bar bar = (Bar) barsCur.current();
                NodeInfo infoRepl = (NodeInfo) mirroredNodes.get(bar);
                bar.setPosition(infoRepl.getPosition() + infoRepl.getComputedSize());
                bar.setComputedSize(infoRepl.getComputedSize());
                barsCur.next();
            }

            infosCur = grid.getInfos().cursor();

            while (infosCur.ok()) {
                NodeInfo info = (NodeInfo) infosCur.current();
                Bar bar = (Bar) mirroredItems.get(info);
                boolean mir = this.reversed;

                if (mir) {
                    info.setPosition(bar.getPosition() + bar.getComputedSize());
                } else {
                    info.setPosition(bar.getPosition());
                }

                info.setComputedSize(bar.getComputedSize());
                infosCur.next();
            }
        }

        // Bars stay bars, but the normal case takes the far edge of the counterpart; every info
        // also takes the far edge of its counterpart info.
        if (orientation == 2) {
            barsCur = grid.getBars().cursor();

            while (barsCur.ok()) {
                Bar bar = (Bar) barsCur.current();

                Bar barRemOG = (Bar) mirroredNodes.get(bar);
                boolean mir = this.reversed;

                if (mir) {
                    bar.setPosition(barRemOG.getPosition());
                } else {
                    bar.setPosition(barRemOG.getPosition() + barRemOG.getComputedSize());
                }

                bar.setComputedSize(barRemOG.getComputedSize());
                barsCur.next();
            }

            infosCur = grid.getInfos().cursor();

            while (infosCur.ok()) {
                NodeInfo info = (NodeInfo) infosCur.current();
                NodeInfo infoRemOG = (NodeInfo) mirroredItems.get(info);
                info.setPosition(infoRemOG.getPosition() + infoRemOG.getComputedSize());
                info.setComputedSize(infoRemOG.getComputedSize());
                infosCur.next();
            }
        }
    }

    /**
     * Works on the transformed grid. It turns each layout item's position and width into positions
     * and sizes for that item's bar and for the bars without nodes grouped with it. It also
     * restores the partition provider that assignBars replaced.
     */
    private void positionBars(LayoutGraph graph) {
        Grid grid = Grid.get(graph);

        if (grid == null) {
            return;
        }

        // The node-to-item map from assignBars is no longer needed after the core layout.
        graph.removeDataProvider(partitionKey);

        if (savedValues != null) {
            graph.addDataProvider(partitionKey, savedValues);
        }

        BendList bp = grid.getBars();

        if (bp != null) {
            for (Iterator it = bp.iterator(); it.hasNext();) {
                Bar b = (Bar) it.next();
                // Bars without nodes have no item; they are positioned as part of a group or of
                // rootNodes instead.
                LayoutItem item = (LayoutItem) barsByNode.get(b);

                if (item == null) {
                    continue;
                }

                double pos = item.getPosition();
                double used = 0.0;
                // Bars grouped in front of this item take their minimum sizes, and the item's own
                // bar gets what is left of the item width. Example: an item at 100 with width 80,
                // preceded by empty bars of minimum 10 and 15, places those at 100 and 110 and its
                // bar at 125 with size 55.
                BendList bundle = (BendList) groupsByBar.get(item);

                if (bundle != null) {
                    for (Cursor2 btmp = bundle.cursor();
                            btmp.ok(); btmp.next()) {
                        // bars without nodes are stacked in front of the item's bar
                        Bar tmp = (Bar) btmp.current();
                        tmp.setPosition(pos);
                        tmp.setComputedSize(tmp.getMinimumSize());
                        used += tmp.getComputedSize();
                        pos += tmp.getComputedSize();
                    }
                }

                b.setPosition(pos);
                b.setComputedSize(item.getWidth() - used);
            }

            // Trailing empty bars are laid out backwards from the end of the last bar with nodes,
            // each at its minimum size, and that bar shrinks by their total. Example: a last bar
            // at 0 with size 100 and trailing bars of 10 then 20 gives 20 at 80 and 10 at 70, and
            // the last bar's size becomes 70.
            if (rootNodes != null) {
                // trailing bars without nodes are stacked backwards from the end of the last bar
                double pos = lastNode.getPosition() + lastNode.getComputedSize();
                // Reversed in place so the bar furthest from the last bar with nodes is handled
                // first; the list is only rebuilt by the next assignBars.
                rootNodes.reverse();

                for (Cursor2 btmp = rootNodes.cursor(); btmp.ok(); btmp.next()) {
                    Bar b = (Bar) btmp.current();
                    pos -= b.getMinimumSize();
                    b.setPosition(pos);
                    b.setComputedSize(b.getMinimumSize());
                }

                lastNode.setComputedSize(pos - lastNode.getPosition());
            }
        }
    }

    /**
     * Used when no node is left to lay out. Bars are stacked from 0 at their minimum sizes, and
     * infos are stacked the same way, independently. Example: bar minimums 20 and 30 give
     * positions 0 and 20.
     */
    private void assignOffsets(Grid grid) {
        int index;
        double offs;
        Bar b;

        // First phase, stack the bars at their minimum sizes
        index = 0;
        offs = 0;

        while (index < grid.getBars().size()) {
            b = grid.getBar(index);
            b.setPosition(offs);
            b.setComputedSize(b.getMinimumSize());
            offs += b.getComputedSize();
            index++;
        }

        offs = 0;

        // Second phase, stack the infos at their minimum sizes
        index = 0;

        while (index < grid.getInfos().size()) {
            NodeInfo info = grid.getInfo(index);
            info.setPosition(offs);
            info.setComputedSize(info.getMinimumSize());
            offs += info.getComputedSize();
            index++;
        }
    }

    /**
     * Returns the group nodes whose cell is spanning. For every other node it records the nearest
     * ancestor whose cell is not spanning, replaced by the value the mirror provider gives for
     * that ancestor when there is one. This map is installed under savedNodesKey.
     */
    private NodeList2 collectSelected(final LayoutGraph g) {
        ConflictIndex conflict;
        Provider msp;
        Provider bisp;
        NodeIntMap mirrorMap;
        NodeList2 selected = new NodeList2();

        // Without grouping or without a cells provider, an empty list comes back and savedNodesKey
        // is left unchanged.
        if (!ConflictIndex.isGrouped(g)) {
            return selected;
        }

        msp = g.getDataProvider(LayoutKeys.mirrorKey);
        bisp = g.getDataProvider(Grid.cellsKey);

        if (bisp == null) {
            return selected;
        }

        conflict = new ConflictIndex(g);
        mirrorMap = EdgeMaps.createNodeMap();

        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            Node2 node = nc.node();
            Cell bi = (Cell) bisp.get(node);

            // The cell comes from the wrapper, so an excluded spanning group still shows its
            // spanning cell here and is selected.
            if (conflict.isGroupNode(node) && (bi != null) && bi.isSpanning()) {
                selected.add(node);

                continue;
            }

            // closest ancestor that has no spanning cell
            Node2 parent = conflict.getParent(node);
            Cell parentCell = parent == null ? null : (Cell) bisp.get(parent);

            while (parentCell != null && parentCell.isSpanning()) {
                parent = conflict.getParent(parent);
                parentCell = parent == null ? null : (Cell) bisp.get(parent);
            }

            // The value may be null for a root node or when every ancestor spans.
            mirrorMap.set(node,
                ((msp != null) && (parent != null) &&
                (msp.get(parent) != null)) ? msp.get(parent) : parent);
        }

        conflict.dispose();
        // layoutGraph later restores or removes this provider, depending on what was there before
        // the call.
        g.addDataProvider(LayoutKeys.savedNodesKey, mirrorMap);

        return selected;
    }

    /**
     * Nodes count as excluded only when the exclusion provider exists and marks them; with no
     * provider, nothing is excluded.
     */
    private static boolean isExcluded(Node2 node, LayoutGraph g) {
        Provider excluded = g.getDataProvider(LayoutKeys.excludedKey);

        if (excluded == null) {
            return false;
        }

        return excluded.getBool(node);
    }

    /**
     * Builds a [bar][info] matrix of the cells that non-excluded nodes occupy in the grid from
     * Grid.get, which by now is the transformed grid. It returns null when there is no grid.
     */
    private static Cell[][] buildGrid(LayoutGraph g) {
        Grid lk = Grid.get(g);

        if (lk == null) {
            return null;
        }

        Cell[][] grid = new Cell[lk.getBars().size()][lk.getInfos().size()];
        Provider binfo = g.getDataProvider(Grid.cellsKey);

        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            Node2 node = nc.node();
            Cell bi = (Cell) binfo.get(node);

            // Nodes without a cell and excluded nodes leave their slots empty.
            if (bi == null || isExcluded(node, g)) {
                continue;
            }

            Iterator iter = bi.getEntries().iterator();

            while (iter.hasNext()) {
                Cell.Entry e = (Cell.Entry) iter.next();
                Cell tmp = grid[e.getBar().getIndex()][e.getInfo().getIndex()];

                if (tmp == null) {
                    grid[e.getBar().getIndex()][e.getInfo().getIndex()] = bi;

                    continue;
                }

                // Several nodes may share one cell, but two different cells covering the same bar
                // and info slot make the assignment invalid and end the layout with an
                // IllegalArgumentException.
                if (!tmp.equals(bi)) {
                    throw new IllegalArgumentException(
                        "Grid assignment is not valid!");
                }
            }
        }

        return grid;
    }

    /**
     * Creates one LayoutItem for each bar of the transformed grid that holds a node. Runs of empty
     * bars are folded into the gaps of the following item, or of the last item for a trailing run.
     * It then sets each item's spans and installs the node-to-item map under partitionKey.
     */
    private void assignBars(final Grid grid, final LayoutGraph g) {
        Cell[][] matrix = buildGrid(g);
        // Fresh maps each run, because positionBars relies on the entries made here.
        barsByNode = new HashMap();
        groupsByBar = new HashMap();

        BarFactory bfac = new BarFactory();
        rootNodes = null;

        // Bars that hold at least one counted node; the loop below decides for each bar whether it
        // gets an item or joins an empty run.
        HashSet barNodes = new HashSet();
        barNodes.add(null);

        Provider binfo = g.getDataProvider(Grid.cellsKey);

        for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
            Node2 n = nc.node();
            Cell bi = (Cell) binfo.get(n);

            // Skipped only when the node is both excluded and spanning. A non-spanning excluded
            // node already has a null cell through the wrapper.
            if (bi != null && (!isExcluded(n, g) || !bi.isSpanning())) {
                barNodes.add(bi.getBar());
            }
        }

        // Maps each item back to its bar, so buildRanges can find that bar's row in the matrix.
        HashMap source = new HashMap();

        BendList bp = grid.getBars();

        // With no bars, no items are created and partitionKey is left unchanged.
        if (bp == null || bp.isEmpty()) {
            return;
        }

        DoubleCompare.sort(bp, null);

        Iterator barsIt = bp.iterator();

        while (barsIt.hasNext()) {
            // bars without nodes are grouped with the next bar that has nodes
            BendList btmp = new BendList();
            double translate = 0;
            Bar bar = (Bar) barsIt.next();

            // Collects consecutive empty bars and adds up their minimum sizes. The run ends at the
            // next bar with nodes or at the last bar.
            while (!barNodes.contains(bar)) {
                translate += bar.getMinimumSize();
                btmp.add(bar);

                if (!barsIt.hasNext()) {
                    break;
                }

                bar = (Bar) barsIt.next();
            }

            // The empty run in front of this bar widens the item's right and left gaps by its
            // total minimum size and is stored for positionBars.
            if (barNodes.contains(bar)) {
                LayoutItem bi = bfac.createBar(bar);
                bi.setRightGap(bi.getRightGap() + translate);
                bi.setLeftGap(bi.getLeftGap() + translate);
                groupsByBar.put(bi, btmp);
                barsByNode.put(bar, bi);
                source.put(bi, bar);
                lastNode = bar;
            } else {
                // The run reached the end without finding a bar with nodes. It becomes the
                // trailing run, and its size is added to the last created item's top and left gaps
                // instead.
                this.rootNodes = btmp;
                LayoutItem bi = (LayoutItem) barsByNode.get(lastNode);
                bi.setTopGap(bi.getTopGap() + translate);
                bi.setLeftGap(bi.getLeftGap() + translate);
            }
        }

        // Spans are computed only after every item exists, since buildRanges looks up items for
        // bars anywhere in the row.
        for (Iterator cursor = bfac.getBars().iterator(); cursor.hasNext();) {
            LayoutItem prevBi = (LayoutItem) cursor.next();
            prevBi.setSpans(buildRanges((Bar) source.get(prevBi),
                    barsByNode, matrix));
        }

        NodeIntMap barsMap = EdgeMaps.createNodeMap();

        for (NodeCursor nci = g.nodes(); nci.ok(); nci.next()) {
            Node2 n = nci.node();
            Cell bi = (Cell) binfo.get(n);

            // Excluded nodes get no item and so stay outside the partition map.
            if (bi != null && !isExcluded(n, g)) {
                barsMap.set(n, (LayoutItem) barsByNode.get(bi.getBar()));
            }
        }

        // The previous provider is kept for positionBars to reinstall after the core layout.
        savedValues = g.getDataProvider(partitionKey);
        g.addDataProvider(partitionKey, barsMap);
    }

    /**
     * For each info column of the bar's row, finds the lowest and highest indexed bars with items
     * among the entries of that column's cell. It returns the matching item indices as a span.
     * Columns with no cell keep a null span.
     */
    private static LayoutItem.Span[] buildRanges(Bar bar, final HashMap barsMap, Cell[][] grid) {
        Cell[] lc = grid[bar.getIndex()];
        LayoutItem.Span[] result = new LayoutItem.Span[lc.length];

        for (int i = 0; i < lc.length; i++) {
            Cell cell = lc[i];

            if (cell == null) {
                continue;
            }

            Bar l = null;
            Bar r = null;

            Iterator iter = cell.getEntries().iterator();

            while (iter.hasNext()) {
                Cell.Entry e = (Cell.Entry) iter.next();
                Bar tmp = e.getBar();

                // Bars without an item are skipped, so a span covers only bars that hold nodes.
                if (!barsMap.containsKey(tmp)) {
                    continue;
                }

                if ((l == null) || (l.getIndex() > tmp.getIndex())) {
                    l = tmp;
                }

                if ((r == null) || (r.getIndex() < tmp.getIndex())) {
                    r = tmp;
                }
            }

            LayoutItem lbi = (LayoutItem) barsMap.get(l);
            LayoutItem rbi = (LayoutItem) barsMap.get(r);
            // Example: a cell covering bars 2, 3 and 4, where bar 3 is empty and bars 2 and 4 have
            // items 1 and 2, gives the span (1, 2).
            LayoutItem.Span s = new LayoutItem.Span(lbi.getIndex(), rbi.getIndex());
            result[i] = s;
        }

        return result;
    }

    /**
     * Returns null when no orientation provider is registered; the caller then uses orientation 0,
     * not mirrored.
     */
    private static PartitionOrientation findOrientation(LayoutGraph graph) {
        Provider orientation = graph.getDataProvider(orientationKeyName);

        return (orientation == null) ? null
                                     : ((PartitionOrientation) orientation.get(graph));
    }

    /**
     * Copies the grid into a new Grid arranged for the orientation. It records each original bar
     * and info against its counterpart in mirroredNodes and mirroredItems, and rebuilds every
     * node's cell in the new grid. It installs those cells and a constant provider for the new
     * grid, and returns the new grid.
     */
    private Grid buildOrientedLayout(final LayoutGraph graph, final Grid grid) {
        Grid gridRepl = null;

        PartitionOrientation infoOrientation = findOrientation(graph);
        byte orDesired = (infoOrientation == null) ? 0 : infoOrientation
            .getOrientation();
        // The mirroring flag is read only when an orientation object exists; otherwise nothing is
        // reversed.
        boolean isMirror = (infoOrientation != null)
                && infoOrientation.isMirrored(infoOrientation.getOrientation());

        this.orientation = orDesired;
        this.reversed = isMirror;
        // New maps each run; positionNodes uses them to copy the results back.
        mirroredItems = new HashMap();
        mirroredNodes = new HashMap();

        // Through the wrapper, excluded non-spanning nodes read as null here and get no
        // transformed cell.
        Provider cls = graph.getDataProvider(Grid.cellsKey);

        // cells of the transformed grid, by node
        NodeIntMap newCells = EdgeMaps.createNodeMap();

        // Orientation 0 keeps the dimensions. When reversed, bar i goes to bar n-1-i with its
        // insets swapped; for example, with 3 bars the original bar 0 becomes bar 2. Infos keep
        // their indices and insets.
        if (orDesired == 0) {
            int barsOrigFinalIndex = grid.getBars().size() - 1;
            gridRepl = new Grid(grid.getInfos().size(),
                    grid.getBars().size());

            Cursor2 barsCur = grid.getBars().cursor();

            while (barsCur.ok()) {
                Bar bar = (Bar) barsCur.current();
                boolean doRevert = this.reversed;

                Bar barRepl;

                if (doRevert) {
                    barRepl = gridRepl.getBar(barsOrigFinalIndex - bar.getIndex());
                    barRepl.setTrailingInset(bar.getLeadingInset());
                    barRepl.setLeadingInset(bar.getTrailingInset());
                } else {
                    barRepl = gridRepl.getBar(bar.getIndex());
                    barRepl.setTrailingInset(bar.getTrailingInset());
                    barRepl.setLeadingInset(bar.getLeadingInset());
                }

                // Fixed flag, minimum size and weight are copied unchanged in every orientation;
                // only index and insets depend on the mapping.
                barRepl.setFixed(bar.isFixed());
                barRepl.setMinimumSize(bar.getMinimumSize());
                barRepl.setWeight(bar.getWeight());
                mirroredNodes.put(bar, barRepl);
                barsCur.next();
            }

            Cursor2 infosCur = grid.getInfos().cursor();

            while (infosCur.ok()) {
                NodeInfo infoOrig = (NodeInfo) infosCur.current();
                NodeInfo infoRepl = gridRepl.getInfo(infoOrig.getIndex());
                infoRepl.setFixed(infoOrig.isFixed());
                infoRepl.setMinimumSize(infoOrig.getMinimumSize());
                infoRepl.setLeadingInset(infoOrig.getLeadingInset());
                infoRepl.setTrailingInset(infoOrig.getTrailingInset());
                infoRepl.setWeight(infoOrig.getWeight());
                mirroredItems.put(infoOrig, infoRepl);
                infosCur.next();
            }

            for (NodeCursor mc = graph.nodes();
                    mc.ok(); mc.next()) {
                Node2 n = mc.node();
                Cell bi = (Cell) cls.get(n);

                if (bi == null) {
                    continue;
                }

                // A simple cell maps straight through the two maps; a spanning cell is rebuilt
                // from all its entries below.
                if (!bi.isSpanning()) {
                    Cell biRepl = gridRepl.createCell((NodeInfo) mirroredItems.get(bi.getInfo()),
                            (Bar) mirroredNodes.get(bi.getBar()));
                    newCells.set(n, biRepl);

                    continue;
                }

                // Each set drops repeated counterparts, while its list keeps them in first-seen
                // order for createSpanningCell.
                HashSet infosInCell = new HashSet();
                BendList infosRepl = new BendList();
                HashSet barsInCell = new HashSet();
                BendList barsRepl = new BendList();

                NodeInfo infoOld;
                Bar barOld;

                for (Iterator it = bi.getEntries().iterator();
                        it.hasNext();) {
                    Cell.Entry e = (Cell.Entry) it.next();

                    infoOld = e.getInfo();
                    NodeInfo infoRepl = (NodeInfo) mirroredItems.get(infoOld);
                    if (infosInCell.add(infoRepl)) {
                        infosRepl.add(infoRepl);
                    }

                    barOld = e.getBar();
                    Bar barRepl = (Bar) mirroredNodes.get(barOld);

                    if (barsInCell.add(barRepl)) {
                        barsRepl.add(barRepl);
                    }
                }

                Cell biReplJoin = gridRepl.createSpanningCell(infosRepl, barsRepl);
                newCells.set(n, biReplJoin);
            }
        }

        // Orientation 1 swaps the dimensions. Bar i becomes info i with the same insets. Infos
        // become bars, reversed with swapped insets when not mirrored and kept in order when
        // mirrored.
        if (orDesired == 1) {
            gridRepl = new Grid(grid.getBars().size(), grid.getInfos().size());
            Cursor2 barsCur = grid.getBars().cursor();

            // bars become infos
            while (barsCur.ok()) {
                Bar bar = (Bar) barsCur.current();
                NodeInfo infoMir = gridRepl.getInfo(bar.getIndex());

                infoMir.setFixed(bar.isFixed());
                infoMir.setMinimumSize(bar.getMinimumSize());
                infoMir.setLeadingInset(bar.getLeadingInset());
                infoMir.setTrailingInset(bar.getTrailingInset());
                infoMir.setWeight(bar.getWeight());
                mirroredNodes.put(bar, infoMir);
                barsCur.next();
            }

            int infosFinalIndex = grid.getInfos().size() - 1;
            Cursor2 infosCur2 = grid.getInfos().cursor();

            // infos become bars
            while (infosCur2.ok()) {
                NodeInfo info = (NodeInfo) infosCur2.current();

                Bar barMir = null;

                if (this.reversed) {
                    barMir = gridRepl.getBar(info.getIndex());
                    barMir.setTrailingInset(info.getTrailingInset());
                    barMir.setLeadingInset(info.getLeadingInset());
                } else {
                    barMir = gridRepl.getBar(infosFinalIndex -
                            info.getIndex());
                    barMir.setTrailingInset(info.getLeadingInset());
                    barMir.setLeadingInset(info.getTrailingInset());
                }

                barMir.setFixed(info.isFixed());
                barMir.setMinimumSize(info.getMinimumSize());
                barMir.setWeight(info.getWeight());
                mirroredItems.put(info, barMir);
                infosCur2.next();
            }

            for (NodeCursor mc = graph.nodes(); mc.ok();
                    mc.next()) {
                Node2 n = mc.node();
                Cell bi = (Cell) cls.get(n);

                if (bi == null) {
                    continue;
                }

                // Since the dimensions are swapped, the counterpart of the old bar fills the info
                // slot of the new cell and the counterpart of the old info fills the bar slot.
                if (!bi.isSpanning()) {
                    Cell biMirr = gridRepl
                            .createCell((NodeInfo) mirroredNodes.get(bi.getBar()),
                                    (Bar) mirroredItems.get(bi.getInfo()));

                    newCells.set(n, biMirr);

                    continue;
                }

                HashSet cellInfos = new HashSet();
                BendList cellInfRepl = new BendList();
                HashSet cellRemovedBars = new HashSet();
                BendList cellRemBars = new BendList();

                for (Iterator it = bi.getEntries().iterator(); it.hasNext();) {
                    Cell.Entry e = (Cell.Entry) it.next();
                    NodeInfo infoRepl = (NodeInfo) mirroredNodes.get(e.getBar());

                    if (cellInfos.add(infoRepl)) {
                        cellInfRepl.add(infoRepl);
                    }

                    Bar barRepl = (Bar) mirroredItems.get(e.getInfo());

                    if (cellRemovedBars.add(barRepl)) {
                        cellRemBars.add(barRepl);
                    }
                }

                Cell biReplTmp2 = gridRepl.createSpanningCell(cellInfRepl, cellRemBars);
                newCells.set(n, biReplTmp2);
            }
        }

        if (orDesired == 3) {
            // bars become infos and infos become bars, both in reverse order
            gridRepl = new Grid(grid.getBars().size(), grid.getInfos().size());
            // Bars always become infos in reverse order with swapped insets. Infos become bars
            // reversed with swapped insets only when mirrored; otherwise they keep index and
            // insets.
            int maxBff = grid.getBars().size() - 1;
            Cursor2 barsCur = grid.getBars().cursor();

            while (barsCur.ok()) {
                Bar bar = (Bar) barsCur.current();
                NodeInfo info = gridRepl.getInfo(maxBff
                        - bar.getIndex());

                info.setFixed(bar.isFixed());

                info.setMinimumSize(bar.getMinimumSize());

                info.setLeadingInset(bar.getTrailingInset());
                info.setTrailingInset(bar.getLeadingInset());
                info.setWeight(bar.getWeight());
                mirroredNodes.put(bar, info);
                barsCur.next();
            }

            int gridInfoMax = grid.getInfos().size() - 1;
            Cursor2 infosCur2 = grid.getInfos().cursor();

            while (infosCur2.ok()) {
                NodeInfo infoOrig = (NodeInfo) infosCur2.current();

                Bar barRepl;

                if (this.reversed) {
                    barRepl = gridRepl.getBar(gridInfoMax - infoOrig.getIndex());
                    barRepl.setTrailingInset(infoOrig.getLeadingInset());
                    barRepl.setLeadingInset(infoOrig.getTrailingInset());
                } else {
                    barRepl = gridRepl.getBar(infoOrig.getIndex());
                    barRepl.setTrailingInset(infoOrig.getTrailingInset());
                    barRepl.setLeadingInset(infoOrig.getLeadingInset());
                }

                barRepl.setFixed(infoOrig.isFixed());
                barRepl.setMinimumSize(infoOrig.getMinimumSize());
                barRepl.setWeight(infoOrig.getWeight());
                mirroredItems.put(infoOrig, barRepl);
                infosCur2.next();
            }

            for (NodeCursor nc = graph.nodes(); nc.ok();
                    nc.next()) {
                Node2 n = nc.node();
                Cell bi = (Cell) cls.get(n);

                if (bi == null) {
                    continue;
                }

                // The same dimension swap as orientation 1 when building cells, using the index
                // mapping above.
                if (!bi.isSpanning()) {
                    Cell biRepl = gridRepl
                            .createCell((NodeInfo) mirroredNodes.get(bi.getBar()),
                                    (Bar) mirroredItems.get(bi.getInfo()));
                    newCells.set(n, biRepl);

                    continue;
                }

                HashSet infos = new HashSet();
                BendList gi = new BendList();
                HashSet bPrevBars = new HashSet();
                BendList bPrev = new BendList();

                for (Iterator cursMirrBars = bi.getEntries().iterator();
                    cursMirrBars.hasNext();) {
                    Cell.Entry e = (Cell.Entry) cursMirrBars.next();
                    NodeInfo infoReplM = (NodeInfo) mirroredNodes.get(e.getBar());

                    if (infos.add(infoReplM)) {
                        gi.add(infoReplM);
                    }

                    Bar bReplM = (Bar) mirroredItems.get(e.getInfo());

                    if (bPrevBars.add(bReplM)) {
                        bPrev.add(bReplM);
                    }
                }

                Cell bioNew = gridRepl.createSpanningCell(gi, bPrev);

                newCells.set(n, bioNew);
            }
        }

        // Orientation 2 keeps the dimensions. Infos are always reversed with swapped insets, and
        // bars are reversed with swapped insets only when not mirrored.
        if (orDesired == 2) {
            gridRepl = new Grid(grid.getInfos().size(),
                    grid.getBars().size());
            int n = grid.getBars().size() - 1;
            Cursor2 barsCur = grid.getBars().cursor();

            while (barsCur.ok()) {
                Bar barOrig = (Bar) barsCur.current();
                Bar barRepl = null;
                boolean gtmp = this.reversed;

                if (gtmp) {
                    barRepl = gridRepl.getBar(barOrig.getIndex());
                    barRepl.setTrailingInset(barOrig.getTrailingInset());
                    barRepl.setLeadingInset(barOrig.getLeadingInset());
                } else {
                    barRepl = gridRepl.getBar(n - barOrig.getIndex());
                    barRepl.setTrailingInset(barOrig.getLeadingInset());
                    barRepl.setLeadingInset(barOrig.getTrailingInset());
                }

                barRepl.setFixed(barOrig.isFixed());
                barRepl.setMinimumSize(barOrig.getMinimumSize());
                barRepl.setWeight(barOrig.getWeight());
                mirroredNodes.put(barOrig, barRepl);
                barsCur.next();
            }

            int infosOrigMaxIdx = grid.getInfos().size() - 1;
            Cursor2 infosCur = grid.getInfos().cursor();

            while (infosCur.ok()) {
                NodeInfo info = (NodeInfo) infosCur.current();
                NodeInfo infoMir = gridRepl.getInfo(infosOrigMaxIdx
                        - info.getIndex());

                infoMir.setFixed(info.isFixed());
                infoMir.setMinimumSize(info.getMinimumSize());
                infoMir.setLeadingInset(info.getTrailingInset());
                infoMir.setTrailingInset(info.getLeadingInset());
                infoMir.setWeight(info.getWeight());
                mirroredItems.put(info, infoMir);
                infosCur.next();
            }

            for (NodeCursor mc = graph.nodes(); mc.ok();
                    mc.next()) {
                Node2 n2and = mc.node();
                Cell bi = (Cell) cls.get(n2and);

                if (bi == null) {
                    continue;
                }

                // As in orientation 0, the info counterpart fills the info slot and the bar
                // counterpart fills the bar slot.
                if (!bi.isSpanning()) {
                    Cell biOthOrient = gridRepl
                            .createCell((NodeInfo) mirroredItems.get(bi.getInfo()),
                                    (Bar) mirroredNodes.get(bi.getBar()));
                    newCells.set(n2and, biOthOrient);

                    continue;
                }

                HashSet iSet = new HashSet();
                BendList infosPrev = new BendList();
                HashSet bSet = new HashSet();
                BendList barsPrev = new BendList();

                for (Iterator cursM = bi.getEntries().iterator();
                        cursM.hasNext();) {
                    Cell.Entry e = (Cell.Entry) cursM.next();
                    NodeInfo infoRemOC = (NodeInfo) mirroredItems.get(e.getInfo());

                    if (iSet.add(infoRemOC)) {
                        infosPrev.add(infoRemOC);
                    }

                    Bar barRemOC = (Bar) mirroredNodes.get(e.getBar());

                    if (bSet.add(barRemOC)) {
                        barsPrev.add(barRemOC);
                    }
                }

                Cell biRep = gridRepl.createSpanningCell(infosPrev, barsPrev);
                newCells.set(n2and, biRep);
            }
        }

        //the grid is ready, we can now write the layout key
        graph.addDataProvider(Grid.cellsKey, newCells);
        // From here on, Grid.get(graph) returns the transformed grid, which is what buildGrid,
        // assignBars and positionBars need.
        graph.addDataProvider(Grid.layoutKey, GraphUtils.constant(gridRepl));

        return gridRepl;
    }

    /**
     * Creates the layout items for bars and keeps them in order of their
     * creation.
     */
    private final static class BarFactory {
        /**
         * Items in creation order. Their list position equals the index given to each item.
         */
        private final ArrayList bars = new ArrayList();
        /**
         * Read-only view returned by getBars, so callers cannot change the list.
         */
        private final Collection barsView = Collections
                .unmodifiableCollection(bars);

        BarFactory() {
        }

        /**
         * Gives the item the next index, both as its constructor value and through setIndex, so
         * indices run 0, 1, 2 in creation order.
         */
        LayoutItem createBar(Bar bar) {
            final int index = bars.size();
            LayoutItem ret = new LayoutItem(new Integer(index));
            ret.setIndex(index);
            ret.setIncluded(true);
            // The bar's minimum size, leading inset, trailing inset and weight are passed as the
            // left gap, right gap, top gap and y position; assignBars then adds the sizes of
            // neighbouring empty runs to these gaps.
            ret.setLeftGap(bar.getMinimumSize());
            ret.setRightGap(bar.getLeadingInset());
            ret.setTopGap(bar.getTrailingInset());
            ret.setYPosition(bar.getWeight());
            bars.add(ret);

            return ret;
        }

        /**
         * Iterated by assignBars to set the spans of every created item.
         */
        Collection getBars() {
            return barsView;
        }
    }
}
