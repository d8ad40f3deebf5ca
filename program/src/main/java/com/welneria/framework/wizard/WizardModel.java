package com.welneria.framework.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import com.welneria.framework.gui.CustomDialog;

import net.miginfocom.swing.MigLayout;

/**
 * A wizard: a row of steps, each shown by a page ({@link WizardStep}), with the list of the steps
 * ({@link PhaseTree}) beside them, in a modal {@link WizardDialog}. Steps are added with addStep
 * in defineSteps (or registerSteps) and defined again by rebuildSteps. A step is shown by the page
 * bound to it (bindPage), else by the page named as the step, else by the registered pages that
 * no step is bound to, in the order of those steps (addPage, registerPage).
 * <p>
 * Next leaves a page only if it passes its checks, then runs the actions pages have scheduled and
 * shows the next step; on the last step it finishes. Back returns to the step before, passing
 * over the steps that isStepEnabled refuses, and a click in the step list goes to a step already
 * reached. Each step shown is announced to showStep and onCommand. Cancel (Escape, the close box)
 * goes through confirmCancel and cancel. A wizard that uses tabs (usesTabs) shows the tabs that
 * createTabs adds instead, with OK and Cancel.
 * <p>
 * The wizard is built once (init, or initWizard, initDialog): initComponents (createTabs and the
 * steps), initRootPane, setupDialog and setupHelp.
 */
public class WizardModel extends JPanel {
    /** The command a wizard whose rest is deferred gets when Next is pressed on its last step. */
    private static final String DEFINE_REST = "defineRest";

    /**
     * Set in the constructor. It is null only while the JPanel constructor runs, which is why the
     * overrides below check for null.
     */
    private final WizardDialog dialog;
    private final List<String> stepKeys = new ArrayList<String>();
    private final Map<String, String> stepTitles = new HashMap<String, String>();
    private final List<WizardStep> pages = new ArrayList<WizardStep>();
    private final Map<String, WizardStep> boundPages = new HashMap<String, WizardStep>();
    private final List<WizardAction> scheduled = new ArrayList<WizardAction>();
    private final Map<String, Component> tabContents = new LinkedHashMap<String, Component>();
    private final Map<String, String> tabParents = new HashMap<String, String>();
    private final Map<Object, String> tabNames = new HashMap<Object, String>();
    private PhaseTree phaseTree;
    private JPanel pagePanel;
    private JTabbedPane tabPane;
    private ProgressMonitor progressMonitor;
    private String currentStep;
    /**
     * Highest index in stepKeys shown so far, -1 before any. The step list can enter steps only up
     * to it.
     */
    private int reached = -1;
    private boolean built;
    /**
     * True while scheduled actions run. Step-list navigation and Back are off meanwhile.
     */
    private boolean busy;
    /**
     * Set true on every show, so any close but finish counts as cancelled.
     */
    private boolean cancelled;
    private boolean modified;
    private boolean discarding;
    private boolean restDeferred;
    private String failedPage;

    /** A wizard opened from the given window (or none) with the given title. */
    public WizardModel(Window owner, String title) {
        super(new BorderLayout());
        // The dialog adds this panel to itself, so it exists before init.
        dialog = new WizardDialog(this);
        dialog.setTitle(title);
        dialog.setOriginatingWindow(owner);
    }

    /** Builds the wizard, once. */
    protected void init() {
        // Guards the several entry points (init, initWizard, initDialog, setVisible) against
        // building twice.
        if (built) {
            return;
        }
        built = true;
        initComponents();
        initRootPane();
        setupDialog();
        setupHelp();
    }

    protected void initWizard() {
        init();
    }

    protected void initDialog() {
        init();
    }

    protected void initComponents() {
        // Must exist before rebuildSteps, which fills it.
        phaseTree = new PhaseTree(this);
        progressMonitor = new ProgressMonitor();
        // Shown only while scheduled actions run.
        progressMonitor.setVisible(false);
        JPanel stepList = new JPanel(new MigLayout("insets dialog, wrap", "[grow, fill]", "[grow, fill][]"));
        stepList.add(phaseTree);
        JComponent extra = createExtraPanel();
        if (extra != null) {
            stepList.add(extra);
        }
        stepList.setVisible(isStepListVisible());
        add(stepList, BorderLayout.WEST);
        // pagePanel is created only without tabs. registerPage, and entering a step that has a
        // page, need it.
        if (usesTabs()) {
            tabPane = new JTabbedPane();
            add(tabPane, BorderLayout.CENTER);
            JButton okButton = new JButton("OK");
            JButton cancelButton = new JButton("Cancel");
            okButton.addActionListener(e -> finish());
            cancelButton.addActionListener(e -> confirmCancel());
            JPanel buttons = new JPanel(new MigLayout("insets dialog", "push[][]"));
            buttons.add(okButton, "sg buttons");
            buttons.add(cancelButton, "sg buttons");
            add(buttons, BorderLayout.SOUTH);
            // Runs before the change listener is added, so tabs attached here don't call showTab.
            createTabs();
            tabPane.addChangeListener(e -> {
                int index = tabPane.getSelectedIndex();
                // -1 when no tab is left.
                if (index >= 0) {
                    showTab(tabPane.getTitleAt(index));
                }
            });
        } else {
            pagePanel = new JPanel(new CardLayout());
            add(pagePanel, BorderLayout.CENTER);
            progressMonitor.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
            add(progressMonitor, BorderLayout.SOUTH);
        }
        // Fills the step list and updates navigation, so it comes after the tree and panels exist.
        rebuildSteps();
    }

    /** Escape cancels the wizard. */
    protected void initRootPane() {
        // Bound on the dialog's root pane (getRootPane is overridden), so Escape works from any
        // focused component in it.
        getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                confirmCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    protected void setupDialog() {
    }

    protected void setupHelp() {
    }

    /** A component below the list of steps, or null. */
    protected JComponent createExtraPanel() {
        return null;
    }

    protected void defineSteps() {
        // By default the steps come from registerSteps; a subclass may override either.
        registerSteps();
    }

    protected void registerSteps() {
    }

    public void addStep(String key, String title) {
        // Keys aren't checked for duplicates. A repeated key is listed twice but keeps the last
        // title.
        stepKeys.add(key);
        stepTitles.put(key, title);
    }

    public List<String> getStepKeys() {
        // A copy; changing it doesn't touch the steps.
        return new ArrayList<String>(stepKeys);
    }

    /** Defines the steps again (defineSteps) and shows them in the step list. */
    public void rebuildSteps() {
        // Both are cleared first so defineSteps starts from nothing.
        stepKeys.clear();
        stepTitles.clear();
        defineSteps();
        phaseTree.clearPhases();
        for (String key : stepKeys) {
            WizardStep page = getPage(key);
            // Pages are looked up now, so a page registered after this shows no description in the
            // list.
            phaseTree.addPhase(key, stepTitles.get(key), page == null ? null : page.getDescription());
        }
        phaseTree.refreshTree();
        // A current step that is no longer defined is dropped; reached keeps its index.
        if (currentStep != null && !stepKeys.contains(currentStep)) {
            currentStep = null;
        }
        if (currentStep != null) {
            phaseTree.selectPhase(currentStep);
        }
        updateNavigation();
    }

    /** Forgets the steps shown so far: the wizard starts again at the start step. */
    public void resetSteps() {
        currentStep = null;
        // The next show, or goToNextStep, then enters the start step.
        reached = -1;
    }

    protected String getStartStep() {
        // null when no steps are defined; the wizard then enters none on show.
        return stepKeys.isEmpty() ? null : stepKeys.get(0);
    }

    public String getCurrentStep() {
        return currentStep;
    }

    public void registerPage(WizardStep page) {
        // Registering twice is ignored. The page's name is its card key in the CardLayout.
        if (!pages.contains(page)) {
            pages.add(page);
            pagePanel.add(page, page.getName());
        }
    }

    public void addPage(WizardStep page) {
        registerPage(page);
    }

    public void bindPage(WizardStep page, String step) {
        registerPage(page);
        // A later bind of the same step replaces the page; the earlier page stays registered.
        boundPages.put(step, page);
    }

    /** The page that shows the step, or null. */
    protected WizardStep getPage(String step) {
        WizardStep page = boundPages.get(step);
        if (page != null) {
            return page;
        }
        for (WizardStep registered : pages) {
            // Calls equals on step, so step must not be null.
            if (step.equals(registered.getName())) {
                return registered;
            }
        }
        // Fallback by position: the n-th step without a bound page takes the n-th registered page
        // without a binding. With steps a, b, c, where b is bound, and unbound pages P, Q, a gets
        // P and c gets Q.
        List<WizardStep> unbound = new ArrayList<WizardStep>(pages);
        unbound.removeAll(boundPages.values());
        List<String> unboundSteps = new ArrayList<String>(stepKeys);
        unboundSteps.removeAll(boundPages.keySet());
        int index = unboundSteps.indexOf(step);
        return index >= 0 && index < unbound.size() ? unbound.get(index) : null;
    }

    /** Told of each step shown, after its page shows; a subclass may move on from here. */
    public void showStep(String step) {
    }

    /** Told of each step shown (its key) and of the command "defineRest". */
    public void onCommand(String command) {
    }

    protected boolean isStepEnabled(String step) {
        return true;
    }

    /** Leaves the current page if it passes its checks, then runs the scheduled actions and goes on. */
    public void nextStep() {
        WizardStep page = currentStep == null ? null : getPage(currentStep);
        // checkPage commits the page before the actions run, so they see its input. With no
        // current step there is nothing to check.
        if (page == null || checkPage(page)) {
            runScheduled(this::goToNextStep);
        }
    }

    /** Shows the next step without checking the current page; on the last step the page finishes. */
    public void goToNextStep() {
        // With no step shown yet, Next begins at the start step.
        String next = currentStep == null ? getStartStep() : phaseTree.getNextPhase(currentStep);
        if (next != null) {
            enterStep(next);
        } else if (restDeferred) {
            onCommand(DEFINE_REST);
        } else {
            // The last page decides how to finish; without one the wizard finishes itself.
            WizardStep page = getPage(currentStep);
            if (page != null) {
                page.onFinish();
            } else {
                finish();
            }
        }
    }

    /** Shows the step before the current one that can be edited. */
    public void previousStep() {
        // Nothing happens on the first step or when no step is shown.
        String previous = currentStep == null ? null : phaseTree.getPreviousPhase(currentStep);
        if (previous != null) {
            enterStep(previous);
        }
    }

    /** Goes to the step chosen in the step list; forward only past a current page that passes its checks. */
    public void navigateTo(String step) {
        // Ignored while actions run, or when the step is already shown.
        if (busy || step.equals(currentStep)) {
            return;
        }
        // Only forward moves check the current page. Going back leaves its input unchecked and
        // uncommitted.
        if (currentStep != null && stepKeys.indexOf(step) > stepKeys.indexOf(currentStep)) {
            WizardStep page = getPage(currentStep);
            if (page != null && !checkPage(page)) {
                // Puts the tree's selection back on the current step after the refused click.
                phaseTree.selectPhase(currentStep);
                return;
            }
        }
        enterStep(step);
    }

    /** Shows the step whose page has the given name. */
    public void showPage(String pageName) {
        // The first step whose page has this name wins; an unknown name does nothing.
        for (String step : stepKeys) {
            WizardStep page = getPage(step);
            if (page != null && pageName.equals(page.getName())) {
                if (!step.equals(currentStep)) {
                    enterStep(step);
                }
                return;
            }
        }
    }

    private void enterStep(String step) {
        // Set first so getPage, updateNavigation and the listeners see the new step.
        currentStep = step;
        reached = Math.max(reached, stepKeys.indexOf(step));
        WizardStep page = getPage(step);
        if (page != null) {
            // Clears any error the page showed when it was last left.
            page.showError(null, null);
            ((CardLayout) pagePanel.getLayout()).show(pagePanel, page.getName());
        }
        phaseTree.selectPhase(step);
        updateNavigation();
        showStep(step);
        // showStep may have moved on by entering another step, which has already run onCommand and
        // pageShown for that step. They are skipped here.
        if (!step.equals(currentStep)) {
            return;
        }
        onCommand(step);
        // Checked again, since onCommand may also move on.
        if (page != null && step.equals(currentStep)) {
            page.pageShown();
        }
    }

    /** Checks the page (validate) and reports what fails, then has it take its input (commitPage). */
    boolean checkPage(WizardStep page) {
        // Clears what an earlier check left, so a stale message isn't shown.
        page.setErrorMessage(null);
        page.setErrorComponent(null);
        if (!page.validate(this)) {
            // A page may fail without a message; then nothing is shown.
            if (page.getErrorMessage() != null) {
                page.showError(page.getErrorMessage(), page.getErrorComponent());
            }
            return false;
        }
        // commitPage can still refuse, which keeps the wizard on the page.
        return page.commitPage();
    }

    /** Brings the buttons of the current page and the step list up to date. */
    public void updateNavigation() {
        WizardStep page = currentStep == null ? null : getPage(currentStep);
        if (page != null) {
            // Back is on only while idle and when a step before exists.
            page.updateButtons(!busy && phaseTree.getPreviousPhase(currentStep) != null);
        }
        phaseTree.setActive(canNavigate());
    }

    public boolean canNavigate() {
        return !busy && currentStep != null;
    }

    /** The step a click on the given one goes to: that one if it can be entered, else the current one. */
    public String getNavigablePhase(String phase) {
        // A refused click leaves the wizard on the current step.
        return canEnterPhase(phase) ? phase : currentStep;
    }

    /** A step can be entered from the step list if it is enabled and has been reached before. */
    public boolean canEnterPhase(String phase) {
        // Steps past the furthest one reached can't be jumped to, only reached with Next.
        return isStepEnabled(phase) && stepKeys.indexOf(phase) <= reached;
    }

    public boolean isPhaseEditable(String phase) {
        return isStepEnabled(phase);
    }

    /** Adds work to run when the current page has been left forward (see {@link WizardAction}). */
    public void schedule(WizardAction action) {
        // Kept until the next runScheduled takes them all. If the page then fails its check, they
        // keep waiting.
        scheduled.add(action);
    }

    public ProgressMonitor getProgressMonitor() {
        return progressMonitor;
    }

    void markFailed(String pageName) {
        failedPage = pageName;
    }

    /** Runs the scheduled actions on a thread of their own, then the continuation if all succeeded. */
    private void runScheduled(final Runnable then) {
        // With nothing scheduled, the wizard continues at once on this thread, without the
        // progress display.
        if (scheduled.isEmpty()) {
            then.run();
            return;
        }
        // Copied and cleared first, so this batch runs once. Actions scheduled while it runs wait
        // for the next batch.
        final List<WizardAction> actions = new ArrayList<WizardAction>(scheduled);
        scheduled.clear();
        // Only a failure in this batch may choose the page to return to.
        failedPage = null;
        // Set before the thread starts, so step-list clicks are ignored until the batch ends.
        busy = true;
        updateNavigation();
        progressMonitor.setVisible(true);
        new Thread("wizard action") {
            @Override
            public void run() {
                boolean success = true;
                try {
                    // Stops at the first failing action. The rest of the batch is dropped, not
                    // rescheduled.
                    for (WizardAction action : actions) {
                        if (!action.run(WizardModel.this)) {
                            success = false;
                            break;
                        }
                    }
                } catch (RuntimeException | Error e) {
                    success = false;
                    throw e;
                } finally {
                    final boolean done = success;
                    // Wizard state is touched only on the event thread.
                    SwingUtilities.invokeLater(() -> {
                        busy = false;
                        progressMonitor.setVisible(false);
                        updateNavigation();
                        if (done) {
                            // The wizard moves on only after every action succeeded.
                            then.run();
                        } else if (failedPage != null) {
                            // On failure the wizard stays on the current page unless an action
                            // marked another.
                            showPage(failedPage);
                        }
                    });
                }
            }
        }.start();
    }

    /** Closes the wizard as completed. */
    public void finish() {
        // Finish runs pending actions first, and the wizard closes only if they all succeed.
        runScheduled(() -> {
            // Cleared because every show sets it true.
            cancelled = false;
            setVisible(false);
        });
    }

    /** Cancel, Escape and the close box come here; by default the wizard is cancelled. */
    public void confirmCancel() {
        cancel();
    }

    public void cancel() {
        // Set before closing. Closing the modal dialog releases the caller blocked in showWizard,
        // which then reads isCancelled.
        cancelled = true;
        setVisible(false);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /** Marks the edits of the wizard as thrown away (on cancel); cleared when the wizard shows again. */
    public void setDiscarding(boolean discarding) {
        this.discarding = discarding;
    }

    public boolean isDiscarding() {
        return discarding;
    }

    /** While the rest is deferred, Next on the last step sends the command "defineRest" instead of finishing. */
    public void setRestDeferred(boolean restDeferred) {
        this.restDeferred = restDeferred;
    }

    public boolean isRestDeferred() {
        return restDeferred;
    }

    /** Shows the wizard and waits until it is closed; it opens over the given dialog. */
    public void showWizard(CustomDialog parent) {
        // Replaces the window given to the constructor; it is used for placement.
        dialog.setOriginatingWindow(parent);
        setVisible(true);
    }

    public void showDialog(CustomDialog parent) {
        showWizard(parent);
    }

    /** Shows (and waits until it is closed) or closes the wizard's dialog. */
    @Override
    public void setVisible(boolean visible) {
        // dialog is null only while the JPanel constructor runs; then this acts on the panel
        // alone.
        if (dialog == null) {
            super.setVisible(visible);
        } else if (visible) {
            // Builds the wizard on first show.
            init();
            // If the dialog is already open, nothing is reset.
            if (!dialog.isVisible()) {
                // Presumed cancelled until finish clears it.
                cancelled = true;
                discarding = false;
                // Enters the start step only on first show or after resetSteps; otherwise the
                // wizard reopens where it was left.
                if (currentStep == null && getStartStep() != null) {
                    enterStep(getStartStep());
                }
                onShow();
                // Modal, so this blocks until the dialog hides.
                dialog.setVisible(true);
            }
        } else if (dialog.isVisible()) {
            onHide();
            dialog.setVisible(false);
        }
    }

    /** Called before the dialog shows: it takes its first bounds. */
    protected void onShow() {
        // Recomputed on every show, so the dialog is placed over its window anew each time.
        dialog.setBounds(dialog.getInitialBounds());
    }

    protected void onHide() {
    }

    @Override
    public void setMinimumSize(Dimension minimumSize) {
        super.setMinimumSize(minimumSize);
        // Checked for null because the JPanel constructor may run this before dialog is set.
        if (dialog != null) {
            dialog.setMinimumSize(minimumSize);
        }
    }

    public void setDialogTitle(String title) {
        dialog.setTitle(title);
    }

    public Window getDialogComponent() {
        return dialog;
    }

    public WizardDialog getWizardDialog() {
        return dialog;
    }

    @Override
    public JRootPane getRootPane() {
        // Returns the dialog's root pane, so key bindings made here act in the dialog.
        return dialog != null ? dialog.getRootPane() : super.getRootPane();
    }

    /** The width the dialog opens with; a negative value is the least width, the content decides the rest. */
    protected int getPreferredWidth() {
        // -600 means at least 600 pixels wide, wider if the content needs it.
        return -600;
    }

    protected int getPreferredHeight() {
        return -400;
    }

    /** A standalone wizard opens in the middle of the screen, others over the window they were opened from. */
    protected boolean isStandalone() {
        return true;
    }

    protected boolean hasBackButton() {
        return true;
    }

    protected boolean isStepListVisible() {
        return true;
    }

    protected boolean isHelpEnabled() {
        return false;
    }

    protected String getHelpId() {
        return null;
    }

    public String getHelpTitle() {
        return dialog.getTitle();
    }

    /** Runs the help that the application bound to F1 on the wizard's root pane. */
    void showHelp() {
        // Looked up on the dialog's root pane. Without an F1 binding, nothing happens.
        ActionListener help = getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        if (help != null) {
            // The help id goes in as the action command.
            help.actionPerformed(new ActionEvent(getRootPane(), ActionEvent.ACTION_PERFORMED, getHelpId()));
        }
    }

    protected boolean usesTabs() {
        return false;
    }

    protected void createTabs() {
    }

    public void addTab(String name, Component content) {
        addNestedTab(null, name, content);
    }

    /** Adds a tab that follows the tab of its parent (null: a tab of its own); it shows once attached. */
    public void addNestedTab(String parent, String name, Component content) {
        // A later tab of the same name replaces the content and the parent.
        tabContents.put(name, content);
        tabParents.put(name, parent);
    }

    /** Names a tab object, for attachTab. */
    public void registerTab(Object tab, String name) {
        tabNames.put(tab, name);
    }

    /** Shows the content of the registered tab among the tabs, once. */
    public void attachTab(Object tab) {
        String name = tabNames.get(tab);
        Component content = tabContents.get(name);
        // Unregistered tab objects, unknown names and contents already shown are ignored.
        if (content == null || tabPane.indexOfComponent(content) >= 0) {
            return;
        }
        String parent = tabParents.get(name);
        // If the parent isn't shown yet, the tab goes at the end as a tab of its own.
        int index = parent == null ? -1 : tabPane.indexOfTab(parent);
        if (index < 0) {
            tabPane.addTab(name, content);
            return;
        }
        // Inserted after the parent and after the parent's children already shown, recognised by
        // their titles. With the parent at 2 and one child at 3, the new tab goes to 4.
        do {
            index++;
        } while (index < tabPane.getTabCount() && parent.equals(tabParents.get(tabPane.getTitleAt(index))));
        tabPane.insertTab(name, null, content, null, index);
    }

    public void selectTab(String name) {
        // An unknown name is ignored.
        int index = tabPane.indexOfTab(name);
        if (index >= 0) {
            tabPane.setSelectedIndex(index);
        }
    }

    /** Told of each tab selected. */
    public void showTab(String name) {
    }
}
