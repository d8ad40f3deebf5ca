package com.zendeno.core.util.ids;

/**
 * Something whose object ids can be read, each time from the start.
 */
public interface IdSource {
    /**
     * Each call starts a new iteration at the first id.
     */
    ReferenceIterator ids();
}
