package com.welneria.framework.gui.treetable;

import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.Row;

/** Walks the rows of a tree table's tree, collapsed ones included. */
public class TreeRowUtil {
    private TreeRowUtil() {
    }

    /**
     * The row after the given one in depth-first order: its first child, else the next sibling of
     * it or of its nearest ancestor that has one; null after the last row. From the root it is the
     * first top-level row.
     */
    public static Row next(Row row) {
        if (row instanceof Expandable && ((Expandable) row).getChildrenCount() > 0) {
            Object child = ((Expandable) row).getChildAt(0);
            // A first child that is not a Row is passed over together with its siblings, and the
            // walk goes on after the row itself.
            if (child instanceof Row) {
                return (Row) child;
            }
        }
        for (Row r = row; r != null; ) {
            Expandable parent = r.getParent();
            if (parent == null) {
                return null;
            }
            int index = parent.getChildIndex(r) + 1;
            // If the next sibling is not a Row, the search goes one level up.
            if (index < parent.getChildrenCount() && parent.getChildAt(index) instanceof Row) {
                return (Row) parent.getChildAt(index);
            }
            // A parent that is not a Row, such as the root, ends the walk with null.
            r = parent instanceof Row ? (Row) parent : null;
        }
        return null;
    }
}
