package com.zendeno.frontend.callgraph;

import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.invocation.removal.RemovalState;
import com.zendeno.frontend.threads.chooser.ThreadChooser;
import com.zendeno.frontend.threads.chooser.ThreadChooserModel;
import com.zendeno.frontend.threads.chooser.ThreadSelection;
import com.zendeno.frontend.threads.chooser.ThreadStatusComboBox;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The first page of the call graph wizard: the threads (those of the session), the thread status
 * and the aggregation level the graph is calculated for. The graph covers the whole call tree (no
 * root path, no removed nodes).
 */
@SuppressWarnings("serial")
public class OptionsPanel extends CpuWizardPage {
    public static final String NAME = "options";

    private final FrontendWindow window;
    private ThreadChooser threadChooser;
    private ThreadStatusComboBox threadStatusBox;
    private JComboBox<ElementType> aggregationBox;

    public OptionsPanel(CallGraphWizard wizard, FrontendWindow window) {
        super(wizard, NAME);
        this.window = window;
        initPage();
    }

    @Override
    protected String getTitle() {
        return "Call graph options";
    }

    @Override
    protected String getDescription() {
        return "Choose the threads, the thread status and the aggregation level of the call graph.";
    }

    @Override
    protected void initControls() {
        threadChooser = new ThreadChooser();
        threadStatusBox = new ThreadStatusComboBox();
        aggregationBox = new JComboBox<ElementType>(ElementType.values());
        // Method level is preselected, so a value is chosen even if the user never touches the
        // box.
        aggregationBox.setSelectedItem(ElementType.METHOD);
    }

    @Override
    protected JPanel buildPanel() {
        // Two columns, labels on the left and controls on the right; the right column grows to
        // fill the width.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 2", "[][grow, fill]"));
        panel.add(new JLabel("Thread selection:"));
        panel.add(threadChooser);
        panel.add(new JLabel("Thread status:"));
        panel.add(threadStatusBox);
        panel.add(new JLabel("Aggregation level:"));
        panel.add(aggregationBox);
        return panel;
    }

    /** Offers the session's threads, keeping the selected item where it is still there. */
    @Override
    public void pageShown() {
        super.pageShown();
        ((ThreadChooserModel) threadChooser.getModel()).setThreads(window.getSessionController().getObjectInfoMap().values());
    }

    public ElementType getAggregationLevel() {
        return (ElementType) aggregationBox.getSelectedItem();
    }

    /** The selected item of the thread chooser: all threads, a thread group or a thread. */
    public Object getThreadObject() {
        return threadChooser.getSelectedItem();
    }

    /** The ids of the selected threads. */
    public Set<Long> getThreadIds() {
        // The ids are worked out from the chooser's current item on each call, so they always
        // follow the latest selection.
        return new ThreadSelection(getThreadObject()).getThreadIds();
    }

    public ThreadStatus getThreadStatus() {
        return threadStatusBox.getStatus();
    }

    /** The root path of the graph's call tree: none, the whole tree. */
    public List<InvocationNode> getSelectedNodes() {
        // An empty root path means the graph starts at the top of the call tree.
        return Collections.emptyList();
    }

    /** The nodes removed from the graph's call tree: none. */
    public RemovalState getRemovalState() {
        // A new, empty removal state on each call, so nothing is ever removed from the graph's
        // tree.
        return new RemovalState();
    }
}
