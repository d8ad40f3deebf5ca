/*
 * Base panel for hot spot views, built on the thread tree panel with HotSpotNode nodes and hot
 * spot renderers. Subclass hooks may add a summary, a component row and extra columns; the summary
 * rows are refilled after each tree refresh. Showing the view refreshes it only while the session
 * is profiling and the current state is "enabled". decorateModel sets the model's total, maximum
 * and, for timed probes, average from the root's direct children. The timeWindow field is set by
 * setupView or setTimeWindow and is read there.
 */
package com.zendeno.frontend.hotspot;

import com.welneria.framework.gui.treetable.TreeTableCellRenderer;
import com.welneria.framework.gui.treetable.TreeTableModel;
import com.zendeno.cli.CliOption;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.model.InvocationFilter.ProfileTreeData;
import com.zendeno.session.export.CommandContext;
import com.zendeno.frontend.detail.views.RefreshListener;
import com.zendeno.frontend.filter.ThreadTreePanel;
import com.zendeno.frontend.filter.TimeNode;
import com.zendeno.frontend.calltree2.AbstractCallTreeView;
import com.zendeno.frontend.calltree2.CallTreeModel;
import com.zendeno.frontend.calltree2.CallTreeNode;
import com.zendeno.frontend.calltree2.ThreadTreeRequest;
import com.zendeno.frontend.calltree2.TreeHolderPanel;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.detail.base.tree.NodeRenderer;
import com.zendeno.frontend.ui.base.tree.TreeTableView;
import com.zendeno.frontend.views.FrontendContext;
import com.zendeno.frontend.views.base.actions.ColumnSet;
import com.zendeno.frontend.views.base.tree.SummaryPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public abstract class HotSpotTree extends ThreadTreePanel implements RefreshListener 
{
   /**
    * Time span used by updateSelfTimes as the model total, after the hidden total is taken off.
    */
   private long timeWindow;

   protected HotSpotTree(FrontendContext frontendWindow) 
   {
      super(frontendWindow);
   }

   /**
    * The panel of the view's tree (getTreeHolder), as the probe hot spots name it.
    */
   public TreeHolderPanel getViewPanel()
   {
      return getTreeHolder();
   }

   public abstract void refreshView(boolean includeTime);

   /**
    * Built in layoutComponents from createSummary and refilled by onTreeRefreshed; it stays null
    * when no summary is created.
    */
   private SummaryPanel summary;

   /** The row of components shown with the tree (such as tracking charts), null for none. */
   protected NodeRenderer createTreeRenderer()
   {
      return null;
   }

   /** The summary shown with the tree, null for none. */
   protected SummaryPanel createSummary()
   {
      return null;
   }

   /** The columns the view adds to its tree table, null for none. */
   protected ColumnSet createColumnSet()
   {
      return null;
   }

   /** The summary and the row go below the thread status selector. */
   @Override
   protected void layoutComponents()
   {
      super.layoutComponents();
      summary = createSummary();
      if (summary != null)
         getThreadStatusSelector().add(summary, "dock south");
      NodeRenderer row = createTreeRenderer();
      if (row != null)
      {
         row.rebuild();
         getThreadStatusSelector().add(row, "dock south");
      }
   }

   @Override
   public DefaultTableColumnModel createColumnModel(TreeTableView treeTable)
   {
      DefaultTableColumnModel columns = super.createColumnModel(treeTable);
      ColumnSet columnSet = createColumnSet();
      if (columnSet != null)
         columnSet.addColumns(columns);
      return columns;
   }

   /** The summary shows the view's summary rows of the tree shown. */
   @Override
   protected void onTreeRefreshed()
   {
      super.onTreeRefreshed();
      if (summary != null)
      {
         List<InfoRow> rows = new ArrayList<InfoRow>();
         addSummaryItems(rows);
         summary.setRows(rows);
      }
   }

   protected abstract boolean applyProperties(Properties props);

   @Override
   public void refreshContent()
   {
      refreshView(false);
   }

   @Override
   public CallTreeNode createNode(ProfileTreeData data, CallTreeModel model) 
   {
      return new HotSpotNode(data, model);
   }

   @Override
   public void onViewShown() 
   {
      super.onViewShown();
      refreshTreeView(true);
   }

   public void onShown()
   {
      refreshTreeView(false);
   }
   
   protected void refreshTreeView(boolean resetNavigation) 
   {
      // The holder is invalidated even when the checks below stop the refresh.
      getTreeHolder().invalidate();
      if (!getFrontendWindow().getSessionController().isProfiling())
         return;
      if (!getCurrentState().equals("enabled"))
         return;
      // Only a reset from onViewShown clears the summary holder; onShown keeps it.
      if (resetNavigation)
         getSummaryHolder().clear();
      refreshView(false);
   }

   @Override
   public boolean isHotSpotView()
   {
      return true;
   }

   @Override
   public boolean isVisibleFor(String refreshedComponent) 
   {
      // Only refreshes for the "threads" component count, and only while the panel is on screen.
      return acceptsKey(refreshedComponent) && isShowing();
   }

   protected boolean acceptsKey(String refreshedComponent) 
   {
      return refreshedComponent.equals("threads");
   }

   public synchronized void setupView(InvocationFilter invocationFilter, long timeWindow, boolean interrupt) 
   {
      // The window is stored before setFramesAndRefresh is called. The method is synchronized with
      // other setupView calls on this panel.
      this.timeWindow = timeWindow;
      super.setFramesAndRefresh(invocationFilter, interrupt, null);
   }

   protected void setTimeWindow(long timeWindow) 
   {
      this.timeWindow = timeWindow;
   }

   @Override
   public boolean isExpandable(DefaultMutableTreeNode node) 
   {
      // Only children of the root, the top-level hot spots, can expand, and only if the base class
      // also allows it.
      return super.isExpandable(node) && node.getParent().getParent() == null;
   }

   @Override
   protected boolean isDataAvailable() 
   {
      return true;
   }

   @Override
   public boolean supportsFilter() 
   {
      return false;
   }

   @Override
   public TreeCellRenderer createRenderer() 
   {
      return new HotSpotBacktraceDescriptor(this);
   }

   @Override
   public TreeTableCellRenderer createCellRenderer(TreeTableModel model,
         TreeCellRenderer delegate) 
   {
      return new HotSpotTreeCellRenderer(this, model, delegate);
   }

   @Override
   protected boolean hasExtraColumn() 
   {
      return true;
   }
   
   @Override
   public boolean restoreState(Properties state, CommandContext context)
   {
      // If either restore step fails, the restoring flag is cleared before the method returns.
      setRestoring(true);
      // If the base restore fails, applyProperties is skipped by the short-circuit.
      boolean restored = super.restoreState(state, context) && applyProperties(state);
      setRestoring(false);
      if(!restored)
         return false;
      // Refresh and expansion for export run only after both restore steps have succeeded.
      refreshView(false);
      expandForExport(context, state);
      return true;
   }
   
   @Override
   protected void addCliOptions(List<CliOption> options)
   {
      super.addCliOptions(options);
      options.add(EXPAND_BACKTRACES_OPTION);
   }
   
   @Override
   protected void addRecorderListener()
   {
      super.addRecorderListener();
      // Registers this panel with the footer as a change listener, after the base listeners.
      getFooter().addChangeListener(this);
   }

   @Override
   protected AbstractCallTreeView.NodeComparator createComparator()
   {
      return new AbstractCallTreeView.NodeComparator();
   }
   
   @Override
   public String getViewName()
   {
      return "Hot Spots";
   }

   @Override
   protected void decorateModel(CallTreeModel model, ThreadTreeRequest extra)
   {
      // Timed probes get self-time totals and an average; other probes get call-count
      // contributions.
      if(isTimedProbe())
         updateSelfTimes(model, extra);
      else
         updateContributions(model, extra);
   }

   private void updateSelfTimes(CallTreeModel model, ThreadTreeRequest extra)
   {
      // The subtraction changes the field itself, so it carries over to later calls until
      // setupView or setTimeWindow stores a new window.
      if(extra != null)
         timeWindow -= extra.getHiddenTotal();
      model.setTotal(timeWindow);
      long maxValue = 0;
      long averageValue = 0;
      DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
      for(int i=0; i<root.getChildCount(); i++)
      {
         TimeNode node = (TimeNode)root.getChildAt(i);
         ProfileTreeData data = node.getData();
         long total = data.getTotal();
         // The average comes from the child with the highest total only, and the first such child
         // wins a tie. With totals 300 (count 3) and 500 (count 4), max is 500 and average is 125.
         // A count of 0 makes the average equal the max.
         if(total > maxValue)
         {
            maxValue = total;
            int count = data.getCount();
            if(count > 0)
               averageValue = maxValue / count;
            else
               averageValue = maxValue;
         }
      }
      model.setMaxValue(maxValue);
      model.setAverageValue(averageValue);
   }
   
   private void updateContributions(CallTreeModel model, ThreadTreeRequest extra)
   {
      long maxValue = 0;
      long totalValue = 0;
      DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
      for(int i=0; i<root.getChildCount(); i++)
      {
         TimeNode node = (TimeNode)root.getChildAt(i);
         ProfileTreeData data = node.getData();
         // With counts 2, 5 and 3, max is 5 and total is 10. A hidden total of 4 then sets the
         // model total to 6. No average is set here.
         maxValue = Math.max(maxValue, data.getCount());
         totalValue += data.getCount();
      }
      // As in updateSelfTimes, a null adjustment (no tree built) leaves the total as it is.
      model.setTotal(extra != null ? totalValue - extra.getHiddenTotal() : totalValue);
      model.setMaxValue(maxValue);
   }

   @Override
   protected String getAverageHeader()
   {
      return "Average Time";
   }
   
   public String getSessionOptions()
   {
      return "";
   }
   
   /**
    * Read by HotSpotTreeCellRenderer.isBacktraceAvailable. Returning false here makes backtraces
    * unavailable unless a subclass overrides it.
    */
   public boolean isBacktraceVisible()
   {
      return false;
   }
}
