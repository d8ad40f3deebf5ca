package com.zendeno.frontend.views.monitors.panels;

import com.zendeno.agent.io.AgentInputStream;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.core.monitor.MonitorEvent;
import com.zendeno.frontend.views.monitors.panels.LockGraph.Edge;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The locking graph of contentions: a thread points to the monitor it is blocked on or waits in, the
 * monitor to its owner, so a deadlock is a cycle.
 */
class LockGraphTest {

    /**
     * Builds one event in the order MonitorEvent.read takes. That is the waiting thread, its
     * owner, the monitor id, the class name, start 100, duration -1, the blocked flag and two
     * stack ids of 0.
     */
    private static MonitorEvent event(long thread, long owner, long monitor, boolean blocked) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ProtocolOutputStream out = new ProtocolOutputStream(bytes);
        out.writeLong(thread);
        out.writeLong(owner);
        out.writeLong(monitor);
        out.writeUTF("Lock");
        out.writeLong(100);
        out.writeLong(-1);
        out.writeBoolean(blocked);
        out.writeInt(0);
        out.writeInt(0);
        out.flush();
        MonitorEvent event = new MonitorEvent();
        event.read(new AgentInputStream(new ByteArrayInputStream(bytes.toByteArray()), 8));
        return event;
    }

    private static String edge(LockGraph graph, Edge edge) {
        return graph.getNodeLabels().get(edge.getFrom()) + " -" + edge.getKind() + "-> " + graph.getNodeLabels().get(edge.getTo());
    }

    @Test
    void deadlockIsACycleOfThreadsAndMonitors() throws Exception {
        LockGraph graph = new LockGraph();
        // T1 and T2 each own the monitor the other is blocked on. T3 waits in 0xa, and T4 waits in
        // 0xc, whose owner is 0.
        graph.setContentions(Arrays.asList(event(1, 2, 0xa, true), event(2, 1, 0xb, true), event(3, 2, 0xa, false),
            event(4, 0, 0xc, false)), id -> "T" + id);

        // Nodes come in order of first appearance, and a monitor is labelled with its class and
        // hex id. Owner 0 gives no node.
        assertEquals(Arrays.asList("T1", "Lock [0xa]", "T2", "Lock [0xb]", "T3", "T4", "Lock [0xc]"), graph.getNodeLabels());
        List<Edge> edges = graph.getEdges();
        // Monitor 0xa gets a single OWNED edge although two threads point to it. A false blocked
        // flag gives WAITING, and 0xc has no owner edge.
        assertEquals(Arrays.asList("T1 -BLOCKED-> Lock [0xa]", "Lock [0xa] -OWNED-> T2", "T2 -BLOCKED-> Lock [0xb]",
            "Lock [0xb] -OWNED-> T1", "T3 -WAITING-> Lock [0xa]", "T4 -WAITING-> Lock [0xc]"),
            Arrays.asList(edges.stream().map(e -> edge(graph, e)).toArray()));

        // The graph is painted into an image of its own size. Each box colour only has to appear
        // somewhere in it.
        graph.setSize(600, 400);
        BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        graph.paint(g);
        g.dispose();
        assertTrue(contains(image, new Color(0xDD, 0xE8, 0xF8)), "thread boxes");
        assertTrue(contains(image, new Color(0xF4, 0xE8, 0xC8)), "monitor boxes");
    }

    /**
     * Scans every pixel and stops at the first exact RGB match.
     */
    private static boolean contains(BufferedImage image, Color color) {
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) == color.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }
}
