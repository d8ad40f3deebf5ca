package penalty;

import app.util.DoubleCompare;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Queue of SessionContexts, lowest cost first. Costs within 1.0e-6 count as equal, and ties go to
 * the most recently inserted or updated node.
 */
class PriorityNodeQueue
{
    private static final double EPSILON = 1.0e-6;

    private static final int INITIAL_CAPACITY = 4096;

    private SortedHeap heap;

    private int sequence;

    /*
     * Creates new PriorityNodeQueue instance.
     */
    public PriorityNodeQueue()
    {
        this.heap =
            new SortedHeap(INITIAL_CAPACITY, new Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    // Costs 2.0000001 and 2.0 are equal here, so the larger sequence number sorts
                    // first.
                    QueueKey key1 = (QueueKey)o1;
                    QueueKey key2 = (QueueKey)o2;

                    // if costs are equal
                    if (Math.abs(key1.cost - key2.cost) < EPSILON)
                    {
                        // compare sequence numbers in reverse
                        // (the node queued later comes first)

                        return DoubleCompare.compare(key2.seq, key1.seq);
                    }

                    // if not equal, order by cost
                    return DoubleCompare.compare(key1.cost, key2.cost);
                }
            });
    }

    /**
     * Adds node with the desired cost.
     *
     * @param node node to add to list
     *
     * @param cost cost of given node
     */
    public void insert(SessionContext node, double cost)
    {
        int idx = this.sequence++;

        // insert the node using it new sequence number
        node.heapEntry = heap.insert(new QueueKey(cost, idx), node);
    }

    /**
     * Returns <code>true</code> if there are no path nodes. Otherwise, returns
     * <code>false</code>.
     *
     * @return <code>true</code> if there are no path nodes
     */
    public boolean isEmpty()
    {
        return heap.isEmpty();
    }

    public boolean isQueued(SessionContext node)
    {
        return node.heapEntry != null;
    }

    public void removeNode(SessionContext node)
    {
        heap.remove(node.heapEntry);
        node.heapEntry = null;
    }

    /**
     * Clears heapEntry so that isQueued reports false afterwards.
     */
    public SessionContext poll()
    {
        // get first element on heap
        SortedHeap.HeapEntry ni = heap.peek();

        // remove from heap
        heap.remove(ni);

        // clear the entry tag from the node
        SessionContext node = (SessionContext)ni.value;
        node.heapEntry = null;

        return node;
    }

    public SessionContext peek()
    {
        return (SessionContext)heap.peek().value;
    }

    /**
     * The node must be queued. The fresh sequence number makes it win ties like a newly inserted
     * node.
     */
    public void update(SessionContext node, double cost)
    {
        // get the next sequence number
        int idx = this.sequence++;

        // update the node's location according to the new
        // key, having new cost and sequence number
        heap.changeKey(node.heapEntry, new QueueKey(cost, idx));
    }

    /**
     * Nodes are reset before heap.clear, because afterwards nodes() would no longer list them.
     */
    public void clear()
    {
        int debugFlags = Flags.mode;
        for (Iterator iter = nodes().iterator(); iter.hasNext();)
        {
            SessionContext node = (SessionContext)iter.next();
            node.heapEntry = null;
            node.setActive(false);

            if (debugFlags != 0)
            {
                return;
            }
        }

        heap.clear();
    }

    /**
     * Valid only for queued nodes, since it reads heapEntry.
     */
    public double costOf(SessionContext node)
    {
        return ((QueueKey)node.heapEntry.key).cost;
    }

    public void reset()
    {
        clear();
    }

    public List nodes()
    {
        return this.heap.values();
    }

    private static class QueueKey
    {
        double cost;
        int seq;

        private QueueKey(double cost, int seq)
        {
            this.cost = cost;
            this.seq = seq;
        }
    }
}
