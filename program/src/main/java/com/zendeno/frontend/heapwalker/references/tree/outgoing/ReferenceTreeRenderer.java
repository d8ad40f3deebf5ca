/*
 * Renders the tree column of the reference tree panel. It adds cutoff rows themselves to the
 * collected values, and each heap object's id and type id to its object values. Cutoff rows get
 * the default node icon. Shallow size cells are formatted through the value holder of that
 * column's TimeCellRenderer instead of the base formatting.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.treetable.TreeContext;
import com.zendeno.core.model.HeapObject;
import com.zendeno.frontend.views.common.renderers.TimeCellRenderer;
import com.zendeno.frontend.views.heapwalker.panels.references.base.DefaultNodeRenderer;
import com.zendeno.frontend.views.heapwalker.panels.references.base.TreeRendererBase;

import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class ReferenceTreeRenderer extends TreeRendererBase
{
	public ReferenceTreeRenderer(ReferenceTreePanel tree, TreeContext context, TreeCellRenderer defaultRenderer)
	{
		super(tree, context, defaultRenderer);
	}

	@Override
	protected void collectValues(Object obj, JTree tree, ArrayList<Object> values)
	{
		super.collectValues(obj, tree, values);
		if (obj instanceof CutoffNodeBase)
		{
			// The cutoff node itself is the collected value, since its text comes from its own
			// label.
			values.add(obj);
		}
	}

	@Override
	protected void collectObjectValues(HeapObject object, ArrayList<Object> values)
	{
		super.collectObjectValues(object, values);
		// Id and type id follow the base values in the list.
		values.add(object.getId());
		values.add(object.getTypeId());
	}

	@Override
	protected Icon getIcon(Object obj)
	{
		if (obj instanceof CutoffNodeBase)
			return DefaultNodeRenderer.DEFAULT_ICON;
		else
			return super.getIcon(obj);
	}

	@Override
	protected Object formatValue(JTree tree, Object obj, int columnIndex, Object value)
	{
		if (columnIndex == ReferenceTreePanel.SHALLOW_SIZE_COLUMN)
		{
			// Reuses the renderer the panel installs in addShallowSizeColumn, so the cast holds
			// for that column. value must be a Long, or the cast throws.
			TimeCellRenderer timeCellRenderer = (TimeCellRenderer) getColumn(ReferenceTreePanel.SHALLOW_SIZE_COLUMN).getCellRenderer();
			TimeCellRenderer.Value valueHolder = timeCellRenderer.getValueHolder();
			applyTimeValue(valueHolder, tree, obj, ((Long) value).longValue());
			return valueHolder;
		}
		else
		{
			return super.formatValue(tree, obj, columnIndex, value);
		}
	}
}
