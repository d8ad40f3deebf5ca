package com.zendeno.frontend.ui.view.timeline;

import com.welneria.framework.gui.zoom.ZoomEvent;
import com.welneria.framework.gui.zoom.ZoomListener;
import com.zendeno.core.data.DataRow;
import com.zendeno.frontend.view.detail.timeline.SelectionModel;
import com.zendeno.frontend.view.detail.timeline.TimelineView;
import com.zendeno.frontend.view.detail.timeline.ZoomState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Rows of data along a time axis: a header with the time axis, then one row per element of the
 * model, each with its label on the left and its data painted right of it. The view's zoom state
 * maps time to x; the rows' data comes from the owner, which makes a row of each model element.
 * Rows can be collapsed to their label; the mouse hovers over the data (the hovered point is
 * asked of the subclass and shown in the tool tip), and dragging over the data selects a time
 * interval. Holding Ctrl, the mouse wheel zooms (the zoom listeners get the factor).
 *
 * @param <W> the window of the view
 */
public abstract class TimelineTable<W> extends JPanel implements TimelineComponent {

    private static final Color BACKGROUND = Color.WHITE;
    private static final Color LINE_COLOR = new Color(235, 235, 235);
    private static final Color AXIS_COLOR = Color.GRAY;
    private static final Color SELECTION_COLOR = new Color(0, 0, 200, 40);
    private static final int[] TICK_STEPS_MS = {1000, 2000, 5000, 10000, 15000, 30000, 60000, 120000, 300000, 600000,
                                                900000, 1800000, 3600000, 7200000};
    private static final int MIN_TICK_DISTANCE = 80;

    private final TimelineView view;
    private final TimelineListModel model = new TimelineListModel();
    /**
     * Rows are matched by identity: if the owner makes a new DataRow for an element, its collapse
     * is lost.
     */
    private final Set<Object> collapsed = Collections.newSetFromMap(new IdentityHashMap<>());
    private RowLabelRenderer labelRenderer;
    private RowRenderer rowRenderer;
    private ChartPanel chartPanel;
    private JPanel controlPanel;
    private int rowHeight;
    private int labelWidth;
    private Point hoverPoint;
    private SelectionModel selectionModel;
    private int dragStartTime = -1;

    protected TimelineTable(TimelineView view) {
        super(new BorderLayout());
        this.view = view;
    }

    public TimelineView getView() {
        return view;
    }

    @SuppressWarnings("unchecked")
    public W getWindow() {
        return (W) view.getWindow();
    }

    public ZoomState getZoomState() {
        return view.getZoomState();
    }

    /**
     * Makes the rows of the model's elements.
     */
    public abstract TimelineOwner getOwner();

    public TimelineListModel getModel() {
        return model;
    }

    public DataRow getRow(int index) {
        return getOwner().toDataRow(model.getElementAt(index));
    }

    /**
     * Builds the components; subclasses call it when they are set up.
     */
    protected void initialize() {
        rowHeight = getDefaultRowHeight();
        // Makes the panels and the selection model that the steps below use. Listeners come last,
        // once all of them exist.
        createComponents();
        add(new JScrollPane(chartPanel), BorderLayout.CENTER);
        addControls(controlPanel);
        add(controlPanel, BorderLayout.SOUTH);
        addListeners();
    }

    protected void createComponents() {
        // The label renderer comes first because the default createRowRenderer returns it.
        labelRenderer = createLabelRenderer();
        rowRenderer = createRowRenderer();
        chartPanel = new ChartPanel();
        controlPanel = new JPanel(new BorderLayout());
        // Decided once here. With no selection model, dragging selects nothing and no selection is
        // painted.
        if (hasSelection()) {
            selectionModel = new SelectionModel(SelectionModel.SelectionMode.SINGLE_INTERVAL);
        }
    }

    protected void addControls(JPanel panel) {
        Box toolBox = createToolBox();
        if (toolBox != null) {
            panel.add(toolBox, BorderLayout.EAST);
        }
    }

    protected void addListeners() {
        model.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                layoutRows();
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                layoutRows();
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                layoutRows();
            }
        });
        getZoomState().addChangeListener(e -> {
            chartPanel.revalidate();
            chartPanel.repaint();
        });
        // The available width follows the visible width, so a resize lays the rows out again.
        chartPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                layoutRows();
            }
        });
        RowMouseHandler mouseHandler = new RowMouseHandler();
        chartPanel.addMouseListener(mouseHandler);
        chartPanel.addMouseMotionListener(mouseHandler);
        chartPanel.addMouseWheelListener(mouseHandler);
        if (selectionModel != null) {
            selectionModel.addChangeListener(e -> chartPanel.repaint());
        }
    }

    public ChartPanel getChartPanel() {
        return chartPanel;
    }

    public JPanel getControlPanel() {
        return controlPanel;
    }

    public RowLabelRenderer getLabelRenderer() {
        return labelRenderer;
    }

    /**
     * The selected time interval, null if the table keeps none.
     */
    public SelectionModel getSelectionModel() {
        return selectionModel;
    }

    protected RowLabelRenderer createLabelRenderer() {
        return new RowLabelRenderer(this);
    }

    /**
     * What paints the part of a row beside its data; the label renderer by default.
     */
    protected RowRenderer createRowRenderer() {
        return labelRenderer;
    }

    /**
     * Lays the rows out anew: the label area as wide as the widest label, the time axis right of it,
     * and the chart as large as the rows and the time need.
     */
    public void layoutRows() {
        // Example: gap 4, widest label 120, inset 4 give origin 128. A view 600 wide leaves 600 -
        // 124 - 8 = 468 pixels for the data.
        int width = 0;
        for (int i = 0; i < model.getSize(); i++) {
            width = Math.max(width, rowRenderer.getPreferredSize(getRow(i)).width);
        }
        labelWidth = getLabelGap() + width;
        ZoomState zoomState = getZoomState();
        zoomState.setPixelOrigin(labelWidth + getLeftInset());
        zoomState.setAvailableWidth(chartPanel.getVisibleRect().width - labelWidth - 2 * getLeftInset());
        if (zoomState.isFitToWindow()) {
            zoomState.apply();
        }
        chartPanel.revalidate();
        chartPanel.repaint();
    }

    public void expandAll() {
        collapsed.clear();
        layoutRows();
    }

    /**
     * Shows the last samples that the table keeps: the intervals of the data, and the time axis
     * from the first interval kept.
     */
    @Override
    public void setOverflowCount(int count) {
        ZoomState zoomState = getZoomState();
        // With capacity 100, count 30 keeps 100 intervals from 30 intervals in. Count -40 leaves
        // 60 intervals from 0.
        zoomState.setIntervalCount(getCapacity() + Math.min(0, count));
        zoomState.setOffset(Math.max(0, count) * zoomState.getIntervalLength());
        layoutRows();
    }

    public int getRowHeight() {
        return rowHeight;
    }

    /**
     * The height of the row, the height of its label while it is collapsed.
     */
    public int getRowHeight(DataRow row) {
        if (isCollapsible() && collapsed.contains(row)) {
            // Collapsed rows are 4 pixels taller than their label.
            return rowRenderer.getPreferredSize(row).height + 4;
        }
        return getRowHeight();
    }

    private int getRowTop(int index) {
        int y = getHeaderHeight();
        for (int i = 0; i < index; i++) {
            y += getRowHeight(getRow(i));
        }
        return y;
    }

    /**
     * The index of the row at the point of the chart, -1 if none.
     */
    public int rowAt(Point point) {
        int y = getHeaderHeight();
        for (int i = 0; i < model.getSize(); i++) {
            int height = getRowHeight(getRow(i));
            if (point.y >= y && point.y < y + height) {
                return i;
            }
            y += height;
        }
        return -1;
    }

    @Override
    public int timeToX(int time) {
        // The offset is subtracted here and added in timeAt, so both map the kept intervals the
        // same way.
        return getZoomState().timeToPixel(time - getZoomState().getOffset());
    }

    @Override
    public int timeAt(int x) {
        return getZoomState().pixelToTime(x) + getZoomState().getOffset();
    }

    /**
     * The x coordinate of the sample of the index, counting intervals from the start.
     */
    public int xForIndex(int index) {
        // Index 3 with 1000 ms intervals is time 3000.
        return timeToX(index * getZoomState().getIntervalLength());
    }

    @Override
    public int getHoverX() {
        return hoverPoint != null ? hoverPoint.x : -1;
    }

    /**
     * The point that the mouse hovers at, null when it is outside the data or gone (null).
     */
    public Point getHoverPoint(Point mousePoint) {
        // Left of the data origin the mouse is over the labels, so there is no hover.
        if (mousePoint == null || mousePoint.x < getZoomState().getPixelOrigin()) {
            return null;
        }
        return new Point(mousePoint);
    }

    /**
     * The sample of the index that the tool tip shows, null if there is none.
     */
    public PlotPoint getPoint(int plotIndex) {
        return null;
    }

    protected int getFontHeight() {
        return getFontMetrics(getFont()).getHeight();
    }

    protected int getDefaultRowHeight() {
        return getFontHeight() * 2;
    }

    protected int getHeaderHeight() {
        return getFontHeight() + 4;
    }

    protected int getLeftInset() {
        return 4;
    }

    protected int getLabelGap() {
        return 4;
    }

    /**
     * The count of samples that the table keeps.
     */
    public int getCapacity() {
        return Integer.MAX_VALUE;
    }

    protected boolean hasSession() {
        return true;
    }

    protected boolean hasHorizontalLines() {
        return true;
    }

    protected boolean hasVerticalLines() {
        return true;
    }

    protected boolean isCollapsible() {
        return true;
    }

    protected boolean isSelectable() {
        return true;
    }

    protected boolean hasSelection() {
        return true;
    }

    protected boolean isExportable() {
        return true;
    }

    protected Box createToolBox() {
        return null;
    }

    /**
     * Writes what the table shows as HTML, with its images in the directory.
     */
    public abstract void export(PrintWriter out, File iconDir);

    protected abstract void paintRow(Graphics2D g, DataRow row, int startX, int endX, List<Runnable> postPaint);

    /**
     * Paints the background of a row from startX to endX (the row's top at startY): white, a line at
     * its bottom if it is painted to its end (fromToLast) and lines at the ticks of the time axis.
     * The sample indices are -1 where they are not known.
     */
    protected void paintBackground(Graphics2D g, int startX, int endX, int startY, int startIndex, int endIndex,
                                   boolean fromToLast, boolean toFirst) {
        Rectangle clip = g.getClipBounds();
        // The background reaches the bottom of the clip, not just the row height.
        int height = clip != null ? clip.y + clip.height - startY : getRowHeight();
        g.setColor(BACKGROUND);
        g.fillRect(startX, startY, endX - startX, height);
        if (hasVerticalLines()) {
            g.setColor(LINE_COLOR);
            int origin = getZoomState().getPixelOrigin();
            // Lines start no further left than the data origin.
            for (int time : getTickTimes(Math.max(startX, origin), endX)) {
                int x = timeToX(time);
                g.drawLine(x, startY, x, startY + height - 1);
            }
        }
        if (hasHorizontalLines() && fromToLast) {
            paintGridLine(startY + height - 1, endX, 1, g, LINE_COLOR);
        }
    }

    /**
     * A horizontal band of the height, from the left edge to endX.
     */
    protected void paintGridLine(int y, int endX, int height, Graphics2D g, Color color) {
        g.setColor(color);
        g.fillRect(0, y, endX, height);
    }

    /**
     * The times of the axis ticks between the x coordinates, as many as fit at least
     * {@value #MIN_TICK_DISTANCE} pixels apart.
     */
    private List<Integer> getTickTimes(int startX, int endX) {
        List<Integer> times = new ArrayList<>();
        double scale = getZoomState().getScale();
        // When no step is wide enough, the largest one is used.
        int step = TICK_STEPS_MS[TICK_STEPS_MS.length - 1];
        for (int candidate : TICK_STEPS_MS) {
            // At 50 ms per pixel, 1 s is 20 pixels and 2 s is 40, so 5 s (100 pixels) is the first
            // step wide enough.
            if (candidate / scale >= MIN_TICK_DISTANCE) {
                step = candidate;
                break;
            }
        }
        int first = Math.max(0, timeAt(startX));
        // Rounded up to a whole step: first 12345 and step 5000 give 15000.
        for (int time = (first + step - 1) / step * step; timeToX(time) <= endX; time += step) {
            times.add(time);
        }
        return times;
    }

    private void paintHeader(Graphics2D g, int width) {
        int height = getHeaderHeight();
        g.setColor(BACKGROUND);
        g.fillRect(0, 0, width, height);
        g.setColor(AXIS_COLOR);
        g.drawLine(getZoomState().getPixelOrigin(), height - 1, width, height - 1);
        int baseline = height - 4;
        for (int time : getTickTimes(getZoomState().getPixelOrigin(), width)) {
            int x = timeToX(time);
            g.drawLine(x, height - 4, x, height - 1);
            g.drawString(getZoomState().formatTime(time), x + 2, baseline);
        }
    }

    /**
     * The component that the rows are painted on.
     */
    public class ChartPanel extends JComponent {

        private final List<ZoomListener> zoomListeners = new CopyOnWriteArrayList<>();

        ChartPanel() {
            setOpaque(true);
            // A non-null tip registers the panel with the tool tip manager, which then asks
            // getToolTipText(MouseEvent).
            setToolTipText("");
        }

        public void addZoomListener(ZoomListener listener) {
            zoomListeners.add(listener);
        }

        void fireZoomed(double factor) {
            ZoomEvent event = new ZoomEvent(this);
            for (ZoomListener listener : zoomListeners) {
                listener.zoomed(event, factor);
            }
        }

        @Override
        public Dimension getPreferredSize() {
            int height = getHeaderHeight();
            for (int i = 0; i < model.getSize(); i++) {
                height += getRowHeight(getRow(i));
            }
            ZoomState zoomState = getZoomState();
            // 60 intervals of 1000 ms at 50 ms per pixel need 1200 pixels.
            int dataWidth = (int) Math.ceil(zoomState.getIntervalCount() * zoomState.getIntervalLength() / zoomState.getScale());
            return new Dimension(zoomState.getPixelOrigin() + dataWidth + getLeftInset(), height);
        }

        @Override
        public String getToolTipText(MouseEvent event) {
            if (hoverPoint == null) {
                return null;
            }
            // Rounds to the nearest interval: 2600 ms with 1000 ms intervals is index 3.
            int index = (timeAt(hoverPoint.x) + getZoomState().getIntervalLength() / 2) / getZoomState().getIntervalLength();
            PlotPoint point = getPoint(index);
            if (point == null) {
                return null;
            }
            return point.getText() + " at " + getZoomState().formatTime(point.getTime());
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics;
            Rectangle clip = g.getClipBounds();
            // Paints at least to the clip's right edge when the clip is wider than the panel.
            int width = Math.max(getWidth(), clip.x + clip.width);
            g.setColor(BACKGROUND);
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
            paintHeader(g, width);
            if (!hasSession()) {
                return;
            }
            int origin = getZoomState().getPixelOrigin();
            List<Runnable> postPaint = new ArrayList<>();
            int y = getHeaderHeight();
            for (int i = 0; i < model.getSize(); i++) {
                DataRow row = getRow(i);
                int height = getRowHeight(row);
                // Rows outside the clip are skipped, but y still advances past them.
                if (y + height > clip.y && y < clip.y + clip.height) {
                    Graphics2D labelGraphics = (Graphics2D) g.create(0, y, labelWidth, height);
                    rowRenderer.paint(row, labelGraphics, getLabelGap(), 0);
                    labelGraphics.dispose();
                    if (!collapsed.contains(row)) {
                        Graphics2D dataGraphics = (Graphics2D) g.create(0, y, width, height);
                        // Data is clipped right of the origin, so it never paints over the labels.
                        dataGraphics.clipRect(origin, 0, width - origin, height);
                        paintBackground(dataGraphics, origin, width, 0, -1, -1, true, false);
                        paintRow(dataGraphics, row, origin, width, postPaint);
                        dataGraphics.dispose();
                    }
                }
                y += height;
            }
            // Markers are drawn after all rows, so no row background covers them.
            for (Runnable runnable : postPaint) {
                runnable.run();
            }
            // The selection goes on top, from the header to the bottom of the last row.
            paintSelection(g, y);
        }

        private void paintSelection(Graphics2D g, int bottom) {
            if (selectionModel == null) {
                return;
            }
            g.setColor(SELECTION_COLOR);
            for (int[] interval : selectionModel.getIntervals()) {
                int startX = timeToX(interval[0]);
                // At least 1 wide, so an empty interval still shows.
                g.fillRect(startX, getHeaderHeight(), Math.max(1, timeToX(interval[1]) - startX), bottom - getHeaderHeight());
            }
        }
    }

    /**
     * Hovering, label clicks (collapse, select), dragging a time interval and Ctrl+wheel zooming.
     */
    private class RowMouseHandler extends MouseAdapter {

        @Override
        public void mouseMoved(MouseEvent e) {
            hoverPoint = getHoverPoint(e.getPoint());
            int hovered = rowAt(e.getPoint());
            // Rows are highlighted only while the mouse is over the label area.
            boolean onLabel = e.getX() < labelWidth;
            for (int i = 0; i < model.getSize(); i++) {
                getRow(i).setHighlighted(onLabel && i == hovered);
            }
            chartPanel.repaint();
        }

        @Override
        public void mouseExited(MouseEvent e) {
            getHoverPoint(null);
            hoverPoint = null;
            for (int i = 0; i < model.getSize(); i++) {
                getRow(i).setHighlighted(false);
            }
            chartPanel.repaint();
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            int index = rowAt(e.getPoint());
            if (index < 0 || e.getX() >= labelWidth) {
                return;
            }
            DataRow row = getRow(index);
            if (isCollapsible() && e.getClickCount() == 2) {
                // Removes the row if it was collapsed, otherwise collapses it.
                if (!collapsed.remove(row)) {
                    collapsed.add(row);
                }
                layoutRows();
            } else if (isSelectable()) {
                for (int i = 0; i < model.getSize(); i++) {
                    getRow(i).setSelected(i == index);
                }
                chartPanel.repaint();
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // A drag starts only over the data and only with a selection model; -1 means no drag.
            dragStartTime = selectionModel != null && e.getX() >= getZoomState().getPixelOrigin() ? timeAt(e.getX()) : -1;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (dragStartTime >= 0) {
                // The drag end is clamped to the data origin.
                selectionModel.select(dragStartTime, timeAt(Math.max(getZoomState().getPixelOrigin(), e.getX())));
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            dragStartTime = -1;
        }

        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            if (e.isControlDown()) {
                // 1.25 and 0.8 are reciprocal, so a step in and a step out cancel.
                chartPanel.fireZoomed(e.getWheelRotation() < 0 ? 1.25 : 0.8);
            } else {
                // A wheel listener keeps wheel events from the scroll pane, so plain scrolling is
                // passed on to the parent.
                chartPanel.getParent().dispatchEvent(e);
            }
        }
    }
}
