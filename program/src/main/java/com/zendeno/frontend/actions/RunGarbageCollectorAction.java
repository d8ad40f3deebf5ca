/*
 * Toolbar action whose click hands a garbage collection request to the session's controller. The
 * controller is looked up from the window on every click rather than stored by the action.
 */
package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Triggers a GC in the profiled JVM through the session controller. Starts disabled.
 */
public class RunGarbageCollectorAction extends BaseAction {
    /**
     * These icons are public, so other code can show the same images.
     */
    public static final Icon recycleSmallIcon=FrontendUi.loadImage("recycle_16.png");
    public static final Icon recycleLargeIcon=FrontendUi.loadImage("recycle_24.png");

    private FrontendWindow session;

    public RunGarbageCollectorAction(FrontendWindow session) {
        this.session=session;
        putValue(Action.NAME, "Run Garbage Collector");
        // Here toolbarText is a single string, unlike the two-word arrays that other actions in
        // this package pass.
        putValue("toolbarText", "Run GC");
        putValue(Action.SMALL_ICON, recycleSmallIcon);
        putValue("largeIcon", recycleLargeIcon);
        putValue(Action.SHORT_DESCRIPTION, "Run garbage collector in profiled application");
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        session.getSessionController().runGc();
    }
}
