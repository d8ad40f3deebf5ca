/*
 * Column that shows each node's count. Its title reads as invocations or as events, depending on
 * whether the current session works at method level.
 */
package com.zendeno.frontend.graph.columns;

import com.zendeno.core.callgraph.NodeData;
import com.zendeno.frontend.table.ColumnSortType;
import com.zendeno.frontend.views.cpu.graph.CallGraphContext;
import com.zendeno.frontend.callgraph.NodeTableModel;

public class InvocationsColumn extends GraphColumn {
    private CallGraphContext.SessionProvider mode;

    public InvocationsColumn(CallGraphContext.SessionProvider mode, NodeTableModel context) {
        // The empty title only fills the super call. updateTitle, called right after the mode is
        // stored, sets the real short and long names.
        super("", context);
        this.mode = mode;

        // The title can only be set here, after mode has been assigned, because updateTitle reads
        // the session through mode.
        updateTitle();
    }

    public Object getValue(NodeData data) {
        return data.getCount();
    }

    protected ColumnSortType getSortType() {
        return ColumnSortType.INTEGER_NUMBER;
    }

    protected int getPreferredWidth() {
        return 70;
    }

    protected int getAlignment() {
        return 2;
    }

    /**
     * The session is read again on every call, so calling this after the session's level changes
     * switches the names. For example, a method-level session gives "Inv." and "Invocations", and
     * any other session gives "Evt." and "Events".
     */
    public void updateTitle() {
        boolean isMethodNode = mode.getSession().isMethodLevel();
        if (isMethodNode) {
            setShortName("Inv.");
            setLongName("Invocations");
        } else {
            setShortName("Evt.");
            setLongName("Events");
        }
    }
}
