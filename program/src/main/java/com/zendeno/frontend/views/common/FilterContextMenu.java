/*
 * Filter panel that puts a package selector into the session's view filter and refreshes the
 * window's filter views. Exclusion lists go to the session config's filter store under the panel's
 * key, and matches asks the session controller. The static helpers fill or clear the window's
 * filter fields. The popup menu gets an extra entry bound to the owner's report action.
 */
package com.zendeno.frontend.views.common;

import com.zendeno.core.model.MethodMatcher;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.detail.PackageViewFilterPanel;
import com.zendeno.frontend.detail.ViewFilterPanel;
import com.zendeno.session.filter.ClassFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A filter panel whose popup menu also offers to show the global filters.
 */
public class FilterContextMenu extends PackageViewFilterPanel<FrontendWindow> implements ViewFilterPanel.FilterMatcher {

    private JMenuItem showGlobalFiltersItem;

    /**
     * Offers the patterns of the session's class filters in the window's filter fields, in the
     * order of the filters.
     */
    public static void populateFrom(List<ClassFilter> filters, FrontendWindow owner) {
        List<String> patterns = new ArrayList<String>();
        for (ClassFilter filter : filters) {
            patterns.add(filter.getPattern());
        }
        // All patterns go into one entry under DEFAULT_KEY; an empty filter list gives an empty
        // pattern list.
        loadStates(Collections.singletonMap(DEFAULT_KEY, patterns), owner);
    }

    /** Clears the text and selection of the window's filter fields; their lists stay. */
    public static void clear(FrontendWindow owner) {
        loadStates(Collections.<Integer, List<String>>emptyMap(), owner);
        resetStates(owner);
    }

    public FilterContextMenu(FrontendWindow owner) {
        super(owner);
    }

    @Override
    protected void buildComponents() {
        super.buildComponents();
        // The item reuses the report action's behavior but replaces its text and clears the
        // tooltip and icon the action would show.
        showGlobalFiltersItem = new JMenuItem(getOwner().getReportAction());
        showGlobalFiltersItem.setText("Show Global Filters");
        showGlobalFiltersItem.setToolTipText(null);
        showGlobalFiltersItem.setIcon(null);
    }

    @Override
    protected void applyPackageFilter(MethodMatcher selector) {
        FrontendWindow owner = getOwner();
        SessionController session = owner.getSessionController();
        // The view filter is set before the views are refreshed, so the refresh sees the new
        // selector.
        session.setViewFilter(selector);
        owner.refreshFilterViews();
    }

    @Override
    protected boolean applyFilterList(List<String> excludeFilter) {
        // The result is whatever the filter store reports from its update.
        return getOwner().getSessionConfig().getFilterStore().updateFilter(getFilterKey(), excludeFilter);
    }

    @Override
    protected void populateMenu(JPopupMenu contextMenu) {
        // The extra entry and its separator come before the superclass's entries, and only while
        // the item is visible.
        if (showGlobalFiltersItem.isVisible()) {
            contextMenu.addSeparator();
            contextMenu.add(showGlobalFiltersItem);
        }
        super.populateMenu(contextMenu);
    }

    @Override
    public boolean matches(String argument) {
        return getOwner().getSessionController().matchesViewFilter(argument);
    }
}
