package com.zendeno.frontend.dialogs.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.zendeno.frontend.base.DialogHost;

/**
 * A content dialog over a program window: built once with its components before its content and
 * its listeners after, titled by the subclass's hook, and closed by OK only when its input is
 * valid (a refused OK leaves it open and cancelled).
 */
class ContentDialogTest {

    static class Host extends DialogHost {
        /**
         * The frame is set up in the constructor, before any dialog is opened over this window.
         */
        Host() {
            initFrame(false);
        }

        protected void layoutPanels(JPanel contentPane) {
        }

        protected String getFrameTitleBase() {
            return "test";
        }

        protected String getMainMenuName() {
            return "File";
        }

        public String getWindowName() {
            return "test";
        }
    }

    static class NameDialog extends ContentDialog {
        final List<String> steps = new ArrayList<String>();
        JTextField field;

        NameDialog(DialogHost host) {
            super(host);
        }

        @Override
        protected String getTitle() {
            return "Name";
        }

        @Override
        protected void createComponents() {
            steps.add("components");
            // The field must exist before createContent returns it, which the hook order ensures.
            field = new JTextField();
        }

        @Override
        protected JComponent createContent() {
            steps.add("content");
            return field;
        }

        @Override
        protected void addListeners() {
            steps.add("listeners");
        }

        @Override
        protected boolean isInputValid() {
            // Empty text is invalid, so OK must be refused.
            return field.getText().length() > 0;
        }
    }

    @Test
    void okClosesOnlyWithValidInput() throws Exception {
        // Real windows are needed, so this is skipped when headless.
        assumeFalse(GraphicsEnvironment.isHeadless());
        NameDialog dialog = new NameDialog(new Host());
        // A dialog counts as cancelled until OK succeeds.
        assertTrue(dialog.isCanceled());
        SwingUtilities.invokeAndWait(() -> {
            // This must return without waiting for the dialog to close, or the clicks below would
            // never run.
            dialog.showDialog(false);
            dialog.init();
            // The hooks run in the order components, content, listeners.
            assertEquals(List.of("components", "content", "listeners"), dialog.steps);
            assertEquals("Name", ((javax.swing.JDialog) dialog.getDialogWindow()).getTitle());

            // OK with an empty field is refused: the window stays open and still counts as
            // cancelled.
            dialog.getOkButton().doClick();
            assertTrue(dialog.getDialogWindow().isVisible());
            assertTrue(dialog.isCanceled());

            dialog.field.setText("main");
            // With valid input, OK closes the window and clears the cancelled state.
            dialog.getOkButton().doClick();
            assertFalse(dialog.getDialogWindow().isVisible());
            assertFalse(dialog.isCanceled());
        });
    }
}
