/*
 * Table controller for a monitor usage statistics view. It puts the view's show-in-history toggle
 * and a separator at the front of the title toolbar, ahead of the standard table toolbar items.
 */
package com.zendeno.frontend.monitors.statistics;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.ui.detail.table.AbstractTableView;
import com.zendeno.frontend.ui.detail.table.TableController;

public class MonitorUsageStatisticsLayout extends TableController
{
    public MonitorUsageStatisticsLayout(AbstractTableView view)
    {
        super(view);
    }

    @Override
    protected void addToolbarItems(MenuBuilder titleToolbar)
    {
        // The cast requires that this controller was built for a MonitorUsageStatisticsView, which
        // is how the view's createTableController builds it.
        titleToolbar.add(((MonitorUsageStatisticsView)getView()).getToggleAction(), MenuBuilder.DEFAULT_GROUP);
        titleToolbar.addSeparator(MenuBuilder.DEFAULT_GROUP);
        super.addToolbarItems(titleToolbar);
    }
}
