package com.zendeno.core.model;

/**
 * A class of the profiled JVM: one whose objects the live memory view counts as allocated, released
 * or live, or one that allocation recording can be restricted to, looked up by name.
 */
public interface ClassInfo {
}
