package com.zendeno.core.comm.request;

import com.zendeno.agent.io.AgentInputStream;
import com.zendeno.agent.io.Transferable;
import com.zendeno.agent.probe.payload.MergeablePayloadInfo;
import com.zendeno.agent.probe.structures.TrackingInfo;
import com.zendeno.agent.protocol.ProtocolInputStream;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.api.agent.ProbeObjectType;
import com.zendeno.api.agent.ProbeValueType;
import com.zendeno.core.comm.graph.CallGraphRequest;
import com.zendeno.core.comm.protocol.ProbeHotSpotRequest;
import com.zendeno.core.comm.request.heap.HeapAllocationHotspotsRequest;
import com.zendeno.core.comm.request.heap.HeapAllocationsRequest;
import com.zendeno.core.comm.requests.InvocationTreeRequest;
import com.zendeno.core.comm.request.heap.HeapDumpRequest;
import com.zendeno.core.comm.request.heap.IncomingReferencesRequest;
import com.zendeno.core.comm.request.heap.OutgoingReferencesRequest;
import com.zendeno.core.comm.request.heap.ToStringRequest;
import com.zendeno.core.model.ExecutionSite;
import com.zendeno.core.model.FilterAction;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.MethodMatcher;
import com.zendeno.core.model.ObjectRef;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.filter.FilterSet;
import com.zendeno.core.protocol.commands.TrackingCommand;
import com.zendeno.core.protocol.data.CommandReply;
import com.zendeno.core.protocol.request.AllocationRequest;
import com.zendeno.core.protocol.request.PayloadRequest;
import com.zendeno.core.protocol.requests.TreeRequest;
import com.zendeno.core.protocol.requests.MonitorStatisticsRequest;
import com.zendeno.core.protocol.requests.MonitorStatisticsType;
import com.zendeno.core.protocol.types.FramePath;
import com.zendeno.core.session.mbean.MBeanDataRequest;
import com.zendeno.core.session.mbean.MBeanDomainsRequest;
import com.zendeno.core.session.parameters.Liveness;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.session.filter.ClassFilter;
import com.zendeno.core.settings.profiling.ThreadStatus;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The requests that the GUI writes and the agent reads, and the agent's reply the other way.
 */
class RequestWireTest {
    /**
     * Both sides of every round trip use this protocol version.
     */
    private static final int VERSION = 1;

    private static byte[] written(Transferable data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ProtocolOutputStream output = new ProtocolOutputStream(bytes);
        // Flushed before the bytes are taken, so nothing held in the stream is missed.
        data.write(output, VERSION);
        output.flush();
        return bytes.toByteArray();
    }

    /**
     * Each request, as the GUI makes it, is read by the agent's side into an empty request of its
     * class, which consumes all that was written and writes the same bytes back; the thread ids of
     * a call graph are null for all threads, and a method filter tree reads back with its nesting.
     */
    @Test
    void agentReadsEachRequestAsTheGuiWroteIt() throws Exception {
        // The negative short -2 checks that the sign survives the round trip.
        List<InvocationNode> path = Arrays.asList(new InvocationNode(7L, (short) 12), new InvocationNode(9L, (short) -2));
        FilterSet filter = new FilterSet();
        filter.addInvocationId(42L);
        filter.addInvocations(path.subList(0, 1));
        // A LinkedHashSet fixes the order of the thread ids, so the rewritten bytes can match byte
        // for byte.
        CallGraphRequest filtered = new CallGraphRequest(new LinkedHashSet<Long>(Arrays.asList(3L, 5L)),
                ElementType.CLASS, ThreadStatus.NET_IO, path);
        filtered.setFilter(filter);
        // Node 7 has children 9 (which has child 3) and 5. Reading this back needs each node's own
        // child count, not one count for the whole tree.
        InvocationFilter methodFilter = new InvocationFilter(7L, (short) 12);
        methodFilter.appendChild(new InvocationFilter(9L, (short) -2));
        methodFilter.getChildAt(0).appendChild(new InvocationFilter(3L, (short) 40));
        methodFilter.appendChild(new InvocationFilter(5L, (short) 0));
        AllocationRequest allocations = new AllocationRequest(false, ElementType.METHOD, Liveness.LIVE, methodFilter,
                Arrays.asList(methodFilter.getData()), false, new com.zendeno.core.protocol.request.ClassFilter("java.lang.String"), true, path);
        allocations.setSettings(filter);
        PayloadRequest payloads = new PayloadRequest(ElementType.METHOD, new LinkedHashSet<Long>(Arrays.asList(3L)),
                ThreadStatus.RUNNING, 4, path, true);
        // The probe configuration is given as a lambda and only its text is expected on the wire.
        payloads.setProbe(() -> "SELECT *");
        ToStringRequest strings = new ToStringRequest();
        strings.add(11L, 11L, false);
        strings.add(12L, 4L, true);
        // Most requests appear both with and without their optional parts (a null matcher, a null
        // file, null thread ids, null filters), so each null branch is read as well.
        List<Transferable> requests = Arrays.asList(
                new MonitorRequest(true, 100, 100000), new ViewFilterRequest(new MethodMatcher("com.acme., -java.", null)),
                new ViewFilterRequest(null), strings, new HeapDumpRequest(true, false, true, false, true)
                        .setReferenceOption(HeapDumpRequest.SOFT_REFERENCES | HeapDumpRequest.FINALIZER_REFERENCES), new OutgoingReferencesRequest(2, true),
                new IncomingReferencesRequest(3, false, 20, Arrays.asList(new ObjectRef(5L), new ObjectRef(6L)), true),
                new BooleanRequest(true), new HeapUsageRequest(true), new ThreadDumpRequest(false),
                new MonitorTagRequest(77), new ControlObjectTagRequest("jdbc:h2:mem", 2),
                new HprofDumpRequest("/tmp/dump.hprof", true), new HprofDumpRequest(null, false),
                new ProbeEventRequest("Files"), new TraceRecordRequest(true, false, 6),
                new TriggerGroupsRequest(true, Arrays.asList("startup", "load")),
                new FramePath(path), new ExpandNodeRequest(path, 5, 3), filtered,
                new CallGraphRequest(null, ElementType.METHOD, ThreadStatus.ALL, Collections.<InvocationNode>emptyList()),
                new MonitorStatisticsRequest(MonitorStatisticsType.MONITOR_CLASSES),
                new TrackingCommand("JDBC", new TrackingInfo(new String[] {"SELECT *", "UPDATE"},
                        ProbeObjectType.CONTROL_OBJECT_FROM_ID, ProbeValueType.THROUGHPUT), false),
                new MBeanDataRequest("java.lang:type=Memory", true, false), new MBeanDomainsRequest(true),
                new HeapAllocationsRequest(4, 8, 0, 2, methodFilter, Arrays.asList(methodFilter.getChildAt(0).getData())),
                new HeapAllocationHotspotsRequest(4, 1, true, Arrays.asList(17L, 18L)), allocations,
                new AllocationRequest(true, ElementType.PACKAGE, Liveness.GCED, null, null, true, null, 7, false, path),
                payloads, new InvocationTreeRequest(ElementType.CLASS, path, null, methodFilter, null, ThreadStatus.NET_IO, false),
                new ProbeHotSpotRequest("jdbc", Collections.singleton(3L), ThreadStatus.ALL, "Statement",
                        Arrays.asList(2, 9), path),
                new RecordingRequest(true, Arrays.asList(new ClassFilter(FilterAction.IGNORED, "java."),
                        new ClassFilter(FilterAction.PROFILED, "com.acme."))),
                new TreeRequest(null, Collections.singleton(3L), ThreadStatus.NET_IO, "JDBC", ElementType.CLASS,
                        methodFilter, 10000).withProbeConfig(() -> "SELECT *"),
                new TreeRequest(null, null, ThreadStatus.ALL, "JDBC", ElementType.METHOD, null, 0));
        for (Transferable request : requests) {
            byte[] sent = written(request);
            ProtocolInputStream agent = new ProtocolInputStream(new ByteArrayInputStream(sent));
            // Every request class needs a no-argument constructor this test can reach. Otherwise
            // the reflective call throws.
            Transferable received = request.getClass().getDeclaredConstructor().newInstance();
            received.read(agent, VERSION);
            // -1 means the agent's reader took exactly the bytes the GUI wrote.
            assertEquals(-1, agent.read(), request.getClass().getSimpleName());
            // Equal bytes on rewrite catch a field that was read but not kept.
            assertArrayEquals(sent, written(received), request.getClass().getSimpleName());
        }
    }

    /**
     * An execution site's invocations are asked for by the site's path, the first child of each
     * node below the root.
     */
    @Test
    void siteInvocationsNameTheSitePath() throws Exception {
        // The root is not part of the site's path. The path starts at its child.
        InvocationFilter root = new InvocationFilter(0L, (short) 0);
        InvocationFilter executor = new InvocationFilter(11L, (short) 8);
        root.appendChild(executor);
        executor.appendChild(new InvocationFilter(12L, (short) 3));
        // 13 is a second child, so it is left out of the path.
        executor.appendChild(new InvocationFilter(13L, (short) 5));
        ByteArrayOutputStream agentBytes = new ByteArrayOutputStream();
        ProtocolOutputStream agent = new ProtocolOutputStream(agentBytes);
        // This 2 is read back with the site and reappears after the element type in the request.
        agent.writeInt(2);
        root.writeTree(agent);
        agent.flush();
        ExecutionSite site = new ExecutionSite();
        site.read(new ProtocolInputStream(new ByteArrayInputStream(agentBytes.toByteArray())));

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        ProtocolOutputStream gui = new ProtocolOutputStream(expected);
        // The element type goes out as its ordinal in one byte, so reordering ElementType changes
        // the wire.
        gui.writeByte(ElementType.METHOD.ordinal());
        gui.writeInt(2);
        FramePath.writeFrames(gui, Arrays.asList(new InvocationNode(11L, (short) 8), new InvocationNode(12L, (short) 3)));
        // 5000 and then 4 follow the path, in the order the constructor takes them.
        gui.writeLong(5_000L);
        gui.writeInt(4);
        gui.flush();
        assertArrayEquals(expected.toByteArray(), written(new SiteInvocationsRequest(ElementType.METHOD, site, 5_000L, 4)));
    }

    /**
     * The agent's reply to a command is the response header, whose event id names the command.
     */
    @Test
    void replyNamesTheCommandThatItAnswers() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream agent = new DataOutputStream(bytes);
        // Header: a long, then the int that becomes the command id. The long 1000 must come back
        // on rewrite.
        agent.writeLong(1_000L);
        agent.writeInt(31);
        CommandReply reply = new CommandReply();
        reply.read(new AgentInputStream(new ByteArrayInputStream(bytes.toByteArray()), 8), VERSION);
        assertEquals(31, reply.getCommandId());
        assertArrayEquals(bytes.toByteArray(), written(reply));
    }

    /**
     * A probe payload keeps its times by thread state; each status reads its own column, and a
     * status id that no status has gives none.
     */
    @Test
    void threadStatusReadsItsTimesOfAPayload() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream agent = new DataOutputStream(bytes);
        agent.writeInt(1);
        agent.writeInt(0);
        agent.writeInt(4);
        agent.writeLong(0L);
        // 5 here, and five times follow.
        agent.writeByte(5);
        for (long time : new long[] {10, 20, 30, 40, 100}) {
            agent.writeLong(time);
        }
        MergeablePayloadInfo payload = new MergeablePayloadInfo();
        payload.read(new ProtocolInputStream(new ByteArrayInputStream(bytes.toByteArray())), id -> null, 0);

        // Indexed by status id, so the ids must run from 0 to one less than the number of
        // statuses.
        long[] times = new long[ThreadStatus.values().length];
        for (ThreadStatus status : ThreadStatus.values()) {
            times[status.getId()] = payload.getTime(ThreadStatus.fromId(status.getId()).getTimeKey());
        }
        // The status with id 0 takes 100, the last time written. Ids 1 to 4 take 10 to 40 in
        // order.
        assertArrayEquals(new long[] {100, 10, 20, 30, 40}, times);
        // One past the last id gives null rather than an exception.
        assertNull(ThreadStatus.fromId(ThreadStatus.values().length));
    }
}
