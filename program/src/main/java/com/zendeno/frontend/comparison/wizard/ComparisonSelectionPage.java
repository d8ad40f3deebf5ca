package com.zendeno.frontend.comparison.wizard;

import com.welneria.framework.wizard.WizardStep;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * A page of a comparison's dialog: its components are made and laid out by {@link #init}, its
 * input is checked by the wizard step it makes (a page without a step has nothing to check), and it
 * is the listener of its components.
 */
public abstract class ComparisonSelectionPage extends JPanel implements ActionListener {
    private final Comparison comparison;
    private WizardStep wizardStep;

    protected ComparisonSelectionPage(Comparison comparison, String name) {
        super(new BorderLayout());
        this.comparison = comparison;
        setName(name);
    }

    /** Makes the components, the listeners, the content and the wizard step. */
    protected void init() {
        createComponents();
        addListeners();
        add(createContentPanel(), BorderLayout.CENTER);
        wizardStep = createWizardStep();
    }

    public Comparison getComparison() {
        return comparison;
    }

    public ComparisonPageList getComparisonList() {
        return comparison.getPageList();
    }

    public boolean isCommandLineMode() {
        return comparison.isCommandLineMode();
    }

    protected void createComponents() {
    }

    protected void addListeners() {
    }

    protected abstract JPanel createContentPanel();

    protected WizardStep createWizardStep() {
        return new WizardStep(getName());
    }

    public WizardStep getWizardStep() {
        return wizardStep;
    }

    /** The page is about to be shown. */
    public void activate() {
    }

    /** Whether the page's input passes its step's check. */
    public boolean isInputValid() {
        // No step means there is nothing to check, which also covers the time before init has run.
        // The step's check is given no model.
        return wizardStep == null || wizardStep.validate(null);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
    }

    public abstract String getPageTitle();

    protected abstract String getPageDescription();
}
