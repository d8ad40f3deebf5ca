package com.zendeno.core.analysis.hprof;

import com.zendeno.agent.util.TempDirectories;
import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.AddressMapper;
import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.analysis.ExtraReference;
import com.zendeno.core.analysis.GcRoot;
import com.zendeno.core.analysis.RecordScanner;
import com.zendeno.core.analysis.ReferenceVisitor;
import com.zendeno.core.analysis.dump.DumpIndex;
import com.zendeno.core.connection.BaseConnection;
import com.zendeno.core.e.f.dump.ArrayDump;
import com.zendeno.core.e.f.dump.ClassDump;
import com.zendeno.core.e.f.dump.InstanceDump;
import com.zendeno.core.e.f.dump.RootDump;
import com.zendeno.core.e.f.dump.ThreadDump;
import com.zendeno.core.e.f.dump.ThreadResolver;
import com.zendeno.core.e.f.tags.HprofTags;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.FieldDescriptor;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.RootType;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.obfuscation.NameMapper;
import com.zendeno.core.util.collections.maps.LongHashMap;
import com.zendeno.core.util.collections.maps.LongMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * The analysis of an HPROF heap dump, as the JVM writes it, plain or gzip-compressed. The names
 * and the classes are read from the records before the heap dump records; these are read three
 * times: to count the objects, to give them ids, and to collect their references. Object sizes
 * are those of a 64-bit JVM with compressed references, or of a 32-bit JVM for 4-byte ids.
 */
public class HprofAnalyzer extends AbstractHeapAnalyzer {
    /**
     * The synthetic class is put into the class map under this id, so it takes the place of any
     * class with the same id.
     */
    private static final long FALLBACK_CLASS_ID = 1L;

    private final File sourceFile;
    private final NameMapper nameMapper;
    private final LongHashMap<String> names = new LongHashMap<String>();
    private final List<long[]> heapSegments = new ArrayList<long[]>();
    private File decompressedFile;
    private ClassDump fallbackClass;

    public HprofAnalyzer(File dumpFile, BaseConnection heapSource, NameMapper nameMapper, boolean persistent,
        boolean concurrent) {
        // readRecord is the reader the base class uses for single object records.
        super(dumpFile, 0L, dumpFile.length(), heapSource, new AddressMapper(), 0, HprofAnalyzer::readRecord,
            persistent, concurrent, null);
        this.sourceFile = dumpFile;
        this.nameMapper = nameMapper;
    }

    /**
     * Opens the analysis, stored beside the analysis file if it is given.
     */
    @Override
    public void open(AnalysisOptions options, File analysisFile) throws IOException {
        super.open(options, analysisFile);
    }

    /**
     * A compressed dump is decompressed into a temporary file, which the analysis reads.
     */
    @Override
    protected File resolveFile(File file, boolean importMode) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            in.mark(2);
            // GZIP_MAGIC holds the two header bytes low byte first, so the first byte read is its
            // low byte. mark(2) lets reset rewind, so the GZIP stream still sees the header.
            if (in.read() != (GZIPInputStream.GZIP_MAGIC & 0xff) || in.read() != GZIPInputStream.GZIP_MAGIC >>> 8) {
                return file;
            }
            in.reset();
            // The copy is deleted by disposeObjectIndex, or else at JVM exit.
            decompressedFile = File.createTempFile("jpa", ".hprof", TempDirectories.get());
            decompressedFile.deleteOnExit();
            Files.copy(new GZIPInputStream(in), decompressedFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // endTime bounds the index to the decompressed data, while endTime() still gives the size
        // of the compressed file that a stored analysis is matched with.
        endTime = decompressedFile.length();
        return decompressedFile;
    }

    @Override
    protected File getSourceFile() {
        return sourceFile;
    }

    /**
     * The size of the dump as given, what a stored analysis is matched with.
     */
    @Override
    protected long endTime() {
        return sourceFile.length();
    }

    @Override
    protected boolean loadSource() throws IOException {
        // Definitions come first because the scan needs the id size and the heap segment
        // positions. Class sizes need the fields read by the scan, and threads need the collected
        // roots.
        readDefinitions();
        scanTypesAndIds();
        finishClasses();
        initSpecialClasses();
        buildReferenceSets(true, false);
        resolveThreads();
        return true;
    }

    /**
     * Stores the class statistics of the base set once it is built.
     */
    @Override
    protected void afterLoad() throws IOException {
        finishAndWriteInitial();
    }

    /**
     * Reads the classes from the dump before the stored analysis of the dump is read.
     */
    @Override
    protected void readMainFile() throws IOException {
        // The index is open only while the classes are read. It is closed before the base class
        // reads the stored analysis.
        objectIndex = DumpIndex.open(getDumpFile(), 0L, endTime, this);
        try {
            readDefinitions();
            // The visitors collect nothing; the scan is run only so that the class dumps are read.
            scanHeap(ScanType.TYPE_AND_ID, new HeapVisitor() {
                @Override
                public void visitItem(HeapObject item) {
                }

                @Override
                public void visitReference(ExtraReference reference) {
                }

                @Override
                public void visitLong(long value) {
                }
            }, null);
            finishClasses();
        } finally {
            objectIndex.close();
            objectIndex = null;
        }
        super.readMainFile();
        // Threads are named only after the base class has read the stored analysis.
        resolveThreads();
    }

    /**
     * Reads the header, the names, the classes that the dump loads and where the heap dump
     * records are.
     */
    private void readDefinitions() throws IOException {
        RecordScanner scanner = new RecordScanner(objectIndex);
        // The header gives the id size, 4 or 8 bytes, which all later id reads and the object
        // sizes depend on.
        setIdSize(scanner.readHeader());
        // Cleared so that reading the definitions a second time does not list each segment twice.
        heapSegments.clear();
        LongMap<ClassDescriptor> classes = getClasses();
        for (RecordScanner.Record record = scanner.next(); record != null; record = scanner.next()) {
            // Each record is read from its own start, so a handler need not consume the whole
            // record.
            objectIndex.seek(record.position);
            if (record.tag == RecordScanner.STRING) {
                long id = objectIndex.readId();
                // A string record is an id followed by the text, so with 8-byte ids a 20-byte
                // record holds 12 bytes of text.
                byte[] text = new byte[(int) record.length - getHeapIdSize()];
                objectIndex.readFully(text);
                names.put(id, new String(text, StandardCharsets.UTF_8));
            } else if (record.tag == RecordScanner.LOAD_CLASS) {
                ClassDump klass = new ClassDump(this, classes);
                classes.put(klass.getId(), klass);
            } else if (record.tag == RecordScanner.HEAP_DUMP || record.tag == RecordScanner.HEAP_DUMP_SEGMENT) {
                // Each segment is held as its start and end position, the end being position plus
                // length.
                heapSegments.add(new long[] {record.position, record.position + record.length});
            }
        }
    }

    /**
     * Gives the classes their instance sizes once their fields are read, and adds the class that
     * instances without a class dump get.
     */
    private void finishClasses() {
        // The header is 12 bytes for 8-byte ids, a 64-bit JVM with compressed references, and 8
        // bytes otherwise. Reference fields count 4 bytes either way.
        int header = getHeapIdSize() == 8 ? 12 : 8;
        for (ClassDescriptor klass : getClasses().values()) {
            klass.setIdSize(getHeapIdSize());
            List<FieldDescriptor> fields = klass.getInstanceFields();
            long size = header;
            if (fields != null) {
                for (FieldDescriptor field : fields) {
                    size += field.isReference() ? 4 : HprofUtils.valueSize(field.getTypeCode(), objectIndex);
                }
            }
            // Sizes round up to 8 bytes: a header of 12 plus one reference and one byte field
            // gives 17, stored as 24.
            klass.setByteSize((int) HprofUtils.align(size, 8));
        }
        // A new fallback class is made on each call and replaces the one before it.
        fallbackClass = new ClassDump(getClasses(), "<unknown class>", FALLBACK_CLASS_ID);
        fallbackClass.setSynthetic(true);
        getClasses().put(FALLBACK_CLASS_ID, fallbackClass);
    }

    /**
     * Reads the records of the heap dump: the GC roots are reported as extra references, the
     * objects as items, each after the position of its record.
     */
    @Override
    public void scanHeap(ScanType scanType, HeapVisitor visitor, ReferenceVisitor refVisitor) throws IOException {
        for (long[] segment : heapSegments) {
            objectIndex.seek(segment[0]);
            // Every branch must leave the position at the next record, or the loop misreads the
            // rest of the segment.
            while (objectIndex.getPosition() < segment[1]) {
                long position = objectIndex.getPosition();
                int tag = objectIndex.readUnsignedByte();
                if (tag == HprofTags.HEAP_DUMP_INFO) {
                    // Nothing in this record is used. Its body is 4 bytes and one id.
                    objectIndex.skip(4L + getHeapIdSize());
                } else if (HprofTags.isRootTag(tag)) {
                    // Roots and objects read their own tag byte, so the position is rewound over
                    // it.
                    objectIndex.seek(position);
                    RootDump root = new RootDump();
                    root.read(this);
                    visitor.visitReference(root);
                } else {
                    objectIndex.seek(position);
                    // The position is reported before its item, so a visitor can pair the two.
                    visitor.visitLong(position);
                    visitor.visitItem(scanObject(scanType, refVisitor));
                }
            }
        }
    }

    /**
     * Reads the object record at the position of the dump input.
     */
    private static HeapObject readRecord(AbstractHeapAnalyzer analyzer, LongMap<ClassDescriptor> classes,
        ScanType scanType, ReferenceVisitor visitor, boolean scanning) throws IOException {
        DumpIndex input = analyzer.getObjectIndex();
        long position = input.getPosition();
        int tag = input.readUnsignedByte();
        HeapObject item;
        ArrayType kind;
        switch (tag) {
            case HprofTags.CLASS_DUMP:
                item = new ThreadDump(classes);
                kind = ArrayType.CONCRETE_CLASS;
                break;
            case HprofTags.INSTANCE_DUMP:
                item = new InstanceDump(classes);
                kind = ArrayType.INSTANCE_OF_CLASS;
                break;
            case HprofTags.OBJ_ARRAY_DUMP:
                item = new ArrayDump();
                kind = ArrayType.OBJECT_ARRAY;
                ((ArrayDump) item).setArrayType(kind);
                break;
            case HprofTags.PRIM_ARRAY_DUMP:
            case HprofTags.PRIM_ARRAY_NODATA:
                item = new ArrayDump();
                kind = ArrayType.BYTE_ARRAY;
                break;
            default:
                throw new IOException("unknown heap dump record " + tag + " at position " + position);
        }
        item.setDumpIndex(input);
        // The reference visitor is passed only for kinds it accepts. The record length is not
        // known here and is given as -1.
        item.read(analyzer, scanType, visitor != null && visitor.acceptsKind(kind) ? visitor : null, !scanning,
            new RecordScanner.Record(tag, position, -1L));
        // Outside a scan the values are loaded too, because the object is about to be used.
        if (!scanning) {
            item.loadValues();
        }
        return item;
    }

    /**
     * Names the threads of the thread object roots.
     */
    private void resolveThreads() throws IOException {
        ThreadResolver resolver = new ThreadResolver(this);
        for (ExtraReference reference : getExtraItems()) {
            // Every extra item is a GcRoot, since createItemFactory makes no other kind.
            GcRoot root = (GcRoot) reference;
            if (root.getType() == RootType.THREAD_OBJECT) {
                // The target is narrowed to an int analysis id, while the source id stays long.
                resolver.resolveThread((int) root.getTargetId(), root.getSourceId());
            }
        }
    }

    @Override
    protected ExtraReference createItemFactory() {
        return new GcRoot();
    }

    /**
     * The kind of GC root, as the index of its {@link RootType}.
     */
    @Override
    protected int getItemKind(ExtraReference extra) {
        // Uses the ordinal, so reordering RootType changes the meaning of the kinds in stored
        // analyses.
        return ((GcRoot) extra).getType().ordinal();
    }

    /**
     * The address index is kept, since the values of objects are read after the analysis.
     */
    @Override
    protected boolean usesDiskIndex() {
        return true;
    }

    @Override
    protected void disposeObjectIndex() {
        super.disposeObjectIndex();
        // Only the decompressed copy is deleted. A plain dump leaves decompressedFile null.
        if (decompressedFile != null) {
            decompressedFile.delete();
        }
    }

    public ClassDescriptor getFallbackClass() {
        return fallbackClass;
    }

    public NameMapper getNameMapper() {
        return nameMapper;
    }

    /**
     * The name that a string record of the dump gives the id.
     */
    public String resolveName(long id) {
        String name = names.get(id);
        // Never returns null: an unknown id gives a placeholder that names the id.
        return name == null ? "<unknown name " + id + ">" : name;
    }

    /**
     * The object with the id read from the dump, with its values.
     */
    public HeapObject getObject(int id) throws IOException {
        HeapObject item = getObjectAt(id, null);
        if (item != null) {
            // Null when there is no object at the id. Otherwise the item is given the id it was
            // asked for.
            item.setIndex(id);
        }
        return item;
    }

    /**
     * The threads of the dump by serial number.
     */
    public Map<Long, ThreadInfo> getThreadMap() {
        return getClassLoaderMap();
    }

    /**
     * Whether the class is a java.lang.ref.Reference, whose referent is not a strong reference.
     */
    public boolean isReferenceType(long classId) {
        ClassDescriptor klass = getClasses().get(classId);
        // An unknown class id gives false.
        return klass != null && klass.isInstanceOf("java.lang.ref.Reference");
    }
}
