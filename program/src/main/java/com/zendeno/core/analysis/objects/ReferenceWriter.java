package com.zendeno.core.analysis.objects;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.model.HeapObject;

/**
 * Writes one object after the other into its segment while the dump is scanned: {@link #begin},
 * the references of the object, {@link #finish}.
 */
public class ReferenceWriter {
    private final ObjectSegment segment;
    private int id;
    private HeapObject item;
    private long position;

    ReferenceWriter(ObjectSegment segment) {
        this.segment = segment;
    }

    /**
     * @param referenceCount how many references the object may hold, -1 if not known
     * @param position the position of the object's record in the dump
     */
    public void begin(int id, HeapObject item, int referenceCount, long position) {
        this.id = id;
        this.item = item;
        this.position = position;
        segment.begin(id);
    }

    /**
     * @param target the id of the referenced object, -1 if it is not known
     */
    public void writeReference(int target, int index, boolean flag) {
        segment.addReference(target, index, flag);
    }

    /**
     * Records what the object is once its record is read.
     */
    public void finish() {
        AbstractHeapAnalyzer analyzer = segment.getAnalyzer();
        // The object index stands at the end of the record after reading it, so the difference to
        // the start is the record's size.
        long end = analyzer.getObjectIndex().getPosition();
        segment.finish(id, item.getItemType(), analyzer.getClassId(item.getClassDescriptor()), item.getSize(),
            item.getOwnerId(), position, end - position);
        // Maps the table id to the object id in the dump.
        analyzer.getMapIndex().put(id, item.getObjectId());
        // The writer holds no object between records.
        item = null;
    }
}
