/*
 * Turns a heap dump into indexed, on-disk structures and answers heap commands against them.
 * open() either reloads a stored analysis directory (readMainFile) or builds a new one
 * (buildAnalysis) on a background "dump_calculator" thread run by DumpCalculator. The caller
 * blocks only until the BLOCKING phase, and later queries call setPhase to wait for the phase they
 * need. Building scans the dump several times through the subclass's scanHeap: first counting
 * types, then mapping addresses to ids, then tracking every reference into the object table,
 * reference index and data sets. save() and readMainFile() share one field order in main.dat plus
 * side files, and execute() releases every data set after each command.
 */
package com.zendeno.core.analysis;

import com.zendeno.agent.protocol.CommandArguments;
import com.zendeno.agent.protocol.ProtocolInputStream;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.agent.util.FileUtil;
import com.zendeno.agent.util.TempDirectories;
import com.zendeno.agent.util.collections.primitive.IndexedRegistry;
import com.zendeno.agent.util.collections.primitive.IntMap;
import com.zendeno.core.analysis.address.AddressIndex;
import com.zendeno.core.analysis.cumulative.CumulativeReferences;
import com.zendeno.core.analysis.dominator.DominatorTree;
import com.zendeno.core.analysis.dominator.RetainedSizeCalculator;
import com.zendeno.core.analysis.dump.DumpIndex;
import com.zendeno.core.analysis.helper.AnalysisHelper;
import com.zendeno.core.analysis.helper.ClassListQuery;
import com.zendeno.core.analysis.index.IdMap;
import com.zendeno.core.analysis.index.ReferenceIndex;
import com.zendeno.core.analysis.item.ClassInstanceItem;
import com.zendeno.core.analysis.item.InstanceItem;
import com.zendeno.core.analysis.objects.ObjectSegment;
import com.zendeno.core.analysis.objects.ObjectTable;
import com.zendeno.core.analysis.objects.ReferenceWriter;
import com.zendeno.core.analysis.query.AnalysisDescriptor;
import com.zendeno.core.analysis.query.ChronoQuery;
import com.zendeno.core.analysis.query.DataSetQuery;
import com.zendeno.core.analysis.query.PathBetweenQuery;
import com.zendeno.core.analysis.query.PathToRootQuery;
import com.zendeno.core.analysis.query.RetainedClassCalculator;
import com.zendeno.core.analysis.query.SetCalculator;
import com.zendeno.core.analysis.query.SortedReferences;
import com.zendeno.core.analysis.query.StringRegistry;
import com.zendeno.core.analysis.store.ValueCodec;
import com.zendeno.core.analysis.store.file.IntValueStore;
import com.zendeno.core.analysis.store.file.LongValueStore;
import com.zendeno.core.session.Command;
import com.zendeno.core.command.HeapDumpResult;
import com.zendeno.core.connection.BaseConnection;
import com.zendeno.core.command.connection.CancelledException;
import com.zendeno.core.api.progress.ProgressType;
import com.zendeno.core.command.request.ObjectSizeEntry;
import com.zendeno.core.command.request.heap.AllocationRequest;
import com.zendeno.core.command.request.heap.ChronoSetRequest;
import com.zendeno.core.command.heap.selection.LoadedInstanceSelection;
import com.zendeno.core.command.request.heap.ClassFilterRequest;
import com.zendeno.core.command.request.heap.ClassListSetRequest;
import com.zendeno.core.command.request.heap.ClassSelectionRequest;
import com.zendeno.core.command.request.heap.ClassesRequest;
import com.zendeno.core.command.request.heap.CumulativeIncomingRequest;
import com.zendeno.core.command.request.heap.CumulativeOutgoingRequest;
import com.zendeno.core.command.request.heap.CumulativeSetRequest;
import com.zendeno.core.command.request.heap.DataSetRequest;
import com.zendeno.core.command.request.heap.DominatorSetRequest;
import com.zendeno.core.agent.heap.query.RetainedObjectsQuery;
import com.zendeno.core.command.request.heap.EvaluationRequest;
import com.zendeno.core.command.request.heap.HeapItemsRequest;
import com.zendeno.core.command.request.heap.IdSetRequest;
import com.zendeno.core.command.request.heap.PackageSelectionRequest;
import com.zendeno.core.command.request.heap.ParentSetRequest;
import com.zendeno.core.command.request.heap.PathBetweenRequest;
import com.zendeno.core.command.request.heap.PathToRootRequest;
import com.zendeno.core.command.request.heap.QuerySetRequest;
import com.zendeno.core.command.request.heap.ReferencesRequest;
import com.zendeno.core.command.request.heap.ScriptRequest;
import com.zendeno.core.command.request.heap.SingleIdRequest;
import com.zendeno.core.command.request.heap.SortedSetRequest;
import com.zendeno.core.command.request.heap.StringExpressionRequest;
import com.zendeno.core.command.request.heap.custom.CustomSetRequest;
import com.zendeno.core.command.response.BiggestObjectsResult;
import com.zendeno.core.command.response.ChronoResult;
import com.zendeno.core.command.response.ClassesResult;
import com.zendeno.core.command.response.CumulativeIncomingResult;
import com.zendeno.core.command.response.CumulativeOutgoingResult;
import com.zendeno.core.snapshot.DeepSizeSetResult;
import com.zendeno.core.command.response.DominatedSuccessorsResult;
import com.zendeno.core.snapshot.EvalStringResult;
import com.zendeno.core.command.response.HeapItemsResult;
import com.zendeno.core.snapshot.PathBetweenResult;
import com.zendeno.core.snapshot.PathToRootResult;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.command.response.ReferencesResult;
import com.zendeno.core.snapshot.SingleItemResult;
import com.zendeno.core.snapshot.StringDataResult;
import com.zendeno.core.snapshot.ScriptResult;
import com.zendeno.core.config.ProfilerConfig;
import com.zendeno.core.heap.HeapEntry;
import com.zendeno.core.heap.objects.ObjectEntry;
import com.zendeno.core.heap.objects.ReferenceCallback;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.ClassObject;
import com.zendeno.core.model.ClassStats;
import com.zendeno.core.model.FieldInfo;
import com.zendeno.core.model.GroupedClassStats;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.HeapReference;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.model.ObjectReference;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.core.model.RootDescriptor;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.util.Resettable;
import com.zendeno.core.util.collections.IntIterator;
import com.zendeno.core.util.collections.IntSequence;
import com.zendeno.core.util.collections.LongIterator;
import com.zendeno.core.util.collections.lists.IntArrayList;
import com.zendeno.core.util.collections.lists.IntList;
import com.zendeno.core.util.collections.maps.IntLongHashMap;
import com.zendeno.core.util.collections.maps.IntLongIterator;
import com.zendeno.core.util.collections.maps.IntLongMap;
import com.zendeno.core.util.collections.maps.LongHashMap;
import com.zendeno.core.util.collections.maps.LongIntHashMap;
import com.zendeno.core.util.collections.maps.LongIntMap;
import com.zendeno.core.util.collections.maps.LongMap;
import com.zendeno.core.util.collections.sets.IntHashSet;
import com.zendeno.core.util.collections.sets.IntSet;
import com.zendeno.core.util.collections.sets.LongHashSet;
import com.zendeno.core.util.collections.sets.LongSet;
import com.zendeno.core.util.files.FileOps;
import com.zendeno.core.util.store.BoundedList;
import com.zendeno.core.util.store.BoundedSet;
import com.zendeno.core.util.store.MarkSet;
import com.zendeno.core.util.store.SystemSettings;
import com.zendeno.core.util.store.block.BlockFile;
import com.zendeno.core.util.store.cache.ObjectCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Base class for the analysis of a heap dump. Derived classes read the data from the source
 * file and define analysis options.
 */
public abstract class AbstractHeapAnalyzer implements AnalysisProvider, Resettable {
    /**
     * Block size for the instances store; the direct flag on the next line is passed to
     * BlockFile.create for that store in the build path only, since a reloaded store is opened
     * with BlockFile.open.
     */
    private static final int instancePoolBlock = SystemSettings.getInt("instancePoolBlock", BlockFile.BLOCK_SIZE);
    private static final boolean instancePoolDirect = SystemSettings.getBoolean("instancePoolDirect", true);
    /**
     * Block size shared by the scratch set store, the persisted sets store and the transient sets
     * store, eight times the basic block size unless overridden.
     */
    private static final int setPoolBlock = SystemSettings.getInt("setPoolBlock", BlockFile.BLOCK_SIZE * 8);
    /**
     * Bit width handed to ValueCodec.encode when each object's size is written into retainedWriter
     * during the full scan.
     */
    public static final int idCodeBits = ValueCodec.bitsFor(4);
    /**
     * Dominated objects whose retained size is below the parent's retained size divided by this
     * value count as small. With the default of 200 and a parent retaining 1,000,000 bytes, the
     * threshold is 5,000: a child of 4,999 bytes is small, a child of 5,000 is not.
     */
    private static final int biggestMinSizeDivider = SystemSettings.getInt("biggestObjects.minSizeDivider", 200);
    public static final boolean debugHeapDump = SystemSettings.getBoolean("debugHeapDump", false);

    /**
     * Source marker in reference lists for references held by extra items.
     */
    public static final int ROOT_MARKER = -2;

    public static final int defaultIdSize = 4;

    /**
     * Capacity given to the ObjectCache in both the build path and the load path; the cache is
     * backed by the instances store.
     */
    private static final int cacheCapacity = 512;

    /**
     * Not final because open() replaces it with the result of resolveFile before the background
     * calculator reads it.
     */
    private File dumpFile;
    private final long startTime;
    /**
     * Read through endTime(), which subclasses may override; that value is what the
     * AnalysisDescriptor compares and stores.
     */
    protected long endTime;
    protected BaseConnection heapSource;
    protected DumpIndex objectIndex;

    /**
     * Per-id segments that hold each object's file position, shallow size, record size and
     * outgoing references; released in close() and in cleanupAnalysis().
     */
    private final ObjectTable objectTable = new ObjectTable();
    /**
     * Maps object addresses to object ids.
     */
    protected AddressIndex addressIndex;
    /**
     * In a partial dump, objects owned by rootId are collected here instead of in data set 0 (see
     * applyReference). It is written to main.dat separately from data set 0, and fillDataSet scans
     * it when buried objects are included.
     */
    private DataSet primaryDataset;
    /**
     * Every extra reference whose target address resolved to an object id, with its target
     * rewritten to that id; stored in main.dat and reread through createItemFactory().
     */
    private List<ExtraReference> extraItems = new ArrayList<ExtraReference>();
    protected IdMap mapIndex;
    protected ReferenceIndex referenceIndex;
    /**
     * Serves the cumulative incoming and outgoing commands and the cumulative set requests.
     */
    private CumulativeReferences cumulativeRefs;
    /**
     * Serves the chrono command and chrono set requests.
     */
    private ChronoQuery biggestTracker;
    private AnalysisHelper helper;
    /**
     * Builds the rebuilt data set 0 and referenced sets, and supplies the special classes; created
     * in open() before any scanning starts.
     */
    protected SetCalculator setBuilder;
    /**
     * Sorts incoming-reference results when the request asks for sorting, and builds sorted sets.
     */
    private SortedReferences sortedRefs;
    /** all data sets that are currently in use */
    private List<DataSet> dataSets = new ArrayList<DataSet>();

    private ClassDescriptor classClass;
    /**
     * Lookup tables built on first access from the current extraInstances: by object id (entries
     * with id -1 are skipped) and by class id. They are not rebuilt afterwards.
     */
    private transient LongHashMap<ClassObject> instancesById, instancesByClassId;

    /**
     * Present only while buildReferenceSets runs; it is set to null afterwards.
     */
    private ReferenceTracker referenceTracker;
    /**
     * Index of the data set whose counts currently fill the per-class statistics. setDepthLevel
     * zeroes every class's statistics before changing it, and save() stores -1 for any positive
     * level and 0 otherwise.
     */
    protected int depthLevel = 0;
    private AddressMapper addressMapper;

    protected boolean showAll = false;
    protected boolean includeHidden = false;
    protected boolean lazyObjects = true;
    protected boolean filterReferences = true;
    /**
     * By default soft references are left out, while weak, phantom and finalizer references are
     * followed; applyOptions or a stored analysis may change these.
     */
    protected boolean ignoreSoft = true, ignoreWeak = false, ignorePhantom = false, ignoreFinalizer =
        false;
    protected boolean computeRetained = true;
    /**
     * When false and no stored analysis matches, analysisDir is cleared so the build writes only
     * to temporary files and nothing is saved.
     */
    private boolean persistent;
    private final boolean concurrent;

    /**
     * The last file passed to store(); save() copies the analysis directory next to it through
     * updateSavedAnalysis.
     */
    private File savedFile;
    protected boolean partialDump = false;

    private AnalysisOptions analysisOptions;

    /**
     * Local ids handed out by findOrAssignId, starting at 1, so 0 stays reserved for address 0.
     * Both directions are written to and reread from main.dat.
     */
    private IntLongMap idToAddress =
        new IntLongHashMap();
    private LongIntMap addressToId = new LongIntHashMap();
    private int nextLocalId = 1;

    /**
     * Owner id marking root-owned objects in partial dumps; compared with entry owner ids in
     * applyReference and fillDataSet.
     */
    protected int rootId = 0;

    private int versionNumber;

    /**
     * Per class, the ClassObject holding its static values, constants, interfaces and class
     * loader. It is filled in applyReference from ClassObject entries found during the scan, and
     * from main.dat on reload.
     */
    protected Map<ClassDescriptor, ClassObject> extraInstances =
        new HashMap<ClassDescriptor, ClassObject>();

    /**
     * Fallback classes by item type, used when an entry has no descriptor and for class objects;
     * set by initSpecialClasses.
     */
    protected Map<ArrayType, ClassDescriptor> specialClasses;

    /**
     * Written by the background thread and read by query threads, so each reader copies it into a
     * local once and null-checks that copy.
     */
    private volatile DominatorTree dominatorTree;
    /**
     * Created in initDataStructures and filled with each object's encoded size during the full
     * scan. It is closed and cleared once retained sizes have been computed or have failed.
     */
    private IntValueStore retainedWriter;

    /**
     * Data set index remembered by isDeferred for class and package selection requests and used
     * later by postProcess to filter that set.
     */
    private int targetRootIndex;

    private ObjectReader queryEngine;

    /**
     * Directory where additional analysis files are stored.
     */
    private File analysisDir;

    /**
     * Becomes true only at the end of buildAnalysis; close() uses it to tell a finished analysis
     * from an aborted one.
     */
    private boolean analysisReady = false;
    /** True if the current analysis dir is a temporary directory that is deleted on close. */
    private boolean tempDirCreated = false;

    /**
     * The instances store backs objectCache; tempSetStore is scratch space deleted on close and
     * recreated after an index rebuild; setsStore holds the data set contents that survive a save.
     */
    private BlockFile instancesStore;
    private BlockFile tempSetStore;
    private BlockFile setsStore;

    private ObjectCache objectCache;

    /**
     * The existing analysis directory that is used for this heap dump.
     */
    private File analysisFile;
    /**
     * Descriptor result kept when the existing analysis did not match; passed into the ObjectStats
     * replies for HEAP_DUMP.
     */
    private HeapDumpResult analysisResult;
    /**
     * Set by clearOldAnalysis when a directory without check.dat had to be renamed out of the way,
     * and reported in ObjectStats.
     */
    private File backupFile;
    public static final int UNRESOLVED_ID = -3;
    public static final int INVALID_ID = -1;
    public static final int ROOT_REFERENCE_ID = -2;
    public static final Long INVALID_ADDRESS = -1L;
    /**
     * Sent with every progress update once initDataStructures finds the id map is not held in
     * memory.
     */
    private String memoryWarning;

    /**
     * Width of object ids in the dump. It is written first in main.dat because reading the rest of
     * the stream depends on it.
     */
    private int idSize;
    /**
     * Retained size per object id, or null when retained sizes were skipped, failed or were not
     * stored.
     */
    private LongValueStore retainedSizes;

    /**
     * Registry for classes, used when class ids are not four bytes wide.
     */
    private IntMap<ClassDescriptor> classesById;
    /**
     * Reverse of classesById. Both exist only when setIdSize found a width that isFourByteId
     * rejects, and save()/readMainFile() write and read the extra class id int only in that case.
     */
    private Map<ClassDescriptor, Integer> classIds;
    /**
     * Starts at 1 because 0 means "no id" in main.dat and is what getClassId returns for null.
     */
    private int nextClassId = 1;

    /**
     * Runs the build or load task and tracks its phase; setPhase blocks on it.
     */
    private DumpCalculator dumpCalculator;
    protected final ProfilerConfig configuration;
    protected boolean analysisFailed;
    /**
     * Computed once after the full scan by hasDuplicateReferences and persisted in main.dat.
     */
    private boolean duplicateReferences;
    /**
     * Initialized after the full scan or at the end of readMainFile, and answers string data
     * commands by id.
     */
    private StringRegistry stringCache = new StringRegistry();

    /**
     * Reads the dump into the analysis structures. Returning false makes buildAnalysis stop early,
     * so indexes are not finished, nothing is saved and analysisReady stays false.
     */
    protected abstract boolean loadSource() throws IOException;

    /**
     * Returns an instance used only to read each stored extra reference back from main.dat.
     */
    protected abstract ExtraReference createItemFactory();

    /**
     * Walks the dump and calls the visitor for each object and extra reference. It is used with
     * TYPE_ONLY and TYPE_AND_ID in scanTypesAndIds and with FULL plus the tracker in
     * buildReferenceSets.
     */
    public abstract void scanHeap(ScanType scanType, HeapVisitor visitor, ReferenceVisitor refVisitor)
        throws IOException;

    /**
     * Stores the arguments only; nothing is read until open() runs.
     */
    protected AbstractHeapAnalyzer(File dumpFile, long startTime, long endTime,
        BaseConnection heapSource, AddressMapper addressMapper, int versionNumber,
        ObjectReader queryEngine, boolean persistent, boolean concurrent,
        ProfilerConfig configuration) {
        this.dumpFile = dumpFile;
        this.startTime = startTime;
        this.endTime = endTime;
        this.heapSource = heapSource;
        this.addressMapper = addressMapper;
        this.versionNumber = versionNumber;
        this.queryEngine = queryEngine;
        this.persistent = persistent;
        this.concurrent = concurrent;
        this.configuration = configuration;
    }

    /**
     * Initializes this analyzer. An existing analysis next to the given file is reused if it matches,
     * otherwise the dump is analyzed in a background thread.
     * @param analysisFile the file whose analysis directory is used, or null
     */
    protected void open(AnalysisOptions options, final File analysisFile) throws IOException {
        // Created before anything else so data sets made during analysis already have a scratch
        // pool.
        initTempSetStore();
        setBuilder = new SetCalculator(this);
        // A null options object means default options, so applyOptions keeps the field defaults.
        if (options == null) {
            options = new AnalysisOptions();
        }
        this.analysisOptions = options;
        if (analysisFile != null) {
            // The analysis directory is the given file's path plus ".analysis". It is reused only
            // if the descriptor matches the dump, time range, configuration and options; otherwise
            // the descriptor's result is kept for later replies.
            analysisDir = new File(analysisFile.getAbsolutePath() + ".analysis");
            AnalysisDescriptor loader =
                new AnalysisDescriptor(dumpFile, startTime, endTime(),
                    configuration, options);
            if (loader.matches(analysisDir)) {
                this.analysisFile = analysisDir;
            } else {
                this.analysisResult = loader.getResult();
            }
        }
        if (heapSource != null) {
            // Tells the heap source whether a stored analysis is being reused; null means a fresh
            // build.
            heapSource.setAnalysisFile(this.analysisFile);
        }
        // Captured in a final local so the background callable sees the decision made here.
        final boolean analysisMissing = this.analysisFile == null;
        if (analysisMissing) {
            // Non-persistent analyzers build only into temporary files, which buildAnalysis
            // chooses when analysisDir is null.
            if (!persistent) {
                analysisDir = null;
            } else {
                File tmpFile = null;
                if (analysisDir == null) {
                    // The temporary file only reserves a unique name. The actual directory is that
                    // name plus ".dir", and it is deleted in close() because tempDirCreated is
                    // set.
                    tmpFile =
                        File.createTempFile("jpa", ".analysis", TempDirectories.get());
                    analysisDir = new File(tmpFile.getAbsolutePath() + ".dir");
                    tempDirCreated = true;
                } else if (analysisDir.exists()) {
                    clearOldAnalysis(analysisDir);
                }
                // A directory that cannot be created or written falls back to null, which makes
                // the build use temporary files and skips the save.
                if (analysisDir != null) {
                    analysisDir.mkdirs();
                    if (!analysisDir.isDirectory() || !analysisDir.canWrite()) {
                        analysisDir = null;
                    }
                }
                if (tmpFile != null) {
                    tmpFile.deleteOnExit();
                }
            }
        }
        // Done before the calculator starts, so a subclass can hand back a different file (for
        // example an unpacked copy) for every later read.
        dumpFile = resolveFile(dumpFile, analysisMissing);
        // In the build path, a successful build is saved only when both the directory and the
        // analysisFile argument of open() are non-null, since the parameter shadows the field
        // here. Otherwise finishBlocking ends the waiting phase without storing. Reuse simply
        // reloads main.dat and its side files.
        dumpCalculator = new DumpCalculator(this, concurrent, new Callable<Object>() {
            @Override
            public Object call() throws CancelledException, IOException {
                if (analysisMissing) {
                    if (buildAnalysis()) {
                        if (analysisDir == null || analysisFile == null) {
                            dumpCalculator.finishBlocking();
                        } else {
                            dumpCalculator.setPhase(DumpCalculator.Phase.STORING);
                            save();
                        }
                    }
                } else {
                    readMainFile();
                }
                return null;
            }
        });
        // Errors after the BLOCKING phase cannot reach open()'s caller, so they are reported to
        // the heap source, or printed when there is none.
        new Thread(new Runnable() {
            @Override
            public void run() {
                dumpCalculator.run();
                Throwable t = dumpCalculator.getError();
                if (t != null) {
                    DumpCalculator.Phase phase = dumpCalculator.getPhase();
                    if (phase != DumpCalculator.Phase.BLOCKING) {
                        if (heapSource != null) {
                            heapSource.reportError(t, phase.getDisplayName());
                        } else {
                            System.err.println("background exception in " + phase.getDisplayName());
                            t.printStackTrace();
                        }
                    }
                }
            }
        }, "dump_calculator").start();
        try {
            // open() returns once the calculator reaches BLOCKING; an error raised while still in
            // that phase is rethrown to the caller.
            dumpCalculator.awaitPhase(DumpCalculator.Phase.BLOCKING);
            Throwable t = dumpCalculator.getError();
            if (t != null
                && dumpCalculator.getPhase() == DumpCalculator.Phase.BLOCKING) {
                throw t;
            }
        } catch (final Throwable t) {
            // Marks the analysis failed and releases or deletes what was built, then rethrows with
            // the original type where possible, wrapping other checked throwables in a
            // RuntimeException.
            analysisFailed = true;
            cleanupAnalysis(this.analysisFile);
            if (t instanceof CancelledException) {
                throw (CancelledException) t;
            } else if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            } else if (t instanceof Error) {
                throw (Error) t;
            } else if (t instanceof IOException) {
                throw (IOException) t;
            } else {
                throw new RuntimeException(t);
            }
        }
    }

    /**
     * Temporary file under TempDirectories, deleted when the store is closed.
     */
    private void initTempSetStore() throws IOException {
        tempSetStore = BlockFile.create(File.createTempFile("jset", ".dat", TempDirectories.get()),
            setPoolBlock, false).setDeleteOnClose(true);
    }

    protected long endTime() {
        return endTime;
    }

    /**
     * Allows overriding this with decompression code etc.
     */
    protected File resolveFile(File file, boolean importMode) throws IOException {
        return file;
    }

    /**
     * Whether a reference of this type should be included in deep size calculations.
     */
    public boolean isRefTypeEnabled(ReferenceKind refType) {
        // Only the four weak-like kinds can be enabled; null and every other kind return false.
        // With the defaults, SOFT gives false and WEAK, PHANTOM and FINALIZER give true.
        if (refType != null) {
            switch (refType) {
                case SOFT:
                    return !ignoreSoft;
                case WEAK:
                    return !ignoreWeak;
                case PHANTOM:
                    return !ignorePhantom;
                case FINALIZER:
                    return !ignoreFinalizer;
                default:
                    break;
            }
        }
        return false;
    }

    public ClassDescriptor getClassClass() {
        return classClass;
    }

    public BaseConnection getHeapSource() {
        return heapSource;
    }

    public ClassDescriptor findSpecialClass(ArrayType kind) {
        return specialClasses.get(kind);
    }

    /**
     * When no stored analysis was reused and a directory exists, it was built by this run, so
     * everything is closed and the directory deleted. Otherwise only in-memory and open resources
     * are released and stored files stay. Errors are printed rather than thrown so the original
     * failure still propagates.
     */
    private void cleanupAnalysis(File analysisFile) {
        if (analysisFile == null && analysisDir != null) {
            try {
                close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                FileOps.delete(analysisDir, false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            try {
                objectTable.release();
                dispose();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called to store this analysis next to the given file. If the file has changed,
     * the analysis directory is copied to the new location.
     */
    public void store(File oldVersion) throws IOException {
        // Blocks until the background task reaches the storing phase, so a build still running
        // finishes first.
        setPhase(DumpCalculator.Phase.STORING);
        File olderVersion = savedFile;
        savedFile = oldVersion;
        // Without a directory the analysis is temporary; only the file is remembered.
        if (analysisDir == null) {
            // the analysis is temporary
        } else if (olderVersion == null) {
            // On the first store, save() writes the directory and its updateSavedAnalysis step
            // copies it next to the new file.
            FileUtil.refresh(oldVersion);
            save();
        } else {
            // A later store to a different canonical file copies the existing sibling directory of
            // the previous file over; storing to the same file again does nothing.
            if (!oldVersion.getCanonicalFile().equals(olderVersion.getCanonicalFile())) {
                FileUtil.refresh(oldVersion);
                boolean clear = true;
                File newAnalysisDir = new File(oldVersion.getAbsolutePath() + ".analysis");
                File oldAnalysisDir = new File(olderVersion.getAbsolutePath() + ".analysis");
                if (newAnalysisDir.exists()) {
                    clear = clearOldAnalysis(newAnalysisDir);
                }
                if (clear && oldAnalysisDir.isDirectory()) {
                    newAnalysisDir.mkdir();
                    FileOps.copy(oldAnalysisDir, newAnalysisDir, true);
                }
            }
        }
    }

    public File getBackupFile() {
        return backupFile;
    }

    /**
     * Deletes an old analysis, or renames a directory that is not an analysis to a backup name.
     * @return true if old analysis was cleared
     */
    private boolean clearOldAnalysis(File file) {
        // A plain file is deleted. A directory containing check.dat is treated as an analysis and
        // deleted. Any other directory is renamed to the first free name among ".bak", ".bak1",
        // ".bak2" and so on; if "x.analysis.bak" exists, "x.analysis.bak1" is tried next. A
        // missing path counts as cleared.
        if (file.isFile()) {
            return file.delete();
        } else if (file.isDirectory()) {
            if (new File(file, "check.dat").isFile()) {
                return FileOps.delete(file, false);
            } else {
                int counter = 0;
                String backupPrefix = file.getAbsolutePath() + ".bak";
                backupFile = new File(backupPrefix);
                while (backupFile.exists()) {
                    backupFile = new File(backupPrefix + (++counter));
                }
                if (!file.renameTo(backupFile)) {
                    analysisDir = null;
                    backupFile = null;
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            return true;
        }
    }

    /**
     * Hook called after indexes are finished and before retained sizes are computed; does nothing
     * here.
     */
    protected void afterLoad() throws IOException {
    }

    /**
     * Full analysis of a heap dump that has no stored analysis.
     */
    protected final boolean buildAnalysis() throws IOException {
        // Opens the dump reader and gives every known class the current heap id width.
        objectIndex = DumpIndex.open(dumpFile, startTime, endTime, this);
        for (ClassDescriptor klass : getClasses().values()) {
            klass.setIdSize(getHeapIdSize());
        }

        // With a directory, the instance and set stores become part of the saved analysis; without
        // one they are temporary files deleted on close.
        if (analysisDir != null) {
            instancesStore = BlockFile.create(new File(analysisDir, "instances.dat"),
                instancePoolBlock, instancePoolDirect);
            setsStore = BlockFile.create(new File(analysisDir, "sets.dat"), setPoolBlock, false);
        } else {
            instancesStore =
                BlockFile.create(File.createTempFile("jins", ".dat", TempDirectories.get()),
                    instancePoolBlock, instancePoolDirect).setDeleteOnClose(true);
            setsStore =
                BlockFile.create(File.createTempFile("jbset", ".dat", TempDirectories.get()),
                    setPoolBlock, false).setDeleteOnClose(true);
        }
        objectCache = new ObjectCache(cacheCapacity, instancesStore);

        // A false result ends the build here, and the background task then neither saves nor marks
        // the analysis ready.
        boolean canContinue = loadSource();
        if (!canContinue) {
            return false;
        }

        // The address index moves into the analysis directory only when usesDiskIndex is true
        // (false in this class). Otherwise it is closed and dropped, after which getIdForAddress
        // returns -1.
        if (usesDiskIndex()) {
            addressIndex = addressIndex.moveTo(analysisDir);
        } else {
            addressIndex.close();
            addressIndex = null;
        }

        // An empty object table skips index finishing and retained sizes but still marks the
        // analysis ready.
        if (objectTable.size() > 0) {
            // A rebuild is needed when references are filtered and either swapping applies or some
            // reference kind is followed; otherwise the stores only need flushing.
            if (needsIndexRebuild()) {
                rebuildIndexes();
            } else {
                flushStores();
            }

            setBuilder.finish();
            referenceIndex.finish();

            afterLoad();

            // The writer is closed right after the calculator is constructed and before calculate
            // runs. An IndexOutOfBoundsException is printed and cancellation is swallowed; in both
            // cases dominatorTree stays null, and the finally block closes the writer if it is
            // still open.
            if (shouldComputeRetained()) {
                // retained sizes and dominator tree
                try {
                    try (RetainedSizeCalculator computer =
                        new RetainedSizeCalculator(this, retainedWriter)) {
                        if (retainedWriter != null) {
                            retainedWriter.close();
                            retainedWriter = null;
                        }
                        dominatorTree = computer.calculate(dumpCalculator);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (CancelledException e) {
                    // the dominator tree stays unavailable
                } finally {
                    if (retainedWriter != null) {
                        retainedWriter.close();
                        retainedWriter = null;
                    }
                }
            }
        }
        analysisReady = true;
        return true;
    }

    public void setRetainedSizes(LongValueStore retained) {
        retainedSizes = retained;
    }

    /**
     * Resets class statistics to level 0 and builds data set 0 anew into setsStore with a MarkSet
     * covering every object id, replacing the set that buildReferenceSets wrote to scratch space.
     * The scratch store is then replaced, and the reference index is rebuilt with the same mark
     * set. Data set 0 must already exist, since it is replaced in place.
     */
    protected void rebuildIndexes() throws IOException {
        setDepthLevel(0);
        MarkSet markSet = new MarkSet(getObjectCount());
        dataSets.set(0, setBuilder.build(markSet, setsStore));
        try {
            tempSetStore.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        initTempSetStore();
        flushStores();
        referenceIndex.build(markSet);
    }

    private void flushStores() throws IOException {
        instancesStore.flush();
        setsStore.flush();
    }

    public long getElapsedTime() {
        return endTime - startTime;
    }

    public boolean isFilterReferences() {
        return filterReferences;
    }

    /**
     * With the defaults (filtering on, soft ignored, weak followed) this is true, because the weak
     * term alone makes the expression true. Only when filtering is off, or every kind is ignored
     * and swapping is false, is it false.
     */
    public boolean needsIndexRebuild() {
        return filterReferences
            && (isSwapping() || !ignoreSoft || !ignoreWeak || !ignorePhantom
                || !ignoreFinalizer);
    }

    /**
     * Retained sizes can be disabled via the zendeno.skipRetained system property.
     */
    protected boolean shouldComputeRetained() {
        // zendeno.skipRetained is read with Boolean.getBoolean, so only the exact value "true"
        // disables retained sizes.
        return filterReferences && computeRetained
            && !Boolean.getBoolean("zendeno.skipRetained");
    }

    /**
     * Loads a stored analysis from the analysis directory.
     */
    protected void readMainFile() throws IOException {
        // Fields are read in exactly the order save() writes them; any change to one side must be
        // mirrored on the other.
        File mainFile = new File(analysisDir, "main.dat");
        try (ProtocolInputStream in =
            new ProtocolInputStream(new BufferedInputStream(new FileInputStream(
                mainFile)))) {
            // The id width comes first and is applied to the stream before any id value is read.
            setIdSize(in.readInt());
            in.setIdSize(idSize);
            objectTable.read(in);

            showAll = in.readBoolean();
            includeHidden = in.readBoolean();
            lazyObjects = in.readBoolean();
            filterReferences = in.readBoolean();
            ignoreSoft = in.readBoolean();
            ignoreWeak = in.readBoolean();
            ignorePhantom = in.readBoolean();
            ignoreFinalizer = in.readBoolean();
            computeRetained = in.readBoolean();
            partialDump = in.readBoolean();
            rootId = in.readInt();

            versionNumber = in.readInt();

            // A saved level is -1 or 0, never a real data set index.
            depthLevel = in.readInt();
            duplicateReferences = in.readBoolean();

            // Every class gets the stored id width before the class records below are read.
            for (ClassDescriptor klass : heapSource.getClassRegistry().getClasses().values()) {
                klass.setIdSize(idSize);
            }

            setsStore = BlockFile.open(new File(analysisDir, "sets.dat"));
            instancesStore = BlockFile.open(new File(analysisDir, "instances.dat"));
            objectCache = new ObjectCache(cacheCapacity, instancesStore);

            // The primary data set is read first and data set 0 second, matching the write order.
            primaryDataset = DataSet.read(in, this, setsStore);
            dataSets.add(DataSet.read(in, this, setsStore));
            createAnalysisHelpers();

            int classCount = in.readInt();
            LongMap<ClassDescriptor> classes = heapSource.getClassRegistry().getClasses();
            for (int i = 0; i < classCount; i++) {
                // Class ids are stored untranslated and mapped back here; a record whose class is
                // unknown is skipped so the stream stays aligned.
                ClassDescriptor klass = classes.get(translateAddress(in.readLong()));
                if (klass == null) {
                    ClassDescriptor.skip(in);
                } else {
                    klass.read(in, this, objectCache);
                }
                // The extra class id int exists only when the id width is not four bytes, which
                // setIdSize decided above from the same stored width.
                if (classesById != null) {
                    int id = in.readInt();
                    if (id != 0) {
                        classesById.put(id, klass);
                        classIds.put(klass, id);
                    }
                }
            }

            // Restores the local id and address pairs written by save().
            int addressCount = in.readInt();
            for (int i = 0; i < addressCount; i++) {
                int id = in.readInt();
                long address = in.readId();
                idToAddress.put(id, address);
                addressToId.put(address, id);
            }

            int extraItemCount = in.readInt();
            for (int i = 0; i < extraItemCount; i++) {
                extraItems.add(createItemFactory().read(in, this));
            }

            // Each class object is keyed by its class, found again by translated address.
            int itemCount = in.readInt();
            for (int i = 0; i < itemCount; i++) {
                ClassDescriptor klass = classes.get(translateAddress(in.readLong()));
                ClassObject inst =
                    new ClassObject(getClasses(), this, in, getVersionNumber());
                extraInstances.put(klass, inst);
            }
        }

        // Special classes must exist before the statistics below are resolved through
        // getClassById.
        initSpecialClasses();
        flushProgress();

        // class statistics of the whole heap
        try (DataInputStream in =
            new DataInputStream(new BufferedInputStream(new FileInputStream(new File(
                analysisDir, "initial.dat"))))) {
            // Records are a true flag followed by class id, instance count and shallow size,
            // ending with a false flag, as finishAndWriteInitial writes them.
            while (in.readBoolean()) {
                int classId = in.readInt();
                long instanceCount = in.readLong();
                long shallowSize = in.readLong();
                ClassDescriptor klass = getClassById(classId);
                if (klass != null) {
                    klass.getStats().setInstanceCount(instanceCount);
                    klass.getStats().setShallowSize(shallowSize);
                }
            }
        }
        flushProgress();

        // Each side file is optional; when it is missing, the dominator tree, address lookup or
        // retained sizes stay unavailable.
        File dominatorFile = new File(analysisDir, "dominator.dat");
        if (dominatorFile.isFile()) {
            dominatorTree = new DominatorTree(this);
        }
        flushProgress();

        File addressIndexFile = new File(analysisDir, "address.dat");
        if (addressIndexFile.isFile()) {
            addressIndex = AddressIndex.open(idSize, addressIndexFile, false);
        }
        flushProgress();

        File retainedFile = new File(analysisDir, "retained.dat");
        if (retainedFile.isFile()) {
            retainedSizes = RetainedSizeCalculator.createStore(getObjectCount());
            retainedSizes.load(retainedFile);
        }
        flushProgress();

        // The dump reader is opened last and shared with every class object so their values can be
        // read from the dump.
        objectIndex = DumpIndex.open(dumpFile, startTime, endTime, this);
        objectIndex.setIdSize(idSize);
        for (ClassObject inst : extraInstances.values()) {
            inst.setDumpIndex(objectIndex);
        }
        stringCache.init(this);
    }

    @Override
    public File save() throws IOException {
        // A progress value of -1 is reported for the storing phase.
        dumpCalculator.setProgress(ProgressType.STORING_ANALYSIS, -1);
        ProtocolOutputStream out =
            new ProtocolOutputStream(new BufferedOutputStream(
                new FileOutputStream(new File(analysisDir, "main.dat"))));
        try {
            out.setIdSize(idSize);
            out.writeInt(idSize);
            objectTable.write(out);
            out.writeBoolean(showAll);
            out.writeBoolean(includeHidden);
            out.writeBoolean(lazyObjects);
            out.writeBoolean(filterReferences);
            out.writeBoolean(ignoreSoft);
            out.writeBoolean(ignoreWeak);
            out.writeBoolean(ignorePhantom);
            out.writeBoolean(ignoreFinalizer);
            out.writeBoolean(computeRetained);
            out.writeBoolean(partialDump);
            out.writeInt(rootId);
            out.writeInt(versionNumber);
            // A positive level is stored as -1 and anything else as 0, so a reload never restores
            // a specific data set level.
            out.writeInt(depthLevel > 0 ? -1 : 0);
            out.writeBoolean(duplicateReferences);
            flushProgress();

            primaryDataset.write(out);
            flushProgress();
            dataSets.get(0).write(out);
            flushProgress();

            Collection<ClassDescriptor> classes =
                heapSource.getClassRegistry().getClasses().values();
            out.writeInt(classes.size());
            for (ClassDescriptor klass : classes) {
                // Class ids are stored untranslated so readMainFile can translate them back; the
                // extra id int appears only when classIds exists.
                out.writeLong(toStoredAddress(klass.getId()));
                klass.write(out, this);
                if (classIds != null) {
                    Integer id = classIds.get(klass);
                    out.writeInt(id == null ? 0 : id.intValue());
                }
            }
            flushProgress();

            // Written as an int id followed by an id-width value, read back in readMainFile with
            // readInt and readId.
            out.writeInt(idToAddress.size());
            IntLongIterator idIter = idToAddress.iterator();
            while (idIter.hasNext()) {
                idIter.advance();
                out.writeInt(idIter.key());
                out.writeId(idIter.value());
            }
            flushProgress();

            out.writeInt(extraItems.size());
            for (ExtraReference eo : extraItems) {
                eo.write(out, this);
            }
            flushProgress();

            out.writeInt(extraInstances.size());
            for (Map.Entry<ClassDescriptor, ClassObject> entry : extraInstances.entrySet()) {
                out.writeLong(toStoredAddress(entry.getKey().getId()));
                entry.getValue().write(this, out);
            }
            // Setting out to null after closing keeps the cancel handler from closing the stream
            // twice.
            out.close();
            out = null;
            // the data sets' lists took their last blocks as they were written: the stores' headers count them
            flushStores();

            flushProgress();
            // The id map, reference index, dominator tree and retained sizes each write their own
            // side files after main.dat.
            mapIndex.save();

            flushProgress();
            referenceIndex.save();

            flushProgress();
            DominatorTree tree = dominatorTree;
            if (tree != null) {
                tree.save();
            }

            flushProgress();
            if (retainedSizes != null) {
                retainedSizes.save(new File(analysisDir, "retained.dat"));
            }

            flushProgress();
            // The descriptor is written from the current reference flags so a later open() matches
            // against what this analysis actually used.
            objectTable.store(analysisDir);
            AnalysisOptions options =
                new AnalysisOptions().withFilterReferences(filterReferences).withIgnoreSoft(ignoreSoft)
                    .withIgnoreWeak(ignoreWeak).withIgnorePhantom(ignorePhantom)
                    .withIgnoreFinalizer(ignoreFinalizer).withComputeRetained(computeRetained);
            new AnalysisDescriptor(getSourceFile(), startTime, endTime(),
                configuration, options).write(analysisDir);

            updateSavedAnalysis();
            flushProgress();
            return analysisDir;
        } catch (CancelledException e) {
            if (out != null) {
                out.close();
            }
            throw e;
        }
    }

    protected File getSourceFile() {
        return dumpFile;
    }

    /**
     * Copies the whole analysis directory next to the last stored file, after deleting or backing
     * up whatever was there; mkdir failing on an existing directory still counts as ready.
     */
    private void updateSavedAnalysis() throws IOException {
        if (savedFile != null) {
            File savedAnalysisDir = new File(savedFile.getAbsolutePath() + ".analysis");
            boolean clear = !savedAnalysisDir.exists() || clearOldAnalysis(savedAnalysisDir);
            if (clear && (savedAnalysisDir.mkdir() || savedAnalysisDir.isDirectory())) {
                FileOps.copy(analysisDir, savedAnalysisDir, true);
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Waits for the background task to reach storing before resources are released.
        setPhase(DumpCalculator.Phase.STORING);
        objectTable.release();
        // Without a finished persistent analysis, the stored file's view is refreshed.
        if (analysisDir == null || !analysisReady) {
            if (savedFile != null) {
                FileUtil.refresh(savedFile);
            }
        }
        dispose();
        // Only a directory created under the temporary area is deleted; a directory next to the
        // dump stays for reuse.
        if (analysisDir != null && tempDirCreated) {
            FileOps.delete(analysisDir, true);
        }
    }

    /**
     * Closes each resource that exists. IOExceptions from the block stores are printed so the
     * remaining stores are still closed; the dump reader is closed last.
     */
    public void dispose() {
        if (addressIndex != null) {
            addressIndex.close();
        }
        if (mapIndex != null) {
            mapIndex.close();
        }
        if (referenceIndex != null) {
            referenceIndex.close();
        }
        DominatorTree tree = dominatorTree;
        if (tree != null) {
            tree.close();
        }
        if (retainedSizes != null) {
            retainedSizes.close();
        }
        for (ClassDescriptor klass : getClasses().values()) {
            klass.dispose();
        }
        if (instancesStore != null) {
            try {
                instancesStore.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (tempSetStore != null) {
            try {
                tempSetStore.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (setsStore != null) {
            try {
                setsStore.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        disposeObjectIndex();
    }

    protected void disposeObjectIndex() {
        if (objectIndex != null) {
            objectIndex.close();
        }
    }

    protected void initSpecialClasses() {
        specialClasses = setBuilder.getSpecialClasses();
    }

    public Map<ClassDescriptor, ClassObject> getExtraInstances() {
        return extraInstances;
    }

    public DataSet getPrimaryDataset() {
        return primaryDataset;
    }

    public List<ExtraReference> getExtraItems() {
        return extraItems;
    }

    /**
     * Returns -1 for a null address, or when the address index was dropped after the build.
     */
    public int getIdForAddress(Long address) throws IOException {
        if (address == null || addressIndex == null) {
            return -1;
        } else {
            return addressIndex.get(address.longValue());
        }
    }

    public ProfilerConfig getConfiguration() {
        return configuration;
    }

    public int getMapSize() {
        return mapIndex.size();
    }

    public int getObjectCount() {
        return objectTable.size();
    }

    public DominatorTree getDominatorTree() {
        return dominatorTree;
    }

    public boolean isPartialDump() {
        return partialDump;
    }

    /**
     * The item is recorded as coming from ROOT_MARKER so incoming-reference queries route it to
     * collectReferencesTo.
     */
    public void addItem(ExtraReference item) throws IOException {
        extraItems.add(item);
        referenceIndex.addReference(ROOT_MARKER, (int) item.getTargetId(), false);
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public boolean hasRetainedSizes() {
        return retainedSizes != null;
    }

    protected void scanTypesAndIds() throws IOException {
        // Options are applied before scanning so filter decisions during the scans use them.
        applyOptions();
        // Progress is the dump position times 50 divided by endTime minus startTime. With a span
        // of 1000, position 400 reports 20 in the first pass and 70 in the second.
        final long scale = getElapsedTime();

        scanHeap(ScanType.TYPE_ONLY, new HeapVisitor() {
            @Override
            public void visitItem(HeapObject item) throws IOException {
                reportProgress(ProgressType.SCANNING_HEAP_DUMP, objectIndex.getPosition() * 50L / scale);
                // The first pass only counts objects by type, so the object table can size its
                // segments.
                objectTable.count(item);
            }

            @Override
            public void visitLong(long value) throws IOException {
            }

            @Override
            public void visitReference(ExtraReference reference) {
                reportProgress(ProgressType.SCANNING_HEAP_DUMP, objectIndex.getPosition() * 50L / scale);
            }
        }, null);
        // Needs the counts from the first pass: it sizes the address index and id map from
        // objectTable.size().
        initDataStructures();

        scanHeap(ScanType.TYPE_AND_ID, new HeapVisitor() {
            @Override
            public void visitItem(HeapObject item) throws IOException {
                reportProgress(ProgressType.SCANNING_HEAP_DUMP, 50L + objectIndex.getPosition() * 50L / scale);
                // The second pass maps each object's address to its table index, which the full
                // scan then uses to resolve references.
                addressIndex.put(item.getObjectId(), objectTable.getIndex(item));
            }

            @Override
            public void visitLong(long value) throws IOException {
            }

            @Override
            public void visitReference(ExtraReference reference) {
                reportProgress(ProgressType.SCANNING_HEAP_DUMP, 50L + objectIndex.getPosition() * 50L / scale);
            }
        }, null);

        objectTable.prepare();
    }

    /**
     * Only options that are set override a flag; unset ones keep the current value.
     */
    private void applyOptions() {
        if (analysisOptions.getFilterReferences() != null) {
            filterReferences = analysisOptions.getFilterReferences().getValue();
        }
        if (analysisOptions.getIgnoreSoft() != null) {
            ignoreSoft = analysisOptions.getIgnoreSoft().getValue();
        }
        if (analysisOptions.getIgnoreWeak() != null) {
            ignoreWeak = analysisOptions.getIgnoreWeak().getValue();
        }
        if (analysisOptions.getIgnorePhantom() != null) {
            ignorePhantom = analysisOptions.getIgnorePhantom().getValue();
        }
        if (analysisOptions.getIgnoreFinalizer() != null) {
            ignoreFinalizer = analysisOptions.getIgnoreFinalizer().getValue();
        }
        if (analysisOptions.getComputeRetained() != null) {
            computeRetained = analysisOptions.getComputeRetained().getValue();
        }
    }

    protected boolean isBatchMode() {
        return false;
    }

    /**
     * Scans all object records and collects the references of each object.
     */
    protected void buildReferenceSets(final boolean includeIds, final boolean jfrMode)
        throws IOException {
        // When indexes will be rebuilt, data set 0 goes to scratch space because rebuildIndexes
        // writes the real one into setsStore. If it is the first set, its index is 0 and the class
        // statistics are reset.
        final DataSet dataset =
            createDataSetWith(false, needsIndexRebuild() ? tempSetStore : setsStore);
        final IntHashSet extras = new IntHashSet();

        scanHeap(ScanType.FULL, new HeapVisitor() {
            long count = 0L;
            int total = objectTable.size();

            @Override
            public void visitItem(HeapObject item) throws IOException {
                // The scan must call visitLong, then startTracking, then trackReference for each
                // reference, and only then visitItem for the same object. A mismatch or a missing
                // start aborts the build.
                if (referenceTracker.item != item) {
                    throw new RuntimeException("reference count not set for " + item + ", "
                        + referenceTracker.address);
                }
                count += 1L;
                reportProgress(ProgressType.INITIALIZING_HEAP_DUMP, count * 100L / total);
                int id = referenceTracker.finishTracking();
                if (id == -1) {
                    throw new RuntimeException("spv was not called for " + item.getClassDescriptor() + ", "
                        + item.getItemType());
                }
                if (retainedWriter != null) {
                    retainedWriter.put((long) id, ValueCodec.encode(item.getSize(), idCodeBits));
                }
                // In JFR mode only objects accepted by applyReference join the data set; otherwise
                // every object does, while applyReference still counts class statistics and
                // captures class objects.
                if (applyReference(item, id, true, includeIds) || !jfrMode) {
                    dataset.add(item, id);
                }
                // A subclass in batch mode passes false here, so instances are registered with
                // their class even when a rebuild is pending.
                setObjectReference(item, id, !isBatchMode());
            }

            @Override
            public void visitLong(long value) throws IOException {
                // The address of the next object arrives before its startTracking call, which
                // passes it to the segment writer.
                referenceTracker.address = value;
            }

            @Override
            public void visitReference(ExtraReference ex) throws IOException {
                // Extra references whose target address is not in the dump are dropped. Every
                // resolved one is kept, but the reference index gets one ROOT_MARKER entry per
                // distinct target.
                int id = addressIndex.get(ex.getTargetId());
                if (id != -1) {
                    ex.setTargetId(id);
                    extraItems.add(ex);
                    // each target is registered only once
                    if (((IntSet) extras).add(id)) {
                        referenceIndex.addReference(ROOT_MARKER, id, false);
                    }
                }
            }
        }, referenceTracker);
        referenceTracker = null;

        // Runs after the scan because class objects collected during it supply the field lists.
        duplicateReferences = hasDuplicateReferences();
        objectTable.complete();
        stringCache.init(this);
    }

    /**
     * Checks whether a class has two instance fields or two static fields with the same name.
     */
    private boolean hasDuplicateReferences() {
        // Instance and static fields are checked separately per class, so the same name in one
        // list of each does not count. Any failure is printed and treated as no duplicates.
        try {
            Set<Object> refs = new HashSet<Object>();
            for (ClassDescriptor klass : extraInstances.keySet()) {
                refs.clear();
                if (klass.getInstanceFields() != null) {
                    for (FieldInfo f : klass.getInstanceFields()) {
                        if (!refs.add(f.getName())) {
                            return true;
                        }
                    }
                }
                refs.clear();
                if (klass.getStaticFields() != null) {
                    for (FieldInfo f : klass.getStaticFields()) {
                        if (!refs.add(f.getName())) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    public boolean isDuplicateReferences() {
        return duplicateReferences;
    }

    /**
     * Does nothing for an id without a segment, so unknown ids produce no callbacks.
     */
    public void setObjectValue(int id, ReferenceCallback visitor) throws IOException {
        ObjectSegment segment = objectTable.getSegment(id);
        if (segment != null) {
            segment.visit(id, visitor);
        }
    }

    public ObjectEntry getEntry(int id) throws IOException {
        ObjectSegment segment = objectTable.getSegment(id);
        if (segment != null) {
            return segment.getEntry(id, true);
        } else {
            return null;
        }
    }

    public SortedReferences getSortedRefs() {
        return sortedRefs;
    }

    public int getShallowSize(int id) {
        ObjectSegment segment = objectTable.getSegment(id);
        if (segment != null) {
            return segment.getShallowSize(id);
        } else {
            return 0;
        }
    }

    public int getOrAssignId(long address) {
        return findOrAssignId(address, true);
    }

    /**
     * Address 0 always maps to id 0. A lookup result of 0 is taken as absent: with add set, the
     * next local id is assigned and recorded both ways (the first new address gets 1, the next 2);
     * without it, -1 is returned.
     */
    private int findOrAssignId(long address, boolean add) {
        if (address == 0L) {
            return 0;
        }
        int id = addressToId.get(address);
        if (id == 0) {
            if (add) {
                id = nextLocalId++;
                addressToId.put(address, id);
                idToAddress.put(id, address);
            } else {
                id = -1;
            }
        }
        return id;
    }

    /**
     * Records the references of the object that is currently scanned.
     */
    protected class ReferenceTracker extends ReferenceVisitor {
        /**
         * -1 outside an object, so finishTracking returning -1 shows that startTracking was never
         * called for it.
         */
        private int pendingId = -1;
        public long address;
        public HeapObject item;
        private ReferenceWriter idWriter;

        @Override
        public void trackReference(HeapObject item, long reference, boolean staticRef, int type)
            throws IOException {
            // Every reference is written to the segment, unresolved ones as -1, but only resolved
            // ids enter the reference index under the object being tracked.
            int id = addressIndex.get(reference);
            idWriter.writeReference(id, type, staticRef);
            if (id != -1) {
                referenceIndex.addReference(pendingId, id, staticRef);
            }
        }

        @Override
        public boolean acceptsKind(ArrayType kind) {
            return true;
        }

        @Override
        public void startTracking(HeapObject item, int referenceCount) throws IOException {
            // The object's id comes from the table, its writer from that id's segment, and the
            // address from the preceding visitLong.
            this.item = item;
            this.pendingId = objectTable.getIndex(item);
            idWriter = objectTable.getSegment(this.pendingId).getWriter();
            idWriter.begin(this.pendingId, item, referenceCount, address);
        }

        public int finishTracking() throws IOException {
            idWriter.finish();
            int result = pendingId;
            pendingId = -1;
            return result;
        }
    }

    public boolean isShowAll() {
        return showAll;
    }

    public boolean isIncludeHidden() {
        return includeHidden;
    }

    /**
     * Reads the object with the given id from the dump.
     */
    public HeapObject getObjectAt(int id, ReferenceVisitor tracker) throws IOException {
        // Negative ids and ids without a segment give null. Otherwise the shared dump reader is
        // moved to the object's record and the object is parsed again in full.
        if (id < 0) {
            return null;
        }
        ObjectSegment segment = objectTable.getSegment(id);
        if (segment == null) {
            return null;
        } else {
            long position = segment.getFilePosition(id);
            objectIndex.seek(position);
            return scanObject(ScanType.FULL, tracker, false);
        }
    }

    protected final HeapObject scanObject(ScanType scanType, ReferenceVisitor refTracker)
        throws IOException {
        return scanObject(scanType, refTracker, true);
    }

    private HeapObject scanObject(ScanType scanType, ReferenceVisitor refTracker, boolean fetchRecord)
        throws IOException {
        // The reader position is saved so a parse failure can be logged with where it happened
        // before it is rethrown.
        long address = objectIndex.getPosition();
        try {
            return queryEngine.read(this, getClasses(), scanType, refTracker,
                fetchRecord);
        } catch (RuntimeException | IOException e) {
            System.err.println(e.toString() + " at " + address);
            throw e;
        }
    }

    /**
     * Determines the class of the given entry and adds its size to the class statistics.
     * @return null for instances of Class whose class is synthetic or unknown
     */
    public ClassDescriptor resolveReference(HeapEntry ws) throws IOException {
        // Entries without a descriptor fall back to the special class of their item type, and
        // class objects are always counted under the special class for concrete classes. The
        // entry's size is added to the statistics of the current depth level, so callers reset the
        // level first.
        ClassDescriptor klass = ws.getClassDescriptor();
        if (klass == null) {
            klass = specialClasses.get(ws.getItemType());
        }
        if (ws.getItemType() == ArrayType.CONCRETE_CLASS) {
            klass = specialClasses.get(ArrayType.CONCRETE_CLASS);
        }
        // Class objects whose class is synthetic or unknown are neither counted nor returned.
        if (klass != null
            && (ws.getItemType() != ArrayType.INSTANCE_OF_CLASS || !klass.isSynthetic())) {
            klass.getStats().addInstance(ws.getSize());
            return klass;
        }
        return null;
    }

    public final boolean applyReference(HeapEntry ref, int id, boolean includeStatic,
        boolean includeIds) throws IOException {
        ClassDescriptor klass = ref.getClassDescriptor();
        if (klass == null) {
            klass = specialClasses.get(ref.getItemType());
        }
        // A class object found in the scan is cloned, attached to this analyzer and stored under
        // its own class, then counted under the special class for concrete classes.
        if (ref instanceof ClassObject) {
            ClassObject instances = ((ClassObject) ref).clone();
            instances.attach(this);
            extraInstances.put(klass, instances);
            klass = specialClasses.get(ArrayType.CONCRETE_CLASS);
        } else if (ref.getItemType() == ArrayType.CONCRETE_CLASS) {
            klass = specialClasses.get(ArrayType.CONCRETE_CLASS);
        }
        // With ids included, objects of a partial dump owned by the root go only to the primary
        // data set and return false.
        if (includeIds && partialDump && ref.getOwnerId() == rootId) {
            primaryDataset.add(ref, id);
            return false;
        } else if (ref.getItemType() == ArrayType.INSTANCE_OF_CLASS
            && (klass == null || klass.isSynthetic())) {
            return false;
        } else {
            // The return value tells buildReferenceSets whether JFR mode keeps the object in data
            // set 0.
            if (includeStatic && klass != null) {
                klass.getStats().addInstance(ref.getSize());
            }
            return true;
        }
    }

    public boolean isLazyObjects() {
        return lazyObjects;
    }

    /**
     * The mapping and its inverse below convert between dump addresses and the ids used in memory;
     * save() stores the inverse form.
     */
    public long translateAddress(long address) {
        return addressMapper.translate(address);
    }

    /**
     * Id 0 stands for address 0 without a map lookup.
     */
    public long getAddressOfId(int id) {
        if (id == 0) {
            return 0L;
        }
        return idToAddress.get(id);
    }

    public long toStoredAddress(long address) {
        return addressMapper.untranslate(address);
    }

    protected Collection<? extends ClassObject> getInstances() {
        return extraInstances.values();
    }

    public File getAnalysisDir() {
        return analysisDir;
    }

    /**
     * Initializes the data structures used during analysis.
     */
    protected final void initDataStructures() throws IOException {
        objectTable.prepare();
        // The address index is sized from the object count of the first scan.
        addressIndex = AddressIndex.create(idSize, objectTable.size());

        createAnalysisHelpers();
        referenceTracker = new ReferenceTracker();

        if (shouldComputeRetained()) {
            try {
                // One slot more than the id map size. If the writer cannot be allocated, the build
                // continues and no item sizes are recorded for it.
                retainedWriter = new IntValueStore(getMapSize() + 1);
            } catch (OutOfMemoryError e) {
                // continue without a retained size writer
            }
        }

        // The warning text depends on the JVM's data model property and is attached to all later
        // progress updates.
        if (!mapIndex.isInMemory()) {
            if (!System.getProperty("sun.arch.data.model").equals("64")) {
                memoryWarning =
                    "Not enough memory. Disk-based fallback mode is used. "
                        + "Using a 64-bit JVM for the ZendeNo UI would make all operations faster.";

            } else {
                memoryWarning =
                    "Not enough memory. Disk-based fallback mode is used. All operations will be slow.";
            }
        }
    }

    /**
     * Shared by the build and load paths. The object table is opened before the id map because the
     * map is sized from it; the map lives in map.dat when a directory exists.
     */
    private void createAnalysisHelpers() throws IOException {
        referenceIndex = new ReferenceIndex(this);
        cumulativeRefs = new CumulativeReferences(this);
        biggestTracker = new ChronoQuery(this);
        helper = createHelper();
        sortedRefs = new SortedReferences(this);
        objectTable.open(analysisDir, idSize, this);

        File idMapFile = null;
        if (analysisDir != null) {
            idMapFile = new File(analysisDir, "map.dat");
        }
        mapIndex = new IdMap(objectTable.size(), idMapFile);
        // On reload the primary data set has already been read from main.dat, so a new one is
        // created only during a build.
        if (primaryDataset == null) {
            primaryDataset = DataSet.create(-1, false, this, setsStore);
        }
    }

    /**
     * Override to return a different helper implementation.
     */
    protected AnalysisHelper createHelper() {
        return new AnalysisHelper(this);
    }

    protected final void setIdSize(int idSize) {
        this.idSize = idSize;
        if (objectIndex != null) {
            objectIndex.setIdSize(idSize);
        }
        // Any width other than four bytes gets local class ids in registries, since class ids then
        // need not fit in an int.
        if (!isFourByteId(this.idSize)) {
            classesById = new IndexedRegistry<ClassDescriptor>();
            classIds = new HashMap<ClassDescriptor, Integer>();
        }
    }

    protected boolean isFourByteId(int idSize) {
        return idSize == 4;
    }

    /**
     * Null gives 0. With four-byte ids the class id is truncated to an int; otherwise ids are
     * assigned on first request, so the first class gets 1 and the second 2.
     */
    public int getClassId(ClassDescriptor klass) {
        if (klass == null) {
            return 0;
        }
        if (classIds == null) {
            return (int) klass.getId();
        } else {
            Integer id = classIds.get(klass);
            if (id == null) {
                id = nextClassId++;
                classIds.put(klass, id);
                classesById.put(id.intValue(), klass);
            }
            return id;
        }
    }

    /**
     * Resolves ids in whichever scheme getClassId used: the class map for four-byte ids, the
     * registry otherwise.
     */
    public ClassDescriptor getClassById(int id) {
        if (classesById == null) {
            return getClasses().get(id);
        } else {
            return classesById.get(id);
        }
    }

    @Override
    public int getHeapIdSize() {
        return idSize;
    }

    public DumpIndex getObjectIndex() {
        return objectIndex;
    }

    public LongMap<ClassObject> getInstancesById() {
        if (instancesById == null) {
            instancesById = new LongHashMap<ClassObject>();
            for (ClassObject inst : getInstances()) {
                if (inst != null && inst.getObjectId() != -1L) {
                    instancesById.put(inst.getObjectId(), inst);
                }
            }
        }
        return instancesById;
    }

    public LongMap<ClassObject> getInstancesByClassId() {
        if (instancesByClassId == null) {
            instancesByClassId = new LongHashMap<ClassObject>();
            for (ClassObject inst : getInstances()) {
                if (inst != null && inst.getClassDescriptor() != null) {
                    instancesByClassId.put(inst.getClassDescriptor().getId(), inst);
                }
            }
        }
        return instancesByClassId;
    }

    public IdMap getMapIndex() {
        return mapIndex;
    }

    public DataSet getDataSet(int index) {
        return dataSets.get(index);
    }

    /**
     * Sets created here live in scratch space and are not written by save().
     */
    public DataSet createDataSet(boolean forceOverwrite) {
        return createDataSetWith(forceOverwrite, tempSetStore);
    }

    /**
     * Creates a new dataset with the given pool.
     */
    public DataSet createDataSetWith(boolean forceOverwrite, BlockFile pool) {
        // Creating the first set resets all class statistics to level 0. Each set's index is the
        // list size, so the first set is 0.
        if (dataSets.size() == 0) {
            setDepthLevel(0);
        }
        DataSet dataSet = DataSet.create(dataSets.size(), forceOverwrite, this, pool);
        dataSets.add(dataSet);
        return dataSet;
    }

    /**
     * Replaces the set at the original's index with a new one in scratch space, so later lookups
     * by that index see the new set.
     */
    public DataSet copyDataSet(DataSet original, boolean b) {
        DataSet dataSet = DataSet.create(original.getIndex(), b, this, tempSetStore);
        dataSets.set(dataSet.getIndex(), dataSet);
        return dataSet;
    }

    private SingleItemResult getSingleItemData(int id) throws IOException {
        HeapObject item = loadItem(id);
        return new SingleItemResult(item);
    }

    /**
     * Called for every loaded item when objects are not read lazily.
     */
    protected void onItemLoaded(HeapObject item) {
    }

    public HeapObject getItem(int id, boolean computeRetainedSize)
        throws IOException {
        ObjectSegment segment = objectTable.getSegment(id);
        if (segment != null) {
            return createItem(segment.getEntry(id, true), computeRetainedSize);
        }
        return null;
    }

    /**
     * Class objects come back as their ClassObject from extraInstances, instances of Class as
     * ClassInstanceItem, and every other type as InstanceItem honouring lazyObjects; the retained
     * size is looked up only on request.
     */
    public HeapObject createItem(ObjectEntry entry, boolean computeRetainedSize) throws IOException {
        HeapObject item;
        if (entry.getItemType() == ArrayType.CONCRETE_CLASS) {
            item = (HeapObject) getExtraInstances().get(entry.getClassDescriptor());
        } else if (entry.getItemType() == ArrayType.INSTANCE_OF_CLASS) {
            item = new ClassInstanceItem(getClasses(), entry);
        } else {
            item = new InstanceItem(getClasses(), entry, lazyObjects);
        }
        item.setDumpIndex(objectIndex);
        if (computeRetainedSize) {
            item.setRetainedSize(getRetainedSize((int) entry.getObjectId()));
        }
        return item;
    }

    public long getRetainedSize(int id) throws IOException {
        // Negative ids, and analyses without retained sizes, give 0.
        if (id >= 0 && retainedSizes != null) {
            return retainedSizes.get(id);
        } else {
            return 0L;
        }
    }

    /**
     * Loads an item with its details and retained size.
     */
    public HeapObject loadItem(int id) throws IOException {
        // Unlike createItem, this loads details: object arrays read their contents, and in lazy
        // mode other objects are parsed from the dump. A lazily parsed object is cloned and given
        // its id before it is returned.
        ObjectEntry entry = getEntry(id);
        if (entry == null) {
            return null;
        }
        HeapObject item;
        if (entry.getItemType() == ArrayType.CONCRETE_CLASS) {
            item = createItem(entry, false);
        } else if (entry.getItemType() == ArrayType.OBJECT_ARRAY) {
            item = new InstanceItem(getClasses(), entry, this);
        } else if (entry.getItemType() == ArrayType.INSTANCE_OF_CLASS) {
            HeapObject inst = null;
            if (lazyObjects) {
                inst = getObjectAt(id, (ReferenceVisitor) null);
            }
            item = new ClassInstanceItem(getClasses(), entry, this, inst);
        } else if (lazyObjects) {
            HeapObject copy = getObjectAt(id, (ReferenceVisitor) null).clone();
            copy.setIndex(id);
            item = copy;
        } else {
            item = new InstanceItem(getClasses(), entry, false);
        }
        item.setDumpIndex(objectIndex);
        item.setRetainedSize(getRetainedSize(id));
        // The hook runs only when objects are not read lazily.
        if (!lazyObjects) {
            onItemLoaded(item);
        }
        return item;
    }

    private ReferencesResult buildOutgoingReferences(
        final ReferencesRequest request) throws IOException {
        final BoundedList<HeapReference> result =
            new BoundedList<HeapReference>(request.getLimit(), request.getMaxItems());
        try {
            final IntSet filter;
            // Filter ids from the request are narrowed to ints; a null list means every target is
            // kept.
            if (request.getFilterIds() == null) {
                filter = null;
            } else {
                filter = new IntHashSet();
                for (Long id : request.getFilterIds()) {
                    filter.add(id.intValue());
                }
            }
            setObjectValue((int) request.getId(), new ReferenceCallback() {
                private HeapObject currentItem;

                @Override
                public boolean shouldVisit(ObjectEntry entry) throws IOException {
                    // Class objects list their static references from the ClassObject instead of
                    // from fields, and returning false stops the field walk.
                    if (entry.getItemType() == ArrayType.CONCRETE_CLASS) {
                        collectStaticReferences(result, getExtraInstances().get(entry.getClassDescriptor()),
                            filter);
                        return false;
                    }
                    currentItem = createItem(entry, false);
                    return true;
                }

                @Override
                public boolean visitField(int referenced, int type, boolean staticRef) throws IOException {
                    // Unresolved targets (-1) never pass the filter.
                    if (matchesFilter(referenced, filter)) {
                        ObjectReference ref =
                            new ObjectReference(currentItem, currentItem.getReferenceKind(), type);
                        ref.setTarget(getItem(referenced, false));
                        result.add(ref);
                    }
                    return true;
                }
            });
        } catch (BoundedList.LimitReachedException e) {
            // Reaching the list's limit ends the walk early; the reply carries what was collected
            // and is flagged as truncated.
            return new ReferencesResult(result, true, true);
        }
        return new ReferencesResult(result, true, false);
    }

    /**
     * Collects the incoming references of an object.
     */
    private ReferencesResult buildIncomingReferences(
        final ReferencesRequest request) throws IOException {
        final BoundedSet<HeapReference> result =
            new BoundedSet<HeapReference>(request.getLimit(), request.getMaxItems());
        try {
            try {
                IntIterator iterator =
                    openReferenceIterator((int) request.getId(), true);
                while (iterator.hasNext()) {
                    int source = iterator.next();
                    // ROOT_MARKER means extra items point at the object, so their references are
                    // collected from extraItems instead of from a source object.
                    if (source == ROOT_MARKER) {
                        collectReferencesTo((int) request.getId(), result);
                        continue;
                    }
                    collectReferences(result, source, (int) request.getId());
                }
            } finally {
                // Sorting runs in finally so a result cut off at its limit is still sorted before
                // being returned.
                if (request.isSorted()) {
                    sortedRefs.sort(result);
                }
            }
        } catch (BoundedSet.LimitReachedException e) {
            return new ReferencesResult(result, false, true);
        }
        return new ReferencesResult(result, false, false);
    }

    /**
     * Adds the references from the given source object to the target object.
     */
    public void collectReferences(final Collection<HeapReference> result, final int source,
        final int target) throws IOException {
        // Each field of the source that points at the target adds a separate reference, so an
        // object holding the target in two fields yields two entries. Class objects delegate to
        // their ClassObject.
        setObjectValue(source, new ReferenceCallback() {
            private HeapObject currentItem;

            @Override
            public boolean shouldVisit(ObjectEntry entry) throws IOException {
                if (entry.getItemType() == ArrayType.CONCRETE_CLASS) {
                    getExtraInstances().get(entry.getClassDescriptor()).collectReferences(target, result);
                    return false;
                }
                currentItem = createItem(entry, false);
                return true;
            }

            @Override
            public boolean visitField(int referenced, int type, boolean staticRef) throws IOException {
                if (referenced == target) {
                    HeapReference ref =
                        new HeapReference(currentItem.getReferenceKind(), Long.valueOf(currentItem.getIdentifier()),
                            Long.valueOf(0L), type, currentItem);
                    result.add(ref);
                }
                return true;
            }
        });
    }

    /**
     * Static references are stored in the class objects and not in the object table.
     */
    private void collectStaticReferences(Collection<HeapReference> result,
        ClassObject instances, IntSet filter) throws IOException {
        List fields = instances.getClassDescriptor().getStaticFields();
        // Without field metadata every static value is listed; with it, only reference fields are,
        // followed by constants, interfaces, the class loader and the superclass's class object
        // when one is known.
        if (fields == null) {
            for (int i = 0; i < instances.getStaticValues().size(); i++) {
                int id = instances.getStaticValues().get(i).intValue();
                if (matchesFilter(id, filter)) {
                    ObjectReference ref = new ObjectReference(instances, ReferenceKind.STATIC_FIELD, i);
                    ref.setTarget(getItem(id, false));
                    result.add(ref);
                }
            }
        } else {
            for (int i = 0; i < instances.getStaticValues().size(); i++) {
                // With field metadata, primitive static fields are skipped, and so are the values
                // that no field of the list stands for.
                if (i < fields.size() && ((FieldInfo) fields.get(i)).isReference()) {
                    int id = instances.getStaticValues().get(i).intValue();
                    if (matchesFilter(id, filter)) {
                        ObjectReference ref =
                            new ObjectReference(instances, ReferenceKind.STATIC_FIELD, i);
                        ref.setTarget(getItem(id, false));
                        result.add(ref);
                    }
                }
            }
            for (int i = 0; i < instances.getConstants().size(); i++) {
                int id = instances.getConstants().get(i).getId().intValue();
                if (matchesFilter(id, filter)) {
                    ObjectReference ref =
                        new ObjectReference(instances, ReferenceKind.CONSTANT, i);
                    ref.setTarget(getItem(id, false));
                    result.add(ref);
                }
            }
            for (int i = 0; i < instances.getInterfaces().size(); i++) {
                int id = instances.getInterfaces().get(i).getId().intValue();
                if (matchesFilter(id, filter)) {
                    ObjectReference ref =
                        new ObjectReference(instances, ReferenceKind.INTERFACES, i);
                    ref.setTarget(getItem(id, false));
                    result.add(ref);
                }
            }
            int id = instances.getClassLoader().getId().intValue();
            if (matchesFilter(id, filter)) {
                ObjectReference ref =
                    new ObjectReference(instances, ReferenceKind.CLASS_LOADER, 0);
                ref.setTarget(getItem(id, false));
                result.add(ref);
            }
            ClassDescriptor superClass = instances.getClassDescriptor().getSuperclass();
            if (superClass != null) {
                ClassObject superInstances =
                    extraInstances.get(superClass);
                if (superInstances != null && matchesFilter((int) superInstances.getObjectId(), filter)) {
                    ObjectReference ref =
                        new ObjectReference(instances, ReferenceKind.SUPERCLASS, 0);
                    ref.setTarget(getItem((int) superInstances.getObjectId(), false));
                    result.add(ref);
                }
            }
        }
    }

    private boolean matchesFilter(int id, IntSet filter) {
        // -1 never matches; a null filter accepts every other id.
        return id != -1 && (filter == null || filter.contains(id));
    }

    /**
     * Collects the references from extra items to the given object.
     */
    public void collectReferencesTo(int target, Collection<HeapReference> into)
        throws IOException {
        // The target item is loaded once, on the first matching extra reference, and shared by
        // every reference built.
        HeapObject currentItem = null;
        for (ExtraReference extra : extraItems) {
            if (extra.getTargetId() == target) {
                if (currentItem == null) {
                    currentItem = getItem(target, false);
                }
                into.add(HeapReference.fromRoot(extra.getReferenceKind(), Long.valueOf(extra.getSourceId()),
                    Long.valueOf(getItemSize(extra)), getItemKind(extra),
                    currentItem));
            }
        }
    }

    protected long getItemSize(ExtraReference extra) {
        return extra.getSize();
    }

    protected int getItemKind(ExtraReference extra) {
        return 0;
    }

    public IntIterator openReferenceIterator(int id, boolean loadAll)
        throws IOException {
        return referenceIndex.getReferences(id, loadAll);
    }

    public int countReferences(int id) {
        return referenceIndex.getReferenceCount(id);
    }

    @Override
    public final ProfilingData execute(Command command, CommandArguments request)
        throws IOException {
        // The Class class is looked up before each command so filtered data sets include it.
        findClassClass();
        try {
            return dispatch(command, request);
        } catch (CancelledException e) {
            throw e;
        } catch (Throwable t) {
            // One level of wrapping is removed so the error result carries the underlying cause.
            // Commands without an error result type return null.
            Throwable cause = t;
            if (cause.getCause() != null) {
                cause = cause.getCause();
            }
            cause.printStackTrace();
            ProfilingData response = errorResult(command, cause);
            if (response != null) {
                response.setAnalysisFile(analysisFile);
            }
            return response;
        } finally {
            // Every data set is released after each command, whether it succeeded or failed.
            for (DataSet dataSet : dataSets) {
                dataSet.release();
            }
        }
    }

    protected ProfilingData errorResult(Command command,
        Throwable t) {
        switch (command) {
            case HEAP_DUMP:
                return new ObjectStats(t);
            case HEAP_DUMP_CREATE_DATASET:
                return new ObjectStats(t);
            case HEAP_DUMP_DATA_CLASSES:
                return new ClassesResult(t);
            case HEAP_DUMP_DATA_SINGLE_HEAPITEM_DATA:
                return new SingleItemResult(t);
            case HEAP_DUMP_DATA_STRING_DATA:
                return new StringDataResult(t);
            case HEAP_DUMP_DATA_SINGLE_INCOMING_REFERENCES:
                return new ReferencesResult(t, false);
            case HEAP_DUMP_DATA_SINGLE_OUTGOING_REFERENCES:
                return new ReferencesResult(t, true);
            case HEAP_DUMP_DATA_FIRST_HEAPITEM_DATA:
            case HEAP_DUMP_DATA_NEXT_HEAPITEM_DATA:
                return new HeapItemsResult(t);
            case HEAP_DUMP_DATA_CUMUL_OUTGOING_REFERENCES:
                return new CumulativeOutgoingResult(t);
            case HEAP_DUMP_DATA_CUMUL_INCOMING_REFERENCES:
                return new CumulativeIncomingResult(t);
            case HEAP_DUMP_PATH_TO_ROOT:
                return new PathToRootResult(t);
            case HEAP_DUMP_PATH_BETWEEN_OBJECTS:
                return new PathBetweenResult(t);
            case HEAP_DUMP_DATA_DEEP_SIZE_SET:
                return new DeepSizeSetResult(t);
            case HEAP_DUMP_DATA_BIGGEST_OBJECTS:
                return new BiggestObjectsResult(t);
            case HEAP_DUMP_DATA_DOMINATED_SUCCESSORS:
                return new DominatedSuccessorsResult(t);
            case HEAP_DUMP_DATA_CHRONO:
                return new ChronoResult(t);
            default:
                return null;
        }
    }

    protected ProfilingData dispatch(Command command,
        CommandArguments request) throws IOException {
        switch (command) {
            case HEAP_DUMP:
                // Before any data set exists, the heap summary reports that no data is available.
                if (dataSets.size() == 0) {
                    return new ObjectStats(false);
                }
                return new ObjectStats(dataSets.get(0), analysisResult, backupFile);
            case HEAP_DUMP_CREATE_DATASET:
                return handleCreateDataSet((DataSetRequest) request);
            case HEAP_DUMP_DATA_CLASSES:
                return getClassesResult((ClassesRequest) request);
            case HEAP_DUMP_DATA_SINGLE_HEAPITEM_DATA:
                return getSingleItemData((int) ((SingleIdRequest) request).getId());
            case HEAP_DUMP_DATA_STRING_DATA:
                return new StringDataResult(stringCache.get(
                    (int) ((SingleIdRequest) request).getId()));
            case HEAP_DUMP_DATA_SINGLE_INCOMING_REFERENCES:
                return buildIncomingReferences((ReferencesRequest) request);
            case HEAP_DUMP_DATA_SINGLE_OUTGOING_REFERENCES:
                return buildOutgoingReferences((ReferencesRequest) request);
            case HEAP_DUMP_DATA_FIRST_HEAPITEM_DATA:
                return getHeapItems((HeapItemsRequest) request, true);
            case HEAP_DUMP_DATA_NEXT_HEAPITEM_DATA:
                return getHeapItems((HeapItemsRequest) request, false);
            case HEAP_DUMP_DATA_CUMUL_OUTGOING_REFERENCES:
                return cumulativeRefs
                    .getOutgoing((CumulativeOutgoingRequest) request);
            case HEAP_DUMP_DATA_CUMUL_INCOMING_REFERENCES:
                return cumulativeRefs
                    .getIncoming((CumulativeIncomingRequest) request);
            case HEAP_DUMP_PATH_TO_ROOT:
                return PathToRootQuery
                    .execute(this, (PathToRootRequest) request);
            case HEAP_DUMP_PATH_BETWEEN_OBJECTS:
                return PathBetweenQuery
                    .execute(this, (PathBetweenRequest) request);
            case HEAP_DUMP_DATA_DEEP_SIZE_SET:
                return getDeepSizeSet(((DataSetRequest) request).getDataSetIndex());
            case HEAP_DUMP_DATA_BIGGEST_OBJECTS:
                return getBiggestObjects(((DataSetRequest) request)
                    .getDataSetIndex());
            case HEAP_DUMP_DATA_DOMINATED_SUCCESSORS:
                return getDominatedSuccessors((int) ((SingleIdRequest) request).getId());
            case HEAP_DUMP_DATA_CHRONO:
                return biggestTracker
                    .getChrono(((DataSetRequest) request).getDataSetIndex());
            default:
                return null;
        }
    }

    /**
     * Collects the objects dominated by the given object whose retained size is small
     * compared to the retained size of the given object.
     */
    private IntList getSmallObjectFilter(int id) throws IOException {
        IntList filter = new IntArrayList();
        // Waits until the dominator tree phase is reached. Without a tree the list is empty.
        setPhase(DumpCalculator.Phase.DOMINATOR_TREE);
        DominatorTree tree = dominatorTree;
        if (tree != null) {
            long mainSize = getRetainedSize(id);
            for (int dominated : tree.getDominated(id)) {
                if (getRetainedSize(dominated) < mainSize / biggestMinSizeDivider) {
                    filter.add(dominated);
                }
            }
        }
        return filter;
    }

    private DominatedSuccessorsResult getDominatedSuccessors(int objectId)
        throws IOException {
        List<HeapObject> objects = new ArrayList<HeapObject>();
        long smallBiggest = 0L;
        long smallSum = 0L;
        int smallCount = 0;
        // Dominated objects at or above the threshold are returned as items with retained sizes;
        // the rest are only summed. With a parent of 1,000,000 bytes and children of 600,000,
        // 3,000 and 1,000, the first is listed and the others give count 2, sum 4,000 and biggest
        // 3,000.
        setPhase(DumpCalculator.Phase.DOMINATOR_TREE);
        DominatorTree dominatorTree = this.dominatorTree;
        if (dominatorTree != null) {
            long maxSize = getRetainedSize(objectId);
            for (int dominated : dominatorTree.getDominated(objectId)) {
                long retained = getRetainedSize(dominated);
                if (retained >= maxSize / biggestMinSizeDivider) {
                    objects.add(getItem(dominated, true));
                } else {
                    smallCount++;
                    smallSum += retained;
                    smallBiggest = Math.max(retained, smallBiggest);
                }
            }
        }
        return new DominatedSuccessorsResult(
            objects, smallBiggest, smallSum, smallCount);
    }

    private BiggestObjectsResult getBiggestObjects(int dataSetIndex)
        throws IOException {
        DataSet dataSet = getDataSet(dataSetIndex);
        // The shallow size of data set 0 is passed as the reference value for picking the biggest
        // objects.
        return new BiggestObjectsResult(dataSet.getBiggestObjects(getDataSet(0)
            .getShallowSize()));
    }

    private DeepSizeSetResult getDeepSizeSet(int dataSetIndex) throws IOException {
        DataSet dataSet = getDataSet(dataSetIndex);
        try {
            return new DeepSizeSetResult(dataSetIndex, dataSet.getDeepSize(), dataSet.getRetainedDeepSize());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return new DeepSizeSetResult(dataSetIndex, true);
        }
    }

    public ObjectStats getHeapSummary() {
        findClassClass();
        return new ObjectStats(getDataSet(0), analysisResult, backupFile);
    }

    private HeapItemsResult getHeapItems(HeapItemsRequest request, boolean first) throws IOException {
        return getDataSet(request.getDataSetIndex()).getItems(first, request.getOffset(),
            request.getCount(), request.getSortOrder(), tempSetStore);
    }

    /**
     * Returns the map of classes that are found in the heap dump.
     */
    public LongMap<ClassDescriptor> getClasses() {
        return heapSource == null ? null : heapSource.getClassRegistry().getClasses();
    }

    public Map<Long, MethodInfo> getAllocationMap() {
        return heapSource == null ? null : heapSource.getMethodRegistry().getMethods();
    }

    public Map<Long, ThreadInfo> getClassLoaderMap() {
        return heapSource == null ? null : heapSource.getThreads();
    }

    /**
     * Entry point for creating a new data set.
     */
    private ProfilingData handleCreateDataSet(DataSetRequest request) throws IOException {
        DataSet newDataSet = null;
        // The instanceof checks run in this order, so a request type matching several branches
        // takes the first. Query and custom requests return their own replies; a request matching
        // nothing yields ObjectStats with a null set.
        if (request instanceof ClassFilterRequest) {
            ClassFilterRequest filterRequest = (ClassFilterRequest) request;
            newDataSet =
                fillDataSet(createDataSet(false), filterRequest.getClassStats(), filterRequest.getDataSetIndex(),
                    filterRequest.isIncludeBuried(), 0, 100);
        } else if (request instanceof IdSetRequest) {
            newDataSet = buildIdSet((IdSetRequest) request);
        } else if (request instanceof CumulativeSetRequest) {
            newDataSet = cumulativeRefs.createDataSet((CumulativeSetRequest) request);
        } else if (request instanceof ChronoSetRequest) {
            newDataSet = biggestTracker
                .createDataSet((ChronoSetRequest) request);
        } else if (request instanceof SortedSetRequest) {
            newDataSet = sortedRefs.createDataSet((SortedSetRequest) request);
        } else if (request instanceof RetainedObjectsQuery) {
            newDataSet = buildRetainedSet((RetainedObjectsQuery) request);
        } else if (request instanceof DominatorSetRequest) {
            newDataSet = buildCombinedSet((DominatorSetRequest) request);
        } else if (request instanceof ParentSetRequest) {
            newDataSet = buildPathSet((ParentSetRequest) request);
        } else if (request instanceof LoadedInstanceSelection) {
            newDataSet = fillDataSet(createDataSet(false),
                getLoadedClasses(((LoadedInstanceSelection) request).getClassLoaderId()), request.getDataSetIndex(),
                false, 0, 100);
        } else {
            if (request instanceof QuerySetRequest) {
                return new DataSetQuery(this).execute((QuerySetRequest) request);
            }
            if (request instanceof CustomSetRequest) {
                return helper
                    .execute((CustomSetRequest) request);
            }
            if (request instanceof ClassListSetRequest) {
                newDataSet = new ClassListQuery(this).createDataSet(((ClassListSetRequest) request).getClasses());
            }
        }
        return new ObjectStats(newDataSet);
    }

    /**
     * The classes that the class loader of the id loaded, each with the kind of its instances.
     */
    private List<ClassStats> getLoadedClasses(long classLoaderId) {
        // A class is included when its class object names the given loader id; each entry carries
        // the class's instance kind and id.
        List<ClassStats> loaded = new ArrayList<ClassStats>();
        for (ClassObject classObject : getInstances()) {
            if (classObject != null && classObject.getClassDescriptor() != null
                && classObject.getClassLoader() != null
                && classObject.getClassLoader().getId().longValue() == classLoaderId) {
                ClassDescriptor klass = classObject.getClassDescriptor();
                loaded.add(new ClassStats(klass.getInstanceKind(), klass.getId()));
            }
        }
        return loaded;
    }

    private DataSet buildPathSet(ParentSetRequest request)
        throws IOException {
        DataSet parentSet = getDataSet(request.getDataSetIndex());
        // With class statistics, the set is first narrowed in scratch space, reporting up to 20
        // percent. A transitive set is returned as is; otherwise the set of objects referenced
        // from its root ids is built.
        if (request.getClassStats() != null && request.getClassStats().size() > 0) {
            parentSet =
                fillDataSet(
                    DataSet.create(-1, true, this, tempSetStore), request.getClassStats(),
                    request.getDataSetIndex(), false, 0, 20);
        }
        if (parentSet.isTransitive()) {
            return parentSet;
        } else {
            return setBuilder.createReferencedSet(parentSet.getRootIds(), parentSet
                .getStorage());
        }
    }

    /**
     * Creates a data set with the request's objects, the objects of its classes in its data set (the
     * ids of classes stand for them), and everything they dominate.
     */
    private DataSet buildRetainedSet(RetainedObjectsQuery request) throws IOException {
        List<ClassStats> classes = new ArrayList<ClassStats>();
        List<Long> ids = new ArrayList<Long>();
        // Ids that name a class stand for all of that class's objects in the request's data set;
        // every other id is taken as an object id. Both lists then feed the dominator walk.
        for (Long id : request.getObjectIds()) {
            ClassDescriptor klass = getClasses().get(id.longValue());
            if (klass != null) {
                classes.add(new ClassStats(klass.getInstanceKind(), id));
            } else {
                ids.add(id);
            }
        }
        if (!classes.isEmpty()) {
            DataSet instances = fillDataSet(DataSet.create(-1, true, this, tempSetStore), classes,
                request.getDataSetIndex(), false, 0, 100);
            for (IntIterator i = instances.ids(); i.hasNext(); ) {
                ids.add((long) i.next());
            }
        }
        return buildCombinedSet(new DominatorSetRequest(request.getDataSetIndex(), ids, Collections.<Long>emptyList()));
    }

    /**
     * Creates a data set with the given objects and everything they dominate; a request that names
     * no objects takes the objects of its data set (the objects that set retains).
     */
    private DataSet buildCombinedSet(DominatorSetRequest request)
        throws IOException {
        List<Long> objectIds = request.getObjectIds();
        // Only when both id lists are empty does every object of the data set become a starting
        // point.
        if (objectIds.isEmpty() && request.getDominatorIds().isEmpty()) {
            objectIds = new ArrayList<Long>();
            for (IntIterator i = getDataSet(request.getDataSetIndex()).ids(); i.hasNext(); ) {
                objectIds.add((long) i.next());
            }
        }
        DataSet result = createDataSet(true);
        // Class statistics are reset to the new set's level, because resolveReference counts every
        // object added.
        setDepthLevel(result.getIndex());
        setPhase(DumpCalculator.Phase.DOMINATOR_TREE);
        DominatorTree dominatorTree = this.dominatorTree;
        // Without a dominator tree the new set stays empty.
        if (dominatorTree != null) {
            IntList stack = new IntArrayList();

            for (Long base : objectIds) {
                int id = base.intValue();
                ObjectEntry entry = getEntry(id);
                resolveReference(entry);
                result.add(entry, id);
                stack.add(id);
            }

            for (Long base : request.getDominatorIds()) {
                IntIterator smallRefs = getSmallObjectFilter(base.intValue()).iterator();
                while (smallRefs.hasNext()) {
                    int id = smallRefs.next();
                    ObjectEntry entry = getEntry(id);
                    resolveReference(entry);
                    result.add(entry, id);
                    stack.add(id);
                }
            }

            // Depth-first walk over the dominator tree using a stack; objects of leaf item types
            // are added but not expanded.
            while (!stack.isEmpty()) {
                for (int referenced : dominatorTree.getDominated(stack.removeAt(stack.size() - 1))) {
                    HeapEntry ws = getEntry(referenced);
                    resolveReference(ws);
                    result.add(ws, referenced);
                    if (!ws.getItemType().isLeaf()) {
                        stack.add(referenced);
                    }
                }
            }
        }
        return result;
    }

    private DataSet buildIdSet(IdSetRequest request)
        throws IOException {
        DataSet r = createDataSet(false);
        // Class ids select each class's class object. Tags are addresses resolved through the
        // address index; other ids are used as object ids directly.
        if (request.getIdType() == IdSetRequest.IdType.CLASS_ID) {
            for (Long classId : request.getIds()) {
                ClassObject instance =
                    getInstancesByClassId().get(classId.longValue());
                if (instance != null) {
                    r.add(instance, (int) instance.getObjectId());
                }
            }
        } else {
            for (Long addressOrTag : request.getIds()) {
                int id =
                    getClassIdOrAddress(addressOrTag, request.getIdType() == IdSetRequest.IdType.TAG);
                r.add(getEntry(id), id);
            }
        }
        // Dominator ids add the small objects they dominate.
        for (Long id : request.getDominatorIds()) {
            IntIterator smallRefs = getSmallObjectFilter(id.intValue()).iterator();
            while (smallRefs.hasNext()) {
                int referenced = smallRefs.next();
                r.add(getEntry(referenced), referenced);
            }
        }
        return r;
    }

    private int getClassIdOrAddress(Long addressOrTag, boolean isTag)
        throws IOException {
        if (isTag) {
            return getIdForAddress(addressOrTag);
        }
        return addressOrTag.intValue();
    }

    /**
     * Registers the object with its class unless it belongs to the root set while the index is rebuilt.
     */
    public final void setObjectReference(HeapEntry reference, int pendingId,
        boolean forceOverwrite) {
        ClassDescriptor klass = reference.getClassDescriptor();
        // Class objects are never registered. Other instances are registered with their class
        // unless a rebuild is pending and overwriting is forced, in which case rebuildIndexes
        // rebuilds the set.
        if ((!needsIndexRebuild() || !forceOverwrite) && klass != null
            && reference.getItemType() != ArrayType.CONCRETE_CLASS) {
            klass.addInstance(pendingId, objectCache);
        }
    }

    /**
     * Fills the given set with the objects of the selected classes from the data set with the given index.
     */
    public DataSet fillDataSet(DataSet set,
        List<ClassStats> classStats, int datasetIndex, boolean includeBuriedObjects,
        int progressOffset, int totalProgress) throws IOException {
        // Sized from the number of statistics entries, not class ids: 30 entries give 41, while
        // fewer than 12 entries give the minimum of 16.
        LongSet classes =
            new LongHashSet(Math.max((int) (classStats.size() / 0.75F) + 1, 16));
        Set<ArrayType> refTypes = new HashSet<ArrayType>();
        boolean unknownClass = false;
        int totalObjects = 0;
        // A class that is unknown, synthetic or without an instance id list forces the slower scan
        // of the data set.
        for (ClassStats stats : classStats) {
            for (Long cls : stats.getClassIds()) {
                if (cls != null && cls.longValue() != 0L) {
                    classes.add(cls.longValue());
                    ClassDescriptor klass = getClasses().get(cls.longValue());
                    if (klass != null) {
                        if (klass.isSynthetic()) {
                            unknownClass = true;
                        }
                        IntSequence klassIds = klass.getInstanceIds();
                        if (klassIds != null) {
                            totalObjects += klassIds.size();
                            continue;
                        }
                        unknownClass = true;
                        continue;
                    }
                    unknownClass = true;
                }
            }
            refTypes.addAll(stats.getItemTypes());
        }
        DataSet sourceSet = getDataSet(datasetIndex);
        int workUnits = sourceSet.size();
        long numObjects = 0L;
        // The per-class lists can only replace a scan of data set 0, and not when a partial dump
        // is read without buried objects while rootId is 0.
        if (!unknownClass && datasetIndex == 0 && (includeBuriedObjects || !partialDump || rootId != 0)) {
            // enumerate the instances of the selected classes
            LongIterator ci = classes.iterator();
            while (ci.hasNext()) {
                ClassDescriptor klass = getClasses().get(ci.next());
                if (klass != null) {
                    // Entries are read when root-owned objects must be excluded, when showAll is
                    // on, or when the class has an attachment. Otherwise each instance is added
                    // from the class's kind and byte size without reading its entry.
                    if (partialDump && !includeBuriedObjects || showAll || klass.getAttachment() != null) {
                        IntIterator iterator = klass.getInstanceIds().iterator();
                        while (iterator.hasNext()) {
                            int idx = iterator.next();
                            ObjectEntry entry = getEntry(idx);
                            // Progress runs from the offset up to offset plus total over the
                            // objects of the selected classes. With offset 0, total 100 and 400
                            // objects, the 100th object reports 25.
                            reportProgress(ProgressType.CREATING_DATA_SET,
                                progressOffset + (numObjects += 1L) * totalProgress / totalObjects);
                            if (partialDump && !includeBuriedObjects) {
                                if (entry.getOwnerId() != rootId) {
                                    set.add(entry, idx);
                                }
                                continue;
                            }
                            set.add(entry, idx);
                        }
                        continue;
                    }
                    IntIterator iterator = klass.getInstanceIds().iterator();
                    while (iterator.hasNext()) {
                        int idx = iterator.next();
                        reportProgress(ProgressType.CREATING_DATA_SET,
                            progressOffset + (numObjects += 1L) * totalProgress / totalObjects);
                        set.addInstance(idx, klass.getInstanceKind(), klass, 0, klass.getByteSize());
                    }
                }
            }
        } else {
            // Buried objects come from the primary data set and raise the work count before the
            // source set is scanned.
            if (includeBuriedObjects) {
                workUnits += primaryDataset.size();
                numObjects = fillSetFromIterator(set, primaryDataset.ids(),
                    progressOffset, totalProgress, classes,
                    refTypes, workUnits, numObjects);
            }
            fillSetFromIterator(set, sourceSet.ids(),
                progressOffset, totalProgress, classes, refTypes,
                workUnits, numObjects);
        }
        return set;
    }

    protected long fillSetFromIterator(DataSet set,
        IntIterator iterator, int progressOffset,
        int totalProgress, LongSet classes,
        Set<ArrayType> refTypes, int workUnits, long numObjects) throws IOException {
        while (iterator.hasNext()) {
            int idx = iterator.next();
            HeapEntry ws = getEntry(idx);
            ClassDescriptor klass = ws.getClassDescriptor();
            ArrayType refType = ws.getItemType();
            // An object is kept when its item type is selected and it is a class object, has no
            // class, or its class is selected. The running count is returned so progress continues
            // across calls.
            if (refTypes.contains(refType)
                && (refType == ArrayType.CONCRETE_CLASS
                || klass == null || classes.contains(klass.getId()))) {
                set.add(ws, idx);
            }
            reportProgress(ProgressType.CREATING_DATA_SET,
                progressOffset + (numObjects += 1L) * totalProgress / workUnits);
        }
        return numObjects;
    }

    /**
     * Calculates the class statistics of a data set, optionally with retained sizes.
     */
    private ClassesResult getClassesResult(ClassesRequest request) throws IOException {
        ClassesResult result = new ClassesResult(request.isRetained());
        DataSet dataset = getDataSet(request.getDataSetIndex());
        // A cached result is reused unless retained sizes are requested and it lacks them.
        if (dataset.getClassesResult() != null
            && (!request.isRetained() || dataset.getClassesResult().isRetainedCalculated())) {
            return dataset.getClassesResult();
        }
        if (request.isRetained()) {
            setPhase(DumpCalculator.Phase.DOMINATOR_TREE);
        }
        // Retained sizes per class need the plain per-class result of the set and a dominator
        // tree; otherwise only shallow statistics are produced.
        if (request.isRetained()
            && dataset.getClassesResult() != null
            && getDominatorTree() != null) {
            setDepthLevel(request.getDataSetIndex());
            long instances1 = 0L;
            Map<String, RetainedClassCalculator.ClassGroup> summaryMap =
                new HashMap<String, RetainedClassCalculator.ClassGroup>();
            // Each non-aggregate class name gets a group numbered from 1; the writer records each
            // object's group number for RetainedClassCalculator.
            int index = 1;
            for (Object element : dataset.getClassesResult().getStats()) {
                ClassStats stats = (ClassStats) element;
                if (!stats.isAggregate()) {
                    long classId = stats.getClassIds().iterator().next();
                    summaryMap.put(getClasses().get(classId).getName(),
                        RetainedClassCalculator.createGroup(index++, (int) stats.getInstanceCount()));
                    instances1 += stats.getInstanceCount();
                }
            }

            long numKinds = dataset.getInstanceCount() + dataset.getSpecialCount();
            long numDone = 0L;
            try (IntValueStore writer = new IntValueStore(getObjectCount())) {
                IntIterator iterator = dataset.ids();
                while (iterator.hasNext()) {
                    int id = iterator.next();
                    ObjectSegment segment = objectTable.getSegment(id);
                    if (segment != null) {
                        ClassDescriptor klass = resolveReference(segment.getEntry(id, false));
                        if (klass != null && !klass.isIgnored()) {
                            RetainedClassCalculator.ClassGroup summary = summaryMap.get(klass.getName());
                            if (summary != null) {
                                summary.add(id);
                                writer.put((long) id, summary.getIndex());
                            }
                        }
                    }
                    if ((numDone += 1L) % 300L == 0L) {
                        // The first pass reports 0 to 40 percent; the per-class calculation then
                        // reports 40 to 100.
                        reportProgress(ProgressType.CALCULATING_RETAINED_SIZE, numDone * 40L / numKinds);
                    }
                }

                final long instances2 = instances1;
                RetainedClassCalculator.ProgressListener progress =
                    new RetainedClassCalculator.ProgressListener() {
                        long count;

                        @Override
                        public void step() {
                            if ((count += 1L) % 300L == 0L) {
                                reportProgress(ProgressType.CALCULATING_RETAINED_SIZE,
                                    40L + count * 60L / instances2);
                            }
                        }
                    };

                Map<String, ClassStats> statsMap = getClassStatsMap();
                for (Map.Entry<String, ClassStats> statsEntry : statsMap.entrySet()) {
                    RetainedClassCalculator.ClassGroup summary = summaryMap.get(statsEntry.getKey());
                    // A name without a group gets its shallow size as retained size. A group of
                    // more than one object is computed jointly, and otherwise the retained size of
                    // its first object is taken.
                    if (summary == null) {
                        statsEntry.getValue().setRetainedSize(statsEntry.getValue().getShallowSize());
                        continue;
                    }
                    numDone += statsEntry.getValue().getInstanceCount();
                    if (summary.size() > 1) {
                        statsEntry.getValue().setRetainedSize(
                            new RetainedClassCalculator(this, writer, summary).calculate(progress));
                        continue;
                    }
                    statsEntry.getValue().setRetainedSize(getRetainedSize(summary.get(0)));
                }
                result.getStats().addAll(statsMap.values());
            }
        } else {
            // Statistics are recomputed only when another set's counts are loaded. A set with one
            // root and no special objects sets that class directly, a set of one class's special
            // objects does the same, and any other set is counted object by object.
            if (request.getDataSetIndex() != depthLevel) {
                setDepthLevel(request.getDataSetIndex());
                RootDescriptor root = dataset.getRoot();
                if (dataset.getSpecialCount() == 0 && root != null) {
                    ClassDescriptor klass = getClasses().get(root.getClassId());
                    if (klass == null) {
                        klass = specialClasses.get(root.getItemType());
                    }
                    if (klass != null) {
                        klass.getStats().setInstanceCount((long) dataset.getInstanceCount());
                        klass.getStats().setShallowSize(dataset.getShallowSize());
                    }
                } else if (dataset.getInstanceCount() == 0 && dataset.getSingleClassId() != 0L) {
                    ClassDescriptor klass = getClasses().get(dataset.getSingleClassId());
                    if (klass != null) {
                        klass.getStats().setInstanceCount((long) dataset.getSpecialCount());
                        klass.getStats().setShallowSize(dataset.getShallowSize());
                    }
                } else {
                    IntIterator iterator = dataset.ids();
                    while (iterator.hasNext()) {
                        int id = iterator.next();
                        ObjectSegment segment = objectTable.getSegment(id);
                        if (segment != null) {
                            resolveReference(segment.getEntry(id, false));
                        }
                    }
                }
            }
            result.getStats().addAll(getClassStatsMap().values());
        }
        dataset.setClassesResult(result);
        return result;
    }

    /**
     * Classes with no instances at the current level are left out; names shared by several classes
     * are grouped.
     */
    private Map<String, ClassStats> getClassStatsMap() {
        HashMap<String, ClassStats> result = new HashMap<String, ClassStats>();
        for (ClassDescriptor klass : getClasses().values()) {
            accumulateStats(klass.getStats(), klass, result);
        }
        return result;
    }

    /**
     * Adds the statistics of a class to the entry with the same class name, grouping classes with equal names.
     */
    public static void accumulateStats(ClassStats stats, ClassDescriptor klass,
        Map<String, ClassStats> result) {
        // Zero counts are skipped. When two classes share a name, for example from different
        // loaders, the first entry is replaced by a GroupedClassStats holding both copies.
        if (stats.getInstanceCount() > 0L) {
            ClassStats copy = stats.copy();
            ClassStats old = result.get(klass.getName());
            if (old != null) {
                if (old instanceof GroupedClassStats) {
                    old.add(copy);
                } else {
                    GroupedClassStats overall = new GroupedClassStats(klass.getName());
                    overall.add(old);
                    overall.add(copy);
                    result.put(klass.getName(), overall);
                }
            } else {
                result.put(klass.getName(), copy);
            }
        }
    }

    /**
     * Zeroes the statistics of every class, so whoever calls this must count the new level's
     * objects afterwards.
     */
    public void setDepthLevel(int newLevel) {
        for (ClassDescriptor klass : getClasses().values()) {
            klass.getStats().setInstanceCount(0L);
            klass.getStats().setShallowSize(0L);
        }
        depthLevel = newLevel;
    }

    protected void findClassClass() {
        // Searched by name only until found; once found it is added to every class-filtered data
        // set.
        if (classClass == null) {
            LongMap<ClassDescriptor> classes = getClasses();
            if (classes != null) {
                Iterator<ClassDescriptor> iterator = classes.values().iterator();
                while (iterator.hasNext()) {
                    ClassDescriptor klass = iterator.next();
                    if (klass.getName().equals("java.lang.Class")) {
                        classClass = klass;
                        break;
                    }
                }
            }
            if (classClass != null) {
                for (DataSet dataset : dataSets) {
                    if (dataset.isClassFiltered()) {
                        dataset.getClassFilter().add(classClass);
                    }
                }
            }
        }
    }

    @Override
    public File getDumpFile() {
        return dumpFile;
    }

    /**
     * Returns whether the command is handled later; for some commands the arguments are prepared here.
     */
    @Override
    public boolean isDeferred(Command commandId, CommandArguments arguments) {
        switch (commandId) {
            case HEAP_DUMP:
                // The heap summary is deferred only when the heap source is online.
                return !heapSource.isOffline();
            case HEAP_DUMP_CREATE_DATASET:
                // Class and package selections are answered right away, and their data set index
                // is kept for postProcess; all other set requests are deferred.
                if (!(arguments instanceof ClassSelectionRequest)
                    && !(arguments instanceof PackageSelectionRequest)) {
                    return true;
                }
                targetRootIndex = ((DataSetRequest) arguments).getDataSetIndex();
                return false;
            case HEAP_DUMP_DATA_CLASSES:
            case HEAP_DUMP_DATA_SINGLE_HEAPITEM_DATA:
            case HEAP_DUMP_DATA_STRING_DATA:
            case HEAP_DUMP_DATA_SINGLE_INCOMING_REFERENCES:
            case HEAP_DUMP_DATA_SINGLE_OUTGOING_REFERENCES:
            case HEAP_DUMP_DATA_FIRST_HEAPITEM_DATA:
            case HEAP_DUMP_DATA_NEXT_HEAPITEM_DATA:
            case HEAP_DUMP_DATA_CUMUL_OUTGOING_REFERENCES:
            case HEAP_DUMP_DATA_CUMUL_INCOMING_REFERENCES:
            case HEAP_DUMP_PATH_TO_ROOT:
            case HEAP_DUMP_PATH_BETWEEN_OBJECTS:
            case HEAP_DUMP_DATA_DEEP_SIZE_SET:
            case HEAP_DUMP_DATA_BIGGEST_OBJECTS:
            case HEAP_DUMP_DATA_DOMINATED_SUCCESSORS:
            case HEAP_DUMP_DATA_CHRONO:
                return true;
            case HEAP_DUMP_DATA_TO_STRING:
            case HEAP_DUMP_EVAL_BOOLEAN_EXPRESSION:
            case HEAP_DUMP_EVAL_TO_STRING:
            case HEAP_DUMP_EVAL_PRIMITIVE:
                // Evaluation requests are answered right away after their record sizes are filled
                // in.
                for (EvaluationRequest.Expression expr : ((EvaluationRequest) arguments).getExpressions()) {
                    setObjectValue(expr.getSizeEntries());
                }
                return false;
            case HEAP_DUMP_EVAL_STRING_EXPRESSION:
                evaluateStringExpression((StringExpressionRequest) arguments);
                return false;
            case HEAP_DUMP_STRING_SCRIPT:
                setObjectValue(((ScriptRequest) arguments).getSizeEntries());
                return false;
            case HEAP_DUMP_DATA_ALLOCATION_HOTSPOTS:
            case HEAP_DUMP_DATA_ALLOCATIONS: {
                AllocationRequest allocationRequest = (AllocationRequest) arguments;
                allocationRequest.setDataSet(getDataSet(allocationRequest.getDataSetIndex()), this);
                break;
            }
            default:
                break;
        }
        return false;
    }

    private void evaluateStringExpression(StringExpressionRequest req) {
        try {
            HeapEntry result = getEntry((int) req.getId());
            // Class objects are shown by their class id as address; other objects by their object
            // id.
            boolean showAsAddress = result.getItemType() == ArrayType.CONCRETE_CLASS;
            req.setTarget(showAsAddress
                ? result.getClassDescriptor().getId() : result.getObjectId(), showAsAddress);
            setObjectValue(req.getSizeEntries());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in the record sizes of the given entries that are not resolved yet.
     */
    private void setObjectValue(Collection<ObjectSizeEntry> requests) {
        // Only unresolved entries are filled, with the size of their record in the dump; a failure
        // is printed and leaves that entry unresolved.
        for (ObjectSizeEntry req : requests) {
            try {
                if (!req.isResolved()) {
                    req.setSize(getSizeOfRecord((int) req.getId()));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 for ids without a segment.
     */
    protected final long getSizeOfRecord(int id) throws IOException {
        ObjectSegment segment = objectTable.getSegment(id);
        if (segment != null) {
            return segment.getRecordSize(id);
        } else {
            return 0L;
        }
    }

    @Override
    public ProfilingData postProcess(ProfilingData response) throws IOException {
        if (response instanceof ObjectStats) {
            ObjectStats classInstances = (ObjectStats) response;
            // Class ids from the reply are mapped to local ids without assigning new ones, so
            // unknown classes (-1) are skipped. The set kept by isDeferred is then filtered to
            // objects whose owner is one of them.
            LongSet classes = classInstances.getClassIds();
            if (classes != null) {
                IntSet ids = new IntHashSet(classes.size());
                LongIterator iter = classes.iterator();
                while (iter.hasNext()) {
                    int id = findOrAssignId(toStoredAddress(iter.next()), false);
                    if (id >= 0) {
                        ids.add(id);
                    }
                }
                DataSet r = createDataSet(false);
                IntIterator iterator = getDataSet(targetRootIndex).ids();
                while (iterator.hasNext()) {
                    int id = iterator.next();
                    ObjectEntry entry = getEntry(id);
                    int ownerId = entry.getOwnerId();
                    if (ownerId != 0 && ids.contains(ownerId)) {
                        r.add(entry, id);
                    }
                }
                classInstances.setDataSet(r);
            }
        } else if (response instanceof EvalStringResult
            && response.getCommand() == Command.HEAP_DUMP_EVAL_STRING_EXPRESSION) {
            // The script result gets the text only when exactly one value came back, otherwise
            // null, and it keeps the reply's id, time and command.
            EvalStringResult evalResult = (EvalStringResult) response;
            String value = null;
            String expression = evalResult.getExpression();
            if (evalResult.getValues().size() == 1) {
                value = evalResult.getValues().get(0).getText();
            }
            ScriptResult obr = new ScriptResult(value, expression);
            obr.setId(response.getId());
            obr.setTimestamp(response.getTimestamp());
            obr.setCommand(response.getCommand());
            return obr;
        }
        return response;
    }

    /**
     * Hooks with fixed defaults here; subclasses override them to change rebuild, cancel and index
     * decisions.
     */
    public boolean isSwapping() {
        return false;
    }

    public boolean isCancelled() {
        return false;
    }

    protected boolean usesDiskIndex() {
        return false;
    }

    public boolean isPrecomputed() {
        return true;
    }

    /**
     * The value is narrowed to int before being passed on.
     */
    public final void reportProgress(ProgressType type, long value) {
        notifyProgress(type, (int) value);
    }

    protected final void notifyProgress(ProgressType type, int progress) {
        if (heapSource != null) {
            heapSource.showProgress(type, progress, memoryWarning);
        }
    }

    public void flushProgress() {
        if (heapSource != null) {
            heapSource.flushProgress();
        }
    }

    /**
     * Blocks until the background calculator reaches the given phase.
     */
    public void setPhase(DumpCalculator.Phase newPhase) {
        dumpCalculator.awaitPhase(newPhase);
    }

    /**
     * Closes the reference writers and the storage of the primary data set and data set 0, then
     * writes initial.dat in the format readMainFile expects. Class ids come from getClassId, so
     * ids for non-four-byte dumps may be assigned here.
     */
    public void finishAndWriteInitial() throws IOException {
        flushStores();
        referenceIndex.closeWriters();
        if (primaryDataset.getStorage() instanceof Closeable) {
            ((Closeable) primaryDataset.getStorage()).close();
        }
        if (dataSets.get(0).getStorage() instanceof Closeable) {
            ((Closeable) dataSets.get(0).getStorage()).close();
        }
        if (analysisDir != null) {
            DataOutputStream stats =
                new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream(new File(analysisDir, "initial.dat"))));
            for (ClassDescriptor klass : getClasses().values()) {
                ClassStats copy = klass.getStats();
                if (copy.getInstanceCount() > 0L) {
                    stats.writeBoolean(true);
                    stats.writeInt(getClassId(klass));
                    stats.writeLong(copy.getInstanceCount());
                    stats.writeLong(copy.getShallowSize());
                }
            }
            stats.writeBoolean(false);
            stats.close();
        }
    }

    public int getRootId() {
        return rootId;
    }

    public StringRegistry getStringCache() {
        return stringCache;
    }

    public enum ScanType {
        /**
         * Only TYPE_ONLY leaves ids out; the id pass and the full pass both include them.
         */
        TYPE_ONLY(false), TYPE_AND_ID(true), FULL(true);

        private final boolean includeIds;

        ScanType(boolean includeIds) {
            this.includeIds = includeIds;
        }

        public boolean isIncludingIds() {
            return includeIds;
        }
    }

    /**
     * Receives the objects and extra references found while scanning the heap dump.
     */
    public abstract static class HeapVisitor {
        public abstract void visitItem(HeapObject callbackInstance)
            throws IOException;

        public abstract void visitReference(ExtraReference itemReference) throws IOException;

        /**
         * In the full scan this carries the address of the object about to be tracked.
         */
        public abstract void visitLong(long termId) throws IOException;
    }
}
