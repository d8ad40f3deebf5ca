/*
 * Message panel for a probe view, stating that the probe needs Java 1.6 or newer.
 */
package com.zendeno.frontend.probe;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.base.MessagePanel;

public class Java16RequiredProbePanel extends MessagePanel<FrontendWindow>
{
    public Java16RequiredProbePanel(ProbeContainer ui) {
        super("This probe requires at least Java 1.6", ui);
    }
}
