package com.zendeno.core.util.collections.lists;

/**
 * Node properties in insertion order, duplicates kept.
 */
public class ArrayNodeProperties extends IntArrayList implements NodeProperties {
}
