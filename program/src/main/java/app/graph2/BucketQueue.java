package app.graph2;

import app.base.Node2;
import app.base.NodeList2;

/**
 * One node list per key 0..maxKey. topBucket is an upper bound on the highest non-empty bucket and
 * is lowered lazily; -1 means empty.
 */
class BucketQueue implements MethodInfo2 {
    /** highest possible key.*/
    private int    maxKey;
    /** the bucket with the highest key. */
    private int    topBucket;

    /**
     * one node list per key: bucket[0..maxKey]
     */
    private NodeList2[] buckets;

    /**
     * @param  maxKey the highest possible bucket number.
     */
    public BucketQueue(int maxKey) {
        this.maxKey = maxKey;
        topBucket = -1;
        buckets = new NodeList2[maxKey+1];
        for (int i = 0; i < maxKey+1; i++) {
            buckets[i] = new NodeList2();
        }
    }

    /**
     * Returns without removing. Within a bucket, the node inserted last comes first.
     */
    public Node2 peek() {
        while ((topBucket >= 0) && buckets[topBucket].isEmpty()) topBucket--;
        if (topBucket >=0)
            return buckets[topBucket].head();
        return null;
    }

    /** inserts a new element (node) gewichtet (int key). */
    public void insert(Node2 element, int key) {
        // A key outside 0..maxKey throws ArrayIndexOutOfBoundsException.
        buckets[key].prepend(element);
        // maximum increased?
        if (key > topBucket) topBucket = key;
    }

    /**
     * add a new element (Node) at end.
     */
    public void append(Node2 element, int key) {
        // topBucket is raised to key if needed, so peek can reach this node.
        buckets[key].add(element);
        if (key > topBucket) topBucket = key;
    }

    /**
     *   @return true if all buckets are empty.
     */
    public boolean isEmpty() {
        while ((topBucket >= 0) && buckets[topBucket].isEmpty()) topBucket--;
        return topBucket < 0;
    }

    public void clear() {
        for (int i = 0; i <= maxKey; i++) buckets[i].clear();
        topBucket = -1;
    }
}
