/*
 * Keeps its session window only to find a parent frame. On each click it fetches the integrations
 * dialog for that frame, selects a tab and then shows it, so every opening starts on the same tab.
 */
package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.settings.IdeIntegrationsDialog;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Opens the shared IDE integrations dialog on its "ide" tab.
 */
public class IdeIntegrationsAction extends BaseAction {
    /**
     * The shared empty icon means the entry shows no image.
     */
    private static final Icon ideIcon= FrontendUi.emptyIcon;

    private FrontendWindow session;

    public IdeIntegrationsAction(FrontendWindow session) {
        this.session=session;
        putValue(NAME, "IDE Integrations");
        putValue(SMALL_ICON, ideIcon);
        putValue(SHORT_DESCRIPTION, "Integrate ZendeNo with popular IDEs");
    }

    public void actionPerformed(ActionEvent e) {
        // getInstance returns the dialog for this parent window.
        IdeIntegrationsDialog dlg=IdeIntegrationsDialog.getInstance(session.getFrame());
        // The tab is chosen before setVisible, so the dialog opens already on it.
        dlg.selectTab("ide");
        dlg.setVisible(true);
    }
}
