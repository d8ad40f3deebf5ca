package com.zendeno.frontend.views.heapwalker.history;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.SelectionStep;

import java.io.File;
import java.io.PrintWriter;

import javax.swing.JPanel;

/**
 * The selection step of the objects of one class that the heap walker selects again from the heap
 * dump when another view asks it for that class ({@code HeapWalkerView.startObjectRequest}).
 */
public class RefreshCallback extends SelectionStep {

    public RefreshCallback(HeapWalkerView session) {
        // No class is kept here; the step carries only the session it belongs to.
        super(session);
    }

    @Override
    protected String getLabelText() {
        return "Objects of the selected class";
    }

    /**
     * Nothing to show or write; the steps panel and export give the label only.
     */
    @Override
    protected void populatePanel(JPanel panel) {
    }

    @Override
    protected void writeDetails(PrintWriter out, File baseDir) {
    }

    @Override
    protected String getElementName() {
        return "classObjects";
    }
}
