package com.zendeno.integrations.common;

import org.junit.jupiter.api.Test;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class LaunchConfigurationDialogTest {
    @Test
    void confirmButtonBesideCancelIsLabelledAndTakesTheSelection() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(() -> {
            JFrame owner = new JFrame();
            try {
                LaunchConfigurationDialog dialog = LaunchConfigurationDialog.create(owner, Arrays.asList("Shop main", "Tests"));
                JButton ok = dialog.getRootPane().getDefaultButton();
                Container buttons = ok.getParent();
                assertEquals("Cancel", ((JButton) buttons.getComponent(2)).getText());
                assertEquals("OK", ok.getText());

                assertFalse(ok.isEnabled());
                ((JList) ((JScrollPane) dialog.getContentPane().getComponent(1)).getViewport().getView()).setSelectedIndex(1);
                assertTrue(ok.isEnabled());
                ok.doClick();
                assertFalse(dialog.isCanceled());
                assertEquals("Tests", dialog.getSelectedConfiguration());
            } finally {
                owner.dispose();
            }
        });
    }
}
