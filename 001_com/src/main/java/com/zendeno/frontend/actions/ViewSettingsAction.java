package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.FilterSection;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Shows the settings of the view that the window's sidebar has selected, if it has any.
 */
public class ViewSettingsAction extends BaseAction {
    private final FrontendWindow window;

    public ViewSettingsAction(FrontendWindow window) {
        this.window = window;
        putValue(Action.NAME, "View Settings");
        putValue("toolbarText", "View Settings");
        putValue(Action.SMALL_ICON, FrontendUi.emptyIcon);
        putValue(Action.SHORT_DESCRIPTION, "Change the settings of the current view");
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        FilterProvider<FrontendWindow> provider = selectedProvider(window);
        if (provider != null && provider.isSettingsAvailable()) {
            provider.showOptions();
        }
    }

    /** The view of the window's selected sidebar item, null if it is not a view. */
    @SuppressWarnings("unchecked")
    static FilterProvider<FrontendWindow> selectedProvider(FrontendWindow window) {
        ViewItem item = window.getMainPanel().getSidebar().getSelectedItem();
        return item instanceof FilterSection ? FilterProvider.forSection((FilterSection<FrontendWindow>) item) : null;
    }
}
