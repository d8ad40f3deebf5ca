package com.zendeno.core.analysis;

import com.sun.management.HotSpotDiagnosticMXBean;
import com.zendeno.agent.util.FileUtil;
import com.zendeno.attach.TargetJvm;
import com.zendeno.core.analysis.heap.HeapAnalyzerFactory;
import com.zendeno.core.agent.heap.query.RetainedObjectsQuery;
import com.zendeno.core.api.query.spec.SelectionMode;
import com.zendeno.core.api.query.spec.SelectionQuery;
import com.zendeno.core.command.heap.selection.CollectionContentSelection;
import com.zendeno.core.command.heap.selection.LoadedInstanceSelection;
import com.zendeno.core.command.request.heap.ClassFilterRequest;
import com.zendeno.core.command.request.heap.ClassesRequest;
import com.zendeno.core.command.request.heap.HeapItemsRequest;
import com.zendeno.core.comm.request.heap.HeapItemRequest;
import com.zendeno.core.command.request.heap.PathToRootRequest;
import com.zendeno.core.command.request.heap.QuerySetRequest;
import com.zendeno.core.command.request.heap.ReferencesRequest;
import com.zendeno.core.command.request.heap.SingleIdRequest;
import com.zendeno.core.command.request.heap.custom.CustomSetRequest;
import com.zendeno.core.command.response.ClassesResult;
import com.zendeno.core.command.response.HeapItemsResult;
import com.zendeno.core.command.response.ReferencesResult;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.core.connection.BaseConnection;
import com.zendeno.core.analysis.hprof.HprofAnalyzer;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.command.request.heap.CumulativeSetRequest;
import com.zendeno.core.command.request.heap.DominatorSetRequest;
import com.zendeno.core.command.request.heap.IdSetRequest;
import com.zendeno.core.model.ClassObject;
import com.zendeno.core.model.ClassStats;
import com.zendeno.core.model.HeapReference;
import com.zendeno.core.model.ObjectGroup;
import com.zendeno.core.model.ObjectReference;
import com.zendeno.core.model.ReferenceKey;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.core.model.SortOrder;
import com.zendeno.core.session.Command;
import com.zendeno.core.session.heap.query.QueryRequest;
import com.zendeno.core.snapshot.PathToRootResult;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.snapshot.SingleItemResult;
import com.zendeno.core.util.collections.IntIterator;
import com.zendeno.core.util.ids.ReferenceIterator;
import com.zendeno.frontend.references.ReferenceDirection;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.EOFException;
import java.io.File;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.ref.SoftReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Exchanger;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The analysis of an HPROF file that a JVM the test starts writes of its own heap, as a session
 * opens it through {@link HeapAnalyzerFactory} and sends it heap dump commands.
 */
class HprofAnalysisTest {
    private static final String MARKER = Graph.Marker.class.getName();

    @TempDir
    static Path dir;
    private static File dump;

    /**
     * The JVM whose heap is dumped: 1,000 markers in a list, each holding a byte[100], three of them
     * also the values of a map; and an object that only a soft reference holds.
     */
    public static class Graph {
        /**
         * The assertions take a marker as 16 bytes and its byte[100] as 120, as the dumping JVM
         * lays them out.
         */
        static class Marker {
            final byte[] data = new byte[100];
        }

        static class SoftlyHeld {
        }

        static final List<Marker> markers = new ArrayList<Marker>();
        static final Map<String, Marker> named = new HashMap<String, Marker>();
        /**
         * Nothing else holds this object, so it survives in the dump only through the soft
         * reference.
         */
        static final SoftReference<SoftlyHeld> soft = new SoftReference<SoftlyHeld>(new SoftlyHeld());

        public static void main(String[] args) throws Exception {
            for (int i = 0; i < 1000; i++) {
                markers.add(new Marker());
            }
            for (int i = 0; i < 3; i++) {
                named.put("key" + i, markers.get(i));
            }
            // a local variable (of a JDK class, so that the classes this loader loaded keep their instances)
            Exchanger<String> held = new Exchanger<String>();
            // With `live` true only reachable objects are written. `dumpHeap` fails if the file
            // already exists.
            ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(args[0], true);
            // This keeps `held` reachable until after the dump, so it is still a local of main's
            // frame there, as the frame test relies on.
            java.lang.ref.Reference.reachabilityFence(held);
        }
    }

    @BeforeAll
    static void dumpHeap() throws Exception {
        dump = dir.resolve("graph.hprof").toFile();
        // Graph runs in its own JVM, without the agent, and dumps to the path given as its
        // argument.
        TargetJvm.Result result = TargetJvm.run(Collections.<String>emptyList(), "", Graph.class, dump.getPath());
        assertEquals(0, result.exitCode, result.err);
    }

    private static AbstractHeapAnalyzer open(File file) throws Exception {
        // Null options are the defaults; without `setRetainSoft(true)` the softly held object is
        // left out.
        return HeapAnalyzerFactory.create(file, new BaseConnection(null, true), null);
    }

    private static boolean hasClass(ClassesResult result, AbstractHeapAnalyzer analyzer, String name) {
        for (ClassStats stats : result.getStats()) {
            // The first class id of an entry names its class.
            if (name.equals(analyzer.getClasses().get(stats.getClassIds().get(0)).getName())) {
                return true;
            }
        }
        return false;
    }

    private static ClassStats stats(ClassesResult result, AbstractHeapAnalyzer analyzer, String name) {
        for (ClassStats stats : result.getStats()) {
            if (name.equals(analyzer.getClasses().get(stats.getClassIds().get(0)).getName())) {
                return stats;
            }
        }
        throw new AssertionError(name + " not in " + result.getStats().size() + " classes");
    }

    private static List<Long> targets(List<HeapReference> references) {
        List<Long> targets = new ArrayList<Long>();
        for (HeapReference reference : references) {
            targets.add(((ObjectReference) reference).getTarget().getId());
        }
        return targets;
    }

    private static <T extends ProfilingData> T execute(AbstractHeapAnalyzer analyzer, Command command,
        com.zendeno.agent.protocol.CommandArguments request) throws Exception {
        @SuppressWarnings("unchecked")
        T result = (T) analyzer.execute(command, request);
        // A command reports its failure in the result instead of throwing, so the check is made
        // here.
        assertNull(result.getException());
        return result;
    }

    /**
     * Counts, retained sizes and the path to a GC root, as the text that compares the dumps.
     */
    private static String analyze(File file) throws Exception {
        AbstractHeapAnalyzer analyzer = open(file);
        try {
            ClassesResult classes = execute(analyzer, Command.HEAP_DUMP_DATA_CLASSES, new ClassesRequest(0, false));
            ClassStats markers = stats(classes, analyzer, MARKER);
            assertEquals(1000L, markers.getInstanceCount());
            // 1,000 markers × 16 bytes = 16,000.
            assertEquals(16000L, markers.getShallowSize());

            ObjectStats set = execute(analyzer, Command.HEAP_DUMP_CREATE_DATASET,
                new ClassFilterRequest(0, Collections.singletonList(markers), false));
            assertEquals(1000, set.getDataSet().size());
            int marker = set.getDataSet().ids().next();
            // what the heap walker shows of the new set and of the heap dump's base set
            assertEquals(set.getDataSet().getIndex(), set.getObjectId());
            // These are object count, instance count, array count, shallow size and class count.
            assertEquals(List.of(1000, 1000, 0, 16000L, 1), List.of(set.getObjectCount(), set.getInstanceCount(),
                set.getArrayCount(), set.getShallowSize(), set.getClassCount()));
            assertEquals(MARKER, analyzer.getClasses().get(set.getClassId()).getName());
            // the heap walker's object list pages through the set: a full page has more after it,
            // the last page not
            HeapItemsResult page = execute(analyzer, Command.HEAP_DUMP_DATA_FIRST_HEAPITEM_DATA,
                new HeapItemsRequest(set.getObjectId(), 0, 20, SortOrder.UNSORTED));
            assertEquals(List.of(20, 0, true), List.of(page.getItems().size(), page.getOffset(), page.hasMore()));
            page = execute(analyzer, Command.HEAP_DUMP_DATA_NEXT_HEAPITEM_DATA,
                new HeapItemsRequest(set.getObjectId(), 990, 20, SortOrder.UNSORTED));
            // From offset 990 only ids 990 to 999 remain, 10 of the 20 asked for, so nothing more
            // follows.
            assertEquals(List.of(10, 990, false), List.of(page.getItems().size(), page.getOffset(), page.hasMore()));
            // the session's request names no page: the analysis gives the whole set
            page = execute(analyzer, Command.HEAP_DUMP_DATA_FIRST_HEAPITEM_DATA,
                new HeapItemRequest(set.getObjectId(), 2 /* shallow size */, null, false));
            assertEquals(List.of(1000, 0, false), List.of(page.getItems().size(), page.getOffset(), page.hasMore()));
            // The base set has id 0 and takes no request.
            ObjectStats base = execute(analyzer, Command.HEAP_DUMP, null);
            assertEquals(0, base.getObjectId());
            assertEquals(analyzer.getDataSet(0).size(), base.getObjectCount());
            assertEquals(base.getShallowSize(), base.getInstanceSize() + base.getArraySize());

            // the retained sizes are computed after the analysis opens; retained class sizes wait for them
            ClassesResult retained = execute(analyzer, Command.HEAP_DUMP_DATA_CLASSES, new ClassesRequest(0, true));
            // Each marker retains itself and its array: 1,000 × (16 + 120) = 136,000.
            assertEquals(1000L * (16 + 120), stats(retained, analyzer, MARKER).getRetainedSize());
            SingleItemResult item = execute(analyzer, Command.HEAP_DUMP_DATA_SINGLE_HEAPITEM_DATA,
                new SingleIdRequest(marker));
            assertEquals(16L + 120L, item.getResult().getRetainedSize());
            // The marker's only value is its `data` field, the id of its byte[].
            int array = ((Long) item.getResult().getValues().get(0)).intValue();
            assertEquals(ArrayType.BYTE_ARRAY, analyzer.getEntry(array).getItemType());
            assertEquals(120L, analyzer.getRetainedSize(array));

            PathToRootResult path = execute(analyzer, Command.HEAP_DUMP_PATH_TO_ROOT, new PathToRootRequest(marker));
            List<Integer> ids = new ArrayList<Integer>();
            List<String> steps = new ArrayList<String>();
            for (ReferenceIterator i = path.getPath().getIdSource().ids(); i.hasNext(); ) {
                ids.add(i.nextId());
                steps.add(analyzer.getItem(ids.get(ids.size() - 1), false).getClassName());
            }
            int n = steps.size();
            // Above the last four steps lies at least the root that holds Graph.
            assertTrue(n > 4, steps.toString());
            assertEquals(marker, ids.get(n - 1).intValue());
            assertEquals(List.of(Graph.class.getName(), "java.util.ArrayList", "java.lang.Object[]", MARKER),
                steps.subList(n - 4, n));
            // the references panel's page of the array's references: count from the start index on
            ReferencesResult references = execute(analyzer, Command.HEAP_DUMP_DATA_SINGLE_OUTGOING_REFERENCES,
                new ReferencesRequest(ids.get(n - 2), false, null, 10, 5));
            ReferencesResult first = execute(analyzer, Command.HEAP_DUMP_DATA_SINGLE_OUTGOING_REFERENCES,
                new ReferencesRequest(ids.get(n - 2), false, null, 0, 15));
            assertTrue(references.isTruncated());
            assertEquals(targets(first.getReferences()).subList(10, 15), targets(references.getReferences()));
            // the list retains its array and all markers but the three that the map holds too
            long list = analyzer.getRetainedSize(ids.get(n - 3));
            // The three markers that the map also holds are left out: 997 × 136 = 135,592 is the
            // lower bound.
            assertTrue(list > 997L * 136, String.valueOf(list));
            // This text is what the plain, gzipped and reopened analyses must agree on.
            return markers.getInstanceCount() + " " + retained.getStats().size() + " " + list + " " + steps;
        } finally {
            analyzer.close();
        }
    }

    @Test
    void countsInstancesFindsPathToRootAndRetainedSizesPlainAndGzipped() throws Exception {
        File gzipped = dir.resolve("graph.hprof.gz").toFile();
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(gzipped.toPath()))) {
            Files.copy(dump.toPath(), out);
        }
        String plain = analyze(dump);
        // Plain comes first: its analysis is stored beside the dump, which the third call then
        // uses.
        assertEquals(plain, analyze(gzipped));
        // opened again, the stored analysis beside the dump is used
        assertTrue(FileUtil.hasStoredAnalysis(dump));
        assertEquals(plain, analyze(dump));
    }

    @Test
    void truncatedDumpIsReportedAndLeavesNoAnalysis() throws Exception {
        File truncated = dir.resolve("truncated.hprof").toFile();
        byte[] bytes = Files.readAllBytes(dump.toPath());
        // cut within the last heap dump segment: half the file falls among the small string records,
        // now and then right between two of them, which leaves a shorter dump that is whole
        Files.write(truncated.toPath(), java.util.Arrays.copyOf(bytes, bytes.length - 100));
        EOFException error = assertThrows(EOFException.class, () -> open(truncated));
        assertTrue(error.getMessage().startsWith("the heap dump ends within the record at position"), error.getMessage());
        // An open that fails leaves no stored analysis that a later open would take up.
        assertFalse(new File(truncated.getPath() + ".analysis").exists());
    }

    /**
     * The reference graph's GC root of a local variable: a reference of its thread's stack frame,
     * which names the thread.
     */
    @Test
    void localVariableIsHeldByItsThreadsFrame() throws Exception {
        AbstractHeapAnalyzer analyzer = open(dump);
        try {
            ClassesResult classes = execute(analyzer, Command.HEAP_DUMP_DATA_CLASSES, new ClassesRequest(0, false));
            ObjectStats set = execute(analyzer, Command.HEAP_DUMP_CREATE_DATASET, new ClassFilterRequest(0,
                Collections.singletonList(stats(classes, analyzer, Exchanger.class.getName())), false));
            ReferencesResult incoming = execute(analyzer, Command.HEAP_DUMP_DATA_SINGLE_INCOMING_REFERENCES,
                new ReferencesRequest(set.getDataSet().ids().next(), false, null, 0, 10));
            HeapReference frame = incoming.getReferences().get(0);
            assertTrue(frame.isObjectRef());
            assertEquals(ReferenceKind.JAVA_FRAME, frame.getType());
            assertEquals("main", ((HprofAnalyzer) analyzer).getThreadMap().get(frame.getFrameId()).getThreadName());
        } finally {
            analyzer.close();
        }
    }

    @Test
    void softlyHeldObjectIsRemovedUnlessSoftReferencesAreRetained() throws Exception {
        File copy = dir.resolve("soft.hprof").toFile();
        // A copy, so that the analyses of this test are stored beside it rather than beside the
        // shared dump.
        Files.copy(dump.toPath(), copy.toPath());
        String name = Graph.SoftlyHeld.class.getName();
        AbstractHeapAnalyzer analyzer = open(copy);
        try {
            assertFalse(hasClass(execute(analyzer, Command.HEAP_DUMP_DATA_CLASSES, new ClassesRequest(0, false)),
                analyzer, name));
        } finally {
            analyzer.close();
        }
        AnalysisOptions options = new AnalysisOptions();
        options.setRetainSoft(true);
        analyzer = HeapAnalyzerFactory.create(copy, new BaseConnection(null, true), options);
        try {
            assertTrue(hasClass(execute(analyzer, Command.HEAP_DUMP_DATA_CLASSES, new ClassesRequest(0, false)),
                analyzer, name));
        } finally {
            analyzer.close();
        }
    }

    /**
     * The collection resolver gives the contents of a list and of a map, and a
     * reference query selects what a field of the markers holds.
     */
    @Test
    void resolvesCollectionsAndQueriesReferences() throws Exception {
        AbstractHeapAnalyzer analyzer = open(dump);
        try {
            ClassDescriptor graph = null;
            for (ClassDescriptor klass : analyzer.getClasses().values()) {
                if (Graph.class.getName().equals(klass.getName())) {
                    graph = klass;
                }
            }
            // The class object's static values follow `getStaticFields()` index by index.
            ClassObject statics = analyzer.getExtraInstances().get(graph);
            Map<String, Integer> fields = new HashMap<String, Integer>();
            for (int i = 0; i < graph.getStaticFields().size(); i++) {
                fields.put(graph.getStaticFields().get(i).getName(), statics.getStaticValues().get(i).intValue());
            }

            ObjectStats list = execute(analyzer, Command.HEAP_DUMP_CREATE_DATASET,
                new CustomSetRequest(0, new QueryRequest(fields.get("markers"), true, false)));
            assertEquals(1000, list.getDataSet().getInstanceCount());
            ObjectStats map = execute(analyzer, Command.HEAP_DUMP_CREATE_DATASET,
                new CustomSetRequest(0, new QueryRequest(fields.get("named"), true, true)));
            List<String> contents = new ArrayList<String>();
            for (IntIterator i = map.getDataSet().ids(); i.hasNext(); ) {
                int id = i.next();
                String name = analyzer.getEntry(id).getClassDescriptor().getName();
                contents.add(name.equals(MARKER) ? "marker" : analyzer.getStringCache().get(id));
            }
            Collections.sort(contents);
            // The map's three String keys and its three markers.
            assertEquals("[key0, key1, key2, marker, marker, marker]", contents.toString());

            ClassesResult classes = execute(analyzer, Command.HEAP_DUMP_DATA_CLASSES, new ClassesRequest(0, false));
            ObjectStats markers = execute(analyzer, Command.HEAP_DUMP_CREATE_DATASET,
                new ClassFilterRequest(0, Collections.singletonList(stats(classes, analyzer, MARKER)), false));
            // Instance field 0 of the marker class is `data`, its only field.
            ReferenceKey data = new ReferenceKey().set(ReferenceKind.INSTANCE_FIELD,
                analyzer.getEntry(markers.getDataSet().ids().next()).getClassDescriptor().getId(), 0L, 0);
            ObjectStats held = execute(analyzer, Command.HEAP_DUMP_CREATE_DATASET, new QuerySetRequest(0,
                new SelectionQuery(markers.getDataSet().getIndex(), 0, ReferenceDirection.OUTGOING,
                    SelectionMode.REFERENCED, Collections.singleton(data), Collections.emptyList())));
            assertEquals(1000, held.getDataSet().getSpecialCount());
            // the heap walker names the one array type of the set; the markers hold no arrays
            assertEquals(ArrayType.BYTE_ARRAY, held.getArrayInfo().getArrayType());
            assertFalse(markers.isSingleArrayType());
            // 1,000 arrays × 120 = 120,000.
            assertEquals(1000L * 120, held.getDataSet().getShallowSize());
            // the cumulated outgoing references' group of the key, selected as a set: the same arrays
            ObjectStats group = execute(analyzer, Command.HEAP_DUMP_CREATE_DATASET,
                new CumulativeSetRequest(markers.getObjectId(), true, data));
            assertEquals(1000L * 120, group.getDataSet().getShallowSize());
            // incoming, the same key selects the objects holding the arrays: the markers
            ObjectStats holders = execute(analyzer, Command.HEAP_DUMP_CREATE_DATASET, new QuerySetRequest(0,
                new SelectionQuery(held.getObjectId(), held.getObjectId(), ReferenceDirection.INCOMING,
                    SelectionMode.HOLDERS, Collections.singleton(data), Collections.emptyList())));
            assertEquals(1000, holders.getDataSet().getInstanceCount());
            assertEquals(MARKER, analyzer.getEntry(holders.getDataSet().ids().next()).getClassDescriptor().getName());
            // "Unreferenced Objects": the byte arrays that no marker holds
            ObjectStats arrays = execute(analyzer, Command.HEAP_DUMP_CREATE_DATASET, new ClassFilterRequest(0,
                Collections.singletonList(new ClassStats(ArrayType.BYTE_ARRAY, held.getArrayInfo().getObjectId())), false));
            ObjectStats unheld = execute(analyzer, Command.HEAP_DUMP_CREATE_DATASET, new QuerySetRequest(0,
                new SelectionQuery(arrays.getObjectId(), arrays.getObjectId(), ReferenceDirection.INCOMING,
                    SelectionMode.UNREFERENCED, Collections.singleton(data), Collections.emptyList())));
            // All byte arrays but the 1,000 that the markers hold.
            assertEquals(arrays.getObjectCount() - 1000, unheld.getObjectCount());
            assertFalse(held.getDataSet().contains(unheld.getDataSet().ids().next()));
        } finally {
            analyzer.close();
        }
    }

    /**
     * The heap walker's selections from its reference views: the instances of the classes that a
     * class loader loaded, a map's values without its keys, and what an object group retains.
     */
    @Test
    void selectsLoadedInstancesCollectionValuesAndRetainedObjects() throws Exception {
        AbstractHeapAnalyzer analyzer = open(dump);
        try {
            Map<String, ClassDescriptor> classes = new HashMap<String, ClassDescriptor>();
            for (ClassDescriptor klass : analyzer.getClasses().values()) {
                classes.put(klass.getName(), klass);
            }
            ClassObject marker = analyzer.getExtraInstances().get(classes.get(MARKER));
            ObjectStats loaded = execute(analyzer, Command.HEAP_DUMP_CREATE_DATASET,
                new LoadedInstanceSelection(0, marker.getClassLoader().getId()));
            assertEquals(1000, loaded.getDataSet().size());
            assertEquals(MARKER, analyzer.getEntry(loaded.getDataSet().ids().next()).getClassDescriptor().getName());

            // a selected class object is selected by the id of the class it stands for
            assertTrue(marker.isClassObject(analyzer.getClasses()));
            ObjectStats classObjects = execute(analyzer, Command.HEAP_DUMP_CREATE_DATASET, new IdSetRequest(0,
                new ArrayList<Long>(Collections.singletonList(marker.getRepresentedClassId())), IdSetRequest.IdType.CLASS_ID));
            assertEquals(1, classObjects.getDataSet().size());
            assertEquals(MARKER, analyzer.getEntry(classObjects.getDataSet().ids().next()).getClassDescriptor().getName());

            ClassDescriptor graph = classes.get(Graph.class.getName());
            ClassObject statics = analyzer.getExtraInstances().get(graph);
            long named = 0;
            for (int i = 0; i < graph.getStaticFields().size(); i++) {
                if (graph.getStaticFields().get(i).getName().equals("named")) {
                    named = statics.getStaticValues().get(i).longValue();
                }
            }
            ObjectStats values = execute(analyzer, Command.HEAP_DUMP_CREATE_DATASET,
                new CollectionContentSelection(0, named, false, true));
            assertEquals(3, values.getDataSet().size());
            int first = values.getDataSet().ids().next();
            assertEquals(MARKER, analyzer.getEntry(first).getClassDescriptor().getName());

            // a marker retains itself and its byte[]
            ObjectStats retained = execute(analyzer, Command.HEAP_DUMP_CREATE_DATASET, new RetainedObjectsQuery(0,
                Collections.singletonList(new ObjectGroup(0, Collections.singletonList((long) first), 1, 0, false))));
            assertEquals(2, retained.getDataSet().size());
            assertEquals(16L + 120L, retained.getDataSet().getShallowSize());
            // "Use retained objects" of a whole set: its markers and their byte[]s
            ObjectStats setRetains = execute(analyzer, Command.HEAP_DUMP_CREATE_DATASET, new DominatorSetRequest(
                values.getObjectId(), Collections.<Long>emptyList(), Collections.<Long>emptyList()));
            // The three markers and their three arrays.
            assertEquals(6, setRetains.getDataSet().size());
        } finally {
            analyzer.close();
        }
    }
}
