package com.zendeno.frontend.views.probes.control;

import com.zendeno.core.model.TrackedObject;

import java.util.List;

/**
 * The view of a probe's control objects (its connections, files, sockets ...) as the probe panel
 * and the tracker use it: the objects it lists, one looked up by id, and the selection of one.
 */
public interface ControlObjectsView {

    /** The control objects the view lists. */
    List<TrackedObject> getObjects();

    /** The control object with the id, null if the view does not list it. */
    TrackedObject findObject(Long id);

    /** Selects the control object with the id and shows it. */
    void selectObject(Long id);
}
