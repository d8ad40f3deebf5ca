package com.zendeno.frontend.heapwalker.graph;

import com.welneria.framework.gui.ConfigurableDialog;
import com.zendeno.frontend.heapwalker.HeapWalkerView;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * The options of the reference graph's search for a path between two selected objects in the
 * heap: how deep and how many paths are searched and which references are followed. The graph
 * opens it before each search; closed without OK, no search is made.
 */
public class PathFinder extends ConfigurableDialog {

    private JSpinner maxDepthSpinner;
    private JSpinner maxPathsSpinner;
    private JCheckBox weakBox;
    private JCheckBox softBox;
    private JCheckBox staticBox;

    public PathFinder(HeapWalkerView context) {
        super(context.getFrame());
        init();
    }

    /** Shows the dialog and waits until it is closed. */
    public void setOpen(boolean open) {
        setVisible(open);
    }

    /** Whether the dialog was closed without OK, so that no search is made. */
    public boolean isBusy() {
        return isCanceled();
    }

    public int getMaxDepth() {
        return (Integer)maxDepthSpinner.getValue();
    }

    public int getMaxPaths() {
        return (Integer)maxPathsSpinner.getValue();
    }

    public boolean isIncludeWeak() {
        return weakBox.isSelected();
    }

    public boolean isIncludeSoft() {
        return softBox.isSelected();
    }

    public boolean isIncludeStatic() {
        return staticBox.isSelected();
    }

    @Override
    protected String getDialogTitle() {
        return "Find Path Options";
    }

    @Override
    protected void createControls() {
        maxDepthSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 1000, 1));
        maxPathsSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
        weakBox = new JCheckBox("Follow weak references", false);
        softBox = new JCheckBox("Follow soft references", false);
        staticBox = new JCheckBox("Follow references from static fields", true);
    }

    @Override
    protected JComponent createContent() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 2", "[][grow]", ""));
        panel.add(new JLabel("Maximum path length:"));
        panel.add(maxDepthSpinner);
        panel.add(new JLabel("Maximum number of paths:"));
        panel.add(maxPathsSpinner);
        panel.add(weakBox, "span 2, gaptop para");
        panel.add(softBox, "span 2");
        panel.add(staticBox, "span 2");
        return panel;
    }
}
