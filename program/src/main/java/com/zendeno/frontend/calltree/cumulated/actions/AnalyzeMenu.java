/*
 * Groups three analysis actions under one drop-down "Analyze" action and passes context, tree
 * binding, enabling, state saving and resets on to each of them. setContext should run before
 * updateEnabledState, since BacktraceAction reads its navigator in setEnabledFor.
 */
package com.zendeno.frontend.calltree.cumulated.actions;

import com.welneria.framework.gui.DropDownAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.common.detail.tree.actions.TreeBoundAction;
import com.zendeno.frontend.calltree2.SubTreeNavigator;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JTree;

/**
 * Menu action that groups the call tree analysis actions.
 *
 */
public class AnalyzeMenu extends DropDownAction implements TreeBoundAction
{
    private static final Icon smallIcon = FrontendUi.loadImage("analyze_16.png");
    private static final Icon largeIcon = FrontendUi.loadImage("analyze_24.png");

    /**
     * Fixed list; its order is the order of the menu items.
     */
    private final List<AnalysisAction> actions = Arrays.asList(
            new CollapseRecursionsAction(),
            new CumulatedOutgoingAction(),
            new BacktraceAction()
    );

    public AnalyzeMenu()
    {
        setMenu(createMenu(), 0);
        putValue(NAME, "Analyze");
        putValue(SMALL_ICON, smallIcon);
        putValue("largeIcon", largeIcon);
        putValue("toolbarText", new String[] { "Analyze" });
        // The overridden setEnabled also disables every action here; the list is already built
        // because field initializers run before the constructor body.
        setEnabled(false);
    }

    /**
     * Matches the exact runtime class, so a subclass of type is not found; returns null when
     * nothing matches.
     */
    public AnalysisAction findAction(Class<? extends AnalysisAction> type)
    {
        for (AnalysisAction a : actions)
        {
            if (a.getClass() == type)
            {
                return a;
            }
        }
        return null;
    }

    /** The menu's button for a bar (the footer), with its text, as the view's action bar shows it. */
    public JButton getPanel()
    {
        return createButton(true);
    }

    public JMenu createMenu()
    {
        JMenu menu = new DropDownAction.ActionMenu((String) getValue(NAME));

        for (AnalysisAction a : actions)
        {
            menu.add(a);
        }

        return menu;
    }

    @Override
    public boolean isSelectionRequired()
    {
        return false;
    }

    @Override
    public void attachTo(final JTree treeView)
    {
        for (AnalysisAction a : actions)
        {
            a.attachTo(treeView);
        }
    }

    /**
     * Each action decides for itself, and the menu is enabled if at least one action is enabled.
     * super.setEnabled is used because this class's setEnabled would push one value onto every
     * action and undo their own choices.
     */
    public void updateEnabledState(boolean hasSelection, boolean active)
    {
        boolean enabled = false;
        for (AnalysisAction a : actions)
        {
            a.setEnabledFor(hasSelection, active);
            enabled |= a.isEnabled();
        }
        super.setEnabled(enabled);
    }

    /**
     * Forces the same state onto every action.
     */
    @Override
    public void setEnabled(boolean newValue)
    {
        super.setEnabled(newValue);
        for (AnalysisAction a : actions)
        {
            a.setEnabled(newValue);
        }
    }

    @Override
    public boolean isVisibleInPopup()
    {
        return false;
    }

    /** The analyses' result views keep their state (the view's settings are flushed, or the session ends). */
    public void storeSettings()
    {
        for (AnalysisAction a : actions)
        {
            if (a.getResultView() != null)
            {
                a.getResultView().saveState();
            }
        }
    }

    public void resetAll()
    {
        for (AnalysisAction a : actions)
        {
            a.reset();
        }
    }

    /** The analyses work on the navigator's tree and take their context from it. */
    public void setContext(final SubTreeNavigator context)
    {
        for (AnalysisAction a : actions)
        {
            a.setContext(context);
        }
        attachTo(context.getTree());
    }
}
