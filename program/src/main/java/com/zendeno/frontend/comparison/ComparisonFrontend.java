package com.zendeno.frontend.comparison;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.filechooser.MultiFileChooser;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.core.snapshot.SnapshotException;
import com.zendeno.core.viewstate.telemetry.ComparisonKind;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.SnapshotFormat;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.base.actions.HelpAction;
import com.zendeno.frontend.base.actions.IntegrationWizardAction;
import com.zendeno.frontend.base.actions.NewSessionAction;
import com.zendeno.frontend.comparison.model.ComparisonResult;
import com.zendeno.frontend.comparison.model.ComparisonValue;
import com.zendeno.frontend.comparison.result.ComparisonException;
import com.zendeno.frontend.comparison.settings.ProbeHotSpotComparisonSettings;
import com.zendeno.frontend.comparison.settings.TelemetryComparisonSettings;
import com.zendeno.frontend.comparison.wizard.Comparison;
import com.zendeno.frontend.comparison.wizard.ComparisonPageList;
import com.zendeno.frontend.comparison.wizard.ComparisonSelectionPage;
import com.zendeno.frontend.probecomparison.ProbeComparisonGroup;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.session.AppContext;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.SynchronousQueue;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import net.miginfocom.swing.MigLayout;

/**
 * The window that compares snapshots: the snapshots it compares (added from a file chooser or from
 * the other snapshots open in the program, which it offers, and put in order), the comparisons it
 * offers in a tree (the probe comparisons), the pages of the chosen comparison, which it shows in
 * turn, and the results of the comparisons made, one tab each.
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
    private final List<Action> comparisonActions = new ArrayList<>();
    private Action compareAction;
    private Action settingsAction;
    private JList<File> snapshotList;
    private JList<File> offeredList;
    private JTree comparisonTree;
    private HintLabel descriptionLabel;
    private JTabbedPane resultTabs;
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cards = new JPanel(cardLayout);
    private final JLabel pageTitle = new JLabel();
    private final JPanel pageHolder = new JPanel(new BorderLayout());
    private final JLabel refusalLabel = new JLabel();
    private final JButton nextButton = new JButton();
    /**
     * A SynchronousQueue holds nothing. The Next and Cancel buttons hand their answer straight to
     * the thread waiting in showPage, and a click while no page waits is dropped.
     */
    private final SynchronousQueue<Boolean> answers = new SynchronousQueue<>();
    /**
     * This is read and written only on the event thread: from the Compare action, and from
     * showResult through invokeLater. It keeps Compare disabled until the running comparison has
     * ended.
     */
    private boolean running;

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
        // Help is keyed by this window's name.
        registerAction(helpAction = new HelpAction(getWindowName()));
        createAction("Add Snapshots", "Add snapshot files to the comparison", this::chooseSnapshots);
        createAction("Add Open Snapshots", "Add the selected open snapshots to the comparison", () -> {
            for (File file : offeredList.getSelectedValuesList()) {
                addSnapshot(file);
            }
        });
        createAction("Remove", "Remove the selected snapshots from the comparison", this::removeSnapshots);
        createAction("Move Up", "Compare the selected snapshot earlier", () -> moveSnapshot(-1));
        createAction("Move Down", "Compare the selected snapshot later", () -> moveSnapshot(1));
        compareAction = createAction("Compare", "Run the comparison chosen in the tree", this::startComparison);
        // This action is enabled only while the selected tab carries a SettingsView, so the cast
        // and the call never meet a tab without one.
        settingsAction = createAction("View Settings", "Change the view settings of the selected result's comparison", () ->
                ((SettingsView<?>) ((JComponent) resultTabs.getSelectedComponent()).getClientProperty(SettingsView.class)).setVisible(true));
    }

    private Action createAction(String name, String description, Runnable task) {
        BaseAction action = new BaseAction(name) {
            @Override
            public void actionPerformed(ActionEvent e) {
                task.run();
            }
        };
        action.putValue(Action.SHORT_DESCRIPTION, description);
        registerAction(action);
        // Every action made here goes, in this order, into both the menu and the tool bar.
        comparisonActions.add(action);
        return action;
    }

    @Override
    public NewSessionAction getNewSessionAction() {
        return newSessionAction;
    }

    /**
     * The application server wizard and the new server integration share the one action.
     */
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
        // The tree and every run use this group's comparisons, its selection and its queue.
        comparisonPages = new ProbeComparisonGroup(this, AppContext.getInstance().getComparisonSettings());
        snapshotList = new JList<>(snapshots);
        offeredList = new JList<>(offeredFiles);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Comparisons");
        for (Comparison comparison : comparisonPages.getComparisons()) {
            // Each node holds its Comparison, and toString gives the title the tree shows.
            root.add(new DefaultMutableTreeNode(comparison));
        }
        comparisonTree = new JTree(root);
        descriptionLabel = new HintLabel(" ");
        resultTabs = new JTabbedPane();
        refusalLabel.setForeground(Color.RED);
        // offer never blocks the event thread. It succeeds only while showPage is waiting in take.
        nextButton.addActionListener(e -> answers.offer(true));
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> answers.offer(false));
        JPanel pagePanel = new JPanel(new MigLayout("insets 5, wrap", "[grow]", "[][grow][][]"));
        pagePanel.add(pageTitle);
        pagePanel.add(pageHolder, "grow");
        pagePanel.add(refusalLabel, "growx");
        pagePanel.add(nextButton, "split 2, tag ok");
        pagePanel.add(cancelButton, "tag cancel");
        cards.add(resultTabs, "results");
        cards.add(pagePanel, "page");
        // Compare needs at least two snapshots, so the count is checked whenever files are added
        // or removed. moveSnapshot removes and re-adds, so it needs no contentsChanged handling.
        snapshots.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                updateActions();
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                updateActions();
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
            }
        });
        comparisonTree.addTreeSelectionListener(e -> {
            Comparison comparison = getChosenComparison();
            descriptionLabel.setText(comparison == null ? " " : comparison.getDescription());
            updateActions();
        });
        resultTabs.addChangeListener(e -> updateActions());
        // This relies on createActions having made compareAction and settingsAction before the
        // components are created.
        updateActions();
    }

    @Override
    protected void populateMenu(JMenu menu) {
        for (Action action : comparisonActions) {
            menu.add(action);
        }
    }

    @Override
    protected void populateToolBar(MenuBuilder toolBar) {
        for (Action action : comparisonActions) {
            toolBar.addButton(action, MenuBuilder.PRIMARY);
        }
    }

    /** The comparisons and the dialog that runs them. */
    public ComparisonPageList getComparisonPages() {
        return comparisonPages;
    }

    /** Offers a snapshot file that was opened elsewhere in the program. */
    public void addFile(File file) {
        // A file is offered at most once, and never while it is already compared.
        if (!offeredFiles.contains(file) && !snapshots.contains(file)) {
            offeredFiles.addElement(file);
        }
    }

    /** Adds a snapshot file to the ones compared. */
    public void addSnapshot(File file) {
        // A file lives in only one of the two lists. Taking it as a snapshot withdraws the offer.
        offeredFiles.removeElement(file);
        if (!snapshots.contains(file)) {
            snapshots.addElement(file);
        }
        // The selection ignores duplicates, so adding a file twice keeps one entry.
        comparisonPages.getCurrent().add(file);
    }

    private void chooseSnapshots() {
        MultiFileChooser chooser = MultiFileChooser.self().setParent(getFrame()).setTitle("Add snapshots").setMultiSelectionEnabled(true)
                .setDirectory(new File(AppContext.getInstance().getGeneralSettings().getDirectorySettings().getSnapshotDirectory()));
        SnapshotFormat.addFileFilters(chooser);
        if (chooser.show()) {
            for (File file : chooser) {
                addSnapshot(file);
            }
        }
    }

    /** Removes the selected snapshots; those open in the program are offered again. */
    private void removeSnapshots() {
        for (File file : snapshotList.getSelectedValuesList()) {
            snapshots.removeElement(file);
            // Removed files open elsewhere in the program go back to the offered list. Others are
            // dropped.
            if (FrontendApplication.getInstance().getOpenFiles().contains(file)) {
                addFile(file);
            }
        }
        // The selection is rebuilt from the list model, so the compared order is the order shown.
        comparisonPages.getCurrent().setFiles(Collections.list(snapshots.elements()));
    }

    private void moveSnapshot(int offset) {
        int index = snapshotList.getSelectedIndex();
        // A move past either end does nothing. For example, index 0 with offset -1 gives -1.
        if (index >= 0 && index + offset >= 0 && index + offset < snapshots.size()) {
            // This removes, then inserts at the target. For example, index 1 moved down (offset 1)
            // is reinserted at 2, after the element that shifted into 1.
            snapshots.add(index + offset, snapshots.remove(index));
            snapshotList.setSelectedIndex(index + offset);
            comparisonPages.getCurrent().setFiles(Collections.list(snapshots.elements()));
        }
    }

    /** The comparison chosen in the tree, null if none is. */
    private Comparison getChosenComparison() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) comparisonTree.getLastSelectedPathComponent();
        // The root node holds a String, not a Comparison, so selecting it counts as no choice.
        return node != null && node.getUserObject() instanceof Comparison ? (Comparison) node.getUserObject() : null;
    }

    private void updateActions() {
        // Compare needs no run in progress, a chosen comparison and at least two snapshots.
        compareAction.setEnabled(!running && getChosenComparison() != null && snapshots.size() >= 2);
        JComponent tab = (JComponent) resultTabs.getSelectedComponent();
        settingsAction.setEnabled(tab != null && tab.getClientProperty(SettingsView.class) != null);
    }

    /**
     * Runs the chosen comparison on the snapshots as the command line export runs it, by the steps
     * of its page list: the pages are shown in the window, and the result is shown once the last
     * page is finished.
     */
    private void startComparison() {
        final Comparison comparison = getChosenComparison();
        // Compare is disabled before any work is queued, so a second click cannot start a parallel
        // run.
        running = true;
        updateActions();
        // The comparison is made active before reset and showPage, since both act only on the
        // active comparison.
        comparisonPages.setActive(comparison);
        comparison.load();
        // The files take the selection's order, through Selection.order.
        comparison.loadFiles(Collections.list(snapshots.elements()));
        // Steps reached in an earlier run are forgotten, so waitFor cannot see an old completion.
        comparisonPages.reset();
        comparisonPages.showPage(ComparisonPageList.CHOOSE_COMPARISON);
        // The waiting happens off the event thread. The pages run on the queue and need the event
        // thread for invokeAndWait and for the buttons, so waiting on the event thread would hang.
        new Thread(() -> {
            ComparisonResult result = null;
            String error = null;
            // A cancel or an interruption leaves both the result and the error null, so the window
            // just returns to the results.
            if (comparisonPages.waitFor(ComparisonPageList.DIALOG_COMPLETED)) {
                try {
                    result = comparisonPages.createResult(comparison);
                } catch (SnapshotException | ComparisonException e) {
                    error = e.getMessage();
                }
            }
            final ComparisonResult shown = result;
            final String message = error;
            // Swing components are touched only on the event thread.
            SwingUtilities.invokeLater(() -> showResult(comparison, shown, message));
        }, "comparison result").start();
    }

    /**
     * Shows a page of the running comparison with the message of its refusal (null for none) and
     * waits, off the event thread, until the user goes on (true) or cancels (false).
     */
    public boolean showPage(final ComparisonSelectionPage page, final String refusal) {
        SwingUtilities.invokeLater(() -> {
            List<ComparisonSelectionPage> pages = page.getComparison().getPages();
            pageTitle.setText(page.getComparison().getTitle() + ": " + page.getPageTitle());
            pageHolder.removeAll();
            pageHolder.add(page, BorderLayout.CENTER);
            // A null refusal clears the message left by an earlier refusal.
            refusalLabel.setText(refusal);
            // The comparison is by identity, so only the page object that is last in the list is
            // labelled Finish.
            nextButton.setText(pages.get(pages.size() - 1) == page ? "Finish" : "Next");
            cardLayout.show(cards, "page");
            cards.revalidate();
            cards.repaint();
        });
        try {
            return answers.take();
        } catch (InterruptedException e) {
            // An interruption counts as a cancel, and the flag is set again for the caller.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** Back from the pages: the result in a tab of its own (its labelled parameters), or the error. */
    private void showResult(Comparison comparison, ComparisonResult result, String error) {
        // Cleared before updateActions at the end, so Compare is enabled again.
        running = false;
        cardLayout.show(cards, "results");
        if (error != null) {
            // The error is shown even without a result, and the window has already gone back to
            // the results.
            FrontendUi.showMessage(getFrame(), "Comparison failed", error, JOptionPane.ERROR_MESSAGE);
        }
        if (result != null) {
            results.add(result);
            DefaultTableModel model = new DefaultTableModel(new Object[] {"Parameter", "Value"}, 0);
            for (ComparisonValue value : result.getContext().getParameters().values()) {
                // Parameters without a label are used, not shown. The exports skip them too.
                if (value.getLabel() != null) {
                    model.addRow(new Object[] {value.getLabel(), value.getValue()});
                }
            }
            JTable table = new JTable(model);
            // With no default editor, the cells cannot be edited.
            table.setDefaultEditor(Object.class, null);
            JScrollPane tab = new JScrollPane(table);
            // The property may be null; updateActions then keeps View Settings disabled for this
            // tab.
            tab.putClientProperty(SettingsView.class, createSettingsView(comparison.getId()));
            resultTabs.addTab(comparison.getTitle(), tab);
            resultTabs.setSelectedComponent(tab);
        }
        updateActions();
    }

    /** The view settings of a comparison's results; the probe call tree comparison has none. */
    private SettingsView<ComparisonFrontend> createSettingsView(String comparisonId) {
        // Ids other than these two get no settings view.
        if (comparisonId.equals("ProbeHotSpots")) {
            return new ProbeHotSpotComparisonSettings(this);
        } else if (comparisonId.equals("ProbeTelemetry")) {
            return new TelemetryComparisonSettings(this, ComparisonKind.PROBE_TELEMETRY);
        }
        return null;
    }

    /** The results of the comparisons made in the window. */
    public List<ComparisonResult> getResults() {
        return results;
    }

    @Override
    protected void layoutPanels(JPanel contentPane) {
        JSplitPane lists = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                createListPanel("Snapshots to compare:", snapshotList),
                createListPanel("Other open snapshots:", offeredList));
        // The snapshot list takes 70% of any extra height, the offered list 30%.
        lists.setResizeWeight(0.7);
        JPanel treePanel = createListPanel("Comparisons:", comparisonTree);
        // wmin 0 lets a long description shrink with the panel instead of widening it.
        treePanel.add(descriptionLabel, "growx, wmin 0");
        JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treePanel, cards);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, lists, right);
        // The lists take 30% of any extra width, the tree and pages 70%.
        split.setResizeWeight(0.3);
        contentPane.add(split, BorderLayout.CENTER);
    }

    private static JPanel createListPanel(String title, JComponent list) {
        JPanel panel = new JPanel(new MigLayout("insets 5, wrap", "[grow]", "[][grow]"));
        panel.add(new JLabel(title));
        panel.add(new JScrollPane(list), "grow");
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
