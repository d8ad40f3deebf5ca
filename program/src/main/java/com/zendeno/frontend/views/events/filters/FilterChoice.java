package com.zendeno.frontend.views.events.filters;

import com.zendeno.core.model.ObjectFilter;

/**
 * An object filter chosen in another view for a selection in the heap walker, with the text that
 * names it in the selection step.
 */
public class FilterChoice {

    private final ObjectFilter filter;
    private final String description;

    /**
     * Both parts are stored as given. The description names the filter in the selection step.
     */
    public FilterChoice(ObjectFilter filter, String description) {
        this.filter = filter;
        this.description = description;
    }

    public ObjectFilter getFilter() {
        return filter;
    }

    public String getDescription() {
        return description;
    }
}
