package com.zendeno.core.protocol;

import com.zendeno.agent.io.AgentInputStream;
import com.zendeno.agent.protocol.ProtocolInputStream;
import com.zendeno.agent.probe.structures.TrackingInfo;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.api.agent.ProbeObjectType;
import com.zendeno.api.agent.ProbeValueType;
import com.zendeno.core.callgraph.EdgeData;
import com.zendeno.core.callgraph.NodeData;
import com.zendeno.core.data.records.XhrTreeData;
import com.zendeno.core.model.CallTrace;
import com.zendeno.core.model.ExecutionSite;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.MethodStatistics;
import com.zendeno.core.model.NodeBase;
import com.zendeno.core.protocol.data.CallTreeResult;
import com.zendeno.core.protocol.data.TrackingUpdate;
import com.zendeno.core.protocol.response.AllocationResponse;
import com.zendeno.core.protocol.response.PayloadResponse;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.core.snapshot.CallTraceMessage;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.snapshot.ProfilingData;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The results that the agent answers the GUI's requests with, written in the agent's layout through
 * its output and read through the GUI's input; each result writes the same bytes back.
 */
class ResultWireTest {
    private static final int VERSION = 1;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final ProtocolOutputStream agent = new ProtocolOutputStream(bytes);

    /**
     * Reads the agent's bytes, requires every byte to be consumed, then writes the result back and
     * requires the very same bytes. The class name labels any failure.
     */
    private <T extends ProfilingData> T received(T data) throws IOException {
        agent.flush();
        AgentInputStream input = new AgentInputStream(new ByteArrayInputStream(bytes.toByteArray()), 8);
        data.read(input, VERSION);
        // A -1 here means the reader took every byte and no more.
        assertEquals(-1, input.read(), data.getClass().getSimpleName());
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        ProtocolOutputStream output = new ProtocolOutputStream(back);
        data.write(output, VERSION);
        output.flush();
        assertArrayEquals(bytes.toByteArray(), back.toByteArray(), data.getClass().getSimpleName());
        return data;
    }

    private void header(int eventId) throws IOException {
        // Every result starts with a long and its event id, which getEventId returns.
        agent.writeLong(5_000L);
        agent.writeInt(eventId);
    }

    /** A node's data as the agent sends it: method id, line, time and count. */
    private void node(long method, int line, long time, int count) throws IOException {
        // This 0 ends the list of children that comes before a node's values, so each call also
        // closes its node.
        agent.writeByte(0);
        agent.writeId(method);
        agent.writeShort(line);
        agent.writeLong(time);
        agent.writeInt(count);
    }

    /** What a payload node sends after its values: its flags, call sites, no other payloads. */
    private void payloadPart(int flags, int... callSites) throws IOException {
        agent.writeInt(flags);
        for (int callSite : callSites) {
            // Each call site is preceded by true; the false below ends the list.
            agent.writeBoolean(true);
            agent.writeInt(callSite);
        }
        agent.writeBoolean(false);
        agent.writeByte(0);
        agent.writeByte(0);
    }

    /**
     * An allocation tree: the root's children come before its own values, a child's children before
     * the child's; a sentinel child (2) is the shared one.
     */
    @Test
    void allocationTreeIsReadWithItsChildrenBeforeEachNode() throws Exception {
        header(11);
        // A 1 opens a child: first the root's child 2, then child 3 below it.
        agent.writeByte(1);
        agent.writeByte(1);
        node(3, 40, 64, 2);
        // A 2 opens node 2's sentinel child, which carries no data of its own.
        agent.writeByte(2);
        node(2, 12, 96, 3);
        // The root's values come last, after its whole subtree.
        node(0, 0, 96, 3);
        AllocationResponse response = received(new AllocationResponse());

        InvocationFilter root = response.getFilter();
        assertEquals(11, response.getEventId());
        assertEquals(1, root.getChildCount());
        InvocationFilter alloc = root.getChildAt(0);
        assertEquals(Long.valueOf(2), alloc.getData().getId());
        assertEquals(12, alloc.getLineNumber());
        assertEquals(96, alloc.getValue());
        assertEquals(3, alloc.getCount());
        assertEquals(2, alloc.getChildCount());
        assertEquals(Long.valueOf(3), alloc.getChildAt(0).getData().getId());
        // The sentinel child is the shared instance, so the check is by identity.
        assertSame(InvocationFilter.SENTINEL, alloc.getChildAt(1));
    }

    /** Payload trees keep each node's call sites and flags; a probe's call tree also says whether the agent consolidated it. */
    @Test
    void payloadTreesKeepTheCallSitesOfTheirNodes() throws Exception {
        header(12);
        // Only the probe's call tree carries this consolidated flag; the PayloadResponse below
        // sends none.
        agent.writeBoolean(true);
        agent.writeByte(1);
        node(4, 7, 30, 1);
        // Flags 0x100, then call sites 17 and 18, which are kept in order as the node's two
        // properties.
        payloadPart(0x100, 17, 18);
        node(0, 0, 30, 1);
        payloadPart(0);
        CallTreeResult result = received(new CallTreeResult());
        assertTrue(result.isConsolidated());
        NodeBase call = (NodeBase) result.getTreeData().getChildAt(0);
        assertEquals(2, call.getNode().getProperties().size());
        assertEquals(18, call.getNode().getProperties().get(1));
        // a flag of the mask is a payload of its own, written back as the flag
        assertEquals(-14, call.getNode().getAnnotations().get(0).getType());

        // The stream is cleared so that the second message is read from its own bytes only.
        bytes.reset();
        header(13);
        agent.writeByte(1);
        node(4, 7, 30, 1);
        payloadPart(0, 5);
        node(0, 0, 30, 1);
        payloadPart(0);
        PayloadResponse response = received(new PayloadResponse());
        assertEquals(5, ((NodeBase) response.getFilter().getChildAt(0)).getNode().getProperties().get(0));
    }

    /** The XHR tree shows the calls handled in this JVM (recorded ones), or all in the ALL scope. */
    @Test
    void xhrTreeShowsTheRecordedCallsUnlessAllAreAsked() throws Exception {
        header(14);
        agent.writeByte(1);
        node(4, 7, 30, 2);
        payloadPart(0);
        agent.writeByte(1);
        // Node 5 has zero time and count; it is shown only when all calls are asked for.
        node(5, 8, 0, 0);
        payloadPart(0);
        node(0, 0, 30, 2);
        payloadPart(0);
        XhrTreeData tree = received(new XhrTreeData());
        assertTrue(tree.hasData());
        List<Object> shown = new ArrayList<>();
        XhrTreeData.NodeFactory<String> factory = (parent, data, root, site) -> {
            if (!root) {
                shown.add(((InvocationFilter.ProfileTreeData) data).getId());
            }
            return root ? "root" : "node";
        };
        // With both flags false only node 4 is shown.
        assertEquals("root", tree.buildTree(factory, false, false));
        assertEquals(List.of(4L), shown);
        shown.clear();
        tree.buildTree(factory, true, true);
        assertEquals(List.of(4L, 5L), shown);
    }

    /** An execution site: its hand-over type and the path down to it, read and written back. */
    @Test
    void executionSiteKeepsItsTypeAndPath() throws Exception {
        // Hand-over type 2, then the path: the root, executor 11, and 12 below it.
        agent.writeInt(2);
        agent.writeByte(1);
        agent.writeByte(1);
        node(12, 3, 40, 1);
        node(11, 8, 40, 1);
        node(0, 0, 40, 1);
        agent.flush();
        ExecutionSite site = new ExecutionSite();
        // An execution site is read from a plain ProtocolInputStream and takes no version.
        site.read(new ProtocolInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(2, site.getType());
        InvocationFilter executor = site.getRoot().getChildAt(0);
        assertEquals(Long.valueOf(12), executor.getChildAt(0).getData().getId());
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        ProtocolOutputStream output = new ProtocolOutputStream(back);
        site.write(output);
        output.flush();
        assertArrayEquals(bytes.toByteArray(), back.toByteArray());
    }

    /** A call edge belongs to its caller and its callee; an edge from the root (0) only to its callee. */
    @Test
    void callGraphEdgesBelongToBothTheirNodes() throws Exception {
        header(14);
        agent.writeInt(2);
        agent.writeId(7);
        agent.writeUTF("Main.run");
        agent.writeInt(1);
        agent.writeLong(10);
        agent.writeLong(90);
        agent.writeId(8);
        agent.writeUTF("Worker.work");
        agent.writeInt(4);
        agent.writeLong(80);
        agent.writeLong(80);
        // Two edges follow, each made of caller, callee, time and count. Caller 0 is the root,
        // which has no node, so that edge joins only node 7.
        agent.writeInt(2);
        agent.writeId(0);
        agent.writeId(7);
        agent.writeLong(90);
        agent.writeInt(1);
        agent.writeId(7);
        agent.writeId(8);
        agent.writeLong(80);
        agent.writeInt(4);
        ProfileData graph = received(new ProfileData());

        NodeData run = graph.getNodes().get(7L);
        NodeData work = graph.getNodes().get(8L);
        assertEquals("Worker.work", work.getName());
        assertEquals(80, work.getSelf());
        assertEquals(2, run.getEdges().size());
        assertEquals(1, work.getEdges().size());
        EdgeData call = work.getEdges().get(0);
        // One EdgeData object sits in both nodes' lists; in run's list it follows the edge from
        // the root.
        assertSame(call, run.getEdges().get(1));
        assertEquals(Long.valueOf(7), call.getSourceId());
        assertEquals(4, call.getCount());
        assertFalse(call.getMarked());
    }

    /** The traces are made by the factory the call tracer sets, and read in order with the segment starts. */
    @Test
    void callTracesAreMadeByTheFactory() throws Exception {
        header(15);
        // Two segments starting at traces 0 and 1, then the count of traces.
        agent.writeInt(2);
        agent.writeInt(0);
        agent.writeInt(1);
        agent.writeInt(2);
        // Each trace is two ids, a time and whether it is an exit.
        agent.writeId(1);
        agent.writeId(30);
        agent.writeLong(1000);
        agent.writeBoolean(false);
        agent.writeId(1);
        agent.writeId(30);
        agent.writeLong(1500);
        agent.writeBoolean(true);
        class Row extends CallTrace {
        }
        // The factory is static, so the finally block puts the default back for other tests.
        CallTraceMessage.setTraceFactory(Row::new);
        try {
            CallTraceMessage message = received(new CallTraceMessage());
            assertArrayEquals(new int[] {0, 1}, message.getSegmentStarts());
            CallTrace[] traces = message.getTraces();
            assertTrue(traces[1] instanceof Row);
            assertEquals(30, traces[1].getMethodId());
            assertEquals(1500, traces[1].getTime());
            assertTrue(traces[1].isExit());
            assertFalse(traces[0].isExit());
        } finally {
            CallTraceMessage.setTraceFactory(CallTrace::new);
        }
    }

    /** Method statistics: the totals and each bucket's counts by thread status, in the order of the statuses. */
    @Test
    void methodStatisticsAreKeptByThreadStatus() throws Exception {
        agent.writeId(99);
        agent.writeLong(250);
        for (ThreadStatus status : ThreadStatus.values()) {
            // The totals come in the order of ThreadStatus values; adding the ordinal to 1000
            // tells them apart.
            agent.writeLong(1000 + status.ordinal());
        }
        agent.writeInt(1);
        agent.writeLong(500);
        for (ThreadStatus status : ThreadStatus.values()) {
            agent.writeInt(10 + status.ordinal());
        }
        agent.flush();
        MethodStatistics statistics = new MethodStatistics();
        statistics.read(new AgentInputStream(new ByteArrayInputStream(bytes.toByteArray()), 8), VERSION);
        assertEquals(99, statistics.getMethodId());
        assertEquals(250, statistics.getBucketWidth());
        // 1003 means BLOCKING is the fourth status; reordering ThreadStatus shifts every value
        // that is read.
        assertEquals(1003, statistics.getTotalTime(ThreadStatus.BLOCKING));
        assertEquals(500, statistics.getBuckets()[0].getDuration());
        // 11 is RUNNING's count, so RUNNING is the second status.
        assertEquals(11, statistics.getBuckets()[0].getCount(ThreadStatus.RUNNING));
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        ProtocolOutputStream output = new ProtocolOutputStream(back);
        statistics.write(output, VERSION);
        output.flush();
        assertArrayEquals(bytes.toByteArray(), back.toByteArray());
    }

    /** A tracking update: the sample times, then per probe each tracked element's first index and series. */
    @Test
    void trackingUpdateListsTheSeriesOfEachElement() throws Exception {
        header(16);
        // Two sample times follow: 0 and 50.
        agent.writeInt(2);
        agent.writeInt(0);
        agent.writeInt(50);
        agent.writeInt(1);
        agent.writeUTF("JDBC");
        agent.writeInt(1);
        agent.writeInt(1);
        agent.writeUTF("SELECT *");
        // Both enums are sent as ordinal bytes, so their order is part of the layout.
        agent.writeByte(ProbeObjectType.CONTROL_OBJECT_FROM_ID.ordinal());
        agent.writeByte(ProbeValueType.THROUGHPUT.ordinal());
        // Start index 4, then one series holding the values 3 and 5.
        agent.writeInt(4);
        agent.writeInt(1);
        agent.writeInt(2);
        agent.writeInt(3);
        agent.writeInt(5);
        TrackingUpdate update = received(new TrackingUpdate());
        assertArrayEquals(new int[] {0, 50}, update.getTimes().getValues());
        TrackingUpdate.ProbeSection section = update.getSections().get(0);
        assertEquals("JDBC", section.getProbeName());
        TrackingUpdate.Entry entry = section.getEntries().get(0);
        assertEquals(new TrackingInfo(new String[] {"SELECT *"}, ProbeObjectType.CONTROL_OBJECT_FROM_ID,
                ProbeValueType.THROUGHPUT), entry.getTrackingInfo());
        assertEquals(4, entry.getStartIndex());
        assertEquals(Arrays.toString(new int[] {3, 5}), Arrays.toString(entry.getSeries()[0].getValues()));
    }
}
