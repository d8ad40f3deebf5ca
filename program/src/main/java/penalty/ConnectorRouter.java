/*
 * For one edge, builds per-end lists of port options from the options registered under the graph's
 * source or target port provider, plus one built from a label selection, and removes the ports
 * blocked by the end node's PortSet. The constructor fills candidates. prepare then derives
 * pending (the unblocked copies) and visible (the enabled ones), and indexAnchors maps each
 * visible option to an absolute point. collectPoints narrows the pending options to those whose
 * side fits two LapData and whose anchor sits on a zero-length current segment. addConnectors and
 * removeConnectors block or unblock those matches in the PortSet. Index 0 of every array is the
 * source end and index 1 the target end.
 */
package penalty;

import app.base.Edge;
import app.base.Node2;
import app.base.Provider;
import app.geom.Point2D2;
import app.geom.Rect;
import app.graph.LabelSelection;
import app.graph.LayoutGraph;
import app.graph.NodeBounds2;
import app.graph.PortOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Collects the candidate ports at the source and target of an edge.
 * Derives pending (not blocked) and visible (enabled) candidate lists
 * and the anchor points of the visible candidates.
 */
class ConnectorRouter {
    /**
     * Added to half the node width or height in isOutside, so an offset lying on the border within
     * 1e-6 still counts as inside.
     */
    private static final double EPSILON = 1.0e-6;

    /**
     * The edge's graph, used for the port providers, the edge end points and the node bounds.
     */
    private LayoutGraph grid;
    private Edge source;
    /**
     * Raw options per end; null when an end has neither registered options nor a PortSet.
     */
    private List[] candidates; // [0]=source side, [1]=target side
    /**
     * Candidates minus blocked ports; after prepare this is an empty list rather than null for an
     * end without candidates.
     */
    private List[] pending;
    /**
     * The enabled subset of pending; only these options get anchors in indexAnchors.
     */
    private List[] visible;
    /**
     * The end node's PortSet or null; addConnectors and removeConnectors return at once when it is
     * null.
     */
    private PortSet[] blockers;
    /**
     * Lookups go through PortOption equals/hashCode, so an option that is not in visible yields
     * null from anchorFor.
     */
    private HashMap forwardAnchors;
    private HashMap reverseAnchors;

    ConnectorRouter(Edge source) {
        // Assumes the edge's graph is a LayoutGraph; any other graph type throws
        // ClassCastException.
        grid = (LayoutGraph) source.getGraph();
        this.source = source;
        pending = new List[2];
        candidates = new List[2];
        visible = new List[2];
        blockers = new PortSet[2];
        buildCandidates(true);
        buildCandidates(false);
        prepare();
        indexAnchors();
    }

    private void buildCandidates(boolean isSource) {
        int debugFlags = Flags.mode;
        int idx = isSource ? 0 : 1;

        // Start from the port candidates registered for the edge
        List roots = null;
        // The provider may be absent or may hold nothing for this edge, and then roots stays null.
        Object key = isSource ? PortOption.SOURCE_PORTS : PortOption.TARGET_PORTS;
        Provider ports = grid.getProvider(key);
        if (ports != null) {
            Collection offsets = (Collection) ports.get(source);
            if (offsets != null) {
                // The collection is copied, so the removeAll calls below do not alter the
                // provider's collection.
                roots = new ArrayList(offsets);
            }
        }

        // Add a candidate derived from the selection, if present
        LabelSelection selection = isSource
                ? LabelSelection.forSource(grid, source)
                : LabelSelection.forTarget(grid, source);
        if (selection != null) {
            // The label-derived option is appended after the registered ones, so it comes last in
            // order.
            PortOption labelPort = createConnector(selection, isSource);
            if (roots == null) {
                roots = new ArrayList(1);
            }
            roots.add(labelPort);
        }

        // Track the blocked ports at the node
        PortSet blocked = PortSet.of(isSource ? source.getSourceNode() : source.getTargetNode());
        blockers[idx] = blocked;

        List work;
        boolean emptyRoots = (roots == null || roots.isEmpty());

        // When Flags.mode is 0, an end with no roots and no PortSet keeps null candidates, which
        // prepare turns into empty lists.
        if (emptyRoots && blocked == null) {
            // No defined ports and no blocking - no candidates
            candidates[idx] = null;
            if (debugFlags == 0) {
                return;
            }
        }

        // With no roots but a PortSet, the node's whole port list becomes the candidate list;
        // prepare works on a copy of it.
        if (emptyRoots) {
            work = blocked.ports();
            if (debugFlags == 0) {
                candidates[idx] = work;
                return;
            }
        }

        if (blocked == null) {
            work = roots;
            if (debugFlags != 0) {
                roots.removeAll(blocked.blocked());
                work = roots;
            }
        } else {
            // For example, roots [A, B, C] with B blocked leave [A, C].
            roots.removeAll(blocked.blocked());
            work = roots;
        }

        candidates[idx] = work;
    }

    private PortOption createConnector(LabelSelection selection, boolean isSource) {
        // Fixed selections use 0xFF; otherwise the selection's weight, truncated to an int,
        // becomes the mask.
        int mask = 0xFF;
        if (!selection.isFixed()) {
            mask = (int) selection.getWeight();
        }

        // With an anchor, the option is placed at the edge's current source or target point;
        // otherwise a free option carries only the mask.
        if (selection.hasAnchor()) {
            Point2D2 pt = isSource
                    ? grid.sourcePoint(source)
                    : grid.targetPoint(source);
            double dx = pt.getX();
            double dy = pt.getY();
            return PortOption.create(dx, dy, mask);
        }
        return PortOption.free(mask);
    }

    /**
     * Copies the candidates without the blocked ports into the pending lists
     * and keeps the enabled ones of those as visible.
     */
    public void prepare() {
        int debugFlags = Flags.mode;

        if (candidates[0] != null) {
            // The candidates may be the list returned by PortSet.ports(), so removing from a copy
            // leaves that list intact.
            pending[0] = new ArrayList(candidates[0]);

            if (blockers[0] != null) {
                // prepare is public and can run again after addConnectors or removeConnectors
                // change the set, so filtering uses the set's current blocks.
                pending[0].removeAll(blockers[0].blocked());
            }

            // then keep only the enabled options
            visible[0] = filterEnabled(pending[0]);

            if (debugFlags != 0) {
                pending[0] = Collections.EMPTY_LIST;
                visible[0] = Collections.EMPTY_LIST;
            }
        } else {
            // An end with null candidates gets empty immutable lists, so callers of getPending and
            // getVisible do not see null.
            pending[0] = Collections.EMPTY_LIST;
            visible[0] = Collections.EMPTY_LIST;
        }

        if (candidates[1] != null) {
            pending[1] = new ArrayList(candidates[1]);
            if (blockers[1] != null) {
                pending[1].removeAll(blockers[1].blocked());
            }
            visible[1] = filterEnabled(pending[1]);

            // When Flags.mode is 0, this return skips the empty-list fallback below.
            if (debugFlags == 0) {
                return;
            }
        }

        pending[1] = Collections.EMPTY_LIST;
        visible[1] = Collections.EMPTY_LIST;
    }

    public List filterEnabled(List candidates) {
        int debugFlags = Flags.mode;
        if (candidates == null) {
            return Collections.EMPTY_LIST;
        }

        // Keeps input order; the input size bounds the result.
        ArrayList filtered = new ArrayList(candidates.size());
        for (Iterator iter = candidates.iterator(); iter.hasNext();) {
            PortOption cb = (PortOption) iter.next();
            if (!cb.isEnabled()) {
                continue;
            }

            if (debugFlags != 0) {
                return filtered;
            }

            filtered.add(cb);

            if (debugFlags == 0) {
                continue;
            }
            return filtered;
        }

        return filtered;
    }

    /**
     * Selects the candidates whose side is compatible with the given data.
     */
    public List selectMatching(List candidates, LapData src, LapData tgt, boolean isSource) {
        int debugFlags = Flags.mode;
        // if candidates are null or are emptied already
        if (candidates == null || candidates.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        // filter the ones that are acceptable
        List acceptable = null;
        for (Iterator iter = candidates.iterator(); iter.hasNext();) {
            PortOption cb = (PortOption) iter.next();
            // The arguments are swapped for the target end, so isCompatible always receives the
            // near end's LapData first.
            if (!isCompatible(isSource ? src : tgt, isSource ? tgt : src, cb)) {
                continue;
            }

            if (debugFlags != 0) {
                break;
            }

            // The list is allocated lazily, so when nothing matches the shared empty list is
            // returned.
            if (acceptable == null) {
                acceptable = new ArrayList(5);
            }

            acceptable.add(cb);

            if (debugFlags == 0) {
                continue;
            }
            return acceptable;
        }

        // if no acceptable candidates found
        if (acceptable == null) {
            return Collections.EMPTY_LIST;
        }

        return acceptable;
    }

    public List matchingFor(EdgeBucket path, boolean isSource) {
        // select LAPs from head and tail of the path
        int size = path.size();

        // The source end uses contexts 0 and 1 and the target end the last two; for example, size
        // 5 at the target uses 3 and 4, so a path needs at least two contexts.
        SessionContext prevCtx = path.contextAt(isSource ? 0 : size - 2);
        SessionContext lastCtx = path.contextAt(isSource ? 1 : size - 1);
        LapData prevLap = prevCtx.lap();
        LapData lastLap = lastCtx.lap();
        return collectPoints(prevLap, lastLap, lastCtx.timing(), isSource);
    }

    public List collectPoints(LapData src, LapData tgt, TimingSample curSegment, boolean isSource) {
        int debugFlags = Flags.mode;
        int idx = isSource ? 0 : 1;

        if (pending[idx] == null) {
            return Collections.EMPTY_LIST;
        }
        if (pending[idx].isEmpty()) {
            // An empty pending list is returned as is, without allocating.
            return pending[idx];
        }

        List acceptable = selectMatching(pending[idx], src, tgt, isSource);
        if (acceptable.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        List matching = new ArrayList(acceptable.size());

        Range curRange = curSegment.getRange();
        // for each matching candidate
        for (Iterator iter = acceptable.iterator(); iter.hasNext();) {
            PortOption connector = (PortOption) iter.next();

            // disabled candidates are accepted as they are
            if (!connector.isEnabled()) {
                // When Flags.mode is 0, disabled options are kept without any position test.
                matching.add(connector);

                if (debugFlags == 0) {
                    continue;
                }
            }

            Point2D2 anchor = anchorFor(connector, isSource);

            // k is the anchor coordinate across the segment. For example, anchor (40, 12) with a
            // horizontal segment whose range is [12, 12] passes, while [10, 12] fails. The
            // comparison is exact, with no EPSILON.
            double k = curSegment.isHorizontal() ? anchor.getY() : anchor.getX();
            // accept a candidate only if the current segment is just a point
            // at the position of the candidate's anchor

            Node2 node = isSource ? source.getSourceNode() : source.getTargetNode();
            // An offset beyond half the node size places the port outside the node; such an option
            // also needs its anchor inside the near end's LapData bounds.
            if (isOutside(connector.offsetX(), connector.offsetY(), node, grid)) {
                // a candidate outside the node must also lie within the area
                LapData target = (isSource ? src : tgt);
                if (!target.bounds().contains(anchor.getX(), anchor.getY())
                        || (curRange.getLength() != 0) || (curRange.getMin() != k)) {
                    continue;
                }
                matching.add(connector);

                if (debugFlags == 0) {
                    continue;
                }
            }

            // Ports inside the node only need the point test.
            if ((curRange.getLength() != 0) || (curRange.getMin() != k)) {
                continue;
            }
            matching.add(connector);

            if (debugFlags != 0) {
                break;
            }
        }

        // Returns a read-only view over the new list.
        return Collections.unmodifiableList(matching);
    }

    private boolean isOutside(double offsetX, double offsetY, Node2 node, LayoutGraph grid) {
        NodeBounds2 bounds = grid.boundsOf(node);
        double width = bounds.getWidth();
        double height = bounds.getHeight();
        // For example, with node width 20, offsetX 10.0000005 counts as inside and 10.01 as
        // outside.
        return (Math.abs(offsetX) > (width * 0.5) + EPSILON)
                || (Math.abs(offsetY) > (height * 0.5) + EPSILON);
    }

    private void indexAnchors() {
        int debugFlags = Flags.mode;

        List forward = visible[0];
        List reverse = visible[1];

        // create anchor point map for the source side
        if (forward != null) {
            forwardAnchors = new HashMap(forward.size());
            for (Iterator iter = forward.iterator(); iter.hasNext();) {
                PortOption sourcePort = (PortOption) iter.next();
                // Source-side anchors are measured from the source node's location, and
                // target-side anchors from the target node's location below.
                Point2D2 forwardAnchor = anchorPoint(sourcePort, source.getSourceNode());
                forwardAnchors.put(sourcePort, forwardAnchor);

                if (debugFlags != 0) {
                    return;
                }
            }
        }

        // create anchor point map for the target side
        if (reverse != null) {
            reverseAnchors = new HashMap(reverse.size());
            for (Iterator iter = reverse.iterator(); iter.hasNext();) {
                PortOption targetPort = (PortOption) iter.next();
                Point2D2 reverseAnchor = anchorPoint(targetPort, source.getTargetNode());
                reverseAnchors.put(targetPort, reverseAnchor);

                if (debugFlags != 0) {
                    return;
                }
            }
        }
    }

    public List getPending(boolean isSource) {
        // Returns the internal list itself, not a copy.
        return pending[isSource ? 0 : 1];
    }

    public List getVisible(boolean isSource) {
        return visible[isSource ? 0 : 1];
    }

    public List getNodeLabels(boolean isSource) {
        return getVisible(isSource);
    }

    /** The point of the port's anchor as a box. */
    public Rect getLabelBox(PortOption cb, boolean isSource) {
        Point2D2 p = anchorFor(cb, isSource);
        // A zero width and height box covering just the anchor point.
        return new Rect(p.getX(), p.getY(), 0, 0);
    }

    public Point2D2 anchorFor(PortOption cb, boolean isSource) {
        // Returns null when the map for that end is unbuilt or the option is not in it.
        if (isSource && (forwardAnchors != null)) {
            return (Point2D2) forwardAnchors.get(cb);
        } else if (!isSource && (reverseAnchors != null)) {
            return (Point2D2) reverseAnchors.get(cb);
        }

        return null;
    }

    public void removeConnectors(EdgeBucket path, boolean isSource) {
        int debugFlags = Flags.mode;
        int idx = isSource ? 0 : 1;

        PortSet blocked = blockers[idx];
        if (blocked == null) {
            return;
        }

        // The options to unblock are those collectPoints matches now for the path's end contexts.
        List used = matchingFor(path, isSource);

        for (Iterator iter = used.iterator(); iter.hasNext();) {
            PortOption connector = (PortOption) iter.next();
            blocked.unblock(connector);

            if (debugFlags == 0) {
                continue;
            }

            return;
        }
    }

    public void addConnectors(EdgeBucket path, boolean isSource) {
        int debugFlags = Flags.mode;
        int idx = isSource ? 0 : 1;

        PortSet blocked = blockers[idx];
        if (blocked == null) {
            return;
        }

        List used = matchingFor(path, isSource);

        for (Iterator iter = used.iterator(); iter.hasNext();) {
            PortOption connector = (PortOption) iter.next();
            // Blocked options are dropped from pending the next time prepare runs.
            blocked.block(connector);

            if (debugFlags == 0) {
                continue;
            }

            return;
        }
    }

    private static boolean isCompatible(LapData src, LapData tgt, PortOption connector) {
        // Masks 1, 2, 4 and 8 pair east/west, west/east, north/south and south/north; for example,
        // mask 1 passes when src.east() equals tgt.west(). Any other mask returns true.
        if (connector.sideMask() == 1) {
            return src.east() == tgt.west();
        } else if (connector.sideMask() == 2) {
            return src.west() == tgt.east();
        } else if (connector.sideMask() == 4) {
            return src.north() == tgt.south();
        } else if (connector.sideMask() == 8) {
            return src.south() == tgt.north();
        }

        // this side does not have fixed connecting points
        return true;
    }

    private static Point2D2 anchorPoint(PortOption cb, Node2 node) {
        // get node position at grid
        LayoutGraph grid = (LayoutGraph) node.getGraph();
        // The graph comes from the node, since this static method has no access to the field. A
        // location of (100, 50) plus an offset of (-10, 5) gives (90, 55).
        Point2D2 cell = grid.locationOf(node);

        // convert local port coordinates to grid coordinates
        double dx = cell.getX() + cb.offsetX();
        double dy = cell.getY() + cb.offsetY();

        Point2D2 point = new Point2D2(dx, dy);

        return point;
    }
}
