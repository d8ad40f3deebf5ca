package com.welneria.framework.gui.store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * An entry store in the user preferences, under the given node: the entries are its child nodes
 * "0", "1", ... (the last stored first), each holding the key and the entry's strings.
 */
public abstract class PreferenceStore extends EntryStore {
    /**
     * This name is reserved: an entry value stored under it is not read back as part of the entry.
     */
    private static final String KEY = "__key";

    private final String path;

    public PreferenceStore(String path) {
        this.path = path;
    }

    /**
     * The node is looked up again on each call, so each call uses the current state of the
     * preferences.
     */
    private Preferences node() {
        return Preferences.userRoot().node(path);
    }

    private synchronized Map<String, Map<String, String>> read() {
        Map<String, Map<String, String>> entries = new LinkedHashMap<String, Map<String, String>>();
        try {
            Preferences node = node();
            // The loop stops at the first missing index, so children after a gap are not read.
            for (int i = 0; node.nodeExists(String.valueOf(i)); i++) {
                Preferences child = node.node(String.valueOf(i));
                Map<String, String> entry = new LinkedHashMap<String, String>();
                for (String name : child.keys()) {
                    if (!name.equals(KEY)) {
                        // Keys are read in the order the preferences backend gives, which need not
                        // be the order they were put.
                        entry.put(name, child.get(name, ""));
                    }
                }
                // Two children with the same key collapse into one; the later child's data
                // replaces the earlier, but the position stays where the key first appeared.
                entries.put(child.get(KEY, ""), entry);
            }
        } catch (BackingStoreException e) {
            // unreadable preferences hold no entries
        }
        return entries;
    }

    /**
     * This rewrites everything: all children are removed, then the entries are stored as "0", "1",
     * ... in map order, so the first entry becomes "0".
     */
    private synchronized void write(Map<String, Map<String, String>> entries) {
        try {
            Preferences node = node();
            for (String child : node.childrenNames()) {
                node.node(child).removeNode();
            }
            int i = 0;
            for (Map.Entry<String, Map<String, String>> entry : entries.entrySet()) {
                Preferences child = node.node(String.valueOf(i++));
                child.put(KEY, entry.getKey());
                for (Map.Entry<String, String> value : entry.getValue().entrySet()) {
                    child.put(value.getKey(), value.getValue());
                }
            }
            // The changes are flushed so they reach the backing store now.
            node.flush();
        } catch (BackingStoreException e) {
            // Write failures are thrown, unlike read failures, which give an empty store.
            throw new IllegalStateException("cannot write the preferences " + path, e);
        }
    }

    @Override
    public List<String> getKeys() {
        // Each call reads the preferences afresh; the list is a new copy.
        return new ArrayList<String>(read().keySet());
    }

    @Override
    public Map<String, String> getEntry(String key) {
        return read().get(key);
    }

    /** Stores the entry under the key, first of all, in place of an entry it had. */
    public synchronized void putEntry(String key, Map<String, String> data) {
        // The new entry is put first in a fresh linked map, so it comes first when the map is
        // written back.
        Map<String, Map<String, String>> entries = new LinkedHashMap<String, Map<String, String>>();
        entries.put(key, data);
        Map<String, Map<String, String>> old = read();
        // The old entry under the key is dropped so the key is not stored twice.
        old.remove(key);
        entries.putAll(old);
        write(entries);
    }

    public synchronized void removeEntry(String key) {
        Map<String, Map<String, String>> entries = read();
        // Nothing is written if the key was absent.
        if (entries.remove(key) != null) {
            write(entries);
        }
    }

    @Override
    public void clear() {
        // Writing an empty map removes all child nodes.
        write(new LinkedHashMap<String, Map<String, String>>());
    }
}
