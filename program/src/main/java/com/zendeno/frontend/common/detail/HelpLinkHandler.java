package com.zendeno.frontend.common.detail;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;

import java.awt.event.ActionEvent;

/**
 * The "Help" link in the label of a reference held by a Java frame: shows the help of the path to
 * GC root search, the help topic of GC root references.
 */
public class HelpLinkHandler extends BaseAction {

    /**
     * This topic's help is shown from every link this handler serves.
     */
    private static final String HELP_KEY = "zendeno.views.heapwalker.references.pathToRootOptions";

    public HelpLinkHandler() {
        super("Help");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event is ignored; the same topic opens every time.
        FrontendUi.showHelp(HELP_KEY);
    }
}
