package com.zendeno.frontend.table;

import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.RootExpandableRow;

public abstract class ExpandableDataRow extends DefaultExpandableRow implements Cloneable
{
	private SortableTableModel model;
	private Object value;

	public ExpandableDataRow(Object value, SortableTableModel model)
	{
		this.value = value;
		this.model = model;
	}

	public boolean isSameRow(ExpandableDataRow other)
	{
		// Same as equals; subclasses may override to match rows by identity across rebuilds.
		return equals(other);
	}

	public Object getRowValueObject()
	{
		return value;
	}

	public SortableTableModel getModelOwner()
	{
		return model;
	}

	/**
	 * Returns the cell value for the column with id <code>columnId</code> of this row. This
	 * implementation calls {@link #getColumnValue(ColumnDefinition)} and if that method returned
	 * null, {@link SortableTableModel#getCellValue(int, int, Object)} is called.
	 *
	 * @param columnId
	 * @return
	 */
	public final Object getValueAt(int columnId)
	{
		Object result = getColumnValue(model.getColumnDefinition(columnId));
		// Falls back to the model when the row has no column-specific value; the index is this
		// row's position within its parent.
		if(result == null)
		{
			int row = getParent().getChildIndex(this);
			result = model.getCellValue(row, columnId, getRowValueObject());
		}
		return result;
	}

	protected Object getColumnValue(ColumnDefinition column)
	{
		return null;
	}

	protected SortableTableModel getRootModel()
	{
		ExpandableDataRow row = this;
		// Climbs until the parent is the root, so every row above must be an ExpandableDataRow, or
		// the cast fails.
		while(!(row.getParent() instanceof RootExpandableRow))
			row = (ExpandableDataRow)row.getParent();
		return row.getModelOwner();
	}

	public String getDisplayText()
	{
		return model.getDisplayString(getRowValueObject());
	}

	/**
	 * Return a tooltip for this node or <code>null</code>.
	 *
	 * @return
	 */
	public String getTooltip()
	{
		return null;
	}

	public ExpandableDataRow copyWithoutChildren()
	{
		try
		{
			ExpandableDataRow copy = (ExpandableDataRow)this.clone();
			// clone is shallow, so the copy shares value and model with this row but has no
			// children.
			copy.setChildren(null);
			return copy;
		}
		catch(CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}

	public void initChildren()
	{
		if(hasChildren())
		{
			boolean rebuildColumns = false;
			for(Object child : getChildren())
			{
				if(child instanceof ExpandableDataRow)
				{
					ExpandableDataRow node = (ExpandableDataRow)child;
					// Only the first ExpandableDataRow child's model rebuilds columns; every
					// child's subtree recurses.
					if(!rebuildColumns)
					{
						node.model.rebuildColumns();
						rebuildColumns = true;
					}
					node.initChildren();
				}
			}
		}
	}
}
