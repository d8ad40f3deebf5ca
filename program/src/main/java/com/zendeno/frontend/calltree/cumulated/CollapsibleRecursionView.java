/*
 * Adds a checkbox to an analysis detail panel for collapsing recursions in the merged call tree.
 * The box is created in createComponents, wired in initListeners and placed in addComponents, so
 * it must exist before those two run. Its last choice is kept in a static flag shared by all
 * instances. Each toggle refreshes the owner window.
 */
package com.zendeno.frontend.calltree.cumulated;

import com.zendeno.core.tree.AnnotatedTree;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.calltree2.CallTreeHost;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

abstract public class CollapsibleRecursionView<R extends AnnotatedTree> extends AnalysisDetailPanel<R>
{
    /**
     * Shared across instances: it seeds the checkbox of each newly created panel, and both
     * setBorderState and the checkbox listener overwrite it.
     */
    private static boolean collapseRecursions = false;

    public static void setBorderState(boolean value)
    {
        collapseRecursions = value;
    }

    private JCheckBox collapseBox;

    public CollapsibleRecursionView(FrontendWindow owner, CallTreeHost view, AnalysisBase<? extends AnnotatedTree, ?> base)
    {
        super(owner, view, base);
    }

    @Override
    public void updateSummary(R mergeResult)
    {
        // The box is hidden when no recursions were found; with a count of 3 it reads "Collapse 3
        // recursions in the merged call tree fragment".
        int recursionCount = mergeResult.getMeta().getCount();

        collapseBox.setText("Collapse " + recursionCount + " recursions in the merged call tree fragment");
        collapseBox.setName("collapse");
        collapseBox.setVisible(recursionCount > 0);
    }

    @Override
    protected void createComponents()
    {
        collapseBox = new JCheckBox("", collapseRecursions);

        super.createComponents();
    }

    @Override
    protected void initListeners()
    {
        super.initListeners();

        collapseBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                collapseRecursions = collapseBox.isSelected();
                getOwner().refresh(true);
            }
        });
    }

    @Override
    protected void addComponents()
    {
        super.addComponents();

        addExtraControls();
        add(collapseBox, "spanx");
    }

    protected void addExtraControls()
    {
    }

    public boolean isCollapseSelected()
    {
        return collapseBox.isSelected();
    }

    /**
     * Only the checkbox state is copied, and only from another CollapsibleRecursionView.
     */
    @Override
    public void copyStateFrom(AnalysisDetailPanel other)
    {
        super.copyStateFrom(other);

        if (other instanceof CollapsibleRecursionView)
        {
            CollapsibleRecursionView<?> p = (CollapsibleRecursionView<?>) other;
            collapseBox.setSelected(p.collapseBox.isSelected());
        }
    }
}
