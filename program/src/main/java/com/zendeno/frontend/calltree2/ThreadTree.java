/*
 * A tree table for a call tree model that allows one selected row, adds right-arrow child
 * navigation on macOS, and forwards tooltips, cell styles and path text to the cell renderer or to
 * the nodes themselves when they provide them.
 */
package com.zendeno.frontend.calltree2;

import com.zendeno.frontend.ui.base.tree.TreeTableView;
import com.install4j.api.Util;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.views.common.tree.cellinfo.CellInfoProvider;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

@SuppressWarnings("serial")
public class ThreadTree extends TreeTableView implements CellInfoProvider {

   public ThreadTree(CallTreeModel model) {
      super(model);
      // Selecting a row replaces any previous selection, so at most one path is selected.
      getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      if (Util.isMacOS()) {
         // Right arrow moves to the child node on macOS as well
         InputMap inputMap = this.getInputMap();
         inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "selectChild");
         inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, 0), "selectChild");
      }
   }

   @Override
   public Enumeration<TreePath> getExpandedDescendants(TreePath parent) {
      // In dev mode callers are told that no descendant is expanded, whatever the tree shows.
      if (FrontendApplication.getInstance().isDevMode())
         return Collections.emptyEnumeration();
      return super.getExpandedDescendants(parent);
   }

   @Override
   public String getToolTipText(MouseEvent e) {
      TreePath path = getPathForLocation(e.getX(), e.getY());
      TreeCellRenderer cellRenderer = getCellRenderer();
      // Only a ThreadTreeCellRenderer gives region-based tooltips; it gets the row bounds so it
      // can turn the mouse x into an offset within the cell.
      if (path != null && cellRenderer instanceof ThreadTreeCellRenderer)
         return ((ThreadTreeCellRenderer)cellRenderer).getToolTip(path, getPathBounds(path), e);
      else
         return super.getToolTipText(e);
   }

   @Override
   public CellInfoProvider.CellStyle getCellStyle(TreePath path) {
      Object lastPathComponent = path.getLastPathComponent();
      // Nodes that implement CellInfoProvider decide their own style; all other nodes are plain.
      if (lastPathComponent instanceof CellInfoProvider)
         return ((CellInfoProvider)lastPathComponent).getCellStyle(path);
      return CellInfoProvider.CellStyle.PLAIN;
   }

   @Override
   public String getPathText(TreePath path) {
      Object lastPathComponent = path.getLastPathComponent();
      if (lastPathComponent instanceof CellInfoProvider) {
         String pathText = ((CellInfoProvider) lastPathComponent).getPathText(path);
         // A null text from the node falls back to the default path text.
         if (pathText != null)
            return pathText;
      }
      return super.getPathText(path);
   }

   public CallTreeModel getThreadModel() {
      // Assumes the installed model is a CallTreeModel, as the constructor installs; getModel
      // delegates here so both getters return the same instance.
      return (CallTreeModel)super.getModel();
   }

   @Override
   public TreeModel getModel() {
      return getThreadModel();
   }
}
