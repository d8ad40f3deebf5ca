package com.zendeno.core.model;

/**
 * A package whose classes the heap walker selects together.
 */
public interface PackageGroup {
}
