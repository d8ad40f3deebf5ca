/*
 * Column builder for thread tree models. When the panel has a toolbar, it puts the panel's sort
 * action in the middle group, with a separator one slot later, before the superclass's columns.
 */
package com.zendeno.frontend.filter;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.views.cpu.calltree2.ColumnsBase;

public class ThreadTreeColumns extends ColumnsBase {
    public ThreadTreeColumns(ThreadTreeModel model) {
        super(model);
    }

    @Override
    protected void addColumns(MenuBuilder group) {
        // The cast requires the model's tree panel to be a ThreadTreePanel.
        ThreadTreePanel panel = (ThreadTreePanel) getModel().getTreePanel();
        if (panel.hasToolbar()) {
            group.add(panel.getSortAction(), MenuBuilder.MIDDLE);
            group.addSeparator(MenuBuilder.MIDDLE + 1);
        }
        super.addColumns(group);
    }
}
