package com.zendeno.core.util.collections.lists;

/**
 * The int values attached to a node, such as the call-site ids of a call tree node or the
 * referrer ids collected for an object.
 */
public interface NodeProperties extends IntList {
}
