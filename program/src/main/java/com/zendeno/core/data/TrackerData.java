package com.zendeno.core.data;

import java.util.LinkedHashMap;

/**
 * The stored results of one probe tracker, in the order they were tracked.
 */
public class TrackerData {
    private LinkedHashMap results = new LinkedHashMap();

    /**
     * The stored results, empty before any were set.
     */
    public LinkedHashMap getResults() {
        return results;
    }

    public void setResults(LinkedHashMap results) {
        // Copies the map, so later changes to the caller's map do not show; getResults hands out
        // this copy itself.
        this.results = new LinkedHashMap(results);
    }
}
