package com.zendeno.frontend.views.heapwalker.commands;

import com.zendeno.core.model.ObjectGroup;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.SelectionStep;

import java.io.File;
import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdom2.Element;

/**
 * The selection step of the objects in the groups chosen in an object set's group table (the
 * classes of the classes view, the groups of an inspection); in class id mode the step selects the
 * java.lang.Class objects of the chosen classes.
 */
public class ObjectGroupCommand extends SelectionStep {

    private final ObjectGroup[] groups;
    private final boolean classIdMode;

    public ObjectGroupCommand(ObjectGroup[] groups, boolean classIdMode, HeapWalkerView session) {
        super(session);
        // Copied so later changes to the caller's array do not change the step; getGroups copies
        // again for the same reason.
        this.groups = groups.clone();
        this.classIdMode = classIdMode;
    }

    protected ObjectGroup[] getGroups() {
        return groups.clone();
    }

    protected boolean isClassIdMode() {
        return classIdMode;
    }

    /** The number of objects in the chosen groups. */
    protected long getInstanceCount() {
        // Summed as a long, so large heaps do not overflow an int; no groups give zero.
        long count = 0;
        for (ObjectGroup group : groups)
            count += group.getInstanceCount();
        return count;
    }

    @Override
    protected String getLabelText() {
        return classIdMode ? "java.lang.Class objects of the selected classes" : "Objects of the selected groups";
    }

    /** The chosen groups and their objects, e.g. "3 groups with 1,204 objects"; in class id mode the classes, e.g. "2 classes". */
    protected String getSummaryText() {
        if (classIdMode)
            return String.format("%,d %s", groups.length, groups.length == 1 ? "class" : "classes");
        // Example: 3 groups holding 1,000 and 204 objects give "3 groups with 1,204 objects"; %,d
        // adds the default locale's grouping separators, and a count of 1 takes the singular.
        return String.format("%,d %s with %,d %s", groups.length, groups.length == 1 ? "group" : "groups",
                getInstanceCount(), getInstanceCount() == 1 ? "object" : "objects");
    }

    @Override
    protected void populatePanel(JPanel panel) {
        panel.add(new JLabel(getSummaryText()), "newline, skip");
    }

    @Override
    protected void writeDetails(PrintWriter out, File baseDir) {
        // The export gets the same summary as the steps panel.
        out.print(getSummaryText());
    }

    @Override
    protected String getElementName() {
        return "selectedGroups";
    }

    @Override
    protected void addExtraAttributes(Element element) {
        // The count is written on every save.
        element.setAttribute("groupCount", String.valueOf(groups.length));
        // Written only when on, so a missing attribute means class id mode is off.
        if (classIdMode)
            element.setAttribute("classIdMode", "true");
    }
}
