/*
 * Builds the header panel shown above an analysis tree. It extends the thread-selection panel with
 * a help text, a button back to the call tree, labels for the view and allocation filters, and,
 * when the owner has a merge action, a removed-nodes list. The owning AnalysisBase calls setView
 * and then updateSummary for each new result, and applyRemovalState on each refresh that has a
 * removal action. Subclasses add their own rows by creating components before calling
 * super.createComponents and adding them before super.addComponents.
 */
package com.zendeno.frontend.calltree.cumulated;

import com.zendeno.frontend.calltree2.RemovedNodesPanel;
import com.zendeno.frontend.calltree2.CallTreeHost;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.UiMetrics;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.core.tree.TreeWrapper;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.cpu.ThreadSelectionPanel;
import com.zendeno.frontend.calltree.cumulated.actions.AllocationNode;
import com.zendeno.frontend.calltree.cumulated.actions.AnalysisContext;
import com.zendeno.frontend.calltree.cumulated.actions.TimedNode;
import com.zendeno.frontend.calltree.actions.RestoreSubTreesAction;
import com.zendeno.frontend.invocation.removal.RemovalState;
import com.zendeno.frontend.detail.InfoRow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;

public abstract class AnalysisDetailPanel<R extends TreeWrapper> extends ThreadSelectionPanel {
    private static final Icon backIcon = FrontendUi.loadImage("browser_backward_16.png");

    private JButton returnButton;
    private JLabel filterLabel;
    private JLabel allocationLabel;
    private AnalysisContext currentView;
    private HintLabel helpPane;
    private RemovedNodesPanel removedNodesView;
    /**
     * The analysis this panel belongs to. The constructor sets it before buildPanel, because
     * createComponents reads the owner's merge action.
     */
    private AnalysisBase<?, ?> owner;

    public AnalysisDetailPanel(FrontendWindow aFrontend, CallTreeHost aSettings, AnalysisBase<?, ?> aOwner) {
        super(aFrontend, aSettings);
        owner = aOwner;
        buildPanel();
    }

    @Override
    protected boolean shouldBuild() {
        return false;
    }

    public abstract void updateSummary(R aSummary);

    protected abstract String getDescription();

    protected AnalysisBase<?, ?> getOwner() {
        return owner;
    }

    /**
     * Timed contexts supply their thread selection and status to the thread-selection header;
     * other contexts pass null for both.
     */
    public void setView(AnalysisContext aView, R aSummary) {
        currentView = aView;

        Object selection;
        ThreadStatus status;

        if (aView instanceof TimedNode) {
            TimedNode timedNode = (TimedNode) aView;
            selection = timedNode.getThreadSelection();
            status = timedNode.getThreadStatus();
        } else {
            selection = null;
            status = null;
        }

        super.update(aView.getAggregation(), selection, status, aView.getBaseNodes(), aView.getSettings());

        // The probe description must not be null here; an empty description hides the filter row.
        String filterText = aView.getProbe().describe();
        filterLabel.setText(filterText);
        filterLabel.setVisible(!filterText.isEmpty());

        String allocationFilter;

        // Only allocation contexts get text, made of the stats source, ", " and the class-filter
        // label. For any other context the text is null and the label is hidden.
        if (aView instanceof AllocationNode) {
            AllocationNode allocationNode = (AllocationNode) aView;
            allocationFilter = allocationNode.getStatsSource().toString() + ", " + allocationNode.getClassFilterLabel();
        } else {
            allocationFilter = null;
        }

        allocationLabel.setText(allocationFilter);
        allocationLabel.setVisible(allocationFilter != null);
    }

    protected AnalysisContext getCurrentView() {
        return currentView;
    }

    @Override
    protected boolean hasExtraRow() {
        return getViewModel().showsExtraRow();
    }

    @Override
    protected void createComponents() {
        returnButton = new JButton("Return to call tree view");
        returnButton.setIcon(backIcon);
        filterLabel = new JLabel();
        allocationLabel = new JLabel();
        helpPane = new HintLabel(getDescription());
        // Without a merge action no removed-nodes view is created; the trailing row is then
        // skipped and applyRemovalState does nothing.
        RestoreSubTreesAction mergeAction = owner.getMergeAction();
        if (mergeAction != null) {
            removedNodesView = new RemovedNodesPanel(mergeAction, true);
        }

        // This panel's components are created before the superclass's, so they already exist when
        // the layout methods add them.
        super.createComponents();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        returnButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aEvent) {
                // currentView is null until the first setView, so this button relies on setView
                // having run.
                currentView.findTarget(getFrontend());
            }
        });
    }

    @Override
    protected void addComponents() {
        add(helpPane);
        add(returnButton, "gapleft unrel, wrap");
        // The caption is bound to the allocation label's visibility, so the whole row disappears
        // for contexts other than allocation ones.
        add(SwingStyles.bindVisible(new JLabel("Recorded allocations of:"), allocationLabel));
        add(allocationLabel, "wrap, growx, h " + UiMetrics.comboBoxHeight);

        super.addComponents();
    }

    @Override
    protected void addTrailingComponents() {
        super.addTrailingComponents();

        if (removedNodesView != null) {
            add(SwingStyles.bindVisible(new JLabel("Removed nodes:"), removedNodesView));
            add(removedNodesView, "growx, spanx, h " + UiMetrics.comboBoxHeight);
        }
    }

    protected void refreshHelp() {
        // Subclasses whose description depends on the current context call this after setView.
        helpPane.setDescription(getDescription());
    }

    @Override
    protected void addMiddleComponents() {
        super.addMiddleComponents();

        add(SwingStyles.bindVisible(new JLabel("View filters:"), filterLabel));
        add(filterLabel, "wrap, growx, h " + UiMetrics.comboBoxHeight);
    }

    @Override
    protected void setBorders(CompoundBorder aBorder) {
        super.setBorders(aBorder);

        filterLabel.setBorder(aBorder);
        allocationLabel.setBorder(aBorder);
    }

    /**
     * Hook with no action here; subclasses add their own rows to the info list.
     */
    public void addInfoRows(List<InfoRow> aRows) {
    }

    /**
     * Hook with no action here; copyFrom calls it to carry panel state over from another analysis.
     */
    public void copyStateFrom(AnalysisDetailPanel aPanel) {
    }

    public void applyRemovalState(RemovalState aState) {
        if (removedNodesView != null) {
            // Reads currentView, so this needs a prior setView.
            removedNodesView.update(aState, currentView.getAggregation());
        }
    }
}
