package com.zendeno.frontend.detail;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.action.ActionInvalidator;
import com.welneria.framework.gui.action.ActionUpdater;
import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.settings2.SettingsView;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * One view of a view group (a {@link FilterSectionPanel}): built once, on the first title or the
 * first time it is shown, and told of the session's events by its group. The content goes into
 * the list pane; a view that is not available shows its model's placeholder instead.
 */
public abstract class FilterSection<F extends DialogHost> extends FilterSectionBase<F> {

    /** A component that stands for a section, such as the frame of an undocked view. */
    public interface Holder {
        FilterSection<?> getSection();
    }

    private final FilterSectionPanel<F> sectionPanel;
    private boolean built;
    private boolean docked = true;
    private String viewTitle;
    private Icon icon;

    public FilterSection(FilterSectionPanel<F> sectionPanel, DetailColumn<F> model) {
        // The owner comes from the panel, so this constructor needs a non-null panel.
        this(sectionPanel, sectionPanel.getOwner(), model);
    }

    /** A section of the window, held by the section panel or by none (null). */
    public FilterSection(FilterSectionPanel<F> sectionPanel, F owner, DetailColumn<F> model) {
        super(owner, model);
        this.sectionPanel = sectionPanel;
    }

    public FilterSection(FilterSectionPanel<F> sectionPanel) {
        this(sectionPanel, sectionPanel.getProvider());
    }

    /** A section of the window that no section panel holds (a view of the heap walker). */
    public FilterSection(F owner, DetailColumn<F> model) {
        // getSectionPanel returns null for a section built this way.
        this(null, owner, model);
    }

    public FilterSectionPanel<F> getSectionPanel() {
        return sectionPanel;
    }

    public F getWindow() {
        return getOwner();
    }

    /** Builds the section if that has not happened yet. */
    public void ensureBuilt() {
        if (!built) {
            // The flag is set before building, so a call back into ensureBuilt during initWithName
            // returns at once instead of building a second time.
            built = true;
            // A section built before any title is set gets the empty name, not null.
            initWithName(viewTitle == null ? "" : viewTitle);
        }
    }

    /** Builds the section once it has been added to its selector, as {@link #ensureBuilt()}. */
    public void initialize() {
        ensureBuilt();
    }

    public boolean isBuilt() {
        return built;
    }

    public void setSectionTitle(String title) {
        setViewTitle(title);
    }

    public void setViewTitle(String title) {
        viewTitle = title;
        // Once built, a new title only renames the section. Before that, setting a title builds
        // it, and ensureBuilt then reads the title just stored.
        if (built) {
            setName(title);
        } else {
            ensureBuilt();
        }
    }

    @Override
    public String getSectionTitle() {
        return viewTitle;
    }

    @Override
    public String getTitle() {
        return viewTitle;
    }

    public String getViewId() {
        // The id is the class name, so two sections of the same class share one id.
        return getClass().getName();
    }

    @Override
    protected String getKeyPrefix() {
        return "view";
    }

    @Override
    protected String getComponentName() {
        return "view";
    }

    @Override
    public Collection<? extends ViewItem> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    @Override
    public Icon getIcon(boolean selectedOrHover) {
        return icon;
    }

    @Override
    public JComponent getComponent() {
        // The first request for the component builds the section.
        ensureBuilt();
        return super.getComponent();
    }

    @Override
    protected void buildComponents() {
        super.buildComponents();
        initComponents();
    }

    @Override
    protected void afterLayout() {
        super.afterLayout();
        buildLayout();
        addListeners();
    }

    /** Creates the section's components; its list pane exists then. */
    protected void initComponents() {
    }

    /** Called after the layout, to finish it. */
    protected void buildLayout() {
    }

    protected void addListeners() {
    }

    /** The pane that holds the section's content. */
    public JPanel getContentPanel() {
        return getListPane();
    }

    /** Lays out the content again after components were added or removed. */
    public void updateLayout() {
        JPanel pane = getListPane();
        // Without a list pane there is nothing to lay out, and the call does nothing.
        if (pane != null) {
            pane.revalidate();
            pane.repaint();
        }
    }

    @Override
    public void updateHeader() {
        // Header updates that come before the build are dropped, so session events never build a
        // section.
        if (built) {
            super.updateHeader();
        }
    }

    @Override
    public void onShow() {
        // The order is build, then beforeShow, then the group's show, then onActivate. A subclass
        // can rely on its components existing in all three hooks.
        ensureBuilt();
        beforeShow();
        super.onShow();
        onActivate();
    }

    @Override
    public void onHide() {
        // Hiding runs in the reverse order of showing: the group's hide comes first, then
        // onDeactivate.
        super.onHide();
        onDeactivate();
    }

    @Override
    public void onSelect() {
        ensureBuilt();
        super.onSelect();
    }

    /** Called before the section is shown. */
    public void beforeShow() {
    }

    protected void onActivate() {
    }

    protected void onDeactivate() {
    }

    protected void onDispose() {
    }

    /** Frees what the section holds; the group calls it when it closes. */
    public void dispose() {
        onDispose();
    }

    public boolean isDocked() {
        return docked;
    }

    public void setDocked(boolean docked) {
        this.docked = docked;
    }

    /** The count of samples the section keeps of the data it shows over time; 0 for none. */
    public int getSampleCount() {
        return 0;
    }

    /** Sections that show what others computed refresh after them. */
    public boolean isAfterRefresh() {
        return false;
    }

    /** Reads its data again: updates the contents and the header. */
    public void refresh() {
        // Contents are updated before the header, so the header is drawn from the new data.
        onRefresh();
        updateHeader();
    }

    protected void onRefresh() {
        updateContents();
    }

    public void updateContents() {
    }

    public void clear() {
    }

    public void saveState() {
    }

    public void onSessionStarted() {
        updateHeader();
    }

    public void onSessionStopped() {
        updateHeader();
    }

    public void onSnapshotOpened() {
        updateHeader();
    }

    public void onRecordingChanged() {
        updateHeader();
    }

    public void onConfigChanged() {
    }

    public void onLiveDataChanged() {
    }

    public void onRefreshed() {
    }

    public void recordingStarted() {
    }

    public void recordingStopped() {
    }

    /** The settings of the view that View Settings shows, null for none. */
    public SettingsView getStatusProvider() {
        return null;
    }

    /** Shows the view's settings: OK applies them to the view ({@link #applySettings()}), Cancel leaves it as it was. */
    public void showOptions() {
        // With no settings view nothing happens. The view is refreshed only when the settings view
        // reports it was not cancelled once setVisible returns.
        SettingsView settings = getStatusProvider();
        if (settings != null) {
            settings.setVisible(true);
            if (!settings.isCancelled()) {
                applySettings();
            }
        }
    }

    /** The view's settings changed: it shows its data again with them. */
    public void applySettings() {
        refresh();
    }

    /** The action that starts what the section shows, null where there is none. */
    public BaseAction getTriggerAction() {
        return null;
    }

    protected void updateActions(ActionUpdater updater) {
    }

    protected void invalidateActions(ActionInvalidator invalidator) {
    }
}
