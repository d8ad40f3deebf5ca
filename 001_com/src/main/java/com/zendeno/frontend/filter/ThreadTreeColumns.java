package com.zendeno.frontend.filter;

import com.welneria.framework.gui.layout.ActionGroup;
import com.zendeno.frontend.views.cpu.calltree2.ColumnsBase;

public class ThreadTreeColumns extends ColumnsBase {
    public ThreadTreeColumns(ThreadTreeModel model) {
        super(model);
    }

    /**
     * When the panel has a toolbar, the sort action and a separator go in MIDDLE before the base
     * columns are added.
     */
    @Override
    protected void addColumns(ActionGroup group) {
        ThreadTreePanel panel = (ThreadTreePanel) getModel().getTreePanel();
        if (panel.hasToolbar()) {
            group.add(panel.getSortAction(), ActionGroup.MIDDLE);
            group.addSeparator(ActionGroup.MIDDLE + 1);
        }
        super.addColumns(group);
    }
}
