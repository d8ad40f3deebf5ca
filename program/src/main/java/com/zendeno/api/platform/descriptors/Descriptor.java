package com.zendeno.api.platform.descriptors;

/**
 * The description of a profiled location, such as a method.
 */
public interface Descriptor {
    String getDescription();
}
