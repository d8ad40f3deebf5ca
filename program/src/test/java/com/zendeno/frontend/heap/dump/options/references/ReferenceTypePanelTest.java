package com.zendeno.frontend.heap.dump.options.references;

import org.junit.jupiter.api.Test;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The heap dump options' reference kinds: the analysis' defaults (soft references retained, the
 * others not), a choice read back per kind, and the check boxes following the panel's enabling.
 */
class ReferenceTypePanelTest {

    @Test
    void defaultsChoiceAndEnabling() throws Exception {
        // The panel and its check boxes are Swing components, so they are built and clicked on the
        // event dispatch thread.
        SwingUtilities.invokeAndWait(() -> {
            ReferenceTypePanel panel = new ReferenceTypePanel();
            assertTrue(panel.isSelected(ReferenceType.SOFT));
            assertFalse(panel.isSelected(ReferenceType.WEAK));
            assertFalse(panel.isSelected(ReferenceType.PHANTOM));
            assertFalse(panel.isSelected(ReferenceType.FINALIZER));

            // There is one check box per reference kind, in enum order, so a kind's ordinal
            // indexes its box; the cast and click below rely on that.
            Component[] boxes = panel.getComponents();
            assertEquals(ReferenceType.values().length, boxes.length);
            ((JCheckBox) boxes[ReferenceType.WEAK.ordinal()]).doClick();
            assertTrue(panel.isSelected(ReferenceType.WEAK));

            // Disabling the panel must reach every box, and enabling it must bring every box back.
            panel.setEnabled(false);
            for (Component box : boxes)
                assertFalse(box.isEnabled());
            panel.setEnabled(true);
            for (Component box : boxes)
                assertTrue(box.isEnabled());
        });
    }
}
