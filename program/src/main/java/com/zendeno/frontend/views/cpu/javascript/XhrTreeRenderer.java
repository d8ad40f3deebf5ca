/*
 * Tree cell renderer and legend source for the XHR call tree. XhrTreeNode values get the node's
 * icon, grayed when the call was not recorded in this JVM, and the node's styled label; any other
 * value falls back to the base renderer with no icon. The help methods describe the two icon
 * states and the three node icons. collectUsedKeys reports, per node, which icon and which state
 * key the legend needs.
 */
package com.zendeno.frontend.views.cpu.javascript;

import com.welneria.framework.gui.IconEffects;
import com.welneria.framework.gui.StyledLabelUtil;
import com.welneria.framework.gui.renderer.BaseStyledTreeCellRenderer;
import com.zendeno.frontend.detail.base.tree.Icons;
import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;
import com.zendeno.frontend.ui.detail.legend.help.HelpEntry;
import com.zendeno.frontend.detail.base.tree.help.TooltipProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class XhrTreeRenderer extends BaseStyledTreeCellRenderer implements TooltipProvider {
	/**
	 * These two strings key the style legend entries. addStyleEntries and collectUsedKeys must use
	 * the same values for the legend to match the nodes.
	 */
	private static final String COLORED_ICON_KEY = "Colored icon";
	private static final String GRAY_ICON_KEY = "Gray icon";

	/**
	 * Gray icons are keyed by the original icon and created on first need. Nothing here removes
	 * entries, so the map grows only with the number of distinct icons grayed.
	 */
	private Map<Icon, Icon> iconCache = new HashMap<Icon, Icon>();

	@Override
	protected void customizeStyledLabel(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		if (value instanceof XhrTreeNode) {
			XhrTreeNode node = (XhrTreeNode) value;
			setIcon(getNodeIcon(tree, node));
			// The node is passed along with its label text to applyStyledText.
			StyledLabelUtil.applyStyledText(this, node.getLabel(), node);
		} else {
			// The icon is cleared first because one renderer component paints every row. Otherwise
			// an icon set for an earlier XhrTreeNode row could carry over.
			setIcon(null);
			super.customizeStyledLabel(tree, value, selected, expanded, leaf, row, hasFocus);
		}
	}

	// calls not handled in this JVM are shown with a cached gray version of the icon
	private Icon getNodeIcon(JTree tree, XhrTreeNode node) {
		Icon normalIcon = node.getIcon();
		if (node.isRecorded()) {
			return normalIcon;
		} else {
			Icon grayIcon = iconCache.get(normalIcon);
			if (grayIcon == null) {
				// The first tree to need a given icon decides the cached gray version, and later
				// requests reuse it for any tree.
				grayIcon = IconEffects.grayIcon(normalIcon, tree);
				iconCache.put(normalIcon, grayIcon);
			}
			return grayIcon;
		}
	}

	/**
	 * The XHR tree adds no header entries to its legend, and none to the footer below.
	 */
	public void addHeaderEntries(HelpBuilder helpBuilder) {
	}

	public void addStyleEntries(HelpBuilder helpBuilder) {
		// Style entries are keyed by the two strings, which match what collectUsedKeys adds for
		// each node's recorded state.
		helpBuilder.addEntry(HelpEntry.create(COLORED_ICON_KEY, "XHR request handled by the profiled JVM",
				"If the XHR call was handled in profiled JVM, the icon will be colored."
				+ " <p>The leaf node will then contain a hyperlink that takes you to the execution site."));
		helpBuilder.addEntry(HelpEntry.create(GRAY_ICON_KEY, "XHR request not handled by the profiled JVM",
				"If an XHR call in the browser was not handled in the profiled JVM, you can still see"
				+ " it by switching the scope selector to \"All XHR calls\"."
				+ " <p>All icons of such a call stack will be shown in gray"
				+ " and leafs will not have a hyperlink."));
	}

	public void addIconEntries(HelpBuilder helpBuilder) {
		// Icon entries are keyed by the icons themselves, which match the ungrayed icon that
		// collectUsedKeys adds for each node.
		helpBuilder.addEntry(HelpEntry.create(Icons.browserEventIcon, "Browser event",
				"If the XHR call has occurred during the handling of a browser event,"
				+ " ZendeNo reports the event name, the element name on which the event ocurred,"
				+ " and a list of <b>interesting attributes</b> that help you pin down the actual element or operation."
				+ " An ID attribute is always reported, for AngularJS, <tt>ng-</tt> event attributes like <tt>ng-click</tt> are shown."
				+ "<p>To achieve a <b>different splitting</b>, add the <tt>data-zendeno=\"...\" attribute to the target element.</tt>"
				+ "<p>Note that not all XHR requests are made in event handler code, for example when they are called with <tt>setTimeout()</tt>."));
		helpBuilder.addEntry(HelpEntry.create(Icons.stackFrameIcon, "JavaScript stack frame",
				"When an XHR call is made, the ZendeNo Chrome extension records the stack trace"
				+ " and transmits it to the ZendeNo GUI. Stack traces are merged into the JavaScript call tree and"
				+ " a single JavaScript stack frame is shown with this icon."
				+ "<p>Source information is extracted from the stack trace and shown in gray."));
		helpBuilder.addEntry(HelpEntry.create(Icons.xhrCallIcon, "XHR call",
				"This shows the last stack frame before the XHR call is made."
				+ " <p>For better readability, ZendeNo removes some internal methods of popular frameworks"
				+ " like jQuery, so that the reported method may not be the method where the <tt>XMLHttpRequest.send</tt>"
				+ " method is actually called."));
	}

	public void addFooterEntries(HelpBuilder helpBuilder) {
	}

	public void collectUsedKeys(DefaultMutableTreeNode node, Set<Object> set) {
		// Every node passed here is treated as an XhrTreeNode; any other node type throws
		// ClassCastException.
		XhrTreeNode xhrNode = (XhrTreeNode) node;
		// The ungrayed icon is added, so a leaf always contributes the XHR call icon, and a gray
		// node still maps to its colored legend entry.
		set.add(xhrNode.getIcon());
		set.add(xhrNode.isRecorded() ? COLORED_ICON_KEY : GRAY_ICON_KEY);
	}
}
