package com.welneria.framework.paths;

import java.util.ArrayList;
import java.util.List;

/**
 * A class path: its entries in search order.
 */
public class PathList {
    private final List<PathEntry> entries = new ArrayList<>();

    public void addEntry(PathEntry entry) {
        entries.add(entry);
    }

    /**
     * The live list: changes made through it change the class path and its order.
     */
    public List<PathEntry> getEntries() {
        return entries;
    }
}
