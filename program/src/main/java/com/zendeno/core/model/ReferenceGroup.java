package com.zendeno.core.model;

import com.zendeno.core.heap.HeapEntry;
import com.zendeno.core.util.ids.IdSource;
import com.zendeno.core.util.ids.sets.DefaultIdSet;
import com.zendeno.core.util.store.ArrayIntBuffer;
import com.zendeno.core.util.store.block.BlockFile;

/**
 * The objects found for one reference key by a reference query, and how many there are. SET keeps
 * each object once, LIST keeps every object added, COUNT only counts. The ids can be taken out as
 * the input of a refinement step, which then adds its results to the group again.
 */
public class ReferenceGroup extends ReferenceKey {
    public enum Mode {
        SET, LIST, COUNT
    }

    /**
     * The count can exceed the number of ids kept, since null entries and COUNT mode add to the
     * count only.
     */
    private int count;
    private ArrayIntBuffer ids;
    private DefaultIdSet seen;

    public ReferenceGroup(ReferenceKind type, long classId, long objectId, int index) {
        set(type, classId, objectId, index);
    }

    /**
     * Adds the object of the entry. A null entry stands for an object that the query does not
     * record, which is only counted.
     * @param snapshot the snapshot and blocks of the query; the group keeps its ids in memory
     */
    public void addEntry(Mode mode, HeapEntry entry, Object snapshot, BlockFile blocks) {
        // A null entry is counted in every mode, including SET, so it is never de-duplicated.
        if (entry == null) {
            count++;
        } else {
            add(mode, (int) entry.getId());
        }
    }

    /**
     * The snapshot and the blocks are not used; the id goes straight into memory.
     */
    public void addId(Mode mode, int id, Object snapshot, BlockFile blocks) {
        add(mode, id);
    }

    private void add(Mode mode, int id) {
        if (mode == Mode.SET) {
            if (seen == null) {
                seen = new DefaultIdSet();
            }
            // In SET mode an id already seen is neither stored nor counted again.
            if (!seen.add(id)) {
                return;
            }
        }
        // COUNT mode keeps no ids, so getIdSource then returns null.
        if (mode != Mode.COUNT) {
            if (ids == null) {
                ids = new ArrayIntBuffer();
            }
            ids.add(id);
        }
        count++;
    }

    public int getCount() {
        return count;
    }

    /**
     * Takes the ids out of the group, which is empty afterwards.
     * @return the ids, or null if the group keeps none; hand them to {@link #release} when done
     */
    public IdSource getIdSource() {
        // Unlike close, this also resets the count to 0, so results the refinement adds back start
        // a fresh count.
        IdSource source = ids;
        ids = null;
        seen = null;
        count = 0;
        return source;
    }

    public static void release(IdSource source) {
        // Only ArrayIntBuffer sources are cleared; null and any other source are ignored.
        if (source instanceof ArrayIntBuffer) {
            ((ArrayIntBuffer) source).clear();
        }
    }

    /**
     * Frees the ids; the count stays.
     */
    public void close() {
        ids = null;
        seen = null;
    }
}
