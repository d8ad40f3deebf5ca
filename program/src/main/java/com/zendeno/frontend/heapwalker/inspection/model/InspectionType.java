/*
 * Lists the heap walker inspections and binds each one to an agent-side InspectionKind, a label
 * returned by toString, a category, an InspectionImpl subclass and an HTML description. The
 * five-argument constructor stores these values, and the four-argument one supplies
 * DefaultInspection as the implementation. Most per-inspection behaviour (required JVMTI
 * capability, minimum count, object selection, unit label and default cutoff) is decided by switch
 * statements on the constant itself. A new constant therefore gets each method's default result
 * unless it is added to the matching cases. isGroupable goes by the kind instead, and
 * isInstanceInspection by the implementation class's type hierarchy.
 */
package com.zendeno.frontend.heapwalker.inspection.model;

import com.zendeno.core.session.JvmtiVersion;
import com.zendeno.core.snapshot.inspection.InspectionKind;
import com.zendeno.frontend.views.heapwalker.sets.inspection.impl.ClassBasedInspection;
import com.zendeno.frontend.views.heapwalker.sets.inspection.impl.CustomFilter;
import com.zendeno.frontend.views.heapwalker.sets.inspection.impl.CustomGrouping;
import com.zendeno.frontend.views.heapwalker.sets.inspection.impl.DefaultInspection;
import com.zendeno.frontend.views.heapwalker.sets.inspection.impl.DerivedInstances;
import com.zendeno.frontend.views.heapwalker.sets.inspection.impl.DuplicateArrays;
import com.zendeno.frontend.views.heapwalker.sets.inspection.impl.DuplicatePrimitiveWrappers;
import com.zendeno.frontend.views.heapwalker.sets.inspection.impl.HttpSessions;
import com.zendeno.frontend.views.heapwalker.sets.inspection.impl.InspectionImpl;
import com.zendeno.frontend.views.heapwalker.sets.inspection.impl.RemoveStackReferenced;
import com.zendeno.frontend.views.heapwalker.sets.inspection.impl.RemoveWeaklyReferenced;
import com.zendeno.frontend.views.heapwalker.sets.inspection.impl.StackReferenced;
import com.zendeno.frontend.views.heapwalker.sets.inspection.impl.ThreadLocalReferenced;
import com.zendeno.frontend.views.heapwalker.sets.inspection.impl.ValueGroupingInspection;
import com.zendeno.frontend.views.heapwalker.sets.inspection.impl.WeaklyReferenced;
import com.zendeno.frontend.views.heapwalker.sets.inspection.impl.ZeroLengthArrays;

/**
 * All heap walker inspections with their agent-side kind, display label, category, implementing
 * class and HTML description.
 */
public enum InspectionType {
    /**
     * Descriptions are HTML fragments built from adjacent string literals, so a literal "<" or "&"
     * added to the text would have to be written as an HTML entity.
     */
    CUSTOM_FILTER(InspectionKind.CUSTOM_FILTER, "Custom filter", InspectionCategory.CUSTOM, CustomFilter.class,
            "Filter all objects in the current object set with a code snippet. Return <tt>true</tt> " +
                    "if an object should be added to the new object set and <tt>false</tt> if it should " +
                    "be discarded.<p><b>Note: In the reference view, you can apply a filter to a selected outgoing " +
                    "chain of references.</b>"),

    /**
     * Uses the same CUSTOM category as CUSTOM_FILTER but its own implementation class; both return
     * true from allowsObjectSelection because neither is listed in that switch.
     */
    CUSTOM_GROUPING(InspectionKind.CUSTOM_GROUPING, "Custom grouping", InspectionCategory.CUSTOM,
            CustomGrouping.class,
            "Group the current object set with a code snippet. " +
                    "Return the key for each object as a <tt>java.lang.String</tt> object. Objects with the same " +
                    "key will be in the same group.<p>After the inspection is calculated, you will see " +
                    "a statistics table at the top of all heap walker view where you can select each group and " +
                    "analyze its members separately."),

    /**
     * DUPLICATE_STRINGS, SPARSE_ARRAYS and HASH_MAP_DISTRIBUTION share ValueGroupingInspection as
     * their implementation. They are told apart only by their InspectionKind and by the cases that
     * name them in the switches below.
     */
    DUPLICATE_STRINGS(InspectionKind.DUPLICATE_STRINGS, "Duplicate strings", InspectionCategory.DUPLICATE,
            ValueGroupingInspection.class,
            "Find duplicate <tt>java.lang.String</tt> objects in the current object set.<p>After the inspection is calculated, you will see " +
                    "a statistics table at the top of all heap walker view where you can select each duplicate string value and " +
                    "analyze the corresponding string objects separately.<p>Note: If no <tt>java.lang.String</tt> objects are contained " +
                    "in the current object set, the inspection will return the empty object set."),

    DUPLICATE_PRIMITIVE_WRAPPERS(InspectionKind.DUPLICATE_PRIMITIVE_WRAPPERS, "Duplicate primitive wrappers", InspectionCategory.DUPLICATE,
            DuplicatePrimitiveWrappers.class,
            "Find duplicate primitive wrapper objects like <tt>java.lang.Integer</tt> in the current object set.<p>After the inspection is calculated, you will see " +
                    "a statistics table at the top of all heap walker view where you can select each duplicate primitive value and " +
                    "analyze the corresponding wrapper objects separately.<p>Note: If no wrapper objects of the selected type are contained " +
                    "in the current object set, the inspection will return the empty object set."),

    DUPLICATE_ARRAYS(InspectionKind.DUPLICATE_ARRAYS, "Duplicate arrays", InspectionCategory.DUPLICATE,
            DuplicateArrays.class,
            "Find duplicate arrays in the current object set.<p>After the inspection is calculated, you will see " +
                    "a statistics table at the top of all heap walker view where you can select each duplicate array value and " +
                    "analyze the corresponding arrays separately.<p>Note: If no arrays of the selected type are contained " +
                    "in the current object set, the inspection will return the empty object set."),

    /**
     * Also appears in getRequiredCapability, getMinimumCount, allowsObjectSelection, getUnitLabel
     * and getDefaultCutoff, so renaming or removing it touches all five switches.
     */
    SPARSE_ARRAYS(InspectionKind.SPARSE_ARRAYS, "Sparse arrays", InspectionCategory.COLLECTIONS,
            ValueGroupingInspection.class,
            "Find object arrays that contain a high percentage of <tt>null</tt> values.<p>After the inspection is calculated, " +
                    "the object group table will group arrays according to their percentage of null values. There is a " +
                    "cutoff below which no arrays are included in the object set.<p>Note: If no arrays of the selected type are contained " +
                    "in the current object set, the inspection will return the empty object set."),

    ZERO_LENGTH_ARRAYS(InspectionKind.ZERO_LENGTH_ARRAYS, "Arrays with zero length", InspectionCategory.COLLECTIONS,
            ZeroLengthArrays.class,
            "Find object arrays whose length is zero. This may be an opportunity to use a <tt>null</tt> value " +
                    "in order to reduce memory consumption.<p>Note: If no arrays of the selected type are contained " +
                    "in the current object set, the inspection will return the empty object set."),

    /**
     * Its cutoff is measured in map size, with a default of 20, as set in getUnitLabel and
     * getDefaultCutoff.
     */
    HASH_MAP_DISTRIBUTION(InspectionKind.HASH_MAP_DISTRIBUTION, "Hash maps with bad key distribution", InspectionCategory.COLLECTIONS,
            ValueGroupingInspection.class,
            "Find hash maps with a bad distribution of keys. This may be an opportunity to improve the <tt>hasCode()</tt> " +
                    "method of objects in order to speed up lookups in the map.<p>After the inspection is calculated, " +
                    "the object group table will group hash maps according to their distribution quality. There is a " +
                    "cutoff below which no hash maps are included in the object set. The objects with the highest hash map " +
                    "distribution quality will be at the top."),

    /**
     * Takes the four-argument constructor and so gets DefaultInspection. NULL_FIELDS,
     * RETAINED_BY_INNER_CLASS, MANY_INCOMING_REFERENCES, SELF_REFERENCING_OBJECTS,
     * DUPLICATE_CLASSES and CLASS_LOADER_GROUPING are the six constants declared this way.
     */
    NULL_FIELDS(InspectionKind.NULL_FIELDS, "Null fields", InspectionCategory.REFERENCE,
            "Find objects with fields that have a high percentage of null values. These fields could be moved " +
                    "to derived classes or aggregated objects."),

    /**
     * Has a minimum count of 20, and is in the list where allowsObjectSelection returns false; its
     * removing counterpart below is in neither.
     */
    WEAKLY_REFERENCED(InspectionKind.WEAKLY_REFERENCED, "Select weakly referenced objects", InspectionCategory.WEAK_REFERENCES,
            WeaklyReferenced.class,
            "Find objects that are referenced through a weak, soft or phantom reference.<p>" +
                    "To analyze the reference paths, go to the \"Reference\" view after the inspection " +
                    "is calculated and show the path to the garbage collector root for selected objects." +
                    "<p>This will only work for weak reference types that you have not removed when " +
                    "taking the heap snapshot."),

    REMOVE_WEAKLY_REFERENCED(InspectionKind.REMOVE_WEAKLY_REFERENCED, "Remove objects retained by weak references",
            InspectionCategory.WEAK_REFERENCES, RemoveWeaklyReferenced.class,
            "Remove objects that are retained through a weak, soft or phantom reference." +
                    "<p>This will only work for weak reference types that you have not removed when " +
                    "taking the heap snapshot."),

    STACK_REFERENCED(InspectionKind.STACK_REFERENCED, "Select objects referenced by the stack",
            InspectionCategory.STACK_REFERENCES, StackReferenced.class,
            "Find objects that are referenced through a reference from the Java stack." +
                    "<p>To analyze the reference paths, go to the \"Reference\" view after the inspection " +
                    "is calculated and show the path to the garbage collector root for selected objects."),

    REMOVE_STACK_REFERENCED(InspectionKind.REMOVE_STACK_REFERENCED, "Remove objects retained by stack references",
            InspectionCategory.STACK_REFERENCES, RemoveStackReferenced.class,
            "Remove objects that are retained through a reference from the Java stack."),

    /**
     * Has no case in any switch, so every switch-based method returns its default for it: no
     * capability, minimum count 0, object selection allowed, unit "size", cutoff 10.
     */
    THREAD_LOCAL(InspectionKind.THREAD_LOCAL, "Objects referenced by ThreadLocals",
            InspectionCategory.THREAD_LOCALS, ThreadLocalReferenced.class,
            "Find objects that are referenced through a ThreadLocal."),

    RETAINED_BY_INNER_CLASS(InspectionKind.RETAINED_BY_INNER_CLASS, "Objects retained by inner class",
            InspectionCategory.REFERENCE,
            "Find objects that only referenced implicitly by one of their non-static inner classes. Sometimes " +
                    "this can be the cause of a memory leak."),

    MANY_INCOMING_REFERENCES(InspectionKind.MANY_INCOMING_REFERENCES, "Objects with many incoming references",
            InspectionCategory.REFERENCE,
            "Find objects that have many incoming references.<p>After the inspection is calculated, " +
                    "the object group table will group instances according to their incoming reference count. There is a cutoff " +
                    "below which no instances are included in the object set. The objects with the most incoming references will be " +
                    "at the top."),

    SELF_REFERENCING_OBJECTS(InspectionKind.SELF_REFERENCING_OBJECTS, "Objects that reference themselves",
            InspectionCategory.REFERENCE,
            "Find objects that reference themselves directly. This may be an opportunity to remove a field." +
                    "<p>After the inspection is calculated, " +
                    "the object group table will group instances and classes according to how many of their (static) fields reference itself." +
                    " The objects with the most self-references will be " +
                    "at the top."),

    DUPLICATE_CLASSES(InspectionKind.DUPLICATE_CLASSES, "Classes with identical names", InspectionCategory.CLASSES,
            "Find classes with the same name that are loaded by different class loaders.<p>After the inspections " +
                    "is calculated, the object group table will show the class names and the counts of how many " +
                    "classes were loaded under that name. The inspection selects <tt>java.lang.Class</tt> objects, " +
                    "not instances. " +
                    "If you are interested in instances of a particular class," +
                    "switch to the \"Incoming references\" view and use the " +
                    "\"live instances\" reference to select all instances."),

    CLASS_LOADER_GROUPING(InspectionKind.CLASS_LOADER_GROUPING, "Instances grouped by class loaders", InspectionCategory.CLASSES,
            "Partition all instances by the class loaders that loaded them.<p>After the inspection is calculated, " +
                    "the object group table shows the list of class loaders with their loaded instance counts. " +
                    "If you are interested in seeing the classes rather than the instances, " +
                    "switch to the \"Classes\" view after the inspection has completed."),

    /**
     * The DERIVED_INSTANCES kind is shared with HTTP_SESSIONS, so looking up a constant by kind
     * would not be one-to-one.
     */
    DERIVED_INSTANCES(InspectionKind.DERIVED_INSTANCES, "Instances of classes derived from specific base class",
            InspectionCategory.CLASSES, DerivedInstances.class,
            "Find instances that are derived from a selected class or that implement a selected interface." +
                    "<p>If you are interested in seeing the classes rather than the instances, " +
                    "switch to the \"Classes\" view after the inspection has completed."),

    /**
     * Shares the DERIVED_INSTANCES kind, so isGroupable is false for it as well and the agent sees
     * the same inspection type.
     */
    HTTP_SESSIONS(InspectionKind.DERIVED_INSTANCES, "HTTP session objects", InspectionCategory.CLASSES,
            HttpSessions.class,
            "Find all HTTP session objects. These are instances that implement <tt>javax.servlet.http.HttpSession</tt>." +
                    "<p>This is a convenience inspection and has the same effect as running the " +
                    "\"Instances of classes derived from specific base class\" inspection with the " +
                    "above interface."),

    /**
     * The lone semicolon ends the constant list so that fields and methods can follow.
     */
    ;

    /**
     * Holds the InspectionKind, not an InspectionType; getFilterTypeValue returns it and
     * isGroupable compares it.
     */
    private InspectionKind filterType;
    private String label;
    private InspectionCategory category;
    /**
     * Never null for any constant, because the four-argument constructor always passes
     * DefaultInspection.class.
     */
    private Class<? extends InspectionImpl> implementationClass;
    private String description;

    /**
     * Inspections without a dedicated implementation fall back to DefaultInspection.
     */
    private InspectionType(InspectionKind filterType, String label, InspectionCategory category, String description) {
        // Delegates so that all fields are assigned in one place.
        this(filterType, label, category, DefaultInspection.class, description);
    }

    /**
     * The fields are assigned only here and no setters exist, so each constant's values stay as
     * declared.
     */
    private InspectionType(InspectionKind filterType, String label, InspectionCategory category,
                           Class<? extends InspectionImpl> implementationClass, String description) {
        this.filterType = filterType;
        this.label = label;
        this.category = category;
        this.description = description;
        this.implementationClass = implementationClass;
    }

    public InspectionCategory getCategory() {
        return category;
    }

    /**
     * isInstanceInspection reads this class, so choosing the implementation also decides whether
     * the inspection counts as instance-based.
     */
    public Class<? extends InspectionImpl> getImplementationClass() {
        return implementationClass;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Callers that need the agent-side kind use this; two constants can return the same value.
     */
    public InspectionKind getFilterTypeValue() {
        return filterType;
    }

    /**
     * Null means the inspection has no capability requirement; the two array inspections need
     * JVMTI11.
     */
    public JvmtiVersion getRequiredCapability() {
        // No default capability is given, so callers must handle null.
        switch (this) {
            case SPARSE_ARRAYS:
            case ZERO_LENGTH_ARRAYS:
                // SPARSE_ARRAYS and ZERO_LENGTH_ARRAYS fall through to the same result.
                return JvmtiVersion.JVMTI11;
            default:
                return null;
        }
    }

    /**
     * Identity comparison is enough, since enum constants are singletons.
     */
    public boolean isZeroLengthArray() {
        return this == ZERO_LENGTH_ARRAYS;
    }

    /**
     * Returns 0 for every inspection except the two array inspections and WEAKLY_REFERENCED.
     */
    public int getMinimumCount() {
        // For example, ZERO_LENGTH_ARRAYS falls through to the SPARSE_ARRAYS case and gets 31,
        // WEAKLY_REFERENCED gets 20, and REMOVE_WEAKLY_REFERENCED reaches the default and gets 0.
        switch (this) {
            case SPARSE_ARRAYS:
            case ZERO_LENGTH_ARRAYS:
                return 31;
            case WEAKLY_REFERENCED:
                return 20;
            default:
                return 0;
        }
    }

    /**
     * True unless the implementation class derives from ClassBasedInspection.
     */
    public boolean isInstanceInspection() {
        // isAssignableFrom also returns true when the class is ClassBasedInspection itself, so
        // that class counts as class-based too.
        return !ClassBasedInspection.class.isAssignableFrom(getImplementationClass());
    }

    /**
     * Keyed on the kind rather than the constant, so both DERIVED_INSTANCES and HTTP_SESSIONS are
     * not groupable.
     */
    public boolean isGroupable() {
        // For example, CUSTOM_GROUPING has kind CUSTOM_GROUPING, which differs from
        // DERIVED_INSTANCES, so it returns true.
        return getFilterTypeValue() != InspectionKind.DERIVED_INSTANCES;
    }

    /**
     * Listed inspections return false; every other constant, including custom and reference
     * inspections, returns true.
     */
    public boolean allowsObjectSelection() {
        // The switch has no default branch; every constant not matched falls out of it to the
        // final return.
        switch (this) {
            case DUPLICATE_ARRAYS:
            case DUPLICATE_STRINGS:
            case NULL_FIELDS:
            case CLASS_LOADER_GROUPING:
            case HASH_MAP_DISTRIBUTION:

            // The blank line does not end the case list. All twelve labels fall through to the
            // single return false, and the other nine constants return true.
            case DUPLICATE_PRIMITIVE_WRAPPERS:
            case DERIVED_INSTANCES:
            case ZERO_LENGTH_ARRAYS:
            case SPARSE_ARRAYS:
            case HTTP_SESSIONS:
            case WEAKLY_REFERENCED:
            case STACK_REFERENCED:
                return false;
        }

        // A newly added constant ends up here and allows object selection unless it is added to
        // the cases above.
        return true;
    }

    @Override
    public String toString() {
        // The label, not the constant name, is what String.valueOf and string concatenation
        // produce for an InspectionType.
        return label;
    }

    /**
     * Describes the value that getDefaultCutoff is measured in; unlisted inspections use plain
     * "size".
     */
    public String getUnitLabel() {
        // For example, DUPLICATE_STRINGS gives "length", which matches its default cutoff of 20 in
        // getDefaultCutoff.
        switch (this) {
            case DUPLICATE_ARRAYS:
            case SPARSE_ARRAYS:
                return "shallow size in bytes";
            case DUPLICATE_STRINGS:
                return "length";
            case HASH_MAP_DISTRIBUTION:
                return "map size";
        }
        // Reached by every constant not listed, including DUPLICATE_PRIMITIVE_WRAPPERS and
        // ZERO_LENGTH_ARRAYS.
        return "size";
    }

    /**
     * Paired with getUnitLabel: arrays default to 100 bytes of shallow size, strings to length 20,
     * hash maps to map size 20, everything else to 10.
     */
    public int getDefaultCutoff() {
        // Cases must stay aligned with getUnitLabel: adding a constant to one switch but not the
        // other pairs a special cutoff with the plain "size" unit, or the reverse. For example,
        // DUPLICATE_PRIMITIVE_WRAPPERS gets unit "size" and cutoff 10 from the two defaults.
        switch (this) {
            case DUPLICATE_ARRAYS:
            case SPARSE_ARRAYS:
                return 100;
            case DUPLICATE_STRINGS:
                return 20;
            case HASH_MAP_DISTRIBUTION:
                return 20;
            default:
                return 10;
        }
    }

}
