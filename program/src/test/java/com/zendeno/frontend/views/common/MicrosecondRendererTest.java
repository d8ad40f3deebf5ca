package com.zendeno.frontend.views.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.junit.jupiter.api.Test;

import com.zendeno.frontend.table.ExportableRenderer;

class MicrosecondRendererTest {
    private final MicrosecondRenderer renderer = new MicrosecondRenderer();
    /**
     * A one-cell table is enough, since the renderer is only asked for row 0, column 0.
     */
    private final JTable table = new JTable(1, 1);

    private JLabel render(Object value) {
        return (JLabel) renderer.getTableCellRendererComponent(table, value, false, false, 0, 0);
    }

    /** A duration cell of the contention views: the unit steps at four digits, right-aligned; the export keeps the raw value. */
    @Test
    void rendersDurationsAndExportsThemWithTheUnitInTheHeader() {
        // Values are microseconds. 9999 stays in µs, 12345 µs shows as 12 ms, 9999999 µs stays at
        // 9999 ms, and 12345678 µs shows as 12 s.
        assertEquals("9999 \u00b5s", render(9999L).getText());
        assertEquals("12 ms", render(12345L).getText());
        assertEquals("9999 ms", render(9999999L).getText());
        assertEquals("12 s", render(12345678L).getText());
        assertEquals("", render(null).getText(), "no value gives an empty cell");
        assertEquals("", render(5).getText(), "only a Long is a duration");
        assertEquals(SwingConstants.RIGHT, render(1L).getHorizontalAlignment());

        // The export moves the unit into the header and keeps the number unscaled, so 12345 is
        // written as 12345, not as 12 ms.
        ExportableRenderer exportable = renderer;
        List<String> exported = new ArrayList<String>();
        exportable.addStringValue(exported, "Blocked time");
        exportable.addObjectValue(exported, 12345L);
        assertEquals(Arrays.asList("Blocked time [\u00b5s]", "12345"), exported);
    }
}
