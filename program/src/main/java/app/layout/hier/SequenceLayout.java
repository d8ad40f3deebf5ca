/*
 * Arranges top-level group nodes as a horizontal row of columns with one common height around the
 * content laid out by the core layouter. These are nodes flagged by GROUP_NODE whose parent id
 * names no node. With all three id providers present, it builds one SpacedItem per such group and
 * hides the groups. It maps each remaining node to its enclosing group's item or to a shared root
 * item, swaps in a parent mapper that skips the groups, and runs the core layouter with the items
 * installed as LAYOUT_ITEMS. It then restores both providers, unhides the groups and places each
 * one from its item's X position and bottom gap. If only groups exist they are lined up from X 0;
 * without the providers the core layouter runs alone.
 */
package app.layout.hier;

import app.base.EdgeCursor;
import app.base.Node2;
import app.base.NodeCursor;
import app.base.NodeIntMap;
import app.base.NodeList2;
import app.base.Provider;
import app.geom.EdgeLabelData;
import app.geom.NodeLabelData;
import app.graph.AbstractLabelLayouter;
import app.graph.BoundsValidator;
import app.graph.LayoutGraph;
import app.graph.NodeBounds2;
import app.layout.grouping.LayoutKeys;
import app.layout.hier.HierKeys;
import app.util.DoubleCompare;
import app.util.FeedbackEdgeSet;
import app.util.ValueMapper;

import java.awt.Rectangle;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SequenceLayout extends AbstractLabelLayouter {
    /**
     * When true, groups are reordered by the horizontal centre of their current bounds, empty
     * groups get reserved room, and groups without placed content are set next to their sorted
     * neighbours.
     */
    private boolean sorted;
    /**
     * Horizontal gap between neighbouring groups; it is also added to each item's top gap before
     * the core layout.
     */
    private double spacing;

    public double getSpacing() {
        return this.spacing;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    public boolean getSorted() {
        return this.sorted;
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    public boolean accepts(LayoutGraph graph) {
        // False when no core layouter is set; otherwise the core layouter decides.
        return this.getCoreLayouter() != null && this.getCoreLayouter().accepts(graph);
    }

    public void layoutGraph(LayoutGraph graph) {
        // An empty graph is left untouched.
        if (!graph.isEmpty()) {
            Provider selectionProvider = graph.getDataProvider(LayoutKeys.GROUP_NODE);
            Provider groupProvider = graph.getDataProvider(LayoutKeys.NODE_ID);
            final Provider sequenceProvider = graph.getDataProvider(LayoutKeys.PARENT_NODE_ID);
            // The sequence handling needs all three providers; if any is missing, the core
            // layouter runs alone in the else branch.
            if (selectionProvider != null && groupProvider != null && sequenceProvider != null) {
                // Collects the id of every node, so a parent id found in this set names an
                // existing node and any other parent id marks a top-level node.
                HashSet groups = new HashSet();
                NodeCursor nc = graph.nodes();

                while (nc.ok()) {
                    groups.add(groupProvider.get(nc.node()));
                    nc.next();
                }

                final NodeList2 sequence = new NodeList2();
                // items maps each sequence node to its SpacedItem; keys maps each node id back to
                // its node.
                final HashMap items = new HashMap();
                final HashMap keys = new HashMap();
                int c = 0;
                Provider edgeLabelDM = graph.getDataProvider(LayoutKeys.GROUP_INSETS);
                Provider nodeLabelDM = graph.getDataProvider(LayoutKeys.MINIMUM_SIZE);

                NodeCursor nc1 = graph.nodes();

                Node2 sn;
                while (nc1.ok()) {
                    sn = nc1.node();
                    keys.put(groupProvider.get(sn), sn);

                    // top level group nodes form the sequence
                    if (selectionProvider.getBool(sn) && !groups.contains(sequenceProvider.get(sn)) && !sequence.contains(sn)) {
                        // Reached when GROUP_NODE is true and the parent id belongs to no node; c
                        // numbers the groups in graph order for tie-breaking.
                        sequence.add(sn);
                        NodeOrder sni = new NodeOrder(graph, sn, c++);
                        SpacedItem spacer = new SpacedItem(sni);
                        spacer.setTopGap(0.0D);
                        spacer.setRightGap(0.0D);
                        EdgeLabelData edl;
                        // The GROUP_INSETS left and right values become the item's right and top
                        // gaps; missing data leaves both at zero.
                        if (edgeLabelDM != null) {
                            edl = EdgeLabelData.from(edgeLabelDM.get(sn));
                            if (edl != null) {
                                spacer.setRightGap(edl.left);
                                spacer.setTopGap(edl.right);
                            }
                        }

                        if (nodeLabelDM != null) {
                            // The MINIMUM_SIZE width becomes the left gap; values of other types
                            // are ignored.
                            Object l = nodeLabelDM.get(sn);
                            if (l instanceof NodeLabelData) {
                                spacer.setLeftGap(((NodeLabelData) l).getWidth());
                            }
                        }

                        // offsetX and offsetY keep the gaps before spacing and empty-group room
                        // are added, so the final placement can subtract those additions again.
                        spacer.offsetX = spacer.getRightGap();
                        spacer.offsetY = spacer.getTopGap();
                        spacer.setTopGap(spacer.getTopGap() + this.spacing);
                        // The inclusion flag mirrors the sorted setting.
                        spacer.setIncluded(this.sorted);
                        items.put(sn, spacer);
                    }

                    nc1.next();
                }

                FeedbackEdgeSet fes = new FeedbackEdgeSet(graph);
                // Orders sequence nodes through their items, whose NodeOrder keys compare the
                // horizontal centre of the node bounds and then the order number.
                Comparator comp = new Comparator() {
                    public int compare(Object o1, Object o2) {
                        Comparable i1 = (Comparable) items.get(o1);
                        Comparable i2 = (Comparable) items.get(o2);
                        return i1.compareTo(i2);
                    }
                };
                // Hides the sequence nodes and resets the path of each edge the feedback edge set
                // reports as hidden, before the core layout runs on what remains.
                fes.hide(sequence);
                EdgeCursor ec = fes.hiddenEdges();

                while (ec.ok()) {
                    BoundsValidator.resetPath(graph, ec.edge());
                    ec.next();
                }

                // If nothing remains after hiding, only sequence nodes existed, and the simple row
                // placement near the end is used instead.
                if (!graph.isEmpty()) {
                    // item for all nodes that are not inside a sequence group
                    LayoutItem rootItem = new LayoutItem(new NodeOrder(graph, null, ++c));
                    // Its NodeOrder has a null node, so it sorts before every sequence item; it is
                    // excluded and starts with a zero right gap and a top gap of one spacing.
                    rootItem.setIncluded(false);
                    rootItem.setRightGap(0.0D);
                    rootItem.setTopGap(this.spacing);

                    // skips the hidden sequence groups when resolving parents
                    ValueMapper parentMapper = new ValueMapper() {
                        public Object get(Object node) {
                            // When a node's parent is a sequence node, the group's own parent id
                            // is returned instead, so that level disappears from the parent ids
                            // the core layouter reads.
                            Object parentId = sequenceProvider.get(node);
                            Object parent = keys.get(parentId);
                            if (sequence.contains(parent)) {
                                return sequenceProvider.get(parent);
                            }
                            return parentId;
                        }
                    };
                    // The original provider stays in sequenceProvider and is put back right after
                    // the core layout.
                    graph.removeDataProvider(LayoutKeys.PARENT_NODE_ID);
                    graph.addDataProvider(LayoutKeys.PARENT_NODE_ID, parentMapper);
                    NodeIntMap itemMap = graph.createNodeMap();
                    Set used = new HashSet();

                    NodeCursor nc2 = graph.nodes();
                    while (nc2.ok()) {
                        Node2 node = nc2.node();
                        Object parentId = sequenceProvider.get(node);
                        // Walks up parent ids until it reaches either an id that names no node,
                        // which gives the root item, or a sequence node, which gives that group's
                        // item and marks the group used; e.g. a node inside a subgroup of sequence
                        // group S maps to S's item.
                        while (true) {
                            if (!groups.contains(parentId)) {
                                itemMap.set(node, rootItem);
                                break;
                            }
                            Node2 parent = (Node2) keys.get(parentId);
                            if (sequence.contains(parent)) {
                                itemMap.set(node, (LayoutItem) items.get(parent));
                                used.add(parent);
                                break;
                            }
                            parentId = sequenceProvider.get(parent);
                        }
                        nc2.next();
                    }

                    // Runs only in sorted mode when at least one group has no content.
                    if (used.size() != sequence.size() && this.sorted) {
                        // reserve room for empty groups next to their neighbours
                        sequence.sort(comp);
                        // Widths of empty groups before the first used group accumulate in pending
                        // and go to that item's right gap; later empty groups widen the previous
                        // used item's top gap. E.g. with spacing 10 and sorted A (empty, width
                        // 30), B (used), C (empty, width 20), B's right gap grows by 40 and its
                        // top gap by 30.
                        double pending = 0.0D;
                        LayoutItem previous = null;
                        for (NodeCursor nc3 = sequence.nodes(); nc3.ok(); nc3.next()) {
                            Node2 node = nc3.node();
                            LayoutItem item = (LayoutItem) items.get(node);
                            if (!used.contains(node)) {
                                double width = graph.getLayout(node).getWidth();
                                if (previous == null) {
                                    pending += width + this.spacing;
                                } else {
                                    previous.setTopGap(previous.getTopGap() + width + this.spacing);
                                }
                            } else {
                                item.setRightGap(item.getRightGap() + pending);
                                pending = 0.0D;
                                previous = item;
                            }
                        }
                    }

                    // Any LAYOUT_ITEMS provider already present is set aside, replaced by itemMap
                    // for the core layout, and reinstalled afterwards.
                    Provider previousItems = graph.getDataProvider(HierKeys.LAYOUT_ITEMS);
                    if (previousItems != null) {
                        graph.removeDataProvider(previousItems);
                    }
                    graph.addDataProvider(HierKeys.LAYOUT_ITEMS, itemMap);
                    this.getCoreLayouter().layoutGraph(graph);
                    graph.removeDataProvider(LayoutKeys.PARENT_NODE_ID);
                    graph.addDataProvider(LayoutKeys.PARENT_NODE_ID, sequenceProvider);
                    graph.removeDataProvider(HierKeys.LAYOUT_ITEMS);
                    if (previousItems != null) {
                        graph.addDataProvider(HierKeys.LAYOUT_ITEMS, previousItems);
                    }
                    graph.disposeNodeMap(itemMap);
                    // Taken before the groups are unhidden, so it covers only the content the core
                    // layouter placed.
                    Rectangle bounds = graph.getBoundingBox();
                    fes.unhideAll();

                    // Without GROUP_INSETS the band widens by 10 on each side; with it, the
                    // largest top and bottom insets win, e.g. bounds y 100 and height 200 with
                    // insets 5 and 8 give top 95, bottom 308 and height 213.
                    double top = bounds.y;
                    double bottom = bounds.y + bounds.height;
                    if (edgeLabelDM != null) {
                        for (NodeCursor nc3 = sequence.nodes(); nc3.ok(); nc3.next()) {
                            EdgeLabelData insets = EdgeLabelData.from(edgeLabelDM.get(nc3.node()));
                            if (insets != null) {
                                top = Math.min(bounds.y - insets.top, top);
                                bottom = Math.max(bounds.y + bounds.height + insets.bottom, bottom);
                            }
                        }
                    } else {
                        top -= 10.0D;
                        bottom += 10.0D;
                    }

                    double height = bottom - top;
                    // A MINIMUM_SIZE height larger than the band raises the common height of all
                    // groups.
                    if (nodeLabelDM != null) {
                        for (NodeCursor nc3 = sequence.nodes(); nc3.ok(); nc3.next()) {
                            Object size = nodeLabelDM.get(nc3.node());
                            if (size instanceof NodeLabelData) {
                                double minHeight = ((NodeLabelData) size).getHeight();
                                if (height < minHeight) {
                                    height = minHeight;
                                }
                            }
                        }
                    }

                    boolean placed = false;
                    double right = Double.NaN;
                    // Starts at the lowest finite double so the first right end replaces it.
                    double maxRight = -1.7976931348623157E308;
                    // With no used group, the root item's right end, its X position plus its
                    // bottom gap, becomes the anchor for later groups.
                    if (used.isEmpty()) {
                        placed = true;
                        right = maxRight = rootItem.getXPosition() + rootItem.getBottomGap();
                    }

                    for (NodeCursor nc3 = sequence.nodes(); nc3.ok(); nc3.next()) {
                        Node2 node = nc3.node();
                        LayoutItem item = (LayoutItem) items.get(node);
                        NodeBounds2 nb = graph.getNodeLayout(node);
                        // A non-negative index marks an item the core layout placed; its X
                        // position serves as the left end and its bottom gap as the width.
                        if (item.getIndex() >= 0) {
                            double leftOffset = 0.0D;
                            double rightOffset = 0.0D;
                            if (item instanceof SpacedItem) {
                                SpacedItem spacer = (SpacedItem) item;
                                // The offsets remove the spacing and empty-group room added
                                // earlier; e.g. a bottom gap of 200 at X 50 with 40 extra on the
                                // left and 40 on the right gives a group of width 120 at X 90.
                                leftOffset = item.getRightGap() - spacer.offsetX;
                                rightOffset = item.getTopGap() - spacer.offsetY;
                            }
                            nb.setSize(item.getBottomGap() - (leftOffset + rightOffset), height);
                            nb.setLocation(item.getXPosition() + leftOffset, top);
                            right = nb.getX() + nb.getWidth();
                            maxRight = Math.max(right, maxRight);
                            if (!placed && this.sorted) {
                                // the groups before the first placed one go to its left
                                NodeCursor nc4 = sequence.nodes();
                                while (nc4.ok()) {
                                    if (nc4.current() == node) {
                                        break;
                                    }
                                    nc4.next();
                                }
                                nc4.prev();
                                // x tracks the left edge of the last group set; each earlier group
                                // ends one spacing left of it, e.g. x 90, width 30 and spacing 10
                                // put it at 50.
                                double x = nb.getX();
                                while (nc4.ok()) {
                                    NodeBounds2 nb2 = graph.getNodeLayout(nc4.node());
                                    nb2.setSize(nb2.getWidth(), height);
                                    nb2.setLocation(x - nb2.getWidth() - this.spacing, top);
                                    x -= nb2.getWidth() + this.spacing;
                                    nc4.prev();
                                }
                            }
                            placed = true;
                        } else if (placed && this.sorted) {
                            // In sorted mode, an unplaced group after a placed one starts one
                            // spacing after the previous group's right end.
                            nb.setSize(nb.getWidth(), height);
                            nb.setLocation(right + this.spacing, top);
                            right = nb.getX() + nb.getWidth();
                        }
                    }

                    // Sorted mode ends here; the loop below serves only unsorted mode.
                    if (this.sorted) {
                        return;
                    }

                    // unsorted: groups without placed content go after the rightmost one
                    for (NodeCursor nc3 = sequence.nodes(); nc3.ok(); nc3.next()) {
                        Node2 node = nc3.node();
                        if (((LayoutItem) items.get(node)).getIndex() < 0) {
                            NodeBounds2 nb = graph.getNodeLayout(node);
                            nb.setSize(nb.getWidth(), height);
                            // Each appended group moves maxRight, so several such groups form a
                            // row one spacing apart.
                            nb.setLocation(maxRight + this.spacing, top);
                            maxRight = nb.getX() + nb.getWidth();
                        }
                    }
                    return;
                }

                // Fallback when only sequence nodes existed: all are unhidden, optionally sorted
                // and laid out in one row.
                fes.unhideAll();

                if (this.sorted) {
                    sequence.sort(comp);
                }

                // This local variable shadows the field and holds the tallest group height, which
                // every group then takes; the field still supplies the gap.
                double spacing = 0.0D;

                for (nc1 = sequence.nodes(); nc1.ok(); nc1.next()) {
                    spacing = Math.max(spacing, graph.getLayout(nc1.node()).getHeight());
                }

                double x = 0.0D;

                // E.g. widths 100 and 50 with spacing 10 put the groups at X 0 and 110, both at Y
                // 0.
                for (nc1 = sequence.nodes(); nc1.ok(); nc1.next()) {
                    NodeBounds2 nb = graph.getLayout(nc1.node());
                    nb.setSize(nb.getWidth(), spacing);
                    nb.setLocation(x, 0.0D);
                    x += nb.getWidth() + this.spacing;
                }

            } else {
                this.getCoreLayouter().layoutGraph(graph);
            }
        }
    }

    private static class SpacedItem extends LayoutItem {
        double offsetX;
        double offsetY;

        private SpacedItem(Comparable key) {
            super(key);
        }

    }

    private static class NodeOrder implements Comparable {
        private final LayoutGraph graph;
        private final Node2 node;
        private int order;

        public NodeOrder(LayoutGraph graph, Node2 node, int order) {
            this.graph = graph;
            this.node = node;
            this.order = order;
        }

        /**
         * A null node sorts first and ties with another null-node key; two real nodes compare the
         * X centre of their bounds, and on equal centres their order numbers decide.
         */
        public int compareTo(Object o) {
            NodeOrder no = (NodeOrder) o;
            if (this.node == null) {
                return o == this ? 0 : (no.node == null ? 0 : -1);
            } else if (no.node == null) {
                return 1;
            } else {
                NodeBounds2 n1 = this.graph.getLayout(this.node);
                NodeBounds2 n2 = this.graph.getLayout(no.node);
                int c = DoubleCompare.compare(n1.getX() + n1.getWidth() * 0.5D, n2.getX() + n2.getWidth() * 0.5D);
                return c == 0 ? DoubleCompare.compare(this.order, no.order) : c;
            }
        }
    }
}
