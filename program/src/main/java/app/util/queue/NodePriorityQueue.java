package app.util.queue;

import app.base.Digraph;
import app.base.Node2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A priority queue of the nodes of a graph: a binary heap, smallest priority first; nodes of equal
 * priority come out in the order they were added. A node is in the queue at most once.
 */
public class NodePriorityQueue {
    private Node2[] nodes;
    private double[] priorities;
    /**
     * The running count at the time of adding; on equal priorities the smaller count comes out
     * first.
     */
    private long[] order;
    private int size;
    /**
     * A long, so the count does not wrap within any realistic run.
     */
    private long added;
    /**
     * Heap index of each queued node, kept in step by move and swap, so lookups need no search.
     */
    private final Map<Node2, Integer> slots = new HashMap<>();

    public NodePriorityQueue(Digraph graph) {
        // At least 16, so the doubling below never starts from a zero length.
        int n = Math.max(16, graph.nodeCount());
        nodes = new Node2[n];
        priorities = new double[n];
        order = new long[n];
    }

    /** Adds the node; a node already queued gets the new priority. */
    public void add(Node2 node, double priority) {
        // A node added again keeps its first count, so its place among equal priorities stays.
        if (slots.containsKey(node)) {
            changePriority(node, priority);
            return;
        }
        if (size == nodes.length) {
            nodes = Arrays.copyOf(nodes, size * 2);
            priorities = Arrays.copyOf(priorities, size * 2);
            order = Arrays.copyOf(order, size * 2);
        }
        nodes[size] = node;
        priorities[size] = priority;
        order[size] = added++;
        slots.put(node, size);
        up(size++);
    }

    public void insert(Node2 node, double priority) { add(node, priority); }

    /** Gives a queued node a new priority, higher or lower. */
    public void changePriority(Node2 node, double priority) {
        int i = slot(node);
        priorities[i] = priority;
        up(i);
        // Reads the slot again because up may have moved the node; only one of up and down moves
        // it.
        down(slots.get(node));
    }

    public void decreaseKey(Node2 node, double priority) { changePriority(node, priority); }

    public boolean contains(Node2 node) { return slots.containsKey(node); }

    public boolean isEmpty() { return size == 0; }

    public double priority(Node2 node) { return priorities[slot(node)]; }

    public double minPriority() {
        checkNotEmpty();
        return priorities[0];
    }

    public Node2 peekMin() {
        checkNotEmpty();
        return nodes[0];
    }

    public Node2 removeMin() {
        Node2 min = peekMin();
        // The last entry takes the root; with one entry left this copies slot 0 onto itself.
        move(--size, 0);
        nodes[size] = null;
        // Removed after move, because move re-registers the last node, which is min itself when
        // one entry was left.
        slots.remove(min);
        if (size > 0) down(0);
        return min;
    }

    /** Empties the queue. */
    public void dispose() {
        // Only node references are cleared; stale priorities and counts are overwritten by later
        // adds.
        Arrays.fill(nodes, 0, size, null);
        size = 0;
        slots.clear();
    }

    private int slot(Node2 node) {
        Integer i = slots.get(node);
        if (i == null) throw new IllegalArgumentException("node is not queued: " + node);
        return i;
    }

    private void checkNotEmpty() {
        if (size == 0) throw new NoSuchElementException();
    }

    private boolean less(int i, int j) {
        // For example, priorities 2.0 and 2.0 with counts 3 and 5: the entry with count 3 is less.
        return priorities[i] < priorities[j] || priorities[i] == priorities[j] && order[i] < order[j];
    }

    private void up(int i) {
        // The parent of i is (i - 1) / 2; for example, slots 3 and 4 have parent 1.
        while (i > 0 && less(i, (i - 1) / 2)) {
            swap(i, (i - 1) / 2);
            i = (i - 1) / 2;
        }
    }

    private void down(int i) {
        for (int c = 2 * i + 1; c < size; i = c, c = 2 * i + 1) {
            // Follows the smaller child, so the smaller one rises above its sibling.
            if (c + 1 < size && less(c + 1, c)) c++;
            if (!less(c, i)) return;
            swap(i, c);
        }
    }

    private void swap(int i, int j) {
        Node2 n = nodes[i];
        double p = priorities[i];
        long o = order[i];
        // move records the slot of the node moving into i; the last line records the slot of the
        // node moving to j.
        move(j, i);
        nodes[j] = n;
        priorities[j] = p;
        order[j] = o;
        slots.put(n, j);
    }

    private void move(int from, int to) {
        nodes[to] = nodes[from];
        priorities[to] = priorities[from];
        order[to] = order[from];
        if (nodes[to] != null) slots.put(nodes[to], to);
    }
}
