package com.zendeno.frontend.table;

import com.welneria.framework.gui.CellRenderers;
import com.welneria.framework.gui.grid.FilterTreeTable;
import com.welneria.framework.gui.grid.HighlightRenderer;
import com.welneria.framework.gui.grid.HighlightableRenderer;
import com.welneria.framework.gui.quicksearch.QuickSearchMode;
import com.welneria.framework.gui.quicksearch.QuickSearchSnapshot;
import com.welneria.framework.text.TextUtil;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.SpanModel;
import com.zendeno.frontend.views.common.render.SortAscendingRenderer;
import com.zendeno.frontend.ui.base.table.action.SortAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Keeps sourceRows as the sorted input and rows as the derived list built from it; both are
 * swapped under lock.
 */
public abstract class SortableTableModel<T> extends AbstractTableModel implements SpanModel
{
	private Comparator<Object> rowComparator;

	protected ArrayList<?> sourceRows = new ArrayList<Object>();

	protected ArrayList<?> rows = new ArrayList<Object>();
	protected int selectedRow = -1;

	private TableHost host;

	private int sortColumn = -1;
	private boolean sortAscending = false;

	private final Object lock = new Object();
	private boolean updating;

	private List<ColumnDefinition<T>> columns;
	private FilterTreeTable.SearchColumn[] columnSpans;

	private Map<Integer, HighlightRenderer> renderersByColumn = new HashMap<Integer, HighlightRenderer>();

	private ColumnDefinition<T> summaryColumn;

	public SortableTableModel(TableHost host)
	{
		this.host = host;
		// Called from the constructor, so subclasses that need their own fields set first can
		// override shouldInitialize and call initialize later.
		if(shouldInitialize())
			initialize();
	}

	protected boolean shouldInitialize()
	{
		return true;
	}

	protected void initialize()
	{
		rebuildColumns();
		// The comparator reads the sort state at compare time, so it is created once and not
		// rebuilt when the sort column changes.
		rowComparator = createComparator();
	}

	public List<ColumnDefinition<T>> getColumns()
	{
		return columns;
	}

	public T getRowValue(int row)
	{
		return computeRowValue(getRowObject(row));
	}

	/**
	 * Create a comparator for the sorting.
	 *
	 * @return
	 */
	protected Comparator<Object> createComparator()
	{
		return new RowComparator();
	}

	public ColumnDefinition<T> getColumnDefinition(int column)
	{
		// Throws rather than returning null so callers such as getCellValue need no null checks.
		if(column < 0 || column >= columns.size())
			throw new IllegalArgumentException("column " + column);
		else
			return columns.get(column);
	}

	public <U extends ColumnDefinition<T>> U getColumnByClass(Class<U> type)
	{
		for(ColumnDefinition<T> column : columns)
		{
			if(type.isAssignableFrom(column.getClass()))
				return type.cast(column);
		}
		return null;
	}

	public void rebuildColumns()
	{
		List<ColumnDefinition<T>> newColumns = new ArrayList<ColumnDefinition<T>>();
		// Columns are collected into a new list and assigned at once, so readers never see a
		// half-filled list.
		collectColumns(newColumns);

		columns = newColumns;

		int index = 0;
		for(ColumnDefinition<T> column : newColumns)
		{
			column.setIndex(index++);
			// If several columns are marked default, the last one wins; setSortColumn has no
			// effect while sorting is disabled.
			if(column.isDefaultSortColumn())
			{
				setSortColumn(column.getIndex());
				setSortAscending(defaultAscending(column.getIndex()));
			}
			// The last secondary column found becomes the tie-breaker, and it is kept, not
			// cleared, when a rebuild has none.
			if(column.isSecondarySortColumn())
				summaryColumn = column;
		}
		// Cached highlight renderers are keyed by index, which may now point at a different
		// column.
		if(renderersByColumn != null)
			renderersByColumn.clear();
	}

	protected void setColumns(List<ColumnDefinition<T>> columns)
	{
		this.columns = columns;
	}

	/**
	 * Collect all the columns to show.
	 *
	 * @param columns
	 */
	protected void collectColumns(List<ColumnDefinition<T>> columns)
	{
	}

	protected ColumnDefinition<T> reuseExisting(ColumnDefinition<T> column)
	{
		// Reuses an existing instance of the same class so per-column state survives a rebuild
		// while name and title are refreshed.
		if(columns != null)
		{
			for(ColumnDefinition<T> existingColumn : columns)
			{
				if(existingColumn.getClass() == column.getClass())
				{
					existingColumn.setName(column.getName());
					existingColumn.setTitle(column.getTitle());
					return existingColumn;
				}
			}
		}
		return column;
	}

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	public void onLoad()
	{
	}

	/**
	 * Rebuild all columns and apply them to the host table.
	 */
	public void refresh()
	{
		rebuildColumns();
		// The column model must be rebuilt on the host table after the column list changes, or the
		// view keeps stale columns.
		if(isTreeMode())
			buildColumnModel(((TreeTablePanel)getHost()).getTreeTable());
		else
			buildColumnModel(getHost().getTable());
		getHost().columnsChanged();
	}

	public Object getCellDisplayValue(int column)
	{
		ColumnDefinition<T> definition = getColumnDefinition(column);
		if(definition.isTotalLabelColumn())
			return "Total:";
		else if(definition.getTotalMode() != ColumnDefinition.TotalMode.NONE)
			return definition.getTotalValue();
		else
			return null;
	}

	/**
	 * Return the index of the first column showing the total label, or 0.
	 *
	 * @return
	 */
	public int getSummaryRowId()
	{
		// Returns the first match; 0 both when the first column is the label column and when none
		// is.
		for(ColumnDefinition<T> column : columns)
		{
			if(column.isTotalLabelColumn())
				return column.getIndex();
		}
		return 0;
	}

	public Object getLock()
	{
		return lock;
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public SortAction[] createSortActions()
	{
		int columnCount = getColumnCount();
		SortAction[] actions = new SortAction[columnCount];

		for(int i = 0; i < columnCount; i++)
		{
			actions[i] = new SortAction(host, buildSortLabel(i), i);
		}

		return actions;
	}

	public void updateSortActionNames()
	{
		SortAction[] actions = host.getSortActions();
		for(int i = 0; i < actions.length; i++)
			actions[i].putValue(Action.NAME, buildSortLabel(i));
	}

	private String buildSortLabel(int index)
	{
		return "Sort by " + TextUtil.formatLabel(getColumnTitle(index));
	}

	/**
	 * Returns the title for a column. Sub-classes can override this method to return a more
	 * specific title for a given column.
	 *
	 * @param column View column (same as a model column).
	 * @return The title to use for this column.
	 */
	protected String getColumnTitle(int column)
	{
		ColumnDefinition<T> definition = getColumnDefinition(column);
		return definition.getTitle();
	}

	/**
	 * Updates the rows of this model. If <code>rows</code> is <code>null</code>, the existing
	 * {@link #sourceRows} are used.
	 *
	 * @param rows
	 */
	public void updateRows(ArrayList<?> rows)
	{
		synchronized(lock)
		{
			try
			{
				updating = true;

				// A null argument resorts the current source rows in place.
				if(rows == null)
					rows = sourceRows;

				// The selected row object is captured before sorting so the selection can follow
				// it to its new index.
				Object selectedRowObject;
				if(selectedRow > -1)
					selectedRowObject = getRowObject(selectedRow);
				else
					selectedRowObject = null;

				sortRows(rows);

				sourceRows = rows;
				applyRows();

				if(selectedRowObject != null)
				{
					// Found by equals on the rebuilt rows; a row filtered out by filterRows clears
					// the selection.
					selectedRow = indexOfRow(selectedRowObject);
					if(selectedRow > -1)
					{
						host.selectRow(selectedRow);
					}
					else
						host.clearSelection();
				}
				else
					host.clearSelection();
			}
			finally
			{
				// Reset in finally so an exception during sort or rebuild does not leave the model
				// flagged as updating.
				updating = false;
			}
		}
	}

	public void setUpdating(boolean value)
	{
		updating = value;
	}

	public boolean isUpdating()
	{
		return updating;
	}

	/**
	 * Generates the <code>rows</code> from the <code>sourceRows</code>, calculates the column
	 * totals and signals the {@link #host} table that the model has changed.
	 */
	public void applyRows()
	{
		synchronized(getLock())
		{
			// rows is replaced, not changed in place, then totals are computed over the same list
			// before listeners are notified.
			rows = filterRows(sourceRows);
			calculateColumns(rows);
			if(isRefreshEnabled())
				fireTableDataChanged();
			host.rowsChanged();
		}
	}

	protected void calculateColumns(ArrayList<?> rows)
	{
		if(getHost().isTotalsEnabled())
		{
			// reset all columns
			for(ColumnDefinition<T> column : columns)
			{
				// Only CALCULATE columns are reset and summed; other modes keep their totals.
				if(column.getTotalMode() == ColumnDefinition.TotalMode.CALCULATE)
					column.resetTotal();
			}

			for(Object row : rows)
			{
				Object value = computeRowValue(row);
				for(ColumnDefinition<T> column : columns)
				{
					if(column.getTotalMode() == ColumnDefinition.TotalMode.CALCULATE)
						column.addToTotal(value);
				}
			}
		}
	}

	/**
	 * Removes all rows and notifies the {@link #host}.
	 */
	public void clearRows()
	{
		synchronized(lock)
		{
			int oldRowCount = rows.size();
			// The deletion event is fired before the lists are replaced, using the old size; an
			// empty model fires nothing.
			if(oldRowCount > 0)
				fireTableRowsDeleted(0, oldRowCount - 1);

			sourceRows = new ArrayList<Object>();
			rows = new ArrayList<Object>();
			selectedRow = -1;

			host.rowsChanged();
		}
	}

	/**
	 * Generates an ArrayList with rows from the <code>sourceRows</code>.
	 * <p>
	 *
	 * @return
	 */
	protected ArrayList<?> filterRows(ArrayList<?> list)
	{
		return new ArrayList<Object>(list);
	}

	/**
	 * Sorts the given rows if the host supports sorting.
	 *
	 * @param rows
	 */
	private void sortRows(ArrayList<?> rows)
	{
		if(host.isSortingEnabled())
			Collections.sort(rows, rowComparator);
	}

	public void sortByColumn(int column)
	{
		synchronized(lock)
		{
			if(host.isSortingEnabled() && column > -1)
			{
				// Clicking the current sort column toggles the direction; a new column starts at
				// its default direction.
				if(sortColumn == column)
					sortAscending = !sortAscending;
				else
				{
					sortColumn = column;
					sortAscending = defaultAscending(column);
				}
			}
			if(host.isResortEnabled())
			{
				// A copy is sorted so sourceRows is not changed in place while updateRows still
				// reads it.
				ArrayList<?> copy = new ArrayList<Object>(sourceRows);
				updateRows(copy);
			}
			host.sortChanged();
		}
	}

	/**
	 * Return the first sort order used by the column. Can be overridden by subclasses.
	 *
	 *
	 * @param column
	 * @return <code>true</code> if the rows should be sorted ascending by default
	 */
	protected boolean defaultAscending(int column)
	{
		// This can run from rebuildColumns before the column list exists, so false is the fallback
		// then.
		if(columns == null)
			return false;

		ColumnDefinition<T> definition = getColumnDefinition(column);
		SortOrder order = definition.getDefaultSortOrder();
		if(order != null)
			return order == SortOrder.ASCENDING;

		TableCellRenderer renderer = definition.getRenderer();
		// Without an explicit order, renderers marked ascending imply ascending; everything else
		// sorts descending first.
		return renderer instanceof SortAscendingRenderer || renderer instanceof CellRenderers.AscendingRenderer;
	}

	/**
	 * Return the index of the column by which the rows are sorted or -1.
	 *
	 * @return
	 */
	public int getSortColumnIndex()
	{
		return sortColumn;
	}

	/**
	 * Sets the column by which the rows are sorted.
	 *
	 * @param column
	 */
	public void setSortColumn(int column)
	{
		if(host.isSortingEnabled())
			sortColumn = column;
	}

	public boolean isSortAscending()
	{
		return sortAscending;
	}

	public void setSortAscending(boolean sortAscending)
	{
		this.sortAscending = sortAscending;
	}

	/**
	 * Return the row index containing <code>value</code> or <code>-1</code>.
	 *
	 * @param value
	 * @return
	 */
	public int indexOfRow(Object value)
	{
		int rowCount = getRowCount();
		for(int i = 0; i < rowCount; i++)
		{
			Object row = getRowObject(i);
			// Throws if any row object is null, since equals is called on the row.
			if(row.equals(value))
				return i;
		}
		return -1;
	}

	public int quickSearch(QuickSearchSnapshot value, QuickSearchMode mode)
	{
		int rowCount = getRowCount();
		if(rowCount == 0)
			return -1;

		int from = 0;
		// For a backward search, to is made 0, and searchRange then includes index 0.
		int to = rowCount;

		if(selectedRow > -1)
		{
			from = selectedRow;
			// NEXT on the last row starts at that row itself, and PREVIOUS on row 0 searches
			// forward from 0.
			if(mode == QuickSearchMode.QUICKSEARCH_NEXT && from < rowCount - 1)
				from = from + 1;
			else if(mode == QuickSearchMode.QUICKSEARCH_PREVIOUS && from > 0)
			{
				from = from - 1;
				to = 0;
			}
		}

		if(searchRange(value, from, to))
		{
			return selectedRow;
		}

		// NORMAL wraps around: after searching from the selection to the end, it searches from the
		// start up to the selection.
		if(mode == QuickSearchMode.QUICKSEARCH_NORMAL && from > 0)
		{
			if(searchRange(value, 0, from))
				return selectedRow;
		}

		// After a failed NEXT or PREVIOUS the selection is kept; only NORMAL reports no match.
		if(mode == QuickSearchMode.QUICKSEARCH_NORMAL)
		{
			return -1;
		}
		else
			return selectedRow;
	}

	public boolean searchRange(QuickSearchSnapshot filter, int from, int to)
	{
		int oldSelectionRow = selectedRow;

		int index = from;
		// Forward ranges exclude to; backward ranges include it, e.g. from 4 to 0 visits 4, 3, 2,
		// 1, 0.
		int step = (to > from) ? 1 : -1;
		while((step > 0) ? (index < to) : (index >= to))
		{
			Object row = getRowObject(index);
			if(matchesRow(row, filter))
			{
				selectedRow = index;
				// The old and new rows are both repainted so the highlight moves.
				if(oldSelectionRow > -1)
					fireTableRowsUpdated(oldSelectionRow, oldSelectionRow);
				fireTableRowsUpdated(selectedRow, selectedRow);
				return true;
			}
			index += step;
		}

		if(selectedRow > -1)
			fireTableRowsUpdated(selectedRow, selectedRow);
		return false;
	}

	/**
	 * Return true if any searchable column of the row matches the filter.
	 *
	 * @param row
	 * @param filter
	 * @return
	 */
	protected boolean matchesRow(Object row, QuickSearchSnapshot filter)
	{
		T value = computeRowValue(row);
		for(ColumnDefinition<T> column : columns)
		{
			if(column.isSearchable() && column.matches(value, filter))
				return true;
		}
		return false;
	}

	public void clearSelection()
	{
		if(selectedRow > -1)
		{
			int oldSelected = selectedRow;
			selectedRow = -1;
			fireTableRowsUpdated(oldSelected, oldSelected);
		}
	}

	/**
	 * The position of the row in the sorted rows; a row that is not among them gets the position
	 * it would be sorted to.
	 */
	public int getSortIndex(Object row)
	{
		int index = rows.indexOf(row);
		if(index > -1)
			return index;
		int count = 0;
		for(Object other : rows)
		{
			if(rowComparator.compare(other, row) < 0)
				count++;
		}
		return count;
	}

	public void restoreTableState(JTable table)
	{
		buildColumnModel(table);
	}

	public void buildColumnModel(JTable table)
	{
		// A fresh column model replaces any columns the table had, so calling this twice does not
		// duplicate them.
		table.setColumnModel(new DefaultTableColumnModel());

		int columnCount = getColumnCount();
		for(int i = 0; i < columnCount; i++)
		{
			addTableColumn(table, createColumn(i));
		}
	}

	protected void addTableColumn(JTable table, TableColumn column)
	{
		table.addColumn(column);
	}

	/**
	 * Returns the preferred width for a column. Sub-classes may override this method in order to
	 * define the initial width of a particular column.
	 *
	 * @param column View column (same as a model column).
	 * @return The width to use for this column.
	 */
	protected int getColumnWidth(int column)
	{
		return getColumnDefinition(column).getWidth();
	}

	protected int getColumnMinWidth(int column)
	{
		return getColumnDefinition(column).getMinWidth();
	}

	protected int getColumnMaxWidth(int column)
	{
		return getColumnDefinition(column).getMaxWidth();
	}

	/**
	 * Returns the cell renderer for a column. Sub-classes may override this method in order to
	 * define a custom renderer for a particular table model column.
	 *
	 * @param column
	 * @return The cell renderer to use for this column.
	 */
	protected TableCellRenderer getColumnRenderer(int column)
	{
		TableCellRenderer result = getColumnDefinition(column).getRenderer();

		if(isTreeMode())
		{
			HighlightRenderer cast = renderersByColumn.get(column);
			if(cast == null)
			{
				// In tree mode every column renderer must be a HighlightableRenderer, or this cast
				// fails; wrappers are cached per index.
				cast = new HighlightRenderer((HighlightableRenderer)result);
				renderersByColumn.put(column, cast);
			}
			return cast;
		}
		else
			return result;
	}

	/**
	 * Computes the value of a row.
	 *
	 * @param row
	 * @return the row object
	 */
	@SuppressWarnings("unchecked")
	protected T computeRowValue(Object row)
	{
		return (T)row;
	}

	protected int getInitialSortColumn()
	{
		return 0;
	}

	public String getColumnName(int column)
	{
		return getColumnDefinition(column).getName();
	}

	public int getColumnCount()
	{
		return columns.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		return getCellValue(rowIndex, columnIndex, getRowObject(rowIndex));
	}

	public TableHost getHost()
	{
		return host;
	}

	/**
	 * Return the current view filter.
	 *
	 * @return
	 */
	protected QuickSearchSnapshot getViewFilter()
	{
		return host.getQuickSearch().getFilter();
	}

	protected boolean isRefreshEnabled()
	{
		return true;
	}

	protected TableColumn createColumn(int column)
	{
		TableColumn tableColumnSpec = new TableColumn(column);

		tableColumnSpec.setMinWidth(getColumnMinWidth(column));

		int maxWidth = getColumnMaxWidth(column);
		// A max width of 0 or less leaves the Swing default, so the column is unbounded.
		if(maxWidth > 0)
			tableColumnSpec.setMaxWidth(maxWidth);

		int width = getColumnWidth(column);
		tableColumnSpec.setWidth(width);
		tableColumnSpec.setPreferredWidth(width);

		TableCellRenderer cellRenderer = getColumnRenderer(column);
		if(cellRenderer != null)
			tableColumnSpec.setCellRenderer(cellRenderer);

		// The column class is the identifier, which getTableColumn uses to look the column up; two
		// columns of one class would collide.
		tableColumnSpec.setIdentifier(columns.get(column).getClass());

		return tableColumnSpec;
	}

	/**
	 * Returns the {@link TableColumn} instance for the given <code>column</code>.
	 *
	 * @param column
	 * @return
	 */
	public TableColumn getTableColumn(ColumnDefinition<T> column)
	{
		if(isTreeMode())
			return ((TreeTablePanel)getHost()).getTreeTable().getColumn(column.getClass());
		else
			return getHost().getTable().getColumn(column.getClass());
	}

	public FilterTreeTable.SearchColumn[] getColumnSpans()
	{
		// Computed once and never reset, even by rebuildColumns, so later column changes are not
		// reflected.
		if(columnSpans == null)
		{
			List<FilterTreeTable.SearchColumn> list = new ArrayList<FilterTreeTable.SearchColumn>();
			for(ColumnDefinition<T> column : columns)
			{
				if(column.isSearchable())
				{
					TableCellRenderer renderer = getColumnRenderer(column.getIndex());
					// Only searchable columns whose renderer is a HighlightRenderer, i.e. only in
					// tree mode, take part in search.
					if(renderer instanceof HighlightRenderer)
					{
						HighlightRenderer andXRenderer = (HighlightRenderer)renderer;
						list.add(new FilterTreeTable.SearchColumn(andXRenderer, column.getIndex()));
					}
				}
			}
			columnSpans = list.toArray(new FilterTreeTable.SearchColumn[list.size()]);
		}
		return columnSpans;
	}

	/**
	 * Returns the row object at the given index.
	 *
	 * @param rowIndex
	 * @return
	 */
	public Object getRowObject(int rowIndex)
	{
		return rows.get(rowIndex);
	}

	public ArrayList<?> getRows()
	{
		return rows;
	}

	/**
	 * Returns the cell value of the given <code>column</code> and <code>row</code> object. The row
	 * can be the <code>rows[row]</code> or a separate object but the <code>row</code> is needed to
	 * properly handle the filtering mode.
	 *
	 * @param row
	 * @param column
	 * @param rowObject
	 * @return
	 */
	public Object getCellValue(int row, int column, Object rowObject)
	{
		ColumnDefinition<T> definition = getColumnDefinition(column);
		// searchable columns only get the filter in the selected row
		if(definition.isSearchable())
		{
			// The filter is set on the shared column definition for each cell, so this relies on
			// cells being rendered right after their value is read.
			if(row == selectedRow)
			{
				QuickSearchSnapshot viewFilter = getViewFilter();
				definition.setSearchFilter(viewFilter);
			}
			else
				definition.setSearchFilter(null);
		}
		return definition.getValue(computeRowValue(rowObject));
	}

	public CellSpan getCellSpanAt(int row, int col)
	{
		return null;
	}

	public boolean isCellSpanOn()
	{
		return false;
	}

	public int getColumnPriority(int column)
	{
		return columns.get(column).getPriority();
	}

	/**
	 * Creates a String to display this object.
	 *
	 * @param value
	 * @return
	 */
	public String getDisplayString(Object value)
	{
		ColumnDefinition<T> column = findDisplayColumn();
		if(column != null)
			return column.toDisplayString(computeRowValue(value), getHost().getTable());
		else
			return value.toString();
	}

	protected ColumnDefinition<T> findDisplayColumn()
	{
		ColumnDefinition<T> column = null;
		int width = 0;
		// An explicit display column wins; otherwise the widest STRING column is used, and the
		// first one wins on a tie.
		for(ColumnDefinition<T> c : columns)
		{
			if(c.isDisplayColumn())
				return c;
		}
		for(ColumnDefinition<T> c : columns)
		{
			if(c.getType() == ColumnSortType.STRING && c.getDisplayWidth() > width)
			{
				width = c.getDisplayWidth();
				column = c;
			}
		}
		return column;
	}

	protected boolean isTreeMode()
	{
		return false;
	}

	/**
	 * Comparator that sorts rows using the column by which this model is sorted.
	 */
	private class RowComparator implements Comparator<Object>
	{
		public int compare(Object obj1, Object obj2)
		{
			T value1 = computeRowValue(obj1);
			T value2 = computeRowValue(obj2);

			int column = getSortColumnIndex();
			// With no sort column every pair compares equal, so the stable sort keeps input order.
			if(column < 0)
				return 0;

			ColumnDefinition<T> definition = getColumnDefinition(column);
			int result = definition.compare(value1, value2);
			// Ties are broken by the secondary column in its own order, regardless of the current
			// direction.
			if(result == 0 && summaryColumn != null)
				return summaryColumn.compare(value1, value2);
			else
				return (isSortAscending()) ? result : -result;
		}
	}
}
