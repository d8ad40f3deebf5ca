package com.welneria.framework.gui.store;

import java.util.List;
import java.util.Map;

/** A store of entries, each a map of strings under a key (a file path, say), that can be restored. */
public abstract class EntryStore {
    /** The keys of the entries, the last stored first. */
    public abstract List<String> getKeys();

    /** The entry under the key, or null. */
    public abstract Map<String, String> getEntry(String key);

    /** Takes the entry back into use (opens what it stands for). */
    public abstract void restore(String key, Map<String, String> data);

    /**
     * Removes every entry.
     */
    public abstract void clear();
}
