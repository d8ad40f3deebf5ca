/*
 * Filters the rows of a sortable table model by matching each registered filter column's text
 * against the owner's FilterSettings matchers. filterRows runs every row through filterRow and
 * applyFilter and keeps the non-null results; tree rows with children are filtered recursively, so
 * matching children survive under an expanded copy of their parent. The filters list is only
 * created in initialize, so that must run before addFilter or any filtering.
 */
package com.zendeno.frontend.table;

import com.welneria.framework.util.PatternUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public abstract class FilterableModel<T> extends SortableTableModel<T> {

    private List<ColumnDefinition<T>> filters;

    /**
     * Returns the row to keep, a pruned copy of it, or null to drop it; with no matchers every row
     * passes unchanged.
     */
    protected T applyFilter(T o, FilterSettings filterSettings) {
        Matcher[] patterns = filterSettings.getMatchers();
        if (patterns == null) {
            // no filters set
            return o;
        }

        if (o instanceof ExpandableDataRow) {
            ExpandableDataRow expandableRow = (ExpandableDataRow) o;
            if (expandableRow.hasChildren()) {
                List accountedChildren = null;
                for (Object child : (List) expandableRow.getChildren()) {
                    Object accountedChild = applyFilter(castRow(child), filterSettings);
                    if (accountedChild != null) {
                        if (accountedChildren == null) {
                            accountedChildren = Lists.newArrayList();
                        }
                        accountedChildren.add(accountedChild);
                    }
                }

                // If no child survives, the parent falls through and is tested on its own columns;
                // if it then passes, it is returned with its original, unfiltered children.
                if (accountedChildren != null) {
                    // some children matched the filter

                    // copy row with no sub-nodes, add accounted sub-nodes and re-attach
                    ExpandableDataRow parentCopy = expandableRow.copyWithoutChildren();
                    // The copy is expanded so the surviving children are visible.
                    parentCopy.setExpanded(true);
                    for (Object accountedChild : accountedChildren) {
                        parentCopy.addChild(accountedChild);
                    }

                    return castRow(parentCopy);
                }
            }
        }

        // With the invert option selected the result flips: a row matching any column is dropped
        // and a row matching none is kept.
        boolean showMatches = !getOwner().getSettings().getInvertOption().isSelected();

        // A null search column means every filter column is searched; otherwise only the column
        // that is the same instance counts.
        ColumnDefinition onlySearchColumn = filterSettings.getSearchColumn();

        for (ColumnDefinition<T> filterColumn : filters) {
            String columnText = filterColumn.getText(o, getOwner().getDataTable());
            // Example: with only the Name column searched and a pattern that matches just the Type
            // column's text, no match is found, so the row is dropped normally and kept when
            // inverted.
            if ((onlySearchColumn == null || onlySearchColumn == filterColumn)
                    && PatternUtil.matchesAny(columnText, patterns)) {
                return showMatches ? o : null;
            }
        }

        return showMatches ? null : o;
    }

    protected FilterableModel(FilterableTreeTableView owner) {
        super(owner);
    }

    @Override
    public void initialize() {
        // Recreating the list drops any filters added before; it is built before the superclass
        // initialization runs.
        filters = new ArrayList<ColumnDefinition<T>>();
        super.initialize();
    }

    @SuppressWarnings("unchecked")
    protected T castRow(Object row) {
        return (T) row;
    }

    public List<ColumnDefinition<T>> getFilters() {
        return filters;
    }

    protected ColumnDefinition<T> addFilter(ColumnDefinition<T> filter) {
        this.filters.add(filter);
        return filter;
    }

    public FilterableTreeTableView getOwner() {
        return (FilterableTreeTableView) super.getHost();
    }

    @Override
    protected final ArrayList<?> filterRows(ArrayList<?> originalRows) {
        ArrayList<Object> newFilteredRows = new ArrayList<Object>();

        for (Object row : originalRows) {
            row = filterRow(castRow(row));
            if (row != null) {
                newFilteredRows.add(row);
            }
        }

        return newFilteredRows;
    }

    protected T filterRow(T row) {
        return applyFilter(row, getOwner().getSettings());
    }

    @Override
    protected boolean isRefreshEnabled() {
        // Refresh is switched off while the model is in tree mode.
        return !isTreeMode();
    }

    @Override
    public TableHost getHost() {
        return getOwner();
    }
}
