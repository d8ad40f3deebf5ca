package com.zendeno.frontend.views.monitors.panels;

import com.zendeno.core.monitor.MonitorEvent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongFunction;

import javax.swing.JComponent;

/**
 * The locking graph of the monitor group: the threads and monitors of a set of monitor contentions
 * going on at one time, a thread pointing to the monitor it is blocked on or waits in, a monitor
 * pointing to the thread that owns it. A cycle of them is a deadlock. The nodes stand on a circle,
 * threads and monitors in the order the contentions name them.
 */
@SuppressWarnings("serial")
public class LockGraph extends JComponent {

    /** An arrow of the graph: what it points from and to, as indices of the nodes. */
    public static final class Edge {
        public enum Kind { BLOCKED, WAITING, OWNED }

        private final int from;
        private final int to;
        private final Kind kind;

        Edge(int from, int to, Kind kind) {
            this.from = from;
            this.to = to;
            this.kind = kind;
        }

        public int getFrom() {
            return from;
        }

        public int getTo() {
            return to;
        }

        public Kind getKind() {
            return kind;
        }
    }

    private static final Color THREAD_COLOR = new Color(0xDD, 0xE8, 0xF8);
    private static final Color MONITOR_COLOR = new Color(0xF4, 0xE8, 0xC8);
    private static final Color BLOCKED_COLOR = new Color(0xC0, 0x30, 0x30);
    private static final Color WAITING_COLOR = new Color(0xD0, 0x90, 0x20);
    private static final Color OWNED_COLOR = new Color(0x30, 0x90, 0x40);
    private static final int PADDING = 6;

    private final List<String> labels = new ArrayList<>();
    /**
     * Parallel to labels: entry i is true when node i is a thread and false when it is a monitor.
     */
    private final List<Boolean> threads = new ArrayList<>();
    private final List<Edge> edges = new ArrayList<>();
    private String emptyText = "No monitor contentions";

    /**
     * Shows the contentions; a thread is named by the function, a monitor by its class and id.
     */
    public void setContentions(List<MonitorEvent> events, LongFunction<String> threadNames) {
        // Cleared first, so each call replaces the graph shown.
        labels.clear();
        threads.clear();
        edges.clear();
        // Separate maps keep a thread and a monitor with the same id as two nodes. Indices follow
        // the order in which the contentions first name each node.
        Map<Long, Integer> threadNodes = new LinkedHashMap<>();
        Map<Long, Integer> monitorNodes = new LinkedHashMap<>();
        for (MonitorEvent event : events) {
            int waiting = node(threadNodes, event.getThreadId(), threadNames.apply(event.getThreadId()), true);
            int monitor = node(monitorNodes, event.getMonitorId(),
                event.getMonitorClass() + " [0x" + Long.toHexString(event.getMonitorId()) + "]", false);
            // Blocked and waiting arrows are not checked for duplicates. Two contentions of one
            // thread on one monitor give two arrows drawn over each other.
            edges.add(new Edge(waiting, monitor, event.isBlocked() ? Edge.Kind.BLOCKED : Edge.Kind.WAITING));
            // An owner id of 0 means the contention names no owner, so no ownership arrow is
            // drawn.
            if (event.getOwnerThreadId() != 0) {
                int owner = node(threadNodes, event.getOwnerThreadId(), threadNames.apply(event.getOwnerThreadId()), true);
                // One ownership arrow per monitor and owner, however many contentions name the
                // pair.
                if (!hasEdge(monitor, owner)) {
                    edges.add(new Edge(monitor, owner, Edge.Kind.OWNED));
                }
            }
        }
        revalidate();
        repaint();
    }

    private int node(Map<Long, Integer> nodes, long id, String label, boolean thread) {
        Integer index = nodes.get(id);
        if (index == null) {
            index = labels.size();
            nodes.put(id, index);
            labels.add(label);
            threads.add(thread);
        }
        return index;
    }

    private boolean hasEdge(int from, int to) {
        for (Edge edge : edges) {
            if (edge.from == from && edge.to == to) {
                return true;
            }
        }
        return false;
    }

    /** The text shown while there are no contentions. */
    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
        repaint();
    }

    public List<String> getNodeLabels() {
        // Read-only views of the graph's lists: they show later changes and cannot be used to make
        // any.
        return Collections.unmodifiableList(labels);
    }

    public List<Edge> getEdges() {
        return Collections.unmodifiableList(edges);
    }

    @Override
    public Dimension getPreferredSize() {
        // For example, 5 nodes give max(200, 320) = 320, so 520 by 320. The extra 200 wide leaves
        // room for labels left and right of the circle.
        int size = Math.max(200, 120 + labels.size() * 40);
        return new Dimension(size + 200, size);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        // A copy, disposed in finally, so the hints, colors and stroke set here do not reach the
        // caller's graphics.
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (isOpaque()) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            FontMetrics metrics = g.getFontMetrics();
            if (labels.isEmpty()) {
                g.setColor(Color.GRAY);
                // Centered. A text wider than the component starts at a negative x.
                g.drawString(emptyText, (getWidth() - metrics.stringWidth(emptyText)) / 2, getHeight() / 2);
                return;
            }
            int count = labels.size();
            double[] x = new double[count];
            double[] y = new double[count];
            // A single node sits in the center. For more, 600 by 400 gives min(400, 340) / 2 =
            // 170. The radius is never below 20.
            double radius = count == 1 ? 0 : Math.max(20, Math.min(getWidth() - 200, getHeight() - 60) / 2.0);
            for (int i = 0; i < count; i++) {
                // The first node is at the top. Since y grows downwards, the following nodes go
                // clockwise.
                double angle = 2 * Math.PI * i / count - Math.PI / 2;
                x[i] = getWidth() / 2.0 + radius * Math.cos(angle);
                y[i] = getHeight() / 2.0 + radius * Math.sin(angle);
            }
            int boxHeight = metrics.getHeight() + 2 * PADDING;
            int[] widths = new int[count];
            for (int i = 0; i < count; i++) {
                widths[i] = metrics.stringWidth(labels.get(i)) + 2 * PADDING;
            }
            g.setStroke(new BasicStroke(1.5f));
            // Arrows are drawn before the boxes, so the boxes cover the arrows' starts at the node
            // centers.
            for (Edge edge : edges) {
                g.setColor(edge.kind == Edge.Kind.BLOCKED ? BLOCKED_COLOR : edge.kind == Edge.Kind.WAITING ? WAITING_COLOR : OWNED_COLOR);
                // Each arrow stops 2 pixels outside its target's box.
                drawArrow(g, x[edge.from], y[edge.from], x[edge.to], y[edge.to], widths[edge.to] / 2.0 + 2, boxHeight / 2.0 + 2);
            }
            for (int i = 0; i < count; i++) {
                int width = widths[i];
                int left = (int) (x[i] - width / 2.0);
                int top = (int) (y[i] - boxHeight / 2.0);
                g.setColor(threads.get(i) ? THREAD_COLOR : MONITOR_COLOR);
                g.fillRoundRect(left, top, width, boxHeight, 8, 8);
                g.setColor(Color.DARK_GRAY);
                g.drawRoundRect(left, top, width, boxHeight, 8, 8);
                g.drawString(labels.get(i), left + PADDING, top + PADDING + metrics.getAscent());
            }
        } finally {
            g.dispose();
        }
    }

    /** An arrow from one node's center towards the other's, ending at the edge of its box. */
    private static void drawArrow(Graphics2D g, double x1, double y1, double x2, double y2, double halfWidth, double halfHeight) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double length = Math.hypot(dx, dy);
        // the part of the line inside the target's box, as a share of the whole line
        double inside = Math.min(dx == 0 ? Double.MAX_VALUE : halfWidth / Math.abs(dx), dy == 0 ? Double.MAX_VALUE : halfHeight / Math.abs(dy));
        // No arrow between nodes at the same place, or when the target's box covers the source's
        // center.
        if (length == 0 || inside >= 1) {
            return;
        }
        double ux = dx / length;
        double uy = dy / length;
        double endX = x2 - dx * inside;
        double endY = y2 - dy * inside;
        g.draw(new Line2D.Double(x1, y1, endX, endY));
        double headX = endX - ux * 10;
        double headY = endY - uy * 10;
        // The head is two strokes back from the tip: 10 along the line, then 5 to either side.
        g.draw(new Line2D.Double(endX, endY, headX - uy * 5, headY + ux * 5));
        g.draw(new Line2D.Double(endX, endY, headX + uy * 5, headY - ux * 5));
    }
}
