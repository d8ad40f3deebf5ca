package com.zendeno.frontend.table;

import java.util.List;

/**
 * Lets a cell renderer add its exported text values to a list.
 */
public interface ExportableRenderer {
    /**
     * Both methods append to the given list instead of returning values.
     */
    void addStringValue(List<String> values, String stringValue);
    void addObjectValue(List<String> values, Object value);
}
