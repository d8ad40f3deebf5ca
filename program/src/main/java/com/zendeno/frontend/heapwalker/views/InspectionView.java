package com.zendeno.frontend.heapwalker.views;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.heapwalker.HeapWalkerView;

import javax.swing.JPanel;

/**
 * The panel of an inspection in the heap walker: it holds the inspection's filter controls, and
 * each change of them tells it through {@link #onSelectionChanged()} so that it can check the
 * input again and update its actions.
 */
public abstract class InspectionView extends JPanel {

    /**
     * Set once here, so the view stays with the heap walker it was made for; getFrontendWindow
     * depends on it.
     */
    private final HeapWalkerView heapWalker;

    protected InspectionView(HeapWalkerView heapWalker) {
        this.heapWalker = heapWalker;
    }

    public HeapWalkerView getHeapWalker() {
        return heapWalker;
    }

    /** The window of the heap walker, for the session's settings and its listeners. */
    public FrontendWindow getFrontendWindow() {
        // The window is not kept by the view; it is asked of the heap walker on every call.
        return heapWalker.getFrontend();
    }

    /** A control of the inspection changed its value. */
    public abstract void onSelectionChanged();
}
