package com.zendeno.frontend.base.view.mode;

/**
 * How a tree view shows its nodes: as a tree or as a tree map.
 */
public enum DisplayMode {
    TREE,
    TREE_MAP
}
