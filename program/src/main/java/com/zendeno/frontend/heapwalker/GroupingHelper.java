package com.zendeno.frontend.heapwalker;

import com.welneria.framework.gui.ConfigurableDialog;
import com.zendeno.frontend.heap.actions.ObjectSetAction;
import com.zendeno.frontend.heap.walker.ViewContext;
import com.zendeno.frontend.heapwalker.views.modes.AllocationViewType;
import com.zendeno.frontend.references.ReferenceDirection;
import com.zendeno.frontend.views.heapwalker.panels.WalkerPanel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

/**
 * The dialog that asks, for a new object set, in which view of the heap walker it is shown: the
 * description of the set, one choice for each view action of the walker panel (the last one chosen,
 * else the panel's default, preselected), and whether the dialog is to be shown again. The chosen
 * action shows the set with the direction of the references view and the kind of allocation view
 * that were shown before ({@link #getViewContext()}).
 */
public class GroupingHelper {

    private final WalkerPanel walkerPanel;
    private ObjectSetAction lastAction;
    private String message;
    private boolean doNotShowAgain;
    private ReferenceDirection viewMode;
    private AllocationViewType viewType;
    private boolean active;

    public GroupingHelper(WalkerPanel walkerPanel) {
        this.walkerPanel = walkerPanel;
    }

    public void setLastAction(ObjectSetAction lastAction) {
        this.lastAction = lastAction;
    }

    /** The direction the references view shows: the new set is shown in the same. */
    public void setViewMode(ReferenceDirection viewMode) {
        this.viewMode = viewMode;
    }

    /** The kind of allocation view shown: the new set is shown in the same. */
    public void setViewType(AllocationViewType viewType) {
        this.viewType = viewType;
    }

    /** While active, the action chosen in the dialog takes over the view mode and type. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /** The view mode and type for the action that shows the new set. */
    public ViewContext getViewContext() {
        // Either field may still be null, and a null field leaves that view unchanged.
        return new ViewContext(viewType, viewMode);
    }

    /** The description of the new set, shown above the choices. */
    public void setMessage(String message) {
        this.message = message;
    }

    /** Whether "Do not show this dialog again" was checked the last time the dialog was closed. */
    public boolean isDoNotShowAgain() {
        return doNotShowAgain;
    }

    /** Shows the dialog and waits: the chosen view's action, or null if the dialog was cancelled. */
    public ObjectSetAction showDialog() {
        ObjectSetAction selected = lastAction;
        // The last action is preselected only while it is still one of the panel's actions.
        // Otherwise no button would match it, and a stale action would be returned.
        if (selected == null || !walkerPanel.getViewActions().contains(selected)) {
            selected = walkerPanel.getDefaultAction();
        }
        Dialog dialog = new Dialog(selected);
        dialog.setVisible(true);
        // On cancel, doNotShowAgain keeps the value from the last confirmed dialog.
        if (dialog.isCanceled()) {
            return null;
        }
        doNotShowAgain = dialog.doNotShowBox.isSelected();
        return dialog.getChosenAction();
    }

    private class Dialog extends ConfigurableDialog {
        private final ObjectSetAction selected;
        /**
         * The insertion order keeps the buttons in the order of the panel's actions.
         */
        private final Map<JRadioButton, ObjectSetAction> choices = new LinkedHashMap<>();
        private JCheckBox doNotShowBox;

        Dialog(ObjectSetAction selected) {
            super(walkerPanel.getHeapWalker().getFrame());
            this.selected = selected;
            // The field is assigned before init(), which builds the dialog, because createControls
            // reads it.
            init();
        }

        @Override
        protected String getDialogTitle() {
            return "New Object Set";
        }

        @Override
        protected void createControls() {
            ButtonGroup group = new ButtonGroup();
            for (ObjectSetAction action : walkerPanel.getViewActions()) {
                // The comparison is by identity, so only the very action instance chosen is
                // preselected.
                JRadioButton button = new JRadioButton((String)action.getValue(Action.NAME), action == selected);
                // The group lets at most one view be chosen.
                group.add(button);
                choices.put(button, action);
            }
            doNotShowBox = new JCheckBox("Do not show this dialog again");
        }

        @Override
        protected JComponent createContent() {
            JPanel panel = new JPanel(new MigLayout("insets 0, wrap 1", "[grow]", ""));
            // The message is placed inside HTML as it is, so any markup in it is rendered. Null
            // shows an empty text.
            panel.add(new JLabel("<html>" + (message != null ? message : "") + "</html>"), "wmin 300");
            panel.add(new JLabel("Show the new object set in:"), "gaptop para");
            for (JRadioButton button : choices.keySet()) {
                panel.add(button, "gapleft " + indent);
            }
            panel.add(doNotShowBox, "gaptop para");
            return panel;
        }

        ObjectSetAction getChosenAction() {
            for (Map.Entry<JRadioButton, ObjectSetAction> entry : choices.entrySet()) {
                if (entry.getKey().isSelected()) {
                    return entry.getValue();
                }
            }
            // When no button is selected, the preselected action is returned.
            return selected;
        }
    }
}
