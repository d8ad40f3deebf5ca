/*
 * Table model for one grouping of monitor usage statistics. Each record is a StatisticRow that
 * serves as its own row value, and rows pass through without filtering. The columns are a summary
 * name column titled by the grouping, followed by block and wait counts and durations.
 */
package com.zendeno.frontend.monitors.statistics;

import com.zendeno.core.stats.StatisticRow;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.contention.columns.BlockCountColumn;
import com.zendeno.frontend.contention.columns.BlockDurationColumn;
import com.zendeno.frontend.contention.columns.StringColumn;
import com.zendeno.frontend.contention.columns.WaitCountColumn;
import com.zendeno.frontend.contention.columns.WaitDurationColumn;

import java.util.ArrayList;
import java.util.List;

public class MonitorUsageStatisticsModel extends SortableTableModel
{
    private String typeName;

    public MonitorUsageStatisticsModel(MonitorUsageStatisticsView view, String typeName)
    {
        super(view);
        this.typeName = typeName;
        // typeName must be assigned before initialize runs, because collectColumns uses it as the
        // title of the first column.
        initialize();
    }

    @Override
    protected boolean shouldInitialize()
    {
        return false;
    }

    protected StatisticRow toStatisticRow(Object object)
    {
        // Records are cast directly, so a record of any other type fails here with a
        // ClassCastException.
        return (StatisticRow)object;
    }

    @Override
    protected void collectColumns(List columns)
    {
        columns.add(new StringColumn(typeName).setSummary(true));
        columns.add(new BlockCountColumn());
        columns.add(new BlockDurationColumn());
        columns.add(new WaitCountColumn());
        columns.add(new WaitDurationColumn());
    }

    @Override
    protected ArrayList filterRows(ArrayList rows)
    {
        return rows;
    }

    @Override
    protected Object computeRowValue(Object record)
    {
        return toStatisticRow(record);
    }
}
