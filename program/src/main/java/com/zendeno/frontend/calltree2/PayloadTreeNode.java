/*
 * A call-tree node for one probe payload that takes its time, count and description from the
 * payload. It builds the HTML label, tooltip and export properties. Its value is the payload's
 * time when the view's probe is timed and its call count otherwise. Percentages are taken either
 * against the node's parent or against the whole tree's subtree value, depending on the settings.
 * When the model shows a tree map that the view doesn't draw itself, each node also keeps its
 * value and its depth in the shared node state.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.gui.UiMetrics;
import com.welneria.framework.gui.treemap.DepthCounter;
import com.welneria.framework.util.HtmlExport;
import com.zendeno.agent.probe.ProbeDescriptor;
import com.zendeno.agent.probe.payload.BasePayloadInfo;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.detail.TimeFormat;
import com.zendeno.frontend.shared.detail.tree.BaseTreeNode;
import com.zendeno.frontend.common.ui.tree.NodeMetrics;
import com.zendeno.frontend.common.ui.tree.PlaceholderIcons;
import com.zendeno.frontend.common.view.payload.PayloadGroupNode;
import com.zendeno.frontend.filter.FilterProvider;
import com.zendeno.model.view.CallNodeSettings;
import com.zendeno.session.settings.types.PercentageBase;

import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class PayloadTreeNode extends BaseTreeNode implements NodeMetrics {
   private BasePayloadInfo payload;
   private CallTreeModel model;

   public PayloadTreeNode(CallTreeModel model, BasePayloadInfo payload) {
      this.model = model;
      this.payload = payload;
      // initializeNode runs first so the node state exists before the time is stored in it.
      initializeNode();
      if (needsDepthInfo()) {
         getState().value = getTime();
      }
   }

   public BasePayloadInfo getPayload() {
      return payload;
   }

   /** The payload (the analyses' name for {@link #getPayload()}). */
   public BasePayloadInfo getEntry() {
      return payload;
   }

   /** The payload's description, by which an analysis selects the payload. */
   public String getSelectedId() {
      return getDescription();
   }

   @Override
   public void clearPending() {
      // The model is told of a change only when a load was pending, so calling this again does
      // nothing.
      boolean fire = pendingLoad != null;
      pendingLoad = null;
      if (fire) {
         model.nodeChanged(this);
      }
   }

   @Override
   public long getTime() {
      ThreadStatus status = getTimeKind();
      // The time kind comes from the view's thread-status filter, so the same payload reports
      // different times when the filter changes.
      return payload.getTime(status.getTimeKey());
   }

   @Override
   public int getCount() {
      return payload.getCount();
   }

   @Override
   public String getDescription() {
      return payload.getDescription();
   }

   @Override
   protected String decorate(String s) {
      return model.getView().getDetailLabel(s, this);
   }

   @Override
   protected void appendTimeInfo(StringBuilder sb) {
      // The percentage is left out of the text when the view draws a tree map itself.
      if (!model.getView().supportsTreeMap()) {
         sb.append(formatPercent());
         sb.append("% ");
      }
      CallNodeSettings treeSettings = getTreeSettings();
      if (treeSettings.isShowTime() && model.getView().isTimedProbe()) {
         // The "- " separator is written only when something comes before it.
         if (sb.length() > 0) {
            sb.append("- ");
         }
         TimeFormat.appendTime(getTime(), getCount(), sb, treeSettings);
      }
   }

   @Override
   protected void appendCallInfo(StringBuilder sb) {
      if (getTreeSettings().isShowInvocationCount()) {
         if (sb.length() > 0) {
            sb.append("- ");
         }
         sb.append(FrontendApplication.formatNumber(getCount()));
         sb.append(" evt. ");
      }
   }

   private CallNodeSettings getTreeSettings() {
      return (CallNodeSettings)model.getView().getPrimaryData();
   }

   private ThreadStatus getTimeKind() {
      return ((FilterProvider)model.getView()).getFilter();
   }

   public float getPercent() {
      long rootValue;
      CallNodeSettings settings = getTreeSettings();
      // Parent mode: a payload group node is skipped so the percentage is taken against the real parent.
      // Any other parent type gives 0, which shows as 100%.
      if (settings != null && settings.getPercentageMode() == PercentageBase.PARENT) {
         MutableTreeNode parentNode = parent;
         if (parentNode instanceof PayloadGroupNode) {
            parentNode = (MutableTreeNode)parentNode.getParent();
         }
         if (parentNode instanceof PayloadTreeNode) {
            rootValue = ((PayloadTreeNode)parentNode).getValue();
         }
         else if (parentNode instanceof CallTreeNode) {
            rootValue = ((CallTreeNode)parentNode).getSubtreeValue();
         }
         else {
            rootValue = 0;
         }
      }
      else {
         // In total mode the base is the root's subtree value, so all nodes share one denominator.
         rootValue = ((CallTreeNode)model.getRoot()).getSubtreeValue();
      }
      long n = getValue();

      float percentage;
      // Equal values give 100 without dividing, and so does a base of 0, which also avoids
      // dividing by zero.
      if (rootValue == 0 || rootValue == n) {
         percentage = 100;
      }
      else {
         // Rounds to one decimal: n 250 against 800 gives 312.5, which rounds to 313 and so to
         // 31.3. The result is capped at 100 when a child's value is larger than its base.
         percentage = Math.min(100, 1.0f * Math.round(1000.0f * n / rootValue) / 10);
      }
      return percentage;
   }

   private long getValue() {
      return model.getView().isTimedProbe() ? getTime() : getCount();
   }

   private String formatPercent() {
      // Uses the UI's decimal separator, so 31.3 can become "31,3".
      return String.valueOf(getPercent()).replace('.', UiMetrics.decimalSeparator);
   }

   @Override
   public void putProperties(Map<String, String> map) {
      super.putProperties(map);
      if (!model.getView().supportsTreeMap()) {
         map.put("percent", formatPercent());
      }
      if (payload.isDeferred()) {
         map.put("deferred", "true");
      }
   }

   @Override
   protected boolean needsDepthInfo() {
      // The null check covers calls made before the constructor has assigned the model.
      return model != null && !model.getView().supportsTreeMap() && model.isTreeMap();
   }

   @Override
   public void setParent(MutableTreeNode parent) {
      super.setParent(parent);
      if (needsDepthInfo()) {
         // Depth counts from the root at 0, so a node with a path of three nodes is at level 2.
         getState().level = new DepthCounter(getPath().length - 1);
      }
   }

   /**
    * The node's icon, the placeholder, carries the payload's type (its descriptor's type name, null
    * for none) as its description; the view picks the icon it shows by it.
    */
   @Override
   public ImageIcon getIcon() {
      Object descriptor = payload.getDescriptor();
      return new ImageIcon(((ImageIcon)PlaceholderIcons.PLACEHOLDER).getImage(),
            descriptor instanceof ProbeDescriptor ? ((ProbeDescriptor)descriptor).getTypeName() : null);
   }

   @Override
   public String getToolTipText() {
      return payload.getDescription();
   }

   @Override
   public String getLabel() {
      // Label lines: the escaped description in bold, then time, then calls when counts are shown,
      // then depth.
      StringBuilder sb = new StringBuilder("<html><b>");
      sb.append(HtmlExport.escape(getDescription()));
      sb.append("</b><br>Time: ");
      appendTimeInfo(sb);
      if (getTreeSettings().isShowInvocationCount()) {
         sb.append("<br>Calls: ");
         sb.append(FrontendApplication.formatNumber(getCount()));
      }
      sb.append("<br>Depth: ");
      // The depth level is set only when depth info is needed; if reading it fails, the path and
      // the error are printed and the label still ends with " levels".
      try {
         sb.append((int)getState().level.getDepth());
      }
      catch (Exception e) {
         System.err.println(new TreePath(getPath()));
         e.printStackTrace();
      }
      sb.append(" levels");
      return sb.toString();
   }
}
