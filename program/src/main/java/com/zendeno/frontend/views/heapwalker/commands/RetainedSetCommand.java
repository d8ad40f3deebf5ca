package com.zendeno.frontend.views.heapwalker.commands;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.SelectionStep;

import java.io.File;
import java.io.PrintWriter;

import javax.swing.JPanel;

/**
 * The selection step of the objects that the whole previous set retains ("Use retained objects"
 * below the set's sizes): its objects with everything they dominate.
 */
public class RetainedSetCommand extends SelectionStep {

    public RetainedSetCommand(HeapWalkerView session) {
        super(session);
    }

    @Override
    protected String getLabelText() {
        return "Objects retained by the previous set";
    }

    /**
     * Nothing to show or write: the step depends only on the previous set, which the label already
     * names.
     */
    @Override
    protected void populatePanel(JPanel panel) {
    }

    @Override
    protected void writeDetails(PrintWriter out, File baseDir) {
    }

    @Override
    protected String getElementName() {
        // Its own element name keeps it apart from retaining the objects of chosen groups.
        return "retainedSet";
    }
}
