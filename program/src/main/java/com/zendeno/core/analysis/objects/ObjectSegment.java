package com.zendeno.core.analysis.objects;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.heap.objects.ObjectEntry;
import com.zendeno.core.heap.objects.ReferenceCallback;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.util.collections.lists.IntArrayList;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.BitSet;

/**
 * A range of the object table: for each object its kind, class, shallow size, owner, the position
 * and size of its record, and its outgoing references with the index of the field or element that
 * holds each and whether the scan flagged it. A reference the analysis cannot resolve is kept as
 * -1.
 */
public class ObjectSegment {
    /**
     * 65536 objects per segment: id / SIZE picks the segment and id - base the slot in it.
     */
    static final int SIZE = 1 << 16;
    private static final ArrayType[] KINDS = ArrayType.values();

    private final AbstractHeapAnalyzer analyzer;
    private final int base;
    private final byte[] kinds;
    private final int[] classIds;
    private final int[] sizes;
    private final int[] owners;
    private final long[] positions;
    private final int[] recordSizes;
    private final int[] referenceStart;
    /**
     * The references of all objects of the segment share these arrays; object i owns the range
     * from referenceStart[i] up to referenceStart[i + 1].
     */
    private int[] targets = new int[256];
    private int[] indexes = new int[256];
    private final BitSet flags = new BitSet();
    private int referenceCount;
    private ReferenceWriter writer;

    ObjectSegment(AbstractHeapAnalyzer analyzer, int base, int count) {
        this.analyzer = analyzer;
        this.base = base;
        kinds = new byte[count];
        classIds = new int[count];
        sizes = new int[count];
        owners = new int[count];
        positions = new long[count];
        recordSizes = new int[count];
        // One slot more than the objects, for the end of the last object's range.
        referenceStart = new int[count + 1];
    }

    /**
     * @param keep whether the caller keeps the entry; each call makes a new entry
     */
    public ObjectEntry getEntry(int id, boolean keep) {
        int i = id - base;
        // keep changes nothing here: every call makes a new entry.
        return new ObjectEntry(id, KINDS[kinds[i]], analyzer.getClassById(classIds[i]), sizes[i], owners[i]);
    }

    public long getFilePosition(int id) {
        return positions[id - base];
    }

    public long getRecordSize(int id) {
        return recordSizes[id - base];
    }

    public int getShallowSize(int id) {
        return sizes[id - base];
    }

    /**
     * Offers the callback the object's entry and then, if it wants them, the references in the
     * order of the record until it returns false.
     */
    public void visit(int id, ReferenceCallback callback) throws IOException {
        // The callback is offered the entry even when it then declines the references.
        if (callback.shouldVisit(getEntry(id, false))) {
            int i = id - base;
            for (int r = referenceStart[i]; r < referenceStart[i + 1]; r++) {
                if (!callback.visitField(targets[r], indexes[r], flags.get(r))) {
                    break;
                }
            }
        }
    }

    /**
     * The writer for the objects of this segment while the dump is scanned.
     */
    public ReferenceWriter getWriter() {
        if (writer == null) {
            writer = new ReferenceWriter(this);
        }
        return writer;
    }

    /**
     * The stored form keeps only the ends of the ranges, so objects must be written one after the
     * other in id order, each range starting where the previous one ended.
     */
    void begin(int id) {
        referenceStart[id - base] = referenceCount;
    }

    void addReference(int target, int index, boolean flag) {
        // The arrays double when full: 256, 512, 1024; the BitSet grows by itself.
        if (referenceCount == targets.length) {
            targets = Arrays.copyOf(targets, referenceCount * 2);
            indexes = Arrays.copyOf(indexes, referenceCount * 2);
        }
        flags.set(referenceCount, flag);
        targets[referenceCount] = target;
        indexes[referenceCount++] = index;
    }

    void finish(int id, ArrayType kind, int classId, long size, int owner, long position, long recordSize) {
        int i = id - base;
        kinds[i] = (byte) kind.ordinal();
        classIds[i] = classId;
        // Sizes above Integer.MAX_VALUE are stored as Integer.MAX_VALUE.
        sizes[i] = (int) Math.min(size, Integer.MAX_VALUE);
        owners[i] = owner;
        positions[i] = position;
        recordSizes[i] = (int) recordSize;
        referenceStart[i + 1] = referenceCount;
    }

    AbstractHeapAnalyzer getAnalyzer() {
        return analyzer;
    }

    /**
     * Trims the reference arrays to their used length and drops the writer once the scan is over.
     */
    void complete() {
        targets = Arrays.copyOf(targets, referenceCount);
        indexes = Arrays.copyOf(indexes, referenceCount);
        writer = null;
    }

    /**
     * Each object takes 29 bytes (1 + 4 + 4 + 4 + 8 + 4 + 4), then each reference 9 (4 + 4 + 1);
     * read must take the fields in this same order.
     */
    void write(DataOutput out) throws IOException {
        for (int i = 0; i < kinds.length; i++) {
            out.writeByte(kinds[i]);
            out.writeInt(classIds[i]);
            out.writeInt(sizes[i]);
            out.writeInt(owners[i]);
            out.writeLong(positions[i]);
            out.writeInt(recordSizes[i]);
            out.writeInt(referenceStart[i + 1]);
        }
        for (int r = 0; r < referenceCount; r++) {
            out.writeInt(targets[r]);
            out.writeInt(indexes[r]);
            out.writeBoolean(flags.get(r));
        }
    }

    void read(DataInput in) throws IOException {
        for (int i = 0; i < kinds.length; i++) {
            kinds[i] = in.readByte();
            classIds[i] = in.readInt();
            sizes[i] = in.readInt();
            owners[i] = in.readInt();
            positions[i] = in.readLong();
            recordSizes[i] = in.readInt();
            referenceStart[i + 1] = in.readInt();
        }
        // The end of the last range is the number of references of the segment.
        referenceCount = referenceStart[kinds.length];
        targets = new int[referenceCount];
        indexes = new int[referenceCount];
        for (int r = 0; r < referenceCount; r++) {
            targets[r] = in.readInt();
            indexes[r] = in.readInt();
            flags.set(r, in.readBoolean());
        }
    }
}
