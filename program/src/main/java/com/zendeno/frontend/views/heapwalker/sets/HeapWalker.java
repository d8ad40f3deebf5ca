package com.zendeno.frontend.views.heapwalker.sets;

import com.zendeno.core.command.request.heap.DataSetRequest;
import com.zendeno.core.model.ObjectGroup;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.frontend.heapwalker.SelectionStep;
import com.zendeno.frontend.heapwalker.inspection.action.CalculateInspectionAction;
import com.zendeno.frontend.objectset.HeapWalkerHost;
import com.zendeno.frontend.objectset.ObjectSetPanel;

/**
 * An object set panel whose table shows the set's objects in groups (classes, packages, the groups
 * of an inspection), which the inspection actions act on: the chosen groups become a new object set
 * through a selection step that the panel submits to the heap walker.
 */
public abstract class HeapWalker extends ObjectSetPanel {

    /**
     * Null until getCalculateAction is first called.
     */
    private CalculateInspectionAction calculateAction;

    protected HeapWalker(HeapWalkerHost host, boolean init) {
        super(host, init);
    }

    /** The groups chosen in the table; null for none. */
    public abstract ObjectGroup[] getSelectedClasses();

    /** What the table groups the objects by. */
    public abstract ElementType getElementType();

    /** Enables the panel's actions for the groups chosen now. */
    public abstract void updateState();

    /** The holder of the set's views, through which the actions reach the heap walker. */
    public HeapWalkerHost getContext() {
        return getHost();
    }

    /** The id of the object set the panel shows. */
    public int getSetId() {
        return getObjectSetId();
    }

    /** Asks the heap walker for the new object set, which the step describes in the history. */
    public void submit(DataSetRequest query, SelectionStep step) {
        // The step goes with the query so the walker view receives both in one call.
        getWalkerView().applyObjectSetRequest(query, step);
    }

    public void selectSet(ObjectStats set) {
        getWalkerView().selectSet(set);
    }

    /** The action that makes a new object set of the chosen groups, made on first use. */
    public CalculateInspectionAction getCalculateAction() {
        // Made once on the first call and reused afterwards, so every caller, including the use
        // menu of the classes view, shares one action and its state.
        if (calculateAction == null) {
            calculateAction = new CalculateInspectionAction(this);
        }
        return calculateAction;
    }
}
