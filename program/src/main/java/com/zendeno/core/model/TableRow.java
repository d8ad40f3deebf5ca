package com.zendeno.core.model;

/**
 * A row of a heap walker table.
 */
public interface TableRow {
}
