package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Opens a new snapshot comparison window.
 */
public class CompareSnapshotsAction extends BaseAction {
    public CompareSnapshotsAction() {
        putValue(Action.NAME, "Compare Snapshots");
        putValue(Action.SMALL_ICON, FrontendUi.emptyIcon);
        putValue(Action.SHORT_DESCRIPTION, "Open a window that compares snapshots");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Opens another window on every invocation; it does not reuse an open comparison window.
        FrontendApplication.getInstance().newComparisonWindow(false);
    }
}
