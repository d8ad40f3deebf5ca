package com.welneria.framework.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.welneria.framework.gui.SwingStyles;

/** A wizard as the program builds them: steps shown by pages, with the step list beside them, in a modal dialog. */
class WizardTest {
    /** A page whose name must not be empty; the name is taken when the page is left. */
    static class NamePage extends WizardStep {
        final JTextField field = new JTextField(20);
        String committed;

        NamePage(WizardModel wizard) {
            super(wizard, "namePage");
            initPage();
        }

        @Override
        protected JPanel createContentPanel() {
            JPanel panel = new JPanel();
            panel.add(field);
            return panel;
        }

        @Override
        public boolean validatePage() {
            // A blank name fails too, and the failure shows the label "Please enter the name.",
            // which the test looks up.
            return checkNotEmpty("namePage", field, "name");
        }

        @Override
        protected void updateModel() {
            committed = field.getText();
        }
    }

    /**
     * A page with no checks, so Next always leaves it.
     */
    static class Page extends WizardStep {
        Page(WizardModel wizard, String name) {
            super(wizard, name);
            initPage();
        }
    }

    /** Intro, name, review (entered only with Next) and done. */
    static class TestWizard extends WizardModel {
        final List<String> shown = new ArrayList<String>();
        NamePage namePage;

        TestWizard() {
            super(null, "Test wizard");
            init();
            addPage(new Page(this, "intro"));
            addPage(namePage = new NamePage(this));
            // The page's name differs from its step's, so it is bound to "review" explicitly.
            bindPage(new Page(this, "reviewPage"), "review");
            addPage(new Page(this, "done"));
        }

        @Override
        protected void defineSteps() {
            addStep("intro", "Introduction");
            addStep("name", "Name");
            addStep("review", "Review");
            addStep("done", "Done");
        }

        /**
         * "review" is not enabled. The step list cannot jump to it and Back passes over it, yet
         * Next still enters it.
         */
        @Override
        protected boolean isStepEnabled(String step) {
            return !step.equals("review");
        }

        /**
         * Records each step shown, in order, for the sequence checked in
         * stepsOnAndBackAndRefusesToLeaveAnInvalidPage.
         */
        @Override
        public void showStep(String step) {
            shown.add(step);
        }

        WizardStep page() {
            return getPage(getCurrentStep());
        }
    }

    private TestWizard wizard;

    @BeforeEach
    void open() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display: run under Xvfb (xvfb-run mvn ...)");
        wizard = onEdt(TestWizard::new);
        // The show is posted rather than waited for, because a modal show returns only once the
        // dialog closes.
        SwingUtilities.invokeLater(() -> wizard.showWizard(null));
        waitFor("the wizard", () -> wizard.getWizardDialog().isShowing());
    }

    @AfterEach
    void close() {
        if (wizard != null) {
            // Posted and not waited for, so teardown does not block if the dialog is already gone.
            SwingUtilities.invokeLater(() -> wizard.getWizardDialog().dispose());
        }
    }

    @Test
    void stepsOnAndBackAndRefusesToLeaveAnInvalidPage() throws Exception {
        assertEquals("intro", onEdt(wizard::getCurrentStep));
        // Back is disabled on the first step.
        assertFalse(onEdt(() -> wizard.page().backButton.isEnabled()), "no step before the first");
        onEdt(() -> wizard.page().nextButton.doClick());
        assertEquals("name", onEdt(wizard::getCurrentStep));

        // empty name: Next keeps the page and shows the error; the step list goes to no step not reached yet
        onEdt(() -> wizard.page().nextButton.doClick());
        assertEquals("name", onEdt(wizard::getCurrentStep));
        assertTrue(onEdt(() -> findLabel(wizard.namePage, "Please enter the name.").isShowing()));
        assertNull(wizard.namePage.committed);
        onEdt(() -> wizard.namePage.field.setText("Al"));
        // Row 3 is "done", which has not been reached yet, so the step list stays on "name" even
        // with a valid name.
        onEdt(() -> clickPhase(wizard, 3));
        assertEquals("name", onEdt(wizard::getCurrentStep));

        onEdt(() -> wizard.namePage.field.setText("Bob"));
        onEdt(() -> wizard.page().nextButton.doClick());
        assertEquals("review", onEdt(wizard::getCurrentStep), "Next enters a step that Back passes over");
        assertEquals("Bob", wizard.namePage.committed);
        onEdt(() -> wizard.page().nextButton.doClick());
        assertEquals("done", onEdt(wizard::getCurrentStep));
        onEdt(() -> wizard.page().backButton.doClick());
        assertEquals("name", onEdt(wizard::getCurrentStep), "Back passes over the step that is not enabled");
        // Back from "done" shows "name" directly; "review" never appears a second time.
        assertEquals(List.of("intro", "name", "review", "done", "name"), wizard.shown);

        // the step list goes to a step reached before, past a page that passes its checks only
        onEdt(() -> wizard.namePage.field.setText(" "));
        onEdt(() -> clickPhase(wizard, 3));
        assertEquals("name", onEdt(wizard::getCurrentStep));
        onEdt(() -> wizard.namePage.field.setText("Bo"));
        onEdt(() -> clickPhase(wizard, 3));
        // The jump runs the page's checks and updateModel as Next would, so "Bo" is committed.
        assertEquals("done", onEdt(wizard::getCurrentStep));
        assertEquals("Bo", wizard.namePage.committed);

        onEdt(() -> wizard.page().cancelButton.doClick());
        waitFor("the wizard to close", () -> !wizard.getWizardDialog().isShowing());
        assertTrue(wizard.isCancelled());
    }

    @Test
    void nextOnTheLastStepFinishes() throws Exception {
        onEdt(() -> wizard.page().nextButton.doClick());
        onEdt(() -> wizard.namePage.field.setText("Ann"));
        // Three Nexts: name to review, review to done, and done to finish.
        for (int i = 0; i < 3; i++) {
            onEdt(() -> wizard.page().nextButton.doClick());
        }
        waitFor("the wizard to close", () -> !wizard.getWizardDialog().isShowing());
        assertFalse(wizard.isCancelled());
        assertEquals("Ann", wizard.namePage.committed);
    }

    @Test
    void anActionThatThrowsLeavesTheWizardOnItsPageAndFreeToGoOn() throws Exception {
        // The scheduled action runs on the next Next and throws instead of answering.
        onEdt(() -> wizard.schedule(new WizardAction() {
            @Override
            public boolean execute(WizardModel wizardModel) {
                throw new IllegalStateException("the server is not reachable");
            }
        }));
        onEdt(() -> wizard.page().nextButton.doClick());
        // The action runs apart from the click, so the test waits for navigation to be allowed
        // again before it checks the step.
        waitFor("the wizard to be free again", wizard::canNavigate);
        assertEquals("intro", onEdt(wizard::getCurrentStep));
        onEdt(() -> wizard.page().nextButton.doClick());
        assertEquals("name", onEdt(wizard::getCurrentStep));
    }

    /** Clicks the row of the step list as a mouse click selects it. */
    private static void clickPhase(TestWizard wizard, int row) {
        // The step list is the first PhaseTree found in the wizard's components.
        PhaseTree tree = (PhaseTree) findComponent(wizard, PhaseTree.class);
        TreePath path = tree.getPathForRow(row);
        // Selecting the path is what a mouse click on the row does.
        tree.setSelectionPath(path);
    }

    /**
     * Depth-first search for a label with exactly this text; null if none is found.
     */
    private static JLabel findLabel(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof JLabel && text.equals(((JLabel) component).getText())) {
                return (JLabel) component;
            }
            if (component instanceof Container) {
                JLabel label = findLabel((Container) component, text);
                if (label != null) {
                    return label;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search; returns the first component of the type, or null.
     */
    private static Component findComponent(Container container, Class<?> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return component;
            }
            if (component instanceof Container) {
                Component found = findComponent((Container) component, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> task) {
        return SwingStyles.callOnEdt(task);
    }

    private static void onEdt(Runnable task) {
        SwingStyles.runOnEdt(task);
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 10 seconds, checking the condition on the event thread.
        long end = System.currentTimeMillis() + 10000;
        while (!onEdt(condition::getAsBoolean)) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(50);
        }
    }
}
