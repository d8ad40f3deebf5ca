/*
 * Shows a filterable MBean tree on the left and, on the right, a card panel that holds either a
 * placeholder or the details of the selected MBean. The panel registers for domain, attribute,
 * operation-result and setter-result messages from the session controller. handleEvent moves each
 * message onto the event thread and routes it to a tree rebuild, a detail update or a result
 * display. Refreshes request the domain list, and rebuildTree replaces the tree model only when
 * the data changed or a refresh is pending, keeping expansion and selection. cycleRefresh
 * alternates between full domain requests and requests for the selected MBean only, paced by an
 * interval that depends on whether the domain data was complete.
 */
package com.zendeno.frontend.views.mbean;

import com.welneria.framework.gui.StyledLabelUtil;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.ErrorDialog;
import com.welneria.framework.gui.FilterPanel;
import com.welneria.framework.gui.MessagePanel;
import com.welneria.framework.gui.TreeUtil;
import com.install4j.runtime.util.CustomCardLayout;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.JideSplitPaneDivider;
import com.zendeno.agent.mbean.comm.MBeanAttributeRequest;
import com.zendeno.agent.mbean.comm.MBeanOperationRequest;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.session.mbean.MBeanAttributesData;
import com.zendeno.core.session.mbean.MBeanDataRequest;
import com.zendeno.core.session.mbean.MBeanDomainsData;
import com.zendeno.core.session.mbean.MBeanDomainsRequest;
import com.zendeno.core.session.mbean.OperationResultData;
import com.zendeno.core.session.mbean.SetterResultData;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.mbean.TreeNodeModel;
import com.zendeno.mbean.MBeanTreeBuilder;
import com.zendeno.mbean.MBeanNodeFactory;
import com.zendeno.mbean.OpenTypes;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.j.AbstractProfilerView;
import com.zendeno.frontend.j.TraceAware;
import com.zendeno.frontend.j.ViewModel;
import com.zendeno.frontend.views.mbean.detail.MBeanDetailView;
import com.zendeno.frontend.views.mbean.detail.result.OperationResultDialog;
import com.zendeno.frontend.views.mbean.tree.GroupNode;
import com.zendeno.frontend.views.mbean.tree.MBeanFilterPanel;
import com.zendeno.frontend.views.mbean.tree.MBeanTree;
import com.zendeno.frontend.views.mbean.tree.MBeanTreeNode;
import com.zendeno.frontend.views.mbean.tree.ObjectNameNode;
import com.zendeno.frontend.views.mbean.tree.RootNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

/**
 * Panel shown in the MBean section.
 */
public class MBeanPanel extends FilterSection<FrontendWindow> implements MessageListener, MBeanNodeFactory, TraceAware {
	public static final String BROWSER_TITLE = "Browser";
	
	/**
	 * With the proportional layout, the tree side takes 30 percent of the split pane width.
	 */
	private static final double[] PROPORTIONS = new double[] {0.3};

    private static final String NO_SELECTION_CARD = "noSelection";
    private static final String MBEAN_CARD = "mbean";
    private static final String VIEW_ID = "zendeno.views.mbean";

    /**
     * This value becomes the refresh interval when domain data is complete, so cycleRefresh then
     * requests the full list on one call in five.
     */
    private static final int DEFAULT_SAMPLE_COUNT = 5;

    private JScrollPane treeScrollPane;
    private MBeanTree tree;
    private FilterPanel toolBar;
    private JPanel cardPanel;
    private CustomCardLayout cardLayout;
    private MBeanDetailView detailView;
    /**
     * This flag is true while rebuildTree swaps the model and restores selection, so the selection
     * events fired meanwhile are ignored by refreshSelection; rebuildTree calls refreshSelection
     * once afterwards.
     */
    private boolean rebuildingTree;
    /**
     * Set by invokeOperation and read by showOperationResult to find the return type and build the
     * result dialog, because the result message arrives later and does not carry the operation
     * info.
     */
    private MBeanOperationInfo lastOperation;
    private int refreshInterval = DEFAULT_SAMPLE_COUNT;
    /**
     * The counter starts equal to the interval, so the first cycleRefresh call requests the full
     * domain list.
     */
    private int refreshCounter = refreshInterval;
    /**
     * Set by onRefresh so the next domain reply rebuilds the tree even when it is not marked as
     * changed; it is cleared once that rebuild starts.
     */
    private boolean pendingRefresh;

    /**
     * The view model has its live check disabled.
     */
    private static DetailColumn<FrontendWindow> createViewModel() {
        ViewModel viewModel = new ViewModel();
        viewModel.setLiveCheck(false);
        return viewModel;
    }

    /**
     * Four message types are registered here, and handleEvent handles exactly these four.
     */
    public MBeanPanel(AbstractProfilerView view) {
        super(view, createViewModel());
        if (hasBrowserTitle()) {
	        setViewTitle(MBeanPanel.BROWSER_TITLE);
        }
        SessionController broadcaster = getBroadcaster();
        broadcaster.addStateListener((TraceAware)this);
        broadcaster.addMessageListener(MBeanDomainsData.class, this);
        broadcaster.addMessageListener(MBeanAttributesData.class, this);
        broadcaster.addMessageListener(OperationResultData.class, this);
        broadcaster.addMessageListener(SetterResultData.class, this);
    }
    
    protected boolean hasBrowserTitle() {
		return true;
	}

	@Override
    public String getViewId() {
        return VIEW_ID;
    }

    public MBeanTree getTree() {
        return tree;
    }

    public boolean isSelectionAllowed() {
        return true;
    }

    public String getSelectedMBeanName() {
        ObjectNameNode treeNode = getSelectedNode();
        if (treeNode != null) {
            return treeNode.getObjectName();
        } else {
            return null;
        }
    }

    /**
     * The sample count comes from the window setting, not from DEFAULT_SAMPLE_COUNT.
     */
    @Override
    public int getSampleCount() {
        return getWindow().getMBeanSampleCount();
    }

    /**
     * buildLayout and addListeners use the card panel, tool bar, tree and scroll pane created
     * here, so this must run before them.
     */
    @Override
    protected void initComponents() {
        super.initComponents();

        cardLayout = new CustomCardLayout();
        cardPanel = new JPanel(cardLayout);
        configurePanel(cardPanel);

        // Two cards are added, keyed by NO_SELECTION_CARD and MBEAN_CARD, and showCard switches
        // between them.
        MessagePanel placeholderPanel = createEmptyPanel();
        cardPanel.add(NO_SELECTION_CARD, placeholderPanel);

        detailView = createDetailView();
        cardPanel.add(MBEAN_CARD, detailView);

        toolBar = new MBeanFilterPanel(this);
        toolBar.setOpaque(true);
        toolBar.setBackground(Color.WHITE);

        tree = new MBeanTree();
        treeScrollPane = new JScrollPane(tree);
        configureScrollPane(treeScrollPane);
    }

    protected MBeanDetailView getDetailView() {
        return detailView;
    }

    protected MessagePanel createEmptyPanel() {
        return new MessagePanel("Please choose an MBean");
    }

    protected void configureScrollPane(JScrollPane scrollPane) {
        scrollPane.setBorder(null);
        SwingStyles.whiteViewport(treeScrollPane);
    }

    protected void configurePanel(JPanel panel) {
        panel.setBorder(SwingStyles.createPanelBorder());
    }

    protected MBeanDetailView createDetailView() {
        return new MBeanDetailView(this);
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();

        JPanel panel = getContentPanel();
        // The left panel and the card panel become the two panes, so divider 0 is the one between
        // them.
        JideSplitPane splitPane = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);
        JPanel leftPanel = createLeftPanel();
        splitPane.addPane(leftPanel);

        splitPane.addPane(cardPanel);
        JideSplitPaneDivider divider = splitPane.getDividerAt(0);
        configureDivider(divider);

        splitPane.setOpaque(true);
        splitPane.setBackground(Color.WHITE);
        splitPane.setProportionalLayout(true);
        splitPane.setProportions(PROPORTIONS);

        panel.add(splitPane, BorderLayout.CENTER);
    }

    @Override
    public void onDeactivate() {
        super.onDeactivate();
        tree.deactivate();
        detailView.deactivate();
    }

    @Override
    public void onActivate() {
        super.onActivate();
        detailView.activate();
        // The domain list is requested on activation only while the panel is showing, as onRefresh
        // only while connected.
        if (isShowing() && getBroadcaster().isConnected()) {
            requestSnapshot();
        }
    }

    @Override
    public void onDispose() {
        super.onDispose();
        detailView.dispose();
    }

    /**
     * The layout is a single growing column: the tool bar row keeps its height and the tree row
     * grows, with no gap between them. Subclasses can change the outer gaps through getTopGap and
     * getBottomGap.
     */
    private JPanel createLeftPanel() {
        JPanel leftPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[]0[grow]"));
        leftPanel.add(toolBar, "growx, gap " + getTopGap());
        leftPanel.add(treeScrollPane, "grow, gap " + getBottomGap());
        return leftPanel;
    }

    protected String getTopGap() {
        return "5 5 8 5";
    }

    protected String getBottomGap() {
        return "0";
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                refreshSelection();
            }
        });
    }

    /**
     * Only an ObjectNameNode selection counts; selecting a group or the root shows the placeholder
     * card, just as no selection does.
     */
    private void refreshSelection() {
        if (rebuildingTree) {
            return;
        }
        if (getSelectedNode() != null) {
            showCard(MBEAN_CARD);
            detailView.startUpdate();
            sendSelectedRequest();
        } else {
        	showNoSelection();
        }
    }

    /**
     * The float returned by requestMBeanList is passed on, but no caller here uses it.
     */
    private float requestSnapshot() {
        return getWindow().getSessionController().requestMBeanList(
                new MBeanDomainsRequest(true));
    }

    private void sendSelectedRequest() {
        ObjectNameNode treeNode = getSelectedNode();
        if (treeNode != null) {
        	getBroadcaster().requestMBeanData(new MBeanDataRequest(treeNode.getObjectName(), true, true));
        }
    }

    /**
     * Returns null for no selection and for selected nodes that are not ObjectNameNode, such as
     * group or root nodes.
     */
    private ObjectNameNode getSelectedNode() {
        TreePath path = tree.getSelectionPath();
        if (path != null) {
            Object node = path.getLastPathComponent();
            if (node instanceof ObjectNameNode) {
                return (ObjectNameNode) node;
            }
        }
        return null;
    }

    /**
     * The superclass refresh runs only when enabled. The domain list is requested only while
     * connected and while the main panel is not paused, and pendingRefresh makes the reply rebuild
     * the tree.
     */
    @Override
    public void onRefresh() {
        if (isRefreshEnabled()) {
            super.onRefresh();
        }
        if (getSelectedNode() != null) {
            detailView.startUpdate();
        }
        SessionController broadcaster = getBroadcaster();
        if (broadcaster.isConnected() && !getWindow().getMainPanel().isPaused()) {
            pendingRefresh = true;
            requestSnapshot();
        }
    }
    
    public boolean isRefreshEnabled() {
    	return true;
    }

    private void configureDivider(JideSplitPaneDivider divider) {
        divider.setLayout(new BorderLayout());
        divider.add(SwingStyles.createDividerGrip(), BorderLayout.CENTER);
    }

	@Override
	public boolean isVisibleFor(String key) {
		// The panel reports itself visible only for the "mbeanData" key, and only while showing.
		return key.equals("mbeanData") && isShowing();
	}

	@Override
	public void handleEvent(ProfilerMessage profilerMessage) {
		// Visibility is checked before scheduling and again on the event thread, because the panel
		// may be hidden in between; such messages are dropped.
		if (!isShowing()) {
			return;
		}
		final ProfilingData data = profilerMessage.getData();
		FrontendUi.runOnEventThread(new Runnable() {
			@Override
			public void run() {
				if (!isShowing()) {
					return;
				}
				if (data instanceof MBeanDomainsData) {
					rebuildTree((MBeanDomainsData)data);
				} else if (data instanceof MBeanAttributesData) {
					detailView.setData((MBeanAttributesData)data);
				} else if (data instanceof OperationResultData) {
					showOperationResult((OperationResultData)data);
				} else if (data instanceof SetterResultData) {
					showSetterResult((SetterResultData)data);
				}
			}
		});
	}

    /**
     * An error message wins. Otherwise a VOID return type gives a plain success message, and any
     * other type opens a result dialog built from lastOperation and the returned value.
     */
    private void showOperationResult(OperationResultData operationData) {
        OpenType returnType = OpenTypes.getReturnType(lastOperation);
        if (operationData.getErrorMessage() != null) {
            showInvocationError(operationData.getErrorMessage(), operationData.getStackTrace(), "operation");
        } else {
            if (returnType == SimpleType.VOID) {
                FrontendUi.showMessage(MBeanPanel.this, "The operation was invoked successfully.", null, JOptionPane.INFORMATION_MESSAGE);
            } else {
                new OperationResultDialog(MBeanPanel.this, lastOperation, operationData.getReturnValue()).showDialog(true);
            }
        }
    }

    /**
     * A successful setter shows nothing here; the follow-up data request from setAttribute
     * refreshes the details.
     */
    private void showSetterResult(SetterResultData setterData) {
        if (setterData.getErrorMessage() != null) {
            showInvocationError(setterData.getErrorMessage(), setterData.getStackTrace(), "setter");
        }
    }

    private void showInvocationError(String message, String stackTrace, String type) {
        // Option 0 ("OK") is the default, and only option 1 ("Show Stack Trace") opens the error
        // dialog with the message and stack trace.
        int choice = FrontendUi.askOption2(this, "MBean invocation error", "An error occurred while invoking the selected MBean " + type + ". The returned error message was:\n\n" + message, new String[] {"OK", "Show Stack Trace"}, 0);
        if (choice == 1) {
            // The error dialog is created for the window that contains this panel.
            ErrorDialog dialog = ErrorDialog.create(SwingUtilities.getWindowAncestor(this));
            dialog.setMessage(message);
            dialog.setDetails(stackTrace);
            dialog.setVisible(true);
        }
    }

    public RootNode createRootNode() {
        return new RootNode();
    }

    public MBeanTreeNode createMBeanNode(String name, String tag) {
        return new ObjectNameNode(name, tag);
    }

    public MBeanTreeNode createGroupNode(String name) {
        return new GroupNode(name);
    }

    /**
     * For example, label "Memory" with tag "type" gives the label, a space, then "[type]" in gray;
     * a null tag gives the label alone.
     */
    @Override
    public String formatLabel(String tag, String label) {
        StringBuilder sb = new StringBuilder();
        StyledLabelUtil.appendText(label, sb);
        if (tag != null) {
            sb.append(' ');
            StyledLabelUtil.appendStyledText("[" + tag + "]", SwingStyles.GRAY_128, sb);
        }
        return sb.toString();
    }

    /**
     * With no ObjectNameNode selected, nothing is sent. Otherwise refreshSelection runs after the
     * setter request and asks again for the selected MBean's data.
     */
    public void setAttribute(MBeanAttributeInfo info, Object attributeValue) {
        ObjectNameNode treeNode = getSelectedNode();
        if (treeNode != null) {
            getBroadcaster().setMBeanAttribute(new MBeanAttributeRequest(treeNode.getObjectName(), info, attributeValue));
            refreshSelection();
        }
    }

    public void invokeOperation(MBeanOperationInfo operationInfo, List<Object> values) {
        // lastOperation is recorded even when no MBean is selected and no request is sent.
        lastOperation = operationInfo;
        ObjectNameNode treeNode = getSelectedNode();
        if (treeNode != null) {
            getBroadcaster().invokeMBeanOperation(new MBeanOperationRequest(treeNode.getObjectName(), operationInfo, values.toArray()));
        }
    }

    private SessionController getBroadcaster() {
        return getWindow().getSessionController();
    }

    /**
     * Passing null skips the rebuild, so this only refreshes the selection and the right-hand
     * card.
     */
    public void resetTree() {
        rebuildTree(null);
    }

    private void rebuildTree(MBeanDomainsData domainsData) {
        // The tree is rebuilt only for non-null data that is either marked changed or answers a
        // refresh from onRefresh.
        if (domainsData != null && (domainsData.isChanged() || pendingRefresh)) {
            pendingRefresh = false;

            Set domains = domainsData.getDomains();
            assert domains != null;
            // Incomplete data sets the interval to 1, so cycleRefresh requests the domain list on
            // every call until complete data returns it to 5.
            if (domainsData.isComplete()) {
                refreshInterval = DEFAULT_SAMPLE_COUNT;
            } else {
                refreshInterval = 1;
            }
    
            // Expanded paths and the selection are captured before setModel replaces the model
            // they belong to.
            List expandedPaths = TreeUtil.getExpandedPaths(tree);
            TreePath selectionPath = tree.getSelectionPath();
    
            rebuildingTree = true;
            try {
            	String filterText = toolBar.getFilterText();
            	RootNode model = MBeanTreeBuilder.build(domains, this, filterText, toolBar.getFilterOption());
                tree.setModel(new DefaultTreeModel(model));
                TreeUtil.ExpansionState filteredTreeState = new TreeUtil.ExpansionState();
                // An empty filter restores the previous expansion. A non-empty filter expands
                // everything so all matches are visible. In both cases selection is restored using
                // the same expansion state.
                if (filterText.isEmpty()) {
                    TreeUtil.restoreExpandedPaths(tree, expandedPaths, filteredTreeState);
                } else {
                    TreeUtil.expandAll(tree);
                }
                TreeUtil.restoreSelection(tree, selectionPath, filteredTreeState);
            } finally {
                rebuildingTree = false;
            }
        }
        // This runs whether or not the tree was rebuilt, so every domain reply re-requests data
        // for a selected MBean or shows the placeholder.
        refreshSelection();
    }

	protected void showNoSelection() {
		showCard(NO_SELECTION_CARD);
		if (isRefreshEnabled()) {
			// The superclass onRefresh is called directly, so this panel's own domain request and
			// pendingRefresh are not triggered here.
			super.onRefresh();
		}
	}

    private void showCard(String cardName) {
        cardLayout.show(cardPanel, cardName);
    }

    // Requests the full MBean list every refreshInterval calls, otherwise only the selected MBean.
    public void cycleRefresh() {
        // With an interval of 5, after a full request the counter is 1. Calls at counters 1 to 4
        // send selected-MBean requests, and the call at 5 requests the domain list and resets the
        // counter to 1.
        if (refreshCounter >= refreshInterval) {
            requestSnapshot();
            refreshCounter = 1;
        } else {
            sendSelectedRequest();
            refreshCounter++;
        }
    }

	@Override
	public JComponent getFocusComponent() {
		return tree;
	}

	/**
	 * These tree-model factory methods delegate to the MBean node factory methods. createNode
	 * passes the path as the node name and the last element as its tag.
	 */
	@Override
	public TreeNodeModel createNodeFor(String path) {
		return createGroupNode(path);
	}

	@Override
	public TreeNodeModel createNode(String path, String lastElement) {
		return createMBeanNode(path, lastElement);
	}

	@Override
	public TreeNodeModel createRootView() {
		return createRootNode();
	}

}
