/*
 * Adds a bookmark to the main panel of a profiling window, stamped with the panel's current
 * elapsed time.
 */
package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.core.model.CommandType;
import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.MainPanel;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class AddBookmarkAction extends BaseAction {
    private static final Icon smallIcon=FrontendUi.loadImage("bookmark_add_16.png");
    private static final Icon largeIcon=FrontendUi.loadImage("bookmark_add_24.png");

    private FrontendWindow session;

    public AddBookmarkAction(FrontendWindow session) {
        this.session=session;
        putValue(NAME, "Add Bookmark");
        // Two strings give the toolbar button a two-line label.
        putValue("toolbarText", new String[] { "Add", "Bookmark" });
        putValue(SMALL_ICON, smallIcon);
        putValue("largeIcon", largeIcon);
        putValue(SHORT_DESCRIPTION, "Add a bookmark at the current time that is show in all graphs with a time axis");
        // The action starts disabled, so it cannot fire until other code calls setEnabled(true).
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        MainPanel mainPanel=session.getMainPanel();
        // The bookmark is an INTERACTIVE command whose time is read from getElapsedTime() at the
        // moment of the click, not when the action was built.
        mainPanel.addItem(new ProfilingCommand(CommandType.INTERACTIVE, mainPanel.getElapsedTime()), session.getMainPanel());
    }

}
