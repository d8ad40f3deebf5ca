/*
 * States of an inspection's calculation, each with a label returned by toString, a tooltip, an
 * optional action icon and a status icon. NONE and CALCULATED offer an action with a tooltip.
 * WORKING has neither, so getTooltip and getActionIcon return null for it.
 */
package com.zendeno.frontend.heapwalker.inspection.model;

import com.zendeno.frontend.FrontendUi;

import javax.swing.ImageIcon;

public enum InspectionStatus {
    NONE("Not calculated", "Calculate inspection and create a new object set", "status_working_16.png",
            "status_none_16.png"),

    /**
     * Null tooltip and action icon name leave both fields null for this state.
     */
    WORKING("Calculating ...", null, null, "status_working_16.png"),

    CALCULATED("Calculated", "Show calculated results in a new object set",
            "goto_16.png", "status_ok_16.png"),
    ;

    private String label;
    private String tooltip;
    private ImageIcon actionIcon;
    private ImageIcon statusIcon;

    private InspectionStatus(String label, String tooltip, String actionIconName, String statusIconName) {
        this.label = label;
        this.tooltip = tooltip;
        // This guard is needed because WORKING passes no action icon name; the status icon has no
        // guard, so every constant must name one.
        if (actionIconName != null) {
            actionIcon = FrontendUi.loadImage(actionIconName);
        }
        statusIcon = FrontendUi.loadImage(statusIconName);
    }

    public String getTooltip() {
        return tooltip;
    }

    public ImageIcon getActionIcon() {
        return actionIcon;
    }

    public ImageIcon getStatusIcon() {
        return statusIcon;
    }

    @Override
    public String toString() {
        return label;
    }
}
