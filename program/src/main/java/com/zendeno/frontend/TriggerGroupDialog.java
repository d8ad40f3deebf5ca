/*
 * List dialog for choosing trigger group IDs, with two radio buttons in the footer that say
 * whether the chosen groups are to be enabled or disabled. It allows several non-contiguous
 * selections, shows no filter field, and reports the chosen action through isEnableSelected.
 */
package com.zendeno.frontend;

import com.welneria.framework.gui.RadioSelector;
import com.welneria.framework.gui.ListDialog;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class TriggerGroupDialog extends ListDialog<String> {
    private static final String settingsKey = "zendeno.sessions.triggers.enableDisable";
    private static final int dialogWidth = 350;
    private static final int dialogHeight = 350;

    /**
     * Set in createComponents, so addFooter and isEnableSelected rely on that method having run
     * first.
     */
    private RadioSelector<TriggerAction2> actionGroup;

    public TriggerGroupDialog(FrontendWindow wnd) {
        super(wnd.getFrame(), null, "Select Trigger Group IDs", "Available trigger group IDs:", dialogWidth, dialogHeight);
    }

    /**
     * True only when ENABLE is the selected value; DISABLE or no selection both give false.
     */
    public boolean isEnableSelected() {
        return actionGroup.getSelectedValue() == TriggerAction2.ENABLE;
    }

    protected boolean shouldDisposeOnHide() {
        return false;
    }

    protected int getSelectionMode() {
        return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    }

    protected String getSettingsKey() {
        return settingsKey;
    }

    protected void createComponents() {
        super.createComponents();
        actionGroup = new RadioSelector<>(TriggerAction2.values());
    }

    @Override
    protected String getBottomRowConstraint() {
        return "[]0[]";
    }

    protected void addFooter(JPanel footer) {
        // ENABLE is added before DISABLE, so that is their order in the footer.
        footer.add(actionGroup.getButton(TriggerAction2.ENABLE));
        footer.add(actionGroup.getButton(TriggerAction2.DISABLE));
    }

    protected boolean hasFilter() {
        return false;
    }

    private enum TriggerAction2 {
        ENABLE("Enable trigger groups"), DISABLE("Disable trigger groups");

        private String label;

        private TriggerAction2(String label) {
            this.label = label;
        }

        /**
         * Returns the label given to the constant, so anything that renders the value as text
         * shows the label instead of the constant name.
         */
        public String toString() {
            return label;
        }
    }
}
