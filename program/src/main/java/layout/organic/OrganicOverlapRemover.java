/*
 * Removes node overlaps after an optional delegate layout, working on an OverlapGraph built with
 * the node spacing. The first loop relaxes, calls applyPosition on each node and runs
 * minimizeOverlap until the total overlap reaches 0. The second loop relaxes, has ChangeTracker
 * separate candidate pairs, and repeats the apply and minimize steps while any pair was separated.
 * Both loops end early on a GraphCopier stop request or once minimizeOverlap sets the stopped flag
 * after the time limit. startTime, iterationCount and stopped are reset at the start of each
 * layoutGraph call and shared by all minimizeOverlap calls in that run.
 */
package layout.organic;

import app.util.FeedbackEdgeSet;
import app.graph2.GraphCopier;
import app.graph.AbstractLabelLayouter;
import app.graph.LabelLayouter;
import app.graph.LayoutGraph;
import graphlib.util.Pairs;

import java.util.ArrayList;

public class OrganicOverlapRemover extends AbstractLabelLayouter {
    /**
     * Data provider key for marking nodes as fixed.
     */
    public static final Object FIXED_NODE_KEY = "y.layout.organic.OrganicRemoveOverlapsStage.FIXED_NODE_DPKEY";
    /**
     * Relative improvement below which minimizeOverlap stops: each pass must cut the overlap by
     * more than 0.01% of the previous value.
     */
    private static final double CONVERGENCE_RATIO = 1e-4;

    /**
     * Gap left to the right of the rightmost fixed neighbour when a blocked node is shifted.
     */
    static final double OVERLAP_MARGIN = 0.1;

    private double nodeSpacing = 10;
    /**
     * In milliseconds, since it is compared with differences of System.currentTimeMillis; the
     * default puts no practical limit on the run.
     */
    private long timeLimit = Long.MAX_VALUE;


    private long startTime;
    /**
     * Counts minimizeOverlap passes since the last clock check and is reset to 0 every 1500
     * passes.
     */
    private int iterationCount;
    /**
     * Set when the time limit is exceeded, and then ends both loops in layoutGraph.
     */
    private boolean stopped;

    public OrganicOverlapRemover(LabelLayouter delegate) {
        super(delegate);
    }

    public OrganicOverlapRemover() {
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(long timeLimit) {
        // Negative values are clamped to 0, so the first clock check, after 1500 passes, stops the
        // run once a millisecond has passed.
        this.timeLimit = Math.max(0, timeLimit);
    }

    /**
     * Sets the minimum spacing between any two nodes.
     * @see #getNodeSpacing()
     */
    public void setNodeSpacing(double nodeSpacing) {
        this.nodeSpacing = nodeSpacing;
    }

    /**
     * Returns the minimum spacing between any two nodes.
     * <p>
     * The default value is <code>10</code>
     * </p>
     * @see #setNodeSpacing(double)
     */
    public double getNodeSpacing() {
        return nodeSpacing;
    }

    @Override
    public boolean accepts(LayoutGraph graph) {
        // Accepts any graph without asking the delegate.
        return true;
    }

    @Override
    public void layoutGraph(LayoutGraph graph) {
        if (getDelegate() != null) {
            // The delegate lays the graph out first, and overlap removal then adjusts that result.
            getDelegate().layoutGraph(graph);
        }
        startTime = System.currentTimeMillis();
        stopped = false;
        iterationCount = 0;

        // The feedback edge set is created with all edges selected and is released only after the
        // overlap graph is disposed.
        FeedbackEdgeSet fes = new FeedbackEdgeSet(graph);
        fes.select(graph.edges());

        OverlapGraph ograph = new OverlapGraph(graph, nodeSpacing);

        // iterate as long as overlap remains
        double overlap = Double.MAX_VALUE;
        GraphCopier modificator = GraphCopier.forGraph(graph);
        // Starting overlap at Double.MAX_VALUE ensures at least one pass unless a stop is already
        // requested.
        while (!modificator.isStopRequested() && !stopped && overlap > 0) {
            Relaxer.relax(ograph);
            for (int i = 0; i < ograph.nodeCount(); ++i) {
                ograph.getNode(i).applyPosition();
            }

            // move nodes to remove overlaps
            overlap = minimizeOverlap(ograph);
        }

        // iterate as long as pairs still get separated
        boolean hasModifications = true;
        while (!modificator.isStopRequested() && !stopped && hasModifications) {
            Relaxer.relax(ograph);

            // move nodes to remove overlaps
            ChangeTracker tracker = new ChangeTracker(ograph);
            // Every candidate pair is passed to the tracker, which skips pairs whose nodes are
            // both fixed.
            Pairs.forEachPair(ograph.getCandidates(), tracker);
            hasModifications = tracker.hasChanged();

            // Positions are applied and overlap is reduced only after a separation; a round with
            // no separation ends the loop.
            if (hasModifications) {
                for (int i = 0; i < ograph.nodeCount(); ++i) {
                    ograph.getNode(i).applyPosition();
                }
                minimizeOverlap(ograph);
            }
        }
        ograph.dispose();
        fes.release();
    }

    /**
     * Minimizes the total overlap and returns the remaining overlap.
     */
    private double minimizeOverlap(OverlapGraph ograph) {
        double overlap = ograph.getOverlap();
        if (overlap == 0) {
            return 0;
        }
        ArrayList nodes = ograph.getNodes();

        // Seeding prevOverlap at twice the overlap lets the first round pass the convergence test;
        // for example, overlap 8 gives 16 - 8 = 8 > 0.0016.
        double prevOverlap = 2 * overlap;

        // assign optimal positions for all nodes
        while (overlap > 0 && prevOverlap - overlap > CONVERGENCE_RATIO * prevOverlap) {
            ++iterationCount;
            prevOverlap = overlap;

            for (int i = 0; i < nodes.size(); ++i) {
                OverlapNode n0 = (OverlapNode) nodes.get(i);

                double overlap3 = n0.getOverlap();
                // Only nodes that overlap and are not blocked are moved.
                if (overlap3 > 0) {
                    if (!n0.isBlocked()) { // calculate the new position for this node:
                        double desiredX = 0.0;
                        double desiredY = 0.0;
                        double weightSum = 0.0;
                        // Holds the largest x among fixed neighbours, and stays at
                        // -Double.MAX_VALUE if no neighbour is fixed.
                        double maxRightX = -Double.MAX_VALUE;

                        for (int k = 0; k < n0.edgeCount(); ++k) {
                            OverlapEdge e = n0.getEdge(k);
                            OverlapNode other = e.opposite(n0);

                            double otherX = other.getX();
                            double otherY = other.getY();
                            if (other.isFixed()) {
                                if (otherX > maxRightX) {
                                    maxRightX = otherX;
                                }
                            }

                            double dx = n0.getX() - otherX;
                            double dy = n0.getY() - otherY;
                            double dist = Math.sqrt(dx * dx + dy * dy);
                            // Coincident nodes get a unit x offset, so the direction is defined
                            // and f below is not a division by zero.
                            if (dist == 0) {
                                dx = dist = 1;
                            }
                            // Scales the offset to the edge length, so the candidate point lies
                            // that far from the neighbour in the current direction; dx 3, dy 4 and
                            // length 10 give f 2 and offset (6, 8).
                            double f = e.getLength() / dist;
                            dx *= f;
                            dy *= f;

                            // calculate the new (weighted) position
                            double w = e.getWeight();
                            desiredX += w * (otherX + dx);
                            desiredY += w * (otherY + dy);
                            weightSum += w;
                        }
                        // The new position is the weighted mean of the candidate points; weights 1
                        // and 3 with candidate x 0 and 4 give (0 + 12) / 4 = 3.
                        n0.setX(desiredX / weightSum);
                        n0.setY(desiredY / weightSum);

                        for (int k = 0; k < n0.edgeCount(); ++k) {
                            OverlapEdge e = n0.getEdge(k);
                            // Each edge's overlap is recomputed after the move, and the difference
                            // is added to the running total and to both end nodes so node sums and
                            // the total stay in step.
                            double desiredOverlap = e.getDesiredOverlap();
                            double actualOverlap = e.computeOverlap();
                            double overlapDelta = actualOverlap - desiredOverlap;

                            boolean collides = e.opposite(n0).isFixed();

                            // A node that still overlaps a fixed neighbour at least as much as
                            // desired is marked blocked, and later passes then skip it in the
                            // check above.
                            if (collides && actualOverlap >= desiredOverlap && actualOverlap > 0) {
                                n0.setBlocked(true);
                            }

                            if (overlapDelta != 0) {
                                overlap += overlapDelta;

                                e.source().addOverlap(overlapDelta);
                                e.target().addOverlap(overlapDelta);
                            }
                        }

                        // A blocked node whose overlap has reached its maximum is moved just right
                        // of the rightmost fixed neighbour.
                        if (n0.getOverlap() >= n0.getMaxOverlap() && n0.isBlocked()) {
                            n0.shiftTo(maxRightX + OVERLAP_MARGIN);
                        }
                    }
                }
            }

            // The clock is read only on every 1500th pass; on timeout the current overlap is
            // returned at once.
            if (iterationCount == 1500) {
                iterationCount = 0;
                if (System.currentTimeMillis() - startTime > timeLimit) {
                    stopped = true;
                    return overlap;
                }
            }
        }
        return overlap;
    }

    /**
     * Pair listener that separates each reported pair unless both nodes are fixed, and records
     * whether any separation happened.
     */
    private static class ChangeTracker implements Pairs.PairListener {
        private final OverlapGraph layout;
        private boolean changed;

        ChangeTracker(OverlapGraph layout) {
            this.layout = layout;
        }

        public boolean hasChanged() {
            return changed;
        }

        @Override
        public void separate(Object item1, Object item2) {
            OverlapNode rn1 = (OverlapNode) item1;
            OverlapNode rn2 = (OverlapNode) item2;
            if (rn1.isFixed() && rn2.isFixed()) {
                return;
            }
            layout.separate(rn1, rn2);
            changed = true;
        }
    }
}
