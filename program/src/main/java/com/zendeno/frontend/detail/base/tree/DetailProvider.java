package com.zendeno.frontend.detail.base.tree;

import java.util.Map;

/**
 * A tree node that an export writes as an element: whether it is written and its attributes.
 */
public interface DetailProvider {
    /**
     * Returning false leaves the node out of the export.
     */
    boolean includeInExport();

    /**
     * Puts the node's element attributes into the map, keyed by attribute name.
     */
    void addExportAttributes(Map<String, String> attributes);
}
