package com.zendeno.frontend.views.heapwalker.control;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.StepsPanel;
import com.zendeno.frontend.views.heapwalker.state.ViewState;

/**
 * The heap walker's panel as its history edits drive it: which view it shows and in what state,
 * and the steps that led to the current object set.
 */
public interface HeapWalkerControl {

    HeapWalkerView getHeapWalker();

    /**
     * The panel that lists the steps that led to the current object set.
     */
    StepsPanel getStepsPanel();

    /**
     * The name of the view shown now, the kind of name that showView takes.
     */
    String getCurrentViewName();

    /** The state of the view shown now, to show it again later. */
    ViewState getViewState();

    /**
     * Shows the named view; with a state, the view is restored to it.
     *
     * @param activate whether the view is brought to front
     * @param record   whether the change goes into the history (edits that replay pass false)
     */
    void showView(String viewName, boolean activate, boolean record, ViewState state);
}
