/*
 * Describes and types the condition a user sets up in a heap-walker filter. It holds the selected
 * references (empty when the filter runs over the whole current object set), the tree node they
 * came from, and the view that provides the current set, the class registry and the session class
 * paths. resolveType works out the type the condition is evaluated against. It uses either the
 * current set's array type or class id, or the field, array element or class-related slot of the
 * selected reference. The result is cached, and lookup failures fall back to the object type.
 * describe renders the condition as HTML, and buildQuery wraps the resolved type into a boolean
 * script class description.
 */
package com.zendeno.frontend.references.filter;

import com.welneria.framework.gui.SwingStyles;
import com.welneria.common.code.JavaType;
import com.zendeno.agent.scripts.EvalBooleanScript;
import com.zendeno.classdesc.ClassDescriber;
import com.zendeno.classdesc.ClassDescription;
import com.zendeno.classdesc.MethodDescription;
import com.zendeno.core.model.ArrayInfo;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.FieldInfo;
import com.zendeno.core.model.NamedReference;
import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.ReferenceNode;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.ReferenceNodeRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class FilterCondition {
    /**
     * Shared empty list from Collections.emptyList, which is immutable; it stands for "no
     * reference selected".
     */
    public static final List<NamedReference> EMPTY = Collections.emptyList();
    private static final Icon checkIcon = FrontendUi.loadImage("check_16.png");

    private List<NamedReference> objects;
    private DefaultMutableTreeNode treeNode;
    private HeapWalkerView owner;
    /**
     * Cache for getResolvedType; it stays null until the first resolution.
     */
    private MethodDescription resolved;

    public FilterCondition(HeapWalkerView owner) {
        // With no selection and no tree node, the type is resolved from the view's current object
        // set.
        this(EMPTY, null, owner);
    }

    public FilterCondition(List<NamedReference> objects, DefaultMutableTreeNode treeNode, HeapWalkerView owner) {
        this.objects = objects;
        this.treeNode = treeNode;
        this.owner = owner;
    }

    public List<NamedReference> getObjects() {
        return objects;
    }

    public String describe(FilterElementType type) {
        List<String> condition = new ArrayList<String>();
        // A non-empty selection adds the reference-chain line and changes the subject of the
        // condition line from each object to the selected reference.
        boolean referenceSelected = objects.size() > 0;

        if (referenceSelected) {
            condition.add("The object has an outgoing reference chain just like the selected one");
        }

        // SCRIPT and OBJECT get their own wording; every other element type is treated as a
        // primitive value.
        switch (type) {
            case SCRIPT:
                condition.add((referenceSelected ? "The selected reference" : "Each object") + " passes the following filter script:");
                break;
            case OBJECT:
                StringBuilder builder = new StringBuilder();
                // This is non-null only when the resolved type is an array whose element code
                // FilterElementType maps to a type; the text then speaks of array content.
                FilterElementType elementType = this.getElementType();

                if (elementType != null) {
                    builder.append("The ");
                    builder.append(elementType.toString());
                    builder.append(" array content");
                    if (referenceSelected) {
                        builder.append(" of the <b>selected reference</b>");
                    }
                }
                else {
                    if (referenceSelected) {
                        builder.append("The <b>selected reference</b>");
                    }
                    else {
                        builder.append("Each object");
                    }
                }
                builder.append(" satisfies the following condition:");
                condition.add(builder.toString());
                break;
            default:
                condition.add("The selected primitive value satisfies the following condition:");
                break;
        }

        // Each condition line becomes an item of an HTML list marked with the check icon.
        String start = "Select all objects <b>from the current object set</b> for which the following is true:<br><br>";
        return start + SwingStyles.listHtml(checkIcon, condition);
    }

    public ClassDescription buildQuery() {
        MethodDescription resolvedType = this.getResolvedType();
        List<MethodDescription> parameters = new ArrayList<MethodDescription>();
        // The script gets two parameters in this order: the script context, then the value typed
        // as the resolved type.
        parameters.add(MethodDescription.SCRIPT_CONTEXT);
        parameters.add(resolvedType);

        // The session class paths are passed along with the description, and EvalBooleanScript is
        // attached as the script class.
        ClassDescription evalScriptClazz = (new ClassDescription(JavaType.EXPRESSION, parameters, this.getClassNames())).withScriptClass(EvalBooleanScript.class);
        return evalScriptClazz;
    }

    public FilterElementType getElementType() {
        // A ReferenceNodeRenderer node never yields an element type, whatever its resolved type
        // is.
        if (treeNode instanceof ReferenceNodeRenderer) {
            return null;
        }
        Class<?> clazz = this.getResolvedType().getType().getTypeClass();
        if (clazz != null && clazz.isArray()) {
            // Only the leading '[' is removed from the JVM class name. For example, int[] has the
            // name "[I", which gives the code "I", while int[][] ("[[I") gives "[I".
            return FilterElementType.forTypeCode(clazz.getName().substring(1));
        }
        else {
            return null;
        }
    }

    public MethodDescription getResolvedType() {
        // Resolved lazily on first use; later calls reuse the stored description.
        if (resolved == null) {
            resolved = this.resolveType();
        }
        return resolved;
    }

    private MethodDescription resolveType() {
        // Without a selection the current object set decides. A primitive array type maps to its
        // descriptor, any other array kind gives OBJECT, and a set with no array type is resolved
        // from its class id.
        if (objects.size() == 0) {
            ObjectStats stats = owner.getCurrentSet();
            ArrayInfo arrayInfo = stats.getArrayInfo();
            if (arrayInfo != null && arrayInfo.getArrayType() != null) {
                String descriptor = this.getArrayDescriptor(arrayInfo);
                if (descriptor != null) {
                    return this.resolveFromName(descriptor);
                }
                else {
                    return MethodDescription.OBJECT;
                }
            }
            else {
                return this.resolveFromId(stats.getClassId());
            }
        }
        else {
            // Only a ReferenceNode carries reference info. Any other node, or a reference without
            // a holder, falls back to OBJECT.
            ReferenceInfo reference = treeNode instanceof ReferenceNode ? ((ReferenceNode)treeNode).getReference() : null;
            if (reference != null && reference.getHolder() != null) {
                ClassDescriptor source = reference.getHolder().getClassDescriptor();
                switch (reference.getType()) {
                    case INSTANCE_FIELD:
                        // The reference index selects the field in the holder's instance-field
                        // list; the static case below indexes the static-field list in the same
                        // way.
                        return this.resolveFromField((FieldInfo)source.getInstanceFields().get(reference.getIndex()));

                    case STATIC_FIELD:
                        return this.resolveFromField((FieldInfo)source.getStaticFields().get(reference.getIndex()));

                    case SUPERCLASS:
                    case INTERFACES:
                        // Superclass and interface slots point at classes, so the value is typed
                        // as a class.
                        return MethodDescription.CLASS;

                    case CLASS_LOADER:
                        // A class-loader slot is typed as a class loader.
                        return MethodDescription.CLASS_LOADER;

                    case CLASS_ARRAY_CONTENT:
                        String arrayType = source.getName();
                        // Drops the leading '[', and the 'L' and ';' around an object element type,
                        // before resolving by name. A name without '[' is resolved from the class itself.
                        if (arrayType.charAt(0) == '[') {
                            // For example, "[Ljava.lang.String;" becomes "java.lang.String", "[I"
                            // becomes "I", and "[[I" becomes "[I", because only one array level is
                            // removed.
                            String elementName = arrayType.substring(1);
                            if (elementName.startsWith("L") && elementName.endsWith(";")) {
                                elementName = elementName.substring(1, elementName.length() - 1);
                            }
                            return this.resolveFromName(elementName);
                        }
                        else {
                            return this.resolveFromClass(source);
                        }

                    default:
                        // Reference kinds not listed above are typed as plain objects.
                        return MethodDescription.OBJECT;
                }
            }
            else {
                return MethodDescription.OBJECT;
            }
        }
    }

    /**
     * Maps each primitive array kind to its JVM type descriptor, for example INT_ARRAY to "[I" and
     * LONG_ARRAY to "[J". Any other kind, or no kind at all, yields null, so the caller falls back
     * to OBJECT.
     */
    private String getArrayDescriptor(ArrayInfo info) {
        ArrayType arrayType = info.getArrayType();

        if (arrayType != null) {
            switch (arrayType) {
                case BOOLEAN_ARRAY:
                    return "[Z";

                case BYTE_ARRAY:
                    return "[B";

                case CHAR_ARRAY:
                    return "[C";

                case DOUBLE_ARRAY:
                    return "[D";

                case FLOAT_ARRAY:
                    return "[F";

                case INT_ARRAY:
                    return "[I";

                case LONG_ARRAY:
                    return "[J";

                case SHORT_ARRAY:
                    return "[S";

                default:
                    return null;
            }
        }
        else {
            return null;
        }
    }

    private MethodDescription resolveFromId(Long classId) {
        ClassDescriptor clazz;

        // A null or zero class id counts as unknown and ends in OBJECT without a registry lookup;
        // a non-null id is unboxed for the comparison with zero.
        if (classId != null && classId != 0) {
            clazz = owner.getAnalysis().getClassRegistry().getById(classId);
        }
        else {
            clazz = null;
        }

        return this.resolveFromClass(clazz);
    }

    private MethodDescription resolveFromClass(ClassDescriptor clazz) {
        if (clazz != null) {
            // Resolution continues through the class's name, so lookup failures are handled in
            // resolveFromName.
            return this.resolveFromName(clazz.getName());
        }
        else {
            return MethodDescription.OBJECT;
        }
    }

    private MethodDescription resolveFromName(String name) {
        // Any Throwable from the lookup, errors included, is turned into OBJECT, so a failed
        // lookup never reaches callers.
        try {
            ClassDescriber lookup = this.newTypeLookup();
            return lookup.describeClassByName(name).toDescription();
        }
        catch (Throwable ex) {
            return MethodDescription.OBJECT;
        }
    }

    private MethodDescription resolveFromField(FieldInfo field) {
        try {
            ClassDescriber lookup = this.newTypeLookup();
            // The field's signature is described as a type, so a field declared as int is typed as
            // int, not by the runtime value.
            return lookup.describeMethod(field.getSignature()).toDescription();
        }
        catch (Throwable t) {
            return MethodDescription.OBJECT;
        }
    }

    /**
     * A new describer is made for each lookup from the session's class paths and configuration;
     * none is kept between calls.
     */
    private ClassDescriber newTypeLookup() {
        return new ClassDescriber(this.getClassNames(), owner.getFrontend().getSessionConfig());
    }

    private List<String> getClassNames() {
        return owner.getFrontend().getSessionConfig().getClassPaths();
    }
}
