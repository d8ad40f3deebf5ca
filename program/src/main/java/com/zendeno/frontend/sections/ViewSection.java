package com.zendeno.frontend.sections;

import com.zendeno.cli.CliOption;
import com.zendeno.core.connection.ZendeNoConnection;
import com.zendeno.core.transfer.SettingsTransfer;
import com.zendeno.frontend.ExportJob;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.table.TableSection;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.views.ViewContext;

import java.util.List;

/**
 * A view group of the main window's sidebar (telemetries, memory, heap walker, CPU, threads,
 * monitors, databases, probes, MBeans) as the main panel drives it: the session's data is reset,
 * updated and cleared through it, its views are found for an export, and it takes part in the
 * export and import of the session's settings.
 */
public abstract class ViewSection extends FilterSectionPanel<FrontendWindow> implements ViewContext {

    protected ViewSection(FrontendWindow owner, DetailColumn<FrontendWindow> provider) {
        super(owner, provider);
    }

    /** Where the group's views are made: their availability model is the group's. */
    @Override
    public DetailColumn<FrontendWindow> getViewSet() {
        return getProvider();
    }

    /**
     * Names the group and builds it (what `initWithName` does): `createComponents`, then
     * `initPanels`, then `unregisterPanels`, the groups' names for the build steps of
     * `buildExtras`, `buildComponents` and `layoutComponents`.
     */
    protected void setTitle(String title) {
        // Subclasses call this from their constructor, so the hooks below run before that
        // constructor finishes.
        initWithName(title);
    }

    /** The group's own parts that its views use (actions); runs first. */
    protected void createComponents() {
    }

    /** Makes the group's views; runs once the panel's components are made. */
    protected void initPanels() {
    }

    /** Adds the group's views (`addPanel`); runs once the panel is laid out. */
    protected void unregisterPanels() {
    }

    @Override
    protected void buildExtras() {
        super.buildExtras();
        // Runs after the superclass step, so the group's parts are made before initPanels needs
        // them.
        createComponents();
    }

    @Override
    protected void buildComponents() {
        super.buildComponents();
        // Runs after the panel's components exist, and before the layout step adds the views.
        initPanels();
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        // Views are added only after layout, and only once per build.
        unregisterPanels();
    }

    /** Adds a view to the group (`addSection`). */
    protected void addPanel(FilterSection<FrontendWindow> panel) {
        addSection(panel);
    }

    /** Takes a view out of the group again (`removeSection`). */
    protected void removePanel(FilterSection<FrontendWindow> panel) {
        removeSection(panel);
    }

    /** Adds a table view (a thread, monitor or history table) to the group, in a section of its own. */
    protected void addPanel(TableHost<?, ?> view) {
        // The table view is wrapped in a section owned by this group.
        addSection(new TableSection(this, view));
    }

    /** Whether one of the group's views makes the export that the job names. */
    public boolean handles(ExportJob job) {
        return hasFilter(job);
    }

    /** The view that makes the export that the job names, null if the group has none. */
    public FilterProvider<FrontendWindow> findAction(ExportJob job, boolean nested) {
        return findFilter(job, nested);
    }

    public List<FilterSection<FrontendWindow>> getFilterSections(boolean nested) {
        return getSections(nested);
    }

    /** The command line options that every export of the group takes. */
    public List<CliOption> getCliOptions() {
        return getOptions();
    }

    /** New session data: the views drop what they show. */
    public void reset() {
        // The same as clearContents.
        clearContents();
    }

    public void clearContents() {
        for (FilterSection<FrontendWindow> section : sectionList()) {
            // Views that are not built yet are skipped, since they show nothing to clear.
            if (section.isBuilt()) {
                section.clear();
            }
        }
    }

    /** The data of the session changed: the views that are built show it. */
    public void update() {
        for (FilterSection<FrontendWindow> section : sectionList()) {
            // Views that are not built yet are skipped.
            if (section.isBuilt()) {
                section.updateContents();
            }
        }
    }

    /** Reads the data again, the header included. */
    public void refreshData() {
        for (FilterSection<FrontendWindow> section : sectionList()) {
            if (section.isBuilt()) {
                section.refresh();
            }
        }
    }

    /** The session's state (recording, connection) changed: the headers show it. */
    public void updateState() {
        // The group's header comes first, then every section's header, built or not, unlike the
        // data updates.
        updateHeader();
        for (FilterSection<FrontendWindow> section : sectionList()) {
            section.updateHeader();
        }
    }

    /** After a pause or a finished load. */
    public void afterStateChange() {
        // The same as updateState.
        updateState();
    }

    /** The session pauses; nothing to do by default. */
    public void onPause() {
    }

    /** The session goes on after a pause; nothing to do by default. */
    public void onResume() {
    }

    /** Adds what the group keeps of its own to an export of the session's settings. */
    public void exportSettings(SettingsTransfer job) {
    }

    /** Takes what the group keeps of its own from an import of the session's settings. */
    public void importSettings(SettingsTransfer job, ZendeNoConnection connection) {
    }
}
