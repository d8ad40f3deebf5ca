package com.zendeno.core.model;

/**
 * A filter on the references that a heap item data request follows.
 */
public interface ReferenceFilter {
}
