package com.zendeno.frontend.objectset;

import com.zendeno.core.model.ObjectFilter;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.StepsPanel;
import com.zendeno.frontend.heapwalker.inspection.model.Inspections;
import com.zendeno.frontend.views.heapwalker.state.ViewState;

import java.awt.Color;

/**
 * What holds the views of an object set in the heap walker: the heap walker itself, the steps that
 * selected the set, the background the views match, and the object filter of the set, which a
 * view applies again to a new selection.
 */
public interface HeapWalkerHost {

    /**
     * The heap walker that holds the views, through which they reach its other parts.
     */
    HeapWalkerView getView();

    /** The selection steps that led to the current set. */
    StepsPanel getSelectionSteps();

    /**
     * The background the views paint themselves in, so that they match the heap walker around
     * them.
     */
    Color getBackground();

    /** Applies the active object filter again, to the set selected now. */
    void reapplyFilter();

    /** The state of the shown view, which a reference view of a new selection takes on. */
    ViewState getSelectionState();

    /** Applies an object filter to the set (null: clears it), with its description. */
    void applyFilter(ObjectFilter filter, String description);

    /** The object set the heap walker shows now. */
    ObjectStats getCurrentSet();

    /** The set of the group chosen in the groups of an inspection, else the current set. */
    ObjectStats getSelectedSet();

    /** The inspections of the sets, which the inspection actions calculate. */
    Inspections getInspections();
}
