package com.zendeno.frontend.heapwalker.views;

/**
 * What a view of an object set keeps when the selection moves on to another set, so that it shows
 * the same when the selection comes back: each view keeps its own kind (allocations, biggest
 * objects, the table views), made by its {@code getObjectSelection}, filled by
 * {@code onSelectionCleared} and read back by {@code onSelectionChanged}.
 */
public abstract class PanelState {
}
