package com.welneria.framework.gui;

import static com.welneria.framework.gui.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WaitRunnerTest {
    private CustomFrame frame;

    @BeforeEach
    void showFrame() {
        GuiTestSupport.assumeDisplay();
        frame = onEdt(() -> {
            CustomFrame f = new CustomFrame.Simple();
            f.setBounds(100, 100, 400, 300);
            f.setVisible(true);
            return f;
        });
    }

    @AfterEach
    void closeFrame() {
        // frame is null when assumeDisplay skipped the test.
        if (frame != null) {
            onEdt(() -> {
                frame.dispose();
                return null;
            });
        }
    }

    @Test
    void returnsTheResultWhileAProgressDialogShowsAndNestedCallsReuseIt() throws Exception {
        String result = WaitRunner.call(() -> {
            // dialogsByWindow holds the progress dialog of each owner window while a call with
            // that owner runs.
            ProgressDialog dialog = WaitRunner.dialogsByWindow.get(frame);
            assertTrue(dialog != null && dialog.isShowing(), "progress dialog shows while the task runs");
            String inner = WaitRunner.call(() -> {
                // A nested call with the same owner reuses the dialog already showing rather than
                // opening a second one.
                assertSame(dialog, WaitRunner.dialogsByWindow.get(frame));
                return "inner";
            }, "Step 2 ...", frame);
            return inner + " done";
        }, "Step 1 ...", frame);
        assertEquals("inner done", result);
        // The entry is removed only when the outermost call ends.
        assertFalse(WaitRunner.dialogsByWindow.containsKey(frame), "the dialog is gone after the task");
    }

    @Test
    void throwsTheFailureOfTheTask() {
        // The task's checked exception reaches the caller as it was thrown, with its type and
        // message kept.
        IOException failure = assertThrows(IOException.class,
                () -> WaitRunner.call(() -> {
                    throw new IOException("disk full");
                }, "Saving ...", frame));
        assertEquals("disk full", failure.getMessage());
        // The dialog's entry is removed on failure too, so a later call with this frame opens a
        // fresh dialog.
        assertFalse(WaitRunner.dialogsByWindow.containsKey(frame));
    }
}
