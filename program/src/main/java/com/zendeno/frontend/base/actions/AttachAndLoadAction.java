package com.zendeno.frontend.base.actions;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.startcenter.StartCenterDialog;

/**
 * The start center opened on its quick attach tab: the chosen running JVM is attached to and
 * profiled in the window.
 */
public class AttachAndLoadAction extends StartCenterAction {

    public AttachAndLoadAction(FrontendWindow window) {
        super(window, "Quick Attach");
    }

    /**
     * Runs before each showing, so every use opens on quick attach, not the last tab.
     */
    @Override
    protected void prepare(StartCenterDialog dialog) {
        dialog.selectQuickAttach();
    }
}
