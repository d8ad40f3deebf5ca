package com.zendeno.core.model;

import com.zendeno.core.heap.StyledText;
import com.zendeno.core.util.collections.maps.LongMap2;

import java.util.List;

/**
 * The key of a reference as it is shown: its kind, and for fields the class of the holder and the
 * field's index.
 */
public class ReferenceFormatter extends ReferenceKey {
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
    public ClassDescriptor resolveClass(LongMap2<ClassDescriptor> classes) {
        ClassDescriptor holderClass = classes.get(classId);
        if (holderClass == null || type != ReferenceKind.INSTANCE_FIELD) {
            return holderClass;
        }
        List<FieldDescriptor> fields = holderClass.getInstanceFields();
        return fields != null && index >= 0 && index < fields.size() ? fields.get(index).getDeclaringClass() : null;
    }

    /**
     * The text of a reference whose holder is not known: its kind, with the index of an element.
     * The view's label style and options are handed on as it has them.
     */
    public StyledText toStyledText(Object style, boolean abbreviated, boolean decorated) {
        return new StyledText(type == ReferenceKind.CLASS_ARRAY_CONTENT ? "[" + index + "]" : type.toString());
    }
}
