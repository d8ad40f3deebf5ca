package com.zendeno.frontend.heap.walker.callbacks;

import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.SelectionStep;

import java.io.File;
import java.io.PrintWriter;

import javax.swing.JPanel;

import org.jdom2.Element;

/**
 * The selection step of a group of the group table: the objects of the selected group, under the
 * name of what the grouping selects (the group table's "Select ..." action).
 */
public class SetRequestCallback extends SelectionStep {

    private final String targetName;

    public SetRequestCallback(HeapWalkerView session, String targetName) {
        super(session);
        this.targetName = targetName;
    }

    @Override
    protected String getLabelText() {
        // With targetName "classes" the label is "Selected classes of a group".
        return "Selected " + targetName + " of a group";
    }

    @Override
    protected void populatePanel(JPanel panel) {
    }

    @Override
    protected void writeDetails(PrintWriter out, File baseDir) {
    }

    @Override
    protected String getElementName() {
        // The element name and the target attribute are what is written for this step. Changing
        // them changes what is written.
        return "groupSelection";
    }

    @Override
    protected void addExtraAttributes(Element element) {
        element.setAttribute("target", targetName);
    }
}
