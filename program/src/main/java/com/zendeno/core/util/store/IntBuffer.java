package com.zendeno.core.util.store;

import com.zendeno.core.util.ids.IdSource;

/**
 * Collects ids that are read back afterwards.
 */
public interface IntBuffer extends IdSource {
    /**
     * The ids are read back through ids, which IdSource declares.
     */
    void add(int id);
}
