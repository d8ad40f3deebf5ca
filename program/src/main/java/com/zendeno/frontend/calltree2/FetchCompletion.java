/*
 * Runs after a fetch: it refreshes the view's selection and updates its controller, then hides and
 * disposes the view's fetch dialog on the event thread.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.SwingStyles;

class FetchCompletion implements Runnable {
    final AbstractCallTreeView view;

    FetchCompletion(AbstractCallTreeView callTreeView) {
        view = callTreeView;
    }

    @Override
    public void run() {
        try {
            view.refreshSelection();
            view.getHelper().getController().update();
        } finally {
            // Placed in finally so the dialog is closed even when the refresh or the update
            // throws.
            SwingStyles.runOnEdt(new Runnable() {
                @Override
                public void run() {
                    view.fetchDialog.setVisible(false);
                    view.fetchDialog.dispose();
                }
            });
        }
    }
}
