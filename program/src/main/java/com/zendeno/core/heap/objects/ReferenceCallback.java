package com.zendeno.core.heap.objects;

import java.io.IOException;

/**
 * Receives the outgoing references of one object of the analysis: first the object's entry, then
 * each reference with the id of the referenced object.
 */
public abstract class ReferenceCallback {
    /**
     * @return whether the references of the object are visited
     */
    public boolean shouldVisit(ObjectEntry entry) throws IOException {
        // By default every object is visited. Overriding this to return false skips all visitField
        // calls for that object.
        return true;
    }

    /**
     * @param referencedId the id of the referenced object
     * @param fieldIndex the index of the field in the instance fields of the object's class, of the
     *                   static field for class objects, or of the element for arrays
     * @param staticRef whether the reference is held by a static field
     * @return false to visit no further references
     */
    public abstract boolean visitField(int referencedId, int fieldIndex, boolean staticRef) throws IOException;
}
