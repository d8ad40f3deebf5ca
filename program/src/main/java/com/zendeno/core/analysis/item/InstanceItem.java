package com.zendeno.core.analysis.item;

import com.zendeno.agent.io.DataSink;
import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.input.DumpInput;
import com.zendeno.core.heap.objects.ObjectEntry;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.heap.objects.ReferenceCallback;
import com.zendeno.core.model.ArrayObject;
import com.zendeno.core.util.collections.maps.LongMap;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * An array as an entry of the object table gives it. Its length and elements are read from its
 * record when they are asked for; an object array built with the analysis has its elements, the
 * ids of the objects, from the object table.
 */
public class InstanceItem extends ArrayObject {
    /**
     * True leaves the elements in the dump until asked for; false copies them as soon as the dump
     * input is set.
     */
    private final boolean lazy;
    private ArrayObject record;

    /**
     * @param lazy whether the elements are left in the dump until they are asked for
     */
    public InstanceItem(LongMap<ClassDescriptor> classes, ObjectEntry entry, boolean lazy) {
        super(classes, entry.getItemType());
        this.lazy = lazy;
        setIndex((int) entry.getId());
        objectId = entry.getId();
        classId = entry.getClassDescriptor() == null ? 0L : entry.getClassDescriptor().getId();
        size = entry.getSize();
        ownerId = entry.getOwnerId();
        // -1 marks the length as not yet known, so getLength reads it from the record.
        length = -1;
    }

    public InstanceItem(LongMap<ClassDescriptor> classes, ObjectEntry entry, AbstractHeapAnalyzer analyzer) throws IOException {
        this(classes, entry, true);
        // The table's references of this array are its elements, each given with its element
        // index.
        analyzer.setObjectValue((int) entry.getId(), new ReferenceCallback() {
            @Override
            public boolean visitField(int referencedId, int index, boolean flag) {
                // Element indexes with no reference are filled with -1 so that values[i] stays
                // element i; references at 0 and 3 give [a, -1, -1, b].
                while (values.size() < index) {
                    values.add(-1L);
                }
                values.add((long) referencedId);
                return true;
            }
        });
        valuesLoaded = true;
    }

    @Override
    public void setDumpIndex(DumpInput input) {
        super.setDumpIndex(input);
        // Only an eager item copies the elements here; this reads the record, so the input must be
        // set first by the call above.
        if (!lazy) {
            values.clear();
            values.addAll(record().getValues());
            valuesLoaded = true;
        }
    }

    private ArrayObject record() {
        // The record is read once and kept, and reading it fixes the length, so later calls no
        // longer go to the dump.
        if (record == null) {
            try {
                record = (ArrayObject) input.getAnalyzer().getObjectAt((int) getId(), null);
            } catch (IOException e) {
                // The getters that call this declare no IOException, so it is wrapped.
                throw new UncheckedIOException(e);
            }
            length = record.getLength();
        }
        return record;
    }

    @Override
    public int getLength() {
        return length < 0 ? record().getLength() : length;
    }

    @Override
    public int getElementCount() {
        return getLength();
    }

    @Override
    public char[] getChars(int start, int count) {
        return record().getChars(start, count);
    }

    @Override
    public byte[] getBytes(int start, int count) {
        return record().getBytes(start, count);
    }

    @Override
    public long writeElements(DataSink sink, int start, long count) throws IOException {
        return record().writeElements(sink, start, count);
    }
}
