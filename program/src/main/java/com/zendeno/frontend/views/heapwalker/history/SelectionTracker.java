package com.zendeno.frontend.views.heapwalker.history;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.SelectionStep;

import java.io.File;
import java.io.PrintWriter;

import javax.swing.JPanel;

/**
 * The first selection step of the heap walker: all objects of the heap dump, as the dump was
 * analyzed (in detail or not). The heap walker starts each new dump with it, and each later step
 * selects from the set before it.
 */
public class SelectionTracker extends SelectionStep {

    private final boolean detailed;

    public SelectionTracker(boolean detailed, HeapWalkerView session) {
        super(session);
        // Kept only for the label, which tells how the whole dump was analyzed.
        this.detailed = detailed;
    }

    @Override
    protected String getLabelText() {
        return detailed ? "All objects (detailed analysis)" : "All objects";
    }

    @Override
    protected void populatePanel(JPanel panel) {
    }

    @Override
    protected void writeDetails(PrintWriter out, File baseDir) {
    }

    @Override
    protected String getElementName() {
        // The element name of the first step of every dump.
        return "allObjects";
    }
}
