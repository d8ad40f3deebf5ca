package com.zendeno.frontend.comparison.wizard.common;

import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.wizard.WizardModel;
import com.welneria.framework.wizard.WizardStep;
import com.zendeno.cli.CliOption;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.frontend.comparison.model.ComparisonContext;
import com.zendeno.frontend.comparison.model.ComparisonValue;
import com.zendeno.frontend.comparison.wizard.Comparison;
import com.zendeno.frontend.comparison.wizard.ComparisonSelectionPage;

import java.util.List;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The last page of a comparison: the thread states the comparison covers, chosen from a drop-down
 * list (or the "threadstatus" option) where the page is expandable, else fixed to its scope.
 */
public class ComparisonOptionsPage extends ComparisonSelectionPage {
    public static final String THREAD_STATUS_KEY = "threadStatus";
    private static final String THREAD_STATUS_OPTION = "threadstatus";

    private JComboBox<ThreadStatus> threadStatusCombo;
    private ThreadStatus cliThreadStatus;

    public ComparisonOptionsPage(Comparison comparison) {
        this(comparison, ComparisonOptionsPage.class.getName());
    }

    protected ComparisonOptionsPage(Comparison comparison, String name) {
        super(comparison, name);
        // Runs the overridden createComponents and createContentPanel of subclasses before their
        // constructor bodies, so their fields must not rely on initializers.
        init();
    }

    /** Whether the thread states can be chosen. */
    protected boolean isExpandable() {
        return true;
    }

    /** The thread states the comparison covers at first. */
    protected ThreadStatus getScope() {
        return ThreadStatus.ALL;
    }

    public ThreadStatus getThreadStatus() {
        // A value from the command line takes precedence over the drop-down list and the scope.
        if (cliThreadStatus != null) {
            return cliThreadStatus;
        }
        // The combo box is always made, but its selection is read only where the page is
        // expandable.
        return isExpandable() ? (ThreadStatus) threadStatusCombo.getSelectedItem() : getScope();
    }

    @Override
    protected void createComponents() {
        threadStatusCombo = new JComboBox<ThreadStatus>(ThreadStatus.values());
        // Starts at the scope, which has to be one of ThreadStatus.values() for the selection to
        // take.
        threadStatusCombo.setSelectedItem(getScope());
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel contentPanel = new JPanel(new MigLayout("insets 0, wrap", "[][grow]", "[]para[]"));
        contentPanel.add(new HintLabel("Please choose the options of the comparison:"), "spanx, growx");
        contentPanel.add(new JLabel("Thread status:"));
        if (isExpandable()) {
            contentPanel.add(threadStatusCombo);
        } else {
            contentPanel.add(new JLabel(getScope().toString()));
        }
        return contentPanel;
    }

    @Override
    protected WizardStep createWizardStep() {
        return new WizardStep(getName()) {
            @Override
            public boolean validate(WizardModel model) {
                // The check gets the step itself; the model is not passed on.
                return checkStep(this);
            }
        };
    }

    /** Checks the page's input before the dialog completes. */
    protected boolean checkStep(WizardStep currentPage) {
        return true;
    }

    public void putParameters(ComparisonContext context) {
        context.getParameters().put(THREAD_STATUS_KEY, new ComparisonValue("Thread status", getThreadStatus()));
    }

    public void addCliOptions(List<CliOption> options) {
        if (isExpandable()) {
            // Offered only where the states can be chosen; the text names the scope as the
            // default.
            options.add(new CliOption(THREAD_STATUS_OPTION, "The thread states that are compared, one of ALL, RUNNING, SLEEPING, BLOCKING, NET_IO. The default value is " + getScope().getName() + "."));
        }
    }

    /** False with a message if the thread status is not one of the known ones. */
    public boolean parseCliOptions(Properties options) {
        String value = options.getProperty(THREAD_STATUS_OPTION, null);
        // Reset on every parse so that a value from an earlier parse doesn't linger.
        cliThreadStatus = null;
        if (value != null && isExpandable()) {
            // Upper-cased, so "sleeping" matches SLEEPING. On a page that is not expandable the
            // option is ignored and never refused.
            cliThreadStatus = ThreadStatus.fromName(value.toUpperCase());
            if (cliThreadStatus == null) {
                System.err.println("The thread status \"" + value + "\" is not known.");
                return false;
            }
        }
        return true;
    }

    @Override
    public String getPageTitle() {
        return "Comparison options";
    }

    @Override
    protected String getPageDescription() {
        return "Choose the options of the comparison";
    }
}
