package com.zendeno.frontend.views.common.tree;

/**
 * Node data of a marker method, a point of interest in the call tree: its node is drawn with the
 * marker icon.
 */
public interface MarkerData {
}
