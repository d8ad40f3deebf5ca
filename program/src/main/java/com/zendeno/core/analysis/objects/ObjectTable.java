package com.zendeno.core.analysis.objects;

import com.zendeno.agent.protocol.ProtocolInputStream;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.model.HeapObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The objects of the analysis with their ids, the indexes of the records in the order the dump
 * holds them: what each object is and the objects it references. A first scan counts the
 * records; each later scan, after {@link #prepare()}, hands out the ids in the same order.
 */
public class ObjectTable {
    private static final String FILE_NAME = "objects.dat";

    private int size;
    private int nextIndex;
    private boolean stored;
    private ObjectSegment[] segments = new ObjectSegment[0];

    /**
     * Only the number of records matters; the item itself is not kept.
     */
    public void count(HeapObject item) {
        size++;
    }

    /**
     * Every later scan restarts the ids at 0, so a record gets the same id in each scan as long as
     * the scans meet the records in the same order.
     */
    public void prepare() {
        nextIndex = 0;
    }

    /**
     * The id of the next record of the scan.
     */
    public int getIndex(HeapObject item) {
        return nextIndex++;
    }

    public int size() {
        return size;
    }

    /**
     * Creates the segments for the counted objects, or reads those of a stored analysis.
     */
    public void open(File directory, int idSize, AbstractHeapAnalyzer analyzer) throws IOException {
        // Rounded up: 150000 objects give 3 segments, the last holding 18928.
        int count = (size + ObjectSegment.SIZE - 1) / ObjectSegment.SIZE;
        segments = new ObjectSegment[count];
        for (int i = 0; i < count; i++) {
            segments[i] = new ObjectSegment(analyzer, i * ObjectSegment.SIZE,
                Math.min(ObjectSegment.SIZE, size - i * ObjectSegment.SIZE));
        }
        // The segments are read in the order store wrote them, and size must be that of the stored
        // table, which read sets.
        if (stored) {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new FileInputStream(new File(directory, FILE_NAME))))) {
                for (ObjectSegment segment : segments) {
                    segment.read(in);
                }
            }
        }
    }

    /**
     * @return the segment that holds the object, or null for an id outside the table
     */
    public ObjectSegment getSegment(int id) {
        // With no segments, before open or after release, every id gives null.
        return id < 0 || id >= size || segments.length == 0 ? null : segments[id / ObjectSegment.SIZE];
    }

    /**
     * Ends the writing of the references.
     */
    public void complete() {
        for (ObjectSegment segment : segments) {
            segment.complete();
        }
    }

    public void store(File directory) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
            new FileOutputStream(new File(directory, FILE_NAME))))) {
            for (ObjectSegment segment : segments) {
                segment.write(out);
            }
        }
    }

    public void write(ProtocolOutputStream out) throws IOException {
        // Only the count goes into the protocol stream; the segments are in the file that store
        // writes.
        out.writeInt(size);
    }

    public void read(ProtocolInputStream in) throws IOException {
        size = in.readInt();
        // Makes open fill the segments from the file instead of leaving them empty.
        stored = true;
    }

    public void release() {
        segments = new ObjectSegment[0];
    }
}
