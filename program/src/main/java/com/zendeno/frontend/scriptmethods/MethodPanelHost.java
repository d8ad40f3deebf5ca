package com.zendeno.frontend.scriptmethods;

import com.welneria.framework.gui.CustomDialog;
import com.zendeno.frontend.FrontendWindow;

import java.util.List;

/**
 * Supplies method panels with the session class path, owner window, session, title and messages.
 */
public interface MethodPanelHost {
    List<String> getClasspath();
    void setClasspath(List<String> classpath);
    CustomDialog getOwnerWindow();
    FrontendWindow getSession();
    void refresh(boolean b);
    String getDuplicateMessage();
    String getTitle();
    /** The help topic of the method dialogs opened for the host. */
    String getHelpId();
}
