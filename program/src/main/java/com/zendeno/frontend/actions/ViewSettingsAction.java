package com.zendeno.frontend.actions;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.table.TableHost;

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

    /** Shows the settings of the selected view; OK applies them to the view, Cancel leaves it as it was. */
    @Override
    public void actionPerformed(ActionEvent e) {
        ViewItem item = selectedView(window);
        // FilterSection is tested first, so an item of both kinds shows the section's options. An
        // item of neither kind does nothing.
        if (item instanceof FilterSection) {
            ((FilterSection<?>) item).showOptions();
        } else if (item instanceof TableHost) {
            ((TableHost<?, ?>) item).showOptions();
        }
    }

    /** The view of the window's selected sidebar item, null if it is not a view. */
    @SuppressWarnings("unchecked")
    public static FilterProvider<FrontendWindow> selectedProvider(FrontendWindow window) {
        ViewItem item = selectedView(window);
        // Only a FilterSection yields a provider, so a TableHost or any other item gives null.
        return item instanceof FilterSection ? FilterProvider.forSection((FilterSection<FrontendWindow>) item) : null;
    }

    /** The selected sidebar item; for a view group that shows one of its views (the heap walker), that view. */
    static ViewItem selectedView(FrontendWindow window) {
        ViewItem item = window.getMainPanel().getSidebar().getSelectedItem();
        // A panel holding several sections stands for the first one that is showing. When none is
        // showing, the panel itself is returned.
        if (item instanceof FilterSectionPanel) {
            for (FilterSection<?> section : ((FilterSectionPanel<?>) item).sectionList()) {
                if (section.isShowing()) {
                    return section;
                }
            }
        }
        return item;
    }
}
