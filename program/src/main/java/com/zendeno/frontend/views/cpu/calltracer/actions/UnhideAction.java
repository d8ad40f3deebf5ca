package com.zendeno.frontend.views.cpu.calltracer.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.calltracer.CallTracerView;

import java.awt.event.ActionEvent;

/**
 * Opens the list of elements hidden in the call tracer so that some can be shown again.
 */
@SuppressWarnings("serial")
public class UnhideAction extends BaseAction {
    private final CallTracerView view;

    public UnhideAction(CallTracerView view) {
        super("Show Hidden Elements", FrontendUi.loadImage("element_add_16.png"));
        this.view = view;
        putValue(SHORT_DESCRIPTION, "Show elements that were hidden");
        // Starts disabled; the dialog of hidden elements itself is opened by the view.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        view.showHiddenDialog();
    }
}
