/*
 * Draws cells of a hot spot tree through the call tree renderer. In sampling mode of the pending
 * session, nodes whose data is not TimedData get no value icon and no bar. Icons come from the
 * tree's getIconFor first, with the base icon as fallback. Backtrace availability follows the
 * tree's isBacktraceVisible.
 */
package com.zendeno.frontend.hotspot;

import com.welneria.framework.gui.treetable.TreeTableModel;
import com.zendeno.core.settings.profiling.ProfilingMode;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.detail.views.tree.TimedData;
import com.zendeno.session.SessionConfig;
import com.zendeno.frontend.view.cpu.bars.BarValues;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.view.cpu.calltree.CallTreeCellRenderer;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.view.cpu.calltree.CellValues;

import javax.swing.Icon;
import javax.swing.tree.TreeCellRenderer;

public class HotSpotTreeCellRenderer extends CallTreeCellRenderer 
{
   /** The icon of a top-level hot spot node, as the legends show it. */
   public static final Icon HOT_SPOT_ICON = FrontendUi.loadImage("hot_spot_16.png");

   public HotSpotTreeCellRenderer(HotSpotTree hotSpotTree, TreeTableModel model, TreeCellRenderer delegate) 
   {
      super(hotSpotTree, model, delegate);
   }

   @Override
   protected Object getValueIcon(CallTreeNode node) 
   {
      if (isHiddenNode(node))
         return CellValues.NONE;
      return super.getValueIcon(node);
   }

   @Override
   protected Object getValueObject(CallTreeNode node) 
   {
      if (isHiddenNode(node))
         return BarValues.NONE;
      return super.getValueObject(node);
   }

   /**
    * A node is hidden only in sampling mode and only when its data is not TimedData.
    */
   private boolean isHiddenNode(CallTreeNode node) 
   {
      return (isSamplingMode() && !(node.getData() instanceof TimedData));
   }

   private boolean isSamplingMode() 
   {
      SessionConfig sessionConfig = getHotSpotTree().getFrontendWindow()
            .getPendingSession();
      // A null pending session counts as not sampling, so nothing is hidden.
      return sessionConfig != null && sessionConfig.getProfilingMode() == ProfilingMode.SAMPLING;
   }

   @Override
   protected Icon getIcon(Object object) 
   {
      // The tree's own icon takes precedence; the base icon is used only when getIconFor returns
      // null.
      final Icon icon = getHotSpotTree().getIconFor(object);
      if (icon != null)
         return icon;
      return super.getIcon(object);
   }

   public HotSpotTree getHotSpotTree() 
   {
      return (HotSpotTree) super.getView();
   }

   @Override
   protected boolean isBacktraceAvailable() 
   {
      return getHotSpotTree().isBacktraceVisible();
   }

   @Override
   public AbstractCallTreeView getView() 
   {
      // Returns the same view the base class holds, reached through the cast in getHotSpotTree.
      return getHotSpotTree();
   }
}
