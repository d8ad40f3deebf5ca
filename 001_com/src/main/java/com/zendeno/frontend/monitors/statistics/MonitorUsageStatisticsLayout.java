package com.zendeno.frontend.monitors.statistics;

import com.welneria.framework.gui.menus.ToolbarBuilder;
import com.zendeno.frontend.views.common.tables.AbstractTableView;
import com.zendeno.frontend.views.common.tables.TableViewController;

/**
 * Table controller that puts the view's history toggle ahead of the standard toolbar items.
 */
public class MonitorUsageStatisticsLayout extends TableViewController
{
    public MonitorUsageStatisticsLayout(AbstractTableView view)
    {
        super(view);
    }

    @Override
    protected void addToolbarItems(ToolbarBuilder titleToolbar)
    {
        // The view must be a MonitorUsageStatisticsView, or this cast fails.
        titleToolbar.add(((MonitorUsageStatisticsView)getView()).getToggleAction(), ToolbarBuilder.DEFAULT_GROUP);
        titleToolbar.addSeparator(ToolbarBuilder.DEFAULT_GROUP);
        super.addToolbarItems(titleToolbar);
    }
}
