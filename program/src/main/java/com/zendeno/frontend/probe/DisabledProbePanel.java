/*
 * Panel for a probe that is switched off in the session settings, offering an action that turns it
 * back on. The action first checks that the session may be modified and asks a yes/no question. It
 * then writes the enabled flag into the session config and reapplies the current profiling
 * settings. The constructor leaves the button disabled.
 */
package com.zendeno.frontend.probe;

import com.welneria.framework.gui.DialogOption;
import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.actions.ActionIcons;
import com.zendeno.frontend.detail.base.panels.ActionPrompt;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class DisabledProbePanel extends ActionPrompt<FrontendWindow>
{
    private static class EnableProbeAction extends BaseAction
    {
        private ProbeContainer window;

        public EnableProbeAction(ProbeContainer window) {
            this.window = window;
            putValue(Action.SMALL_ICON, ActionIcons.ENABLE);
            putValue(Action.SHORT_DESCRIPTION, "Enable this probe for this session");
        }

        @Override
        public void actionPerformed(ActionEvent event)
        {
            FrontendWindow frontend = window.getFrontend();

            // Returns silently when the session controller forbids changes, so no question is
            // shown.
            if (!frontend.getSessionController().canModify()) {
                return;
            }

            // Ask for confirmation
            ProbeDescriptor product = window.getProbeDescriptor();
            String title = "Confirm configuration change";
            String label = "Would you like to enable the " + product.getName() + " probe for this session?";
            // Anything other than a yes answer leaves the configuration untouched.
            if (!FrontendUi.askEnum(window, title, label, DialogOption.YES, DialogOption.NO, 3).isYes()) {
                return;
            }

            // Update settings
            frontend.getSessionConfig().setProbeEnabled(product.getProbeKey(), true);
            // Runs after the config change, so the settings are applied once the enabled flag is
            // set.
            frontend.applyProfilingSettings(frontend.getProfilingSettings(), true);
        }
    }

    public DisabledProbePanel(ProbeContainer ui) {
        super(ui, new EnableProbeAction(ui), "This probe has been disabled in the", "session settings.", ActionPrompt.Alignment.CENTER);
        // The enable button starts disabled, so its action cannot be fired from the button unless
        // it is enabled later.
        getButton().setEnabled(false);
    }
}
