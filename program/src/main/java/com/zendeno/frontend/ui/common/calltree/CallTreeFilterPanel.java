package com.zendeno.frontend.ui.common.calltree;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.base.view.filter.FilterPanel;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.detail.ViewFilterPanel;

/**
 * The filter row of a call tree view: with the view filter, the view's filter panel.
 */
public class CallTreeFilterPanel extends FilterPanel {
    private final AbstractCallTreeView view;
    /**
     * Set by the creator; false leaves the view filter out even when the view has one.
     */
    private final boolean withViewFilter;

    public CallTreeFilterPanel(AbstractCallTreeView view, boolean withViewFilter) {
        this.view = view;
        this.withViewFilter = withViewFilter;
    }

    public AbstractCallTreeView getView() {
        return view;
    }

    @Override
    protected void configure(MenuBuilder filter) {
        ViewFilterPanel viewFilter = view.getFilterPanel();
        // Added only when asked for and the view has a filter panel; otherwise this adds nothing
        // to the row.
        if (withViewFilter && viewFilter != null) {
            filter.add(viewFilter, MenuBuilder.GAP);
        }
    }
}
