package com.zendeno.frontend.callgraph;

import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.wizard.WizardModel;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.comm.graph.CallGraphRequest;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.frontend.FrontendWindow;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * The wizard that prepares a call graph (the call graph view's "Generate graph"): the threads,
 * thread status and aggregation level ({@link OptionsPanel}), then the nodes the graph starts with
 * ({@link NodeSelectionPage}), chosen from the graph that the session calculates for the options
 * when the second page is entered. While the wizard is open, the view hands it the session's
 * call graph data ({@link #messageReceived}).
 */
@SuppressWarnings("serial")
public class CallGraphWizard extends WizardModel implements MessageListener {
    private final CpuCallGraphView view;
    private OptionsPanel optionsPage;
    private NodeSelectionPage nodePage;
    private volatile ProfileData profileData;

    public CallGraphWizard(CpuCallGraphView view) {
        // Needs the view already in a window; otherwise the wizard has no owner.
        super(SwingUtilities.getWindowAncestor(view), "Call Graph Wizard");
        this.view = view;
        init();
    }

    @Override
    protected void init() {
        super.init();
        FrontendWindow window = view.getFrontend();
        optionsPage = new OptionsPanel(this, window);
        // The node table reads the thread status from the options page each time, so its time
        // headers follow the options chosen now.
        nodePage = new NodeSelectionPage(this, new NodeSelectionTable.SessionProvider() {
            @Override
            public ThreadStatus getSession() {
                return optionsPage.getThreadStatus();
            }
        });
        addPage(optionsPage);
        addPage(nodePage);
    }

    @Override
    protected void registerSteps() {
        addStep(OptionsPanel.NAME, "Call graph options");
        addStep(NodeSelectionPage.NAME, "Initial nodes");
    }

    /** Entering the node page asks the session for the call graph of the options. */
    @Override
    public void showStep(String step) {
        if (NodeSelectionPage.NAME.equals(step)) {
            // Clears the previous graph, so nodes from earlier options can never be taken as this
            // graph's.
            profileData = null;
            nodePage.showCalculating();
            CallGraphRequest request = new CallGraphRequest(optionsPage.getThreadIds(), optionsPage.getAggregationLevel(),
                    optionsPage.getThreadStatus(), optionsPage.getSelectedNodes());
            request.setFilter(optionsPage.getRemovalState().getFilter());
            view.getFrontend().getSessionController().requestMethodGraph(request);
        }
    }

    /** The session's call graph: the node page offers its nodes. */
    @Override
    public void messageReceived(ProfilerMessage message) {
        // Other messages reach this listener too; only a calculated graph is used.
        if (!(message.getPayload() instanceof ProfileData)) {
            return;
        }
        final ProfileData data = (ProfileData) message.getPayload();
        // The message may come from outside the event thread; the page and profileData change only
        // on it.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                profileData = data;
                nodePage.setNodes(data.getNodes().values());
            }
        });
    }

    /** Shows the wizard from its first page (over the given dialog, else over the view's window) and returns when it is closed. */
    public void open(Window parent) {
        resetSteps();
        // A graph from an earlier opening does not count for this one.
        profileData = null;
        if (parent instanceof CustomDialog) {
            showWizard((CustomDialog) parent);
        } else {
            setVisible(true);
        }
    }

    public boolean isCanceled() {
        // Finishing before the graph arrives counts as canceled, since there are no nodes to start
        // the graph with.
        return isCancelled() || profileData == null;
    }

    /** The call graph the nodes were chosen from; null before it arrived. */
    public ProfileData getProfileData() {
        return profileData;
    }

    public NodeSelectionPage getNodePage() {
        return nodePage;
    }

    public OptionsPanel getOptionsPage() {
        return optionsPage;
    }
}
