/*
 * Paints the label column of a telemetry row: the row title plus a maximum value label at the top
 * right and a minimum value label at the bottom right. Both value strings come from the
 * TelemetryRow and are drawn in a font 80 percent of the default label size. The same hidden label
 * supplies that font and measures the maximum text, which widens the preferred size. isOnItem
 * hit-tests the row's label box from its position in the row list and the table's row height.
 */
package com.zendeno.frontend.telemetry.view;

import com.welneria.framework.gui.markup.MarkupColors;
import com.zendeno.core.data.DataRow;
import com.zendeno.frontend.ui.view.timeline.RowLabelRenderer;
import com.zendeno.frontend.ui.view.timeline.TimelineTable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

public class TelemetryLabelRenderer extends RowLabelRenderer {

	/**
	 * Added to the measured width of the maximum label when computing extra width.
	 */
	private static final int LABEL_PADDING = 10;

	/**
	 * Never shown; it only holds the reduced font and measures text width.
	 */
	private JLabel measureLabel = new JLabel();

	public TelemetryLabelRenderer(TelemetryTable table) {
		super(table);
		
		Font labelFont = measureLabel.getFont();
		// For a 12 point default font the labels use 9.6 points.
		float scaleFont = 0.8f;
		measureLabel.setFont(labelFont.deriveFont(labelFont.getSize() * scaleFont));
	}

	protected TelemetryTable getView() {
		return (TelemetryTable) super.getTable();
	}
	
	@Override
	public void paint(DataRow d, Graphics2D g, int startX, int startY) {
		// Paints the table background across the full clip width first, with fromToLast set so the
		// bottom grid line of the row appears behind the label.
		getView().paintBackground(g, 0, g.getClipBounds().width, 0, -1, -1, true, false);
		super.paint(d, g, startX, startY);
	}

	@Override
	protected void paintText(DataRow d, Graphics2D g, int startX, int startY) {
		super.paintText(d, g, startX, startY);
		// The labels are right-aligned to one pixel left of the clip width, moved further left by
		// startY.
		int rightEdge = g.getClipBounds().width - 1 - startY;
		drawLabel(g, rightEdge, getMaxText(d), true);
		drawLabel(g, rightEdge, getMinText(d), false);
	}

	/**
	 * Draws text so that its right end sits at rightEdge, either just below the top of the row or
	 * on its bottom edge, and restores the caller's font afterwards.
	 */
	private void drawLabel(Graphics2D g, int rightEdge, String text, boolean top) {
		Font prevFont = g.getFont();
		g.setFont(measureLabel.getFont());
		FontMetrics metrics = g.getFontMetrics();
		int startX = rightEdge - metrics.stringWidth(text);
		int yBaseline;
		if (top) {
			// Top baseline: leading plus ascent plus one pixel, so the tallest glyphs start just
			// below the top.
			yBaseline = metrics.getLeading() + metrics.getAscent() + 1;
		} else {
			// Bottom baseline: content height minus the descent, so descenders end at the bottom
			// of the graph area.
			yBaseline = getView().getContentHeight() - metrics.getDescent() + metrics.getLeading() + 1;
		}
		g.drawString(text, startX, yBaseline);
		g.setFont(prevFont);
	}

	@Override
	public int getPadding() {
		return 6;
	}

	@Override
	public Dimension getPreferredSize(DataRow d) {
		Dimension dt = super.getPreferredSize(d);
		// The base size is widened by the maximum label's width plus padding so the value text
		// fits beside the title.
		dt.width += getExtraWidth(d);
		return dt;
	}

	@Override
	protected int getExtraWidth(DataRow d) {
		// Only the maximum label is measured, and setText on the shared measuring label replaces
		// its previous text.
		measureLabel.setText(getMaxText(d));
		return measureLabel.getPreferredSize().width + LABEL_PADDING;
	}

	private String getMaxText(DataRow d) {
		return ((TelemetryRow) d).getMaxLabel();
	}
	
	private String getMinText(DataRow d) {
		return ((TelemetryRow) d).getMinLabel();
	}
	
	@Override
	protected String getText(DataRow d) {
		String s = super.getText(d);
		// A highlighted row gets its text wrapped in markup with the selected or normal color,
		// depending on selection.
		if (d.isHighlighted()) {
			return "{" + s + ":" + (d.isSelected() ? MarkupColors.SELECTED_COLOR : MarkupColors.NORMAL_COLOR) + "}";
		}
		return s;
	}

	/**
	 * The label box is centred vertically in the row; with row height 100, row index 2 and label
	 * height 20, the middle is 250 and the box spans 240 to 260.
	 */
	public boolean isOnItem(TelemetryRow row, int mouseX, int mouseY) {
		Dimension labelDim = getLabelSize(row);
	
		int rows = getView().getRowHeight();
		int rowMiddle = rows * getView().getTelemetryView().getRowList().indexOf(row) + rows / 2;
		int rowHeight = labelDim.height;
		
		int rowStart = rowMiddle - rowHeight / 2;
		int rowEnd = rowStart + rowHeight;

		int clippingStart = getLabelX();
		int clippingEnd = clippingStart + labelDim.width;

		// Strict comparisons mean a point on the box border counts as outside.
		return mouseY > rowStart && mouseY < rowEnd && mouseX > clippingStart && mouseX < clippingEnd;
	}

	@Override
	protected TimelineTable getTable() {
		return getView();
	}
 	
}
