package com.zendeno.core.comm.data;

import com.zendeno.agent.io.AgentInputStream;
import com.zendeno.agent.io.Transferable;
import com.zendeno.agent.probe.Probe;
import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.core.calltree.HotSpotBacktraces;
import com.zendeno.core.calltree.InvocationRecord;
import com.zendeno.core.calltree.ProbeHotSpot;
import com.zendeno.core.comm.message.ExpandResponse;
import com.zendeno.core.comm.messages.ProbeHotSpotData;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.protocol.snapshot.InvocationDetails;
import com.zendeno.core.protocol.types.FramePath;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.agent.util.data.series.ValueSeries;
import com.zendeno.core.model.CommandType;
import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.core.protocol.results.ObjectIdListEvent;
import com.zendeno.core.snapshot.ProfilingData;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The agent's answers that the GUI's session reads: written as the agent lays them out, read
 * through an {@link AgentInputStream} as the connection reads them.
 */
class AnswerWireTest {
    /**
     * Both sides of every round trip use this protocol version, so a field gated on a version is
     * written and read alike.
     */
    private static final int VERSION = 1;

    /**
     * Lays the answer out through the agent's protocol stream, as the agent would send it.
     */
    private static byte[] written(Transferable data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ProtocolOutputStream output = new ProtocolOutputStream(bytes);
        data.write(output, VERSION);
        // Flush before taking the array, so bytes still held by the stream are included.
        output.flush();
        return bytes.toByteArray();
    }

    /**
     * Reads into an empty instance and returns it. This checks that the reader uses up exactly the
     * written bytes and that writing it again gives the same bytes.
     */
    private static <T extends ProfilingData> T read(byte[] bytes, T data) throws Exception {
        AgentInputStream input = new AgentInputStream(new ByteArrayInputStream(bytes), 8);
        data.read(input, VERSION);
        // -1 means nothing is left over. A field the reader skips would leave bytes here.
        assertEquals(-1, input.read(), data.getClass().getSimpleName());
        // Equal bytes on rewrite catch a field that is read but then lost, or stored in the wrong
        // place.
        assertArrayEquals(bytes, written(data), data.getClass().getSimpleName());
        return data;
    }

    /**
     * Each answer comes back with its values and writes the same bytes again; a saved HPROF
     * dump that went to another file names both, one not saved has no file.
     */
    @Test
    void guiReadsEachAnswerAsTheAgentWroteIt() throws Exception {
        // The target file differs from the file path, so a mix-up of the two would show.
        HprofSaveResult moved = read(written(new HprofSaveResult(SaveStatus.Code.LOCAL_RECOVERABLE,
                "/readonly/dump.hprof", new File("/tmp/dump.hprof"), "read-only file system")), new HprofSaveResult());
        assertEquals(SaveStatus.Code.LOCAL_RECOVERABLE, moved.getStatus());
        assertEquals("/readonly/dump.hprof", moved.getFilePath());
        assertEquals(new File("/tmp/dump.hprof"), moved.getTargetFile());
        assertEquals("read-only file system", moved.getErrorDetail());
        // Null target file and null detail must come back as null rather than as an empty value.
        HprofSaveResult failed = read(written(new HprofSaveResult(SaveStatus.Code.FAILED, "/x.hprof", null, null)),
                new HprofSaveResult());
        assertNull(failed.getTargetFile());

        // Written and read as InfoUpdateMessage but checked through StatsUpdateMessage. Index 1
        // checks that the order of the commands is kept.
        StatsUpdateMessage stats = read(written(new InfoUpdateMessage(new ProfilingCommand(CommandType.INTERACTIVE, 1500),
                new ProfilingCommand(CommandType.HEAP_DUMP, 2500))), new InfoUpdateMessage());
        assertEquals(CommandType.HEAP_DUMP, stats.getCommands()[1].getKind());
        assertEquals(2500, stats.getCommands()[1].getTime());

        ProbesMessage probes = read(written(new ProbesMessage(Arrays.asList(new Probe("JDBC"), new Probe("Files")))),
                new ProbesMessage());
        // Comparing as lists checks that the probe map keeps the order the probes were sent in.
        assertEquals(Arrays.asList("JDBC", "Files"), Arrays.asList(probes.getProbes().keySet().toArray()));
        ProbeUpdateMessage updates = read(written(new ProbeUpdateMessage(
                Collections.singletonList(new ProbeUpdateMessage.ProbeUpdate("JDBC")))), new ProbeUpdateMessage());
        assertEquals("JDBC", updates.getUpdates().get(0).getProbeName());

        // 3 before 1 checks that the ids keep the sent order and are not sorted.
        assertEquals(Arrays.asList(3L, 1L), read(written(new ObjectIdListEvent(Arrays.asList(3L, 1L))),
                new ObjectIdListEvent()).getObjectIds());

        Map<Long, String> texts = new LinkedHashMap<Long, String>();
        texts.put(4L, "[a, b]");
        // An empty text is kept as an entry, unlike a null text, which is dropped (see the last
        // test).
        texts.put(9L, "");
        assertEquals(texts, read(written(new StringMapResult(texts)), new StringMapResult()).getValues());
    }

    /**
     * A probe hot spot keeps its descriptor and its direct and deferred backtraces, one without
     * backtraces has none; an expansion answer without a tree has no data.
     */
    @Test
    void hotSpotsAndExpansionsKeepWhatIsOptional() throws Exception {
        // A deferred tree with a child checks that the nesting survives inside a hot spot.
        InvocationFilter deferred = new InvocationFilter(3L, (short) 0);
        deferred.addChild(new InvocationFilter(4L, (short) 9));
        // The second hot spot has a descriptor without a type name and null backtraces, so both
        // optional parts are covered.
        ProbeHotSpotData hotSpots = read(written(new ProbeHotSpotData(Arrays.asList(
                new ProbeHotSpot(new ProbeDescriptor(5, "jdbc", "SELECT ?", "sql"), 3, 900L, 2L,
                        new HotSpotBacktraces(new InvocationFilter(2L, (short) 1), deferred)),
                new ProbeHotSpot(new ProbeDescriptor(6, "jdbc", "COMMIT"), 1, 10L, 0L, null)))),
                new ProbeHotSpotData());
        ProbeHotSpot first = hotSpots.getHotSpots().get(0);
        assertEquals("SELECT ?", first.getDescriptor().getValue());
        assertEquals("sql", first.getDescriptor().getTypeName());
        assertEquals(900L, first.getTotalTime());
        assertEquals(2L, first.getBacktraces().getDirectOperations().getData().getId());
        assertEquals(1, first.getBacktraces().getDeferredOperations().getChildCount());
        assertNull(hotSpots.getHotSpots().get(1).getDescriptor().getTypeName());
        assertNull(hotSpots.getHotSpots().get(1).getBacktraces());

        // A null tree reads back as null data while the request id is still kept.
        ExpandResponse empty = read(written(new ExpandResponse(8, null)), new ExpandResponse());
        assertEquals(8, empty.getRequestId());
        assertNull(empty.getData());
    }

    /**
     * An execution site answer keeps the path of each recorded invocation; a quick info answer
     * gives the node's statistics in their three groups.
     */
    @Test
    void siteInvocationsAndQuickInfoKeepTheirFigures() throws Exception {
        ExecutionSitesData sites = read(written(new ExecutionSitesData(Arrays.<InvocationRecord>asList(
                new FramePath(Arrays.asList(new InvocationNode(4L, (short) 2), new InvocationNode(9L, (short) 0)))))),
                new ExecutionSitesData());
        assertEquals(1, sites.getRecords().size());

        // Rows are the three groups. The asserts take 4 from the first row, 5 from the second and
        // 3 from the third, so swapping rows would change them.
        InvocationDetails details = read(written(new QuickInfoData(new long[][] {{10, 4, 2, 1}, {30, 8, 5, 2}, {50, 9, 7, 3}})),
                new QuickInfoData()).getDetails();
        assertEquals(4L, details.getSelf());
        assertEquals(5L, details.getSubTreeCount());
        assertEquals(3L, details.getAllSelfCount());
    }

    /**
     * A probe telemetry update keeps each probe's series; every view that shifts the sample
     * times by its own time offset gets times of its own, so the shifts do not add up.
     */
    @Test
    void telemetryUpdateGivesEachViewItsOwnTimes() throws Exception {
        DataUpdate update = read(written(new DataUpdate(new int[] {1000, 2000}, Collections.singletonList(
                new DataUpdate.ProbeData("jdbc", 7L, new ValueSeries[] {new ValueSeries(new int[] {4, 5})})))),
                new DataUpdate());
        DataUpdate.ProbeData probe = update.getProbeData().get(0);
        assertEquals("jdbc", probe.getProbeKey());
        assertEquals(7L, probe.getId());
        assertArrayEquals(new int[] {4, 5}, probe.getEventSeries()[0].getValues());
        // The times array is changed in place below.
        int[] shifted = update.getTimeline().getTimes();
        shifted[0] += 5000;
        // Adding 5000 to the returned array leaves the timeline at 1000, 2000. So each call must
        // hand out its own array, or one view's offset would shift the next.
        assertArrayEquals(new int[] {1000, 2000}, update.getTimeline().getTimes());
    }

    /**
     * An object whose text the agent answers as null is left out of the map.
     */
    @Test
    void textsThatAreNullAreLeftOut() throws Exception {
        // Built by hand as the agent sends it, because a null text cannot be put in the map to be
        // written.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream agent = new DataOutputStream(bytes);
        // Header: a long, then the int that becomes the event id (3). The long is not checked.
        agent.writeLong(5L);
        agent.writeInt(3);
        agent.writeInt(2);
        agent.writeLong(7L);
        // false marks a null text. No string follows, and the next long is the next object id.
        agent.writeBoolean(false);
        agent.writeLong(8L);
        agent.writeBoolean(true);
        agent.writeUTF("text");
        StringMapResult result = new StringMapResult();
        // Read without the rewrite check, since the result holds one entry where two were sent.
        result.read(new AgentInputStream(new ByteArrayInputStream(bytes.toByteArray()), 8), VERSION);
        assertEquals(Collections.singletonMap(8L, "text"), result.getValues());
        assertEquals(3, result.getEventId());
    }
}
