package com.zendeno.frontend.base.view.mode;

import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The display mode combo: it starts in tree mode, a mode set is read back and tells the listeners,
 * and the modes show under their names.
 */
class DisplayModelTest {

    @Test
    void modeSetReadAndShown() throws Exception {
        // Run on the event dispatch thread, where Swing components belong. invokeAndWait passes a
        // failed assertion back wrapped, so the test still fails.
        SwingUtilities.invokeAndWait(() -> {
            DisplayModel model = new DisplayModel();
            assertEquals(DisplayMode.TREE, model.getDisplayMode());

            AtomicInteger changes = new AtomicInteger();
            // The listener is added only after the start mode is read, so the count covers just
            // the one set below.
            model.addActionListener(e -> changes.incrementAndGet());
            model.setDisplayMode(DisplayMode.TREE_MAP);
            assertEquals(DisplayMode.TREE_MAP, model.getDisplayMode());
            assertEquals(1, changes.get());

            // Asks for the cell of TREE_MAP at index 1, not selected and without focus; its text
            // is the mode's shown name.
            JLabel shown = (JLabel) model.getRenderer().getListCellRendererComponent(new JList<>(), DisplayMode.TREE_MAP, 1, false, false);
            assertEquals("Tree map", shown.getText());
        });
    }
}
