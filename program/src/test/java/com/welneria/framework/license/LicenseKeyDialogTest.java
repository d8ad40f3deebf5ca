package com.welneria.framework.license;

import com.welneria.framework.gui.CustomFrame;
import org.junit.jupiter.api.Test;

import java.awt.GraphicsEnvironment;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The licence key dialog opened on the event thread with no window showing (over a hidden setup frame, as the licence
 * check opens it then): waiting for it lets the events go on, so it shows and its Cancel ends the wait.
 */
class LicenseKeyDialogTest {
    @Test
    void waitingOnTheEventThreadLetsTheDialogAnswer() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // seen[0] is true if the dialog showed without being modal; seen[1] is true if closing it
        // counted as cancel.
        boolean[] seen = new boolean[2];
        Thread[] eventThread = new Thread[1];
        CountDownLatch answered = new CountDownLatch(1);
        // Everything runs on the event thread, as the licence check does when it opens the dialog.
        SwingUtilities.invokeLater(() -> {
            eventThread[0] = Thread.currentThread();
            LicenseKeyDialog dialog = new LicenseKeyDialog() {
                protected AbstractLicenseHandler createLicenseHandler() {
                    return null;
                }

                protected String getHelpId() {
                    return null;
                }

                protected void installHelp() {
                }

                protected void licenseEntered() {
                }
            };
            CustomFrame setupFrame = new CustomFrame.Simple();
            dialog.open(setupFrame);
            // Posted before the wait starts, so it runs only if waitForClose keeps dispatching
            // events; otherwise the wait never ends.
            SwingUtilities.invokeLater(() -> {
                seen[0] = dialog.isShowing() && !dialog.isModal();
                // Disposing without an answer must count as cancel and end the wait.
                dialog.dispose();
            });
            dialog.waitForClose();
            seen[1] = dialog.isCanceled();
            setupFrame.dispose();
            answered.countDown();
        });
        // A bound of 10 seconds, so a blocked event thread fails the test instead of hanging it.
        boolean done = answered.await(10, TimeUnit.SECONDS);
        if (!done) {
            // frees the event thread for the tests after this one
            eventThread[0].interrupt();
        }
        // done is tested first: seen may be unset when the task never finished.
        assertTrue(done && seen[0] && seen[1]);
    }
}
