/*
 * Tree model for a thread tree panel's JTree. Its column builder is ThreadTreeColumns, which adds
 * the panel's sort action to the column group.
 */
package com.zendeno.frontend.filter;

import com.zendeno.frontend.ui.detail.column.ColumnBuilder;
import com.zendeno.frontend.views.cpu.calltree2.TreeModelBase;

import javax.swing.JTree;

public class ThreadTreeModel extends TreeModelBase {
    public ThreadTreeModel(ThreadTreePanel treePanel, JTree view) {
        super(treePanel, view);
    }

    @Override
    protected ColumnBuilder createColumnBuilder() {
        return new ThreadTreeColumns(this);
    }
}
