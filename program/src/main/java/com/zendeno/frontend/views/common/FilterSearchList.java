package com.zendeno.frontend.views.common;

import com.zendeno.core.model.MethodMatcher;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.ViewFilterPanel;

import java.util.List;

public class FilterSearchList extends ViewFilterPanel<FrontendWindow> implements ViewFilterPanel.FilterMatcher {

    /**
     * When set, the filter is always treated as temporary.
     */
    private boolean showAll;
    private MethodMatcher filter;
    private boolean readOnly;

    /**
     * Constructs a new filter panel.
     *
     * @param window the owner of the panel
     * @param showAll if <code>true</code> the filter is treated as temporary
     * @param readOnly if <code>true</code> the panel is locked
     */
    public FilterSearchList(FrontendWindow window, boolean showAll, boolean readOnly) {
        super(window);
        this.showAll = showAll;
        this.readOnly = readOnly;
    }

    /**
     * Deliberately empty; this panel applies filters only through applyFilterList.
     */
    @Override
    protected void applyFilter(String exclusionFilter) {
    }

    @Override
    protected boolean applyFilterList(List<String> exclusionFilter) {
        return getOwner().getSessionConfig().getFilterStore().updateFilter(getFilterKey(), exclusionFilter);
    }

    @Override
    protected boolean isClassMode() {
        return false;
    }

    @Override
    protected String getFooterText() {
        return null;
    }

    @Override
    protected boolean isLocked() {
        return readOnly;
    }

    @Override
    protected boolean isTemporaryFilter() {
        return super.isTemporaryFilter() || showAll;
    }

    @Override
    public boolean matches(String argument) {
        // the matcher is created lazily and cached until it is reset
        if (filter == null) {
            // The matcher captures the filter text and selected filter at creation time; later
            // edits take effect only after applyComboItems clears it.
            filter = new MethodMatcher(getFilterText(), getSelectedFilter());
        }
        return filter.matches(argument);
    }

    public void applyComboItems() {
        // Drops the cached matcher so that the next matches call rebuilds it from the current
        // settings.
        filter = null;
    }
}
