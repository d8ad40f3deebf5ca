package com.welneria.framework.gui.zoom;

import java.util.EventObject;

/** A zoom of a view; the source is the view. */
public class ZoomEvent extends EventObject {
    public ZoomEvent(Object source) {
        super(source);
    }
}
