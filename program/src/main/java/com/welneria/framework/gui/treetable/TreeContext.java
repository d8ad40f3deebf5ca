package com.welneria.framework.gui.treetable;

/** The view whose tree, shown with columns, a row renderer draws. */
public interface TreeContext {
}
