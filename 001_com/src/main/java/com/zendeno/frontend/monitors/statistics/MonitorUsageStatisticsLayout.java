package com.zendeno.frontend.monitors.statistics;

import com.welneria.framework.gui.menu.MenuBuilder;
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
    protected void addToolbarItems(MenuBuilder titleToolbar)
    {
        // The view must be a MonitorUsageStatisticsView, or this cast fails.
        titleToolbar.add(((MonitorUsageStatisticsView)getView()).getToggleAction(), MenuBuilder.DEFAULT_GROUP);
        titleToolbar.addSeparator(MenuBuilder.DEFAULT_GROUP);
        super.addToolbarItems(titleToolbar);
    }
}
