package com.zendeno.frontend.table;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.settings2.SettingsView;

import java.awt.BorderLayout;

/**
 * A {@link TableHost} as one view of a view group: the section shows the table view in its pane
 * and passes the group's calls on to it (shown, refreshed, cleared, its state saved), under the
 * view's title and key.
 */
@SuppressWarnings("serial")
public class TableSection extends FilterSection<FrontendWindow> {

    private final TableHost<?, ?> view;

    public TableSection(FilterSectionPanel<FrontendWindow> sectionPanel, TableHost<?, ?> view) {
        super(sectionPanel);
        this.view = view;
        setViewTitle(view.getTitle());
    }

    public TableHost<?, ?> getView() {
        return view;
    }

    @Override
    public String getViewId() {
        return view.getViewKey();
    }

    /** The settings panel of the table view. */
    @Override
    public SettingsView getStatusProvider() {
        return view.getPanelModel();
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // The view fills the centre of the section's list pane, after the section's own components
        // are made.
        getListPane().add(view, BorderLayout.CENTER);
    }

    @Override
    public void beforeShow() {
        // In each of these calls the section does its own part first and only then passes the call
        // on to the view.
        super.beforeShow();
        view.onShown();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        view.refreshRows();
    }

    @Override
    public void clear() {
        super.clear();
        view.reset();
    }

    @Override
    public void onSessionStarted() {
        super.onSessionStarted();
        // A started session is both opened and started, in that order, while an opened snapshot
        // below only gets sessionOpened.
        view.sessionOpened();
        view.sessionStarted();
    }

    @Override
    public void onSnapshotOpened() {
        super.onSnapshotOpened();
        view.sessionOpened();
    }

    @Override
    public void saveState() {
        super.saveState();
        view.saveState();
    }
}
