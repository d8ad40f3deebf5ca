package com.zendeno.core.model;

import com.zendeno.core.util.collections.maps.LongMap2;

import java.util.ArrayList;

/**
 * A class object as its class dump record gives it: its object id is the id of the class, the
 * object references of its constant pool are kept as references and the static values as values.
 */
public class ThreadObject extends ClassObject {
    protected ArrayList<ObjectReference> references = new ArrayList<ObjectReference>();

    public ThreadObject(LongMap2<ClassDescriptor> classes) {
        super(classes);
    }
}
