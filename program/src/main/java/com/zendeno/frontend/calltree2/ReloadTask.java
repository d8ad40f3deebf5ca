/*
 * Reloads a call-tree view: it resets the statistics, queues expansion of the root nodes on the
 * event thread, resets the statistics again, then queues onData with the current tree's root.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.SwingStyles;
import com.zendeno.frontend.FrontendUi;

class ReloadTask implements Runnable {
    final AbstractCallTreeView view;

    ReloadTask(AbstractCallTreeView theTable) {
        view = theTable;
    }

    @Override
    public void run() {
        view.resetStatistics();
        SwingStyles.runOnEdt(new Runnable() {
            @Override
            public void run() {
                view.expandRootNodes();
            }
        });
        view.resetStatistics();
        FrontendUi.runOnEventThread(new Runnable() {
            @Override
            public void run() {
                // The tree holder is read when the queued task runs, not when it is posted.
                view.onData(view.getTreeHolder().getCurrent().getRoot());
            }
        });
    }
}
