/*
 * Reads the agent's answer to a snapshot open request. After the common header it reads a version
 * code, the recorded state, two time-stamp indexes, and the paths of a transferred data file and
 * an optional heap dump. readData pulls telemetry ids, probe data and probe events from that file
 * into the snapshot source's collector. The session handler then reads the session data, either
 * from the same file for old versions or from the snapshot file, located through an 18-byte
 * trailer. Afterwards the primary index answers lookup and reverseLookup, and RecordedState
 * reports what was recorded.
 */
package com.zendeno.core.snapshot;

import com.zendeno.agent.io.AgentInput;
import com.zendeno.agent.io.AgentInputStream;
import com.zendeno.agent.io.AgentOutput;
import com.zendeno.agent.io.Transferable;
import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.context.ProbeContext2;
import com.zendeno.agent.probe.context.SnapshotProbeData;
import com.zendeno.agent.probe.structures.CallTreePayload;
import com.zendeno.agent.util.TempDirectories;
import com.zendeno.agent.util.collections.primitive.IntList;
import com.zendeno.agent.util.collections.primitive.LongLongHashMap;
import com.zendeno.agent.util.collections.primitive.LongLongIterator;
import com.zendeno.agent.util.collections.primitive.LongLongMap;
import com.zendeno.core.analysis.TimeIndex;
import com.zendeno.core.session.Command;
import com.zendeno.core.session.SessionFactory;
import com.zendeno.core.connection.AgentTask;
import com.zendeno.core.connection.ZendeNoConnection;
import com.zendeno.core.data.ProbeEvent;
import com.zendeno.core.session.SessionHandler;
import com.zendeno.core.util.collections.maps.HashKeyValueMap;
import com.zendeno.core.util.collections.maps.KeyValueMap;
import com.zendeno.core.util.io.StreamUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class SnapshotLoader extends ProfilingData implements TimeIndex {

    /**
     * Negative values that arrive in place of a snapshot version. getErrorMessage turns them into
     * text, and ERROR_UNKNOWN falls through to the default message.
     */
    public static final int ERROR_NEWER_SNAPSHOT = -1002;
    public static final int ERROR_UNKNOWN = -1003;
    public static final int ERROR_PERFINO_TOO_RECENT = -1004;
    public static final int ERROR_VERSION_5_1 = -1005;
    public static final int ERROR_VERSION_8_0 = -1006;

    /**
     * Supplies the snapshot file, the load flags and the collector that readData fills.
     */
    private AgentTask snapshotSource;
    private int snapshotVersion;
    /**
     * Created up front and never reassigned, so getRecordedState never returns null; read fills it
     * in place.
     */
    private RecordedState recordedState = new RecordedState();
    /**
     * Set when reading throws or when markFailed is called. It is kept apart from failed, which
     * the agent itself reports.
     */
    private boolean loadFailed;
    private SessionHandler sessionHandler;
    /**
     * Maps time stamps to sequence numbers and is filled by readIndexes.
     */
    private LongLongMap primaryIndex;
    /**
     * Set by readIndexes, passed by readData to every probe and event reader, and cleared once
     * readData returns.
     */
    private LongLongMap secondaryIndex;
    /**
     * Lazily built inverse of primaryIndex; see getIndex.
     */
    private LongLongMap cachedIndex;
    /**
     * The heap dump is either a whole temporary file read from offset 0, or the snapshot file
     * itself read from dumpOffset when the dump was stored uncompressed.
     */
    private File dumpFile;
    private long dumpOffset;
    private long dumpLength;
    private ZendeNoConnection connection;

    /**
     * Set only on the path for versions below 41 and when a compressed heap dump is unpacked to a
     * temporary file.
     */
    private boolean loaded;

    public SnapshotLoader(SessionHandler sessionHandler, AgentTask snapshotSource, ZendeNoConnection connection) {
        this.sessionHandler = sessionHandler;
        this.snapshotSource = snapshotSource;
        this.connection = connection;
    }

    public int getSnapshotVersion() {
        return snapshotVersion;
    }

    /**
     * Unchecked mode is switched on for the connection while reading and switched off again in
     * finally. Any throwable is printed and turns into loadFailed instead of propagating.
     */
    @Override
    public void read(final AgentInput input, final int version) throws IOException {
        super.read(input, version);
        try {
            connection.setUnchecked(true);
            snapshotVersion = input.readInt();
            // A second int follows the version; its value is not used.
            input.readInt();
            // If the agent reports failure, nothing after this flag is read.
            failed = input.readBoolean();
            if (failed) {
                return;
            }

            // Version codes above 10000 are not parsed here; the session handler opens the session
            // straight from the connection.
            if (snapshotVersion > 10000) {
                sessionHandler.openFromConnection(connection);
                return;
            }

            // Zero or negative codes, such as ERROR_NEWER_SNAPSHOT at -1002, leave the rest
            // unread. failed is still false at this point, so getErrorMessage is what reports
            // them.
            if (snapshotVersion <= 0) {
                // an error occurred
                return;
            }

            // The recorded state must come before the indexes, and readIndexes must run before
            // readData, because readData passes secondaryIndex on to the probe and event readers.
            recordedState.readFrom(input, version);
            readIndexes(input);

            failed = input.readBoolean();
            if (failed) {
                return;
            }
            // The path bytes are decoded as UTF-8 when this flag is set, and otherwise with the
            // platform default charset. Their count is an unsigned short, so at most 65535 bytes.
            boolean utf8 = input.readBoolean();
            byte[] buffer = new byte[input.readUnsignedShort()];
            input.readFully(buffer);
            File dataFile = new File(utf8 ? new String(buffer, "UTF-8") : new String(buffer));

            // An optional second path, decoded the same way, names an existing heap dump file.
            if (input.readBoolean()) {
                buffer = new byte[input.readUnsignedShort()];
                input.readFully(buffer);
                dumpFile = new File(utf8 ? new String(buffer, "UTF-8") : new String(buffer));
            }

            // The agent's data file is read with the same stream configuration as the connection
            // input.
            AgentInputStream dataInput = new AgentInputStream(new BufferedInputStream(new FileInputStream(dataFile)), input.getConfig());

            readData(dataInput, snapshotVersion);
            secondaryIndex = null;
            // Before version 41 the session data and any heap dump follow directly in the data
            // file, so the same stream is read on past readData before it is closed and deleted.
            if (snapshotVersion < 41) {
                // older snapshot versions keep all data in the transferred file
                loaded = true;
                sessionHandler.readSnapshotData(dataInput, snapshotVersion, primaryIndex, connection);
                // heap dump data following the snapshot data in the same file
                if ((snapshotSource.getLoadIndex() & SessionFactory.LOAD_HEAP_DUMP) > 0 && dataInput.available() > 0) {
                    // The bytes left after the session data are copied out as the heap dump, but
                    // only when the load flags request it; dumpOffset stays 0.
                    dumpFile = File.createTempFile("jps", ".dmp", TempDirectories.getTempDirectory());
                    copyStream(dataInput, dumpFile);
                    dumpLength = dumpFile.length();
                }
                dataInput.close();
                dataFile.delete();
            } else {
                // From version 41 the data file holds only what readData consumed, so it is
                // deleted right away and the rest comes from the snapshot file.
                dataInput.close();
                dataFile.delete();

                // trailer at the end of the snapshot file
                long trailerOffset;
                long length;
                boolean compressed;
                long heapLength;
                boolean heapCompressed;
                try (RandomAccessFile file = new RandomAccessFile(snapshotSource.getFile(), "r")) {
                    // The trailer is the last 18 bytes, boolean, long, boolean and long, in the
                    // order SnapshotSaver writes them. For a 1000-byte file it starts at 982.
                    trailerOffset = file.length() - 18;
                    file.seek(trailerOffset);
                    compressed = file.readBoolean();
                    // Holds the byte offset at which the session data starts, which SnapshotSaver
                    // writes as the file length measured after the payload.
                    length = file.readLong();
                    heapCompressed = file.readBoolean();
                    // Offset of the heap dump section, or 0 when no dump was stored, in which case
                    // the heap branch below is skipped.
                    heapLength = file.readLong();
                }
                // Skips to the session data, then reads it through GZIP when the compressed flag
                // was written as true.
                if (length > 0) {
                    FileInputStream stream = new FileInputStream(snapshotSource.getFile());
                    StreamUtil.skipFully(stream, length);
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(stream);
                    dataInput = new AgentInputStream(compressed ? new GZIPInputStream(bufferedInputStream) : bufferedInputStream, input.getConfig());
                    sessionHandler.readSnapshotData(dataInput, snapshotVersion, primaryIndex, connection);
                    dataInput.close();
                }
                if ((snapshotSource.getLoadIndex() & SessionFactory.LOAD_HEAP_DUMP) > 0 && heapLength > 0) {
                    if (heapCompressed) {
                        // A compressed dump is unpacked into a temporary file, which then holds
                        // the dump starting at offset 0.
                        loaded = true;
                        // copy heap dump to temp file
                        dumpFile = File.createTempFile("jps", ".dmp", TempDirectories.getTempDirectory());
                        FileInputStream heapDumpInputStream = new FileInputStream(snapshotSource.getFile());
                        StreamUtil.skipFully(heapDumpInputStream, heapLength);
                        InputStream inputStream = new GZIPInputStream(new BufferedInputStream(heapDumpInputStream));
                        copyStream(inputStream, dumpFile);
                        inputStream.close();
                        dumpLength = dumpFile.length();
                    } else {
                        // An uncompressed dump is used in place. dumpOffset is its start and
                        // dumpLength takes the trailer offset, which is where the dump bytes end.
                        // For a dump at 600 in a 1000-byte file these are 600 and 982.
                        dumpFile = snapshotSource.getFile();
                        dumpOffset = heapLength;
                        dumpLength = trailerOffset;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            loadFailed = true;
        } finally {
            connection.setUnchecked(false);
        }
    }

    /**
     * On the first call, builds a map from sequence number back to time stamp by swapping each
     * primaryIndex entry, then caches it. Returns null while primaryIndex is unset.
     */
    public LongLongMap getIndex() {
        if (cachedIndex == null && primaryIndex != null) {
            cachedIndex = new LongLongHashMap();
            LongLongIterator it = primaryIndex.iterator();
            while (it.hasNext()) {
                it.advance();
                cachedIndex.put(it.value(), it.key());
            }
        }
        return cachedIndex;
    }

    /**
     * Maps a time stamp to its sequence number through primaryIndex, so read must have filled the
     * index first.
     */
    @Override
    public long lookup(long beginTime) {
        return primaryIndex.get(beginTime);
    }

    /**
     * Takes a value from the primary index and returns its time stamp, through the reversed map
     * that getIndex builds.
     */
    @Override
    public long reverseLookup(long beginTime) {
        return getIndex().get(beginTime);
    }

    /**
     * Reads the data file's sections in this order: legacy ids (versions 28 to 37), telemetry ids
     * and per-probe data (30 and up), probe events until a false flag, and probe descriptors (30
     * and up). The results go into the snapshot source's collector rather than into this object.
     */
    private void readData(final AgentInput input, final int version) throws IOException {
        if (version >= 28 && version < 38) {
            final IntList legacyIds = new IntList();
            // Each id is preceded by a true flag, and a false flag ends the list.
            while (input.readBoolean()) {
                legacyIds.add(input.readInt());
            }
            // send the legacy ids from the snapshot to the agent
            connection.sendCommand(Command.SNAPSHOT_UPDATE_LEGACY, new Transferable() {
                @Override
                public void read(AgentInput input, int version) throws IOException {
                }

                @Override
                public void write(AgentOutput output, int version) throws IOException {
                    output.writeInt(legacyIds.size());
                    for (int i = 0; i < legacyIds.size(); i++) {
                        output.writeInt(legacyIds.get(i));
                    }
                }
            });
        }
        if (version >= 30) {
            // telemetry event ids
            final IntList telemetryEventIds = snapshotSource.getCollector().telemetryTimes;
            int telemetryCount = input.readInt();
            telemetryEventIds.ensureCapacity(telemetryCount);
            for (int j = 0; j < telemetryCount; j++) {
                telemetryEventIds.add(input.readInt());
            }

            // probe specific data
            while (input.readBoolean()) {
                String probeKey = input.readUTF();
                ProbeContext2 probeContext = snapshotSource.getCollector().getProbeContext(probeKey);
                // A probe the collector does not know yet gets a new context with a
                // SnapshotProbeData payload, which the cast below relies on.
                if (probeContext == null) {
                    probeContext = new ProbeContext2(probeKey, SnapshotProbeData.class, null);
                    snapshotSource.getCollector().addProbeContext(probeContext);
                }
                SnapshotProbeData ctx = (SnapshotProbeData) probeContext.getPayload();
                ctx.read(input, secondaryIndex, connection, version);
            }
        }

        // This map is built for every version, but only events below version 30 are looked up in
        // it by their type.
        KeyValueMap<Object, ProbeContext2> keyContextMap = new HashKeyValueMap<>();
        for (ProbeContext2 context : snapshotSource.getCollector().allContexts) {
            keyContextMap.put(context.getKey(), context);
        }

        Map<Integer, CallTreePayload> callTreeVertexMap = getCallTreeMap();

        while (input.readBoolean()) {
            ProbeEvent event = new ProbeEvent();
            event.read(input, secondaryIndex, connection, version);

            // Below version 30 there is no per-probe section, so each event is also attached to
            // the context whose key equals its type. Events with no matching context still reach
            // the call tree payloads.
            if (version < 30) {
                ProbeContext2 c = keyContextMap.get(event.getType());
                if (c != null) {
                    c.addEvent(event);
                }
            }

            // merge the event into the call tree payloads
            Integer callTreeId = event.getCallTreeId();
            CallTreePayload cpv = callTreeVertexMap.get(callTreeId);
            // The first event for a call tree id creates the payload, and later events with the
            // same id are added to it.
            if (cpv == null) {
                callTreeVertexMap.put(callTreeId, new CallTreePayload(event, Integer.MAX_VALUE, null));
            } else {
                cpv.add(event, null);
            }
        }
        if (version >= 30) {
            ProbeHandler.readDescriptors(input, connection);
        }
    }

    private Map<Integer, CallTreePayload> getCallTreeMap() {
        return snapshotSource.getCollector().getCallTreePayloadMap();
    }

    /**
     * Reads two time-stamp indexes, each a run of entries that are preceded by a true flag and
     * ended by a false one. Time stamps take indexByteCount bytes each. Primary values are compact
     * longs, and secondary values are full 8-byte longs.
     */
    private void readIndexes(final AgentInput input) throws IOException {
        int indexByteCount = input.readInt();
        primaryIndex = new LongLongHashMap();

        while (input.readBoolean()) {
            long timeStamp = input.readBytesAsLong(indexByteCount);
            long sequenceNumber = input.readCompactLong();
            primaryIndex.put(timeStamp, sequenceNumber);
        }

        secondaryIndex = new LongLongHashMap();

        while (input.readBoolean()) {
            long timeStamp = input.readBytesAsLong(indexByteCount);
            long sequenceNumber = input.readLong();
            secondaryIndex.put(timeStamp, sequenceNumber);
        }
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public boolean isTransient() {
        return true;
    }

    @Override
    public boolean isLongRunning() {
        return true;
    }

    /**
     * Copies in 8192-byte chunks until the end of the stream. Only the output is closed, so
     * callers close inputStream themselves.
     */
    private static void copyStream(InputStream inputStream, File file) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            int len;
            byte[] buffer = new byte[8192];
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    public File getDumpFile() {
        return dumpFile;
    }

    public long getDumpOffset() {
        return dumpOffset;
    }

    public long getDumpLength() {
        return dumpLength;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    /**
     * Whether the agent could not load the snapshot or the session could not read it.
     */
    public boolean hasFailed() {
        return failed || loadFailed;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * Chooses the text by snapshotVersion, which read leaves at the agent's negative error code.
     * ERROR_UNKNOWN and every other value, including a real version, get the generic message.
     */
    public String getErrorMessage() {
        switch (snapshotVersion) {
            case ERROR_NEWER_SNAPSHOT:
                return "Sorry, this snapshot cannot be opened with this version of ZendeNo.\n"
                       + "It has been saved with a more recent version.";
            case ERROR_VERSION_5_1:
                return "Sorry, this snapshot cannot be opened with this version of ZendeNo.\n"
                       + "Please use ZendeNo 5.1.";
            case ERROR_VERSION_8_0:
                return "Sorry, this snapshot cannot be opened with this version of ZendeNo.\n"
                       + "Please use ZendeNo 8.0.";
            case ERROR_PERFINO_TOO_RECENT:
                return "Sorry, this snapshot cannot be opened with this version of ZendeNo.\n"
                       + "The perfino version is too recent.";
            default:
                return "An error occurred while loading the snapshot file.";
        }
    }

    /**
     * Records a failure found outside read, keeping the file in the field shared with getFile.
     */
    public void markFailed(Throwable throwable, File file) {
        this.file = file;
        exception = throwable;
        loadFailed = true;
    }

    public RecordedState getRecordedState() {
        return recordedState;
    }

    /**
     * Which kinds of data the snapshot recorded. Each has-method returns its flag, and when the
     * flag is false it leaves text naming the missing data in getFailureReason.
     */
    public static class RecordedState {
        private String failureReason;
        private boolean available;
        private boolean cpuData;
        private boolean allocationData;
        private boolean monitorData;
        private boolean methodStatistics;
        private boolean callTracer;
        private boolean threadDumps;
        private boolean heapDump;
        private boolean probesAvailable;
        private Map<String, ProbeRecordedState> probeStates = new HashMap<>();

        /**
         * Reads eight flags in fixed order, then a byte count and that many bytes of per-probe
         * state. A count of 0 or less leaves probesAvailable false and the probe map empty.
         */
        public void readFrom(DataInput input, int version) throws IOException {
            available = input.readBoolean();
            cpuData = input.readBoolean();
            allocationData = input.readBoolean();
            monitorData = input.readBoolean();
            methodStatistics = input.readBoolean();
            callTracer = input.readBoolean();
            threadDumps = input.readBoolean();
            heapDump = input.readBoolean();
            int size = input.readInt();
            if (size > 0) {
                byte[] probeStateData = new byte[size];
                input.readFully(probeStateData);
                readProbeStates(probeStateData, version);
                probesAvailable = true;
            }
        }

        /**
         * Parses the block from its own byte array, so a short block ends in an EOFException here
         * rather than reading into the agent stream. Entries run while a true flag precedes them,
         * and a repeated key replaces the earlier state.
         */
        private void readProbeStates(byte[] probeStateData, int version) throws IOException {
            DataInput input = new DataInputStream(new ByteArrayInputStream(probeStateData));
            while (input.readBoolean()) {
                String key = input.readUTF();
                ProbeRecordedState probeRecordedState = new ProbeRecordedState(input, version, this);
                probeStates.put(key, probeRecordedState);
            }
        }

        public boolean isAvailable() {
            return available;
        }

        public boolean hasCpuData() {
            return check(cpuData, "CPU data");
        }

        public boolean hasAllocationData() {
            return check(allocationData, "allocation data");
        }

        public boolean hasMonitorData() {
            return check(monitorData, "monitor data");
        }

        public boolean hasMethodStatistics() {
            return check(methodStatistics, "method statistics data");
        }

        public boolean hasCallTracerData() {
            return check(callTracer, "call tracer data");
        }

        public boolean hasThreadDumps() {
            return check(threadDumps, "thread dump data");
        }

        public boolean hasHeapDump() {
            return check(heapDump, "heap dump data");
        }

        public boolean hasProbeData() {
            return check(probesAvailable, "probe data");
        }

        public Set<String> getProbeNames() {
            return probeStates.keySet();
        }

        /**
         * Returns null for an unknown probe and sets the failure reason in that case.
         */
        public ProbeRecordedState getProbeState(String probeName) {
            ProbeRecordedState probeRecordedState = probeStates.get(probeName);
            check(probeRecordedState != null, "corresponding probe data");
            return probeRecordedState;
        }

        public String getFailureReason() {
            return failureReason;
        }

        /**
         * A true flag leaves the reason untouched, so getFailureReason keeps the text of the last
         * failed check even after later checks pass.
         */
        private boolean check(boolean flag, String failureReason) {
            if (!flag) {
                this.failureReason = failureReason;
            }
            return flag;
        }

        @Override
        public String toString() {
            return "RecordedState{" +
                   "available=" + available +
                   ", cpuData=" + cpuData +
                   ", heap=" + allocationData +
                   ", monitor=" + monitorData +
                   ", methodStats=" + methodStatistics +
                   ", callTracer=" + callTracer +
                   ", threadDumps=" + threadDumps +
                   ", heapDump=" + heapDump +
                   ", probesAvailable=" + probesAvailable +
                   ", probeState=" + probeStates +
                   '}';
        }
    }

    /**
     * Four per-probe flags read in fixed order. Its checks report through the owning
     * RecordedState, so a failure sets that object's reason.
     */
    public static class ProbeRecordedState {
        private boolean recorded;
        private boolean recordedEvents;
        private boolean recordedSpecial;
        private boolean recordedTracking;
        private RecordedState state;

        public ProbeRecordedState(DataInput input, int version, RecordedState state) throws IOException {
            recorded = input.readBoolean();
            recordedEvents = input.readBoolean();
            recordedSpecial = input.readBoolean();
            recordedTracking = input.readBoolean();
            this.state = state;
        }

        public boolean isRecorded() {
            return state.check(recorded, "corresponding probe data");
        }

        public boolean hasRecordedEvents() {
            return state.check(recordedEvents, "corresponding probe events");
        }

        public boolean hasRecordedSpecial() {
            return state.check(recordedSpecial, "corresponding special probe data");
        }

        public boolean hasRecordedTracking() {
            return state.check(recordedTracking, "corresponding probe tracker data");
        }

        @Override
        public String toString() {
            return "ProbeRecordedState{" +
                   "recorded=" + recorded +
                   ", recordedEvents=" + recordedEvents +
                   ", recordedSpecial=" + recordedSpecial +
                   ", recordedTracking=" + recordedTracking +
                   '}';
        }
    }

}
