package com.welneria.framework.gui.zoom;

/** Told when a view zooms: by the factor of the new scale to the old one. */
public interface ZoomListener {
    /**
     * A factor of 2 means the scale doubled, and 0.5 means it halved.
     */
    void zoomed(ZoomEvent event, double zoomFactor);
}
