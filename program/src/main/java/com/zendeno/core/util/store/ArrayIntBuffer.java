package com.zendeno.core.util.store;

import com.zendeno.core.util.collections.IntIterator;
import com.zendeno.core.util.collections.lists.IntArrayList;

/**
 * Id buffer in memory.
 */
public class ArrayIntBuffer extends IntArrayList implements IntBuffer {
    @Override
    public IntIterator ids() {
        // The list's iterator serves as the id source, so IntIterator must be a ReferenceIterator.
        return iterator();
    }
}
