/*
 * Runs a Callable while a progress dialog is shown for the owner window, registering at most one
 * dialog per window. A call made while that window's dialog is registered reuses it: it changes
 * the dialog's message and runs the callable directly on the calling thread. Results and
 * exceptions from the dialog's task come back through one-element arrays. The public methods
 * differ only in whether cancellation is reported and whether failures are printed and turned into
 * null.
 */
package com.welneria.framework.gui;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs a single Callable while showing a progress dialog with a specified parent,
 * or reusing the already showing dialog of that parent window.
 * 
 */
public class WaitRunner {
    /**
     * Holds a window's dialog only while that dialog's setVisible(true) call is running.
     */
    static Map<Window, ProgressDialog> dialogsByWindow = new HashMap<Window, ProgressDialog>();

    public static <T> T call(Callable<T> callable, String waitMessage, Window owner) throws Exception {
        return runWithDialog(callable, waitMessage, owner, false);
    }

    public static <T> T callQuietly(Callable<T> callable, String waitMessage, Window owner) {
        // Any failure is printed and null is returned, so a failure and a null result look alike.
        try {
            return runWithDialog(callable, waitMessage, owner, false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the result of calling callable
     * @throws CancelledException if the operation is cancelled
     */
    public static <T> T callCancellable(Callable<T> callable, String waitMessage, Window owner)
            throws Exception {
        return runWithDialog(callable, waitMessage, owner, true);
    }

    /**
     * @return the result of calling callable
     * @throws CancelledException if the operation is cancelled
     */
    public static <T> T callCancellableQuietly(Callable<T> callable, String waitMessage,
            Window owner) throws CancelledException {
        try {
            return runWithDialog(callable, waitMessage, owner, true);
        } catch (CancelledException ce) {
            // Cancellation is rethrown so it stays distinguishable from failure.
            throw ce;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static <T> T runWithDialog(final Callable<T> callable, final String waitMessage,
            final Window owner, final boolean cancellable) throws Exception {

        if (GraphicsEnvironment.isHeadless()) {
            // Without a display, no dialog is made and cancellation never occurs.
            return callable.call();
        }

        ProgressDialog dialog = dialogsByWindow.get(owner);
        if (dialog != null) {
            dialog.setMessage(waitMessage);
            // A reused dialog is not checked for cancellation here.
            return callable.call();
        }

        final Object[] objHolder = new Object[1];
        final Exception[] excHolder = new Exception[1];
        final boolean[] cancelledHolder = new boolean[1];
        SwingStyles.runOnEdt(new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {
                ProgressDialog dialog = ProgressDialog.create(owner, "Please Wait", false, waitMessage,
                        null, cancellable, null, new Runnable() {
                            public void run() {
                                try {
                                    objHolder[0] = callable.call();
                                } catch (Exception e) {
                                    excHolder[0] = e;
                                }
                            }
                        });
                dialog.setDisposeOnHide(true);
                // Registered before showing so that calls made inside the callable reuse this
                // dialog; the finally removes it even if showing fails.
                dialogsByWindow.put(owner, dialog);
                try {
                    dialog.setVisible(true);
                } finally {
                    dialogsByWindow.remove(owner);
                }
                cancelledHolder[0] = dialog.isCancelled();
            }
        });
        // A failure in the callable takes priority over cancellation.
        if (excHolder[0] != null) {
            throw excHolder[0];
        }
        // Cancellation is reported only for cancellable calls; otherwise the stored result is
        // returned.
        if (cancellable && cancelledHolder[0]) {
            throw new CancelledException();
        }
        return (T) objHolder[0];
    }

    public static class CancelledException extends Exception {
        public CancelledException() {
            super();
        }
    }
}
