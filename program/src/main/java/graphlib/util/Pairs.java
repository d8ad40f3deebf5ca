package graphlib.util;

import app.geom.PairSorter;

import java.util.Collection;

/** Reports each pair of Bounded objects whose bounds meet (see PairSorter) to a listener that separates them. */
public final class Pairs {

    public interface PairListener {

        void separate(Object item1, Object item2);
    }

    private Pairs() {
    }

    public static void forEachPair(Collection items, PairListener listener) {
        // The pairs and their order are whatever PairSorter finds; each goes to separate as it is
        // found.
        PairSorter.findPairs(items, listener::separate);
    }
}
