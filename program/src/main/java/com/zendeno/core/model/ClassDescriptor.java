package com.zendeno.core.model;

import com.zendeno.agent.protocol.ProtocolInputStream;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.util.collections.IntIterator;
import com.zendeno.core.util.collections.IntSequence;
import com.zendeno.core.util.collections.lists.IntArrayList;
import com.zendeno.core.util.collections.maps.LongMap;
import com.zendeno.core.util.store.cache.ObjectCache;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * A class of the profiled JVM, as call trees and heap snapshots name it. The superclass is looked
 * up by id in the map of all classes that the descriptor belongs to.
 * <p>
 * In a heap snapshot a class also has the fields it declares, its statistics and the ids of its
 * instances. The instance fields of an object are its class's own fields followed by those of the
 * superclasses, the order in which a heap dump stores their values.
 */
public class ClassDescriptor implements ClassInfo {
    protected final LongMap<ClassDescriptor> classes;
    protected long classObjectId;
    protected ClassKind kind = ClassKind.CLASS;
    private String name;
    /**
     * Null means no superclass. getInstanceFields also treats 0 as none, but getSuperclass looks 0
     * up in the map.
     */
    private Long superClassId;

    /** fields declared by this class, null while the class dump has not been read */
    protected ArrayList<FieldDescriptor> staticFields;
    protected ArrayList<FieldDescriptor> instanceFields;
    /** set once the declared fields are known */
    protected boolean initialized;
    /** set for classes that the analysis makes up, such as the fallback for unknown classes */
    protected boolean synthetic;
    protected ClassKey key;
    protected Object attachment;
    private int byteSize;
    private int idSize = 4;
    private ArrayList<FieldDescriptor> allFields;
    private ClassStats stats;
    private InstanceIds instances;

    public ClassDescriptor(LongMap<ClassDescriptor> classes) {
        this.classes = classes;
    }

    /**
     * The field lists are shared with the other descriptor, not copied. The attachment, the cached
     * field list, the statistics and the instance ids are not taken over, so the copy starts
     * without them.
     */
    public ClassDescriptor(ClassDescriptor other) {
        this(other.classes);
        classObjectId = other.classObjectId;
        kind = other.kind;
        name = other.name;
        superClassId = other.superClassId;
        staticFields = other.staticFields;
        instanceFields = other.instanceFields;
        initialized = other.initialized;
        synthetic = other.synthetic;
        key = other.key;
        byteSize = other.byteSize;
        idSize = other.idSize;
    }

    public long getId() {
        return classObjectId;
    }

    public Long getClassId() {
        return classObjectId;
    }

    /**
     * The id that objects of this type are told apart by, the class object id.
     */
    public long getTypeId() {
        return classObjectId;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return name;
    }

    public String getKeyName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ClassKind getKind() {
        return kind;
    }

    /**
     * Whether the profiler marked the class with a kind of its own (split, payload, JSP ...).
     */
    public boolean hasMarker() {
        return kind != ClassKind.CLASS;
    }

    /**
     * Whether the entry stands for calls into filtered classes (a split filtered class or a
     * filtered stack).
     */
    public boolean isFiltered() {
        return kind == ClassKind.SPLIT_FILTERED_CLASS || kind == ClassKind.FILTERED_STACK;
    }

    /**
     * Whether the descriptor names a real class that a filter can be made from: not made up by the
     * analysis and of a kind that has a class.
     */
    public boolean isValid() {
        return name != null && !synthetic && !ClassKind.hasNoClass(kind);
    }

    /**
     * The name the class is shown under.
     */
    public String getDisplayName() {
        return getName();
    }

    /**
     * Whether the snapshot holds instances of the class.
     */
    public boolean hasInstances() {
        // This creates the statistics if they do not exist yet.
        return getStats().getInstanceCount() > 0;
    }

    /**
     * Heap dumps give a class no access flags, so no class is known to be an interface.
     */
    public boolean isInterface() {
        return false;
    }

    /**
     * The id of the class's package in the method id map; no wire or file gives one (null).
     */
    public Long getPackageId() {
        return null;
    }

    public Long getSuperClassId() {
        return superClassId;
    }

    public void setSuperClassId(Long superClassId) {
        this.superClassId = superClassId;
        // The cached field list depends on the superclass chain, so it must be rebuilt after the
        // chain changes.
        allFields = null;
    }

    /**
     * @return the superclass, or null for a class without one or whose superclass is unknown
     */
    public ClassDescriptor getSuperclass() {
        // Without a class map no superclass can be found.
        return superClassId == null || classes == null ? null : classes.get(superClassId.longValue());
    }

    /**
     * Whether this class or one of its superclasses has the given name.
     */
    public boolean isInstanceOf(String className) {
        for (ClassDescriptor c = this; c != null; c = c.getSuperclass()) {
            // className must not be null.
            if (className.equals(c.getName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isArray() {
        return name != null && name.startsWith("[");
    }

    /**
     * The kind of the objects of this class, from its name: arrays are named by their type
     * descriptor ("[I", "[Ljava.lang.String").
     */
    public ArrayType getInstanceKind() {
        if (!isArray()) {
            // Only the exact name "java.lang.Class" is a class object. Every other non-array name
            // is an instance.
            return "java.lang.Class".equals(name) ? ArrayType.CONCRETE_CLASS : ArrayType.INSTANCE_OF_CLASS;
        }
        // Only the first character after "[" counts. "[[I" is an array of arrays and so an
        // OBJECT_ARRAY, and a bare "[" is an OBJECT_ARRAY too.
        switch (name.length() > 1 ? name.charAt(1) : 'L') {
            case 'Z': return ArrayType.BOOLEAN_ARRAY;
            case 'C': return ArrayType.CHAR_ARRAY;
            case 'F': return ArrayType.FLOAT_ARRAY;
            case 'D': return ArrayType.DOUBLE_ARRAY;
            case 'B': return ArrayType.BYTE_ARRAY;
            case 'S': return ArrayType.SHORT_ARRAY;
            case 'I': return ArrayType.INT_ARRAY;
            case 'J': return ArrayType.LONG_ARRAY;
            default: return ArrayType.OBJECT_ARRAY;
        }
    }

    public boolean isComplete() {
        return initialized;
    }

    public boolean isSynthetic() {
        return synthetic;
    }

    /**
     * Made-up classes are left out where classes are grouped by name.
     */
    public boolean isIgnored() {
        return synthetic;
    }

    public void setSynthetic(boolean synthetic) {
        this.synthetic = synthetic;
    }

    public Object getAttachment() {
        return attachment;
    }

    public ArrayList<FieldDescriptor> getStaticFields() {
        return staticFields;
    }

    /**
     * The instance fields of an object of this class: the declared ones, then those of each
     * superclass. Null until the fields of this class are known.
     */
    public ArrayList<FieldDescriptor> getInstanceFields() {
        if (allFields != null) {
            return allFields;
        }
        if (instanceFields == null) {
            return null;
        }
        // This is a copy, so adding the superclass fields leaves instanceFields unchanged. Callers
        // must not modify the result, as it may be the cached list.
        ArrayList<FieldDescriptor> fields = new ArrayList<FieldDescriptor>(instanceFields);
        boolean complete = initialized;
        // a superclass id of 0 stands for none, as a stored class without superclass has it
        for (ClassDescriptor c = this; c.superClassId != null && c.superClassId.longValue() != 0L; ) {
            c = classes == null ? null : classes.get(c.superClassId.longValue());
            // Reaching this class again stops a class that names itself as superclass. An unknown
            // superclass leaves the list incomplete, so it is not cached.
            if (c == null || c == this) {
                complete = false;
                break;
            }
            if (c.instanceFields != null) {
                fields.addAll(c.instanceFields);
            }
            // The list is only complete if every superclass on the way has had its fields read.
            complete &= c.initialized;
        }
        // kept only once the whole hierarchy is read, as superclasses can be read after subclasses
        if (complete) {
            allFields = fields;
        }
        return fields;
    }

    /**
     * The instance fields by the index that references from an object name them.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<FieldInfo> getFields() {
        // This is the same list object as getInstanceFields returns, not a copy, viewed as
        // FieldInfo entries.
        return (ArrayList<FieldInfo>) (ArrayList<?>) getInstanceFields();
    }

    public int getFieldCount() {
        ArrayList<FieldDescriptor> fields = getInstanceFields();
        return fields == null ? 0 : fields.size();
    }

    /**
     * The instance field with the name, the nearest declaration first; null if there is none.
     */
    public FieldInfo getField(String fieldName) {
        ArrayList<FieldDescriptor> fields = getInstanceFields();
        if (fields != null) {
            for (FieldDescriptor field : fields) {
                // Own fields come before superclass fields, so a field that hides an inherited one
                // of the same name is found first.
                if (field.getName().equals(fieldName)) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * The size of an instance in the heap.
     */
    public int getByteSize() {
        return byteSize;
    }

    public void setByteSize(int byteSize) {
        this.byteSize = byteSize;
    }

    public int getInstanceSize() {
        return byteSize;
    }

    /**
     * The width of the object ids in the values of the static fields.
     */
    public void setIdSize(int idSize) {
        this.idSize = idSize;
    }

    public ClassStats getStats() {
        if (stats == null) {
            // The kind comes from the name at the first call. A later setName does not change the
            // kind of existing statistics.
            stats = new ClassStats(getInstanceKind(), classObjectId);
        }
        return stats;
    }

    /**
     * Records an object of this class; the ids are kept in blocks of the cache's file.
     */
    public void addInstance(int id, ObjectCache cache) {
        if (instances == null) {
            instances = new InstanceIds(cache);
        }
        try {
            instances.add(id);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return the ids added with {@link #addInstance}, or null if none were added
     */
    public IntSequence getInstanceIds() {
        return instances;
    }

    /**
     * Stores what the analysis found for the class: the instance size, the statistics and the
     * instance ids, whose full blocks stay in the instance store.
     */
    public void write(ProtocolOutputStream out, AbstractHeapAnalyzer analyzer) throws IOException {
        out.writeInt(byteSize);
        out.writeLong(getStats().getInstanceCount());
        out.writeLong(getStats().getShallowSize());
        // -1 marks a class with no recorded instances. read and skip test the sign.
        out.writeInt(instances == null ? -1 : instances.size);
        if (instances != null) {
            // Only block numbers are written, because full blocks already hold their ids in the
            // cache.
            out.writeInt(instances.blocks.size());
            for (IntIterator i = instances.blocks.iterator(); i.hasNext(); ) {
                out.writeInt(i.next());
            }
            // Flipping a duplicate sets its limit to the fill position without moving the position
            // of last, so ids can still be appended. Example: 3 ids written means position 12, so
            // 12 bytes remain, which is 3 ints.
            ByteBuffer pending = instances.last == null ? ByteBuffer.allocate(0) : instances.last.duplicate().flip();
            out.writeInt(pending.remaining() / 4);
            while (pending.hasRemaining()) {
                out.writeInt(pending.getInt());
            }
        }
    }

    /**
     * Reads what {@link #write} stored; the instance ids are read from the blocks of the cache.
     */
    public void read(ProtocolInputStream in, AbstractHeapAnalyzer analyzer, ObjectCache cache) throws IOException {
        byteSize = in.readInt();
        getStats().setInstanceCount(in.readLong());
        getStats().setShallowSize(in.readLong());
        int size = in.readInt();
        // Ids from an earlier read are dropped before the stored ones are read.
        instances = null;
        if (size >= 0) {
            instances = new InstanceIds(cache);
            for (int i = in.readInt(); i > 0; i--) {
                instances.blocks.add(in.readInt());
            }
            // The stored size is only tested for its sign. The count is rebuilt from the full
            // blocks. Example: 2 blocks of 4096 bytes hold 2048 ids, and the pending ids are then
            // added one by one.
            instances.size = instances.blocks.isEmpty() ? 0
                : instances.blocks.size() * (cache.get(instances.blocks.get(0)).capacity() / 4);
            for (int i = in.readInt(); i > 0; i--) {
                // add allocates a new cache block for these pending ids.
                instances.add(in.readInt());
            }
        }
    }

    /**
     * Reads past what {@link #write} stored, for a class that the dump no longer has.
     */
    public static void skip(ProtocolInputStream in) throws IOException {
        // This must consume exactly what write wrote: size, counts and sizes, then block numbers
        // and pending ids (4 bytes each) when the size is not negative.
        in.readInt();
        in.readLong();
        in.readLong();
        if (in.readInt() >= 0) {
            in.skipBytes(in.readInt() * 4);
            in.skipBytes(in.readInt() * 4);
        }
    }

    /**
     * Forgets the instance ids, whose blocks go with the analysis' store.
     */
    public void dispose() {
        // The cache blocks themselves are not released here.
        instances = null;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Ids in blocks of a block file. The block being filled stays in memory and is written when it
     * is full.
     */
    private static final class InstanceIds implements IntSequence {
        /**
         * Every block in the blocks list is full. last holds the ids beyond them and is never
         * full, because a full buffer is moved to the list at once.
         */
        private final ObjectCache cache;
        private final IntArrayList blocks = new IntArrayList();
        private int pendingBlock = -1;
        private ByteBuffer last;
        private int size;

        InstanceIds(ObjectCache cache) {
            this.cache = cache;
        }

        void add(int id) throws IOException {
            if (last == null) {
                pendingBlock = cache.allocate();
                // A new block is fetched only to learn its capacity, so the pending buffer matches
                // the block size.
                last = ByteBuffer.allocate(cache.get(pendingBlock).capacity());
            }
            last.putInt(id);
            size++;
            if (!last.hasRemaining()) {
                last.flip();
                cache.put(pendingBlock, last);
                blocks.add(pendingBlock);
                last = null;
            }
        }

        @Override
        public int size() {
            return size;
        }

        @Override
        public IntIterator iterator() {
            return new IntIterator() {
                private int index;
                private int blockIndex;
                private ByteBuffer block;

                @Override
                public boolean hasNext() {
                    return index < size;
                }

                @Override
                public int next() {
                    // The iterator moves to the next full block once the current one is read, then
                    // moves on to the pending ids.
                    if (block == null || !block.hasRemaining()) {
                        if (blockIndex < blocks.size()) {
                            try {
                                block = cache.get(blocks.get(blockIndex++));
                            } catch (IOException e) {
                                throw new UncheckedIOException(e);
                            }
                        } else {
                            // This branch is reached only while ids remain beyond the full blocks,
                            // so last is not null here. The duplicate keeps the writer's position
                            // unchanged.
                            block = last.duplicate();
                            block.flip();
                        }
                    }
                    index++;
                    return block.getInt();
                }
            };
        }
    }
}
