package com.zendeno.frontend.probe;

import com.zendeno.frontend.j.g.actions.AbstractViewAction;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The tool bar of a probe panel: one toggle button for each of the probe's views (its view
 * actions), the button of the view shown selected.
 */
@SuppressWarnings("serial")
public class ProbeToolbar extends JToolBar {
    private final ButtonGroup group = new ButtonGroup();
    /**
     * Actions are keyed as their own equals defines. Iteration order is not defined, so findAction
     * returns an arbitrary one of several actions of one class.
     */
    private final Map<AbstractViewAction, AbstractButton> buttons = new HashMap<>();

    public ProbeToolbar(ProbePanel panel) {
        setFloatable(false);
        setOpaque(false);
        for (AbstractViewAction action : panel.getDescriptor().getViewActions()) {
            JToggleButton button = new JToggleButton(action);
            // Not focusable, so a click on a button leaves the focus in the view.
            button.setFocusable(false);
            // The group keeps at most one view's button selected.
            group.add(button);
            buttons.put(action, button);
            add(button);
        }
    }

    /** The tool bar's action of exactly the class, null where it has none. */
    public AbstractViewAction findAction(Class<? extends AbstractViewAction> type) {
        for (AbstractViewAction action : buttons.keySet()) {
            // Only the exact class matches, never a subclass.
            if (action.getClass() == type) {
                return action;
            }
        }
        return null;
    }

    /** Selects the button of the action's view. */
    public void selectAction(AbstractViewAction action) {
        AbstractButton button = buttons.get(action);
        // An action without a button in the tool bar changes nothing.
        if (button != null) {
            button.setSelected(true);
        }
    }
}
