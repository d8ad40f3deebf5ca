package com.zendeno.core.comm.request.heap;

import com.zendeno.core.command.request.heap.HeapItemsRequest;
import com.zendeno.core.model.HeapItemOptions;
import com.zendeno.core.model.SortOrder;

/**
 * The heap walker's request for the objects of a data set
 * ({@code HEAP_DUMP_DATA_FIRST_HEAPITEM_DATA}/{@code NEXT_HEAPITEM_DATA}), which the analysis
 * reads as a {@link HeapItemsRequest}. The session names no page, so it asks for the whole set
 * from its start (a page at offset 0 starts the view's list again). The sort column is the object
 * list's: -1 for unsorted, else the column whose index is the {@link SortOrder}'s ordinal
 * (1 retained size, 2 shallow size, 3 allocation time, as in the reference tree's columns). The
 * analysis takes no options and no fixed object id, so they are not sent.
 */
public class HeapItemRequest extends HeapItemsRequest {

    public HeapItemRequest(int dataSetIndex, int sortColumn, HeapItemOptions options, boolean fixObjectId) {
        // Offset 0 and Integer.MAX_VALUE give the whole set from its start. A sort column is used
        // directly as an ordinal, so 2 selects the ordinal-2 order, and one beyond the SortOrder
        // values throws.
        super(dataSetIndex, 0, Integer.MAX_VALUE, sortColumn < 0 ? SortOrder.UNSORTED : SortOrder.values()[sortColumn]);
    }
}
