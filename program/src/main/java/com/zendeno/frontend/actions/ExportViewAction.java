package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterProvider;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Exports the view that the window's sidebar has selected.
 */
public class ExportViewAction extends BaseAction {
    private final FrontendWindow window;

    public ExportViewAction(FrontendWindow window) {
        this.window = window;
        putValue(Action.NAME, "Export View");
        putValue("toolbarText", "Export");
        putValue(Action.SMALL_ICON, FrontendUi.emptyIcon);
        putValue(Action.SHORT_DESCRIPTION, "Export the current view");
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        FilterProvider<FrontendWindow> provider = ViewSettingsAction.selectedProvider(window);
        if (provider != null) {
            provider.export();
        }
    }
}
