package penalty;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.Provider;
import app.geom.Point2D2;
import app.geom.Rect;
import app.geom.Segment;
import app.geom.SegmentIterator;
import app.graph.LayoutGraph;
import app.graph.Side;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Distributes runs of edge path segments to the nodes whose bounds they cross.
 */
class SegmentEmitter extends AbstractLayerListener {
    /**
     * Points within 1.0e-6 of a border are classified to that border's side.
     */
    private static final double EPSILON = 1.0e-6;

    /**
     * Maps each LapData to the runs waiting to be distributed from it or painted at it.
     */
    private HashMap runsByNode;
    /**
     * Runs collected by attachTo. They are handed to the first node painted and then dropped.
     */
    private List pendingRuns;

    public void detachFrom() {
        super.detachFrom();

        runsByNode = null;
        pendingRuns = null;
    }

    /**
     * Splits each run waiting at this node into slices, one per node that contains consecutive
     * segment end points. Each slice is registered at its node, and the node's entry is then
     * removed.
     */
    public void onAdded(LapData node, List lineNodes) {
        int debugFlags = Flags.mode;
        // fetch connector segments running out of the node
        List runs = (List) runsByNode.get(node);
        if (runs == null) {
            return;
        }

        // for each segment
        for (Iterator iter1 = runs.iterator(); iter1.hasNext();) {
            ConnectorRun run = (ConnectorRun) iter1.next();
            Edge connector = ConnectorRun.connectorOf(run);
            LapData prevNode = null;
            int sliceStart = 0;
            for (int i = 0; i < ConnectorRun.segmentsOf(run).length; i += 1) {
                Segment segment = ConnectorRun.segmentsOf(run)[i];

                if (debugFlags != 0) {
                    break;
                }

                // if prev node exists and it does not contain
                // the end point of current segment,
                // append to prev nodes's paint event segments
                // and detect the next node
                if (prevNode != null) {
                    // Segments that keep ending inside the same node stay in one slice.
                    if (prevNode.bounds().contains(segment.end())) {
                        continue;
                    }

                    // cut out segments sliceStart to i inclusive
                    ConnectorRun slice = sliceRun(connector, run, sliceStart,
                            i - sliceStart + 1);
                    addRun(prevNode, slice);
                }

                // detect new node where current segment ends
                prevNode = claimNode(lineNodes, segment, prevNode, ConnectorRun.offsetOf(run) + i,
                        connector);
                sliceStart = i;
                // When a segment ends in no candidate node, the rest of the run is not
                // distributed.
                if (prevNode == null) {
                    break;
                }
            }

            // handle last extraction
            if (prevNode != null) {
                // cut out the remaining segments from sliceStart on
                ConnectorRun slice = sliceRun(connector, run, sliceStart,
                        ConnectorRun.segmentsOf(run).length - sliceStart);
                addRun(prevNode, slice);

                if (debugFlags != 0) {
                    return;
                }
            }
        }

        // Reached only when runs existed. Removing the entry keeps them from being distributed
        // twice.
        runsByNode.remove(node);
    }

    /**
     * Slice offsets stay absolute: a run at offset 5 sliced from i = 2 gets offset 7.
     */
    private ConnectorRun sliceRun(Edge connector, ConnectorRun run, int i, int count) {
        Segment[] slice = new Segment[count];
        System.arraycopy(ConnectorRun.segmentsOf(run), i, slice, 0, slice.length);

        return new ConnectorRun(connector, slice, ConnectorRun.offsetOf(run) + i);
    }

    /**
     * Finds the nodes which intersect with the given segment, registers a run of the segment
     * at each of them that neither contains its end point nor is the node to avoid, and returns
     * a node that contains the end point.
     *
     * @param candidates
     *            list of LAPs
     * @param segment
     *            segment in question
     * @param prevNode
     *            node to avoid
     * @param segmentOffset
     *            offset of this segment on the segments array
     * @param connector
     *            the connector for which the segment is created for
     * @return the node containing the end point of the segment, or <code>null</code>
     */
    private LapData claimNode(List candidates, Segment segment, LapData prevNode, int segmentOffset,
            Edge connector) {
        int debugFlags = Flags.mode;
        LapData containing = null;

        List segmentOwners = nodesMatching(candidates, segment);

        for (Iterator iter1 = segmentOwners.iterator(); iter1.hasNext();) {
            LapData owner = (LapData) iter1.next();

            // if these node contains end point of the segment
            // don't initiate a run, but just note the containing node
            // so that segments around this node can be combined afterwards
            if (owner.bounds().contains(segment.end())) {
                // If several nodes contain the end point (on their common border), the last one in
                // candidate order is returned; the segment still runs through the others.
                if (containing != null && containing != prevNode) {
                    addRun(containing, new ConnectorRun(connector, new Segment[]{ segment }, segmentOffset));
                }
                containing = owner;

                if (debugFlags == 0) {
                    continue;
                }
            }

            // skip the original node
            if (owner == prevNode) {
                continue;
            }

            // register this segment as part of the run
            // starting from that node
            ConnectorRun run = new ConnectorRun(connector,
                    new Segment[]{ segment }, segmentOffset);
            addRun(owner, run);

            if (debugFlags == 0) {
                continue;
            }
            break;
        }

        return containing;
    }

    /**
     * Creates the node's run list on first use.
     */
    private void addRun(LapData node, ConnectorRun run) {
        // append this combined segment array to the supplied node's
        // segment list

        List collectedRuns = (List) runsByNode.get(node);

        if (collectedRuns == null) {
            collectedRuns = new ArrayList();
            runsByNode.put(node, collectedRuns);
        }
        collectedRuns.add(run);
    }

    private List nodesMatching(List candidates, Segment segment) {
        int debugFlags = Flags.mode;
        ArrayList matching = new ArrayList();

        for (Iterator iter = candidates.iterator(); iter.hasNext();) {
            LapData node = (LapData) iter.next();

            // if this segment does not intersect with node area
            if (!segment.intersects(node.bounds())) {
                continue;
            }

            if (debugFlags != 0) {
                return matching;
            }

            matching.add(node);

            if (debugFlags != 0) {
                break;
            }
        }
        return matching;
    }

    /**
     * Turns each run at this node into a LayerEdge on the node's paint event, with both ends
     * classified against the node's bounds.
     */
    public void onRemoved(LapData node) {
        int debugFlags = Flags.mode;
        // find the runs registered for this node
        List runs = (List) runsByNode.get(node);
        if (runs == null || runs.size() <= 0) {
            return;
        }

        // for each run
        LayerPaintEvent paintEvent = node.paintEvent();
        Iterator iter = runs.iterator();
        do {
            if (!iter.hasNext()) {
                return;
            }

            ConnectorRun run = (ConnectorRun) iter.next();

            // end points of the run
            Rect bounds = node.bounds();
            Point2D2 sourceP = ConnectorRun.segmentsOf(run)[0].start();
            Point2D2 targetP = ConnectorRun.segmentsOf(run)[ConnectorRun.segmentsOf(run).length - 1].end();

            // An end point strictly inside the bounds yields a null side and a null sample.
            EdgeEndpoint sourceEndpoint = classifyEndpoint(bounds, sourceP, true);
            EdgeEndpoint targetEndpoint = classifyEndpoint(bounds, targetP, false);

            // create edge wrapper
            LayerEdge wrapper = new LayerEdge(ConnectorRun.connectorOf(run), node,
                    sourceEndpoint.segment, targetEndpoint.segment,
                    sourceEndpoint.side, targetEndpoint.side, ConnectorRun.offsetOf(run));
            paintEvent.addEdge(wrapper);
        } while (debugFlags == 0);
    }

    /**
     * Sides are checked west, east, north, south, so a corner point counts as west or east. Target
     * ends get the mirrored side: with bounds x 0..100, a point at x = 0 is WEST for a source and
     * EAST for a target. The sample is a zero-length range at the border.
     */
    private EdgeEndpoint classifyEndpoint(Rect bounds, Point2D2 point, boolean isSource) {
        // bounds of the node
        double minX = bounds.getX();
        double maxX = minX + bounds.getWidth();
        double minY = bounds.getY();
        double maxY = minY + bounds.getHeight();

        // point
        double px = point.getX();
        double py = point.getY();

        // classify the point
        if (px < minX + EPSILON) {
            // west side
            Side side = (isSource ? Side.WEST : Side.EAST);
            TimingSample desc = new TimingSample(py, py, minX, true);
            return new EdgeEndpoint(side, desc);
        } else if (px > maxX - EPSILON) {
            // east side
            Side side = (isSource) ? Side.EAST : Side.WEST;
            TimingSample desc = new TimingSample(py, py, maxX, true);
            return new EdgeEndpoint(side, desc);
        } else if (py < minY + EPSILON) {
            // north side
            Side side = (isSource) ? Side.NORTH : Side.SOUTH;
            TimingSample desc = new TimingSample(px, px, minY, false);
            return new EdgeEndpoint(side, desc);
        } else if (py > maxY - EPSILON) {
            // south side
            Side side = (isSource) ? Side.SOUTH : Side.NORTH;
            TimingSample desc = new TimingSample(px, px, maxY, false);
            return new EdgeEndpoint(side, desc);
        }

        // no side;
        return new EdgeEndpoint(null, null);
    }

    /**
     * Only the first paint after attachTo receives the collected runs. Later calls do nothing.
     */
    public void onPaint(LapData node) {
        if (pendingRuns == null) {
            return;
        }

        runsByNode.put(node, pendingRuns);
        pendingRuns = null;
    }

    /**
     * Runs are collected only when the flags mode is non-zero and the provider exists. Edges the
     * provider contains are skipped.
     */
    public void attachTo(ChartContext ctx, LayerHost supervisor) {
        int debugFlags = Flags.mode;

        super.attachTo(ctx, supervisor);

        LayoutGraph grid = ctx.getGraph();

        // initiate segment map
        runsByNode = new HashMap();

        // get user-provided segment data provider
        Flags notifier = ctx.getFlags();

        Provider prov = grid.getProvider(notifier.getKey());
        if ((notifier.getMode() == 0) || (prov == null)) {
            return;
        }

        pendingRuns = new ArrayList();

        // retrieve all connectors
        for (EdgeCursor iter1 = grid.edges(); iter1.ok(); iter1.next()) {
            Edge connector = iter1.current();

            if (prov.contains(connector)) {
                continue;
            }

            // register the whole path where one is available,
            // otherwise each usable segment of the edge path on its own
            SegmentIterator iter2 = grid.pathOf(connector).segments();
            // A full path is registered as one run at offset 0. Otherwise each usable segment
            // becomes its own run carrying its index i.
            if (Flags.hasPath(connector, grid)) {
                Segment[] slice = Flags.pathOf(connector, grid);
                ConnectorRun run = new ConnectorRun(connector, slice, 0);
                pendingRuns.add(run);

                if (debugFlags == 0) {
                    continue;
                }
            }
            for (int i = 0; iter2.hasNext(); i += 1) {
                Segment segment = iter2.current();
                boolean usable = Flags.isUsable(segment);

                if (debugFlags != 0) {
                    break;
                }

                if (usable) {
                    pendingRuns.add(new ConnectorRun(connector, new Segment[]{ segment }, i));
                }

                iter2.advance();

                if (debugFlags == 0) {
                    continue;
                }

            }

            if (debugFlags == 0) {
                continue;
            }
            break;
        }
    }

    private static class EdgeEndpoint {
        final Side side;
        final TimingSample segment;

        private EdgeEndpoint(Side convert, TimingSample segment2) {
            side = convert;
            segment = segment2;
        }
    }

    /**
     * A run of consecutive path segments of an edge, with the index of its first segment.
     */
    private static class ConnectorRun {
        private final Edge connector;
        private final int offset;
        private final Segment[] segments;

        private ConnectorRun(Edge connector, Segment[] segments, int offset) {
            this.connector = connector;
            this.segments = segments;
            this.offset = offset;
        }

        static Edge connectorOf(ConnectorRun run) {
            return run.connector;
        }

        static Segment[] segmentsOf(ConnectorRun run) {
            return run.segments;
        }

        static int offsetOf(ConnectorRun run) {
            return run.offset;
        }
    }
}
