/*
 * A filterable tree table whose columns and search columns come from the SortableTableModel inside
 * its TreeTableModel2. Each setModel call rebuilds the column model from that inner model. Column
 * selection is held on the first column, summary rows are left out of search, and each double
 * click first reads the owning panel's double-click setting.
 */
package com.zendeno.frontend.table;

import com.welneria.framework.gui.grid.FilterTreeTable;
import com.welneria.framework.gui.treetable.render.RowExpandablePanel;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeExpandablePanel;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.grid.TreeTableCellRenderer;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class ExpandableTreeTable extends FilterTreeTable
{
	private TreeTablePanel<?, ?> panel;

	public ExpandableTreeTable(TreeTableModel2 treeModel, TreeTablePanel<?, ?> panel)
	{
		this.panel = panel;
		setModel(treeModel);

		// When a column other than 0 becomes selected, the selection is reset to column 0; the
		// event this reset fires then finds column 0 selected and does nothing.
		getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// restrict selection to first column
				if(getSelectedColumn() != 0)
				{
					getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
				}
			}
		});
	}

	public void setModel(TableModel model)
	{
		super.setModel(model);
		// Only a TreeTableModel2 rebuilds the columns here; other model types get no column
		// rebuild from this class.
		if(model instanceof TreeTableModel2)
		{
			((TreeTableModel2)model).getTableModel().buildColumnModel(this);
		}
	}

	@Override
	protected FilterTreeTable.SearchColumn[] getSearchColumns()
	{
		return ((TreeTableModel2)getModel()).getTableModel().getColumnSpans();
	}

	protected TableCellRenderer createCellRenderer()
	{
		return new TreeTableCellRenderer()
		{
			protected TreeExpandablePanel createTreeExpandablePanel(TreeTable table)
			{
				return new RowExpandablePanel(ExpandableTreeTable.this);
			}

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
															boolean hasFocus, int row, int column)
			{
				// Focus is always passed as false, so no cell is rendered as focused.
				return super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
			}
		};
	}

	@Override
	protected String getSearchText(Row r, FilterTreeTable.SearchColumn spec)
	{
		// Summary rows yield null search text instead of the superclass's text.
		return ((TreeTableModel2)getModel()).isSummaryRow(r) ? null : super.getSearchText(r, spec);
	}

	protected void handleMouseEvent(MouseEvent e)
	{
		if(e.getClickCount() == 2)
		{
			// The panel's current setting is read before the superclass handles this double click.
			setDoubleClickEnabled(panel.isDoubleClickEnabled());
		}
		super.handleMouseEvent(e);
	}
}
