package com.zendeno.frontend.ui.detail.tree;

import com.zendeno.frontend.ui.detail.legend.Icons;

import javax.swing.Icon;

/**
 * The icon of a node where request tracking continued a call, by the kind of hand-over
 * ({@code ExecutionSite.getType()}): a thread start (1), or an execution site for the others
 * (executors, AWT, SWT, RMI, remote EJB).
 */
public final class NodeIcons {
    /**
     * Only this type gets the thread-start icon. Every other value, unknown ones included, gets
     * the execution-site icon.
     */
    private static final int THREAD_START_TYPE = 1;

    private NodeIcons() {
    }

    public static Icon getIcon(int type) {
        return type == THREAD_START_TYPE ? Icons.THREAD_START : Icons.EXECUTION_SITE;
    }
}
