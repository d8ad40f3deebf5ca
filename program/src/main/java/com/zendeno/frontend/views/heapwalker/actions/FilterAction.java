package com.zendeno.frontend.views.heapwalker.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.session.SessionConfig;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * The heap walker's grouping toggle (a check box menu item and a toggle button that share one
 * model): whether a new object set is grouped. The heap walker reads it as
 * {@link HeapWalkerView#isGroupingSelected()}; the session's heap walker selection settings keep it.
 */
public class FilterAction extends BaseAction {

    private final HeapWalkerView heapWalker;

    public FilterAction(HeapWalkerView heapWalker) {
        super("Group New Object Sets", null);
        this.heapWalker = heapWalker;
        putValue(Action.SHORT_DESCRIPTION, "Show the groups of a new object set");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SessionConfig sessionConfig = heapWalker.getFrontend().getSessionConfig();
        if (sessionConfig != null) {
            sessionConfig.getHeapWalkerSelectionSettings().setFilterEnabled(heapWalker.isGroupingSelected());
        }
    }
}
