/*
 * Holds a frozen copy of the step and panel lists. Both are copied on construction and on every
 * read, so later changes to the source lists or to the returned lists never alter the snapshot.
 */
package com.zendeno.frontend.heapwalker;

import java.util.LinkedList;

import javax.swing.JPanel;

public class StepSnapshot
{
    private LinkedList<SelectionStep> steps;
    private LinkedList<JPanel> panels;

    public StepSnapshot(LinkedList<SelectionStep> steps,
                        LinkedList<JPanel> panels)
    {
        this.steps = new LinkedList<SelectionStep>(steps);
        this.panels = new LinkedList<JPanel>(panels);
    }

    public LinkedList<SelectionStep> getSteps()
    {
        return new LinkedList<SelectionStep>(steps);
    }

    public LinkedList<JPanel> getPanels()
    {
        return new LinkedList<JPanel>(panels);
    }
}
