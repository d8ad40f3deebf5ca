/*
 * Draws each HiddenElementKey in a list with the icon and styled label of its call tree node.
 */
package com.zendeno.frontend.invocation.hidden;

import com.welneria.framework.gui.renderer.StyledListRenderer;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.frontend.calltree2.CallTreeNode;

import javax.swing.JList;

public class HiddenElementRenderer extends StyledListRenderer
{
	@Override protected void customizeStyledLabel(
			JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// One renderer paints every cell, so earlier style ranges are cleared before the new text
		// is set.
		clearStyleRanges();
		HiddenElementKey key = (HiddenElementKey) value;
		CallTreeNode node = key.getNode();
		setIcon(node.getIcon());
		StyledLabelBuilder.setStyledText(this, node.getLabel());
	}
}
