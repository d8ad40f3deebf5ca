package com.zendeno.core.comm.data;

import com.zendeno.core.model.EntryKey;

/**
 * The call trees of a session.
 */
public class CallTreeInfo {

    /**
     * One call tree of the session, by the key the views know it under.
     */
    public static class Entry {
        private final EntryKey key;

        /**
         * The key is kept as given, and a null key is not rejected.
         */
        public Entry(EntryKey key) {
            this.key = key;
        }

        public EntryKey getKey() {
            return key;
        }
    }
}
