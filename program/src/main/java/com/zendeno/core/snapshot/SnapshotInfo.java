package com.zendeno.core.snapshot;

import com.zendeno.core.data.ThreadRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the views keep of a snapshot file between sessions, as text properties: the stored entry
 * of the snapshot store, and what the views add when the profile data is loaded.
 */
public class SnapshotInfo {

    /**
     * Values are kept as strings. A missing key reads as false, because Boolean.parseBoolean
     * returns false for null.
     */
    private final Map<String, String> properties = new HashMap<String, String>();
    private final List<ThreadRow> threads = new ArrayList<ThreadRow>();

    /**
     * The thread history rows of the snapshot, as the views add them; none for a stored entry.
     */
    public List<ThreadRow> getThreads() {
        return threads;
    }

    /**
     * The info of a stored entry.
     */
    public static SnapshotInfo fromMap(Map<String, String> map) {
        SnapshotInfo info = new SnapshotInfo();
        // The entries are copied, so later changes to the map do not reach the info; the thread
        // rows always start empty.
        info.properties.putAll(map);
        return info;
    }

    /**
     * Whether the heap walker was loading the object set.
     */
    public void setLoading(boolean loading) {
        properties.put("loading", String.valueOf(loading));
    }

    public boolean isLoading() {
        return Boolean.parseBoolean(properties.get("loading"));
    }

    /**
     * Whether the heap walker showed the detailed view.
     */
    public void setDetailed(boolean detailed) {
        properties.put("detailed", String.valueOf(detailed));
    }

    public boolean isDetailed() {
        return Boolean.parseBoolean(properties.get("detailed"));
    }
}
