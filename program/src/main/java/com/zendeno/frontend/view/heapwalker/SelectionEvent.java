package com.zendeno.frontend.view.heapwalker;

import java.util.EventObject;

/**
 * The heap walker selected another object set: the set's panels handle it (the object filter
 * applied again or cleared, the sizes and the view refreshed) and may keep one to restore.
 */
public class SelectionEvent extends EventObject {

    /**
     * EventObject refuses a null source with an IllegalArgumentException.
     */
    public SelectionEvent(Object source) {
        super(source);
    }
}
