package com.zendeno.frontend.heapwalker;

import com.zendeno.core.command.request.heap.HeapItemsRequest;
import com.zendeno.core.command.response.HeapItemsResult;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.SortOrder;
import com.zendeno.core.session.Command;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The objects of the heap walker's current set as the reference trees list them: the first objects
 * in a sort order, asked of the analysis, and the objects the trees show, kept by their ids so that
 * a view finds an object again by its id (else the analysis is asked for it).
 */
public class ObjectQueries {

    private final HeapWalkerView heapWalker;
    /**
     * Objects by id, guarded by the map's own lock. Entries are replaced here but never removed.
     */
    private final Map<Long, HeapObject> objects = new HashMap<Long, HeapObject>();

    public ObjectQueries(HeapWalkerView heapWalker) {
        this.heapWalker = heapWalker;
    }

    /**
     * The first count objects of the current set in the sort order; null if the analysis failed.
     * The analysis lists them in one direction only, so ascending does not change the list.
     */
    public List<HeapObject> fetchObjects(int count, SortOrder sortOrder, boolean ascending) {
        // A set must be shown, since its object id is read unchecked. Offset 0 means the list
        // always starts at the first object.
        HeapItemsResult result = heapWalker.getFrontend().getSessionController().executeCommand(
                Command.HEAP_DUMP_DATA_FIRST_HEAPITEM_DATA,
                new HeapItemsRequest(heapWalker.getCurrentSet().getObjectId(), 0, count, sortOrder), HeapItemsResult.class);
        // A failed or missing answer gives null, not an empty list.
        return result == null || result.isFailed() ? null : result.getItems();
    }

    /** Keeps the objects a tree shows. */
    public void cacheObjects(List<HeapObject> list) {
        synchronized (objects) {
            for (HeapObject object : list) {
                // A later list replaces a kept object of the same id, even one that had values.
                // findObject then asks the analysis again.
                objects.put(object.getId(), object);
            }
        }
    }

    /**
     * The object of the id with its values: a kept one that has them, else the analysis' single
     * object data (a listed object comes without its values).
     */
    public HeapObject findObject(long id) {
        synchronized (objects) {
            HeapObject object = objects.get(id);
            // A kept object without values counts as missing, so an object kept from a list is
            // asked for once. The answer replaces it.
            if (object == null || object.getValues().isEmpty()) {
                // The request runs under the lock. If it answers null, null is returned and any
                // valueless object stays kept.
                object = heapWalker.getFrontend().getSessionController().requestSingleHeapItem(id);
                if (object != null) {
                    objects.put(id, object);
                }
            }
            return object;
        }
    }
}
