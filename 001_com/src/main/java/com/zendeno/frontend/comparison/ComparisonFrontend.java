package com.zendeno.frontend.comparison;

import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.base.actions.HelpAction;
import com.zendeno.frontend.base.actions.IntegrationWizardAction;
import com.zendeno.frontend.base.actions.NewSessionAction;
import com.zendeno.frontend.comparison.model.ComparisonResult;
import com.zendeno.frontend.comparison.wizard.ComparisonPageList;
import com.zendeno.frontend.probecomparison.ProbeComparisonGroup;
import com.zendeno.session.AppContext;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import net.miginfocom.swing.MigLayout;

/**
 * The window that compares snapshots: the snapshots it compares, the other snapshots open in the
 * program that it offers for a comparison, the comparisons it offers (the probe comparisons) and
 * the results of the comparisons made.
 */
public class ComparisonFrontend extends DialogHost {

    private final DefaultListModel<File> snapshots = new DefaultListModel<>();
    private final DefaultListModel<File> offeredFiles = new DefaultListModel<>();
    private final List<ComparisonResult> results = new ArrayList<>();
    private ComparisonPageList comparisonPages;
    private NewSessionAction newSessionAction;
    private IntegrationWizardAction serverWizardAction;
    private IntegrationWizardAction remoteWizardAction;
    private IntegrationWizardAction moreWizardsAction;
    private HelpAction helpAction;

    public ComparisonFrontend() {
        initFrame(false);
    }

    @Override
    protected void createActions() {
        super.createActions();
        registerAction(newSessionAction = new NewSessionAction(this));
        registerAction(serverWizardAction = new IntegrationWizardAction("New Server Integration", "Integrate the profiler with an application server", 0));
        registerAction(remoteWizardAction = new IntegrationWizardAction("New Remote Integration", "Prepare a JVM on a remote machine for profiling", 0));
        registerAction(moreWizardsAction = new IntegrationWizardAction("More Integration Wizards", "Choose one of all integration wizards", 0));
        registerAction(helpAction = new HelpAction(getWindowName()));
    }

    @Override
    public NewSessionAction getNewSessionAction() {
        return newSessionAction;
    }

    @Override
    public IntegrationWizardAction getAppServerWizardAction() {
        return serverWizardAction;
    }

    @Override
    public IntegrationWizardAction getNewServerIntegrationAction() {
        return serverWizardAction;
    }

    @Override
    public IntegrationWizardAction getIntegrationWizardAction() {
        return remoteWizardAction;
    }

    @Override
    public IntegrationWizardAction getMoreWizardsAction() {
        return moreWizardsAction;
    }

    @Override
    public HelpAction getHelpAction() {
        return helpAction;
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        comparisonPages = new ProbeComparisonGroup(this, AppContext.getInstance().getComparisonSettings());
    }

    /** The comparisons and the dialog that runs them. */
    public ComparisonPageList getComparisonPages() {
        return comparisonPages;
    }

    /** Offers a snapshot file that was opened elsewhere in the program. */
    public void addFile(File file) {
        if (!offeredFiles.contains(file) && !snapshots.contains(file)) {
            offeredFiles.addElement(file);
        }
    }

    /** Adds a snapshot file to the ones compared. */
    public void addSnapshot(File file) {
        offeredFiles.removeElement(file);
        if (!snapshots.contains(file)) {
            snapshots.addElement(file);
        }
        comparisonPages.getCurrent().add(file);
    }

    /** The results of the comparisons made in the window. */
    public List<ComparisonResult> getResults() {
        return results;
    }

    @Override
    protected void layoutPanels(JPanel contentPane) {
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                createListPanel("Snapshots to compare:", snapshots),
                createListPanel("Other open snapshots:", offeredFiles));
        split.setResizeWeight(0.7);
        contentPane.add(split, BorderLayout.CENTER);
    }

    private static JPanel createListPanel(String title, DefaultListModel<File> model) {
        JPanel panel = new JPanel(new MigLayout("insets 5, wrap", "[grow]", "[][grow]"));
        panel.add(new JLabel(title));
        panel.add(new JScrollPane(new JList<>(model)), "grow");
        return panel;
    }

    @Override
    protected String getFrameTitleBase() {
        return "Snapshot Comparison";
    }

    @Override
    protected String getMainMenuName() {
        return "Comparison";
    }

    @Override
    public String getWindowName() {
        return "ComparisonFrame";
    }
}
