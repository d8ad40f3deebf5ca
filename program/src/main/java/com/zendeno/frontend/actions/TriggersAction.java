/*
 * Toggle for triggers and custom probes in a profiling window, built on RecordingToggleAction.
 * This class supplies only what differs: its id, the enable and disable icons, names, toolbar
 * texts and descriptions, the command type for each direction, and performToggle. The common name
 * and icon are set before updateAppearance is called from the constructor.
 */
package com.zendeno.frontend.actions;

import com.welneria.framework.gui.CustomFrame;
import com.zendeno.core.model.CommandType;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.views.common.actions.RecordingToggleAction;

import javax.swing.Icon;

public class TriggersAction extends RecordingToggleAction {
    public static final Icon triggersIcon=FrontendUi.loadImage("trigger_16.png");
    private static final Icon enableSmallIcon=FrontendUi.loadImage("triggers_enable_16.png");
    private static final Icon enableLargeIcon=FrontendUi.loadImage("triggers_enable_24.png");
    private static final Icon disableSmallIcon=FrontendUi.loadImage("triggers_disable_16.png");
    private static final Icon disableLargeIcon=FrontendUi.loadImage("triggers_disable_24.png");

    public TriggersAction(FrontendWindow session) {
        super(session);
        putValue("commonName", "Triggers and custom probes");
        putValue("commonIcon", triggersIcon);
        updateAppearance();
    }

    @Override
    public String getId() { return "triggers"; }

    @Override
    protected Icon getEnableSmallIcon() {
        return enableSmallIcon;
    }

    @Override
    protected Icon getEnableLargeIcon() {
        return enableLargeIcon;
    }

    @Override
    protected Icon getDisableSmallIcon() {
        return disableSmallIcon;
    }

    @Override
    protected Icon getDisableLargeIcon() {
        return disableLargeIcon;
    }

    @Override
    protected CommandType getCommandType(boolean enable) {
        // Maps the requested direction to its command: true gives TRIGGERS_ENABLE and false gives
        // TRIGGERS_DISABLE.
        return enable?CommandType.TRIGGERS_ENABLE:CommandType.TRIGGERS_DISABLE;
    }

    @Override
    protected String getEnableName() {
        return "Enable Triggers And Custom Probes";
    }

    @Override
    protected String[] getEnableToolbarText() {
        return new String[] { "Enable", "Triggers" };
    }

    @Override
    protected String getEnableDescription() {
        return "Enable triggers and custom probes";
    }

    @Override
    protected String getDisableName() {
        return "Disable Triggers And Custom Probes";
    }

    @Override
    protected String[] getDisableToolbarText() {
        return new String[] { "Disable", "Triggers" };
    }

    @Override
    protected String getDisableDescription() {
        return "Disable triggers";
    }

    @Override
    protected void performToggle(boolean enable, CustomFrame parent) {
        // The enable flag is passed straight through, so the same call switches triggers both on
        // and off.
        getSession().getSessionController().enableTriggers(enable);
    }

}
