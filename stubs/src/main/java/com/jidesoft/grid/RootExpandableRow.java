package com.jidesoft.grid;

/**
 * Stand-in for the commercial JIDE grid's root row (jide-oss lacks it): the invisible, always
 * expanded row whose children are a tree table's top-level rows.
 */
public class RootExpandableRow extends DefaultExpandableRow {
    public Object getValueAt(int column) {
        return null;
    }

    @Override
    public boolean isExpanded() {
        return true;
    }
}
