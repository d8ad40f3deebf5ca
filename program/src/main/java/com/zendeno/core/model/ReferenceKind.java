package com.zendeno.core.model;

import javax.swing.Icon;

/**
 * How a heap object is held by the object that references it. Kinds sort in declaration order.
 * The last four are the strengths of java.lang.ref references, which the analysis can leave out of
 * deep sizes.
 */
public enum ReferenceKind {
    /**
     * Only INSTANCE_FIELD and STATIC_FIELD are named, the kinds whose references carry a field
     * name.
     */
    INSTANCE_FIELD("field", "Instance field", "The object is held by an instance field of the referring object", true),
    CLASS_ARRAY_CONTENT("element", "Array element", "The object is an element of an object array", false),
    STATIC_FIELD("static", "Static field", "The object is held by a static field of a class", true),
    COLLECTION_CONTENT("content", "Collection content", "The object is contained in a collection", false),
    MAP_KEY("map key", "Map key", "The object is a key in a map", false),
    MAP_VALUE("map value", "Map value", "The object is a value in a map", false),
    CONSTANT("constant", "Constant", "The object is held by the constant pool of a class", false),
    INTERFACES("interface", "Interface", "The class object is an interface implemented by a class", false),
    SUPERCLASS("superclass", "Superclass", "The class object is the superclass of a class", false),
    CLASS_LOADER("class loader", "Class loader", "The object is the class loader of a class", false),
    JAVA_FRAME("java frame", "Java frame", "The object is held by a local variable on a thread's stack", false),
    INSTANCES("instances", "Instances", "The class object is the class of the referring instances", false),
    /**
     * UNKNOWN is the only kind isExpandable rejects, and the kind given to references known by
     * address alone.
     */
    UNKNOWN("unknown", "Unknown", "The reference could not be resolved", false),
    /**
     * Since kinds sort in declaration order, these four strengths must stay last and together;
     * ReferenceInfo.isWeak lists exactly them.
     */
    SOFT("soft", "Soft reference", "The object is the referent of a soft reference", false),
    WEAK("weak", "Weak reference", "The object is the referent of a weak reference", false),
    PHANTOM("phantom", "Phantom reference", "The object is the referent of a phantom reference", false),
    FINALIZER("finalizer", "Finalizer reference", "The object is waiting for finalization", false);

    private final String text;
    private final String title;
    private final String description;
    private final boolean named;

    ReferenceKind(String text, String title, String description, boolean named) {
        this.text = text;
        this.title = title;
        this.description = description;
        this.named = named;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Whether references of this kind carry a name of their own (a field name), which is shown
     * even when it equals the kind's text.
     */
    public boolean isNamed() {
        return named;
    }

    /**
     * Whether a local variable holds the object (a stack frame's reference, with no field of its
     * own).
     */
    public boolean isLocal() {
        // isLocal decides both ReferenceInfo.isGcRoot and getThreadId.
        return this == JAVA_FRAME;
    }

    /**
     * A frame's reference that names its frame directly (by the frame id the reference carries).
     */
    public boolean isDirectFrame() {
        return this == JAVA_FRAME;
    }

    /**
     * Whether the object the reference leads to can be followed further (paths, referrers): every
     * resolved reference.
     */
    public boolean isExpandable() {
        return this != UNKNOWN;
    }

    /**
     * The icon of the kind in the reference trees; no kind has one of its own.
     */
    public Icon getIcon() {
        // Callers must handle a null icon for every kind.
        return null;
    }

    @Override
    public String toString() {
        // toString gives the short text used in labels; getTitle gives the longer name.
        return text;
    }
}
