package app.util;

import java.util.ArrayDeque;

/** A first-in first-out queue; push puts an object at the front. */
public class ObjectQueue {
    private final ArrayDeque<Object> items;

    public ObjectQueue(int capacity) {
        // A capacity below 1 becomes 1.
        items = new ArrayDeque<>(Math.max(capacity, 1));
    }

    public void enqueue(Object o) { items.addLast(o); }

    /**
     * The pushed object comes out next, ahead of everything enqueued.
     */
    public void push(Object o) { items.addFirst(o); }

    /** Removes and returns the object at the front. */
    public Object pop() { return items.removeFirst(); }

    public boolean isEmpty() { return items.isEmpty(); }

    public int size() { return items.size(); }

    public void clear() { items.clear(); }
}
