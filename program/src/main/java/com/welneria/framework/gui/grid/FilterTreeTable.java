package com.welneria.framework.gui.grid;

import java.awt.Point;

import javax.swing.table.TableCellRenderer;

import com.jidesoft.grid.Row;
import com.welneria.framework.gui.quicksearch.PointAwareTable;
import com.welneria.framework.gui.quicksearch.QuickSearchController;
import com.welneria.framework.gui.quicksearch.QuickSearchHost;
import com.welneria.framework.gui.quicksearch.QuickSearchMode;
import com.welneria.framework.gui.quicksearch.QuickSearchSnapshot;
import com.welneria.framework.gui.treetable.TreeTable;

/**
 * A tree table the user can search by typing: the typed text opens a quick search, which selects
 * the next shown row whose text in one of the search columns matches, and has the column renderers
 * mark the found text in that row. It keeps the focused row, the row the view comes back to when
 * its rows are rebuilt.
 */
public class FilterTreeTable extends TreeTable implements QuickSearchHost, PointAwareTable {
    /** A column the quick search looks in, with the renderer whose text it matches. */
    public static class SearchColumn {
        private final HighlightRenderer renderer;
        private final int column;

        public SearchColumn(HighlightRenderer renderer, int column) {
            this.renderer = renderer;
            this.column = column;
        }

        public HighlightRenderer getRenderer() {
            return renderer;
        }

        /** The model index of the column. */
        public int getColumn() {
            return column;
        }
    }

    private final QuickSearchController quickSearch;
    private Row focusedRow;
    private Row highlightRow;
    private String highlightText;

    public FilterTreeTable() {
        quickSearch = new QuickSearchController(this);
        addKeyListener(quickSearch.getKeyHandler());
    }

    /** Keeps the lead of the selection as the focused row. */
    @Override
    public void setSelectionModel(javax.swing.ListSelectionModel model) {
        super.setSelectionModel(model);
        // Runs for every model that is set, so the focused row always follows the current model's
        // lead.
        model.addListSelectionListener(e -> focusLeadRow());
    }

    private void focusLeadRow() {
        int lead = getSelectionModel().getLeadSelectionIndex();
        // The lead can be past the end or deselected, for example after a removal; then the
        // focused row stays as it was.
        if (lead >= 0 && lead < getRowCount() && isRowSelected(lead)) {
            focusedRow = getRowAt(lead);
        }
    }

    /** The columns the quick search looks in; by default all, each through its own renderer. */
    protected SearchColumn[] getSearchColumns() {
        SearchColumn[] columns = new SearchColumn[getModel().getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            // A null renderer means the cell's own text (getCellText) is matched.
            columns[i] = new SearchColumn(null, i);
        }
        return columns;
    }

    /** The text of the row in the column that the search matches; null matches nothing. */
    protected String getSearchText(Row row, SearchColumn column) {
        int viewRow = getRowIndex(row);
        int viewColumn = convertColumnIndexToView(column.getColumn());
        // A hidden column or a row not shown gives -1, so the result is null and nothing matches
        // there.
        if (viewRow < 0 || viewColumn < 0) {
            return null;
        }
        if (column.getRenderer() == null) {
            return getCellText(this, viewRow, viewColumn);
        }
        Object value = getValueAt(viewRow, viewColumn);
        TableCellRenderer renderer = column.getRenderer();
        // The renderer is asked as for an unselected, unfocused cell.
        return textOf(renderer.getTableCellRendererComponent(this, value, false, false, viewRow, viewColumn), value);
    }

    /** Opens the quick search on the table. */
    public void activateSearch() {
        requestFocusInWindow();
        quickSearch.showPopup(this);
    }

    /**
     * Looks, from the focused row (the one after or before it for NEXT and PREVIOUS) and around the
     * end, for a shown row whose text in a search column matches; selects and focuses it.
     */
    public boolean search(QuickSearchSnapshot snapshot, QuickSearchMode mode) {
        int count = getRowCount();
        // Empty text never matches, and the selection is left unchanged.
        if (count == 0 || snapshot.getText().length() == 0) {
            return false;
        }
        int step = mode == QuickSearchMode.QUICKSEARCH_PREVIOUS ? -1 : 1;
        // A focused row that is no longer shown (index -1) makes the search start at row 0.
        int start = focusedRow == null ? 0 : Math.max(getRowIndex(focusedRow), 0);
        // NORMAL starts on the focused row itself, so typing more letters keeps a row that still
        // matches; NEXT and PREVIOUS step past it.
        if (mode != QuickSearchMode.QUICKSEARCH_NORMAL) {
            start += step;
        }
        SearchColumn[] columns = getSearchColumns();
        // Each row is tried at most once; when nothing matches, the selection is left unchanged.
        for (int i = 0; i < count; i++) {
            // Java's % keeps the sign, so count is added before taking the remainder again. With
            // count 5, start 0 and step -1, i=1 gives (-1%5+5)%5 = 4. A start of 5 from NEXT wraps
            // to 0.
            int index = ((start + step * i) % count + count) % count;
            Row row = getRowAt(index);
            for (SearchColumn column : columns) {
                if (snapshot.matches(getSearchText(row, column))) {
                    // The found row is kept as a Row rather than an index, so the mark stays with
                    // it when rows shift.
                    highlightRow = row;
                    highlightText = snapshot.getText();
                    setRowSelectionInterval(index, index);
                    setFocusedRow(row);
                    scrollToFocusedRow();
                    repaint();
                    return true;
                }
            }
        }
        return false;
    }

    /** The text the quick search found in the shown row, or null where it found none. */
    public String getHighlightText(int row) {
        return highlightRow != null && getRowAt(row) == highlightRow ? highlightText : null;
    }

    public void onPopupShown() {
    }

    public void onPopupHidden() {
        // Closing the search clears the mark, so the renderers stop highlighting.
        highlightRow = null;
        highlightText = null;
        repaint();
    }

    public Row getFocusedRow() {
        return focusedRow;
    }

    public void setFocusedRow(Row row) {
        focusedRow = row;
    }

    public void clearFocusedRow() {
        focusedRow = null;
    }

    public void scrollToFocusedRow() {
        int index = focusedRow == null ? -1 : getRowIndex(focusedRow);
        if (index >= 0) {
            scrollRectToVisible(getCellRect(index, 0, true));
        }
    }

    public void requestViewFocus() {
        requestFocusInWindow();
    }

    public boolean containsPoint(Point point) {
        // True only over a row; the empty area below the last row gives false.
        return rowAtPoint(point) >= 0;
    }
}
