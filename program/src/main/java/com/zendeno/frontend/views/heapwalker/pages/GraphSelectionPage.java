package com.zendeno.frontend.views.heapwalker.pages;

import com.zendeno.frontend.heapwalker.HeapWalkerView;

import java.io.File;
import java.io.PrintWriter;

import javax.swing.JPanel;

/**
 * The step of a selection made in the reference graph: there are no table rows to list, so the
 * step shows its label only.
 */
public class GraphSelectionPage extends SelectionPage {

    private final String label;

    public GraphSelectionPage(String label, HeapWalkerView session) {
        // Uses the constructor without rows, so the page has no references and a null table model.
        super(session);
        this.label = label;
    }

    @Override
    protected String getLabelText() {
        // The label is passed in by the graph, since no table rows tell what was chosen.
        return label;
    }

    @Override
    protected void populatePanel(JPanel panel) {
    }

    @Override
    protected void writeDetails(PrintWriter out, File baseDir) {
    }

    @Override
    protected String getElementName() {
        return "graphSelection";
    }
}
