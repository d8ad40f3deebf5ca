package com.zendeno.frontend.heapwalker.references;

import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.RootExpandableRow;
import com.jidesoft.grid.Row;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.table.ExpandableDataRow;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.heapwalker.common.tree.ReferenceTreeNode;
import com.zendeno.frontend.heapwalker.views.HeapWalkerTreeContext;

import javax.swing.Icon;
import javax.swing.JLabel;

public class PlaceholderRow extends DefaultExpandableRow {
    private HeapWalkerTreeContext reference;

    public PlaceholderRow(HeapWalkerTreeContext reference) {
        this.reference = reference;
    }

    @Override
    public Object getValueAt(int i) {
        if (i == 0) {
          Icon icon;
          String toolTip;

          if (reference.getController().isConnectionAlive()) {
              icon = MainPanel.expectingIcon;
              toolTip = "Calculating ...";
          } else {
              icon = MainPanel.detachedIcon;
              toolTip = "Further reference information is unavailable because the profiled JVM has terminated";
          }
          // The casts hold only if the top-level row's owner is a ReferenceTreeNode whose renderer
          // component is a JLabel.
          JLabel label = (JLabel)((ReferenceTreeNode)findRootLink()).getRendererComponent();
          label.setIcon(icon);
          return toolTip;
        }

        return null;
    }

    /**
     * Climbs parent links until the current row's parent is the root row, then returns that
     * top-level row's owning model. The row must sit under a RootExpandableRow, and the top-level
     * row must be an ExpandableDataRow, or the loop or cast fails.
     */
    private SortableTableModel findRootLink() {
        Row current;

        // walk up to the top-level row directly below the root
        for (current = this; !(current.getParent() instanceof RootExpandableRow); current = (Row)current.getParent()) {}

        return ((ExpandableDataRow)current).getModelOwner();
    }
}
