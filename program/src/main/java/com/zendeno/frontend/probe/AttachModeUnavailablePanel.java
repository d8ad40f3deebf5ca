/*
 * Message panel for a probe view, stating that the probe is not available in attach mode.
 */
package com.zendeno.frontend.probe;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.base.MessagePanel;

public class AttachModeUnavailablePanel extends MessagePanel<FrontendWindow> {
    public AttachModeUnavailablePanel(ProbeContainer ui) {
        super("This probe is not available in attach mode", ui);
    }
}
