/*
 * Draws a RemovedNode as its call tree node's icon and label, followed by the remove mode.
 */
package com.zendeno.frontend.invocation.removal;

import com.welneria.framework.gui.renderer.StyledListRenderer;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.frontend.calltree2.CallTreeNode;

import javax.swing.JList;

public class RemovedNodeRenderer extends StyledListRenderer
{
	@Override protected void customizeStyledLabel(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// One renderer paints every cell, so style ranges from the previous cell are cleared
		// before the new text is set.
		clearStyleRanges();
		RemovedNode removed = (RemovedNode) value;
		CallTreeNode node = removed.getNode();
		setIcon(node.getIcon());
		// the remove mode is appended in gray
		StyledLabelBuilder.setStyledText(this, node.getLabel() + " {[" + removed.getMode() + "]:f:(128,128,128)}");
	}
}
