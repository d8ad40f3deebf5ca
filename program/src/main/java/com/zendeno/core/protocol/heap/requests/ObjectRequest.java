package com.zendeno.core.protocol.heap.requests;

import com.zendeno.core.command.request.heap.IdSetRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes the class object of one class the heap walker's new object set (an {@link IdSetRequest} by
 * class id), with the small objects that the given dominators hold (none for null).
 */
public class ObjectRequest extends IdSetRequest {

    public ObjectRequest(int classId, List<Long> dominatorIds) {
        // The class id is widened to long and becomes the only entry of a mutable list; null
        // dominators become an empty list.
        super(0, new ArrayList<Long>(Collections.singletonList((long) classId)), IdType.CLASS_ID,
            dominatorIds == null ? new ArrayList<Long>() : dominatorIds);
    }
}
