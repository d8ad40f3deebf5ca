package com.zendeno.frontend.integration.wizard;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.welneria.framework.wizard.WizardModel;
import com.welneria.framework.wizard.WizardStep;
import com.zendeno.session.SessionConfig;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A page of the integration wizard (WizardContext), on the framework's WizardStep: its name is
 * the key of its step. A page builds itself in its constructor (buildPage or initPage): the
 * controls in initComponents (or initControls), the content in createPanel (or buildPanel), below
 * it the extra component, a row that is empty unless the page fills it. The title is getTitle,
 * by default getLabel; the step list shows getStepName, by default getActionLabel, by default the
 * label or else the title. A page that leaves Next disabled in initComponents keeps it so, one that
 * enables Finish there shows it.
 * <p>
 * Each time the page is shown it is entered (onEnter, which refreshes it). Next leaves it when
 * validateSelection and the framework's checks (validateInput) pass and the running integration
 * wizard lets the wizard move on (WizardContext). In a console run, runConsole asks what the page
 * asks; the base page asks nothing.
 */
public class WizardPage extends WizardStep {
    /** The left gap that aligns a row with the text of a radio button or check box above it. */
    protected static final int indent = indentWidth;
    protected static final int indentGap = indentWidth;

    private final WizardContext context;
    protected JComponent extraComponent;
    private boolean nextAllowed = true;

    public WizardPage(WizardContext context, String name) {
        super(context, name);
        this.context = context;
    }

    public void buildPage() {
        initPage();
    }

    public WizardContext getContext() {
        return context;
    }

    public WizardContext getWizardContext() {
        return context;
    }

    @Override
    protected WizardContext getWizard() {
        return context;
    }

    /** The step of the wizard this page shows. */
    public WizardPage getStep() {
        return this;
    }

    /** Goes on as Next does: the page's checks first. */
    public void next() {
        context.nextStep();
    }

    /** The window the page's dialogs and launched applications belong to. */
    public Window getOwnerWindow() {
        return context.getDialogComponent();
    }

    @Override
    protected void initControls() {
        extraComponent = new JPanel(new BorderLayout());
        finishButton.setEnabled(false);
        initComponents();
        nextAllowed = nextButton.isEnabled();
        finishButton.setVisible(finishButton.isEnabled());
    }

    protected void initComponents() {
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel content = buildPanel();
        if (content != null) {
            panel.add(content, BorderLayout.CENTER);
        }
        panel.add(extraComponent, BorderLayout.SOUTH);
        return panel;
    }

    @Override
    public JPanel buildPanel() {
        return createPanel();
    }

    public JPanel createPanel() {
        return null;
    }

    @Override
    protected boolean allowsNext() {
        return nextAllowed;
    }

    @Override
    protected String getTitle() {
        return getLabel();
    }

    public String getLabel() {
        return null;
    }

    public String getStepName() {
        return getActionLabel();
    }

    public String getActionLabel() {
        String label = getLabel();
        return label != null ? label : getTitle();
    }

    @Override
    public void pageShown() {
        onEnter();
    }

    public void onEnter() {
        refresh();
    }

    public void refresh() {
    }

    @Override
    public boolean validate(WizardModel model) {
        return super.validate(model) && context.canLeave(this);
    }

    @Override
    public boolean validatePage() {
        return validateSelection() && super.validatePage();
    }

    public boolean validateSelection() {
        return true;
    }

    /** Reports the empty field that the page needs and puts the focus there. */
    protected void requireField(String what, JTextField field) {
        showError("Please enter the " + what + ".", field);
    }

    /** Takes the session whose settings the page shows (a page of a server wizard). */
    public void loadConfig(SessionConfig session) {
    }

    public boolean runConsole(Console console) throws UserCanceledException {
        return true;
    }

    /** Prints a message of the page on the console, wrapped to its width. */
    protected void printMessage(String message, Console console) throws UserCanceledException {
        console.more(message);
    }
}
