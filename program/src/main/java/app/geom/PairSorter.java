package app.geom;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

/** Reports each pair of Bounded objects whose bounds meet, with a sweep along x. */
public final class PairSorter {

    /** Receives the pairs; each pair once, the earlier item of the collection first. */
    public interface PairListener {

        void onPair(Object o, Object p);
    }

    private PairSorter() {
    }

    public static void findPairs(Collection items, PairListener listener) {
        Object[] a = items.toArray();
        Rect[] r = new Rect[a.length];
        Integer[] order = new Integer[a.length];
        for (int i = 0; i < a.length; i++) {
            // Every item must be Bounded, or the cast fails.
            r[i] = ((Bounded) a[i]).bounds();
            order[i] = i;
        }
        // Ties on the left edge fall back to collection position, so the order is fixed.
        Arrays.sort(order, Comparator.comparingDouble((Integer i) -> r[i].x).thenComparing(i -> i));
        for (int i = 0; i < order.length; i++) {
            Rect ri = r[order[i]];
            // Boxes further on start right of this one's right edge and cannot meet it. Touching
            // (<=) still counts, as in Rect.intersects.
            for (int j = i + 1; j < order.length && r[order[j]].x <= ri.x + ri.width; j++) {
                if (Rect.intersects(ri, r[order[j]])) {
                    // The earlier item in the collection goes first, however the sweep met them.
                    int first = Math.min(order[i], order[j]), second = Math.max(order[i], order[j]);
                    listener.onPair(a[first], a[second]);
                }
            }
        }
    }

    public static void sort(Collection items, PairListener listener) { findPairs(items, listener); }

    public static void reportPairs(Collection items, PairListener listener) { findPairs(items, listener); }
}
