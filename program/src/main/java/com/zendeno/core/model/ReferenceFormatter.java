package com.zendeno.core.model;

import com.zendeno.core.heap.StyledText;
import com.zendeno.core.util.collections.maps.LongMap;

import java.util.List;
import java.util.Map;

/**
 * The key of a reference as it is shown: its kind, and for fields the class of the holder and the
 * field's index.
 */
public class ReferenceFormatter extends ReferenceKey {
    /**
     * An empty key for set to fill in; the kind is null until then.
     */
    public ReferenceFormatter() {
    }

    public ReferenceFormatter(ReferenceKind kind, long classId, long objectId, int index) {
        set(kind, classId, objectId, index);
    }

    public ReferenceKind getKind() {
        return type;
    }

    /**
     * The class that declares what the reference names: for an instance field the declaring class
     * of the field, else the class of the holder. Null if the class or field is unknown.
     */
    public ClassDescriptor resolveClass(LongMap<ClassDescriptor> classes) {
        ClassDescriptor holderClass = classes.get(classId);
        // Only an instance field can be declared by a class other than the holder's; every other
        // kind gives the holder class.
        if (holderClass == null || type != ReferenceKind.INSTANCE_FIELD) {
            return holderClass;
        }
        List<FieldDescriptor> fields = holderClass.getInstanceFields();
        // A missing field list or an index out of range gives null, not the holder class.
        return fields != null && index >= 0 && index < fields.size() ? fields.get(index).getDeclaringClass() : null;
    }

    /**
     * The text of the reference as the reference graph labels it: a field by its name (the field at
     * the index among the holder class's instance or static fields), else as {@link #toStyledText}.
     * The session's methods and threads are handed on as it has them.
     */
    public StyledText resolve(LongMap<ClassDescriptor> classes, Map<Long, MethodInfo> methods, Map<Long, ThreadInfo> threads) {
        ClassDescriptor holderClass = classes.get(classId);
        // Only field kinds have a name; for other kinds, or an unknown class or index, the kind
        // text is used.
        if (holderClass != null && (type == ReferenceKind.INSTANCE_FIELD || type == ReferenceKind.STATIC_FIELD)) {
            List<FieldDescriptor> fields = type == ReferenceKind.STATIC_FIELD
                ? holderClass.getStaticFields() : holderClass.getInstanceFields();
            if (fields != null && index >= 0 && index < fields.size()) {
                return new StyledText(fields.get(index).getName());
            }
        }
        // toStyledText does not use its style arguments.
        return toStyledText(null, false, false);
    }

    /**
     * The label of a reference shown without its object (a GC root): its text ({@link #resolve})
     * with the kind's description. The snapshot data and the object index are handed on as the
     * main panel has them.
     */
    public DisplayInfo formatLabel(Object snapshotData, LongMap<ClassDescriptor> classes, Object objectIndex) {
        // Methods and threads are passed as null because resolve does not use them; the snapshot
        // and object index are not used either.
        return new DisplayInfo(resolve(classes, null, null).getText(), type.getDescription());
    }

    /** An object named by its id, as a GC root of a thread names the thread. */
    public static String formatObjectId(Long id, Object objectIndex) {
        // The object index is not used; for example id 42 gives "object 42", and a null id gives
        // "object null".
        return "object " + id;
    }

    /**
     * The text of a reference whose holder is not known: its kind, with the index of an element.
     * The view's label style and options are handed on as it has them.
     */
    public StyledText toStyledText(Object style, boolean abbreviated, boolean decorated) {
        // Array elements show as their index, for example "[3]"; every other kind shows its short
        // text, such as "static".
        return new StyledText(type == ReferenceKind.CLASS_ARRAY_CONTENT ? "[" + index + "]" : type.toString());
    }
}
