/*
 * Displays, read-only, what a calculated view is based on: thread selection, thread status,
 * aggregation level, call tree root path and removed nodes. The constructor builds the components,
 * layout and listeners through protected steps that subclasses can override or extend. update
 * stores the five values and refreshes every field from them. The root path and removed-nodes
 * panels are built from the host's reset-root and restore actions.
 */
package com.zendeno.frontend.cpu;

import com.zendeno.frontend.calltree2.RemovedNodesPanel;
import com.zendeno.frontend.calltree2.RootPathPanel;
import com.zendeno.frontend.calltree2.CallTreeHost;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.UiMetrics;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.invocation.removal.RemovalState;
import com.zendeno.frontend.views.common.ElementIcons;
import com.zendeno.frontend.threads.chooser.ThreadChooserRenderer;
import com.zendeno.frontend.threads.chooser.ThreadStatusRenderer;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

import net.miginfocom.swing.MigLayout;

public class ThreadSelectionPanel extends JPanel {
    private ThreadStatusRenderer renderer;
    private JLabel threadLabel;
    private JLabel statusLabel;
    private JLabel aggregationLabel;
    private RootPathPanel callTreeRootSelector;
    private RemovedNodesPanel removedNodesSelector;

    private Object threadValue;
    private ThreadStatus threadStatus;
    private List<InvocationNode> selectedNodes;
    private RemovalState nodeSource;
    private ElementType aggregationLevel;

    private FrontendWindow frontend;
	private CallTreeHost viewModel;

    public ThreadSelectionPanel(FrontendWindow frontend, CallTreeHost viewModel) {
        this.frontend = frontend;
        this.viewModel = viewModel;

        // buildPanel runs from the constructor, so overrides of shouldBuild and of the build steps
        // execute before any subclass field initializers. A subclass that returns false must build
        // the labels itself before update is called, because update dereferences them.
        if (shouldBuild()) {
            buildPanel();
        }
    }

    protected boolean shouldBuild() {
        return true;
    }

    protected void buildPanel() {
        createComponents();
        layoutPanel();
        initListeners();
    }

    public Object getThreadValue() {
        return threadValue;
    }

    public ThreadStatus getThreadStatus() {
        return threadStatus;
    }

    public ElementType getAggregationLevel() {
        return aggregationLevel;
    }

    public List<InvocationNode> getSelectedNodes() {
        return selectedNodes;
    }

    public RemovalState getNodeSource() {
        return nodeSource;
    }

    public JLabel getStatusLabel() {
        return statusLabel;
    }

    protected FrontendWindow getFrontend() {
        return frontend;
    }

    protected void layoutPanel() {
        // Four columns (label, field, label, field) when hasExtraRow is true, otherwise two.
        // hidemode 3 makes hidden components take no space, so a missing thread or status leaves
        // no gap.
        setLayout(new MigLayout(SwingStyles.insetsFor(SwingStyles.InsetSide.TOP) + ", wrap, hidemode 3",
                "[][grow]" + (hasExtraRow() ? "unrel[][]" : "")));

        addComponents();
        addTrailingComponents();
    }

	protected CallTreeHost getViewModel() {
		return viewModel;
	}

	public void update(ElementType aggregationLevel, Object threadValue, ThreadStatus threadStatus,
            List<InvocationNode> selectedNodes, RemovalState nodeSource)
    {
        // aggregationLevel must not be null because it is dereferenced for the label; the stored
        // values are what the getters return afterwards.
        this.aggregationLevel = aggregationLevel;
        this.threadValue = threadValue;
        this.threadStatus = threadStatus;
        this.selectedNodes = selectedNodes;
        this.nodeSource = nodeSource;

        aggregationLabel.setText(aggregationLevel.getDisplayName());
        aggregationLabel.setIcon(ElementIcons.iconFor(aggregationLevel));

        // A null thread value hides the thread label and its caption and leaves the old text in
        // place.
        if (threadValue != null) {
            threadLabel.setIcon(ThreadChooserRenderer.getIcon(threadValue));
            threadLabel.setText(ThreadChooserRenderer.getLabel(threadValue));
        }

        threadLabel.setVisible(threadValue != null);

        if (threadStatus != null) {
            // the renderer is configured for the status and its appearance is copied to the label
            renderer.getListCellRendererComponent(null, threadStatus, 0, false, false);
            statusLabel.setIcon(renderer.getIcon());
            statusLabel.setText(renderer.getText());
            statusLabel.setIconTextGap(renderer.getIconTextGap());
        }

        statusLabel.setVisible(threadStatus != null);
        // Both sub-panels also receive the aggregation level.
        callTreeRootSelector.update(selectedNodes, aggregationLevel);
        removedNodesSelector.update(nodeSource, aggregationLevel);
        // createFieldBorder gets 0 when the thread value has an icon and 1 otherwise; a null value
        // counts as having no icon here.
        setBorderState(ThreadChooserRenderer.getIcon(threadValue) != null);
    }

    protected void createComponents() {
        renderer = new ThreadStatusRenderer();
        threadLabel = new JLabel();
        statusLabel = new JLabel();
        aggregationLabel = new JLabel();
        // The root path panel uses the host's reset-root action, and the removed-nodes panel uses
        // its restore action.
        callTreeRootSelector = new RootPathPanel(frontend, viewModel.getTreeListener(), false);
        removedNodesSelector = new RemovedNodesPanel(viewModel.getRemovedPanel(), false);
        // Must run after the labels are created, since setBorders writes to all three.
        setBorderState(false);
    }

    private void setBorderState(boolean haveIcon) {
        setBorders(UiMetrics.createFieldBorder(haveIcon ? 0 : 1));
    }

    protected void setBorders(CompoundBorder border) {
        threadLabel.setBorder(border);
        aggregationLabel.setBorder(border);
        statusLabel.setBorder(border);
    }

    protected void addComponents() {
        // bindVisible ties each caption's visibility to its field. Thread and status share the
        // first row and aggregation takes the next; addMiddleComponents can insert rows before the
        // root path.
        add(SwingStyles.bindVisible(new JLabel("Thread selection:"), threadLabel));
        add(threadLabel, "growx, h " + UiMetrics.comboBoxHeight);

        add(SwingStyles.bindVisible(new JLabel("Thread status:"), statusLabel));
        add(statusLabel, "wrap, growx, h " + UiMetrics.comboBoxHeight);

        add(new JLabel("Aggregation level:"));
        add(aggregationLabel, "wrap, growx, h " + UiMetrics.comboBoxHeight);
        addMiddleComponents();

        add(SwingStyles.bindVisible(new JLabel("Call tree root:"), callTreeRootSelector));
        add(callTreeRootSelector, "growx, spanx, h " + UiMetrics.comboBoxHeight);

        add(SwingStyles.bindVisible(new JLabel("Removed nodes:"), removedNodesSelector));
        add(removedNodesSelector, "growx, spanx, h " + UiMetrics.comboBoxHeight);
    }

    /**
     * Extension hooks for subclasses; they do nothing here.
     */
    protected void addTrailingComponents() {
    }

    protected void addMiddleComponents() {
    }

    protected void initListeners() {
    }

    protected boolean hasExtraRow() {
        return true;
    }
}
