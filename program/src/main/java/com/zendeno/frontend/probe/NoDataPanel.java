/*
 * Prompt for a probe view without recorded data, pairing the caller's action with text asking to
 * start recording.
 */
package com.zendeno.frontend.probe;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.base.panels.ActionPrompt;

public class NoDataPanel extends ActionPrompt<FrontendWindow>
{
    public NoDataPanel(ProbeContainer owner, BaseAction action) {
        super(owner, action, "No data has been recorded for this probe. Press", "to start recording data");
    }
}
