package com.zendeno.core.model;

import com.zendeno.agent.protocol.ProtocolInputStream;
import com.zendeno.agent.protocol.ProtocolOutputStream;
import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.util.collections.maps.LongMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The class object of a class in a heap snapshot, with what it references: the values of the
 * static fields (in the order of {@link ClassDescriptor#getStaticFields()}, object references as
 * ids), the objects of the constant pool, the interfaces and the class loader.
 * {@link #getClassDescriptor()} is the class that the object stands for.
 */
public class ClassObject extends HeapObject {
    protected ArrayList<Long> staticValues = new ArrayList<Long>();
    protected List<ConstantEntry> constants = new ArrayList<ConstantEntry>();
    protected List<ObjectRef> interfaces = new ArrayList<ObjectRef>();
    protected ObjectRef classLoader = new ObjectRef(0L);

    public ClassObject(LongMap<ClassDescriptor> classes) {
        super(classes);
    }

    /**
     * Reads the form that {@link #write} stores with an analysis.
     */
    public ClassObject(LongMap<ClassDescriptor> classes, AbstractHeapAnalyzer analyzer, ProtocolInputStream in,
        int version) throws IOException {
        super(classes);
        // Fields are read in the order that write uses. The class id goes through toStoredAddress
        // on writing and translateAddress on reading.
        objectId = in.readLong();
        classId = analyzer.translateAddress(in.readLong());
        size = in.readLong();
        for (int i = in.readInt(); i > 0; i--) {
            staticValues.add(in.readLong());
        }
        for (int i = in.readInt(); i > 0; i--) {
            constants.add(new ConstantEntry(in.readLong()));
        }
        for (int i = in.readInt(); i > 0; i--) {
            interfaces.add(new ObjectRef(in.readLong()));
        }
        classLoader = new ObjectRef(in.readLong());
        // The index takes the id as an int, so the id must lie within int range.
        setIndex((int) objectId);
    }

    public void write(AbstractHeapAnalyzer analyzer, ProtocolOutputStream out) throws IOException {
        out.writeLong(objectId);
        out.writeLong(analyzer.toStoredAddress(classId));
        out.writeLong(size);
        out.writeInt(staticValues.size());
        for (Long value : staticValues) {
            out.writeLong(value);
        }
        out.writeInt(constants.size());
        for (ConstantEntry constant : constants) {
            out.writeLong(constant.getId());
        }
        out.writeInt(interfaces.size());
        for (ObjectRef ref : interfaces) {
            out.writeLong(ref.getId());
        }
        out.writeLong(classLoader.getId());
    }

    /**
     * Turns the dump's object ids that this class object holds, its own included, into the ids
     * of the analysis; -1 stands for null and for objects that the analysis does not know.
     */
    public void attach(AbstractHeapAnalyzer analyzer) throws IOException {
        // The object's own id is mapped first, so the index follows the analysis id.
        objectId = analyzer.getIdForAddress(objectId);
        setIndex((int) objectId);
        List<FieldDescriptor> fields = getClassDescriptor() == null ? null : getClassDescriptor().getStaticFields();
        for (int i = 0; i < staticValues.size(); i++) {
            // Without field information every static value is treated as a reference. With it,
            // only reference fields are mapped, and values beyond the field list stay as they are.
            if (fields == null || i < fields.size() && fields.get(i).isReference()) {
                // The int result widens to long, so -1 stays -1.
                staticValues.set(i, (long) idOf(analyzer, staticValues.get(i)));
            }
        }
        for (int i = 0; i < constants.size(); i++) {
            constants.set(i, new ConstantEntry((long) idOf(analyzer, constants.get(i).getId())));
        }
        for (int i = 0; i < interfaces.size(); i++) {
            interfaces.set(i, new ObjectRef((long) idOf(analyzer, interfaces.get(i).getId())));
        }
        classLoader = new ObjectRef((long) idOf(analyzer, classLoader.getId()));
    }

    private static int idOf(AbstractHeapAnalyzer analyzer, Long address) throws IOException {
        // An address of null or 0 is a null reference and becomes -1 without a lookup.
        return address == null || address.longValue() == 0L ? -1 : analyzer.getIdForAddress(address);
    }

    @Override
    public ArrayType getKind() {
        return ArrayType.CONCRETE_CLASS;
    }

    public ArrayList<Long> getStaticValues() {
        return staticValues;
    }

    public List<ConstantEntry> getConstants() {
        return constants;
    }

    public List<ObjectRef> getInterfaces() {
        return interfaces;
    }

    public ObjectRef getClassLoader() {
        return classLoader;
    }

    public long getRepresentedClassId() {
        return classId;
    }

    /**
     * Adds a reference for each static field, constant, interface and the class loader that hold
     * the target; without field information every static value counts as a reference.
     */
    public void collectReferences(int target, Collection<HeapReference> result) {
        List<FieldDescriptor> fields = getClassDescriptor() == null ? null : getClassDescriptor().getStaticFields();
        for (int i = 0; i < staticValues.size(); i++) {
            // Ids are compared as ints, so this gives the right results only after attach has
            // turned addresses into analysis ids.
            if ((fields == null || i < fields.size() && fields.get(i).isReference()) && isTarget(staticValues.get(i), target)) {
                result.add(new HeapReference(ReferenceKind.STATIC_FIELD, getIdentifier(), 0L, i, this));
            }
        }
        for (int i = 0; i < constants.size(); i++) {
            if (isTarget(constants.get(i).getId(), target)) {
                result.add(new HeapReference(ReferenceKind.CONSTANT, getIdentifier(), 0L, i, this));
            }
        }
        for (int i = 0; i < interfaces.size(); i++) {
            if (isTarget(interfaces.get(i).getId(), target)) {
                result.add(new HeapReference(ReferenceKind.INTERFACES, getIdentifier(), 0L, i, this));
            }
        }
        if (isTarget(classLoader.getId(), target)) {
            result.add(new HeapReference(ReferenceKind.CLASS_LOADER, getIdentifier(), 0L, 0, this));
        }
    }

    private static boolean isTarget(Long id, int target) {
        // Only the low 32 bits of the id are compared.
        return id != null && id.intValue() == target;
    }

    @Override
    public ClassObject clone() {
        // The lists are copied, but their entries are shared. attach replaces entries rather than
        // changing them, so a clone and its original do not see each other's mapping.
        ClassObject copy = (ClassObject) super.clone();
        copy.staticValues = new ArrayList<Long>(staticValues);
        copy.constants = new ArrayList<ConstantEntry>(constants);
        copy.interfaces = new ArrayList<ObjectRef>(interfaces);
        return copy;
    }
}
