package com.zendeno.core.model;

/**
 * A class whose objects the live memory view counts as allocated, released or live.
 */
public interface ClassInfo {
}
