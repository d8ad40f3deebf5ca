package com.zendeno.core.analysis.item;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.heap.objects.ObjectEntry;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.InstanceObject;
import com.zendeno.core.util.collections.maps.LongMap;

/**
 * An instance of a class as an entry of the object table gives it, with the field values of the
 * object read from the dump if there is one.
 */
public class ClassInstanceItem extends InstanceObject {
    /**
     * The entry gives the class and the table id; the fields are copied from it as it has them.
     */
    public ClassInstanceItem(LongMap<ClassDescriptor> classes, ObjectEntry entry) {
        super(classes, entry.getClassDescriptor());
        // Table ids are ints, so narrowing the entry's id to the index keeps it whole.
        setIndex((int) entry.getId());
        objectId = entry.getId();
        // An entry without a class gets class id 0.
        classId = entry.getClassDescriptor() == null ? 0L : entry.getClassDescriptor().getId();
        size = entry.getSize();
        ownerId = entry.getOwnerId();
    }

    /**
     * @param object the object read from the dump, with its values, or null
     */
    public ClassInstanceItem(LongMap<ClassDescriptor> classes, ObjectEntry entry, AbstractHeapAnalyzer analyzer, HeapObject object) {
        this(classes, entry);
        // With no object read from the dump, values stays empty and is not marked loaded.
        if (object != null) {
            values.addAll(object.getValues());
            valuesLoaded = true;
        }
    }
}
