/*
 * Renders call tree rows: a node still holding EMPTY_DATA shows a waiting or missing-data message
 * depending on whether the session is connected, while a loaded node shows its value bar as icon,
 * its styled text and, when it has a display name, a hint icon inside a wrapping panel. Each
 * render also records hot regions, x ranges in the cell mapped to tooltip text about recursive
 * calls or deferred payloads. getToolTip renders the hovered path again so those regions match it.
 * Subclasses supply the two message texts and may decorate nodes in prepareNode.
 */
package com.zendeno.frontend.calltree2;

import com.welneria.framework.common.ClientProperties;
import com.welneria.framework.gui.CommonIcons;
import com.welneria.framework.gui.RendererSupport;
import com.welneria.framework.gui.StyledLabelUtil;
import com.zendeno.core.model.CallNode;
import com.zendeno.core.model.InvocationFilter;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.frontend.MainPanel;
import com.zendeno.frontend.views.common.tree.BaseTreeCellRenderer;
import com.zendeno.frontend.views.common.tree.PayloadItem;
import com.zendeno.frontend.views.common.tree.RegionToolTipProvider;
import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;
import com.zendeno.frontend.ui.detail.legend.help.HelpEntry;
import com.zendeno.session.ProbeData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public abstract class ThreadTreeCellRenderer extends BaseTreeCellRenderer implements RegionToolTipProvider, RendererProvider {
   protected static final Icon WAITING_ICON = MainPanel.expectingIcon;
   protected static final Icon MISSING_DATA_ICON = MainPanel.detachedIcon;
   /** The icon of the message a call tree view shows once the profiled JVM has terminated. */
   public static final Icon MESSAGE_TERMINATED = MISSING_DATA_ICON;

   private AbstractCallTreeView session;
   /**
    * Draws a node's value bar; one instance is reused for every row by pointing it at the node
    * being rendered, and it serves as this label's icon.
    */
   private CallTreeBarModel valueRenderer;
   /**
    * One shared icon wrapper for payload rows, updated with the icon and node on each getNodeIcon
    * call.
    */
   private PayloadIconRenderer nodeIconRenderer;
   /**
    * Holds this label and the hint label when a node has a display name; it is emptied at the
    * start of each render so it never keeps the previous row's children.
    */
   private TooltipPanel combinedPanel;
   private HintLabel hintLabel;

   /**
    * Tooltip ranges of the row rendered last; cleared on every render, so they only describe the
    * most recently rendered cell.
    */
   private List<HotRegion> hotRegions = new ArrayList<HotRegion>();

   /**
    * @param session the call tree view
    */
   public ThreadTreeCellRenderer(AbstractCallTreeView session) {
      this.session = session;
      // Obtained through the overridable createValueRenderer hook so a subclass can supply its own
      // bar model.
      valueRenderer = createValueRenderer(session);
      nodeIconRenderer = new PayloadIconRenderer(session);
      combinedPanel = new TooltipPanel();
      // Not opaque, so the panel does not paint its own background behind the label and hint.
      combinedPanel.setOpaque(false);
      hintLabel = new HintLabel();
   }

   protected CallTreeBarModel createValueRenderer(AbstractCallTreeView session) {
      return new CallTreeBarModel(session);
   }

   protected abstract String getWaitingText();
   protected abstract String getMissingText();

   @Override
   protected boolean isCompactMode() {
      return false;
   }

   @Override
   protected ElementType getElementType() {
      return session.getElementType();
   }

   @Override
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                 boolean leaf, int row, boolean hasFocus) {
      // Both resets come first because the same renderer instance serves every row.
      hotRegions.clear();
      if (combinedPanel.getComponentCount() > 0)
         combinedPanel.removeAll();
      // The base class prepares the label before this method replaces icon and text for call tree
      // nodes.
      super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      if (value instanceof CallTreeNode) {
         CallTreeNode node = (CallTreeNode) value;
         // EMPTY_DATA marks a node whose data has not arrived: while connected it shows the
         // waiting icon and text, once disconnected the missing-data ones.
         if (node.getData() == InvocationFilter.EMPTY_DATA) {
            Icon icon;
            String text;
            if (session.getFrontend().getSessionController().isConnected()) {
               icon = WAITING_ICON;
               text = getWaitingText();
            } else {
               icon = MISSING_DATA_ICON;
               text = getMissingText();
            }
            setIcon(icon);
            setText(text);
         } else {
            valueRenderer.setNode(node);
            // The bar model itself is the icon, so the label paints the node's value bar in its
            // icon slot.
            setIcon(valueRenderer);
            StyledLabelUtil.setStyledText(this, valueToString(value), node);
            prepareNode(node);
            String displayName = node.getDisplayName();
            // With a display name the panel is returned instead of this label, and no
            // recursive-call region is recorded for that row.
            if (displayName != null) {
               hintLabel.setHint(displayName);
               combinedPanel.add(this, BorderLayout.CENTER);
               combinedPanel.add(hintLabel, BorderLayout.EAST);
               return combinedPanel;
            }
            String recursiveText = recursiveCallText(node);
            if (recursiveText != null) {
               // The region sits just after the leading icons: without an extra icon it spans x 16
               // to 32 in the cell, with one it spans 32 to 48.
               int indent = (node.hasExtraIcon() ? 2 : 1) * 16;
               hotRegions.add(new HotRegion(indent, indent + 16, recursiveText));
            }
         }
      } else if (value instanceof PayloadTreeNode) {
         String text = deferredText((PayloadTreeNode) value);
         if (text != null) {
            // Payload rows have one leading icon, so their deferred-data region spans x 16 to 32.
            int indent = 16;
            hotRegions.add(new HotRegion(indent, indent + 16, text));
         }
      }
      return this;
   }

   @Override
   protected Icon getNodeIcon(PayloadItem node) {
      nodeIconRenderer.setIcon(getSession().getIconFor((Object) node));
      // Assumes every payload item passed here is a PayloadTreeNode; any other type fails this
      // cast.
      nodeIconRenderer.setPayloadNode((PayloadTreeNode) node);
      return nodeIconRenderer;
   }

   /**
    * @param node a node carrying invocation data
    * @return info on recursive calls merged into the node, or null
    */
   private String recursiveCallText(CallTreeNode node) {
      // Stitched calls are checked before merged stacks, so a node with both reports only the
      // stitched count; a merged stack count of 1 gives no text.
      if (node.getData() instanceof CallNode.CallNodeInfo) {
         CallNode.CallNodeInfo info = (CallNode.CallNodeInfo) node.getData();
         if (info.getStitchedCallCount() > 0)
            return String.valueOf(info.getStitchedCallCount()) + " recursive calls have been stitched back to this node";
         else if (info.getMergedStackCount() > 1)
            return String.valueOf(info.getMergedStackCount()) + " stacks from recursive invocations are merged in this node";
      }
      return null;
   }

   /**
    * @param node a node of type PayloadTreeNode
    * @return the tooltip text for deferred data, or null
    */
   private String deferredText(PayloadTreeNode node) {
      // Only deferred payloads get a tooltip, which the view supplies as detail text.
      if (node.getPayload().isDeferred())
         return session.getDetailText(node);
      else
         return null;
   }

   /**
    * Converts the node value to a string.
    *
    * @param value the node value
    * @return the string representation
    */
   protected String valueToString(Object value) {
      return value.toString();
   }

   /**
    * Gets the position of the node label in the given text.
    *
    * @param node       the node
    * @param searchText the rendered text
    * @return the index, at least 0
    */
   @Override
   protected int getHighlightIndex(TreeNode node, String searchText) {
      // If the label is not found, indexOf gives -1 and the highlight starts at 0 instead.
      return Math.max(0, searchText.indexOf(((CallTreeNode) node).getLabel()));
   }

   /**
    * This hook is called whenever a call tree node is shown. It can be overridden in subclasses
    * to decorate the cell renderer component based on the node data.
    *
    * @param node the call tree node
    */
   protected void prepareNode(CallTreeNode node) {
   }

   /** The rows draw no average column, so there is no renderer of it to hand the columns' payload. */
   public SummaryCellRenderer getSummaryRenderer() {
      return null;
   }

   /**
    * Get the view for the call tree.
    *
    * @return the view.
    */
   protected AbstractCallTreeView getSession() {
      return session;
   }

   /**
    * The returned component is either the hint panel, which answers only past the label's
    * preferred width, or this renderer, which looks up its hot regions; row, selection and
    * expansion are passed as fixed values.
    */
   public String getToolTip(TreePath path, Rectangle pathBounds, MouseEvent event) {
      // Render the path again so that the hot regions belong to this path
      Component c = getTreeCellRendererComponent(session.getTree(), path.getLastPathComponent(), false, false, false, 0, false);
      if (c instanceof RegionToolTipProvider)
         return ((RegionToolTipProvider) c).getRegionToolTip(event, pathBounds);
      else
         return null;
   }

   @Override
   public void addHelpEntries(HelpBuilder b) {
      super.addHelpEntries(b);
      // These two icons are the ones the render method shows for nodes still holding EMPTY_DATA.
      b.add(HelpEntry.forIcon(WAITING_ICON, "Waiting for data",
              "The entire tree data is stored in the profiling agent in the profiled JVM. " +
                      "If you see this icon, the ZendeNo GUI has requested data from the profiling agent, but has <b>not yet received it</b>." +
                      " <p>If you see this icon for a long time, something may have gone wrong."));
      b.add(HelpEntry.forIcon(MISSING_DATA_ICON, "Missing data, profiled JVM is detached",
              "The entire tree data is stored in the profiling agent in the profiled JVM. " +
                      "The ZendeNo GUI caches a few levels as well as levels that you have already accessed. " +
                      "If you see this icon, the profiled JVM has been <b>detached or terminated</b> and the requested data is no longer available." +
                      "<p>To avoid the JVM from terminating, switch on \"Keep VM alive\" on the \"Miscellaneous\" tab of the profiling settings dialog."));
   }

   @Override
   protected String getNestedPayloadHelpText() {
      // With tree map support the base help text is kept; otherwise the text uses the JDBC probe
      // as its example.
      if (session.supportsTreeMap())
         return super.getNestedPayloadHelpText();
      else
         return "If there are nested operations of other recorded probes, they are displayed as children of the displayed payloads, <b>grouped by their probe type.</b>" +
                 "<p>For example, the JPA probe shows the executed JDBC statements in a \"" + ProbeData.JDBC.getName() + "\" node.";
   }

   @Override
   protected String getPayloadHelpText() {
      if (session.supportsTreeMap())
         return super.getPayloadHelpText();
      else
         return "A probe payload represents <b>high-level data</b> captured by a probe.<p>" +
              "For example, the " + ProbeData.JDBC + " probe records the SQL statements of JDBC operations. " +
              "Payload nodes are shown directly below the last method node. Due to the configured call tree recording filters, " +
              "this may not be the actual method that causes the probe operation.";
   }

   @Override
   public void addStructureHelpEntries(HelpBuilder b) {
      // Only hot spot views add structure help; for any other view nothing is added.
      if (session.isHotSpotView()) {
         b.add(HelpEntry.forLabel("Top", "Hot spot", "Hot spots are only present the top-level. The <b>table columns</b> only apply to hot spots." +
                 "<p>When you expand a hot spot, you open a tree of cumulated backtraces that is not part of the table structure.").withLevel(1));
         b.add(HelpEntry.forLabel("Nested", "Backtrace from hot spot", "Hot spots at the top level can be expanded to show their <b>cumulated backtraces</b>." +
                 "<p>Each backtrace node shows the contribution of the current call stack to the hot spot. All measurements do not refer to the node itself, but show the " +
                 "contribution to the corresponding measurements on the hot spot node.").withLevel(2));
      }
   }

   @Override
   public String getRegionToolTip(MouseEvent event, Rectangle cellBounds) {
      // Region bounds are relative to the cell's left edge, so the mouse x is shifted by the
      // cell's x before comparing.
      int x = event.getX() - cellBounds.x;
      for (HotRegion hotRegion : hotRegions) {
         // Start is inclusive and end exclusive, so regions 16 to 32 and 32 to 48 do not overlap;
         // the first matching region wins.
         if (x >= hotRegion.getStart() && x < hotRegion.getEnd())
            return hotRegion.getText();
      }
      return null;
   }

   /**
    * One tooltip range of a rendered cell, measured in pixels from the cell's left edge.
    */
   private static class HotRegion {
      private int start;
      private int end;
      private String text;

      public HotRegion(int start, int end, String text) {
         this.start = start;
         this.end = end;
         this.text = text;
      }

      public int getStart() {
         return start;
      }

      public int getEnd() {
         return end;
      }

      public String getText() {
         return text;
      }
   }

   /**
    * Returned in place of the label when a node has a display name; it reports the label's text as
    * its cell text.
    */
   public class TooltipPanel extends JPanel implements RendererSupport.TextSource, RegionToolTipProvider {
      public TooltipPanel() {
         super(new BorderLayout());
      }

      @Override
      public String getCellText() {
         return ThreadTreeCellRenderer.this.getText();
      }

      @Override
      public String getRegionToolTip(MouseEvent event, Rectangle cellBounds) {
         // Any point right of the label's preferred width is taken to be on the hint icon, which
         // then shows the display name.
         if (event.getX() - cellBounds.x > ThreadTreeCellRenderer.this.getPreferredSize().width)
            return hintLabel.getHint();
         else
            return null;
      }
   }

   /**
    * The icon shown to the right of a row that has a display name; the name is kept as its hint
    * for the tooltip, not drawn as text.
    */
   public static class HintLabel extends JLabel {
      private String hint;

      public HintLabel() {
         super(CommonIcons.HINT_ICON);
         putClientProperty(ClientProperties.DECORATION, Boolean.TRUE);
      }

      public String getHint() {
         return hint;
      }

      public void setHint(String hint) {
         this.hint = hint;
      }
   }
}
