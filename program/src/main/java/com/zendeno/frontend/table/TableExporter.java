package com.zendeno.frontend.table;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableExporter
{
	/**
	 * Export the headers to the list.
	 *
	 * @param table
	 * @param firstColumn number of columns to skip at the start
	 * @param list
	 */
	public static void exportHeaders(JTable table, int firstColumn, List<String> list)
	{
		TableColumnModel columnModel = table.getColumnModel();
		// Columns before firstColumn are skipped, so a negative count here simply yields no
		// headers.
		int columnCount = columnModel.getColumnCount() - firstColumn;

		for(int col = 0; col < columnCount; col++)
		{
			// Walks the columns in view order, so exported headers follow what the user sees after
			// moving columns.
			TableColumn column = columnModel.getColumn(col + firstColumn);
			String headerValue = column.getHeaderValue().toString();

			TableCellRenderer renderer = column.getCellRenderer();
			// An ExportableRenderer decides itself what to add, possibly several entries or none,
			// so the list length need not equal the column count.
			if(renderer instanceof ExportableRenderer)
			{
				ExportableRenderer exportableRenderer = (ExportableRenderer)renderer;
				exportableRenderer.addStringValue(list, headerValue);
			}
			else
			{
				list.add(headerValue);
			}
		}
	}

	/**
	 * Export the given row to the list.
	 *
	 * @param row
	 * @param model
	 * @param table
	 * @param firstColumn number of columns to skip at the start
	 * @param list can be <code>null</code> to skip the export and decide by the return value if
	 *        rows can still be exported
	 * @return <code>false</code> if <code>row</code> is beyond the end of the model,
	 *         <code>true</code> otherwise
	 */
	public static boolean exportRows(int row, AbstractTableModel model, JTable table, int firstColumn,
			List<String> list)
	{
		TableColumnModel columnModel = table.getColumnModel();
		// Computed before the row check so the column loop below uses the same view-order offset
		// as exportHeaders.
		int columnCount = columnModel.getColumnCount() - firstColumn;

		// Only the upper bound is checked; a negative row is passed on to the model.
		if(row >= model.getRowCount())
		{
			return false;
		}

		// With a null list this only probes whether the row exists, as the loop caller uses it to
		// find the end.
		if(list != null)
		{
			for(int col = 0; col < columnCount; col++)
			{
				TableColumn column = columnModel.getColumn(col + firstColumn);
				int modelColumn = column.getModelIndex();
				Object value = model.getValueAt(row, modelColumn);

				TableCellRenderer renderer = column.getCellRenderer();
				if(renderer == null)
					renderer = table.getDefaultRenderer(model.getColumnClass(modelColumn));
				// The cast assumes every non-exportable renderer returns a JComponent; the column
				// index passed is the model index, not the view index.
				JComponent component = (JComponent)renderer
						.getTableCellRendererComponent(table, value, false, false, row, modelColumn);

				if(renderer instanceof ExportableRenderer)
				{
					ExportableRenderer exportableRenderer = (ExportableRenderer)renderer;
					exportableRenderer.addObjectValue(list, value);
				}
				else
				{
					// Text is taken from the rendered component, so the export matches the
					// on-screen formatting rather than the raw value.
					list.add(getComponentText(component));
				}
			}
		}
		return true;
	}

	/**
	 * Gets the text of the specified component.
	 *
	 * @param component
	 * @return
	 */
	public static String getComponentText(JComponent component)
	{
		String value;

		// Only JLabel text is read; any other component yields an empty string.
		if(component instanceof JLabel)
		{
			JLabel label = (JLabel)component;
			value = label.getText();
		}
		else if(component instanceof JPanel)
		{
			Component[] components = component.getComponents();
			StringBuilder message = new StringBuilder();
			// Only direct JLabel children are joined, with no separator, and nested panels are not
			// searched.
			for(Component c : components)
			{
				if(c instanceof JLabel)
				{
					JLabel label = (JLabel)c;
					message.append(label.getText());
				}
			}
			value = message.toString();
		}
		else
			value = "";

		return value;
	}
}
