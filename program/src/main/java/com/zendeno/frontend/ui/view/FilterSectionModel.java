package com.zendeno.frontend.ui.view;

import com.welneria.framework.gui.HelpTopic;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.ui.detail.FilterOption;

/**
 * The model behind a view's filter field: the section it filters, the options it offers besides
 * the text, the text it starts with and its help topic. A change of the filter is handed to
 * {@link #onFilterChanged()}, where the view filters again.
 */
public abstract class FilterSectionModel<T extends FilterOption> {

    /**
     * Fixed at construction, so a model serves one section for its whole life.
     */
    private final FilterSection<?> filterSection;

    protected FilterSectionModel(FilterSection<?> filterSection) {
        this.filterSection = filterSection;
    }

    /** The section (view) this filter belongs to. */
    protected FilterSection<?> getFilterSection() {
        return filterSection;
    }

    protected abstract HelpTopic getHelpTopic();

    /** The text the filter field shows before anything is typed; null for none. */
    public String getInitialText() {
        // Null leaves the field without a hint. AbstractTimelineView shows this text as the
        // field's tool tip, not as its content.
        return null;
    }

    /** The filter's choices besides the text; empty for a plain text filter. */
    protected abstract T[] getOptions();

    /** Called after the filter changed. */
    protected abstract void onFilterChanged();
}
