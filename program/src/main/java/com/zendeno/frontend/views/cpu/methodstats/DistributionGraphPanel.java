/*
 * Draws a histogram of one method's call durations. setData stores the statistics, derives
 * totalRange from the largest bucket duration plus the bucket width, and redraws. The base
 * histogram then asks computeRanges to group buckets into fixed-width ranges, each summing the
 * counts for the owner's thread status, and reads getRangeEnd for the axis end. There are three
 * series, with primary index 1 and secondary index 2.
 */
package com.zendeno.frontend.views.cpu.methodstats;

import com.jidesoft.swing.DefaultOverlayable;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.core.model.MethodStatistics;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.common.detail.graph.HistogramPanel;
import com.zendeno.session.settings.MethodDistributionSettings;

import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DistributionGraphPanel extends HistogramPanel<FrontendWindow>
{
	private static final int DIVISOR= 1;

	private DistributionView owner;
	private MethodStatistics data;

	private long totalRange;

	public DistributionGraphPanel(DistributionView owner)
	{
		super(owner);
		this.owner= owner;

		initGraph();
	}

	@Override
	protected String getXAxisLabel()
	{
		return "Call duration";
	}

	protected void layoutToolbar(Box box)
	{
		box.add(Box.createHorizontalGlue());
	}

	public void setData(MethodStatistics data)
	{
		this.data= data;

		long maxValue= 0;
		MethodStatistics.Bucket[] buckets= data.getBuckets();
		for (MethodStatistics.Bucket bucket : buckets)
			maxValue= Math.max(maxValue, bucket.getDuration() / DIVISOR);
		// The axis extends one bucket width past the largest bucket start; for example, durations
		// 10 and 40 with width 10 give a totalRange of 50.
		totalRange= maxValue + data.getBucketWidth();

		updateGraph();
	}

	@Override
	public int getSeriesCount()
	{
		return 3;
	}

	@Override
	protected boolean isFilterEnabled()
	{
		MethodDistributionSettings filter= owner.getMethodFilter();
		// A missing filter counts as disabled.
		return filter != null ? filter.isEnabled() : false;
	}

	@Override
	protected int getPrimaryIndex()
	{
		return getSeriesCount() - 2;
	}

	@Override
	protected int getSecondaryIndex()
	{
		return getSeriesCount() - 1;
	}

	@Override
	public boolean isStacked()
	{
		return false;
	}

	@Override
	protected String getYAxisLabel()
	{
		return "Invocation count";
	}

	@Override
	protected boolean isNarrow()
	{
		// Bars narrower than 15 switch the panel to its narrow mode.
		return getBarWidth() < 15;
	}

	@Override
	protected int computeRanges(List<Range> ranges)
	{
		// Without data no ranges are added, and the default tick distance of 20 is returned.
		if (data == null)
			return 20;

		// The bucket width is converted to a tick distance, with a floor of 20, and then back to
		// value units. For example, width 10 at scale 0.25 gives 40 and then 10, while width 10 at
		// scale 2 gives 5, raised to 20, and then 40.
		int tickDistance= (int) (data.getBucketWidth() / DIVISOR / getScale());
		tickDistance= Math.max(20, tickDistance);

		int valueRange= (int) (tickDistance * getScale());
		Range currentRange= null;

		ThreadStatus threadStatus= owner.getOwner().getThreadStatus();
		for (MethodStatistics.Bucket bucket : data.getBuckets())
		{
			long value= bucket.getDuration() / DIVISOR;
			int weight= bucket.getCount(threadStatus);

			// Assumes buckets come sorted by duration. A new range starts only when a value reaches
			// or passes the current end; e.g. with valueRange 50, value 120 opens [100,150).
			if (currentRange == null || currentRange.getEnd() <= value)
			{
				// The lower bound is rounded down to a multiple of valueRange.
				long lowerBound= value / valueRange * valueRange;
				currentRange= new Range(lowerBound, lowerBound + valueRange);
				ranges.add(currentRange);
			}
			currentRange.count+= weight;
		}

		return tickDistance;
	}

	@Override
	protected String getCountLabel()
	{
		return getYAxisLabel();
	}

	@Override
	protected int getRangeEnd()
	{
		if (data == null)
			return 0;

		return (int) totalRange;
	}

	@Override
	public int getRangeStart()
	{
		return 0;
	}

	@Override
	protected JPanel wrapGraphPanel(JPanel panel)
	{
		DefaultOverlayable overlay= new DefaultOverlayable(panel);

		// The overlay label shows the x-axis caption text.
		JLabel emptyLabel= new JLabel(getXAxisLabel());
		overlay.addOverlayComponent(emptyLabel, 0);

		return overlay;
	}
}
