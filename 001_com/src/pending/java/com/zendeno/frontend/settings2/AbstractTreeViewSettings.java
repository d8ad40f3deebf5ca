package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.RadioSelector;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.model.view.CallNodeSettings;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.session.settings.types.Alignment;
import com.zendeno.session.settings.types.PercentageBase;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * The settings dialog of a CPU tree view (call tree, hot spots): the time scale, what a node shows
 * (times, invocation counts, full names, signatures), the base of its percentages and, for a call
 * tree, the threshold under which nodes are hidden.
 */
@SuppressWarnings("serial")
public abstract class AbstractTreeViewSettings extends SettingsView<FrontendWindow> {
    private RadioSelector<Alignment> timeScale;
    private RadioSelector<PercentageBase> percentageBase;
    private JCheckBox showTime;
    private JCheckBox showSelfTime;
    private JCheckBox showInvocationCount;
    private JCheckBox showAverageTime;
    private JCheckBox fullNames;
    private JCheckBox signatures;
    private JCheckBox hideCalls;
    private JSpinner threshold;

    protected AbstractTreeViewSettings(FrontendWindow window) {
        super(window);
    }

    /** The settings of the tree that the dialog edits. */
    protected abstract CallNodeSettings getTreeSettings();

    /** Whether the tree is a call tree, with the threshold and the percentage base. */
    protected boolean supportsCallTree() {
        return false;
    }

    /** Whether the view filters its nodes by time (the threshold). */
    protected boolean supportsTimeFilter() {
        return false;
    }

    /** The settings edited: those of the tree, unless a subclass names others. */
    protected CallNodeSettings getCallNodeSettings() {
        return getHotSpotData();
    }

    protected CallNodeSettings getHotSpotData() {
        return getTreeSettings();
    }

    /** Whether the node description offers the time options. */
    protected boolean isTimeShown() {
        return true;
    }

    @Override
    public ViewSettings prepareShow() {
        return getCallNodeSettings();
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        timeScale = new RadioSelector<Alignment>(Alignment.values());
        percentageBase = new RadioSelector<PercentageBase>(PercentageBase.values());
        showTime = new JCheckBox("Show times");
        showSelfTime = new JCheckBox("Show inherent times");
        showInvocationCount = new JCheckBox("Show invocation counts");
        showAverageTime = new JCheckBox("Show average times");
        fullNames = new JCheckBox("Show fully qualified names");
        signatures = new JCheckBox("Show method signatures");
        hideCalls = new JCheckBox("Hide nodes below the threshold");
        threshold = new JSpinner(new SpinnerNumberModel(0.1, 0.0, 100.0, 0.1));
    }

    @Override
    protected void addSettings(JPanel panel) {
        super.addSettings(panel);
        panel.add(createHorizontalRow("Time scale", timeScale), "growx");
        JPanel node = createVerticalPanel("Node description");
        if (isTimeShown()) {
            node.add(showTime);
            node.add(showSelfTime);
        }
        node.add(showInvocationCount);
        node.add(showAverageTime);
        node.add(fullNames);
        node.add(signatures);
        panel.add(node, "growx");
        if (supportsCallTree()) {
            panel.add(createHorizontalRow("Percentage base", percentageBase), "growx");
        }
        if (supportsTimeFilter()) {
            JPanel filter = createVerticalPanel("Threshold in percent of the root");
            filter.add(hideCalls);
            filter.add(threshold);
            panel.add(filter, "growx");
        }
    }

    @Override
    protected void loadSettings() {
        CallNodeSettings settings = getCallNodeSettings();
        timeScale.setSelected(settings.getTimeScale());
        percentageBase.setSelected(settings.getPercentageMode());
        showTime.setSelected(settings.isShowTime());
        showSelfTime.setSelected(settings.isShowSelfTime());
        showInvocationCount.setSelected(settings.isShowInvocationCount());
        showAverageTime.setSelected(settings.isShowAverageTime());
        fullNames.setSelected(settings.isShowFullyQualifiedNames());
        signatures.setSelected(settings.isShowSignature());
        hideCalls.setSelected(settings.isHideCalls());
        threshold.setValue((double) settings.getThreshold());
    }

    @Override
    protected boolean isValidToSave() {
        CallNodeSettings settings = getCallNodeSettings();
        settings.setTimeScale(timeScale.getSelected());
        settings.setPercentageMode(percentageBase.getSelected());
        settings.setShowTime(showTime.isSelected());
        settings.setShowSelfTime(showSelfTime.isSelected());
        settings.setShowInvocationCount(showInvocationCount.isSelected());
        settings.setShowAverageTime(showAverageTime.isSelected());
        settings.setShowFullyQualifiedNames(fullNames.isSelected());
        settings.setShowSignature(signatures.isSelected());
        settings.setHideCalls(hideCalls.isSelected());
        settings.setThreshold(((Number) threshold.getValue()).floatValue());
        return true;
    }
}
