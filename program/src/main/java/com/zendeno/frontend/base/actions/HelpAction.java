package com.zendeno.frontend.base.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;

import java.awt.event.ActionEvent;

/**
 * Shows the help topic of the given key.
 */
public class HelpAction extends BaseAction {
    private final String helpKey;

    /**
     * The key is handed as it is to FrontendUi.showHelp on each use.
     */
    public HelpAction(String helpKey) {
        this.helpKey = helpKey;
        putValue(NAME, "Help");
        putValue(SMALL_ICON, FrontendUi.emptyIcon);
        putValue(SHORT_DESCRIPTION, "Show the help");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        FrontendUi.showHelp(helpKey);
    }
}
