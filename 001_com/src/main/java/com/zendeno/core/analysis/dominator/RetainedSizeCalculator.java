package com.zendeno.core.analysis.dominator;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.DumpCalculator;
import com.zendeno.core.analysis.query.SetCalculator;
import com.zendeno.core.analysis.store.ValueCodec;
import com.zendeno.core.analysis.store.file.IntValueStore;
import com.zendeno.core.analysis.store.file.LongValueStore;
import com.zendeno.core.api.progress.ProgressType;
import com.zendeno.core.util.collections.IntIterator;
import com.zendeno.core.util.collections.lists.IntArrayList;

import java.io.IOException;
import java.util.Arrays;

/**
 * Computes the dominator tree of the objects of the base set, with the GC roots below one virtual
 * root, by the iterative algorithm of Cooper, Harvey and Kennedy over the reverse postorder of a
 * depth-first search, and from it the retained size of each object: its shallow size plus the
 * retained sizes of the objects it immediately dominates.
 */
public class RetainedSizeCalculator implements AutoCloseable {
    private final AbstractHeapAnalyzer analyzer;
    private final IntValueStore shallowSizes;
    private int[] successorStart;
    private int[] successors;

    /**
     * @param shallowSizes the shallow size of each object as {@link ValueCodec} packs it with
     *                     {@link AbstractHeapAnalyzer#idCodeBits}, or null to read them from the
     *                     object table
     */
    public RetainedSizeCalculator(AbstractHeapAnalyzer analyzer, IntValueStore shallowSizes) {
        this.analyzer = analyzer;
        this.shallowSizes = shallowSizes;
    }

    public static LongValueStore createStore(int count) {
        return new LongValueStore(count);
    }

    private long shallowSize(int id) {
        return shallowSizes != null ? ValueCodec.decode(shallowSizes.get(id), AbstractHeapAnalyzer.idCodeBits)
            : analyzer.getShallowSize2(id);
    }

    /**
     * Releases the analysis for use while the tree is computed, computes it and sets the retained
     * sizes of the analysis.
     */
    public DominatorTree calculate(DumpCalculator calculator) throws IOException {
        calculator.setPhase(DumpCalculator.Phase.DOMINATOR_TREE);
        int n = analyzer.getObjectCount();
        int root = n;
        boolean[] member = new boolean[n];
        for (IntIterator i = analyzer.getDataSet(0).ids(); i.hasNext(); ) {
            member[i.next()] = true;
        }
        buildSuccessors(n, member);
        calculator.setProgress(ProgressType.CALCULATING_RETAINED_SIZE, 20);

        // depth-first search from the virtual root: postorder numbers and the order of finishing
        int[] post = new int[n + 1];
        Arrays.fill(post, -1);
        int[] order = new int[n + 1];
        int[] stack = new int[n + 1];
        int[] next = new int[n + 1];
        boolean[] seen = new boolean[n + 1];
        int depth = 0;
        int finished = 0;
        stack[depth++] = root;
        seen[root] = true;
        next[root] = successorStart[root];
        while (depth > 0) {
            int node = stack[depth - 1];
            if (next[node] < successorStart[node + 1]) {
                int child = successors[next[node]++];
                if (!seen[child]) {
                    seen[child] = true;
                    next[child] = successorStart[child];
                    stack[depth++] = child;
                }
            } else {
                depth--;
                post[node] = finished;
                order[finished++] = node;
            }
        }
        calculator.setProgress(ProgressType.CALCULATING_RETAINED_SIZE, 40);

        // predecessors of the reached nodes
        int[] predecessorStart = new int[n + 2];
        for (int node = 0; node <= n; node++) {
            if (post[node] >= 0) {
                for (int s = successorStart[node]; s < successorStart[node + 1]; s++) {
                    predecessorStart[successors[s] + 1]++;
                }
            }
        }
        for (int i = 0; i <= n; i++) {
            predecessorStart[i + 1] += predecessorStart[i];
        }
        int[] predecessors = new int[predecessorStart[n + 1]];
        int[] fill = Arrays.copyOf(predecessorStart, n + 1);
        for (int node = 0; node <= n; node++) {
            if (post[node] >= 0) {
                for (int s = successorStart[node]; s < successorStart[node + 1]; s++) {
                    predecessors[fill[successors[s]]++] = node;
                }
            }
        }
        successors = null;
        successorStart = null;

        int[] dominator = new int[n + 1];
        Arrays.fill(dominator, -1);
        dominator[root] = root;
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int k = finished - 2; k >= 0; k--) {
                int node = order[k];
                int newDominator = -1;
                for (int p = predecessorStart[node]; p < predecessorStart[node + 1]; p++) {
                    int predecessor = predecessors[p];
                    if (dominator[predecessor] >= 0) {
                        newDominator = newDominator < 0 ? predecessor
                            : intersect(predecessor, newDominator, dominator, post);
                    }
                }
                if (dominator[node] != newDominator) {
                    dominator[node] = newDominator;
                    changed = true;
                }
            }
        }
        calculator.setProgress(ProgressType.CALCULATING_RETAINED_SIZE, 80);

        LongValueStore retained = createStore(n);
        long[] sizes = new long[n + 1];
        for (int k = 0; k < finished - 1; k++) {
            int node = order[k];
            sizes[node] += shallowSize(node);
            retained.put(node, sizes[node]);
            sizes[dominator[node]] += sizes[node];
        }
        int[] result = new int[n];
        for (int node = 0; node < n; node++) {
            result[node] = post[node] < 0 ? DominatorTree.UNREACHED
                : dominator[node] == root ? DominatorTree.ROOT : dominator[node];
        }
        analyzer.setRetainedSizes(retained);
        calculator.setProgress(ProgressType.CALCULATING_RETAINED_SIZE, 100);
        return new DominatorTree(analyzer, result);
    }

    private static int intersect(int a, int b, int[] dominator, int[] post) {
        while (a != b) {
            while (post[a] < post[b]) {
                a = dominator[a];
            }
            while (post[b] < post[a]) {
                b = dominator[b];
            }
        }
        return a;
    }

    /**
     * The followed references between members of the base set, and from the virtual root to
     * each object that a GC root holds.
     */
    private void buildSuccessors(int n, final boolean[] member) throws IOException {
        successorStart = new int[n + 2];
        final IntArrayList targets = new IntArrayList();
        for (int id = 0; id < n; id++) {
            successorStart[id] = targets.size();
            if (member[id]) {
                SetCalculator.forEachReference(analyzer, id, target -> {
                    if (target < member.length && member[target]) {
                        targets.add(target);
                    }
                });
            }
        }
        successorStart[n] = targets.size();
        for (IntIterator i = new SetCalculator(analyzer).rootIds(); i.hasNext(); ) {
            int target = i.next();
            if (target >= 0 && target < n && member[target]) {
                targets.add(target);
            }
        }
        successorStart[n + 1] = targets.size();
        successors = new int[targets.size()];
        for (int i = 0; i < successors.length; i++) {
            successors[i] = targets.get(i);
        }
    }

    @Override
    public void close() {
        successors = null;
        successorStart = null;
    }
}
