/*
 * Message panel for a probe view, stating that the probe does not work on IBM VMs.
 */
package com.zendeno.frontend.probe;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.base.MessagePanel;

public class IbmVmUnavailablePanel extends MessagePanel<FrontendWindow> {
    public IbmVmUnavailablePanel(ProbeContainer ui) {
        super("This probe is not available for IBM VMs", ui);
    }
}
