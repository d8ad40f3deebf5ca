/*
 * Tree table view that owns a FilterSettings panel alongside its FilterableModel. createComponents
 * creates the settings after the superclass components exist, layoutComponents places them above
 * the content, and save and reset pass through to the settings. reloadRows re-runs the rows under
 * the root model's lock, and createXmlRow turns data rows into XML elements using each column's
 * rendered text.
 */
package com.zendeno.frontend.table;

import com.jidesoft.grid.Row;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.FilterSectionPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.TableCellRenderer;

import org.jdom2.Element;

public abstract class FilterableTreeTableView<F extends DialogHost, T, M extends FilterableModel<T>, S extends FilterSettings> extends TreeTableView {

    /**
     * Null until createComponents has run.
     */
    private S settings;

    protected FilterableTreeTableView(FilterSectionPanel filterPanel, DetailColumn detailColumn) {
        super(filterPanel, detailColumn);
    }

    protected FilterableTreeTableView(FilterSectionPanel filterPanel) {
        super(filterPanel);
    }

    protected abstract S createSettings();

    public final S getSettings() {
        return settings;
    }

    @SuppressWarnings("unchecked")
    public void reloadRows() {
        // Without a table the filter model is told to update directly; otherwise the tree is
        // rebuilt at once with update type -1 while holding the root model's lock.
        if (getTable() == null) {
            getFilterModel().updateRows((ArrayList<?>) null);
        } else {
            // refresh immediately
            synchronized (((FilterableModel) getTreeModel().getRootModel()).getLock()) {
                refreshRows(null, -1);
            }
        }
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        settings = createSettings();
    }

    @SuppressWarnings("unchecked")
    public M getFilterModel() {
        return (M) super.getTableModel();
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();

        if (hasSettingsPanel()) {
            getContentPanel().add(settings, BorderLayout.NORTH);
        }
    }

    protected boolean hasSettingsPanel() {
        return true;
    }

    @Override
    public void saveState() {
        super.saveState();

        settings.saveState();
    }

    @Override
    public void resetView() {
        // The model is reinitialized first, which empties its filter list, then the settings are
        // reset, then the superclass reset runs.
        getFilterModel().initialize();
        settings.resetState();
        super.resetView();
    }

    @Override
    protected Element createXmlRow(Row row) {
        if (row instanceof ExpandableDataRow) {
            ExpandableDataRow expandableRow = (ExpandableDataRow) row;

            // The row's tooltip becomes the element tag name; rows without one produce no element,
            // and appendXmlRows then skips their whole subtree.
            String rowTagName = expandableRow.getTooltip();
            if (rowTagName != null) {

                Element rowElement = new Element(rowTagName);
                for (ColumnDefinition filterColumn : (List<ColumnDefinition>) ((FilterableModel) getTreeModel().getRootModel()).getColumns()) {
                    // Columns that give a null attribute name for this row are left out of the
                    // element.
                    String attributeName = filterColumn.getXmlAttributeName(expandableRow);
                    if (attributeName != null) {

                        int dataColumnIndex = filterColumn.getColumnIndex();
                        Object cellValue = expandableRow.getValueAt(dataColumnIndex);

                        TableCellRenderer renderer = filterColumn.getRenderer();
                        // The value is rendered as row 0 and the component's text, as read by
                        // TableExporter, becomes the attribute value.
                        JComponent renderedComponent = (JComponent) renderer.getTableCellRendererComponent(getTable(),
                                cellValue, false, false, 0, dataColumnIndex);
                        String attributeText = TableExporter.getComponentText(renderedComponent);
                        rowElement.setAttribute(attributeName, attributeText);
                    }

                }

                return rowElement;
            }
        }

        return null;
    }

    @Override
    public SortableTableModel getTableModel() {
        return getFilterModel();
    }

}
