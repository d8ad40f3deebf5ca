package com.zendeno.core.analysis.index;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.util.collections.IntIterator;
import com.zendeno.core.util.collections.lists.IntArrayList;
import com.zendeno.core.util.store.MarkSet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.BitSet;

/**
 * The incoming references of each object: the ids of the objects that reference it, or
 * {@link AbstractHeapAnalyzer#ROOT_MARKER} for references from outside the heap. References are
 * collected while the dump is scanned and then sorted by the referenced object. A flagged
 * reference is one that the scan marks as not strong, such as the referent of a weak reference.
 */
public class ReferenceIndex {
    private static final String FILE_NAME = "references.dat";

    private final AbstractHeapAnalyzer analyzer;
    /**
     * Until sorted, each reference is a long with the target in the high 32 bits and the source in
     * the low 32. A null array means the sorted form.
     */
    private long[] edges = new long[1024];
    private BitSet edgeFlags = new BitSet();
    private int edgeCount;
    private int[] offsets;
    private int[] referrers;
    private BitSet flags;
    private final IntArrayList lateTargets = new IntArrayList();
    private final IntArrayList lateSources = new IntArrayList();

    /**
     * Reads the stored index of an analysis that is opened again.
     */
    public ReferenceIndex(AbstractHeapAnalyzer analyzer) throws IOException {
        this.analyzer = analyzer;
        File file = analyzer.getAnalysisDir() == null ? null : new File(analyzer.getAnalysisDir(), FILE_NAME);
        if (file != null && file.isFile()) {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                // File layout: the offset count and the offsets, then the referrer count and each
                // referrer followed by its flag.
                offsets = new int[in.readInt()];
                for (int i = 0; i < offsets.length; i++) {
                    offsets[i] = in.readInt();
                }
                referrers = new int[in.readInt()];
                flags = new BitSet(referrers.length);
                for (int i = 0; i < referrers.length; i++) {
                    referrers[i] = in.readInt();
                    flags.set(i, in.readBoolean());
                }
            }
            // A stored index is complete, so later references go to the late lists.
            edges = null;
        }
    }

    public synchronized void addReference(int source, int target, boolean flag) {
        // Once sorted, new references go to the late lists. Lookups scan these linearly and save
        // merges them in.
        if (edges == null) {
            lateTargets.add(target);
            lateSources.add(source);
            return;
        }
        if (edgeCount == edges.length) {
            edges = Arrays.copyOf(edges, edgeCount * 2);
        }
        if (flag) {
            edgeFlags.set(edgeCount);
        }
        // The source is masked so a negative ROOT_MARKER does not fill the high half. Target 5
        // with source -1 gives 0x00000005FFFFFFFF, and (int) gives back -1.
        edges[edgeCount++] = (long) target << 32 | (source & 0xffffffffL);
    }

    /**
     * Ends the collection and sorts the references by the referenced object.
     */
    public synchronized void closeWriters() {
        if (edges == null) {
            return;
        }
        int count = analyzer.getObjectCount();
        offsets = new int[count + 1];
        for (int i = 0; i < edgeCount; i++) {
            // Targets must lie in [0, object count). offsets[t + 1] counts the references to t.
            offsets[(int) (edges[i] >>> 32) + 1]++;
        }
        // Prefix sums turn counts into run starts: counts 2, 0, 1 for targets 0 to 2 give offsets
        // 0, 2, 2, 3.
        for (int i = 0; i < count; i++) {
            offsets[i + 1] += offsets[i];
        }
        // fill holds the next free slot of each target, so the sources of one target keep their
        // collection order.
        int[] fill = Arrays.copyOf(offsets, count);
        referrers = new int[edgeCount];
        flags = new BitSet(edgeCount);
        for (int i = 0; i < edgeCount; i++) {
            int position = fill[(int) (edges[i] >>> 32)]++;
            referrers[position] = (int) edges[i];
            if (edgeFlags.get(i)) {
                flags.set(position);
            }
        }
        edges = null;
        edgeFlags = null;
    }

    /**
     * Keeps only the references between marked objects and those from outside the heap to marked
     * objects.
     */
    public synchronized void build(MarkSet marks) {
        closeWriters();
        int[] newOffsets = new int[offsets.length];
        int kept = 0;
        BitSet newFlags = new BitSet();
        for (int target = 0; target < offsets.length - 1; target++) {
            // An unmarked target keeps an empty run.
            newOffsets[target] = kept;
            if (marks.isMarked(target)) {
                for (int i = offsets[target]; i < offsets[target + 1]; i++) {
                    int source = referrers[i];
                    // Negative sources come from outside the heap and are kept for every marked
                    // target.
                    if (source < 0 || marks.isMarked(source)) {
                        newFlags.set(kept, flags.get(i));
                        // Compacting in place works because kept never passes i.
                        referrers[kept++] = source;
                    }
                }
            }
        }
        newOffsets[offsets.length - 1] = kept;
        offsets = newOffsets;
        referrers = Arrays.copyOf(referrers, kept);
        flags = newFlags;
    }

    public void finish() {
        closeWriters();
    }

    /**
     * @param loadAll whether flagged references are included
     */
    public synchronized IntIterator getReferences(final int id, final boolean loadAll) {
        closeWriters();
        final IntArrayList result = new IntArrayList();
        // An id out of range has no sorted references but may still have late ones.
        if (id >= 0 && id < offsets.length - 1) {
            for (int i = offsets[id]; i < offsets[id + 1]; i++) {
                if (loadAll || !flags.get(i)) {
                    result.add(referrers[i]);
                }
            }
        }
        for (int i = 0; i < lateTargets.size(); i++) {
            if (lateTargets.get(i) == id) {
                result.add(lateSources.get(i));
            }
        }
        return result.iterator();
    }

    public synchronized int getReferenceCount(int id) {
        closeWriters();
        int count = id >= 0 && id < offsets.length - 1 ? offsets[id + 1] - offsets[id] : 0;
        for (int i = 0; i < lateTargets.size(); i++) {
            if (lateTargets.get(i) == id) {
                count++;
            }
        }
        return count;
    }

    public synchronized void save() throws IOException {
        closeWriters();
        // Late references are merged into the sorted form before writing, so the file holds them
        // all. They are stored unflagged.
        if (!lateTargets.isEmpty()) {
            int[] oldOffsets = offsets;
            int[] oldReferrers = referrers;
            BitSet oldFlags = flags;
            edges = new long[oldReferrers.length + lateTargets.size()];
            edgeFlags = new BitSet();
            edgeCount = 0;
            for (int target = 0; target < oldOffsets.length - 1; target++) {
                for (int i = oldOffsets[target]; i < oldOffsets[target + 1]; i++) {
                    // addReference is re-entered under the same lock, which synchronized allows.
                    addReference(oldReferrers[i], target, oldFlags.get(i));
                }
            }
            for (int i = 0; i < lateTargets.size(); i++) {
                addReference(lateSources.get(i), lateTargets.get(i), false);
            }
            lateTargets.clear();
            lateSources.clear();
            closeWriters();
        }
        // Without an analysis directory the merge still happens, but nothing is written.
        if (analyzer.getAnalysisDir() == null) {
            return;
        }
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
            new FileOutputStream(new File(analyzer.getAnalysisDir(), FILE_NAME))))) {
            out.writeInt(offsets.length);
            for (int offset : offsets) {
                out.writeInt(offset);
            }
            out.writeInt(referrers.length);
            for (int i = 0; i < referrers.length; i++) {
                out.writeInt(referrers[i]);
                out.writeBoolean(flags.get(i));
            }
        }
    }

    public synchronized void close() {
        // After close every lookup finds no references; a single offset means zero objects.
        offsets = new int[1];
        referrers = new int[0];
        flags = new BitSet();
        edges = null;
    }
}
