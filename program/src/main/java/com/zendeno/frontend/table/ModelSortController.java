/*
 * Reports the sort column and direction straight from the table's SortableTableModel instead of
 * keeping its own. A tree table reaches that model through its TreeTableModel2.
 */
package com.zendeno.frontend.table;

import com.jidesoft.grid.TreeTable;

import javax.swing.JTable;

public class ModelSortController extends SortController
{
	private JTable table;

	public ModelSortController(JTable table)
	{
		super(table);
		this.table = table;
	}

	@Override
	protected int getColumnIndex()
	{
		return getSortModel().getSortColumnIndex();
	}

	@Override
	protected boolean isSortAscending()
	{
		return getSortModel().isSortAscending();
	}

	private SortableTableModel getSortModel()
	{
		if(table instanceof TreeTable)
		{
			// A tree table's model must be a TreeTableModel2, or this cast throws
			// ClassCastException.
			TreeTableModel2 treeTableModel = (TreeTableModel2)table.getModel();
			return treeTableModel.getTableModel();
		}
		else
		{
			return (SortableTableModel)table.getModel();
		}
	}
}
