package com.zendeno.frontend.integration.wizard;

import com.welneria.framework.wizard.WizardModel;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.integration.server.ServerWizard;
import com.zendeno.install.AppConfig;
import com.zendeno.loader.Platform;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * The integration wizard (IntegrationApplication runs it, 'new WizardContext(0).run()'): a wizard
 * whose first page is the chooser of the integration wizards (IntegrationWizardChooser), with the
 * wizard of the given id selected (0: none). Next on the chooser starts the chosen wizard (the
 * target): it sets up its pages (ServerWizard.initialize), which follow the chooser as the
 * wizard's further steps, each page's name its step's key. Before the wizard moves from one page
 * to another (Next, Back, a click in the step list) the target is asked (onSelectionChanged, with
 * the page to be shown first, then the page left) and may keep the wizard where it is.
 * <p>
 * The pages read what the target has set up here: whether it converts a local session, whether
 * the user carries out the modifications, whether the profiled JVM gets its profiling settings
 * from the GUI (agent mode), whether it connects to a remote machine, that machine's platform and
 * its configuration, and whether the JVM is profiled offline. Leaving the chooser with another
 * wizard chosen than the running one starts that one instead.
 * <p>
 * The concrete wizards behind the chooser's ids are not in this tree (see WizardInfo): for every
 * entry the chooser offers, Next tells that no wizard is available and stays on the chooser.
 */
public class WizardContext extends WizardModel {
    /** The command the framework sends when Next is pressed on the last step defined so far. */
    private static final String DEFINE_REST = "defineRest";

    private final int wizardId;
    private IntegrationWizardChooser chooser;
    private ServerWizard target;
    private WizardInfo targetInfo;
    /** The step that a click in the step list goes to, while the current page is checked. */
    private String destination;

    private boolean conversion;
    private boolean manualIntegration;
    private boolean agentMode;
    private boolean remoteConnection;
    private AppConfig appConfig;
    private Platform remotePlatform;
    private IntegrationState integrationState = IntegrationState.ONLINE;

    public WizardContext(int wizardId) {
        super(null, FrontendApplication.APP_NAME + " Integration Wizard");
        this.wizardId = wizardId;
    }

    /** Shows the wizard and returns when it has been finished or cancelled. */
    public void run() {
        setVisible(true);
        getWizardDialog().dispose();
    }

    @Override
    protected void defineSteps() {
        // The chooser is made only on the first call; later calls, after a rebuild, keep it and
        // its selection.
        if (chooser == null) {
            chooser = new IntegrationWizardChooser(this);
            chooser.selectWizardById(wizardId);
            // With the rest deferred, Next on the chooser sends DEFINE_REST (onCommand) instead of
            // moving on, and the chosen wizard is started.
            setRestDeferred(true);
        }
        // The chooser is always the first step; the target's pages follow in their order, null
        // pages skipped, each page's name its step key.
        List<WizardPage> pages = new ArrayList<WizardPage>();
        pages.add(chooser);
        if (target != null) {
            for (WizardPage page : target.getPages()) {
                if (page != null) {
                    pages.add(page);
                }
            }
        }
        for (WizardPage page : pages) {
            registerPage(page);
            String title = page.getStepName();
            addStep(page.getName(), title != null ? title : "");
        }
    }

    @Override
    public void onCommand(String command) {
        if (DEFINE_REST.equals(command)) {
            startWizard(chooser.getSelectedWizard());
        }
    }

    /** Starts the chosen wizard and shows its first page. */
    private void startWizard(WizardInfo info) {
        ServerWizard wizard = createWizard(info);
        // No wizard: a warning is shown, nothing changes and the wizard stays on the chooser, the
        // rest still deferred.
        if (wizard == null) {
            FrontendUi.showMessage(this, "The integration wizard " + info.getName() + " is not available.", null,
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        target = wizard;
        targetInfo = info;
        // Order matters: the target sets up its pages before the steps are rebuilt, so defineSteps
        // finds them, and the rebuild comes before goToNextStep, which needs a step after the
        // chooser.
        wizard.initialize(this);
        setRestDeferred(false);
        rebuildSteps();
        goToNextStep();
    }

    /**
     * The wizard of the entry; null, as no concrete wizard behind the chooser's ids is in this tree.
     */
    protected ServerWizard createWizard(WizardInfo info) {
        return null;
    }

    /** Whether the running wizard lets the wizard move on from the page (to the next step). */
    boolean canLeave(WizardPage page) {
        // Another entry chosen than the running wizard's: the target is dropped and the steps
        // shrink back to the chooser, so leaving the chooser goes through DEFINE_REST again and
        // starts the new choice.
        if (page == chooser && target != null && chooser.getSelectedWizard() != targetInfo) {
            target = null;
            setRestDeferred(true);
            rebuildSteps();
            return true;
        }
        List<String> steps = getStepKeys();
        int index = steps.indexOf(page.getName());
        // The step to be shown: a clicked destination, else the next step key; on the last step,
        // or for a page that is no step (index -1), there is none and the page may be left.
        String next = destination != null ? destination : index >= 0 && index + 1 < steps.size() ? steps.get(index + 1) : null;
        return next == null || canMove(page.getName(), next);
    }

    private boolean canMove(String from, String to) {
        // Without a target, or with no page to leave, every move is allowed; onSelectionChanged
        // takes the page to be shown first.
        return target == null || from == null || target.onSelectionChanged(to, from);
    }

    @Override
    public void previousStep() {
        List<String> steps = getStepKeys();
        int index = steps.indexOf(getCurrentStep());
        // Back from the first step, or from a step not in the list, does nothing; otherwise the
        // target may keep the wizard where it is.
        if (index > 0 && canMove(getCurrentStep(), steps.get(index - 1))) {
            super.previousStep();
        }
    }

    @Override
    public void navigateTo(String step) {
        List<String> steps = getStepKeys();
        if (steps.indexOf(step) >= steps.indexOf(getCurrentStep())) {
            // Forward, the current page's checks ask the running wizard (canLeave).
            destination = step;
            // The finally block clears the destination, so a later Next asks the target about the
            // next step again.
            try {
                super.navigateTo(step);
            } finally {
                destination = null;
            }
        } else if (canMove(getCurrentStep(), step)) {
            super.navigateTo(step);
        }
    }

    /** The wizard chosen on the first page, once it has started; null before. */
    public ServerWizard getTarget() {
        return target;
    }

    public boolean isConversion() {
        return conversion;
    }

    public void setConversion(boolean conversion) {
        this.conversion = conversion;
    }

    /** True if the user carries out the modifications that the summary lists. */
    public boolean isManualIntegration() {
        return manualIntegration;
    }

    public void setManualIntegration(boolean manualIntegration) {
        this.manualIntegration = manualIntegration;
    }

    /** True if the profiled JVM gets its profiling settings from the GUI when it connects. */
    public boolean isAgentMode() {
        return agentMode;
    }

    public void setAgentMode(boolean agentMode) {
        this.agentMode = agentMode;
    }

    public boolean isRemoteConnection() {
        return remoteConnection;
    }

    public void setRemoteConnection(boolean remoteConnection) {
        this.remoteConnection = remoteConnection;
    }

    /** The configuration of the remote machine's platform; null for a local integration. */
    public AppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public Platform getRemotePlatform() {
        return remotePlatform;
    }

    public void setRemotePlatform(Platform remotePlatform) {
        this.remotePlatform = remotePlatform;
    }

    public IntegrationState getIntegrationState() {
        return integrationState;
    }

    public void setIntegrationState(IntegrationState integrationState) {
        this.integrationState = integrationState;
    }
}
