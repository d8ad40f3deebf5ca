/*
 * Adapts one timeline item to a row of the telemetry table and supplies the vertical geometry that
 * GraphPainter uses to plot its values. Heights come from the table's content height and a scale
 * maximum that rounds the data's maximum up to a step. The maximum label, the minimum label and
 * the scale are cached, and the row listens to its item's data so that any change clears all
 * three. Value labels are formatted by the item's plot model and followed by its unit.
 */
package com.zendeno.frontend.telemetry.view;

import com.zendeno.core.data.DataListener;
import com.zendeno.core.data.DataRow;
import com.zendeno.core.data.DataSource;
import com.zendeno.core.util.calc.summary.Summary;
import com.zendeno.core.util.calc.summary.SummaryOptions;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.ui.view.timeline.GraphPainter;
import com.zendeno.frontend.ui.view.timeline.PlotModel;
import com.zendeno.frontend.ui.view.timeline.TimelineComponent;
import com.zendeno.frontend.ui.view.timeline.TimelineItem;

public class TelemetryRow extends DataRow implements DataListener, GraphPainter.RowGeometry {
	
	private TimelineItem<FrontendWindow, ?> item;
	private TelemetryTable view;
	
	private String maxLabel, minLabel;
	/**
	 * Long.MIN_VALUE marks the scale as not yet computed; dataChanged resets it to that.
	 */
	private long cachedScale = Long.MIN_VALUE;
	
	public TelemetryRow(TimelineItem<FrontendWindow, ?> item, TelemetryTable view) {
		super(null);
		
		this.item = item;
		this.view = view;
		
		// Registering here makes dataChanged clear the caches whenever the item's data changes.
		item.getData().addListener(this);
	}
	
	@Override
	public int toY(long time) {
		// Values grow upwards from the bottom of the chart; with content height 85 and scale
		// maximum 200, the value 100 gives factor 0.425, 42 pixels and y = 43.
		return getChartHeight() - (int) (getScaleFactor() * time);
	}

	@Override
	public int getHoverX() {
		// Only the row the table reports as hovered gets a hover position; every other row returns
		// -1.
		if (view.isHovered(this)) {
			return view.getHoverX();
		}
		return -1;
	}

	@Override
	public int getChartHeight() {
		return view.getContentHeight();
	}
	
	private double getScaleFactor() {
		// Pixels per value unit: content height divided by the rounded scale maximum.
		return 1d * view.getContentHeight() / getScaleMax();
	}
	
	@Override
	public String getTitle() {
		return item.getName();
	}

	public TimelineItem<FrontendWindow, ?> getItem() {
		return item;
	}

	@Override
	protected long computeValue(int time, Summary sampleSummary, SummaryOptions config) {
		// Values come from the item's data source, not from this computation, so calling it
		// throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public void dataChanged(DataSource sampleSource) {
		// All three caches are cleared together so the labels stay consistent with the new scale.
		maxLabel = null;
		minLabel = null;
		cachedScale = Long.MIN_VALUE;
	}
	
	public String getMaxLabel() {
		if (maxLabel == null) {
			// The top label is formatted at the scale maximum, not at the raw data maximum.
			maxLabel = formatValue(getScaleMax());
		}
		return maxLabel;
	}
	
	public String getMinLabel() {
		if (minLabel == null) {
			minLabel = formatValue(0);
		}
		return minLabel;
	}
	
	/**
	 * The number comes from the plot model's format; a space always follows, and the unit only
	 * when there is one.
	 */
	private String formatValue(long nano) {
		long value = item.getData().getValue(1, nano);
		StringBuilder buf = new StringBuilder();
		PlotModel plotData = (PlotModel) item.getPlotModel();
		buf.append(plotData.format(value, true, true, false));
		buf.append(' ');
		String unit = plotData.getUnit();
		if (unit != null) {
			buf.append(unit);
		}
		return buf.toString();
	}
	
	// rounds the maximum value up to the next multiple of its power of ten
	public long getScaleMax() {
		if (cachedScale == Long.MIN_VALUE) {
			// Clamped to at least 1 so the logarithm is defined for empty or zero data.
			long max = Math.max(1, item.getData().getMaxValue());
			long scaleStep = (long) Math.pow(10, (int) (TimelineComponent.LOG_FACTOR * Math.log(max)));
			// The result is always above max, even when max is already a multiple: with step 100,
			// both 250 and 300 give 300 and 400.
			cachedScale = scaleStep * (int) (max / scaleStep + 1);
		}
		return cachedScale;
	}
	
}
