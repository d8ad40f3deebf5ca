/*
 * Builds the icon for a payload row in the call tree by putting up to three parts side by side:
 * the node's own icon or a placeholder, a deferred marker, and a percentage bar from the base
 * renderer. The bar and its 2-pixel gap appear only when the view's settings show invocation
 * counts. The same parts, in the same order, decide the width, the painting and the HTML export,
 * so the three stay in step. setPayloadNode must be called before any of these, since each reads
 * the node's percentage or deferred flag.
 */
package com.zendeno.frontend.calltree2;

import com.zendeno.frontend.common.ui.tree.BaseIconRenderer;
import com.zendeno.frontend.common.ui.tree.Icons;
import com.zendeno.frontend.common.ui.tree.PlaceholderIcons;
import com.zendeno.frontend.common.ui.tree.export.IconCollector;
import com.zendeno.model.view.CallNodeSettings;

import java.awt.Component;
import java.awt.Graphics;
import java.io.File;
import java.io.PrintWriter;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class PayloadIconRenderer extends BaseIconRenderer implements IconCollector {
   public static final Icon emptyIcon = PlaceholderIcons.PLACEHOLDER;
   private static final Icon deferredIcon = Icons.DEFERRED;

   /**
    * The view whose primary data says whether the call bar is shown.
    */
   private AbstractCallTreeView context;
   private PayloadTreeNode payloadNode;

   /**
    * Set by the caller for each row; when null, the placeholder is drawn in its place.
    */
   private Icon icon;

   public PayloadIconRenderer(AbstractCallTreeView context) {
      this.context = context;
   }

   public void setIcon(Icon icon) {
      this.icon = icon;
   }

   @Override
   protected int getBarWidth() {
      // The bar is 50 pixels at 100%, so 37.5% gives 18.75, which is cut to 18 pixels.
      return (int)(50 * payloadNode.getPercent() / 100);
   }

   @Override
   protected int getWidth(int maxWidth) {
      // maxWidth is ignored: the bar always has its fixed scale.
      return getBarWidth();
   }

   public void setPayloadNode(PayloadTreeNode payloadNode) {
      this.payloadNode = payloadNode;
   }

   @Override
   public int getIconWidth() {
      // Adds the widths in the same order that paintIcon draws them: icon, deferred marker, then 2
      // pixels of gap plus the base bar.
      int width = getActiveIcon().getIconWidth();
      if (isCallsVisible()) {
         width += super.getIconWidth() + 2;
      }
      if (payloadNode.getPayload().isDeferred()) {
         width += deferredIcon.getIconWidth();
      }
      return width;
   }

   @Override
   public void paintIcon(Component c, Graphics g, int x, int y) {
      getActiveIcon().paintIcon(c, g, x, y);
      x += getActiveIcon().getIconWidth();
      if (payloadNode.getPayload().isDeferred()) {
         deferredIcon.paintIcon(c, g, x, y);
         x += deferredIcon.getIconWidth();
      }
      if (isCallsVisible()) {
         x += 2;
         super.paintIcon(c, g, x, y);
      }
   }

   @Override
   public void exportHtml(PrintWriter writer, File baseDir) {
      exportIcon(getActiveIcon(), writer, baseDir);
      if (payloadNode.getPayload().isDeferred()) {
         exportIcon(deferredIcon, writer, baseDir);
      }
      if (isCallsVisible()) {
         super.exportHtml(writer, baseDir);
      }
   }

   private boolean isCallsVisible() {
      // Null settings count as counts hidden, so the bar is left out.
      CallNodeSettings primaryData = (CallNodeSettings) context.getPrimaryData();
      return primaryData != null && primaryData.isShowInvocationCount();
   }

   @Override
   public void collectIcons(DefaultMutableTreeNode node, Set<Object> icons) {
      // The placeholder is always collected; the bar image only when this node's bar is at least
      // one pixel wide.
      icons.add(PlaceholderIcons.PLACEHOLDER);
      if (getBarWidth() > 0) {
         icons.add(barIcon);
      }
   }

   private Icon getActiveIcon() {
      return icon != null ? icon : emptyIcon;
   }
}
