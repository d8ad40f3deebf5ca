/*
 * Renders table cells of the reference tree, and the panel also uses it as its quick search
 * handler. Rows of type CutoffNodeBase, such as the more-items row, are drawn from their styled
 * label text. Every other value goes to TableRendererBase.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.StyledLabelUtil;
import com.zendeno.frontend.views.heapwalker.panels.references.base.TableRendererBase;

import javax.swing.JTable;

public class ReferenceTableRenderer extends TableRendererBase
{
	public ReferenceTableRenderer(ReferenceTreePanel tree)
	{
		super(tree);
	}

	@Override
	protected void customizeStyledLabel(JTable table, Object value, boolean selected, boolean focused, int row, int column)
	{
		if (value instanceof CutoffNodeBase)
		{
			CutoffNodeBase node = (CutoffNodeBase) value;
			StyledLabelUtil.applyStyledText(this, node.toString(), node);
		}
		else
		{
			super.customizeStyledLabel(table, value, selected, focused, row, column);
		}
	}
}
