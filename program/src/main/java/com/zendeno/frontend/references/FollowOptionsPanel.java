/*
 * Builds a small options panel that states which references a heap search follows and offers two
 * checkboxes whose states callers read back. The followed and additional reference lists come from
 * the retention view of the heap walker's base set. updateDescription rewrites the label and shows
 * or hides the "Also follow" box from those lists, so it must be called again whenever that view's
 * settings may have changed.
 */
package com.zendeno.frontend.references;

import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.UiMetrics;
import com.zendeno.frontend.probe.hooks.ui.text.ListFormatter;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.views.heapwalker.retention.RetentionView;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class FollowOptionsPanel extends JPanel {

    private HeapWalkerView heapWalker;
    private HintLabel descriptionLabel;
    private JCheckBox useClassesCheck;
    private JCheckBox followAlsoCheck;

    public FollowOptionsPanel(HeapWalkerView heapWalker) {
        this.heapWalker = heapWalker;
        descriptionLabel = new HintLabel();
        followAlsoCheck = new JCheckBox();
        useClassesCheck = new JCheckBox("Use classes as roots", true);
        // Called before layout so the label and checkbox text already exist when they are added;
        // it needs heapWalker assigned first.
        updateDescription();

        // hidemode 3 makes a hidden followAlsoCheck take up no space instead of leaving a gap.
        setLayout(new MigLayout("insets 0, wrap, hidemode 3", "[grow]", "[]0"));
        add(descriptionLabel, "growx, w 100, wrap unrel");
        add(followAlsoCheck);
        add(useClassesCheck);
        // Indents the hint by the checkbox width so it lines up under the checkbox text.
        add(SwingStyles.shrinkFont(new JLabel("uncheck only if you have classloader issues")), "gapleft " + UiMetrics.checkBoxWidth);
    }

    public void updateDescription() {
        // The cast throws if the base set's view is not a RetentionView.
        RetentionView stackView = (RetentionView)heapWalker.getViewFor(heapWalker.getBaseSet()).getView();
        descriptionLabel.setText("<html>This search <b>follows " + ListFormatter.formatList(stackView.getFollowedReferences()) + "</b>, as per the initial retention setting for the heap dump.");
        List followAlso = stackView.getAdditionalReferences();
        if (followAlso.size() == 0) {
            followAlsoCheck.setVisible(false);
        } else {
            followAlsoCheck.setVisible(true);
            followAlsoCheck.setText("Also follow " + ListFormatter.formatList(followAlso) + " for this search");
        }
    }

    public boolean isUseClassesAsRoots() {
        return useClassesCheck.isSelected();
    }

    public boolean isFollowAlso() {
        return followAlsoCheck.isSelected();
    }
}
