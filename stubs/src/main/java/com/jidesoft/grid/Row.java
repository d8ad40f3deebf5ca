package com.jidesoft.grid;

/**
 * Stand-in for the commercial JIDE grid's row type (jide-oss lacks it): one row of a tree table,
 * linked to the row that holds it.
 */
public interface Row {
    Object getValueAt(int column);

    Expandable getParent();

    void setParent(Expandable parent);

    /** Depth below the root: the root is at level 0, its children at level 1. */
    int getLevel();
}
