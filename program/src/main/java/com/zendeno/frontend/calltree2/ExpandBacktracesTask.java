package com.zendeno.frontend.calltree2;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Expands every node of the view's tree before an HTML or XML export (the "expandbacktraces"
 * option), so that the export shows the backtraces below the top-level nodes. It runs beside the
 * event thread (a secondary loop) and expands the tree on the event thread.
 */
class ExpandBacktracesTask implements Runnable {
    final AbstractCallTreeView view;

    ExpandBacktracesTask(AbstractCallTreeView view) {
        this.view = view;
    }

    @Override
    public void run() {
        Runnable expand = new Runnable() {
            @Override
            public void run() {
                JTree tree = view.getTree();
                // Without a tree there is nothing to expand.
                if (tree != null) {
                    view.expandAll(tree);
                }
            }
        };
        // invokeAndWait must not be called on the event thread, so in that case the expansion runs
        // directly.
        if (SwingUtilities.isEventDispatchThread()) {
            expand.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(expand);
        } catch (InterruptedException e) {
            // The interrupt flag is restored. The tree may be left unexpanded.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            // A failure inside the expansion surfaces unchecked, with its own cause.
            throw new IllegalStateException(e.getCause());
        }
    }
}
