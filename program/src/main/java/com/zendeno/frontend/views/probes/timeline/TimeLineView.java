package com.zendeno.frontend.views.probes.timeline;

import com.zendeno.agent.probe.events.ProbeEvent;
import com.zendeno.frontend.probe.ProbePanel;
import com.zendeno.frontend.settings2.ProbeTimeLineSettings;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.views.probes.events.EventView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * The probe's events on a time line: one lane per thread, each event a bar from its start over its
 * duration (at least a pixel wide), the time axis spanning the events shown.
 */
public class TimeLineView extends EventView {
    private static final int LANE_HEIGHT = 14;
    private static final int LEFT = 8;

    private TimeLine timeLine;
    private ProbeTimeLineSettings settingsView;

    public TimeLineView(ProbePanel probePanel) {
        super(probePanel);
    }

    @Override
    protected String getDefaultTitle() {
        return "Time Line";
    }

    /** The time line's settings (ProbeTimeLineSettings). */
    @Override
    public SettingsView getStatusProvider() {
        // Created once, on first request.
        if (settingsView == null) {
            settingsView = new ProbeTimeLineSettings(getWindow());
        }
        return settingsView;
    }

    @Override
    protected void buildLayout() {
        // The base class lays out the table and finishes the layout; the content is then swapped
        // for the time line, so the table model still follows the events but is not shown.
        timeLine = new TimeLine();
        super.buildLayout();
        getContentPanel().removeAll();
        getContentPanel().add(new JScrollPane(timeLine), BorderLayout.CENTER);
    }

    @Override
    protected void eventsChanged() {
        super.eventsChanged();
        // Null until buildLayout.
        if (timeLine != null) {
            timeLine.revalidate();
            timeLine.repaint();
        }
    }

    private class TimeLine extends JComponent {
        TimeLine() {
            setOpaque(true);
            setBackground(Color.WHITE);
        }

        /**
         * Lanes follow the order in which each thread first appears among the events.
         */
        private List<Long> threads() {
            List<Long> threads = new ArrayList<Long>();
            for (ProbeEvent event : getEvents()) {
                if (!threads.contains(event.getThreadId())) {
                    threads.add(event.getThreadId());
                }
            }
            return threads;
        }

        @Override
        public Dimension getPreferredSize() {
            // At least one lane high, even with no events. With 3 threads: 3 * 14 + 4 = 46 pixels.
            return new Dimension(400, Math.max(1, threads().size()) * LANE_HEIGHT + 4);
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            List<ProbeEvent> events = getEvents();
            if (events.isEmpty()) {
                return;
            }
            long start = Long.MAX_VALUE;
            long end = Long.MIN_VALUE;
            for (ProbeEvent event : events) {
                start = Math.min(start, event.getStartTime());
                // An open event (negative duration) counts as zero length.
                end = Math.max(end, event.getStartTime() + Math.max(0, event.getDuration()));
            }
            // The max keeps the divisor at least 1 when all events start at one instant with no
            // duration. Width 416, span 1000: (416 - 16) / 1000 = 0.4 pixels per unit.
            double scale = (getWidth() - 2 * LEFT) / (double) Math.max(1, end - start);
            List<Long> threads = threads();
            g.setColor(new Color(0, 90, 200));
            for (ProbeEvent event : events) {
                int x = LEFT + (int) ((event.getStartTime() - start) * scale);
                // At least one pixel, so short and open events stay visible.
                int width = Math.max(1, (int) (Math.max(0, event.getDuration()) * scale));
                int y = 2 + threads.indexOf(event.getThreadId()) * LANE_HEIGHT;
                g.fillRect(x, y, width, LANE_HEIGHT - 4);
            }
        }
    }
}
