package com.zendeno.core.model;

/**
 * The key of an entry of a session's call trees.
 */
public interface EntryKey {
}
