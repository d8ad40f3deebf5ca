/*
 * Supplies the method statistics table. collectColumns lists the method, time, count and spread
 * columns, and filterRows keeps only methods that are usable for the distribution. Each row's
 * value is its MethodStatistics object. The owner view provides the session controller and the
 * thread status used for filtering.
 */
package com.zendeno.frontend.views.cpu.methodstats;

import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.core.model.MethodStatistics;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.views.cpu.methodstats.columns.AverageTimeColumn;
import com.zendeno.frontend.views.cpu.methodstats.columns.InvocationCountColumn;
import com.zendeno.frontend.views.cpu.methodstats.columns.MaximumTimeColumn;
import com.zendeno.frontend.views.cpu.methodstats.columns.MedianTimeColumn;
import com.zendeno.frontend.views.cpu.methodstats.columns.MethodColumn;
import com.zendeno.frontend.views.cpu.methodstats.columns.MinimumTimeColumn;
import com.zendeno.frontend.views.cpu.methodstats.columns.OutlierCoefficientColumn;
import com.zendeno.frontend.views.cpu.methodstats.columns.StandardDeviationColumn;
import com.zendeno.frontend.views.cpu.methodstats.columns.TotalTimeColumn;

import java.util.ArrayList;
import java.util.List;

public class DistributionTableModel extends SortableTableModel
{
	public DistributionTableModel(MethodStatisticsView methodStats)
	{
		super(methodStats);
	}

	protected MethodStatistics asSample(Object sample)
	{
		// Rows are assumed to hold MethodStatistics objects; any other object fails this cast.
		return (MethodStatistics) sample;
	}

	public MethodStatisticsView getOwner()
	{
		return (MethodStatisticsView) super.getHost();
	}

	@Override
	protected void collectColumns(List columns)
	{
		super.collectColumns(columns);

		MethodStatisticsView methodStats= getOwner();
		columns.add(new MethodColumn(methodStats));
		// Total time is the default sort column.
		columns.add(new TotalTimeColumn(methodStats).setDefaultSort(true));
		columns.add(new InvocationCountColumn(methodStats));

		columns.add(new MinimumTimeColumn(methodStats));
		columns.add(new MaximumTimeColumn(methodStats));
		columns.add(new AverageTimeColumn(methodStats));
		columns.add(new MedianTimeColumn(methodStats));

		columns.add(new OutlierCoefficientColumn(methodStats));
		columns.add(new StandardDeviationColumn(methodStats));
	}

	@Override
	protected ArrayList filterRows(ArrayList list)
	{
		MethodStatisticsView methodStats= getOwner();
		SessionController sessionController= methodStats.getWindow().getSessionController();

		ThreadStatus threadStatus= getThreadStatus();

		ArrayList filteredList= new ArrayList();
		for (Object object : list)
		{
			MethodStatistics elementSample= (MethodStatistics) object;
			// A row is kept only if its method passes the session controller's inclusion check,
			// its bucket width is positive, and its total time for the current thread status is
			// positive. For example, a method whose total time is 0 for the selected thread status
			// is dropped.
			if (sessionController.isIncluded(MethodColumn.getMethod(elementSample, methodStats)) && elementSample.getBucketWidth() > 0 && elementSample.getTotalTime(threadStatus) > 0)
				filteredList.add(elementSample);
		}

		return filteredList;
	}

	private ThreadStatus getThreadStatus()
	{
		return getOwner().getThreadStatus();
	}

	@Override
	public TableHost getHost()
	{
		return getOwner();
	}

	@Override
	protected Object computeRowValue(Object sample)
	{
		// The row value is the statistics object itself, which the columns read from.
		return asSample(sample);
	}
}
