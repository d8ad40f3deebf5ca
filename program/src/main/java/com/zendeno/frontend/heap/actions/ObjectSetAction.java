/*
 * Base class for heap walker actions: it holds the panel and a view name, and turns an action
 * command into a panel.showView call. Subclasses redirect the shown view by overriding
 * getNoticeKey. They take one-shot state from a ViewContext in applyTo, which setGroupingHelper
 * calls only while the helper is active. getDisabledValue gives the key a subclass reports when it
 * is disabled.
 */
package com.zendeno.frontend.heap.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.heap.walker.ViewContext;
import com.zendeno.frontend.heapwalker.GroupingHelper;
import com.zendeno.frontend.views.heapwalker.panels.WalkerPanel;

import java.awt.event.ActionEvent;

import javax.swing.JToggleButton;

abstract public class ObjectSetAction extends BaseAction {
    private WalkerPanel panel;
    private String name;

    /**
     * Action commands read by actionPerformed: HISTORY keeps the current location, NEW_DATA_SET
     * marks a new data set, and REFRESH forces the notice flag.
     */
    public static final String NEW_DATA_SET = "newDataSet";
    public static final String HISTORY = "history";
    public static final String REFRESH = "refresh";

    public ObjectSetAction(WalkerPanel panel, String name) {
        this.panel = panel;
        this.name = name;

        putValue("buttonText", name);
    }

    public String getName() {
        return name;
    }

    protected WalkerPanel getPanel() {
        return panel;
    }

    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        // Comparing against a possibly null command keeps events without a command from failing;
        // both flags are then simply false.
        boolean keepLoc = actionCommand != null && actionCommand.equals(HISTORY);
        boolean newDataSet = actionCommand != null && actionCommand.equals(NEW_DATA_SET);

        if (name != null) {
            String noticeKey = getNoticeKey();
            // && binds tighter than ||, so the flag is set on REFRESH, or when a toggle button is
            // clicked for the view that is already current.
            boolean showNotice = REFRESH.equals(e.getActionCommand()) ||
                    e.getSource() instanceof JToggleButton && noticeKey.equals(panel.getCurrentViewName());
            // The second argument is true for history navigation or when showNotice is set; for
            // example, clicking the "classes" toggle while "classes" is current passes true.
            panel.showView(noticeKey, keepLoc || showNotice, newDataSet, null);
        }
    }

    /**
     * No-op by default; subclasses store context state here for their next actionPerformed.
     */
    public void applyTo(ViewContext context) {}

    /** The action chosen in the grouping dialog shows the new set with the views' mode and type it was given. */
    public void setGroupingHelper(GroupingHelper helper) {
        if (helper.isActive()) {
            applyTo(helper.getViewContext());
        }
    }

    public String toString() {
        // Display name from Action.NAME, for example "Classes", so lists and combos show the
        // label.
        return (String)getValue(NAME);
    }

    protected String getNoticeKey() {
        return name;
    }

    public Object getDisabledValue() {
        return "";
    }
}
