package com.zendeno.frontend.gui.components.graph;

import com.zendeno.core.data.ThreadRow;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.model.ThreadState;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JTable;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A thread history row is drawn a pixel a time slot, the current slot at the right edge, in the band
 * the tool tips react in.
 */
class SummaryModelTest {

    @Test
    void slotsEndAtTheRightEdgeInTheirStatesColors() {
        ThreadRow row = new ThreadRow(new ThreadInfo(1L, "main", "main"));
        // codes 0 and 1 are RUNNABLE and WAITING
        row.getNodeView().addState(95, 0);
        // A state lasts from the slot it is added at until the next one: slots 95 to 97 are
        // RUNNABLE, and WAITING runs from 98 to the last slot.
        row.getNodeView().addState(98, 1);
        SummaryModel painter = new SummaryModel() {
            @Override
            protected int getLastSlot() {
                // The last slot sits at the right edge: in 10 pixels, x = 9 - (100 - slot).
                return 100;
            }

            @Override
            protected Color getColor(Object value, int slot) {
                int code = ((ThreadRow) value).getNodeView().getStateAt(slot);
                // A negative code means no state, so the slot keeps the table background.
                return code < 0 ? null : ThreadState.fromCode(code).getColor();
            }
        };
        JTable table = new JTable(1, 1);
        // The row is passed as the cell value; the renderer is then sized and painted directly.
        painter.getTableCellRendererComponent(table, row, false, false, 0, 0);
        painter.setSize(10, 20);
        BufferedImage image = new BufferedImage(10, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        painter.paint(g);
        g.dispose();

        int background = table.getBackground().getRGB();
        int runnable = ThreadState.RUNNABLE.getColor().getRGB();
        int waiting = ThreadState.WAITING.getColor().getRGB();
        // x 0..9 are the slots 91..100.
        assertEquals(background, image.getRGB(3, 8));
        assertEquals(runnable, image.getRGB(4, 8));
        assertEquals(runnable, image.getRGB(6, 13));
        assertEquals(waiting, image.getRGB(7, 6));
        assertEquals(waiting, image.getRGB(9, 8));
        // Rows 5 and 14 lie just outside the band, which runs from row 6 to row 13 of the 20-pixel
        // height.
        assertEquals(background, image.getRGB(9, 5));
        assertEquals(background, image.getRGB(9, 14));
    }
}
