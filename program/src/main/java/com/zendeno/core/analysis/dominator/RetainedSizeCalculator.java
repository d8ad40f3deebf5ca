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
 * root, by the algorithm of Lengauer and Tarjan (semidominators over a depth-first search, with
 * path compression), and from it the retained size of each object: its shallow size plus the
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
            : analyzer.getShallowSize(id);
    }

    /**
     * Releases the analysis for use while the tree is computed, computes it and sets the retained
     * sizes of the analysis.
     */
    public DominatorTree calculate(DumpCalculator calculator) throws IOException {
        calculator.setPhase(DumpCalculator.Phase.DOMINATOR_TREE);
        int n = analyzer.getObjectCount();
        // The virtual root takes id n, one past the last object; its successors are the objects
        // that GC roots hold.
        int root = n;
        // Only members of the base set (data set 0) take part; other objects stay unreached.
        boolean[] member = new boolean[n];
        for (IntIterator i = analyzer.getDataSet(0).ids(); i.hasNext(); ) {
            member[i.next()] = true;
        }
        buildSuccessors(n, member);
        calculator.setProgress(ProgressType.CALCULATING_RETAINED_SIZE, 20);

        // depth-first search from the virtual root: the preorder number of each node, the node of
        // each number and the number of its parent in the search tree
        int[] number = new int[n + 1];
        Arrays.fill(number, -1);
        int[] vertex = new int[n + 1];
        int[] parent = new int[n + 1];
        int[] stack = new int[n + 1];
        int[] next = new int[n + 1];
        int depth = 0;
        int count = 0;
        number[root] = count;
        vertex[count++] = root;
        next[root] = successorStart[root];
        stack[depth++] = root;
        // The search keeps an explicit stack with a resume pointer per node, so long reference
        // chains cannot overflow the Java call stack.
        while (depth > 0) {
            int node = stack[depth - 1];
            if (next[node] < successorStart[node + 1]) {
                int child = successors[next[node]++];
                if (number[child] < 0) {
                    number[child] = count;
                    // Parents are stored by preorder number, which is what the steps below work
                    // in.
                    parent[count] = number[node];
                    vertex[count++] = child;
                    next[child] = successorStart[child];
                    stack[depth++] = child;
                }
            } else {
                depth--;
            }
        }

        // the predecessors of each reached node, by preorder numbers
        int[] predecessorStart = new int[count + 1];
        // Only reached nodes are walked. Every successor of a reached node was reached too, so its
        // number is never -1.
        for (int v = 0; v < count; v++) {
            int node = vertex[v];
            for (int s = successorStart[node]; s < successorStart[node + 1]; s++) {
                predecessorStart[number[successors[s]] + 1]++;
            }
        }
        for (int i = 0; i < count; i++) {
            predecessorStart[i + 1] += predecessorStart[i];
        }
        int[] predecessors = new int[predecessorStart[count]];
        // The copy gives each node's next free slot; the original keeps the start offsets.
        int[] fill = Arrays.copyOf(predecessorStart, count);
        for (int v = 0; v < count; v++) {
            int node = vertex[v];
            for (int s = successorStart[node]; s < successorStart[node + 1]; s++) {
                predecessors[fill[number[successors[s]]]++] = v;
            }
        }
        // The successor lists are released before the next phase to lower peak memory.
        successors = null;
        successorStart = null;
        calculator.setProgress(ProgressType.CALCULATING_RETAINED_SIZE, 40);

        // Lengauer and Tarjan: semidominators in reverse preorder, with path compression
        int[] semi = new int[count];
        // label[v] is the node of least semidominator found on v's compressed path.
        int[] label = new int[count];
        int[] ancestor = new int[count];
        int[] dominator = new int[count];
        int[] bucketHead = new int[count];
        int[] bucketNext = new int[count];
        for (int v = 0; v < count; v++) {
            semi[v] = v;
            label[v] = v;
        }
        // -1 in ancestor means not yet linked into the forest.
        Arrays.fill(ancestor, -1);
        Arrays.fill(bucketHead, -1);
        // Reverse preorder: every node numbered above w already has its final semidominator. Node
        // 0, the virtual root, is skipped.
        for (int w = count - 1; w > 0; w--) {
            for (int p = predecessorStart[w]; p < predecessorStart[w + 1]; p++) {
                // A predecessor numbered below w is not linked yet, so eval returns it and semi
                // takes its own number.
                int u = eval(predecessors[p], ancestor, label, semi, stack);
                if (semi[u] < semi[w]) {
                    semi[w] = semi[u];
                }
            }
            // w waits in the bucket of its semidominator until that node becomes a parent.
            bucketNext[w] = bucketHead[semi[w]];
            bucketHead[semi[w]] = w;
            // Links w below its parent in the forest.
            ancestor[w] = parent[w];
            // The parent's bucket is complete now: a dominator equal to parent[w] is final; any
            // other node found is resolved below.
            for (int v = bucketHead[parent[w]]; v >= 0; v = bucketNext[v]) {
                int u = eval(v, ancestor, label, semi, stack);
                dominator[v] = semi[u] < semi[v] ? u : parent[w];
            }
            bucketHead[parent[w]] = -1;
        }
        // Preorder order makes dominator[dominator[w]] final before it is read, since a dominator
        // has a smaller number.
        for (int w = 1; w < count; w++) {
            if (dominator[w] != semi[w]) {
                dominator[w] = dominator[dominator[w]];
            }
        }
        calculator.setProgress(ProgressType.CALCULATING_RETAINED_SIZE, 80);

        // retained sizes: a dominator comes before the nodes it dominates in preorder
        LongValueStore retained = createStore(n);
        // Reverse preorder handles every dominated node before its dominator, so sizes[w] already
        // holds their sum. Example: shallow sizes 16, 10 and 20, with the last two dominated by
        // the first, give retained sizes 10, 20 and 46.
        long[] sizes = new long[count];
        for (int w = count - 1; w > 0; w--) {
            sizes[w] += shallowSize(vertex[w]);
            retained.put(vertex[w], sizes[w]);
            sizes[dominator[w]] += sizes[w];
        }
        int[] result = new int[n];
        // Objects not reached from the roots, or not in the base set, keep UNREACHED and get no
        // retained size.
        Arrays.fill(result, DominatorTree.UNREACHED);
        for (int w = 1; w < count; w++) {
            // Number 0 is the virtual root and stands for the GC roots.
            result[vertex[w]] = dominator[w] == 0 ? DominatorTree.ROOT : vertex[dominator[w]];
        }
        analyzer.setRetainedSizes(retained);
        calculator.setProgress(ProgressType.CALCULATING_RETAINED_SIZE, 100);
        return new DominatorTree(analyzer, result);
    }

    /**
     * The node with the least semidominator on the compressed path from v up to the root of its
     * tree in the forest of linked nodes.
     */
    private static int eval(int v, int[] ancestor, int[] label, int[] semi, int[] stack) {
        // A node that is not linked is its own answer.
        if (ancestor[v] < 0) {
            return v;
        }
        int size = 0;
        // Collects the path up to, but not including, the node whose ancestor is a tree root. The
        // DFS stack is reused; it has n + 1 slots, enough for any path.
        for (int u = v; ancestor[ancestor[u]] >= 0; u = ancestor[u]) {
            stack[size++] = u;
        }
        // Works from the top of the path down, so each node compares against an ancestor whose
        // label is already final.
        while (size > 0) {
            int x = stack[--size];
            int a = ancestor[x];
            if (semi[label[a]] < semi[label[x]]) {
                label[x] = label[a];
            }
            // Path compression: the node is hung from its ancestor's ancestor.
            ancestor[x] = ancestor[a];
        }
        return label[v];
    }

    /**
     * The followed references between members of the base set, and from the virtual root to
     * each object that a GC root holds.
     */
    private void buildSuccessors(int n, final boolean[] member) throws IOException {
        successorStart = new int[n + 2];
        final IntArrayList targets = new IntArrayList();
        for (int id = 0; id < n; id++) {
            // Every id gets a start, members or not, so successorStart[id + 1] always ends the
            // list of id.
            successorStart[id] = targets.size();
            if (member[id]) {
                SetCalculator.forEachReference(analyzer, id, target -> {
                    // Only references between base-set members become edges.
                    if (target < member.length && member[target]) {
                        targets.add(target);
                    }
                });
            }
        }
        // The list of the virtual root (id n) starts here.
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
