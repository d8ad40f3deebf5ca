package com.welneria.framework.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.junit.jupiter.api.Test;

import com.jidesoft.swing.StyleRange;

class StyledCellRendererTest {

    @Test
    void marksTheTextTheQuickSearchFoundIgnoringCase() {
        CellRenderers.StyledCellRenderer renderer = new CellRenderers.StyledCellRenderer(SwingConstants.LEFT, false, false);
        JTable table = new JTable(1, 1);

        // "bar" matches "Bar" in "FooBar" with case ignored: start 3, length 3.
        renderer.setSearchHighlight("bar");
        renderer.getTableCellRendererComponent(table, "FooBar", false, false, 0, 0);
        StyleRange[] ranges = renderer.getStyleRanges();
        assertEquals(1, ranges.length);
        assertEquals(3, ranges[0].getStart());
        assertEquals(3, ranges[0].getLength());
        assertNotNull(ranges[0].getBackgroundColor());

        // A null highlight leaves no ranges on the next cell painted, so marks from the previous
        // cell do not carry over.
        renderer.setSearchHighlight(null);
        renderer.getTableCellRendererComponent(table, "FooBar", false, false, 0, 0);
        assertEquals(0, renderer.getStyleRanges().length);
    }
}
