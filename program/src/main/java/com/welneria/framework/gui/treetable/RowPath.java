package com.welneria.framework.gui.treetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.RootExpandableRow;

/**
 * The rows from a top-level row of a tree table down to a row (the invisible root left out), so
 * that the row can be found again after the rows were built anew.
 */
public class RowPath {
    private final ExpandableRow[] rows;

    /**
     * The array is kept as given, and getRows hands out that same array.
     */
    public RowPath(ExpandableRow[] rows) {
        this.rows = rows;
    }

    /** The path of the row: its ancestors below the root, then the row. */
    public static RowPath create(ExpandableRow row) {
        List<ExpandableRow> rows = new ArrayList<ExpandableRow>();
        // The walk stops at the invisible root and at a parent that is missing or not an
        // ExpandableRow. The root itself gives an empty path, and a row without a parent gives a
        // path of one.
        for (Expandable r = row; r instanceof ExpandableRow && !(r instanceof RootExpandableRow);
             r = ((ExpandableRow) r).getParent()) {
            rows.add((ExpandableRow) r);
        }
        // Rows were collected from the row upward, so they are reversed to run top-level first.
        Collections.reverse(rows);
        return new RowPath(rows.toArray(new ExpandableRow[rows.size()]));
    }

    public static RowPath of(ExpandableRow row) {
        return create(row);
    }

    public ExpandableRow[] getRows() {
        return rows;
    }

    /** The number of rows: 1 for a top-level row. */
    public int getDepth() {
        return rows.length;
    }

    /** The row the path leads to, or null for an empty path. */
    public ExpandableRow getLastRow() {
        return rows.length == 0 ? null : rows[rows.length - 1];
    }

    /** The path of the row's parent, or null for a top-level row. */
    public RowPath getParent() {
        // An empty path has no parent either.
        if (rows.length <= 1) {
            return null;
        }
        ExpandableRow[] parent = new ExpandableRow[rows.length - 1];
        // For example, a path [a, b, c] gives the parent [a, b].
        System.arraycopy(rows, 0, parent, 0, parent.length);
        return new RowPath(parent);
    }
}
