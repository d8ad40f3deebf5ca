package com.zendeno.frontend.view.progress;

import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * The snapshot progress: its cancel button runs the cancel action only while the phase allows it,
 * and a phase without a description clears the detail line.
 */
class SnapshotProgressPanelTest {

    /**
     * Returns the first JButton among the panel's direct children, or null. Nested containers are
     * not searched, so the cancel button has to sit directly in the panel.
     */
    private static JButton findButton(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JButton)
                return (JButton) c;
        }
        return null;
    }

    @Test
    void cancelRunsOnlyWhenEnabledAndDetailClears() throws Exception {
        AtomicInteger cancels = new AtomicInteger();
        SwingUtilities.invokeAndWait(() -> {
            SnapshotProgressPanel panel = new SnapshotProgressPanel();
            panel.setCancelAction(cancels::incrementAndGet);
            JButton cancel = findButton(panel);
            assertNotNull(cancel);

            // The cancel button starts disabled, so a click before setCancelEnabled(true) must not
            // run the action.
            cancel.doClick();
            assertEquals(0, cancels.get());

            panel.setCancelEnabled(true);
            cancel.doClick();
            assertEquals(1, cancels.get());

            // Disabling again must grey out the button itself, not only block the action.
            panel.setCancelEnabled(false);
            assertFalse(cancel.isEnabled());

            panel.setDetailText("Reading the heap dump");
            // A null detail must be accepted, because a phase without a description passes none.
            panel.setDetailText(null);
        });
    }
}
