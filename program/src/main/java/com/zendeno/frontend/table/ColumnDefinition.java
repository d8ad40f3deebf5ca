package com.zendeno.frontend.table;

import com.welneria.framework.gui.grid.HighlightableRenderer;
import com.welneria.framework.gui.quicksearch.QuickSearchSnapshot;
import com.welneria.framework.gui.quicksearch.SearchCellRenderer;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * One column of a {@link SortableTableModel} over row values of type T: its names, the value it
 * takes from a row, how it sorts, renders and sums up, and whether the quick search looks in it.
 */
public abstract class ColumnDefinition<T> {

    /** How the footer's total of the column comes about. */
    public enum TotalMode {
        /** No total. */
        NONE,
        /** The sum of the values of the shown rows. */
        CALCULATE,
        /** A value that the column sets itself. */
        FIXED
    }

    /** Default sort directions a column may give ({@link #getDefaultSortDirection()}). */
    public static final int SORT_TYPE_DEFAULT = 0;
    /**
     * Values of getDefaultSortDirection. Any other value falls back to the sort type's own order.
     */
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;

    private String name;
    private String title;
    private String text;
    /**
     * Stays -1 until the model assigns a position. getText passes at least 0 to the renderer.
     */
    private int index = -1;
    private TableCellRenderer renderer;
    private QuickSearchSnapshot searchFilter;
    private TotalMode totalMode = TotalMode.NONE;
    private Object totalValue;
    /**
     * Guards initialize, so the renderer is dropped and built again only on the first call.
     */
    private boolean initialized;

    protected ColumnDefinition(String name) {
        this.name = name;
        // The title starts out equal to the short name until setTitle or setLongName changes it.
        this.title = name;
    }

    /** Creates the renderer; subclasses call it once their own fields are set. */
    public void initialize() {
        if (!initialized) {
            initialized = true;
            // Drops a renderer that was built before the subclass's fields were set, so
            // getRenderer builds it again from them.
            renderer = null;
            getRenderer();
        }
    }

    /** The value the column shows for a row value. */
    public abstract Object getValue(T rowValue);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The long name, used in menus ("Sort by ..."). */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Same as setTitle, for callers that speak of a long name.
     */
    public void setLongName(String title) {
        setTitle(title);
    }

    public void setShortName(String name) {
        setName(name);
    }

    /** A description of the column, its header's tool tip. */
    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }

    public int getColumnIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    protected ColumnSortType getType() {
        return getSortType();
    }

    /** The columns name their type under these names, too (the call graph's, the contention columns). */
    protected ColumnSortType getSortType() {
        return valueType();
    }

    /**
     * The default type is STRING. That also makes the column searchable, 250 wide and left
     * aligned.
     */
    protected ColumnSortType valueType() {
        return ColumnSortType.STRING;
    }

    protected boolean isSortable() {
        return true;
    }

    /** One of SORT_TYPE_DEFAULT, SORT_ASCENDING and SORT_DESCENDING; others mean the type's default. */
    protected int getDefaultSortDirection() {
        return SORT_TYPE_DEFAULT;
    }

    /** The order of a first sort by this column; null leaves it to the renderer. */
    public SortOrder getDefaultSortOrder() {
        switch (getDefaultSortDirection()) {
            case SORT_ASCENDING:
                return SortOrder.ASCENDING;
            case SORT_DESCENDING:
                return SortOrder.DESCENDING;
            default:
                ColumnSortType type = getType();
                // Without a type there is no preferred order, and null is returned.
                return type == null ? null : type.getSortOrder();
        }
    }

    public boolean isDefaultSortColumn() {
        return false;
    }

    public boolean isSecondarySortColumn() {
        return false;
    }

    /** Compares two row values by this column: numbers by value, others by their text; null first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compare(T value1, T value2) {
        // An unsortable column reports every pair as equal.
        if (!isSortable()) {
            return 0;
        }
        Object o1 = value1 == null ? null : getValue(value1);
        Object o2 = value2 == null ? null : getValue(value2);
        if (o1 == null || o2 == null) {
            // Nulls sort first: a null row, or a null value, is less than any value, and two nulls
            // are equal.
            return o1 == o2 ? 0 : o1 == null ? -1 : 1;
        }
        if (o1 instanceof Number && o2 instanceof Number) {
            // Mixed number types compare by their double value, so Integer 3 against Double 2.5
            // compares 3.0 with 2.5.
            return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
        }
        // compareTo is used only between values of the same class, which keeps unrelated
        // Comparable types apart.
        if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
            return ((Comparable) o1).compareTo(o2);
        }
        // The last resort is the text with case ignored, so "abc" and "ABC" compare as equal.
        return String.valueOf(o1).compareToIgnoreCase(String.valueOf(o2));
    }

    /** Whether the quick search looks in this column. */
    public boolean isSearchable() {
        // Only STRING columns are searched. A column that reports another type is never searched,
        // whatever it shows.
        return getType() == ColumnSortType.STRING;
    }

    public boolean matches(T rowValue, QuickSearchSnapshot filter) {
        Object value = rowValue == null ? null : getValue(rowValue);
        // A null row or a null value never matches.
        return value != null && filter.matches(value.toString());
    }

    /** The text the quick search found in the cell about to be drawn, or null. */
    public void setSearchFilter(QuickSearchSnapshot filter) {
        this.searchFilter = filter;
        // getRenderer builds the renderer if none exists yet, so the highlight always reaches a
        // renderer.
        TableCellRenderer r = getRenderer();
        if (r instanceof HighlightableRenderer) {
            ((HighlightableRenderer) r).setSearchHighlight(filter == null ? null : filter.getText());
        }
    }

    public QuickSearchSnapshot getSearchFilter() {
        return searchFilter;
    }

    /** The renderer of the cells: the column's own, else a text renderer aligned by the type. */
    public TableCellRenderer getRenderer() {
        if (renderer == null) {
            TableCellRenderer r = createRenderer();
            if (r == null) {
                // The column's editor serves as its renderer when it has no renderer of its own.
                r = createEditor();
            }
            if (r == null) {
                SearchCellRenderer text = new SearchCellRenderer();
                ColumnSortType type = getType();
                // Number columns align to the trailing edge, so their digits line up. Everything
                // else aligns to the leading edge.
                text.setHorizontalAlignment(type == ColumnSortType.INTEGER_NUMBER || type == ColumnSortType.FRACTIONAL_NUMBER
                        ? SwingConstants.TRAILING : SwingConstants.LEADING);
                r = text;
            }
            // Kept until initialize drops it; later calls return the same renderer.
            renderer = r;
        }
        return renderer;
    }

    public TableCellRenderer getColumnRenderer() {
        return getRenderer();
    }

    protected HighlightableRenderer createRenderer() {
        return null;
    }

    protected HighlightableRenderer createEditor() {
        return null;
    }

    protected int getPreferredWidth() {
        // Text columns default to 250 pixels, all others to 100.
        return getType() == ColumnSortType.STRING ? 250 : 100;
    }

    public int getWidth() {
        return getPreferredWidth();
    }

    public int getMinWidth() {
        return 20;
    }

    /** 0 or less for no limit. */
    public int getMaxWidth() {
        return 0;
    }

    /** The width by which the widest text column becomes the one that names a row; negative never. */
    protected int getDisplayWidth() {
        return getPreferredWidth();
    }

    /** Whether this column names a row in texts such as the selection description. */
    public boolean isDisplayColumn() {
        return false;
    }

    /** Columns of a lower priority go first when the view is narrow. */
    public int getPriority() {
        return 0;
    }

    /** The text the column shows for a row value, as its renderer draws it. */
    public String getText(T rowValue, JTable table) {
        Object value = rowValue == null ? null : getValue(rowValue);
        // The cell is rendered as neither selected nor focused, on row 0. The index is raised to 0
        // because it is -1 until set.
        Component c = getRenderer().getTableCellRendererComponent(table, value, false, false, 0, Math.max(index, 0));
        String text = c instanceof JComponent ? TableExporter.getComponentText((JComponent) c) : "";
        // When the component gives no text (not a JComponent, or an empty label), the value's
        // toString is used instead.
        return text.length() == 0 && value != null ? value.toString() : text;
    }

    public String toDisplayString(T rowValue, JTable table) {
        return getText(rowValue, table);
    }

    /** The attribute under which an XML export writes this column, null to leave it out. */
    public String getXmlAttributeName(ExpandableDataRow row) {
        // Camel case of the name. Letters and digits are kept, a run of other characters makes the
        // next one upper case, and the first one is made lower case. "Self time (ms)" gives
        // "selfTimeMs", and "% CPU" gives "cPU".
        StringBuilder result = new StringBuilder();
        boolean upper = false;
        for (char c : name.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                result.append(result.length() == 0 ? Character.toLowerCase(c) : upper ? Character.toUpperCase(c) : c);
                upper = false;
            } else {
                upper = true;
            }
        }
        // Null when nothing is left or the result starts with a digit, since an XML name can't
        // start with one; "2nd" gives null.
        return result.length() == 0 || !Character.isLetter(result.charAt(0)) ? null : result.toString();
    }

    public TotalMode getTotalMode() {
        return totalMode;
    }

    public void setTotalMode(TotalMode totalMode) {
        this.totalMode = totalMode;
    }

    /** A summary column shows the sum of its values in the footer; returns the column, to add it as made. */
    public ColumnDefinition<T> setSummary(boolean summary) {
        // Sets the mode outright, so a FIXED mode is replaced by CALCULATE or NONE.
        setTotalMode(summary ? TotalMode.CALCULATE : TotalMode.NONE);
        return this;
    }

    /** The column that shows the footer's "Total:" label. */
    public boolean isTotalLabelColumn() {
        return false;
    }

    public Object getTotalValue() {
        return totalValue;
    }

    public void setTotalValue(Object totalValue) {
        this.totalValue = totalValue;
    }

    public void resetTotal() {
        totalValue = null;
    }

    /** Adds the row's value to the total: integers as a long, other numbers as a double. */
    @SuppressWarnings("unchecked")
    public void addToTotal(Object rowValue) {
        // The caller must pass a row of type T; the cast is not checked here.
        Object value = rowValue == null ? null : getValue((T) rowValue);
        if (!(value instanceof Number)) {
            // Null rows and values that are not numbers leave the total as it is.
            return;
        }
        Number number = (Number) value;
        // Only the four boxed integer types count as integral. Every other Number is summed as a
        // double.
        boolean integral = number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte;
        if (totalValue == null) {
            // The first value fixes the start: a Long for integral values, a Double otherwise.
            totalValue = integral ? (Object) number.longValue() : (Object) number.doubleValue();
        } else if (integral && totalValue instanceof Long) {
            // Stays a Long while every value added is integral: 2 and then 3 give Long 5. The sum
            // wraps as long addition does.
            totalValue = (Long) totalValue + number.longValue();
        } else {
            // After the first fractional value the total stays a Double: Long 5 plus 0.5 gives
            // 5.5.
            totalValue = ((Number) totalValue).doubleValue() + number.doubleValue();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
