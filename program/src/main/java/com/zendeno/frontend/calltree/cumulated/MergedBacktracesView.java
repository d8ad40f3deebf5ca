/*
 * Header for the backtraces analysis. It adds a count of merged call sites and a TOTAL/SELF
 * summation-mode selector, which BacktracesAnalysis reads to pick the displayed root and the row
 * height. The last mode chosen is kept in a static field so that new panels start with it, and
 * copyStateFrom carries the mode over from another backtraces panel. The selector row is shown
 * only for results without a description.
 */
package com.zendeno.frontend.calltree.cumulated;

import com.zendeno.frontend.calltree2.CallTreeHost;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.core.tree.MergedTreeBuilder.AnnotatedResult;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.calltree.cumulated.actions.AnalysisContext;
import com.zendeno.frontend.detail.InfoRow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class MergedBacktracesView extends CollapsibleRecursionView<AnnotatedResult> {
    /**
     * Static, so one choice is shared by every panel in the program; it starts at TOTAL.
     */
    private static SummaryMode lastSummationMode = SummaryMode.TOTAL;
    
    private HintLabel summaryLabel;
    private RadioSelector<SummaryMode> summationSelector;
    private JLabel summationLabel;

    public MergedBacktracesView(FrontendWindow aFrontend, CallTreeHost aSettings, BacktracesAnalysis aAnalysis) {
        super(aFrontend, aSettings, aAnalysis);
    }

    @Override
    public void setView(AnalysisContext aView, AnnotatedResult aSummary) {
        super.setView(aView, aSummary);

        // The mode buttons are bound to this label's visibility, so the whole selector hides when
        // the result has a description.
        summationLabel.setVisible(aSummary.getDescription() == null);
        for (JRadioButton button : summationSelector.getButtons()) {
            // Any $NAME$ placeholder in a mode's text is replaced with the context's state
            // description.
            String text = summationSelector.valueOf(button).toString().replace("$NAME$", aView.describeState(true));
            button.setText(text);
        }

        // The help text depends on the context that super.setView has just stored.
        refreshHelp();
    }

    @Override
    public void updateSummary(AnnotatedResult aSummary) {
        super.updateSummary(aSummary);

        int size = aSummary.getNodeCount();
        String text;
        // Example: 1 gives "1 call site"; 4 gives "4 call sites".
        if (size == 1) {
            text = "<html>Merged backtraces for <b>1</b> call site of the selected method";
        } else {
            text = "<html>Merged backtraces for <b>" + String.valueOf(size) + "</b> call sites of the selected method";
        }

        summaryLabel.setText(text);
    }

    @Override
    protected String getDescription() {
        // createComponents calls this before any setView, so it then returns an empty text.
        if (getCurrentView() != null) {
            String name = getCurrentView().describeState(false);
            return "<html>The self " + name + " for all calls to the selected node is calculated and back traces are calculated<br>" +
                    "that show how much each call stack contributes to the total self " + name + " of the top-level node.<p>" +
                    "If recursive calls in the back traces are detected, a check box for collapsing them is shown in the header.";
        } else {
            return "";
        }
    }

    public SummaryMode getSummationMode() {
        return summationSelector.getSelected();
    }

    @Override
    protected void createComponents() {
        summaryLabel = new HintLabel();
        summationSelector = new RadioSelector<SummaryMode>(SummaryMode.values());
        // Starts with the mode chosen last in any panel.
        summationSelector.select(lastSummationMode);

        super.createComponents();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        summationSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aEvent) {
                // Remembers the choice for new panels, then rebuilds the tree, since getDisplayRoot and
                // the row height depend on the mode.
                lastSummationMode = summationSelector.getSelected();
                getOwner().refresh(false);
            }
        });
    }

    @Override
    protected void addComponents() {
        add(summaryLabel, "spanx, split");
        super.addComponents();
    }

    @Override
    public void addInfoRows(List<InfoRow> aRows) {
        super.addInfoRows(aRows);

        if (summationLabel.isVisible()) {
            // The mode is recorded only when the selector is visible, using the button text that
            // already has its placeholder replaced.
            aRows.add(new InfoRow("Summation mode", summationSelector.getSelectedButton().getText()));
        }
    }

    @Override
    protected void addExtraControls() {
        super.addExtraControls();

        // The label is created here rather than in createComponents, so it exists only after the
        // layout methods have run; setView uses it.
        summationLabel = new JLabel("Summation mode:");
        add(summationLabel);
        add(SwingStyles.bindVisible(summationSelector.buttonFor(SummaryMode.TOTAL), summationLabel), "split");
        add(SwingStyles.bindVisible(summationSelector.buttonFor(SummaryMode.SELF), summationLabel), "wrap");
    }

    @Override
    public void copyStateFrom(AnalysisDetailPanel aPanel) {
        super.copyStateFrom(aPanel);

        if (aPanel instanceof MergedBacktracesView) {
            MergedBacktracesView that = (MergedBacktracesView) aPanel;
            // Copies only the selection; the static lastSummationMode is left unchanged.
            summationSelector.select(that.summationSelector.getSelected());
        }
    }
}
