/*
 * Draws the telemetry rows as stacked graphs whose common height comes from a row-height slider.
 * Each row is drawn below a small header gap and clipped to its content height, as an area graph
 * for chart items set to AREA and as bars otherwise. A grid line fills the spacing strip at the
 * bottom of a row. Zoom events and slider changes both adjust the row height, and mouse hover
 * stores a row index that TelemetryRow and getPoint read to snap the hover to a plot point of the
 * first row. Rows are not selectable, collapsible or exportable.
 */
package com.zendeno.frontend.telemetry.view;

import com.welneria.framework.gui.zoom.ZoomEvent;
import com.welneria.framework.gui.zoom.ZoomListener;
import com.zendeno.core.data.DataRow;
import com.zendeno.core.data.DataSeries;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.base.detail.ProfilingChangeEvent;
import com.zendeno.frontend.base.detail.ProfilingChangeListener;
import com.zendeno.frontend.ui.view.timeline.ChartVisual;
import com.zendeno.frontend.ui.view.timeline.GraphPainter;
import com.zendeno.frontend.ui.view.timeline.PlotModel;
import com.zendeno.frontend.ui.view.timeline.PlotPoint;
import com.zendeno.frontend.ui.view.timeline.RowLabelRenderer;
import com.zendeno.frontend.ui.view.timeline.RowRenderer;
import com.zendeno.frontend.ui.view.timeline.TimelineComponent;
import com.zendeno.frontend.ui.view.timeline.TimelineItem;
import com.zendeno.frontend.ui.view.timeline.TimelineOwner;
import com.zendeno.frontend.ui.view.timeline.TimelineTable;
import com.zendeno.frontend.view.detail.timeline.TimelineView;
import com.zendeno.config.views.options.GraphType;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class TelemetryTable extends TimelineTable<FrontendWindow> implements ZoomListener, ProfilingChangeListener {

	/**
	 * Blank strip at the bottom of each row where the grid line is drawn.
	 */
	public static final int ROW_SPACING = 5;

	private static final int INITIAL_ROW_HEIGHT = 100;
	/**
	 * Offset from the top of a row before the graph starts.
	 */
	private static final int HEADER_GAP = 2;

	private static final Color GRID_COLOR = new Color(228, 228, 228);
	/**
	 * The slider range derives from this: 40 to 200 pixels, starting at 100.
	 */
	private static final int ROW_HEIGHT_HINT = 100;

	private JSlider rowHeightSlider;
	/**
	 * Index into the row model of the row under the mouse, or -1 when there is none.
	 */
	private int hoveredRow = -1;
	
	public TelemetryTable(TelemetryView m) {
		super(m);
		
		// Registers for recording and bookmark changes so the chart panel repaints.
		m.getWindow().addChangeListener(this);
		
		initialize();
	}

	/** A recording or bookmark changed: the marks on the time axis are drawn again. */
	@Override
	public void changed(ProfilingChangeEvent event) {
		getChartPanel().repaint();
	}

	public TelemetryView getTelemetryView() {
		return (TelemetryView) super.getView();
	}
	
	@Override
	public int getRowHeight() {
		// The slider is the single source of the row height, so zooming and dragging the slider
		// both act through it.
		return rowHeightSlider.getValue();
	}
	
	@Override
	protected boolean hasHorizontalLines() {
		return false;
	}

	@Override
	protected boolean hasVerticalLines() {
		return false;
	}
	
	@Override
	protected void paintBackground(Graphics2D g, int startTime, int endTime, int startY, int startIndex, int endIndex, boolean fromToLast, boolean toFirst) {
		super.paintBackground(g, startTime, endTime, startY, startIndex, endIndex, fromToLast, toFirst);
		int rowHeight = getRowHeight();
		// Only when fromToLast is set is the grid strip drawn: with row height 100, it is shifted
		// down by 95 and is 5 pixels high.
		if (fromToLast) {
			int bottomSpacing = rowHeight - ROW_SPACING;
			g.translate(0, bottomSpacing);
			paintGridLine(startY, endTime, ROW_SPACING, g, GRID_COLOR);
			// The translation is undone so later painting uses the caller's origin.
			g.translate(0, -bottomSpacing);
		}
	}

	@Override
	protected void paintRow(Graphics2D g, DataRow d, int startX, int endX, List<Runnable> postPaint) {
		// Shifting by the header gap and clipping to the content height keeps the graph out of the
		// spacing strip; with row height 100 that is 93 pixels.
		g.translate(0, HEADER_GAP);
		Rectangle clip = g.getClipBounds();
		g.setClip(clip.x, 0, clip.width, getContentHeight());
		TelemetryRow row = (TelemetryRow) d;
		TimelineItem visual = row.getItem();
		// Only chart items set to AREA are painted as areas; every other item, chart or not, gets
		// bars.
		if (visual instanceof ChartVisual) {
			if (((ChartVisual) visual).getChartStyle() == GraphType.AREA) {
				paintArea(row, startX, endX, g, postPaint);
			} else {
				paintBars(row, startX, endX, g, postPaint);
			}
		} else {
			paintBars(row, startX, endX, g, postPaint);
		}
		// Clip and translation are restored in reverse order so the caller's graphics state is
		// unchanged.
		g.setClip(clip);
		g.translate(0, -HEADER_GAP);
	}
	
	private void paintArea(TelemetryRow row, int startX, int endX, Graphics2D g, List<Runnable> postPaint) {
		GraphPainter.paintArea(row.getItem().getData(), startX, endX, this, row, null, g, postPaint);
	}

	private void paintBars(TelemetryRow row, int startX, int endX, Graphics2D g, List<Runnable> postPaint) {
		GraphPainter.paintBars((DataSeries) row.getItem().getData(), startX, endX, (TimelineComponent) this, (GraphPainter.RowGeometry) row, (GraphPainter.PaintOptions) null, g, postPaint);
	}
		
	public int getContentHeight() {
		// Graph height inside a row, for example 100 minus 2 minus 5 = 93; TelemetryRow scales
		// values to this.
		return getRowHeight() - HEADER_GAP - ROW_SPACING;
	}

	@Override
	protected int getDefaultRowHeight() {
		return INITIAL_ROW_HEIGHT;
	}

	@Override
	public void export(PrintWriter out, File iconDir) {
	}

	@Override
	protected boolean isExportable() {
		return false;
	}

	@Override
	protected Box createToolBox() {
		// No tool box is created for this table.
		return null;
	}

	@Override
	protected int getLeftInset() {
		return 0;
	}
	
	@Override
	protected int getHeaderHeight() {
		// Three pixels are added to the font height for the header.
		return getFontHeight() + 3;
	}
	
	@Override
	protected boolean hasSession() {
		// Without a session config the table reports no session.
		return getWindow().getSessionConfig() != null;
	}

	@Override
	public int getCapacity() {
		return getWindow().getMainPanel().getCapacity();
	}

	@Override
	protected boolean isSelectable() {
		return false;
	}

	@Override
	protected RowLabelRenderer createLabelRenderer() {
		return new TelemetryLabelRenderer(this);
	}

	public TelemetryLabelRenderer getRowRenderer() {
		return (TelemetryLabelRenderer) super.getLabelRenderer();
	}

	@Override
	protected boolean hasSelection() {
		return false;
	}
	
	@Override
	protected void createComponents() {
		super.createComponents();
		// Created after the parent's components; with the hint of 100 the range is 40 to 200 and
		// the start value is 100.
		rowHeightSlider = new JSlider(ROW_HEIGHT_HINT * 2 / 5, ROW_HEIGHT_HINT * 2, ROW_HEIGHT_HINT);
	}

	@Override
	protected void addListeners() {
		super.addListeners();
		rowHeightSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Any slider change, including one made by zoomed, lays the rows out again.
				layoutRows();
			}
		});
		getChartPanel().addZoomListener(this);
	}

	@Override
	protected void addControls(JPanel panel) {
		super.addControls(panel);

		JPanel globalControls = new JPanel(new MigLayout("insets 0"));
		globalControls.add(new JLabel("Row height:"));
		// The slider is sized to its range in pixels, 160 with the current bounds.
		globalControls.add(rowHeightSlider, "w " + (rowHeightSlider.getMaximum() - rowHeightSlider.getMinimum()));
		panel.add(globalControls, "West");
	}
	
	@Override
	public Point getHoverPoint(Point mousePoint) {
		// A null point clears the stored hover row as well as returning no point.
		if (mousePoint == null) {
			hoveredRow = -1;
			return null;
		}
		
		hoveredRow = rowAt(mousePoint);
		if (hoveredRow < 0) {
			return null;
		}
		
		// Row 0's plot model is used to find the plot index for every row, so all rows snap to the
		// same x position.
		ListModel data = getModel();
		if (data.getSize() == 0) {
			return super.getHoverPoint(mousePoint);
		}
		int mouseTime = timeAt(mousePoint.x);
		TelemetryRow row = (TelemetryRow) data.getElementAt(0);
		PlotModel plotData = (PlotModel) row.getItem().getPlotModel();
		int plotIndex = plotData.indexAt(mouseTime);
		// A time with no plot index yields no hover point.
		if (plotIndex < 0) {
			return null;
		}
        return new Point(xForIndex(plotIndex), mousePoint.y);
	}

	public boolean isHovered(TelemetryRow row) {
		// The bounds check guards against a stored index that points past the end of a model that
		// has shrunk.
		return hoveredRow > -1 && hoveredRow < getModel().getSize() && getRow(hoveredRow) == row;
	}
	
	@Override
	protected int getLabelGap() {
		return 7;
	}

	@Override
	protected boolean isCollapsible() {
		return false;
	}

	@Override
	public PlotPoint getPoint(int plotIndex) {
		// Points are looked up in the hovered row's plot model; with no hovered row there is none.
		if (hoveredRow > -1) {
			TelemetryRow row = (TelemetryRow) getRow(hoveredRow);
			PlotModel plotData = (PlotModel) row.getItem().getPlotModel();
			return plotData.getPoint(plotIndex);
		}
		return null;
	}

	@Override
	public void zoomed(ZoomEvent event, double zoomFactor) {
		int currHeight = rowHeightSlider.getValue();
		// Each zoom step changes the height by a share of the initial 100 pixels: factor 1.2 adds
		// 20 and 0.8 removes 20, and the slider keeps the value within its range.
		int heightDelta = (int) Math.round((zoomFactor - 1.0) * INITIAL_ROW_HEIGHT);
		rowHeightSlider.setValue(currHeight + heightDelta);
	}

	@Override
	public RowLabelRenderer getLabelRenderer() {
		return getRowRenderer();
	}

	@Override
	public TimelineView getView() {
		return getTelemetryView();
	}

	@Override
	protected RowRenderer createRowRenderer() {
		// Creates another TelemetryLabelRenderer, so rows and labels are painted by the same
		// class.
		return createLabelRenderer();
	}

	@Override
	public TimelineOwner getOwner() {
		return getTelemetryView();
	}
}
