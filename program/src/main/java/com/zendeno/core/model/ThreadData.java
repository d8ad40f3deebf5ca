package com.zendeno.core.model;

/**
 * A thread of the core's thread data.
 */
public interface ThreadData {
}
