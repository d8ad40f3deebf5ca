package com.zendeno.frontend.heapwalker.views;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.heapwalker.views.state.SessionState;
import com.zendeno.frontend.table.ExpandableTreeTable;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.table.TreeTableModel2;

import javax.swing.JTable;

/**
 * The view that a {@link DelegatingViewPanel} shows and hands its table, model, actions and filter
 * queries to: a table view of the object set that loads its rows, keeps and restores its selection
 * and gives its action bars.
 */
public abstract class ViewComponent extends FilterProvider<FrontendWindow> {

    protected ViewComponent(FilterSectionPanel<FrontendWindow> sectionPanel) {
        super(sectionPanel);
    }

    /** Drops the loaded rows. */
    public abstract void clearData();

    /** Loads the rows of the given objects (null: of the set); whether there are any to use. */
    public abstract boolean load(Object[] objects);

    /**
     * Stores the current selection in the state before the view leaves the set.
     */
    public abstract void clearSelection(SessionState state);

    /**
     * Selects again what clearSelection kept in the state, once the set is shown again.
     */
    public abstract void applySelection(SessionState state);

    public abstract SortableTableModel getTableModel();

    public abstract TreeTableModel2 getTreeTableModel();

    public abstract JTable getTable();

    public abstract ExpandableTreeTable getTreeTable();

    public abstract void setViewName(String name);

    public abstract void updateView();

    public abstract MenuBuilder getPrimaryActionBar();

    public abstract MenuBuilder getSecondaryActionBar();

    /** The set is about to be refreshed. */
    public abstract void prepareRefresh();
}
