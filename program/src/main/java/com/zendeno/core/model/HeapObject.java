package com.zendeno.core.model;

import com.zendeno.agent.io.ValueReader;
import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.HeapVisitor;
import com.zendeno.core.analysis.RecordScanner;
import com.zendeno.core.analysis.input.DumpInput;
import com.zendeno.core.heap.HeapEntry;
import com.zendeno.core.heap.StyledText;
import com.zendeno.core.util.collections.maps.LongMap;

import java.io.IOException;
import java.util.ArrayList;

/**
 * An object of a heap snapshot with its details: instances with their field values, arrays with
 * their elements and class objects with their static values. Objects read from the dump are
 * identified by the dump's object id until the analysis gives them their index in its object
 * table.
 */
public abstract class HeapObject implements HeapEntry, Cloneable {
    /** the most values that are read for one object, such as the first elements of a big array */
    public static final int VALUE_LIMIT = 100000;

    protected final LongMap<ClassDescriptor> classes;
    /** the id the dump gives the object */
    protected long objectId;
    /** the id of the object's class object */
    protected long classId;
    /** the shallow size in bytes */
    protected long size;
    /** field values or elements, object references as ids */
    protected ArrayList<Object> values = new ArrayList<Object>();
    /**
     * Set once the values were read from the dump, so loadValues reads them only once.
     */
    protected boolean valuesLoaded;
    /**
     * Where the record's values start in the dump; loadValues seeks here.
     */
    protected long dataOffset;
    protected int ownerId;
    /** the dump the object is read from; values are read at the data offset */
    protected DumpInput input;
    /**
     * Negative until the analysis sets an index; while negative, the dump's object id serves as
     * the id.
     */
    private int index = -1;
    private long retainedSize;
    private String name;

    protected HeapObject(LongMap<ClassDescriptor> classes) {
        this.classes = classes;
    }

    public abstract ArrayType getKind();

    /**
     * Reads the object's record from the analyzer's dump input, which stands after the record's
     * tag. With a visitor, the references and values of the record are reported to it; without
     * one they are skipped. Objects that the analysis makes up have no record.
     */
    public void read(AbstractHeapAnalyzer analyzer, AbstractHeapAnalyzer.ScanType scanType, HeapVisitor visitor,
        boolean keep, RecordScanner.Record record) throws IOException {
    }

    /**
     * Reports the references and values of the record's data, which the input stands at.
     */
    protected void visitFields(HeapVisitor visitor) throws IOException {
    }

    /**
     * Reads the values from the data offset into {@link #values}, at most limit of them.
     */
    protected void readValues(ValueReader reader, int limit) throws IOException {
    }

    /**
     * Reads the values of the record once; an object without a dump keeps the values it has.
     */
    public void loadValues() throws IOException {
        // Without a dump input the flag stays false and the values stay as they are, so a later
        // input can still load them.
        if (!valuesLoaded && input != null) {
            // Cleared first, so values already in the list are not doubled by the read.
            values.clear();
            // The input may stand at another record, so seek to this record's values first.
            input.seek(dataOffset);
            readValues(input, VALUE_LIMIT);
            // Set only after the read returned; a read that throws leaves the flag false and the
            // next call reads again.
            valuesLoaded = true;
        }
    }

    public void setDumpIndex(DumpInput input) {
        this.input = input;
    }

    @Override
    public ArrayType getItemType() {
        return getKind();
    }

    public ArrayType getArrayType() {
        return getKind();
    }

    /**
     * Whether the object can reference other objects, so that a graph can show more below it: all
     * but the primitive arrays.
     */
    public boolean isExpandable() {
        return !getKind().isLeaf();
    }

    /**
     * The index in the object table once set, else the dump's object id.
     */
    @Override
    public long getId() {
        // Index 0 is valid, so only a negative index falls back to the object id.
        return index >= 0 ? index : objectId;
    }

    /**
     * The id by which references name the object.
     */
    public long getHandle() {
        return getId();
    }

    public long getIdentifier() {
        return getId();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public long getObjectId() {
        return objectId;
    }

    /**
     * The object id as the dump stores it.
     */
    public long getStoredAddress() {
        return objectId;
    }

    @Override
    public ClassDescriptor getClassDescriptor() {
        // Without a class map there is no class, not an exception.
        return classes == null ? null : classes.get(classId);
    }

    public ClassDescriptor getClassInfo() {
        return getClassDescriptor();
    }

    /** The object's class as the given classes by id hold it, null if they hold none. */
    public ClassDescriptor getClassDescriptor(LongMap<ClassDescriptor> classRegistry) {
        // Unlike the form without arguments, this one needs a non-null map.
        return classRegistry.get(classId);
    }

    /** The object as an element of a reference path sent to the analysis: its id. */
    public ObjectRef toPathElement(LongMap<ClassDescriptor> classRegistry) {
        return new ObjectRef(getId());
    }

    /**
     * The class that declares what a reference of this object names.
     */
    public ClassDescriptor resolveClass(ReferenceFormatter formatter) {
        return classes == null ? null : formatter.resolveClass(classes);
    }

    public long getTypeId() {
        return classId;
    }

    /**
     * Whether the object is the class object of one of the classes of the map (by class id).
     */
    public boolean isClassObject(LongMap<?> classMap) {
        return getKind() == ArrayType.CONCRETE_CLASS && classMap.get(classId) != null;
    }

    /**
     * The id of the class that a class object stands for.
     */
    public long getRepresentedClassId() {
        return classId;
    }

    /**
     * Whether the analysis holds the object: its id is a key of the analysis' object map.
     */
    public boolean isInAnalysis(LongMap<?> objectMap) {
        // Looks up getId, so before the index is set it tests the dump's object id.
        return objectMap.get(getId()) != null;
    }

    public String getClassName() {
        ClassDescriptor descriptor = getClassDescriptor();
        // Falls back to the kind's name when the class is not known.
        return descriptor != null ? descriptor.getName() : getKind().getName();
    }

    /**
     * How the objects that this object references are held.
     */
    public ReferenceKind getReferenceKind() {
        // Only instances, class objects and object arrays hold named references; every other kind
        // gives UNKNOWN.
        switch (getKind()) {
            case INSTANCE_OF_CLASS: return ReferenceKind.INSTANCE_FIELD;
            case CONCRETE_CLASS: return ReferenceKind.STATIC_FIELD;
            case OBJECT_ARRAY: return ReferenceKind.CLASS_ARRAY_CONTENT;
            default: return ReferenceKind.UNKNOWN;
        }
    }

    @Override
    public long getSize() {
        return size;
    }

    public long getShallowSize() {
        return size;
    }

    public long getRetainedSize() {
        return retainedSize;
    }

    public void setRetainedSize(long retainedSize) {
        this.retainedSize = retainedSize;
    }

    @Override
    public int getOwnerId() {
        return ownerId;
    }

    /**
     * Whether the object holds field values; arrays hold elements.
     */
    public boolean hasFields() {
        return true;
    }

    public ArrayList<Object> getValues() {
        return values;
    }

    /**
     * A name the analysis found for the object, such as the value of a string.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isNameAvailable() {
        return name != null;
    }

    /**
     * How many values (fields or elements) the object holds; primitive arrays hold no references.
     */
    public int getReferenceCount() {
        // Counts the list as it stands: empty until values are loaded or set, and for a big array
        // at most VALUE_LIMIT (100000).
        return getKind().isLeaf() ? 0 : values.size();
    }

    /**
     * The references to the object that are known with it: an object read alone knows none.
     */
    public int getIncomingCount() {
        return 0;
    }

    /**
     * Whether the object has details to show beside its class (its string value and the like):
     * instances.
     */
    public boolean hasDetails() {
        return getKind() == ArrayType.INSTANCE_OF_CLASS;
    }

    /**
     * The object's class name, without its package when compact.
     */
    public String getDisplayName(boolean compact) {
        String className = getClassName();
        // A null class name is passed through unchanged.
        if (!compact || className == null) {
            return className;
        }
        int dot = className.lastIndexOf('.');
        // e.g. java.util.HashMap gives HashMap; a name without a dot stays whole.
        return dot < 0 ? className : className.substring(dot + 1);
    }

    /**
     * The label of the object: its class name and, where one was found, its name in quotes.
     */
    public String getLabel(boolean compact) {
        String displayName = getDisplayName(compact);
        // e.g. a string object gives String "abc".
        return isNameAvailable() ? displayName + " \"" + name + "\"" : displayName;
    }

    /**
     * What a reference of this object names (a field by its name, an element by its index, else
     * the kind's text), with the kind's description.
     */
    public DisplayInfo describe(ReferenceFormatter formatter, boolean compact, boolean html) {
        ReferenceKind kind = formatter.getKind();
        String text = kind.toString();
        if (kind == ReferenceKind.INSTANCE_FIELD || kind == ReferenceKind.STATIC_FIELD) {
            // A static reference names a field of the class the formatter gives; an instance
            // reference uses that class only for a non-zero id, else the object's own class.
            ClassDescriptor holder = kind == ReferenceKind.STATIC_FIELD || formatter.getClassId() != 0
                ? classes.get(formatter.getClassId()) : getClassDescriptor();
            java.util.List<FieldDescriptor> fields = holder == null ? null
                : kind == ReferenceKind.STATIC_FIELD ? holder.getStaticFields() : holder.getInstanceFields();
            // An index outside the field list keeps the kind's text instead of failing.
            if (fields != null && formatter.getIndex() >= 0 && formatter.getIndex() < fields.size()) {
                text = fields.get(formatter.getIndex()).getName();
            }
        } else if (kind == ReferenceKind.CLASS_ARRAY_CONTENT) {
            // e.g. index 3 gives [3].
            text = "[" + formatter.getIndex() + "]";
        }
        return new DisplayInfo(text, kind.getDescription());
    }

    /**
     * The name of a reference this object holds, as the reference graph labels it.
     */
    public String referenceName(ReferenceFormatter formatter, boolean html) {
        return describe(formatter, false, html).getName();
    }

    /**
     * The attributes of the object's element in an XML export of a reference view, in this order:
     * its class, id, label, shallow and retained size in bytes. The formats are handed on as the
     * main panel has them; the values are the object's own.
     */
    public void putAttributes(java.util.Map<String, String> attributes, Object classFormat, Object nameFormat, Object sizeFormat) {
        // The order of the attributes holds only if the map keeps insertion order, such as a
        // LinkedHashMap.
        attributes.put("class", getClassName());
        attributes.put("id", String.valueOf(getId()));
        attributes.put("label", getLabel(false));
        attributes.put("shallowSize", String.valueOf(getShallowSize()));
        attributes.put("retainedSize", String.valueOf(getRetainedSize()));
    }

    /**
     * The name the reference graph gives the object: its label. The main panel's objects are
     * handed on as it has them; the label is the object's own.
     */
    public String describe(Object objects) {
        return getLabel(false);
    }

    /**
     * The label of this object as the target of a reference: what the reference names, the
     * object, and its size if asked.
     */
    public StyledText getReferenceLabel(ReferenceFormatter formatter, boolean compact, boolean showSize) {
        String label = describe(formatter, compact, false).getName() + " " + getLabel(compact);
        // e.g. a field named next of a Node of 32 bytes gives "next Node (32 bytes)".
        return new StyledText(showSize ? label + " (" + getSize() + " bytes)" : label);
    }

    /**
     * The class that declares what a reference to this object names (see
     * {@link #resolveClass(ReferenceFormatter)}).
     */
    public ClassDescriptor getClassDescriptor(ReferenceFormatter formatter) {
        return resolveClass(formatter);
    }

    /**
     * A reference of this object as a reference tree row shows it: what it names, and the object
     * with its id if asked.
     */
    public DisplayInfo displayFor(ReferenceFormatter formatter, boolean showIds) {
        String label = getLabel(false);
        // The id shown is getId, which is the table index once one is set.
        return new DisplayInfo(describe(formatter, false, false).getName(), showIds ? label + " [id=" + getId() + "]" : label);
    }

    public boolean equals(HeapObject other) {
        // Compares getId, so one object before and after setIndex is not equal to itself as it
        // was; its index must not change while it is in a hash set or map.
        return other != null && other.getId() == getId() && other.getKind() == getKind();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HeapObject && equals((HeapObject) o);
    }

    @Override
    public int hashCode() {
        // Follows getId, so the hash changes when setIndex is called.
        return Long.hashCode(getId());
    }

    /**
     * A copy whose value list can be changed apart from this object's.
     */
    @Override
    public HeapObject clone() {
        try {
            HeapObject copy = (HeapObject) super.clone();
            // super.clone copies only the reference to the list; a new list keeps the two apart,
            // while the values in it stay shared.
            copy.values = new ArrayList<Object>(values);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return getClassName() + " [" + getId() + "]";
    }
}
