package com.welneria.framework.gui;

import java.awt.Dimension;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lines up rows that lie in different panels: every RowPanel of one RowLayout is as wide (and, if
 * asked for, as high) as the largest of them, so the components after them start in one column.
 */
public class RowLayout {
    private final boolean sameWidth;
    private final boolean sameHeight;
    /**
     * Weak references let a discarded row go. Cleared references are dropped while sizes are
     * computed.
     */
    private final List<WeakReference<RowPanel>> rows = new ArrayList<WeakReference<RowPanel>>();

    public RowLayout(boolean sameWidth, boolean sameHeight) {
        this.sameWidth = sameWidth;
        this.sameHeight = sameHeight;
    }

    void add(RowPanel row) {
        rows.add(new WeakReference<RowPanel>(row));
    }

    /** The size of the row: its own, widened (and heightened) to the largest row of this layout. */
    Dimension getPreferredSize(RowPanel row) {
        // Rows compare by their own sizes. Asking the others for getPreferredSize would make them
        // ask back in turn without end.
        Dimension size = row.getOwnPreferredSize();
        for (Iterator<WeakReference<RowPanel>> it = rows.iterator(); it.hasNext();) {
            RowPanel other = it.next().get();
            if (other == null) {
                it.remove();
            } else if (other != row && other.isVisible()) {
                Dimension otherSize = other.getOwnPreferredSize();
                if (sameWidth) {
                    size.width = Math.max(size.width, otherSize.width);
                }
                if (sameHeight) {
                    size.height = Math.max(size.height, otherSize.height);
                }
            }
        }
        return size;
    }
}
