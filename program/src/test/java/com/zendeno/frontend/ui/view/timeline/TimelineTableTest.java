package com.zendeno.frontend.ui.view.timeline;

import com.zendeno.core.data.DataRow;
import com.zendeno.core.data.DataSeries;
import com.zendeno.core.util.calc.summary.Summary;
import com.zendeno.core.util.calc.summary.SummaryOptions;
import com.zendeno.frontend.view.detail.timeline.TimelineView;
import com.zendeno.frontend.view.detail.timeline.ZoomState;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A timeline of two series drawn as bars, painted into an image: rows below the time axis, the
 * bars where the zoom state puts the samples' times, fitting to the width, and zooming by wheel.
 */
class TimelineTableTest {

    /**
     * A distinct bar colour, so that painted bar pixels can be told apart from the background.
     */
    private static final Color BAR = new Color(10, 200, 10);

    private static class View implements TimelineView<String, PlotModel>, TimelineOwner {
        private final ZoomState zoomState = new ZoomState();

        @Override
        public ZoomState getZoomState() {
            return zoomState;
        }

        @Override
        public String getWindow() {
            return "window";
        }

        @Override
        public DataRow toDataRow(Object element) {
            return (DataRow) element;
        }
    }

    private static class Table extends TimelineTable<String> {
        private final View view;

        Table(View view) {
            super(view);
            this.view = view;
            initialize();
        }

        @Override
        public TimelineOwner getOwner() {
            return view;
        }

        @Override
        public void export(PrintWriter out, File iconDir) {
        }

        /**
         * Bars are painted with BAR as both colours of the paint options.
         */
        @Override
        protected void paintRow(Graphics2D g, DataRow row, int startX, int endX, List<Runnable> postPaint) {
            Row chartRow = (Row) row;
            GraphPainter.paintBars(chartRow.series, startX, endX, this, chartRow, new GraphPainter.PaintOptions(BAR, BAR), g, postPaint);
        }
    }

    /**
     * Gives the painter its row geometry; the test never computes summary values, so computeValue
     * throws if called.
     */
    private static class Row extends DataRow implements GraphPainter.RowGeometry {
        private final DataSeries series;
        private final Table table;

        Row(DataSeries series, Table table) {
            super(series);
            this.series = series;
            this.table = table;
        }

        @Override
        public String getTitle() {
            return series.getName();
        }

        @Override
        public int getChartHeight() {
            return table.getRowHeight();
        }

        @Override
        public int getHoverX() {
            return table.getHoverX();
        }

        @Override
        public int toY(long value) {
            // Maps values 0 to 10 onto the row height, 10 at the top; with height h, value 8 gives
            // y h - 8h/10, that is h/5.
            return getChartHeight() - (int) (value * getChartHeight() / 10);
        }

        @Override
        protected long computeValue(int time, Summary summary, SummaryOptions options) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * The table is not shown in a frame, so layout has to be run by hand down the whole component
     * tree.
     */
    private static void layOut(Component component) {
        component.doLayout();
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                layOut(child);
            }
        }
    }

    /**
     * Swing components are used on the event thread only (the repaints that the table asks for run
     * there).
     */
    @Test
    void rowsPaintTheirSamplesWhereTheZoomStatePutsThem() throws Exception {
        SwingUtilities.invokeAndWait(TimelineTableTest::paintTimeline);
    }

    private static void paintTimeline() {
        View view = new View();
        Table table = new Table(view);
        DataSeries heap = new DataSeries("Heap");
        heap.addValues(new int[] {10, 5, 0}, new int[] {0, 1000, 2000}, 0);
        DataSeries threads = new DataSeries("Threads");
        threads.addValues(new int[] {2, 2, 8}, new int[] {0, 1000, 2000}, 0);
        table.getModel().addElement(new Row(heap, table));
        table.getModel().addElement(new Row(threads, table));
        table.setSize(800, 400);
        layOut(table);
        table.setOverflowCount(3 - table.getCapacity());
        view.getZoomState().setZoomLevel(9);
        table.layoutRows();

        ZoomState zoomState = view.getZoomState();
        int origin = zoomState.getPixelOrigin();
        assertTrue(origin > table.getLabelGap());
        // Samples at 0, 1000 and 2000 ms give three intervals.
        assertEquals(3, zoomState.getIntervalCount());
        // At this zoom level one second takes one pixel.
        assertEquals(origin + 1, table.timeToX(1000));
        assertEquals(2000, table.timeAt(table.timeToX(2000)));
        assertEquals(table.timeToX(2000), table.xForIndex(2));

        int header = table.getHeaderHeight();
        int rowHeight = table.getRowHeight();
        // Rows start below the header: just under it is row 0, one row height further down is row
        // 1, and past the two rows there is none (-1).
        assertEquals(0, table.rowAt(new Point(origin, header + 1)));
        assertEquals(1, table.rowAt(new Point(origin, header + rowHeight + 1)));
        assertEquals(-1, table.rowAt(new Point(origin, header + 2 * rowHeight + 1)));
        // Left of the origin there is no hover point.
        assertNull(table.getHoverPoint(new Point(origin - 1, header)));

        // a second a pixel is too narrow to see bars: stretch the three seconds over the width
        zoomState.setFitToWindow(true);
        zoomState.setAvailableWidth(300);
        // apply recomputes the scale from the available width once fit to window is set.
        zoomState.apply();
        assertEquals(10.0, zoomState.getScale());
        BufferedImage image = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        table.getChartPanel().setSize(800, 400);
        table.getChartPanel().paint(g);
        g.dispose();
        // The top of the heap row, which only a full bar (value 10) reaches.
        int heapFull = header + 1;
        int secondX = table.timeToX(1000);
        // Heap is 10 at 0 ms, so its first bar reaches the top; at 1000 ms it is 5, so near the
        // top there is no bar there, only near the row's bottom.
        assertEquals(BAR.getRGB(), image.getRGB(table.timeToX(0) + 5, heapFull + 2));
        assertNotEquals(BAR.getRGB(), image.getRGB(secondX + 5, heapFull + 2));
        assertEquals(BAR.getRGB(), image.getRGB(secondX + 5, header + rowHeight - 2));
        int threadsBottom = header + 2 * rowHeight - 2;
        // Threads is 8 at 2000 ms, so its bar starts h/5 below the top of the second row.
        assertEquals(BAR.getRGB(), image.getRGB(table.timeToX(2000) + 5, header + rowHeight + rowHeight / 5 + 1));
        // Nothing is painted left of the origin, even at the bottom of the threads row.
        assertNotEquals(BAR.getRGB(), image.getRGB(origin - 2, threadsBottom));

        List<Double> zooms = new ArrayList<>();
        table.getChartPanel().addZoomListener((event, factor) -> zooms.add(factor));
        // One ctrl-wheel step with rotation -1 is reported as a single zoom by factor 1.25.
        table.getChartPanel().dispatchEvent(new MouseWheelEvent(table.getChartPanel(), MouseWheelEvent.MOUSE_WHEEL, 0,
                InputEvent.CTRL_DOWN_MASK, origin + 5, header + 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
        assertEquals(List.of(1.25), zooms);
    }
}
