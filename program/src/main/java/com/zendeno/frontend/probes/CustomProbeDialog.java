/*
 * Edits a single custom probe in a tabbed dialog. The dialog works in one of two modes. With a
 * CustomProbeList page it takes the probe list from that page; without one it reads the window
 * session's custom probe settings. editProbe starts each edit: it resets the cancel and change
 * flags, creates a new probe when given null, listens to the probe for changes, rebuilds the
 * probe-set combo model that the tabs read through initializeSources, and refreshes every tab.
 * cancel asks for confirmation when there are unsaved changes, and hiding the dialog removes the
 * change listener again.
 */
package com.zendeno.frontend.probes;

import com.welneria.framework.gui.DialogOption;
import com.zendeno.install.PathUtils;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.SettingsBase;
import com.zendeno.session.probe.CustomProbe;
import com.zendeno.session.probe.CustomProbeEntry;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.savedlist.ItemEditDialog;
import com.zendeno.frontend.config.probes.custom.CallTreeTab;
import com.zendeno.frontend.config.probes.custom.ControlObjectsTab;
import com.zendeno.frontend.config.probes.custom.CustomProbeTab;
import com.zendeno.frontend.config.probes.custom.EventsTab;
import com.zendeno.frontend.config.probes.custom.GeneralTab;
import com.zendeno.frontend.config.probes.custom.InterceptionTab;
import com.zendeno.frontend.config.probes.custom.PayloadTab;
import com.zendeno.frontend.config.probes.custom.TelemetryTab;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class CustomProbeDialog extends ItemEditDialog {
    private CustomProbeList parentPage;
    private CustomProbe probe;
    private List<CustomProbeTab> tabs;
    /**
     * Holds the entries of the probe being edited. It is shared by the tabs and rebuilt by
     * refreshProbeSets.
     */
    private DefaultComboBoxModel<CustomProbeEntry> probeSetModel;

    public CustomProbeDialog(CustomProbeList page) {
        super(page.getContext());
        parentPage = page;
        initDialog();
    }

    public CustomProbeDialog(FrontendWindow parent) {
        super(parent);
        initDialog();
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        layoutTabs();
    }

    @Override
    protected String getHelpId() {
        return "zendeno.sessions.probes.custom";
    }

    public DefaultComboBoxModel<CustomProbeEntry> initializeSources() {
        return probeSetModel;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        probeSetModel = new DefaultComboBoxModel<CustomProbeEntry>();
    }

    public List<CustomProbe> getCustomProbes() {
        if (isSessionMode()) {
            return getSessionContext().getSettings().getCustomProbeSettings().getItems();
        }
        // In list mode this returns a copy of the page's probes, not the live list.
        return parentPage.getItemsCopy();
    }

    public CustomProbe getProbe() {
        return probe;
    }

    /** Without a list page the dialog edits the probes of the window's session. */
    private boolean isSessionMode() {
        return parentPage == null;
    }

    private CustomProbeDialog getSessionContext() {
        return this;
    }

    /** The settings of the session the probe is edited in. */
    public SessionConfig getSettings() {
        return getSessionConfig();
    }

    /** A new edit: not cancelled, nothing changed yet. */
    private void prepareEdit() {
        setCancelled(false);
        setChanged(false);
    }

    @Override
    protected String getDialogTitle() {
        return "Custom Probe";
    }

    public void editProbe(CustomProbe cp) {
        // The probe field is assigned before anything else, so that later steps and callbacks see
        // the new probe.
        probe = cp;
        prepareEdit();
        selectTab(GeneralTab.TAB_NAME);
        if (cp == null) {
            setDialogTitle("Create Custom Probe");
            probe = new CustomProbe();
        } else {
            setDialogTitle("Modify Custom Probe");
        }
        // This listener is removed in setVisible(false). Each edit adds it again for its own
        // probe.
        probe.addChangeListener(this);
        refreshProbeSets();
        // This overrides the selection kept by refreshProbeSets, so every edit starts on the first
        // entry. For a probe with no entries, getElementAt(0) returns null, so nothing is
        // selected.
        probeSetModel.setSelectedItem(probeSetModel.getElementAt(0));
        refreshTabs();
        // Both flags are cleared last, after the tabs have loaded the probe, so the edit starts
        // unmodified.
        setDiscarding(false);
        setModified(false);
    }

    public void refreshTabs() {
        for (CustomProbeTab tab : tabs) {
            tab.refresh();
        }
    }

    @Override
    public void showTab(String tabName) {
        // Every tab whose name matches is activated. An unknown name activates none.
        for (CustomProbeTab tab : tabs) {
            if (tab.getName().equals(tabName)) {
                tab.activate();
            }
        }
    }

    @Override
    public synchronized void cancel() {
        // Answering NO returns without cancelling, so the dialog and its changes stay as they are.
        // The confirmation is asked only when something was modified.
        if (isModified()) {
            if (FrontendUi.askEnum(this, "Confirm cancel", "Discard all changes to this custom probe?", DialogOption.YES, DialogOption.NO,
                    3) == DialogOption.NO) {
                return;
            }
        }

        // brief pause before the changes are discarded
        if (isModified() && PathUtils.FEATURE_FLAGS.isEnabled()) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
        }

        // The discarding flag is set before the base class cancels.
        setDiscarding(true);
        super.cancel();
    }

    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        if (!b && probe != null) {
            probe.removeChangeListener(this);
        }
    }

    @Override
    protected void createTabs() {
        // The order of this list is the tab order, and it is also the order in which refreshTabs
        // and layoutTabs visit the tabs.
        tabs = new ArrayList<CustomProbeTab>();
        tabs.add(new GeneralTab(this));
        tabs.add(new InterceptionTab(this));
        tabs.add(new PayloadTab(this));
        tabs.add(new CallTreeTab(this));
        tabs.add(new TelemetryTab(this));
        tabs.add(new EventsTab(this));
        tabs.add(new ControlObjectsTab(this));

        for (CustomProbeTab tab : tabs) {
            if (tab.isNested()) {
                addNestedTab(null, tab.getName(), tab.getTabContent());
            } else {
                addTab(tab.getName(), tab.getTabContent());
            }
            registerTab(tab, tab.getName());
        }

        layoutTabs();
    }

    @Override
    protected boolean usesTabs() {
        return true;
    }

    private void layoutTabs() {
        for (CustomProbeTab tab : tabs) {
            attachTab(tab);
        }
    }

    public void refreshProbeSets() {
        CustomProbeEntry selectedSet = (CustomProbeEntry) probeSetModel.getSelectedItem();
        // removeAllElements also clears the selection, so the previous selection is saved first.
        // It is matched again by id, not by object identity. Example: if the entry with id "A" was
        // selected and the probe now holds a new object with id "A", that new object is selected.
        // If no id matches, DefaultComboBoxModel selects the first element added.
        probeSetModel.removeAllElements();
        for (CustomProbeEntry cse : probe.getEntries()) {
            probeSetModel.addElement(cse);
            if (selectedSet != null && cse.getId().equals(selectedSet.getId())) {
                probeSetModel.setSelectedItem(cse);
            }
        }
    }

    @Override
    public SettingsBase getEditedItem() {
        return getProbe();
    }

    @Override
    public void editItem(SettingsBase settings) {
        // The cast fails with ClassCastException for any settings that are not a CustomProbe.
        editProbe((CustomProbe) settings);
    }

}
