/*
 * Shows the heap walker's selection steps as a vertical stack of panels, newest at the top, with a
 * placeholder label when there are none. The steps and panels lists are kept in the same order,
 * and each panel is built by its step. Pushing, popping, clearing, resetting and restoring run
 * under the component tree lock. Snapshots copy both lists so a step sequence can be restored
 * later. The parent must be a JViewport, because several methods reset its view position. HTML
 * export lists steps newest first and XML export oldest first.
 */
package com.zendeno.frontend.heapwalker;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;

import org.jdom2.Element;

public class StepsPanel extends JPanel implements Scrollable
{
    private HeapWalkerView session;
    private JLabel emptyLabel;
    private LinkedList<SelectionStep> steps = new LinkedList();
    private LinkedList<JPanel> panels = new LinkedList();
    private boolean showEntireHeap;

    public StepsPanel(HeapWalkerView session)
    {
        this.session = session;
        setBackground(Color.WHITE);
        createEmptyLabel();
        layoutPanels();
    }

    public HeapWalkerView getSession()
    {
        return session;
    }

    /**
     * The whole heap counts as one more step when showEntireHeap is set, e.g. two panels give
     * three.
     */
    public int getStepCount()
    {
        return panels.size() + (showEntireHeap ? 1 : 0);
    }

    public void setShowEntireHeap(boolean showEntireHeap)
    {
        this.showEntireHeap = showEntireHeap;
    }

    /**
     * Paints under the tree lock so painting never sees the children half rebuilt by the
     * synchronized mutators.
     */
    public void paint(Graphics g)
    {
        synchronized (getTreeLock()) {
            super.paint(g);
        }
    }

    public StepSnapshot getSnapshot()
    {
        return new StepSnapshot(steps, panels);
    }

    public void restoreSnapshot(StepSnapshot snapshot)
    {
        synchronized (getTreeLock()) {
            removeAll();
            steps = snapshot.getSteps();
            panels = snapshot.getPanels();
            refreshPanels();
        }
    }

    public void pushStep(SelectionStep step)
    {
        synchronized (getTreeLock()) {
            int count = panels.size();
            if (count == 0) {
                remove(emptyLabel);
            }
            // Numbers are 1-based and grow with each push: with two panels already shown, the new
            // step becomes step 3.
            step.setIndex(count + 1);
            // Everything is removed and then re-added, because the new step goes to the front, at
            // the top of the stack.
            removeAll();
            steps.addFirst(step);
            panels.addFirst(step.createPanel());
            refreshPanels();
            ((JViewport)getParent()).setViewPosition(new Point(0, 0));
        }
    }

    public void popStep()
    {
        synchronized (getTreeLock()) {
            removeAll();
            steps.removeFirst();
            panels.removeFirst();
        }
    }

    /** Shows the steps again (refreshPanels). */
    public void update()
    {
        refreshPanels();
    }

    public void clearSteps()
    {
        synchronized (getTreeLock()) {
            removeAll();
            steps.clear();
            panels.clear();
            refreshPanels();
        }
    }

    public void resetToFirstStep()
    {
        synchronized (getTreeLock()) {
            removeAll();
            // Removes from the front, so the one step kept is the oldest, the first that was
            // pushed.
            while (panels.size() > 1) {
                panels.removeFirst();
            }
            while (steps.size() > 1) {
                steps.removeFirst();
            }
            refreshPanels();
        }
    }

    /**
     * Not tracking the viewport size lets the enclosing scroll pane scroll when the steps outgrow
     * the view; the unit and block increments are fixed pixel amounts.
     */
    public boolean getScrollableTracksViewportWidth()
    {
        return false;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        return false;
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        return null;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect,
            int orientation, int direction)
    {
        return 100;
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect,
            int orientation, int direction)
    {
        return 10;
    }

    private void createEmptyLabel()
    {
        emptyLabel = new JLabel("The entire heap is shown.");
        emptyLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    private void layoutPanels()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(emptyLabel);
    }

    /**
     * While the set of a new step is being calculated, the steps can't be used and show the wait
     * cursor.
     */
    public void setPending(boolean pending)
    {
        // A null cursor falls back to the parent's cursor once the calculation is done.
        setCursor(pending ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
        for (JPanel panel : panels) {
            panel.setEnabled(!pending);
        }
    }

    /**
     * Adds the placeholder, or every step panel in list order, newest first, then scrolls the
     * parent viewport back to the top.
     */
    public void refreshPanels()
    {
        if (panels.size() == 0) {
            add(emptyLabel);
        }
        else {
            for (JPanel panel : panels) {
                add(panel);
            }
        }
        ((JViewport)getParent()).setViewPosition(new Point(0, 0));
    }

    /**
     * Rows come out newest first, following the order of the steps list.
     */
    public void writeHtml(PrintWriter out, File baseDir)
    {
        out.print("<hr size=\"1\"><br />\n<table border=\"0\" cellpadding=\"8\">");
        for (SelectionStep step : steps) {
            step.writeHtml(out, baseDir);
        }
        out.print("</table>");
    }

    public Element toElement()
    {
        Element element = new Element("selectionSteps");
        // Copied and reversed so the XML lists steps oldest first, the order in which they were
        // pushed.
        List<SelectionStep> elements = new ArrayList(steps);
        Collections.reverse(elements);
        for (SelectionStep step : elements) {
            element.addContent(step.toElement());
        }
        return element;
    }
}
