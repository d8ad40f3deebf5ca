package penalty;

import java.util.HashMap;
import java.util.List;

/**
 * One step of a route search: the cell (lap) entered, the interval entered by (sample), the step
 * through the previous cell that led here (edge) and the context before. The penalties keep their
 * caches in the public fields.
 */
public class SessionContext {
    private final SessionContext previous;
    private final LapData lap;
    private final TimingSample sample;
    private final Edge edge;
    private boolean active;

    /** The nearest context that holds the caches of the minimum distance penalty. */
    public SessionContext parent;
    public HashMap cache;
    public List path;
    /** This context's entry in the search queue. */
    public SortedHeap.HeapEntry heapEntry;

    /**
     * previous is null for the first context of a route. A new context starts inactive until
     * setActive is called.
     */
    public SessionContext(SessionContext previous, LapData lap, TimingSample sample, Edge edge) {
        this.previous = previous;
        this.lap = lap;
        this.sample = sample;
        this.edge = edge;
    }

    public SessionContext getPrevious() { return previous; }

    public LapData getLap() { return lap; }

    /**
     * Same value as getLap. timing() likewise returns the same sample as getSample.
     */
    public LapData lap() { return lap; }

    public TimingSample getSample() { return sample; }

    public TimingSample timing() { return sample; }

    public Edge getEdge() { return edge; }

    /** The context this one was entered from; null at the start. */
    public SessionContext getAnchor() { return previous; }

    /** The first context of a route. */
    public boolean isRoot() { return previous == null; }

    /** The context at the head of its route, where the search started. */
    public boolean isHead() { return previous == null; }

    /** Whether the cell lies inside a group node. */
    public boolean isInGroup() {
        // A missing value and an empty list both mean the cell is in no group. Any non-empty list
        // counts, whatever it holds.
        List groups = (List) lap.getValue(EdgeKeys.GROUP_NODES);
        return groups != null && !groups.isEmpty();
    }

    public boolean isActive() { return active; }

    public void setActive(boolean active) { this.active = active; }
}
