package com.zendeno.core.analysis.dominator;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The immediate dominator of each object: the object that every path from the GC roots to it
 * passes last. -1 stands for the GC roots themselves, -2 for an object that no root reaches.
 */
public class DominatorTree {
    public static final int ROOT = -1;
    public static final int UNREACHED = -2;
    private static final String FILE_NAME = "dominator.dat";

    private final AbstractHeapAnalyzer analyzer;
    private int[] dominators;
    private int[] childStart;
    private int[] children;

    /**
     * Reads the stored tree of an analysis that is opened again.
     */
    public DominatorTree(AbstractHeapAnalyzer analyzer) throws IOException {
        this.analyzer = analyzer;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
            new FileInputStream(new File(analyzer.getAnalysisDir(), FILE_NAME))))) {
            // The file holds the object count, then one int dominator per object, as save writes
            // it.
            dominators = new int[in.readInt()];
            for (int i = 0; i < dominators.length; i++) {
                dominators[i] = in.readInt();
            }
        }
    }

    public DominatorTree(AbstractHeapAnalyzer analyzer, int[] dominators) {
        this.analyzer = analyzer;
        this.dominators = dominators;
    }

    /**
     * @return the immediate dominator, {@link #ROOT} or {@link #UNREACHED}
     */
    public int getDominator(int id) {
        // Ids outside the table count as unreached.
        return id >= 0 && id < dominators.length ? dominators[id] : UNREACHED;
    }

    /**
     * The objects that the object, or {@link #ROOT} for the roots, immediately dominates.
     */
    public synchronized int[] getDominated(int id) {
        // The child lists are built once, on first use; close drops them and the next call builds
        // them again.
        if (children == null) {
            // Counts for dominator d go to d + 2, so after the prefix sums the children of d lie
            // from childStart[d + 1] to childStart[d + 2]. Example: dominators {-1, 0, 0} give [0,
            // 1, 3, 3, 3]; the root has object 0, object 0 has objects 1 and 2.
            childStart = new int[dominators.length + 2];
            for (int dominator : dominators) {
                if (dominator != UNREACHED) {
                    // Unreached objects have no dominator and appear in no list.
                    childStart[dominator + 2]++;
                }
            }
            for (int i = 0; i <= dominators.length; i++) {
                childStart[i + 1] += childStart[i];
            }
            int[] fill = childStart.clone();
            children = new int[childStart[dominators.length + 1]];
            // Ids are taken in ascending order, so each child list is sorted.
            for (int i = 0; i < dominators.length; i++) {
                if (dominators[i] != UNREACHED) {
                    children[fill[dominators[i] + 1]++] = i;
                }
            }
        }
        // ROOT (-1) is a valid argument; UNREACHED and ids past the end give an empty list.
        if (id < ROOT || id >= dominators.length) {
            return new int[0];
        }
        int[] result = new int[childStart[id + 2] - childStart[id + 1]];
        System.arraycopy(children, childStart[id + 1], result, 0, result.length);
        return result;
    }

    public void save() throws IOException {
        // Without an analysis directory nothing is written.
        if (analyzer.getAnalysisDir() == null) {
            return;
        }
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
            new FileOutputStream(new File(analyzer.getAnalysisDir(), FILE_NAME))))) {
            out.writeInt(dominators.length);
            for (int dominator : dominators) {
                out.writeInt(dominator);
            }
        }
    }

    public synchronized void close() {
        children = null;
        childStart = null;
    }
}
